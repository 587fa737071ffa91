/*
 * Links one crop observation to one Pronutriva activity as a row of the
 * pronutriva_crop_observation_rel table, so either side can appear in many rows.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "pronutriva_crop_observation_rel")
public class PronutrivaCropObservationRel extends Model {

    public static final String COLUMN_PRONUTRIVA_ACTIVITY_ID = "pronutriva_activity_id";
    public static final String COLUMN_CROP_OBSERVATION_ID = "crop_observation_id";

    /**
     * Both references are stored as the referenced rows' ids, and foreignAutoRefresh makes ORMLite
     * run a further query per reference when a row is read, so the getters return fully loaded
     * objects rather than id-only shells.
     */
    @DatabaseField(columnName = COLUMN_CROP_OBSERVATION_ID, foreign = true, foreignAutoRefresh = true)
    private CropObservation cropObservation;

    @DatabaseField(columnName = COLUMN_PRONUTRIVA_ACTIVITY_ID, foreign = true, foreignAutoRefresh = true)
    private PronutrivaActivity pronutrivaActivity;

    public CropObservation getCropObservation() {
        return cropObservation;
    }

    public void setCropObservation(CropObservation cropObservation) {
        this.cropObservation = cropObservation;
    }

    public PronutrivaActivity getPronutrivaActivity() {
        return pronutrivaActivity;
    }

    public void setPronutrivaActivity(PronutrivaActivity pronutrivaActivity) {
        this.pronutrivaActivity = pronutrivaActivity;
    }

}
