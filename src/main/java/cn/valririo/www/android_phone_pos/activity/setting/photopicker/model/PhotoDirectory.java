/*
 * Holds one photo folder: its id, display name, cover image path and the ordered list of its
 * PhotoItems. Two folders are equal when both id and name match, and equals returns false whenever
 * this folder's name is null. The picker inserts camera shots at the front of the first folder's
 * list and sets them as its cover.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.model;

import java.util.ArrayList;
import java.util.List;

public class PhotoDirectory {
    private String id;
    private String name;
    private String coverPath;
    private List<PhotoItem> photos = new ArrayList<>();

    private long modifiedTime;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhotoDirectory)) {
            return false;
        }

        PhotoDirectory that = (PhotoDirectory) o;

        if (!id.equals(that.id)) {
            return false;
        }
        if (name == null || !name.equals(that.name)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields equals compares, so equal folders give equal hashes.
        return id.hashCode() * 31 + name.hashCode();
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }


    public List<PhotoItem> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotoItem> photos) {
        this.photos = photos;
    }


    public List<String> getPhotoPaths() {
        // Builds a new list in photo order on each call, so clearing the result leaves the
        // folder's photos as they were.
        List<String> paths = new ArrayList<>(photos.size());
        for (PhotoItem photo : photos) {
            paths.add(photo.getPath());
        }

        return paths;
    }

    public void addPhoto(int id, String path) {
        photos.add(new PhotoItem(id, path));
    }
}
