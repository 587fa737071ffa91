/*
 * Records one media file attached to a Pronutriva activity, with its URL and type text and two
 * flags for whether it has been compressed and uploaded. ORMLite maps the annotated fields to
 * pronutriva_media_rel, and both flags start false in memory and in the database default.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "pronutriva_media_rel")
public class PronutrivaMedia extends Model {

    public static final String COLUMN_MEDIA_TYPE = "media_type";
    public static final String COLUMN_MEDIA_URL = "media_url";
    public static final String COLUMN_PRONUTRIVA_ACTIVITY_ID = "pronutriva_activity_id";
    public static final String COLUMN_UPLOAD_STATUS = "upload_status";
    public static final String COLUMN_IS_COMPRESSED = "is_compressed";

    @DatabaseField(columnName = COLUMN_MEDIA_URL)
    private String mediaUrl;

    @DatabaseField(columnName = COLUMN_MEDIA_TYPE)
    private String mediaType;

    /**
     * Many media rows can point to the same activity, and the activity is loaded along with the
     * row through foreignAutoRefresh.
     */
    @DatabaseField(columnName = COLUMN_PRONUTRIVA_ACTIVITY_ID, foreign = true, foreignAutoRefresh = true)
    private PronutrivaActivity pronutrivaActivity;
    /**
     * DataType.BOOLEAN with defaultValue "0" makes rows written without this column read as false,
     * and the initializer makes new objects false before any setter runs, so both paths agree.
     */
    @DatabaseField(columnName = COLUMN_UPLOAD_STATUS, dataType = DataType.BOOLEAN, defaultValue = "0")
    private boolean uploadStatus = false;
    @DatabaseField(columnName = COLUMN_IS_COMPRESSED, dataType = DataType.BOOLEAN, defaultValue = "0")
    private boolean isCompressed = false;

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public PronutrivaActivity getPronutrivaActivity() {
        return pronutrivaActivity;
    }

    public void setPronutrivaActivity(PronutrivaActivity pronutrivaActivity) {
        this.pronutrivaActivity = pronutrivaActivity;
    }

    public boolean isUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(boolean uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    /**
     * The getter carries the field's own name, and the matching setter is setCompressed.
     */
    public boolean isCompressed() {
        return isCompressed;
    }

    public void setCompressed(boolean compressed) {
        isCompressed = compressed;
    }

}
