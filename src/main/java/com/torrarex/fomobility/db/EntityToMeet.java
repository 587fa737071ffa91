package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;

/**
 * Common part of Farmer and Retailer, the people a meeting is held with. A Meeting refers to the
 * row by id only, so a loaded meeting's entity carries just its id.
 */
public class EntityToMeet extends Model {

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_ID_LOCATION = "id_location";

    @DatabaseField(columnName = COLUMN_NAME)
    private String name;

    @DatabaseField(columnName = COLUMN_CODE)
    private String code;

    @DatabaseField(columnName = COLUMN_PHONE)
    private String phone;

    /**
     * Saving the entity inserts a location that has no id yet, and reading it loads the location
     * with its geo and address.
     */
    @DatabaseField(columnName = COLUMN_ID_LOCATION, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Location location;

    public EntityToMeet() {
    }

    public EntityToMeet(String name, String code, Location location) {
        this.name = name;
        this.code = code;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
