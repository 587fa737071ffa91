/*
 * Maps one row of the image table holding where an image and its thumbnail live, each as a local
 * URI and a remote URL. It does not extend Model, so it declares its own generated id.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "image")
public class Image {

    public static final String COLUMN_ID = "id_image";
    public static final String COLUMN_ACTUAL_URI = "actual_uri";
    public static final String COLUMN_ACTUAL_URL = "actual_url";
    public static final String COLUMN_THUMBNAIL_URI = "thumbnail_uri";
    public static final String COLUMN_THUMBNAIL_URL = "thumbnail_url";

    public static final String TAG = Image.class.getSimpleName();

    /**
     * With allowGeneratedIdInsert, an id other than 0 given before insert is stored as is; left at
     * 0, the database generates one.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = COLUMN_ID)
    protected long id;
    @DatabaseField(canBeNull = true, columnName = COLUMN_THUMBNAIL_URL)
    protected String thumbnailURL;
    @DatabaseField(canBeNull = true, columnName = COLUMN_THUMBNAIL_URI)
    protected String thumbnailURI;
    @DatabaseField(canBeNull = true, columnName = COLUMN_ACTUAL_URL)
    protected String actualURL;
    /**
     * The only non-nullable data column, so it must be set before insert; the thumbnail and remote
     * URL columns may stay null.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_ACTUAL_URI)
    protected String actualURI;

    public Image() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public String getThumbnailURI() {
        return thumbnailURI;
    }

    public void setThumbnailURI(String thumbnailURI) {
        this.thumbnailURI = thumbnailURI;
    }

    public String getActualURL() {
        return actualURL;
    }

    public void setActualURL(String actualURL) {
        this.actualURL = actualURL;
    }

    public String getActualURI() {
        return actualURI;
    }

    public void setActualURI(String actualURI) {
        this.actualURI = actualURI;
    }


}
