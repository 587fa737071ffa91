package com.torrarex.fomobility.gsonutil;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.torrarex.fomobility.db.Farmer;

/**
 * Leaves a farmer's campaign list out of the JSON of a farmer or of a crop relation holding one.
 * The list is an ORMLite foreign collection whose entries point back to the farmer.
 */
public class CampaignListExclusionStrategy implements ExclusionStrategy {

    private static final String CAMPAIGN_LIST_FIELD = "campaignDetailsList";

    @Override
    public boolean shouldSkipField(FieldAttributes field) {
        return field.getDeclaringClass() == Farmer.class && field.getName().equals(CAMPAIGN_LIST_FIELD);
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
