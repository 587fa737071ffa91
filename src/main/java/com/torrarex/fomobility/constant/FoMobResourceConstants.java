/*
 * Four lowercase path segments, for authentication, sync data, password reset and logout.
 */
package com.torrarex.fomobility.constant;

/**
 * Server resource names.
 */
public interface FoMobResourceConstants {

    String RESOURCE_AUTHENTICATE = "authenticate";
    String RESOURCE_SYNC_DATA = "sync-data";
    String RESOURCE_RST_PWD = "reset-password";
    String RESOURCE_LOGOUT = "logout";
}
