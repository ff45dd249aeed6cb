/*
 * Plain data holder for one pose: its image, thumbnail, overlay, credit, orientation, keywords and
 * id, plus flags for selection and readiness to try. The five-argument constructor fills
 * orientation, image, credit and overlay, and stores the keyword list as given. It leaves id at 0,
 * thumbnail null and both flags false. The empty constructor leaves every field at its default.
 * Accessors store and return values unchanged, and the keyword list is shared, not copied.
 */
package com.evtarix.models;

import java.util.List;

import enums.Orientation;

public class PoseModel {
    private String credit;
    private long id;
    private String image;
    /**
     * Both flags start false, and only their setters change them.
     */
    private boolean isReadyToTry;
    private boolean isSelected;
    private List<Keyword> keywords;
    private Orientation orientation;
    private String overlay;
    private String thumbnail;

    public PoseModel(Orientation orientation, String image, String credit, String overlay, List<Keyword> keywords) {
        this.orientation = orientation;
        this.image = image;
        this.credit = credit;
        this.overlay = overlay;
        this.keywords = keywords;
    }

    public PoseModel() {
    }

    public String getCredit() {
        return this.credit;
    }

    /**
     * BookmarkModel overrides this to return the id of the pose it was saved from.
     */
    public long getId() {
        return this.id;
    }

    public String getImage() {
        return this.image;
    }

    public List<Keyword> getKeywords() {
        return this.keywords;
    }

    public Orientation getOrientation() {
        return this.orientation;
    }

    public String getOverlay() {
        return this.overlay;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public boolean isReadyToTry() {
        return this.isReadyToTry;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setKeywords(List<Keyword> keywords) {
        this.keywords = keywords;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setOverlay(String overlay) {
        this.overlay = overlay;
    }

    public void setReadyToTry(boolean isReadyToTry) {
        this.isReadyToTry = isReadyToTry;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
