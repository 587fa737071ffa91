/*
 * Key names for values kept in shared preferences, plus three sync status values. Keys are exact
 * strings, so renaming one loses access to any value saved under the old key.
 */
package com.torrarex.fomobility.constant;

public interface SharedPrefsConstants {

	public static final String REGISTER = "register";
	public static final String SELECTED_GEO = "selected_geo";
	public static final String SELECTED_GEO_PRONUTRIVA = "selected_geo_pronutriva";
	/**
	 * SYNC_STATUS is a key whose text, synced, is the same as the STATUS_SYNCED value, while the
	 * key named RESYNC_STATUS holds sync_status.
	 */
	public static final String SYNC_STATUS = "synced";
	public static final String STATUS_SYNCED = "synced";
	public static final String STATUS_NOT_SYNCED = "not_synced";
	public static final String STATUS_SYNCING = "syncing";
	public static final String LAST_SYNC_TIME = "lastSyncTime";
	public static final String RESYNC_STATUS = "sync_status";
	public static final String UNIQUE_ID = "deviceId";
	public static final String PASS = "pass";
	/**
	 * The AWS and S3 keys match the same-named strings in FOMobilityConstants.
	 */
	public static final String AWS_ACCESS_KEY = "AWSAccessKey";
	public static final String AWS_SECRET_KEY = "AWSSecretKey";
	public static final String S3_BUCKET_NAME = "S3BucketName";
	public static final String S3_REGION_NAME = "S3RegionName";
	public static final String CROP_PRIORITY = "crop_priority";
	public static final String ZIP_PWD = "zip_password";
	public static final String USERNAME = "username";
	public static final String LOGIN_STATUS = "login_status";
	public static final String PLANTIX_IMAGE_LIMIT = "photo_limit";
	public static final String PRODUCT_PIORITY = "product_priority";
	public static final String SORT_PRODUCTS = "sort_products";
	public static final String SORT_CROPS = "sort_crops";
	public static final String TERRITORY_CODE = "territory_code";
    public static final String TERRITORY_NAME = "territory_name";
	/**
	 * DB_VERSION here is a key, for_db_nine, not a number, unlike the int DB_VERSION constants
	 * elsewhere.
	 */
	public static final String DB_VERSION = "for_db_nine";
	public static final String DB_UPGRADE_CASE_NINE = "multi_village_retailer";

	public static final String SYNC_ZIP_URL = "syncZipUrl";
	public static final String DIFF_ZIP_URL = "diffZipUrl";

	public static final String USER_LOGGED_IN = "userLoggedIn";
	public static final String FORTNIGHT_DATA = "fortnight_data";
	public static final String GCM_TOKEN = "gcmToken";
	public static final String UTKCODE = "utkCode";
	public static final String OTP_REGISTERED_USER = "otpUser";

	public static final String HEADER_TENANT_ID = "headerTenantId";
	public static final String ROOT_URL = "rootURL";

	/**
	 * EMPLOYEE_ID uses snake case while the hard reset keys use camel case; keys follow no single
	 * naming style, so copy them from here.
	 */
	public static final String EMPLOYEE_ID = "employee_id";
	public static final String HARD_RESET_SET = "hardResetSet";
	public static final String HARD_RESET_EMPCODE = "hardResetEmpCode";

}
