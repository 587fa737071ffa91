/*
 * Describes a retailer. On top of what EntityToMeet stores, it adds revenue, a shop name, a
 * last-visit number and a lazily loaded collection of MultiVillageRetailerRel rows that point at
 * this retailer.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The code, name and location passed to the constructor are handled by EntityToMeet.
 */
@DatabaseTable(tableName = "retailer")
public class Retailer extends EntityToMeet {
    public static final String TAG = Retailer.class.getSimpleName();

    public static final String COLUMN_REVENUE = "revenue";
    public static final String COLUMN_SHOP_NAME = "shop_name";
    public static final String COLUMN_LAST_VISITED = "last_visited";

    @DatabaseField(canBeNull = true, columnName = COLUMN_REVENUE)
    protected double revenue;

    @DatabaseField(canBeNull = true, columnName = COLUMN_SHOP_NAME)
    protected String shopName;

    /**
     * lastVisit is a Long, so it can be null and the getter then returns null rather than 0.
     */
    @DatabaseField(columnName = COLUMN_LAST_VISITED)
    private Long lastVisit;

    /**
     * With eager = false, ORMLite supplies a lazy collection that queries the matching
     * MultiVillageRetailerRel rows each time it is iterated. Its iterators hold a database cursor
     * until they are fully consumed or closed.
     */
    @ForeignCollectionField(eager = false)
    private ForeignCollection<MultiVillageRetailerRel> multiVillageRetailerRels;

    public Retailer() {
        super();
    }

    /**
     * The argument order here differs from the superclass call: code comes first here but is
     * passed on as super(name, code, location), so callers must follow this constructor's order.
     */
    public Retailer(String code, String shopName, String name, Location location, double revenue) {
        super(name, code, location);
        this.revenue = revenue;
        this.shopName = shopName;
    }

    public double getRevenue() {
        return revenue;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public Long getLastVisit() {
        return lastVisit;
    }

    public void setLastVisit(Long lastVisit) {
        this.lastVisit = lastVisit;
    }

    public ForeignCollection<MultiVillageRetailerRel> getMultiVillageRetailerRels() {
        return multiVillageRetailerRels;
    }

    public void setMultiVillageRetailerRels(ForeignCollection<MultiVillageRetailerRel> multiVillageRetailerRels) {
        this.multiVillageRetailerRels = multiVillageRetailerRels;
    }
}
