/*
 * Shared app-wide constants: key names, database version numbers, meeting invitation labels, crop
 * modification states, tab indexes, phone validation patterns and a few limits.
 */
package com.torrarex.fomobility.constant;

public interface FOMobilityConstants {

    String SECRET_KEY = "secret_key";
    String SECRET_KEY_VALUE = "YOUR_SECRET_KEY_VALUE";

    String CELL = "cell";

    //OTHER CONSTANTS
    public final static int NO_FEEDBACK = -1;

    //DATABSE CONSTANTS
    public final static int DB_VERSION = 1;
    /**
     * DB_CHECK holds 9, equal to DbConstants.DB_VERSION, while DB_VERSION in this interface holds
     * 1, so the two DB_VERSION constants are not interchangeable.
     */
    public static final int DB_CHECK = 9;
    public final static String application = "UNIPOWER_FO";
    public final static String GROUP = "FO";
    public final static String ORGANIZED_MEETING = "Organized Meeting Invitation";
    public final static String FIELD_DAY = "Field Day Invitation";
    public final static String WE_CNST_ORG_MTNG = "Organized Meeting Invitation";
    public final static String WE_CNST_FLD_DAY = "Field Day Invitation";

    /**
     * Crop states are 0 for a new crop, 1 for a modified crop and 2 for a crop that is not
     * modified.
     */
    public final static int MODIFIED_CROP = 1;
    public final static int NEW_CROP = 0;

    public final static int NOT_MODIFIED_CROP = 2;

    /**
     * These key names are the same strings as the AWS and S3 keys in SharedPrefsConstants.
     */
    public static final String S3_BUCKET_NAME = "S3BucketName";
    public static final String S3_REGION_NAME = "S3RegionName";
    public static final String AWS_ACCESS_KEY = "AWSAccessKey";
    public static final String AWS_SECRET_KEY = "AWSSecretKey";

    public static final String USER_NAME = "username";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String TERRITORY_CODE = "territory_code";
    public static final String TERRITORY_NAME = "territory_name";
    public static final String SOURCE = "source";


    // SFDC
    public static final String SFDC_SALES = "Sales Lead";
    public static final String SFDC_RESOLUTION = "Resolution";
    public static final int HOMESCREENTABS = 0;
    public static final int FOLLOWUPTABS = 1;
    public static final String FOLLOWUP_UPCOMING = "UPCOMING";
    public static final String FOLLOWUP_MISSED = "MISSED";
    public static final int ADD_CROP_PRODUCT_TABS = 2;
    public static final int ACTUAL_ADD_CROP_PRODUCT_TABS = 3;
    /**
     * The phone pattern needs ten digits with the first from 6 to 9, so 9876543210 matches and
     * 5876543210 does not; the country code pattern needs a plus sign and one to three digits, as
     * in +91.
     */
    public static final String REG_EX_PHONE = "^[6-9][0-9]{9}$";
    public static final String REG_COUNTRY_CODE = "^[+][0-9]{1,3}$";
    /**
     * UpdateRetailerMsgComponentsCallBack passes this as the second Resource argument.
     */
    public static final String EMPTY_STRING = "";
    public static final String HELPLINE_NUMBER = "9000000001";
    public static final String UGDN = "ugdn";
    public static final String TORRAREX = "torrarex";
    public static final int plantixPhotoLimit = 3;


}
