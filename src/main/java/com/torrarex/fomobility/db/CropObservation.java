/*
 * Holds one crop observation entry, a name and an ordering number, as an ORMLite row of the
 * crop_observation table on top of Model's columns.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Master list sent by the server; getActiveModelListOrderBySequence lists it by sequence.
 */
@DatabaseTable(tableName = "crop_observation")
public class CropObservation extends Model {

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_SEQUENCE = "sequence";

    @DatabaseField(columnName = COLUMN_NAME)
    private String name;

    /**
     * Boxed, so the column is null when no sequence was set.
     */
    @DatabaseField(columnName = COLUMN_SEQUENCE)
    private Integer sequence;

    public CropObservation() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }
}
