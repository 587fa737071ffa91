/*
 * Builds and migrates the app's local SQLite database through ORMLite's open helper. A fresh
 * install creates one table for each class in the static list that the constructor fills. An
 * existing install is brought forward by onUpgrade, which starts at the step after the stored
 * version and falls through each later step until it reaches the requested version. Steps mix
 * ORMLite table creation with raw SQL from the constants, and two steps also write values to the
 * shared preferences. The static resetDatabase reuses the same class list to drop and recreate
 * tables, so it depends on a helper having been constructed first.
 */
package com.torrarex.fomobility.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elvishew.xlog.XLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.torrarex.fomobility.constant.DbConstants;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FoMobilityDatabase extends OrmLiteSqliteOpenHelper {
    private static final String TAG = FoMobilityDatabase.class.getSimpleName();
    public static final String DATABASE_NAME = "FoMobDatabase.sqlite";
    /**
     * Keeps only the row with the smallest _id for each product_code; for example, rows with _id 3
     * and 7 that share one code leave only row 3.
     */
    public static final String REMOVE_DUPLICATES_FROM_PRODUCT_TABLE = "delete from product where _id not in (SELECT MIN(_id ) FROM product GROUP BY product_code)";
    /**
     * Each ALTER adds one column to a table that already exists, and SQLite rejects the statement
     * if the column is already present, so each runs only from the upgrade step that introduces
     * it.
     */
    public static final String ALTER_FOLLOWUP_TABLE_ADD_COLUMN_ACTIVE="ALTER TABLE follow_up ADD COLUMN active SMALLINT ";
    public static final String ALTER_FOLLOWUP_TABLE_ADD_COLUMN_VERSION="ALTER TABLE follow_up ADD COLUMN version INTEGER ";
    public static final String ALTER_MEETING_TABLE_ADD_COLUMN_ACTIVE="ALTER TABLE meeting ADD COLUMN active SMALLINT ";
    public static final String ALTER_MEETING_TABLE_ADD_COLUMN_SECOND = "ALTER TABLE meeting ADD COLUMN second INTEGER ";
    public static final String ALTER_MEETING_TABLE_ADD_COLUMN_ACTIVITY_FEEDBACK = "ALTER TABLE meeting ADD COLUMN activityFeedback INTEGER ";
    public static final String ALTER_FOLLOWUP_TABLE_ADD_COLUMN_ACTIVITY_FEEDBACK = "ALTER TABLE follow_up ADD COLUMN activityFeedback INTEGER ";
    public static final String ALTER_PRONUTRIVA_PRODUCT_TABLE_ADD_COLUMN_SEQUENCE = "ALTER TABLE pronutriva_product ADD COLUMN sequence INTEGER ";
    public static final String ALTER_PRONUTRIVA_CAMPAIGN_TABLE_ADD_COLUMN_FROM = "ALTER TABLE pronutriva_campaign ADD COLUMN from_date VARCHAR ";
    public static final String ALTER_PRONUTRIVA_CAMPAIGN_TABLE_ADD_COLUMN_TO = "ALTER TABLE pronutriva_campaign ADD COLUMN to_date VARCHAR ";
    /**
     * With no WHERE clause, this sets the new column to the same fixed text in every existing row;
     * it runs only when pronutriva_campaign existed before step 8.
     */
    public static final String UPDATE_PRONUTRIVA_CAMPAIGN_TABLE_FROM_DATE = "UPDATE pronutriva_campaign SET from_date = 'from'";
    public static final String UPDATE_PRONUTRIVA_CAMPAIGN_TABLE_TO_DATE = "UPDATE pronutriva_campaign SET to_date = 'to'";
    /**
     * Literal schemas used by upgrade steps 6, 8 and 9 instead of TableUtils, so their column
     * lists are fixed text here; a fresh install builds these tables from the entity classes in
     * onCreate instead.
     */
    private static final String CREATE_PLANTIX_CROP_TABLE="CREATE TABLE plantix_crop (crop_name VARCHAR, active SMALLINT DEFAULT 0, _id INTEGER PRIMARY KEY AUTOINCREMENT, resource_id BIGINT, version INTEGER )";
    private static final String CREATE_CROP_OBSERVATION_TABLE="CREATE TABLE crop_observation (name VARCHAR, sequence INTEGER, active SMALLINT DEFAULT 0, _id INTEGER PRIMARY KEY AUTOINCREMENT, resource_id BIGINT, version INTEGER )";
    private static final String CREATE_PEST_TABLE="CREATE TABLE pest (name VARCHAR, sequence INTEGER, active SMALLINT DEFAULT 0, _id INTEGER PRIMARY KEY AUTOINCREMENT, resource_id BIGINT, version INTEGER )";
    private static final String CREATE_PRONUTRIVA_CAMPAIGN_TABLE="CREATE TABLE pronutriva_campaign (name VARCHAR, description VARCHAR, from_date VARCHAR, to_date VARCHAR, active SMALLINT DEFAULT 0, _id INTEGER PRIMARY KEY AUTOINCREMENT, resource_id BIGINT, version INTEGER )";
    private static final String CREATE_PRONUTRIVA_FARMER_TABLE="CREATE TABLE pronutriva_farmer (campaign_id INTEGER, farmer_id INTEGER, retailer_id INTEGER, harvest_id INTEGER, farmer_resource_id INTEGER, retailer_resource_id INTEGER, retailer_shop_name VARCHAR, retailer_location VARCHAR, retailer_mobile VARCHAR, fo_code VARCHAR, farmer_full_name VARCHAR, farmer_mobile VARCHAR, village_code VARCHAR, package_crop_id INTEGER, selected_crop_id INTEGER, acre_for_package VARCHAR, crop_sowing_date BIGINT, is_complete SMALLINT DEFAULT 0, active SMALLINT DEFAULT 0, _id INTEGER PRIMARY KEY AUTOINCREMENT, resource_id BIGINT, version INTEGER )";
    private static final String CREATE_PRONUTRIVA_PRODUCT_TABLE="CREATE TABLE pronutriva_product (name VARCHAR, sequence INTEGER, active SMALLINT DEFAULT 0, _id INTEGER PRIMARY KEY AUTOINCREMENT, resource_id BIGINT, version INTEGER )";
    private static final String CREATE_PRONUTRIVA_PRODUCT_SUPPLY_OPTION_TABLE="CREATE TABLE pronutriva_prod_supply_option (name VARCHAR, sequence INTEGER, active SMALLINT DEFAULT 0, _id INTEGER PRIMARY KEY AUTOINCREMENT, resource_id BIGINT, version INTEGER )";
    private static final String CREATE_PRONUTRIVA_ACTIVITY_TABLE="CREATE TABLE pronutriva_activity (type VARCHAR, date_of_spray BIGINT, activity_type VARCHAR, date_of_activity BIGINT, no_of_farmers INTEGER, date_of_harvest VARCHAR, yield_in_upl_plot_kg VARCHAR, yield_in_farmer_plot_kg VARCHAR, farmer_testimonials VARCHAR, celebration_day BIGINT, no_of_harvest_farmers INTEGER, yield_increase_percentage VARCHAR, product_supply_option_id INTEGER, farmer_detail_id INTEGER, location_id INTEGER, time_of_activity BIGINT, active SMALLINT DEFAULT 0, _id INTEGER PRIMARY KEY AUTOINCREMENT, resource_id BIGINT, version INTEGER )";
    private static final String CREATE_PRONUTRIVA_APPLICATION_PEST_REL="CREATE TABLE pronutriva_appl_pest_rel (pest_id INTEGER, pronutriva_activity_id INTEGER, active SMALLINT DEFAULT 0, _id INTEGER PRIMARY KEY AUTOINCREMENT, resource_id BIGINT, version INTEGER )";
    private static final String CREATE_PRONUTRIVA_APPLICATION_PRODUCT_REL="CREATE TABLE pronutriva_appl_product_rel (product_id INTEGER, pronutriva_activity_id INTEGER, active SMALLINT DEFAULT 0, _id INTEGER PRIMARY KEY AUTOINCREMENT, resource_id BIGINT, version INTEGER )";
    private static final String CREATE_PRONUTRIVA_CROP_OBSERVATION_REL="CREATE TABLE pronutriva_crop_observation_rel (crop_observation_id INTEGER, pronutriva_activity_id INTEGER, active SMALLINT DEFAULT 0, _id INTEGER PRIMARY KEY AUTOINCREMENT, resource_id BIGINT, version INTEGER )";
    private static final String CREATE_PRONUTRIVA_MEDIA_REL="CREATE TABLE pronutriva_media_rel (media_url VARCHAR, media_type VARCHAR, pronutriva_activity_id INTEGER, upload_status SMALLINT DEFAULT 0, is_compressed SMALLINT DEFAULT 0, active SMALLINT DEFAULT 0, _id INTEGER PRIMARY KEY AUTOINCREMENT, resource_id BIGINT, version INTEGER )";
    private static final String CREATE_MULTI_VILLAGE_RETAILER_REL="CREATE TABLE rel_multi_village_retailer (retailer_id INTEGER, geo_id INTEGER, active SMALLINT DEFAULT 0, _id INTEGER PRIMARY KEY AUTOINCREMENT, resource_id BIGINT, version INTEGER )";

    /**
     * Captured during field initialisation, after the superclass constructor has run;
     * setConnection can replace it later, and getConnection returns whatever is stored here.
     */
    private ConnectionSource connection = getConnectionSource();

    /**
     * Static but reassigned by every constructor call, so the most recently built helper defines
     * the list; it stays null until the first construction.
     */
    private static List<Class> tableList;
    public FoMobilityDatabase(Context context) {
        super(context, DATABASE_NAME, null, DbConstants.DB_VERSION);
        // The insertion order below is the order in which onCreate creates tables and
        // resetDatabase drops and recreates them.
        tableList = new ArrayList<>();
        tableList.add(Employee.class);
        tableList.add(Farmer.class);
        tableList.add(Retailer.class);
        tableList.add(Crop.class);
        tableList.add(Product.class);
        tableList.add(Meeting.class);
        tableList.add(Geo.class);
        tableList.add(RelMeetingCrop.class);
        tableList.add(RelMeetingCropProduct.class);
        tableList.add(FollowUp.class);
        tableList.add(Address.class);
        tableList.add(Location.class);
        tableList.add(Image.class);
        tableList.add(BeatPlan.class);
        tableList.add(Invitation.class);
        tableList.add(RelFarmerCrop.class);
        tableList.add(SfdcIssue.class);
        tableList.add(SyncData.class);
        tableList.add(PlantixCropMaster.class);
        tableList.add(AppVersion.class);
        tableList.add(CropObservation.class);
        tableList.add(Pest.class);
        tableList.add(PronutrivaCampaign.class);
        tableList.add(PronutrivaFarmer.class);
        tableList.add(PronutrivaProduct.class);
        tableList.add(PronutrivaProductSupplyOption.class);
        tableList.add(PronutrivaActivity.class);
        tableList.add(PronutrivaApplicationPestRel.class);
        tableList.add(PronutrivaApplicationProductRel.class);
        tableList.add(PronutrivaCropObservationRel.class);
        tableList.add(PronutrivaMedia.class);
        tableList.add(MultiVillageRetailerRel.class);
    }

    /**
     * Runs only when the database file is first created, and creates a table for each class in
     * tableList through TableUtils, logging each success.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // The first SQLException ends the loop and is rethrown, so the creation is rolled back
            // and the database is not marked as created.
            for (Class clazz : tableList) {
                TableUtils.createTable(connectionSource, clazz);
                XLog.Log.i(TAG, clazz.getSimpleName() + " created");
            }
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
            // Wrapped because the overridden method cannot declare the checked SQLException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Switches on the first step not yet applied and relies on case fall-through, so every later
     * step runs until a case whose number equals newVersion breaks. For example, with oldVersion 6
     * and newVersion 9 the switch enters case 7 and adds the two activityFeedback columns. It then
     * falls into case 8 to create the pronutriva tables, and case 9 creates
     * rel_multi_village_retailer and breaks. A value of oldVersion+1 above 9 matches no case, and
     * nothing changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {
        XLog.Log.e(TAG, "current: "+ oldVersion +" Update: "+newVersion);
        switch (oldVersion+1) {
            case 2:
                // Only the SQLException declared by TableUtils.createTable is caught here; a
                // failing execSQL throws the unchecked SQLiteException, which leaves this method.
                try {
                    TableUtils.createTable(connectionSource, SyncData.class);
                    database.execSQL(ALTER_FOLLOWUP_TABLE_ADD_COLUMN_ACTIVE);
                    database.execSQL(ALTER_FOLLOWUP_TABLE_ADD_COLUMN_VERSION);
                    database.execSQL(ALTER_MEETING_TABLE_ADD_COLUMN_ACTIVE);
                    XLog.Log.i(TAG, "upgrade to version:" + newVersion);
                } catch (SQLException e) {
                    XLog.Log.e(TAG, e.getMessage(), e);
                }
                //Falls through
                if (newVersion == 2) {
                    break;
                }
            case  3:
                // This step changes no schema; it only sets the stored login status from the
                // stored sync flag.
                setSharedPreference();
                //Falls through
                if (newVersion == 3) {
                    break;
                }
            case  4:
                database.execSQL(REMOVE_DUPLICATES_FROM_PRODUCT_TABLE);
                //Falls through
                if (newVersion == 4) {
                    break;
                }
            case 5:
                database.execSQL(ALTER_MEETING_TABLE_ADD_COLUMN_SECOND);
                if (newVersion == 5) {
                    break;
                }
            case 6:
                // Has no try block, so if plantix_crop already exists the SQLiteException ends the
                // upgrade at this step.
                database.execSQL(CREATE_PLANTIX_CROP_TABLE);
                if (newVersion == 6) {
                    break;
                }
            case 7:
                database.execSQL(ALTER_MEETING_TABLE_ADD_COLUMN_ACTIVITY_FEEDBACK);
                database.execSQL(ALTER_FOLLOWUP_TABLE_ADD_COLUMN_ACTIVITY_FEEDBACK);
                if (newVersion == 7) {
                    break;
                }
            case 8:
                // Each table is created in its own try block, so one that already exists makes
                // SQLite throw, is logged and is skipped without stopping the rest of the step.
                try{
                    database.execSQL(CREATE_CROP_OBSERVATION_TABLE);
                }catch (SQLiteException e){
                    XLog.Log.d(TAG,"Table crop_observation already exist");
                }
                try{
                    database.execSQL(CREATE_PEST_TABLE);
                }catch (SQLiteException e){
                    XLog.Log.d(TAG,"Table pest already exist");
                }
                try{
                    database.execSQL(CREATE_PRONUTRIVA_CAMPAIGN_TABLE);
                }catch (SQLiteException e){
                    XLog.Log.d(TAG,"Table pronutriva_campaign already exist");
                    // On this path the existing pronutriva_campaign gets from_date and to_date
                    // added and filled; a failure in any of the four statements skips the ones
                    // after it and is only logged.
                    try {
                        database.execSQL(ALTER_PRONUTRIVA_CAMPAIGN_TABLE_ADD_COLUMN_FROM);
                        database.execSQL(ALTER_PRONUTRIVA_CAMPAIGN_TABLE_ADD_COLUMN_TO);
                        database.execSQL(UPDATE_PRONUTRIVA_CAMPAIGN_TABLE_FROM_DATE);
                        database.execSQL(UPDATE_PRONUTRIVA_CAMPAIGN_TABLE_TO_DATE);
                    } catch(SQLiteException ex) {
                        XLog.Log.e(TAG, ex.getMessage(), ex);
                    }
                }
                try{
                    database.execSQL(CREATE_PRONUTRIVA_FARMER_TABLE);
                }catch (SQLiteException e){
                    XLog.Log.d(TAG,"Table pronutriva_farmer already exist");
                }
                try{
                    database.execSQL(CREATE_PRONUTRIVA_PRODUCT_TABLE);
                }catch (SQLiteException e){
                    XLog.Log.d(TAG,"Table pronutriva_product already exist");
                    // The existing pronutriva_product may already have sequence; adding it a
                    // second time throws, and the error is only logged.
                    try{
                        database.execSQL(ALTER_PRONUTRIVA_PRODUCT_TABLE_ADD_COLUMN_SEQUENCE);
                    }catch(SQLiteException ex) {
                        XLog.Log.d(TAG,"Table pronutriva_product already has sequence column");
                    }
                }
                try{
                    database.execSQL(CREATE_PRONUTRIVA_PRODUCT_SUPPLY_OPTION_TABLE);
                }catch (SQLiteException e){
                    XLog.Log.d(TAG,"Table pronutriva_prod_supply_option already exist");
                }
                try{
                    database.execSQL(CREATE_PRONUTRIVA_ACTIVITY_TABLE);
                }catch (SQLiteException e){
                    XLog.Log.d(TAG,"Table pronutriva_activity already exist");
                }
                try{
                    database.execSQL(CREATE_PRONUTRIVA_APPLICATION_PEST_REL);
                }catch (SQLiteException e){
                    XLog.Log.d(TAG,"Table pronutriva_appl_pest_rel already exist");
                }
                try{
                    database.execSQL(CREATE_PRONUTRIVA_APPLICATION_PRODUCT_REL);
                }catch (SQLiteException e){
                    XLog.Log.d(TAG,"Table pronutriva_appl_product_rel already exist");
                }
                try{
                    database.execSQL(CREATE_PRONUTRIVA_CROP_OBSERVATION_REL);
                }catch (SQLiteException e){
                    XLog.Log.d(TAG,"Table pronutriva_crop_observation_rel already exist");
                }
                try{
                    database.execSQL(CREATE_PRONUTRIVA_MEDIA_REL);
                }catch (SQLiteException e){
                    XLog.Log.d(TAG,"Table pronutriva_media_rel already exist");
                }
                if (newVersion == 8) {
                    break;
                }
            case 9:
                 try
                {
                    database.execSQL(CREATE_MULTI_VILLAGE_RETAILER_REL);
                    // Stores true only when the CREATE succeeded; the catch stores false when it
                    // failed, for example because the table already exists.
                    setSharedPreferenceForCaseNine(true);
                }catch (SQLiteException e){
                    XLog.Log.e(TAG,"Table rel_multi_village_retailer already exist");
                    setSharedPreferenceForCaseNine(false);
                }
                // Step 9 breaks whatever newVersion is, so no later step is reached from here.
                break;
        }
    }

    /**
     * Maps the stored sync flag to the login status text: true gives "synced" and false gives
     * "not_synced".
     */
    private void setSharedPreference(){
        FoMobSharedPrefs inst= FoMobSharedPrefs.getInstance();
        if(inst.getSyncStatus()){
            inst.setLoginStatus("synced");
        } else {
            inst.setLoginStatus("not_synced");
        }
    }

    /**
     * Stores the flag in both outcomes but writes 9 through seDbVersion only when the table was
     * created, so a failed step leaves that stored value unchanged.
     */
    private void setSharedPreferenceForCaseNine(boolean tableCreated){
        FoMobSharedPrefs inst= FoMobSharedPrefs.getInstance();
        inst.setMultiVillageRetailerStatus(tableCreated);
        if (tableCreated){
            inst.seDbVersion(9);
        }
    }




    public ConnectionSource getConnection() {
        return connection;
    }

    /**
     * Replaces only the reference that getConnection returns; the connection source the helper
     * itself hands to ORMLite is unaffected.
     */
    public void setConnection(ConnectionSource connection) {
        this.connection = connection;
    }

    /**
     * Calls Model.drop for every class before any Model.create, in tableList order. An
     * SQLException at any point ends both loops and is only logged, so later classes are left as
     * the earlier calls left them. tableList is null until a helper has been constructed, so
     * calling this earlier fails in the first loop.
     */
    public static void resetDatabase(){
        XLog.Log.d(TAG, "Clearing the tables");
        try {
            for(Class table: tableList){
                Model.drop(table);
            }
            for(Class table: tableList){
                Model.create(table);
            }
        } catch (SQLException e) {
            XLog.Log.e(TAG,e.getMessage(), e);
        }
    }

}
