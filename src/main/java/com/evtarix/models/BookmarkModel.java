/*
 * A saved pose: a PoseModel whose identity is the id of the pose it was bookmarked from.
 * generateBy copies orientation, id, credit, image, thumbnail and overlay from a pose. It does not
 * copy keywords or the ready and selected flags, so these keep their defaults.
 */
package com.evtarix.models;

import java.util.List;

import enums.Orientation;

public class BookmarkModel extends PoseModel {
    private long poseId;

    public BookmarkModel(Orientation orientation, String image, String credit, String overlay, List<Keyword> keywords) {
        super(orientation, image, credit, overlay, keywords);
    }

    public BookmarkModel() {
    }

    public static BookmarkModel generateBy(PoseModel pose) {
        BookmarkModel bookmark = new BookmarkModel();
        bookmark.setOrientation(pose.getOrientation());
        bookmark.setPoseId(pose.getId());
        bookmark.setCredit(pose.getCredit());
        bookmark.setImage(pose.getImage());
        bookmark.setThumbnail(pose.getThumbnail());
        bookmark.setOverlay(pose.getOverlay());
        return bookmark;
    }

    /**
     * Returns the pose id, so a bookmark and its source pose report the same id.
     */
    @Override
    public long getId() {
        return this.poseId;
    }

    public long getPoseId() {
        return this.poseId;
    }

    public void setPoseId(long poseId) {
        this.poseId = poseId;
    }
}
