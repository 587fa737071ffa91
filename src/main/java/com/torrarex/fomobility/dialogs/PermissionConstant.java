package com.torrarex.fomobility.dialogs;

/**
 * Different Constants to be used for for getting permission from user.
 */
public interface PermissionConstant {

    int CAMERA_AND_STORAGE_PERMISSION = 0x001;
    int LOCATION_PERMISSION = 0x002;
    /**
     * Each constant is its own bit, so OR combines them; ALL_PERMISSIONS is 0x003.
     */
    int ALL_PERMISSIONS = CAMERA_AND_STORAGE_PERMISSION | LOCATION_PERMISSION;

    String PERMISSION_DENIED = "Permission denied";

}
