/*
 * Links one GalleryGuide to one GalleryPoint by their guids and gives the point's position within
 * that guide through galleryPointSortIndex. The link is itself a SyncObject with its own guid,
 * filled by the constructor, the setters or updateProperty by column name. In ObjectFactoryImpl's
 * order it comes last, after both types it refers to.
 */
package org.taltevik.test;

public class GalleryGuideGalleryPoint extends org.taltevik.SyncObject {

    private Long galleryGuideGuid;
    private Long galleryPointGuid;
    private Integer galleryPointSortIndex;

    private GalleryGuide galleryGuide;

    private java.lang.Long galleryGuide__resolvedKey;

    private GalleryPoint galleryPoint;

    private java.lang.Long galleryPoint__resolvedKey;

    public GalleryGuideGalleryPoint() {
    }

    public GalleryGuideGalleryPoint(Long guid) {
        this.guid = guid;
    }

    public GalleryGuideGalleryPoint(Long guid, Long galleryGuideGuid, Long galleryPointGuid, Integer galleryPointSortIndex) {

        this.guid = guid;
        this.galleryGuideGuid = galleryGuideGuid;
        this.galleryPointGuid = galleryPointGuid;
        this.galleryPointSortIndex = galleryPointSortIndex;
    }

    public Long getGalleryGuideGuid() {
        return galleryGuideGuid;
    }

    public void setGalleryGuideGuid(Long galleryGuideGuid) {
        this.galleryGuideGuid = galleryGuideGuid;
    }

    public Long getGalleryPointGuid() {
        return galleryPointGuid;
    }

    public void setGalleryPointGuid(Long galleryPointGuid) {
        this.galleryPointGuid = galleryPointGuid;
    }

    public Integer getGalleryPointSortIndex() {
        return galleryPointSortIndex;
    }

    public void setGalleryPointSortIndex(Integer galleryPointSortIndex) {
        this.galleryPointSortIndex = galleryPointSortIndex;
    }

    /**
     * Sets the field matching column exactly, casting value to Long or Integer, so another type
     * throws ClassCastException. Other names, such as "sortIndex", are handed to SyncObject's
     * updateProperty and do not reach galleryPointSortIndex.
     */
    @Override
    public void updateProperty(String column, Object value) {
        if (column.equals("guid")) {
            this.guid = (Long) value;
        } else if (column.equals("galleryGuideGuid")) {
            this.galleryGuideGuid = (Long) value;
        } else if (column.equals("galleryPointGuid")) {
            this.galleryPointGuid = (Long) value;
        } else if (column.equals("galleryPointSortIndex")) {
            this.galleryPointSortIndex = (Integer) value;
        } else {
            super.updateProperty(column, value);
        }
    }
}
