/*
 * Pairs a media id with a file path. Equality and hash use only the id, so two items with the same
 * id but different paths count as one photo in selection lists.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.model;

public class PhotoItem {
    private int id;
    private String path;

    public PhotoItem(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public PhotoItem() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhotoItem)) {
            return false;
        }

        PhotoItem photoItem = (PhotoItem) o;

        if (id != photoItem.id) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getId() {
        return id;
    }
}
