// Replacement for kbeanie multipicker's ChosenImage (not served here), written from its callers:
// a picked or captured image copied into the picker's cache location.
package com.kbeanie.multipicker.api.entity;

public class ChosenImage {
    private final String originalPath;
    private final String queryUri;
    private final String thumbnailPath;
    private final String thumbnailSmallPath;

    /** The thumbnail paths are null when thumbnails were not asked for. */
    public ChosenImage(String originalPath, String queryUri, String thumbnailPath, String thumbnailSmallPath) {
        this.originalPath = originalPath;
        this.queryUri = queryUri;
        this.thumbnailPath = thumbnailPath;
        this.thumbnailSmallPath = thumbnailSmallPath;
    }

    /** The copy in the cache location. */
    public String getOriginalPath() {
        return originalPath;
    }

    /** The uri the image was read from. */
    public String getQueryUri() {
        return queryUri;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getThumbnailSmallPath() {
        return thumbnailSmallPath;
    }

    @Override
    public String toString() {
        return "ChosenImage(originalPath=" + originalPath + ", queryUri=" + queryUri
                + ", thumbnailPath=" + thumbnailPath + ", thumbnailSmallPath=" + thumbnailSmallPath + ")";
    }
}
