/*
 * Stores a place as one location row that points to a geo row and an address row by id, and keeps
 * latitude, longitude and altitude as doubles. When ORMLite reads a location it also loads both
 * linked rows. When it saves one, it first creates an address that still lacks an id. The geo row
 * is not created here, only referenced by its id.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A place: the village (geo), a postal address and GPS coordinates.
 */
@DatabaseTable(tableName = "location")
public class Location extends Model {

    public static final String COLUMN_ID_GEO = "id_geo";
    public static final String COLUMN_ID_ADDRESS = "id_address";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_ALTITUDE = "altitude";

    @DatabaseField(columnName = COLUMN_ID_GEO, foreign = true, foreignAutoRefresh = true)
    private Geo geo;

    /**
     * Saving a location inserts an address that has no id yet.
     */
    @DatabaseField(columnName = COLUMN_ID_ADDRESS, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Address address;

    /**
     * Primitive doubles: an unset coordinate is stored as 0.0, not null, so a real 0 cannot be
     * told apart from a missing value.
     */
    @DatabaseField(columnName = COLUMN_LATITUDE)
    private double latitude;

    @DatabaseField(columnName = COLUMN_LONGITUDE)
    private double longitude;

    @DatabaseField(columnName = COLUMN_ALTITUDE)
    private double altitude;

    public Location() {
    }

    public Geo getGeo() {
        return geo;
    }

    public void setGeo(Geo geo) {
        this.geo = geo;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }
}
