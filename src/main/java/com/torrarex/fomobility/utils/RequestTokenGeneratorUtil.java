/*
 * Builds a request token by joining a random UUID, the current time in milliseconds and the stored
 * username, with no separator between them.
 */
package com.torrarex.fomobility.utils;

import com.torrarex.fomobility.db.FoMobSharedPrefs;

import java.util.UUID;

public class RequestTokenGeneratorUtil {

    public static String getRequestToken() {
        String username = FoMobSharedPrefs.getInstance().getUsername();
        return UUID.randomUUID().toString() + System.currentTimeMillis() + username;

    }
}
