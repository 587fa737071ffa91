/*
 * Maps a crop's name and priority to the crop table through ORMLite. Two Crop objects count as
 * equal when the ids from the inherited getId match, and any non-Crop or null argument gives
 * false.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "crop")
public class Crop extends Model {

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_CROP_PRIORITY = "crop_priority";

    @DatabaseField(columnName = COLUMN_NAME)
    private String name;

    @DatabaseField(columnName = COLUMN_CROP_PRIORITY)
    private Long priority = Long.MIN_VALUE;

    public Crop() {
    }

    public Crop(long idOnServer) {
        super(idOnServer);
    }

    public Crop(long idOnServer, int status) {
        super(idOnServer, status);
    }

    /**
     * Takes the same argument types as the constructor above but in reverse order, and forwards
     * them to the matching superclass constructor.
     */
    public Crop(int status, long idOnServer) {
        super(status, idOnServer);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getPriority() {
        return priority;
    }

    public void setPriority(Long priority) {
        this.priority = priority;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Crop)) {
            return false;
        }
        return this.getId() == ((Crop) o).getId();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
