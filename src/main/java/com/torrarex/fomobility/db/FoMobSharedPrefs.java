/*
 * Keeps app settings and session state in one private SharedPreferences file through a single
 * process-wide instance. initialize must run once before any getInstance call; after that, the
 * typed getters and setters read and write fixed keys, and each typed setter commits its value at
 * once. One editor, made in the constructor, serves every write, so a put without a commit stays
 * pending until the next commit by any method. The add and get methods let callers use arbitrary
 * keys and pick the storage type from the value passed. resetSharedPrefsValue clears the file and
 * writes logout defaults.
 */
package com.torrarex.fomobility.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.exceptions.FoMobSharedPrefException;

public class FoMobSharedPrefs {

    /**
     * The file name comes from the class's simple name, so renaming the class would point at a
     * new, empty file.
     */
    private final static String SHARED_PREFS_NAME = FoMobSharedPrefs.class.getSimpleName();
    /**
     * The first initialize call sets this field and nothing here clears it, so a second initialize
     * in the same process always throws.
     */
    private static FoMobSharedPrefs mobSharedPrefs;
    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor editor;

    private FoMobSharedPrefs(Context applicationContext) {
        this.sharedPrefs = applicationContext.getSharedPreferences(
                SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        this.editor = sharedPrefs.edit();
    }

    public static void initialize(Context applicationContext) {
        if (mobSharedPrefs != null)
            throw new FoMobSharedPrefException(
                    "The SharedPrefernce is already initialized");
        else {
            mobSharedPrefs = new FoMobSharedPrefs(applicationContext);
        }
    }

    /**
     * If initialize has not run, this throws an unchecked FoMobSharedPrefException instead of
     * returning null.
     */
    public static FoMobSharedPrefs getInstance() {
        if (mobSharedPrefs != null) {
            return mobSharedPrefs;
        }
        throw new FoMobSharedPrefException(
                "Have You missed initializing the object ?");
    }

    public String getGCMToken() {
        return sharedPrefs.getString("gcmToken", null);
    }

    public void setGcmToken(String gcmToken) {
        // commit writes to disk synchronously and blocks the calling thread; its success flag is
        // ignored.
        editor.putString("gcmToken", gcmToken).commit();
    }

    public String getRootURL() {
        return sharedPrefs.getString("rootURL", null);
    }

    public void setRootURL(String rootURL) {
        editor.putString("rootURL", rootURL).commit();
    }

    public boolean isUserLoggedIn() {
        return sharedPrefs.getBoolean("userLoggedIn", false);
    }

    public void setUserLoggedIn(boolean loggedIn) {
        editor.putBoolean("userLoggedIn", loggedIn).commit();
    }

    public String getHeaderTenantId() {
        return sharedPrefs.getString("headerTenantId", null);
    }

    public void setHeaderTenantId(String tenantId) {
        editor.putString("headerTenantId", tenantId).commit();
    }

    public String getUsername() {
        return sharedPrefs.getString("username", null);
    }

    public void setUsername(String username) {
        editor.putString("username", username).commit();
    }

    public String getUniqueId() {
        return sharedPrefs.getString("deviceId", null);
    }

    public void setUniqueId(String uniqueId) {
        editor.putString("deviceId", uniqueId).commit();
    }

    /**
     * The result is never null: a missing key yields 0 boxed into a Long, so 0 stands for a
     * missing value.
     */
    public Long getEmployeeId() {
        return sharedPrefs.getLong("employee_id", 0);
    }

    /**
     * The Long is unboxed for putLong, so a null argument throws NullPointerException.
     */
    public void setEmployeeId(Long employeeId) {
        editor.putLong("employee_id", employeeId).commit();
    }

    public String getSyncUrl() {
        return sharedPrefs.getString("syncZipUrl", null);
    }

    public void setSyncUrl(String syncUrl) {
        editor.putString("syncZipUrl", syncUrl).commit();
    }

    public String getDiffUrl() {
        return sharedPrefs.getString("diffZipUrl", null);
    }

    public void setDiffUrl(String diffUrl) {
        editor.putString("diffZipUrl", diffUrl).commit();
    }

    /**
     * These methods share the utkCode key with getHardResetEmpCode and setHardResetEmpCode, so
     * writing through either pair changes what both read.
     */
    public String getUTKCODE() {
        return sharedPrefs.getString("utkCode", null);
    }

    public void setUTKCODE(String utkCode) {
        editor.putString("utkCode", utkCode).commit();
    }

    public boolean isOTPUser() {
        return sharedPrefs.getBoolean("otpUser", false);
    }

    public void setOTPUser(boolean isOTPUser) {
        editor.putBoolean("otpUser", isOTPUser).commit();
    }


    public void setSyncTime(Long syncTime) {
        editor.putLong("lastSyncTime", syncTime).commit();
    }


    public Long getSyncTime() {
        return sharedPrefs.getLong("lastSyncTime", 0);
    }


    public boolean isHardResetSet() {
        return sharedPrefs.getBoolean("hardResetSet", false);
    }

    public void setHardResetSet(boolean isHardResetSet) {
        editor.putBoolean("hardResetSet", isHardResetSet).commit();
    }

    public String getHardResetEmpCode() {
        return sharedPrefs.getString("utkCode", null);
    }

    public void setHardResetEmpCode(String utkCode) {
        editor.putString("utkCode", utkCode).commit();
    }

    public boolean getReSyncStatus() {
        return sharedPrefs.getBoolean("sync_status", false);
    }

    public void setReSyncStatus(boolean isSynced) {
        editor.putBoolean("sync_status", isSynced).commit();
    }

    public String getLoginStatus(){
        return sharedPrefs.getString("login_status", "not_synced");
    }

    public void setLoginStatus(String status){
        editor.putString("login_status", status).commit();
    }

    /**
     * Reads the synced key, which is separate from the sync_status key used by getReSyncStatus. No
     * typed setter writes it; only the reset method or add does.
     */
    public boolean getSyncStatus(){
        return sharedPrefs.getBoolean("synced", false);
    }

    public boolean getMultiVillageRetailerStatus() {
        return sharedPrefs.getBoolean("multi_village_retailer", false);
    }

    public void setMultiVillageRetailerStatus(boolean status) {
        editor.putBoolean("multi_village_retailer", status).commit();
    }

    public int getDbVersion() {
        return sharedPrefs.getInt("for_db_nine",0);
    }

    public void seDbVersion(int dbversion) {
        editor.putInt("for_db_nine", dbversion).commit();
    }

    /**
     * Chooses the put method from the runtime type: add("count", 5) stores an int, while
     * add("rate", 1.5) only logs, and commit runs in both cases. A null value fails every
     * instanceof test and throws NullPointerException at getClass before commit is reached.
     */
    public void add(String key, Object value){
        if(value instanceof String){
            editor.putString(key, (String)value);
        } else if(value instanceof Boolean){
            editor.putBoolean(key, (Boolean)value);
        } else if(value instanceof Integer){
            editor.putInt(key, (Integer)value);
        } else if(value instanceof Long){
            editor.putLong(key, (Long) value);
        } else {
            XLog.Log.e(SHARED_PREFS_NAME, "Value not inserted, Type " + value.getClass() + " not supported");
        }
        editor.commit();
    }

    /**
     * The default's type decides which getter runs, so it must match the stored type. For example,
     * get("employee_id", 0) calls getInt on a long and SharedPreferences throws
     * ClassCastException, while 0L works. A null or unsupported default returns null without
     * reading.
     */
    public Object get(String key, Object defaultValue){
        if(defaultValue instanceof String){
            return sharedPrefs.getString(key, (String) defaultValue);
        } else if(defaultValue instanceof Boolean){
            return sharedPrefs.getBoolean(key, (Boolean) defaultValue);
        } else if(defaultValue instanceof Integer){
            return sharedPrefs.getInt(key, (Integer) defaultValue);
        } else if(defaultValue instanceof Long){
            return sharedPrefs.getLong(key, (Long) defaultValue);
        } else{
            return null;
        }
    }

    /**
     * SharedPreferences applies clear before the puts in the same commit, so the first commit
     * wipes the file and keeps userLoggedIn as false. Putting a null string removes that key, so
     * the string getters return null afterwards.
     */
    public void resetSharedPrefsValue() {
        XLog.Log.e(SHARED_PREFS_NAME, "Resetting shared preference");
        editor.clear();

        editor.putBoolean("userLoggedIn",false).commit();
        editor.putString("headerTenantId",null).commit();
        editor.putBoolean("otpUser",false).commit();
        editor.putString("utkCode", null).commit();
        editor.putString("deviceId", null).commit();
        editor.putString("syncZipUrl", null).commit();
        editor.putString("diffZipUrl", null).commit();
        editor.putLong("employee_id", 0).commit();
        editor.putLong("selected_geo", 0).commit();
        editor.putLong("lastSyncTime", 0).commit();
        editor.putLong("product_priority", 0).commit();
        editor.putLong("crop_priority", 0).commit();
        // These three puts have no commit of their own; the commit on the next line writes them.
        // Both priorities therefore end at Long.MIN_VALUE, replacing the 0 committed just above.
        editor.putString("fortnight_data", "");
        editor.putLong("product_priority", Long.MIN_VALUE);
        editor.putLong("crop_priority", Long.MIN_VALUE);
        editor.putBoolean("sort_crops", false).commit();
        editor.putBoolean("sort_products", false).commit();
        editor.putBoolean("sync_status", false).commit();
        editor.putBoolean("synced", false).commit();
        editor.putString("login_status", "not_synced").commit();
    }
}
