/*
 * Holds the schema version and the literal table names used by the local database; the class
 * cannot be instantiated, so each value is read statically.
 */
package com.torrarex.fomobility.constant;

public class DbConstants {

    /**
     * Version 9 is the same number as FOMobilityConstants.DB_CHECK, but the two are separate
     * constants, so changing one leaves the other as it is.
     */
    public static final int DB_VERSION = 9;

    //    Asset file used for database creation
    public static final String MAIN_PARSE_FILE_NAME = "/0.json";

    /**
     * Each value is the exact SQL table name, not a display label, and most constant names mirror
     * their value in upper case.
     */
    public static final String TABLE_APP_VERSION = "app_version";
    public static final String TABLE_ADDRESS = "address";
    public static final String TABLE_CROP = "crop";
    public static final String TABLE_EMPLOYEE = "employee";
    public static final String TABLE_FARMER = "farmer";
    public static final String TABLE_FOLLOW_UP = "follow_up";
    public static final String TABLE_IMAGE = "image";
    public static final String TABLE_INVITATION = "invitation";
    public static final String TABLE_LOCATION = "location";
    public static final String TABLE_MEETING = "meeting";
    public static final String TABLE_PRODUCT = "product";
    public static final String TABLE_REL_EMPLOYEE_VILLAGE = "rel_employee_village";
    public static final String TABLE_REL_FARMER_CROP = "rel_farmer_crop";
    public static final String TABLE_REL_MEETING_CROP = "rel_meeting_crop";
    /**
     * Despite its name, this constant resolves to the rel_meeting_farmer_product table, not a
     * farmer-crop-product table.
     */
    public static final String TABLE_REL_FARMER_CROP_PRODUCT = "rel_meeting_farmer_product";
    /**
     * The constant name mixes case, but the table name it holds is all lowercase.
     */
    public static final String TABLE_REL_MEETING_CROP_Product = "rel_meeting_crop_product";
    public static final String TABLE_BEAT_PLAN = "beat_plan";
    public static final String TABLE_PEST = "pest";
    public static final String TABLE_SFDC = "sfdc";
    public static final String TABLE_CROP_OBSERVATION = "crop_observation";
    public static final String TABLE_ROLE_MANAGER = "role_manager";
    public static final String TABLE_RETAILER = "retailer";
    public static final String TABLE_GEOGRAPHY = "geography";
    public static final String TABLE_MODULE = "module";
    public static final String TABLE_PERMISSION = "permission";
    public static final String TABLE_SYNC_DATA = "sync_data";
    public static final String TABLE_MULTI_VILLAGE_RETAILER_REL = "rel_multi_village_retailer";
    public static final String TABLE_PLANTIX_CROP = "plantix_crop";

    //pronutriva database constants
    public static final String TABLE_PRONUTRIVA_FARMER = "pronutriva_farmer";
    /**
     * The pronutriva tables share a pronutriva_ prefix, and some values shorten words, such as
     * appl and prod, so look names up here rather than deriving them.
     */
    public static final String TABLE_PRONUTRIVA_CAMPAIGN = "pronutriva_campaign";
    public static final String TABLE_PRONUTRIVA_PRODUCT = "pronutriva_product";
    public static final String TABLE_PRONUTRIVA_ACTIVITY = "pronutriva_activity";
    public static final String TABLE_PRONUTRIVA_APPLICATION_PRODUCTS_REL = "pronutriva_appl_product_rel";
    public static final String TABLE_PRONUTRIVA_APPLICATION_PEST_REL = "pronutriva_appl_pest_rel";
    public static final String TABLE_PRONUTRIVA_PRODUCT_SUPPLY_OPTION = "pronutriva_prod_supply_option";
    public static final String TABLE_PRONUTRIVA_MEDIA_REL = "pronutriva_media_rel";
    public static final String TABLE_PRONUTRIVA_CROP_OBSERVATION_REL = "pronutriva_crop_observation_rel";

    /**
     * The private constructor stops instantiation, so the class serves only its static constants.
     */
    private DbConstants() {
    }
}
