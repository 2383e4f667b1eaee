/*
 * Holds one guide within a gallery content: the guid of its GalleryContent, a deleted flag, title,
 * short description, thumbnail path, status, sort index, visited flag and a display color. Fields
 * are filled through the constructors, the setters or updateProperty, which dispatches on a column
 * name. galleryContentGuid refers to a GalleryContent only by its guid, and ObjectFactoryImpl's
 * entity order lists GalleryContent ahead of this type.
 */
package org.taltevik.test;

public class GalleryGuide extends org.taltevik.SyncObject {

    /**
     * Guid of the owning GalleryContent, kept only as a number, so nothing in this class checks
     * that such a content exists.
     */
    private Long galleryContentGuid;
    private Boolean deleted;
    private java.lang.String title;
    private java.lang.String shortDesc;
    private java.lang.String thumbnailPath;
    private Integer status;
    private Integer sortIndex;
    private Boolean visited;

    private GalleryContent galleryContent;

    private java.lang.Long galleryContent__resolvedKey;

    private java.util.List<GalleryGuideGalleryPoint> galleryGuideGalleryPoints;

    /**
     * Primitive int, so it defaults to 0 and cannot hold null, unlike the boxed fields above.
     */
    private int color;

    public GalleryGuide() {
    }

    public GalleryGuide(Long guid) {
        this.guid = guid;
    }

    /**
     * Sets every stored column except color, which stays 0 until setColor or updateProperty
     * assigns it.
     */
    public GalleryGuide(Long guid, Long galleryContentGuid, Boolean deleted, java.lang.String title, java.lang.String shortDesc, java.lang.String thumbnailPath, Integer status, Integer sortIndex, Boolean visited) {

        this.guid = guid;
        this.galleryContentGuid = galleryContentGuid;
        this.deleted = deleted;
        this.title = title;
        this.shortDesc = shortDesc;
        this.thumbnailPath = thumbnailPath;
        this.status = status;
        this.sortIndex = sortIndex;
        this.visited = visited;
    }

    /**
     * galleryContentGuid
     */
    public Long getGalleryContentGuid() {
        return galleryContentGuid;
    }

    public void setGalleryContentGuid(Long galleryContentGuid) {
        this.galleryContentGuid = galleryContentGuid;
    }

    /**
     * deleted
     */
    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Titulek
     */
    public java.lang.String getTitle() {
        return title;
    }

    public void setTitle(java.lang.String title) {
        this.title = title;
    }

    /**
     * Krátky popis
     */
    public java.lang.String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(java.lang.String shortDesc) {
        this.shortDesc = shortDesc;
    }

    /**
     * thumbnailPath
     */
    public java.lang.String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(java.lang.String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * status
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * sortIndex
     */
    public Integer getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    /**
     * navstiven
     */
    public Boolean getVisited() {
        return visited;
    }

    public void setVisited(Boolean visited) {
        this.visited = visited;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Assigns the field named by column, matched exactly and case-sensitively, after casting value
     * to that field's type; a mismatched type throws ClassCastException. For "color" the cast
     * Integer is unboxed into the int field, so a null value there throws NullPointerException,
     * while every other column accepts null. Unmatched names fall through to SyncObject's
     * updateProperty.
     */
    @Override
    public void updateProperty(String column, Object value) {
        if (column.equals("guid")) {
            this.guid = (Long) value;
        } else if (column.equals("galleryContentGuid")) {
            this.galleryContentGuid = (Long) value;
        } else if (column.equals("deleted")) {
            this.deleted = (Boolean) value;
        } else if (column.equals("title")) {
            this.title = (java.lang.String) value;
        } else if (column.equals("shortDesc")) {
            this.shortDesc = (java.lang.String) value;
        } else if (column.equals("thumbnailPath")) {
            this.thumbnailPath = (java.lang.String) value;
        } else if (column.equals("status")) {
            this.status = (Integer) value;
        } else if (column.equals("sortIndex")) {
            this.sortIndex = (Integer) value;
        } else if (column.equals("visited")) {
            this.visited = (Boolean) value;
        } else if (column.equals("color")) {
            this.color = (Integer) value;
        } else {
            super.updateProperty(column, value);
        }
    }
}
