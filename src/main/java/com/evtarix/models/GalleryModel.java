/*
 * Plain data holder for a gallery: an id, a title, a keyword and the list of poses it contains.
 * Each field is set and read through a matching accessor with no checks, and the poses list is
 * stored and returned as given, not copied.
 */
package com.evtarix.models;

import java.util.List;

public class GalleryModel {
    private long id;
    private String keyword;
    private List<PoseModel> poses;
    private String title;

    public long getId() {
        return this.id;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public List<PoseModel> getPoses() {
        return this.poses;
    }

    public String getTitle() {
        return this.title;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPoses(List<PoseModel> poses) {
        this.poses = poses;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
