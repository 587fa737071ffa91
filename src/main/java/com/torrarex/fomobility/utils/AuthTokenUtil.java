/*
 * Stores the bearer token in FoMobSharedPrefs and turns it into request headers for three HTTP
 * clients. saveToken writes the token, and every header builder reads it back at call time and
 * prefixes "Bearer ", so headers built before a later saveToken keep the old value.
 * getHeaderForVolley also adds the app version and OS release, plus the owner's code when an app
 * owner is set.
 */
package com.torrarex.fomobility.utils;

import android.os.Build;

import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.db.FoMobSharedPrefs;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;

public class AuthTokenUtil {

    private static final String KEY_AUTH_TOKEN = "auth_token";
    private static final String HEADER_KEY_AUTH_TOKEN = "Authorization";
    private static final String HEADER_KEY_APP_VERSION = "appVersion";
    private static final String HEADER_KEY_USER_NAME = "userName";
    private static final String HEADER_KEY_OS_VERSION = "osVersion";

    /**
     * A null token is dropped, so the token saved before stays in place.
     */
    public static void saveToken(String authToken) {
        if (authToken != null) {
            FoMobSharedPrefs.getInstance().add(KEY_AUTH_TOKEN, authToken);
        }
    }

    private static final String BEARER = "Bearer ";
    public static final String DEFAULT_AUTH_TOKEN_VALUE = "";

    /**
     * The cast assumes the value under KEY_AUTH_TOKEN is a String, as saveToken writes it.
     * DEFAULT_AUTH_TOKEN_VALUE comes back when nothing has been saved.
     */
    public static String getAuthToken() {
        return (String) FoMobSharedPrefs.getInstance().get(KEY_AUTH_TOKEN, DEFAULT_AUTH_TOKEN_VALUE);
    }

    public static String getBearerAuthToken() {
        return BEARER + FoMobSharedPrefs.getInstance().get(KEY_AUTH_TOKEN, DEFAULT_AUTH_TOKEN_VALUE);
    }

    public static void addHeaderToSimplyReliable() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(HEADER_KEY_AUTH_TOKEN, getBearerAuthToken());
        SimplyReliableInfra.getInstance().setCustomHttpHeaders(headers);
    }

    public static void addHeaderToVolley() {
    }

    public static Map<String, String> getHeaderForVolley() {
        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_KEY_AUTH_TOKEN, AuthTokenUtil.getBearerAuthToken());
        headers.put(HEADER_KEY_APP_VERSION, "1.21.4");
        headers.put(HEADER_KEY_OS_VERSION, Build.VERSION.RELEASE);
        if (FoMobilityApplication.getAppOwner() != null) {
            headers.put(HEADER_KEY_USER_NAME, FoMobilityApplication.getAppOwner().getCode());
        }
        return headers;
    }

    /**
     * HttpPost.addHeader appends rather than replaces, so calling this twice on one request gives
     * two Authorization headers.
     */
    public static void addHeaderToHttpConn(HttpPost httpPost) {
        httpPost.addHeader(HEADER_KEY_AUTH_TOKEN, AuthTokenUtil.getBearerAuthToken());
    }
}
