/*
 * Holds compile-time constants for network calls: a request timeout, base service paths and full
 * endpoint roots, path segments added to them, header and body key names, storage folder names and
 * phone and password paths. Interface fields are implicitly public, static and final, so code
 * reads them straight from the interface. Some values are full URLs ending in a slash and others
 * are bare segments with or without a leading slash, so joining them needs care to avoid doubled
 * or missing separators.
 */
package com.torrarex.fomobility.constant;

public interface WebConstants {

    /**
     * The modifiers are redundant in an interface, and the unit of this bare number is not stated
     * here.
     */
    static final int TIMEOUT = 10;

    static final String KEY_ROOT_URL = "/UniPowerAppServWeb/api/UniPowerAppWebService";
    static final String COMPLETE_KEY_ROOT_URL = "https://mobility.fieldapp.example/UniPowerAppServWeb/api/FOMobilityAppWebService";
    /**
     * This is a constant expression evaluated at compile time, giving the full root followed by
     * "/v2".
     */
    static final String COMPLETE_KEY_ROOT_URL_VERSION_TWO = COMPLETE_KEY_ROOT_URL + "/v2";

    /**
     * Unlike the suffix in the line above, this segment has no leading slash.
     */
    static final String VERSION_TWO = "v2";
    static final String RESOURCE_MEDIA_V2 = "media";
    /**
     * This is the full URL form of the path in KEY_ROOT_URL plus v2/media/; the trailing slash
     * lets a name be appended directly.
     */
    static final String RESOURCE_EMPLOYEE = "https://mobility.fieldapp.example/UniPowerAppServWeb/api/UniPowerAppWebService/v2/media/";

    static final String RESOURCE_SYNC_REQUEST = "/sync-request";
    /**
     * This is written out in full rather than built from COMPLETE_KEY_ROOT_URL, so changing that
     * root does not change it.
     */
    static final String RESOURCE_MEDIA = "https://mobility.fieldapp.example/UniPowerAppServWeb/api/FOMobilityAppWebService/media/";

    static final String RESOURCE_LOGOUT = "logout";
    static final String RESOURCE_SYNC_DATA = "sync-data";
    /**
     * This is the same path as RESOURCE_EMPLOYEE without the v2 segment.
     */
    static final String RESOURCE_MEDIA_FOR_EMPLOYEE = "https://mobility.fieldapp.example/UniPowerAppServWeb/api/UniPowerAppWebService/media/";
    static final String RESOURCE_PLANT_IMG = "/plant-image";
    /**
     * This is a charset name, in the form expected by Java's encoding and decoding APIs.
     */
    static final String RESOURCE_UTF = "UTF-8";
    static final String RESOURCE_IMAGE = "image";
    static final String RESOURCE_EVENTPHOTO = "eventPhoto";
    static final String RESOURCE_ATTENDANCEPHOTO = "attendenceSheetPhoto";
    static final String RESOURCE_FOLLOWUP_PHOTO = "followup-media";
    static final String RESOURCE_DEMO_PHOTO = "demo-media";
    static final String RESOURCE_FIELDDAY_PHOTO = "field-day-media";
    static final String RESOURCE_RETAILER_ONE_TO_ONE_PHOTO = "retailer-visit-media";
    static final String RESOURCE_INVITATION = "create-invitation";
    static final String RESOURCE_DELETE_CROP = "remove-crop-grown";
    static final String PLATFORM_TYPE = "AND";
    static final String PLANT_ID = "plantId";

    static final String KEY_HEADER_TENANT_ID = "tenantId";


    /**
     * Keys
     */
    public final static String EMP_CODE = "employeeCode";

    public final static String GEO_CODE = "geographyCode";
    public final static String VILLAGE_CODE = "villageCode";


    public final static String EXT_FOLDER_NAME = "Fomobility";
    /**
     * On Unix-like file systems, including Android, a leading dot marks a hidden entry by
     * convention.
     */
    public final static String EXT_TEMP_FOLDER = ".temp";

    public final static String GCM_REGISTER_URL = "/UplCommonWebServicesWeb/api/UplCommonWebService";
    public final static String GCM_APP_NAME = "FOMobility";

    /**
     * Phone prefix for Indian SIM.
     */

    public final static String COUNTRY_CODE_INDIA = "91";

    public static final String SETPASS = "/set-password";

    public static final String OTP = "/otp";

    public static final String VERIFYOTP = "/verify-otp";


    //Pronutriva
    public final static String PRONUTRIVA_HARVEST_MEDIA  = "/harvest-media/";
    /**
     * These segments have slashes at both ends, so they join a root without a trailing slash and
     * take an id directly after.
     */
    public final static String PRONUTRIVA_ACTIVITY_MEDIA  = "/activity-media/";
    public final static String PRONUTRIVA_APPLICATION_MEDIA  = "/application-media/";





}
