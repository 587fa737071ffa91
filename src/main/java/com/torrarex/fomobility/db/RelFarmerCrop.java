/*
 * Links a farmer to a crop entry of a meeting, which is a RelMeetingCrop row, and records an
 * integer crop status for that pairing in rel_farmer_crop.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "rel_farmer_crop")
public class RelFarmerCrop extends Model {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ID_FARMER = "id_farmer";
    public static final String COLUMN_ID_MEETING_CROP = "id_meeting_crop";
    public static final String COLUMN_ID_CROP_MODIFIED = "id_crop_modified";

    /**
     * Neither foreign field auto-refreshes, so after a query farmer and relCrop hold only their
     * ids. To reach the meeting crop's acreage or crop, refresh relCrop through its DAO.
     */
    @DatabaseField(columnName = COLUMN_ID_FARMER, foreign = true)
    protected Farmer farmer;

    @DatabaseField(columnName = COLUMN_ID_MEETING_CROP, foreign = true)
    private RelMeetingCrop relCrop;

    /**
     * cropStatus is a primitive int, so a status that was never set is stored as 0 and cannot be
     * told apart from a real 0. It lives in the column named by COLUMN_ID_CROP_MODIFIED.
     */
    @DatabaseField(columnName = COLUMN_ID_CROP_MODIFIED)
    private int cropStatus;

    public RelFarmerCrop() {
        super();
    }

    public RelFarmerCrop(Farmer farmer, RelMeetingCrop relCrop, int cropStatus) {
        this.farmer = farmer;
        this.relCrop = relCrop;
        this.cropStatus = cropStatus;
    }

    public Farmer getFarmer() {
        return farmer;
    }

    public void setFarmer(Farmer farmer) {
        this.farmer = farmer;
    }

    public RelMeetingCrop getRelCrop() {
        return relCrop;
    }

    public void setRelCrop(RelMeetingCrop relCrop) {
        this.relCrop = relCrop;
    }

    public int getCropStatus() {
        return cropStatus;
    }

    public void setCropStatus(int cropStatus) {
        this.cropStatus = cropStatus;
    }
}
