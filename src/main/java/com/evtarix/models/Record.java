/*
 * Plain data holder for one photo record: its id, the paths of the original and edited files, the
 * id and image of the pose used, and a selection flag. Each field is read and written through a
 * matching accessor with no checks.
 */
package com.evtarix.models;

public class Record {
    private String editedFilePath;
    /**
     * The record id is an int, while the pose id below is a long, as in PoseModel.
     */
    private int id;
    private String ogFilePath;
    private long poseId;
    private String poseImage;
    /**
     * Records start unselected; the explicit false matches the field default.
     */
    private boolean selected = false;

    public String getEditedFilePath() {
        return this.editedFilePath;
    }

    public int getId() {
        return this.id;
    }

    public String getOgFilePath() {
        return this.ogFilePath;
    }

    public long getPoseId() {
        return this.poseId;
    }

    public String getPoseImage() {
        return this.poseImage;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setEditedFilePath(String editedFilePath) {
        this.editedFilePath = editedFilePath;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOgFilePath(String ogFilePath) {
        this.ogFilePath = ogFilePath;
    }

    public void setPoseId(long poseId) {
        this.poseId = poseId;
    }

    public void setPoseImage(String poseImage) {
        this.poseImage = poseImage;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
