/*
 * Links one GalleryPoint to one MediaCard by their guids and orders the cards of a point through
 * sortIndex. It is itself a SyncObject with its own guid, filled through the constructor, the
 * setters or updateProperty by column name. ObjectFactoryImpl's entity order lists it after both
 * GalleryPoint and MediaCard.
 */
package org.taltevik.test;

public class GalleryPointMediaCard extends org.taltevik.SyncObject {

    private Long galleryPointGuid;
    private Long mediaCardGuid;
    private Integer sortIndex;

    private GalleryPoint galleryPoint;

    private java.lang.Long galleryPoint__resolvedKey;

    private MediaCard mediaCard;

    private java.lang.Long mediaCard__resolvedKey;

    public GalleryPointMediaCard() {
    }

    public GalleryPointMediaCard(Long guid) {
        this.guid = guid;
    }

    public GalleryPointMediaCard(Long guid, Long galleryPointGuid, Long mediaCardGuid, Integer sortIndex) {

        this.guid = guid;
        this.galleryPointGuid = galleryPointGuid;
        this.mediaCardGuid = mediaCardGuid;
        this.sortIndex = sortIndex;
    }

    public Long getGalleryPointGuid() {
        return galleryPointGuid;
    }

    public void setGalleryPointGuid(Long galleryPointGuid) {
        this.galleryPointGuid = galleryPointGuid;
    }

    public Long getMediaCardGuid() {
        return mediaCardGuid;
    }

    public void setMediaCardGuid(Long mediaCardGuid) {
        this.mediaCardGuid = mediaCardGuid;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    /**
     * Assigns the matching field after casting value to Long or Integer, so a wrong type throws
     * ClassCastException. Here the order column is "sortIndex", whereas GalleryGuideGalleryPoint
     * names its order "galleryPointSortIndex". Any other name goes to SyncObject's updateProperty.
     */
    @Override
    public void updateProperty(String column, Object value) {
        if (column.equals("guid")) {
            this.guid = (Long) value;
        } else if (column.equals("galleryPointGuid")) {
            this.galleryPointGuid = (Long) value;
        } else if (column.equals("mediaCardGuid")) {
            this.mediaCardGuid = (Long) value;
        } else if (column.equals("sortIndex")) {
            this.sortIndex = (Integer) value;
        } else {
            super.updateProperty(column, value);
        }
    }
}
