/*
 * Join row linking one product to one activity; the activity's products collection is built from
 * these rows.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "pronutriva_appl_product_rel")
public class PronutrivaApplicationProductRel extends Model {
    public static final String COLUMN_PRODUCT_ID = "product_id";
    public static final String COLUMN_PRONUTRIVA_ACTIVITY_ID = "pronutriva_activity_id";

    /**
     * Auto-refreshed, so reading a row also queries for the full product record.
     */
    @DatabaseField(columnName = COLUMN_PRODUCT_ID, foreign = true, foreignAutoRefresh = true)
    private PronutrivaProduct product;
    /**
     * Must reference the activity for the row to appear in its products collection; a row with
     * null here belongs to no activity.
     */
    @DatabaseField(columnName = COLUMN_PRONUTRIVA_ACTIVITY_ID, foreign = true, foreignAutoRefresh = true)
    private PronutrivaActivity pronutrivaActivity;

    public PronutrivaProduct getProduct() {
        return product;
    }

    public void setProduct(PronutrivaProduct product) {
        this.product = product;
    }

    public PronutrivaActivity getPronutrivaActivity() {
        return pronutrivaActivity;
    }

    public void setPronutrivaActivity(PronutrivaActivity pronutrivaActivity) {
        this.pronutrivaActivity = pronutrivaActivity;
    }
}
