/*
 * Hosts a two-tab pager, crop first and products second, for choosing one crop and the products
 * discussed with it in a meeting entry. The choice is held in static state on
 * AddCropOrgUnorgFragment and AddProductOrgUnorgFragment, not in this activity. When both the CROP
 * and PRODUCT_LIST JSON extras are present, onCreate seeds that state from them and marks the
 * screen as editing. If no crop is selected at creation, paging and tab clicks are switched off.
 * Leaving through backFunction clears the shared state and reports RESULT_CANCELED.
 */
package com.torrarex.fomobility.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.constant.FOMobilityConstants;
import com.torrarex.fomobility.customui.RestrictiveViewPager;
import com.torrarex.fomobility.customui.SlidingTabLayout;
import com.torrarex.fomobility.customuiadapter.ViewPagerAdapter;
import com.torrarex.fomobility.db.Crop;
import com.torrarex.fomobility.db.Product;
import com.torrarex.fomobility.dialogs.DialogGenerator;
import com.torrarex.fomobility.intf.DialogButtonInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Org unorg add crop product activity.
 *
 */
public class OrgUnorgAddCropProductActivity extends AppCompatActivity {

    private static final String ADD_CROP = "Add Crop", PRODUCT_DISCUSSED = "Product Discussed";

    /**
     * True only when the activity was started with both extras; while set, a back press leaves at
     * once without the discard confirmation.
     */
    private boolean editing;

    /**
     * Is editing boolean.
     *
     * @return the boolean
     */
    public boolean isEditing() {
        return editing;
    }

    /**
     * Sets editing.
     *
     * @param editing the editing
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SlidingTabLayout slidingTabLayout;
        RestrictiveViewPager resViewPager;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_unorg_add_crop_product);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
        slidingTabLayout.setBackgroundColor(getResources().getColor(R.color.gray_d2d2d2));
        resViewPager = (RestrictiveViewPager) findViewById(R.id.view_pager);
        List<Fragment> mFragments = new ArrayList<Fragment>();
        final AddCropOrgUnorgFragment addCropElecFragment = new AddCropOrgUnorgFragment();
        final AddProductOrgUnorgFragment addProductElecFragment = new AddProductOrgUnorgFragment();
        mFragments.add(addCropElecFragment);
        mFragments.add(addProductElecFragment);
        String[] tabs = new String[]{ADD_CROP, PRODUCT_DISCUSSED};

        // The page count of 2 has to match both mFragments and tabs, whose orders pair index 0
        // with the crop page and index 1 with the product page.
        resViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), 2, mFragments, tabs));
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.black);
            }
        });
        slidingTabLayout.setViewPager(resViewPager, FOMobilityConstants.ACTUAL_ADD_CROP_PRODUCT_TABS);

        final Intent intentCrop = getIntent();

        // Both extras are needed, since getStringExtra returns null for a missing key; with only
        // one of them the screen opens as a new entry and neither value is read.
        if (intentCrop.getStringExtra(OrganizedMeetingFragment.CROP) != null
                && intentCrop.getStringExtra(OrganizedMeetingFragment.PRODUCT_LIST) != null) {
            setEditing(true);
            Gson gson = new Gson();
            AddCropOrgUnorgFragment.setSelectedCrop(gson.fromJson(intentCrop.getStringExtra(OrganizedMeetingFragment.CROP), Crop.class));
            // The decoded products are appended to the shared static list rather than replacing
            // it, so that list has to be empty on entry for the edit to show only this entry's
            // products.
            AddProductOrgUnorgFragment.getSelectedProductList().addAll((List<Product>) gson.fromJson(intentCrop.getStringExtra(OrganizedMeetingFragment.PRODUCT_LIST), new TypeToken<List<Product>>() {
            }.getType()));
        }
        // This check runs after the seeding above, so an edit that brings a crop keeps the tabs
        // clickable, while a new entry starts locked on the crop page.
        if (AddCropOrgUnorgFragment.getSelectedCrop() == null) {
            resViewPager.setPagingEnabled(false);
            slidingTabLayout.setClickEnabled(false);
        } else {
            slidingTabLayout.setClickEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {

        // With no crop chosen there is nothing to lose, and an edit is left without asking too;
        // otherwise leaving only happens once the user confirms the dialog.
        if (AddCropOrgUnorgFragment.getSelectedCrop() == null || isEditing()) {
            backFunction();
        } else {
            new DialogGenerator(OrgUnorgAddCropProductActivity.this, new DialogButtonInterface() {
                @Override
                public void onPositiveClick(Dialog dialog) {
                    dialog.dismiss();
                    backFunction();
                }

                @Override
                public void onNegativeClick(Dialog dialog) {
                    dialog.dismiss();
                }
            }).showAlertDialog("Are you sure?", "You want to go back without saving", R.layout.dialog_general);
        }
    }

    /**
     * The selection is static, so it is reset here so that the next launch starts with no crop and
     * no products; RESULT_CANCELED makes the caller's onActivityResult skip both its add and its
     * edit branches.
     */
    private void backFunction() {
        AddCropOrgUnorgFragment.setSelectedCrop(null);
        AddProductOrgUnorgFragment.getSelectedProductList().clear();
        setResult(RESULT_CANCELED);
        finish();
    }

}
