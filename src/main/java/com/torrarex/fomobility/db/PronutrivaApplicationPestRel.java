/*
 * Join row linking one Pest to one activity; the activity's pests collection is made of these
 * rows.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "pronutriva_appl_pest_rel")
public class PronutrivaApplicationPestRel extends Model {
    public static final String COLUMN_PEST_ID = "pest_id";
    public static final String COLUMN_PRONUTRIVA_ACTIVITY_ID = "pronutriva_activity_id";

    @DatabaseField(columnName = COLUMN_PEST_ID, foreign = true, foreignAutoRefresh = true)
    private Pest pest;
    /**
     * The activity's foreign collection matches on this column. With auto-refresh, loading a row
     * also loads the activity, and ORMLite's default refresh depth of two bounds the further loads
     * of that activity's own foreign fields.
     */
    @DatabaseField(columnName = COLUMN_PRONUTRIVA_ACTIVITY_ID, foreign = true, foreignAutoRefresh = true)
    private PronutrivaActivity pronutrivaActivity;

    public Pest getPest() {
        return pest;
    }

    public void setPest(Pest pest) {
        this.pest = pest;
    }

    public PronutrivaActivity getPronutrivaActivity() {
        return pronutrivaActivity;
    }

    public void setPronutrivaActivity(PronutrivaActivity pronutrivaActivity) {
        this.pronutrivaActivity = pronutrivaActivity;
    }
}
