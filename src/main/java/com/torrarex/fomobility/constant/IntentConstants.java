/*
 * Keys for intent extras, plus integer request and result codes passed between screens. Keys are
 * strings, some with spaces, and must match exactly on both the sending and the receiving side.
 */
package com.torrarex.fomobility.constant;

public interface IntentConstants {

    String ERRCODE = "error";
    String USERNAME = "username";
    String PWD = "password";
    String CROP_NAME = "crop";
    String PRODUCT_ID = "product id";
    String CROP_ID = "crop id";
    String CROP_ID_TEMP = "crop id temp";
    String SYNC_TYPE = "sync_type";
    String UPDATE_LAST_VILLAGE = "updateLastVillage";
    String LOGIN_SYNC = "login_sync";
    String DIFFERENTIAL_SYNC = "differential_sync";
    /**
     * FORGOT and FORGOTVALUE both hold forgot, so the key and its value compare equal.
     */
    String FORGOT = "forgot";
    String FORGOTVALUE = "forgot";

    /**
     * Codes are not unique across groups: ADD_EDIT_ENTITY_CODE, CHANGE_VILLAGE_CODE and
     * REQUEST_CHANGE_PWD_CODE are all 0, and each of their done codes is 1.
     */
    int ADD_EDIT_ENTITY_CODE = 0;
    int ADD_EDIT_DONE_ENTITY_CODE = 1;

    int CHANGE_VILLAGE_CODE = 0;
    int CHANGED_VILLAGE_CODE = 1;
    int REQUEST_CHANGE_PWD_CODE = 0;
    int REQUEST_CHANGE_PWD_DONE_CODE = 1;
    /**
     * The one-to-one meeting codes are not in order: the request is 2, the result 3, the edit
     * request 4 and the failed result 5.
     */
    int ADD_FARMER_1_1_MEETING_REQUEST = 2;
    int ADD_FARMER_1_1_MEETING_RESULT = 3;
    int ADD_FARMER_1_1_MEETING_RESULT_FAILED = 5;
    int EDIT_FARMER_1_1_MEETING_REQUEST = 4;

    String FARMER_1_1_MEETING_POSITION = "meeting list position";
    String MEETING_EXIST = "MEETING_EXIST";

    String ON_MEDIA_SUCCESS = "media_uploaded_successfully";

    String SELECTED_PRODUCT_STRING = "product selected string";

    String REL_FARMER_CROP_STRING = "rel farmer crop string";
    String PRODUCT_SELECTED = "product selected";
    String GEO_CODE = "geo_code";
    String PEST_IMG = "pest_img";
    String MEETING_GPS = "meeting_gps";
    String SALES = "sales";
    String MEETING_ID = "meeting_id";

    String ON_MEDIA_TASK_RUNNING = "media_task_running";
    String ACRE_DETAILS = "acre details";

    String FARMER_ID = "farmer_id";
    String RETAILER_ID = "retailer_id";
    String RETAILER_LOCATION = "retailer_location";
    String RETAILER_MOBILE = "retailer_mobile";
    String RETAILER_SHOP_NAME = "retailer_shop_name";

    int REGISTERED = 1;
    String GEO_ID = "geo_id";

    String MOBILE = "mobile";

    //SFDC
    String ID_CASE = "id_case";
    String SALES_CASE = "sales_case";

    int PRONUTRIVA_CODE = 6;

    String SELECTED_CROPS = "SELECTED_CROPS";

    int PLANTIX_MODULE_CODE = 5;

    /**
     * This MODIFIED_CROP is a String key, unlike the int MODIFIED_CROP in FOMobilityConstants, so
     * a class implementing both interfaces cannot use the simple name unqualified.
     */
    String MODIFIED_CROP = "MODIFIED_CROP";
    String UTKARSH = "utkarsh";
}
