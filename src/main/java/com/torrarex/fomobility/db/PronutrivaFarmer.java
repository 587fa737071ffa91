/*
 * Stores one farmer's enrolment in a Pronutriva campaign as a row of pronutriva_farmer. It holds
 * references to the campaign, farmer, retailer, package crop, selected crop and a harvest
 * activity, next to plain copies of retailer and farmer details such as names and mobiles. The
 * class only holds data: callers fill it through the setters, and ORMLite reads and writes the
 * annotated fields. Six fields are foreign references with auto-refresh, so reading one row costs
 * at least one extra lookup per non-null reference.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "pronutriva_farmer")
public class PronutrivaFarmer extends Model {

    /**
     * The column names are public constants so that queries elsewhere can name these columns
     * without repeating the literals.
     */
    public static final String COLUMN_CAMPAIGN_ID = "campaign_id";
    public static final String COLUMN_FARMER_ID = "farmer_id";
    public static final String COLUMN_RETAILER_ID = "retailer_id";
    public static final String COLUMN_FO_CODE = "fo_code";
    public static final String COLUMN_RETAILER_RESOURCE_ID = "retailer_resource_id";
    public static final String COLUMN_RETAILER_SHOP_NAME = "retailer_shop_name";
    public static final String COLUMN_RETAILER_LOCATION = "retailer_location";
    public static final String COLUMN_RETAILER_MOBILE = "retailer_mobile";
    public static final String COLUMN_FARMER_RESOURCE_ID = "farmer_resource_id";
    public static final String COLUMN_FARMER_FULL_NAME = "farmer_full_name";
    public static final String COLUMN_FARMER_MOBILE = "farmer_mobile";
    public static final String COLUMN_VILLAGE_CODE = "village_code";
    public static final String COLUMN_PACKAGE_CROP_ID = "package_crop_id";
    public static final String COLUMN_SELECTED_CROP_ID = "selected_crop_id";
    public static final String COLUMN_ACRE_FOR_PACKAGE = "acre_for_package";
    public static final String COLUMN_CROP_SOWING_DATE = "crop_sowing_date";
    public static final String COLUMN_IS_COMPLETE = "is_complete";
    public static final String COLUMN_HARVEST_ID = "harvest_id";

    /**
     * The campaign is stored as its id and loaded in full whenever this row is read.
     */
    @DatabaseField(columnName = COLUMN_CAMPAIGN_ID, foreign = true, foreignAutoRefresh = true)
    private PronutrivaCampaign campaign;

    @DatabaseField(columnName = COLUMN_FARMER_ID, foreign = true, foreignAutoRefresh = true)
    private Farmer farmer;

    /**
     * The retailer is kept both as this foreign reference and as the separate resource id, shop
     * name, location and mobile columns below. Nothing in this class keeps the two in step, so
     * whoever sets one must also set the other.
     */
    @DatabaseField(columnName = COLUMN_RETAILER_ID, foreign = true, foreignAutoRefresh = true)
    private Retailer retailer;

    @DatabaseField(columnName = COLUMN_FO_CODE)
    private String foCode;

    @DatabaseField(columnName = COLUMN_RETAILER_RESOURCE_ID)
    private Long retailerResourceId;

    @DatabaseField(columnName = COLUMN_RETAILER_SHOP_NAME)
    private String retailerShopName;

    @DatabaseField(columnName = COLUMN_RETAILER_LOCATION)
    private String retailerLocation;

    @DatabaseField(columnName = COLUMN_RETAILER_MOBILE)
    private String retailerMobile;

    /**
     * The farmer works the same way as the retailer: the farmerResourceId, full name and mobile
     * columns are independent copies next to the farmer reference above.
     */
    @DatabaseField(columnName = COLUMN_FARMER_RESOURCE_ID)
    private Long farmerResourceId;

    @DatabaseField(columnName = COLUMN_FARMER_FULL_NAME)
    private String farmerFullName;

    @DatabaseField(columnName = COLUMN_FARMER_MOBILE)
    private String farmerMobile;

    @DatabaseField(columnName = COLUMN_VILLAGE_CODE)
    private String villageCode;

    /**
     * packageCrop and selectedCrop both point at crop rows through different columns, so the two
     * may name different crops. A null in either leaves its column null.
     */
    @DatabaseField(columnName = COLUMN_PACKAGE_CROP_ID, foreign = true, foreignAutoRefresh = true)
    private Crop packageCrop;

    @DatabaseField(columnName = COLUMN_SELECTED_CROP_ID, foreign = true, foreignAutoRefresh = true)
    private Crop selectedCrop;

    /**
     * The acreage is held as text, not a number, so a value such as "2.5" is stored exactly as
     * given and any arithmetic needs parsing by the caller.
     */
    @DatabaseField(columnName = COLUMN_ACRE_FOR_PACKAGE)
    private String acreForPackage;

    @DatabaseField(columnName = COLUMN_CROP_SOWING_DATE)
    private Date cropSowingDate;

    /**
     * isComplete is a Boolean object, so a row can hold null as well as true and false. A caller
     * that unboxes getIsComplete() into a boolean gets a NullPointerException on null.
     */
    @DatabaseField(columnName = COLUMN_IS_COMPLETE)
    private Boolean isComplete;

    /**
     * The harvest points at a PronutrivaActivity row, the same activity table that
     * PronutrivaCropObservationRel and PronutrivaMedia reference.
     */
    @DatabaseField(columnName = COLUMN_HARVEST_ID, foreign = true, foreignAutoRefresh = true)
    private PronutrivaActivity harvest;

    public PronutrivaCampaign getCampaign() {
        return campaign;
    }

    public void setCampaign(PronutrivaCampaign campaign) {
        this.campaign = campaign;
    }

    public Farmer getFarmer() {
        return farmer;
    }

    public void setFarmer(Farmer farmer) {
        this.farmer = farmer;
    }

    public Retailer getRetailer() {
        return retailer;
    }

    public void setRetailer(Retailer retailer) {
        this.retailer = retailer;
    }


    public String getFoCode() {
        return foCode;
    }

    public void setFoCode(String foCode) {
        this.foCode = foCode;
    }

    public Long getRetailerResourceId() {
        return retailerResourceId;
    }

    public void setRetailerResourceId(Long retailerResourceId) {
        this.retailerResourceId = retailerResourceId;
    }

    public String getRetailerShopName() {
        return retailerShopName;
    }

    public void setRetailerShopName(String retailerShopName) {
        this.retailerShopName = retailerShopName;
    }

    public String getRetailerLocation() {
        return retailerLocation;
    }

    public void setRetailerLocation(String retailerLocation) {
        this.retailerLocation = retailerLocation;
    }

    public String getRetailerMobile() {
        return retailerMobile;
    }

    public void setRetailerMobile(String retailerMobile) {
        this.retailerMobile = retailerMobile;
    }

    public Long getFarmerResourceId() {
        return farmerResourceId;
    }

    public void setFarmerResourceId(Long farmerResourceId) {
        this.farmerResourceId = farmerResourceId;
    }

    public String getFarmerFullName() {
        return farmerFullName;
    }

    public void setFarmerFullName(String farmerFullName) {
        this.farmerFullName = farmerFullName;
    }

    public String getFarmerMobile() {
        return farmerMobile;
    }

    public void setFarmerMobile(String farmerMobile) {
        this.farmerMobile = farmerMobile;
    }

    public String getVillageCode() {
        return villageCode;
    }

    public void setVillageCode(String villageCode) {
        this.villageCode = villageCode;
    }

    public Crop getPackageCrop() {
        return packageCrop;
    }

    public void setPackageCrop(Crop packageCrop) {
        this.packageCrop = packageCrop;
    }

    public Crop getSelectedCrop() {
        return selectedCrop;
    }

    public void setSelectedCrop(Crop selectedCrop) {
        this.selectedCrop = selectedCrop;
    }

    public String getAcreForPackage() {
        return acreForPackage;
    }

    public void setAcreForPackage(String acreForPackage) {
        this.acreForPackage = acreForPackage;
    }

    public Date getCropSowingDate() {
        return cropSowingDate;
    }

    public void setCropSowingDate(Date cropSowingDate) {
        this.cropSowingDate = cropSowingDate;
    }

    public Boolean getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(Boolean isComplete) {
        this.isComplete = isComplete;
    }

    public PronutrivaActivity getHarvest() {
        return harvest;
    }

    public void setHarvest(PronutrivaActivity harvest) {
        this.harvest = harvest;
    }

}
