/*
 * Records one field activity: the farmer, location and product supply option it belongs to, dates
 * and counts, the two plot yields and testimonials. Those three parents are foreign keys that
 * ORMLite fills when an activity is read. Pests, products and crop observations are separate join
 * rows that point back to the activity. ORMLite exposes them here as foreign collections, so an
 * activity must be stored or loaded through a DAO before those lists can be read.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "pronutriva_activity")
public class PronutrivaActivity extends Model {
    public static final String COLUMN_PRODUCT_SUPPLY_OPTION_ID = "product_supply_option_id";
    public static final String COLUMN_CELEBRATION_DAY = "celebration_day";
    public static final String COLUMN_DATE_OF_ACTIVITY = "date_of_activity";
    public static final String COLUMN_DATE_OF_SPRAY = "date_of_spray";
    public static final String COLUMN_NO_OF_FARMERS = "no_of_farmers";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMNS_TIME_OF_ACTIVITY = "time_of_activity";
    public static final String COLUMN_DATE_OF_HARVEST = "date_of_harvest";
    public static final String COLUMN_YIELD_UPL_PLOT = "yield_in_upl_plot_kg";
    public static final String COLUMN_YIELD_FARMER_PLOT = "yield_in_farmer_plot_kg";
    public static final String COLUMN_FARMER_TESTIMONIAL = "farmer_testimonials";
    public static final String COLUMN_NO_OF_HARVEST_FARMERS = "no_of_harvest_farmers";
    public static final String COLUMN_YIELD_INCREASE_PERCENTAGE = "yield_increase_percentage";
    public static final String COLUMN_LOCATION_ID = "location_id";
    public static final String COLUMN_ACTIVITY_TYPE = "activity_type";
    public static final String COLUMN_FARMER_DETAIL_ID = "farmer_detail_id";

    /**
     * Auto-refreshed on load, so reading an activity also queries for the full farmer record; a
     * null here stores no farmer.
     */
    @DatabaseField(columnName = COLUMN_FARMER_DETAIL_ID, foreign = true, foreignAutoRefresh = true)
    private PronutrivaFarmer farmerDetails;

    /**
     * All date and time values are Long columns holding whatever numbers callers set; this class
     * neither converts nor compares them, and null stands for a value not recorded.
     */
    @DatabaseField(columnName = COLUMN_CELEBRATION_DAY)
    private Long celebrationDay;

    /**
     * Kept apart from type: the two strings are separate columns, and nothing here ties one to the
     * other.
     */
    @DatabaseField(columnName = COLUMN_ACTIVITY_TYPE)
    private String activityType;

    @DatabaseField(columnName = COLUMN_DATE_OF_ACTIVITY)
    private Long dateOfActivity;

    @DatabaseField(columnName = COLUMN_DATE_OF_SPRAY)
    private Long dateOfSpray;

    @DatabaseField(columnName = COLUMN_NO_OF_FARMERS)
    private Long noOfFarmers;

    @DatabaseField(columnName = COLUMN_TYPE)
    private String type;

    /**
     * timeOfActivity is its own column beside dateOfActivity, so callers must set both when both
     * are needed.
     */
    @DatabaseField(columnName = COLUMNS_TIME_OF_ACTIVITY)
    private Long timeOfActivity;

    @DatabaseField(columnName = COLUMN_DATE_OF_HARVEST)
    private Long dateOfHarvest;

    /**
     * Yields are boxed Floats, so null differs from 0; yieldIncreasePercentage is stored as given
     * and is not derived from these two here.
     */
    @DatabaseField(columnName = COLUMN_YIELD_UPL_PLOT)
    private Float yieldInUplPlotKg;

    @DatabaseField(columnName = COLUMN_YIELD_FARMER_PLOT)
    private Float yieldInFarmerPlotKg;

    @DatabaseField(columnName = COLUMN_FARMER_TESTIMONIAL)
    private String farmerTestimonials;

    @DatabaseField(columnName = COLUMN_NO_OF_HARVEST_FARMERS)
    private Long noOfHarvestFarmers;

    @DatabaseField(columnName = COLUMN_YIELD_INCREASE_PERCENTAGE)
    private Float yieldIncreasePercentage;

    /**
     * Like farmerDetails, this field and location auto-refresh, each adding a query when an
     * activity is read.
     */
    @DatabaseField(columnName = COLUMN_PRODUCT_SUPPLY_OPTION_ID, foreign = true, foreignAutoRefresh = true)
    private PronutrivaProductSupplyOption productSupplyOption;

    @DatabaseField(columnName = COLUMN_LOCATION_ID, foreign = true, foreignAutoRefresh = true)
    private Location location;

    /**
     * Filled by ORMLite only on activities read through a DAO, with the pest join rows whose
     * pronutrivaActivity column holds this activity's id; on an object made with new it stays
     * null. The collection is lazy by default, so each iteration runs a query.
     */
    @ForeignCollectionField
    private ForeignCollection<PronutrivaApplicationPestRel> pests;

    /**
     * Same mechanism as pests, matched on the pronutrivaActivity column of the product join rows.
     */
    @ForeignCollectionField
    private ForeignCollection<PronutrivaApplicationProductRel> products;

    /**
     * Also lazy, and filled only on activities read through a DAO.
     */
    @ForeignCollectionField
    private ForeignCollection<PronutrivaCropObservationRel> cropObservations;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public PronutrivaFarmer getFarmerDetails() {
        return farmerDetails;
    }

    public void setFarmerDetails(PronutrivaFarmer farmerDetails) {
        this.farmerDetails = farmerDetails;
    }

    public Long getDateOfSpray() {
        return dateOfSpray;
    }

    public void setDateOfSpray(Long dateOfSpray) {
        this.dateOfSpray = dateOfSpray;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public Long getDateOfActivity() {
        return dateOfActivity;
    }

    public void setDateOfActivity(Long dateOfActivity) {
        this.dateOfActivity = dateOfActivity;
    }

    public Long getNoOfFarmers() {
        return noOfFarmers;
    }

    public void setNoOfFarmers(Long noOfFarmers) {
        this.noOfFarmers = noOfFarmers;
    }

    public Long getDateOfHarvest() {
        return dateOfHarvest;
    }

    public void setDateOfHarvest(Long dateOfHarvest) {
        this.dateOfHarvest = dateOfHarvest;
    }

    public Float getYieldInUplPlotKg() {
        return yieldInUplPlotKg;
    }

    public void setYieldInUplPlotKg(Float yieldInUplPlotKg) {
        this.yieldInUplPlotKg = yieldInUplPlotKg;
    }

    public Float getYieldInFarmerPlotKg() {
        return yieldInFarmerPlotKg;
    }

    public void setYieldInFarmerPlotKg(Float yieldInFarmerPlotKg) {
        this.yieldInFarmerPlotKg = yieldInFarmerPlotKg;
    }

    public String getFarmerTestimonials() {
        return farmerTestimonials;
    }

    public void setFarmerTestimonials(String farmerTestimonials) {
        this.farmerTestimonials = farmerTestimonials;
    }

    public Long getCelebrationDay() {
        return celebrationDay;
    }

    public void setCelebrationDay(Long celebrationDay) {
        this.celebrationDay = celebrationDay;
    }

    public Long getNoOfHarvestFarmers() {
        return noOfHarvestFarmers;
    }

    public void setNoOfHarvestFarmers(Long noOfHarvestFarmers) {
        this.noOfHarvestFarmers = noOfHarvestFarmers;
    }

    public Float getYieldIncreasePercentage() {
        return yieldIncreasePercentage;
    }

    public void setYieldIncreasePercentage(Float yieldIncreasePercentage) {
        this.yieldIncreasePercentage = yieldIncreasePercentage;
    }

    public PronutrivaProductSupplyOption getProductSupplyOption() {
        return productSupplyOption;
    }

    public void setProductSupplyOption(PronutrivaProductSupplyOption productSupplyOption) {
        this.productSupplyOption = productSupplyOption;
    }

    /**
     * Returns the live ORMLite collection once the activity is loaded, so adding to it inserts a
     * join row in the database rather than only changing memory.
     */
    public ForeignCollection<PronutrivaApplicationPestRel> getPests() {
        return pests;
    }

    /**
     * Replaces the collection reference only; it writes no rows, and ORMLite does not store
     * foreign collections when the activity itself is updated.
     */
    public void setPests(ForeignCollection<PronutrivaApplicationPestRel> pests) {
        this.pests = pests;
    }

    public ForeignCollection<PronutrivaApplicationProductRel> getProducts() {
        return products;
    }

    public void setProducts(ForeignCollection<PronutrivaApplicationProductRel> products) {
        this.products = products;
    }

    public ForeignCollection<PronutrivaCropObservationRel> getCropObservations() {
        return cropObservations;
    }

    public void setCropObservations(ForeignCollection<PronutrivaCropObservationRel> cropObservations) {
        this.cropObservations = cropObservations;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Long getTimeOfActivity() {
        return timeOfActivity;
    }

    public void setTimeOfActivity(Long timeOfActivity) {
        this.timeOfActivity = timeOfActivity;
    }
}
