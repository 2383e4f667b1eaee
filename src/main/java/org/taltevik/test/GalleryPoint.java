/*
 * Holds one gallery point with its status, code, thumbnail path, HTML content, media card
 * definition URL, and four texts: abstract, detail, artist and title. All fields start null and
 * are filled by the constructors, the setters or updateProperty, which picks the field by its
 * column name. GalleryGuideGalleryPoint places points into guides and GalleryPointMediaCard
 * attaches media cards to them, both by holding this point's guid. ObjectFactoryImpl's order puts
 * GalleryPoint ahead of both.
 */
package org.taltevik.test;

public class GalleryPoint extends org.taltevik.SyncObject {

    private Integer status;
    private java.lang.String code;
    private java.lang.String thumbnailPath;
    /**
     * Stored as a raw string; nothing in this class parses or checks it.
     */
    private java.lang.String htmlContent;
    private java.lang.String mediaCardsDefinitionUrl;
    private java.lang.String abstractText;
    private java.lang.String detailText;
    private java.lang.String artist;
    private java.lang.String title;

    private java.util.List<GalleryPointMediaCard> galleryPointMediaCards;

    public GalleryPoint() {
    }

    /**
     * Sets only the guid; createEntity("GalleryPoint", guid) uses this, so all nine data fields
     * begin null.
     */
    public GalleryPoint(Long guid) {
        this.guid = guid;
    }

    /**
     * Covers only status, code, thumbnailPath, htmlContent and mediaCardsDefinitionUrl.
     * abstractText, detailText, artist and title stay null here and must come through their
     * setters or updateProperty.
     */
    public GalleryPoint(Long guid, Integer status, java.lang.String code, java.lang.String thumbnailPath, java.lang.String htmlContent, java.lang.String mediaCardsDefinitionUrl) {

        this.guid = guid;
        this.status = status;
        this.code = code;
        this.thumbnailPath = thumbnailPath;
        this.htmlContent = htmlContent;
        this.mediaCardsDefinitionUrl = mediaCardsDefinitionUrl;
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
     * code
     */
    public java.lang.String getCode() {
        return code;
    }

    public void setCode(java.lang.String code) {
        this.code = code;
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
     * htmlContent
     */
    public java.lang.String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(java.lang.String htmlContent) {
        this.htmlContent = htmlContent;
    }

    /**
     * mediaCardsDefinitionUrl
     */
    public java.lang.String getMediaCardsDefinitionUrl() {
        return mediaCardsDefinitionUrl;
    }

    public void setMediaCardsDefinitionUrl(java.lang.String mediaCardsDefinitionUrl) {
        this.mediaCardsDefinitionUrl = mediaCardsDefinitionUrl;
    }

    /**
     * abstractText
     */
    public java.lang.String getAbstractText() {
        return abstractText;
    }

    public void setAbstractText(java.lang.String abstractText) {
        this.abstractText = abstractText;
    }

    /**
     * detailText
     */
    public java.lang.String getDetailText() {
        return detailText;
    }

    public void setDetailText(java.lang.String detailText) {
        this.detailText = detailText;
    }

    /**
     * artist
     */
    public java.lang.String getArtist() {
        return artist;
    }

    public void setArtist(java.lang.String artist) {
        this.artist = artist;
    }

    /**
     * title
     */
    public java.lang.String getTitle() {
        return title;
    }

    public void setTitle(java.lang.String title) {
        this.title = title;
    }

    /**
     * Matches column exactly against the ten names handled here, guid plus nine fields, and casts
     * value to Long, Integer or String to suit the field. A value of another type throws
     * ClassCastException, while null is stored as null for any of them. For example,
     * updateProperty("artist", "x") sets artist and leaves every other field untouched. Unknown
     * names go to SyncObject's updateProperty.
     */
    @Override
    public void updateProperty(String column, Object value) {
        if (column.equals("guid")) {
            this.guid = (Long) value;
        } else if (column.equals("status")) {
            this.status = (Integer) value;
        } else if (column.equals("code")) {
            this.code = (java.lang.String) value;
        } else if (column.equals("thumbnailPath")) {
            this.thumbnailPath = (java.lang.String) value;
        } else if (column.equals("htmlContent")) {
            this.htmlContent = (java.lang.String) value;
        } else if (column.equals("mediaCardsDefinitionUrl")) {
            this.mediaCardsDefinitionUrl = (java.lang.String) value;
        } else if (column.equals("abstractText")) {
            this.abstractText = (java.lang.String) value;
        } else if (column.equals("detailText")) {
            this.detailText = (java.lang.String) value;
        } else if (column.equals("artist")) {
            this.artist = (java.lang.String) value;
        } else if (column.equals("title")) {
            this.title = (java.lang.String) value;
        } else {
            super.updateProperty(column, value);
        }
    }
}
