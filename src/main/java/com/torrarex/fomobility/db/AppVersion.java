/*
 * Maps one row of the app_version table to an object for ORMLite, with each column name held in a
 * public constant so queries and the field annotations use the same string. The class holds no
 * logic beyond that mapping: each getter and setter reads or writes one field directly.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "app_version")
public class AppVersion extends Model {

    /**
     * These are the column names for query builders; the annotations below refer to the same
     * constants, so changing a value renames the column.
     */
    public final static String COLUMN_CREATED_BY ="created_by";
    public final static String COLUMN_MODIFIED_BY="modified_by";
    public final static String COLUMN_APP="app";
    public final static String COLUMN_APP_VERSION="app_version";
    public final static String COLUMN_UPDATE_MESSAGE="update_message";
    public final static String COLUMN_UPDATE_REQUIRED="update_required";


    @DatabaseField(columnName = COLUMN_CREATED_BY)
    private String createdBy;

    @DatabaseField(columnName = COLUMN_MODIFIED_BY)
    private String modifiedBy;

    @DatabaseField(columnName = COLUMN_APP)
    private String app;

    @DatabaseField(columnName = COLUMN_APP_VERSION)
    private String appVersion;

    @DatabaseField(columnName = COLUMN_UPDATE_MESSAGE)
    private String updateMessage;

    /**
     * This is a boxed Boolean, so a row with an empty update_required column reads back as null
     * rather than false; getUpdateRequired returns it unchanged, and unboxing it as a boolean
     * throws NullPointerException.
     */
    @DatabaseField(columnName = COLUMN_UPDATE_REQUIRED)
    private Boolean isUpdateRequired;


    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public Boolean getUpdateRequired() {
        return isUpdateRequired;
    }

    public void setUpdateRequired(Boolean updateRequired) {
        isUpdateRequired = updateRequired;
    }
}
