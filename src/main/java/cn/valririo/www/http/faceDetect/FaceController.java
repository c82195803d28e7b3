package cn.valririo.www.http.faceDetect;

import java.util.ArrayList;
import java.util.List;

/**
 * Face-check settings: the face config sent by the server, the face group ids, and how many
 * photos one detection takes.
 */
public class FaceController {
    public static Object faceConfigModel;
    public static List<String> group_ids = new ArrayList<>();
    public static int DETECT_PHOTO_CNT = 3;
}
