/*
 * Records which local data item, given by type and id, belongs to which sync request token, stored
 * in sync_data. A named unique index over dataType and requestToken allows only one row per type
 * within a token.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "sync_data")
public class SyncData {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATA_ID = "data_id";
    public static final String COLUMN_DATA_TYPE = "data_type";
    public static final String COLUMN_REQUEST_TOKEN = "request_token";
    private static final String UNIQUE_INDEX_NAME = "unique_index_name";

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = COLUMN_ID)
    private long id;

    /**
     * dataType and requestToken share UNIQUE_INDEX_NAME with uniqueCombo, so the pair must be
     * unique, and dataId is not part of it. For example, rows (type A, id 5, token T) and (type B,
     * id 5, token T) both insert, but a later (type A, id 9, token T) fails the constraint.
     */
    @DatabaseField(columnName = COLUMN_DATA_TYPE, uniqueCombo = true, uniqueIndexName = UNIQUE_INDEX_NAME, canBeNull = false)
    private String dataType;

    @DatabaseField(columnName = COLUMN_DATA_ID, canBeNull = false)
    private long dataId;

    @DatabaseField(columnName = COLUMN_REQUEST_TOKEN, uniqueCombo = true, uniqueIndexName = UNIQUE_INDEX_NAME, canBeNull = false)
    private String requestToken;

    public SyncData() {
        super();
    }

    /**
     * Because of allowGeneratedIdInsert, a non-zero id passed here is inserted as given, and 0
     * lets the database assign one.
     */
    public SyncData(long id, String dataType, long dataId, String requestToken) {
        this.id = id;
        this.dataType = dataType;
        this.dataId = dataId;
        this.requestToken = requestToken;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public long getDataId() {
        return dataId;
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }

    public String getRequestToken() {
        return requestToken;
    }

    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }
}
