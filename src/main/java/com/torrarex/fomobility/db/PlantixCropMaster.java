package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A crop known to the plant-image (Plantix) service, offered on the pest detection screen.
 */
@DatabaseTable(tableName = "plantix_crop")
public class PlantixCropMaster extends Model {

    public static final String COLUMN_CROP_NAME = "crop_name";

    @DatabaseField(columnName = COLUMN_CROP_NAME)
    private String cropName;

    public PlantixCropMaster() {
    }

    public String getCropName() {
        return cropName;
    }

    public void setCropName(String cropName) {
        this.cropName = cropName;
    }
}
