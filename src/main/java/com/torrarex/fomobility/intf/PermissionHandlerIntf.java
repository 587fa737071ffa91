/*
 * Callback that reports whether a permission was granted or rejected.
 */
package com.torrarex.fomobility.intf;

public interface PermissionHandlerIntf {

    public void onPermissionRejected();

    public void onPermissionGranted();
}
