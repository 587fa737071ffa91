/*
 * Maps a farmer row: the constructor passes name, code and location to the inherited fields, and
 * this class adds cultivated area, last visit time, a linked image and campaign detail rows.
 * ORMLite saves and loads each annotated field. The crops field has no annotation, so it lives
 * only on the object and must be filled through setCrops.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "farmer")
public class Farmer extends EntityToMeet {

    public static final String COLUMN_IMAGE_PATH = "image_path";
    public static final String COLUMN_TOTAL_CULTIVATED_AREA = "total_area";
    public static final String COLUMN_LAST_VISITED = "last_visited";
    public static final String TAG = Farmer.class.getSimpleName();
    @DatabaseField(columnName = COLUMN_LAST_VISITED)
    private Long lastVisit;

    /**
     * The image_path column holds the linked Image's id. Auto-create inserts an Image that has no
     * id yet when the farmer is created, and auto-refresh loads the Image whenever the farmer is
     * read.
     */
    @DatabaseField(columnName = COLUMN_IMAGE_PATH, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Image image;

    @DatabaseField(columnName = COLUMN_TOTAL_CULTIVATED_AREA, canBeNull = false)
    private int totalCultivatedArea;

    /**
     * Because the field is eager, ORMLite fills it with the PronutrivaFarmer rows that point at
     * this farmer each time the farmer is read; no setter exists.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<PronutrivaFarmer> campaignDetailsList;

    private List<RelFarmerCrop> crops;

    public Farmer() {
    }

    public Farmer(String name, String code, Location location, int totalCultivatedArea, Image image) {
        super(name, code, location);
        this.totalCultivatedArea = totalCultivatedArea;
        this.image = image;
    }

    public int getTotalCultivatedArea() {
        return totalCultivatedArea;
    }

    public void setTotalCultivatedArea(int totalCultivatedArea) {
        this.totalCultivatedArea = totalCultivatedArea;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Long getLastVisit() {
        return lastVisit;
    }

    public void setLastVisit(Long lastVisit) {
        this.lastVisit = lastVisit;
    }

    public List<RelFarmerCrop> getCrops() {
        return crops;
    }

    public void setCrops(List<RelFarmerCrop> crops) {
        this.crops = crops;
    }

    public ForeignCollection<PronutrivaFarmer> getCampaignDetailsList() {
        return campaignDetailsList;
    }
}
