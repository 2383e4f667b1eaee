/*
 * Holds one card's type code, title, text, image path and audio path as a synchronized object
 * whose guid comes from SyncObject. Values arrive through the constructors and setters, or one
 * column at a time through updateProperty, which casts each value to its field's type and hands
 * any other column name on to SyncObject.
 */
package org.taltevik.test;

/**
 * Media card (image with text and optional audio) shown on a gallery point through
 * GalleryPointMediaCard.
 */
public class MediaCard extends org.taltevik.SyncObject {

    private Integer type;
    private java.lang.String title;
    private java.lang.String text;
    private java.lang.String imagePath;
    private java.lang.String audioPath;

    public MediaCard() {
    }

    /**
     * Creates a card known only by its guid; type, title, text and both paths stay null until set.
     */
    public MediaCard(Long guid) {
        this.guid = guid;
    }

    /**
     * Fills every field at once, so a card can be built from a complete row.
     */
    public MediaCard(Long guid, Integer type, java.lang.String title, java.lang.String text, java.lang.String imagePath, java.lang.String audioPath) {

        this.guid = guid;
        this.type = type;
        this.title = title;
        this.text = text;
        this.imagePath = imagePath;
        this.audioPath = audioPath;
    }

    /**
     * type
     */
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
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
     * text
     */
    public java.lang.String getText() {
        return text;
    }

    public void setText(java.lang.String text) {
        this.text = text;
    }

    /**
     * imagePath
     */
    public java.lang.String getImagePath() {
        return imagePath;
    }

    public void setImagePath(java.lang.String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * audioPath
     */
    public java.lang.String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(java.lang.String audioPath) {
        this.audioPath = audioPath;
    }

    /**
     * type expects an Integer, the other columns Strings. Other names go to SyncObject.
     */
    @Override
    public void updateProperty(String column, Object value) {
        // The column is matched exactly and case-sensitively; a null column throws a
        // NullPointerException here.
        if (column.equals("guid")) {
            // guid is handled here rather than in SyncObject and must arrive as a Long; a value of
            // another type throws ClassCastException, while null clears the field.
            this.guid = (Long) value;
        } else if (column.equals("type")) {
            this.type = (Integer) value;
        } else if (column.equals("title")) {
            this.title = (java.lang.String) value;
        } else if (column.equals("text")) {
            this.text = (java.lang.String) value;
        } else if (column.equals("imagePath")) {
            this.imagePath = (java.lang.String) value;
        } else if (column.equals("audioPath")) {
            this.audioPath = (java.lang.String) value;
        } else {
            // Column names not matched above, such as timestamp, go to SyncObject.
            super.updateProperty(column, value);
        }
    }
}
