/*
 * Maps one invitation row: a type code, a time as a Long and the village's code, all three columns
 * non-nullable.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "invitation")
public class Invitation extends Model {

    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_DATE = "date";
    /**
     * The village code is stored in a column named code, not village.
     */
    public static final String COLUMN_VILLAGE = "code";

    /**
     * Stored under the column date although the field is named time; a null value fails on insert.
     */
    @DatabaseField(columnName = COLUMN_DATE, canBeNull = false)
    private Long time;
    @DatabaseField(columnName = COLUMN_TYPE, canBeNull = false)
    private Integer type;
    @DatabaseField(columnName = COLUMN_VILLAGE, canBeNull = false)
    private String villageCode;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getVillageCode() {
        return villageCode;
    }

    public void setVillageCode(String villageCode) {
        this.villageCode = villageCode;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
