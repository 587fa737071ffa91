/*
 * Join row linking one Retailer to one Geo, so a retailer is tied to several villages through
 * several rows.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "rel_multi_village_retailer")
public class MultiVillageRetailerRel extends Model {
    public static final String COLUMN_RETAILER_ID = "retailer_id";
    public static final String COLUMN_GEO_ID = "geo_id";

    /**
     * Both foreign fields auto-refresh, so reading a row runs further queries to load the full
     * retailer and geography.
     */
    @DatabaseField(columnName = COLUMN_RETAILER_ID, foreign = true, foreignAutoRefresh = true)
    private Retailer retailer;

    @DatabaseField(columnName = COLUMN_GEO_ID, foreign = true, foreignAutoRefresh = true)
    private Geo geo;

    public Retailer getRetailer() {
        return retailer;
    }

    public void setRetailer(Retailer retailer) {
        this.retailer = retailer;
    }

    public Geo getGeo() {
        return geo;
    }

    public void setGeo(Geo geo) {
        this.geo = geo;
    }
}
