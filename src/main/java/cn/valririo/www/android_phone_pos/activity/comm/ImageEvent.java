package cn.valririo.www.android_phone_pos.activity.comm;

/**
 * Posted on the bus when a picture has been picked or edited. type tells the receivers apart:
 * 1 the photo picker, 2 product screens, 3 ads. index is the picture slot of the receiving screen,
 * id the media id and path the file path.
 */
public class ImageEvent {
    private int id;
    private String path;
    private int index;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
