/*
 * Maps one row of the geography table as a node in a tree of places, each node naming its parent
 * through a foreign key. The type is kept as a string column and converted to and from GeoType in
 * the accessors. The child list is held only in memory.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.torrarex.fomobility.constant.GeoType;

import java.util.List;

@DatabaseTable(tableName = "geography")
public class Geo extends Model {

    public static final String COLUMN_ID_DIVISION = "id_division";
    public static final String COLUMN_ID_PARENT_GEOGRAPHY = "id_parent_geography";

    public static final String COLUMN_GEO_TYPE = "geo_type";
    public static final String COLUMN_GEO_CODE = "geo_code";
    public static final String COLUMN_GEOGRAPHY_NAME = "geography_name";

    @DatabaseField(canBeNull = false, columnName = COLUMN_GEO_TYPE)
    private String geoType;
    @DatabaseField(canBeNull = false, columnName = COLUMN_GEOGRAPHY_NAME)
    private String geographyName;
    @DatabaseField(columnName = COLUMN_GEO_CODE)
    private String geoCode;
    /**
     * On load ORMLite refreshes the parent and its parent, two levels at most; a Geo higher up the
     * chain carries only its id until refreshed through a DAO.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_ID_PARENT_GEOGRAPHY,
            foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 2)
    private Geo parentGeography;

    /**
     * Not annotated, so never stored or loaded; it stays null until setChildGeographies is called.
     */
    List<Geo> childGeographies;

    public Geo() {
    }

    /**
     * Leaves geoType null, so a type must be set before insert because that column is not
     * nullable.
     */
    public Geo(String villageName, Geo subDistrict) {
        this.geographyName = villageName;
        this.parentGeography = subDistrict;
    }

    public Geo(long id, int version) {
        super(version, id);
    }

    public Geo(String geographyName, String geoCode) {
        this.geographyName = geographyName;
        this.geoCode = geoCode;
    }

    public String getGeographyName() {
        return geographyName;
    }

    public void setGeographyName(String geographyName) {
        this.geographyName = geographyName;
    }

    public String getGeoCode() {
        return geoCode;
    }

    public void setGeoCode(String geoCode) {
        this.geoCode = geoCode;
    }

    public Geo getParentGeography() {
        return parentGeography;
    }

    public void setParentGeography(Geo parentGeography) {
        this.parentGeography = parentGeography;
    }

    /**
     * Throws if the stored string is null, as on a new Geo with no type, or matches no GeoType
     * constant.
     */
    public GeoType getGeoType() {
        return GeoType.valueOf(geoType);
    }

    public void setGeoType(GeoType geoType) {
        this.geoType = geoType.toString();
    }

    @Override
    public String toString() {
        return geographyName;
    }

    public List<Geo> getChildGeographies() {
        return childGeographies;
    }

    public void setChildGeographies(List<Geo> childGeographies) {
        this.childGeographies = childGeographies;
    }

    public void setGeoType(String geoType) {
        this.geoType = geoType;
    }
}
