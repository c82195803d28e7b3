package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * Answer of the server to a product image upload.
 */
public class EditProductImageResponse implements Serializable {

    private long uid;
    private String imagePath;

    public long getUid() {
        return uid;
    }

    public String getImagePath() {
        return imagePath;
    }
}
