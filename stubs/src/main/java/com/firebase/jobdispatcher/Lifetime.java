// Stand-in for Firebase JobDispatcher's Lifetime (not served by Maven Central).
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int FOREVER = 2;
}
