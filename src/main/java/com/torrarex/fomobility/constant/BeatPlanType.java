package com.torrarex.fomobility.constant;

import android.content.Intent;

/**
 * The kinds of beat plan activity. Values are stored and sent with toString(), which is the
 * constant's name, and read back with valueOf.
 */
public enum BeatPlanType {
    ONE_TO_ONE, ORGANISED_MEETING, UNORGANISED_MEETING, RETAILER_VISIT, FIELD_DAY, DEMO;

    private static final String EXTRA_NAME = BeatPlanType.class.getName();

    /**
     * Puts this type into the intent for the started screen to read with detachFrom.
     */
    public void attachTo(Intent intent) {
        intent.putExtra(EXTRA_NAME, name());
    }

    /**
     * The type put by attachTo, or null when the intent carries none.
     */
    public static BeatPlanType detachFrom(Intent intent) {
        String name = intent.getStringExtra(EXTRA_NAME);
        return name == null ? null : valueOf(name);
    }
}
