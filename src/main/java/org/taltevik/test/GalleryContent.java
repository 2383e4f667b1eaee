/*
 * Holds one gallery content record as a SyncObject: a language code, an actualization number, a
 * thumbnail path, a title and an update URL, identified by the inherited guid. Values arrive
 * through the constructors, the setters or updateProperty, which maps one column name onto one
 * field at a time. ObjectFactoryImpl builds it from the name "GalleryContent" with only the guid
 * set, so the other fields stay null until updates fill them.
 */
package org.taltevik.test;

public class GalleryContent extends org.taltevik.SyncObject {

    private Integer language;
    private Integer actualizationNumber;
    private java.lang.String thumbnailPath;
    private java.lang.String title;
    private java.lang.String updateUrl;

    private java.util.List<GalleryGuide> galleryGuides;

    public GalleryContent() {
    }

    /**
     * Sets only the inherited guid; createEntity uses this form, so every other field starts null.
     */
    public GalleryContent(Long guid) {
        this.guid = guid;
    }

    public GalleryContent(Long guid, Integer language, Integer actualizationNumber, java.lang.String thumbnailPath, java.lang.String title, java.lang.String updateUrl) {

        this.guid = guid;
        this.language = language;
        this.actualizationNumber = actualizationNumber;
        this.thumbnailPath = thumbnailPath;
        this.title = title;
        this.updateUrl = updateUrl;
    }

    /**
     * language
     */
    public Integer getLanguage() {
        return language;
    }

    public void setLanguage(Integer language) {
        this.language = language;
    }

    /**
     * actualizationNumber
     */
    public Integer getActualizationNumber() {
        return actualizationNumber;
    }

    public void setActualizationNumber(Integer actualizationNumber) {
        this.actualizationNumber = actualizationNumber;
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
     * Titulek
     */
    public java.lang.String getTitle() {
        return title;
    }

    public void setTitle(java.lang.String title) {
        this.title = title;
    }

    /**
     * updateUrl
     */
    public java.lang.String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(java.lang.String updateUrl) {
        this.updateUrl = updateUrl;
    }

    /**
     * Copies one incoming value into the field whose name equals column exactly, case included,
     * after casting it to that field's type. A value of another type throws ClassCastException,
     * and a null column throws NullPointerException at the first equals. Any name not matched
     * here, for example "deleted", goes to SyncObject's own updateProperty.
     */
    @Override
    public void updateProperty(String column, Object value) {
        if (column.equals("guid")) {
            this.guid = (Long) value;
        } else if (column.equals("language")) {
            this.language = (Integer) value;
        } else if (column.equals("actualizationNumber")) {
            this.actualizationNumber = (Integer) value;
        } else if (column.equals("thumbnailPath")) {
            this.thumbnailPath = (java.lang.String) value;
        } else if (column.equals("title")) {
            this.title = (java.lang.String) value;
        } else if (column.equals("updateUrl")) {
            this.updateUrl = (java.lang.String) value;
        } else {
            super.updateProperty(column, value);
        }
    }
}
