/*
 * Hosts a case screen with two tabs, Resolution and Sales Lead, each a SfdcResolutionFragment
 * built for its CaseType and shown in a ViewPager under a SlidingTabLayout, with a
 * TopViewSearchFragment in the toolbar container. The activity passes village changes and search
 * text to both fragments through updateVillage and setFilterString. Every activity result it
 * receives triggers a village refresh. As a MeetingInterface it reports a one-to-one meeting type
 * and never reports a meeting as present.
 */
package com.torrarex.fomobility.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.constant.BeatPlanType;
import com.torrarex.fomobility.constant.CaseType;
import com.torrarex.fomobility.customui.SlidingTabLayout;
import com.torrarex.fomobility.customuiadapter.ViewPagerAdapter;
import com.torrarex.fomobility.intf.MeetingInterface;
import com.torrarex.fomobility.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class SfdcCaseEscalationActivity extends AppCompatActivity implements MeetingInterface {

    private static final String TAG = SfdcCaseEscalationActivity.class.getSimpleName();
    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private List<Fragment> fragmentList;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Both fragments are kept as fields so that updateVillage and setFilterString can reach each
     * one directly.
     */
    private SfdcResolutionFragment resolutionFrag;
    private SfdcResolutionFragment salesFrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sfdc_case_escalation);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
        slidingTabLayout.setBackgroundColor(getResources().getColor(R.color.gray_e6e6e6));
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        fragmentList = new ArrayList<>();
        resolutionFrag = SfdcResolutionFragment.newInstance(CaseType.RESOLUTION);
        salesFrag = SfdcResolutionFragment.newInstance(CaseType.SALES);
        fragmentList.add(resolutionFrag);
        fragmentList.add(salesFrag);

        String[] tabTitles = { "Resolution", "Sales Lead"};
        // The page count is taken from the titles, so titles and fragmentList must stay the same
        // length and in the same order.
        viewPagerAdapter  = new ViewPagerAdapter(getSupportFragmentManager(), tabTitles.length, fragmentList, tabTitles);
        viewPager.setAdapter(viewPagerAdapter);

        boolean openSales = false;

        try {
            Intent intent = getIntent();
            // The "sales" extra defaults to false; any exception while reading it is logged and
            // leaves openSales false.
            openSales = intent.getBooleanExtra("sales", false);
        } catch(Exception e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }

        if (openSales) {
            viewPager.setCurrentItem(2);
        }

        // Tabs share the width equally, and the indicator has the same colour at every position.
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                //color of indicator
                return getResources().getColor(R.color.red_FF8A80);
            }
        });
        slidingTabLayout.setViewPager(viewPager, 2);
        ActivityUtils.setDefaultExceptionHandler(this,HomeScreenActivity.class);
        // init runs after the pager and tabs are set up, so the search toolbar is added last.
        init();

    }

    public void init() {
        //Put the search toolbar fragment in place of the container
        fragmentManager = getSupportFragmentManager();
        // A recreated activity gets its toolbar fragment back from the saved state.
        if (fragmentManager.findFragmentById(R.id.container_toolbar) != null)
            return;
        // The search toolbar fragment is created with "Cases" as its argument.
        TopViewSearchFragment topViewSearchFragment = TopViewSearchFragment.newInstance("Cases");
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.container_toolbar, topViewSearchFragment);
        // commit schedules the transaction, so the fragment is attached after the current work on
        // the main thread rather than right away.
        fragmentTransaction.commit();
    }

    @Override
    public BeatPlanType getMeetingType() {
        return BeatPlanType.ONE_TO_ONE;
    }

    @Override
    public boolean isMeetingPresent(BeatPlanType meetingType) {
        // Returns false whatever meeting type is asked about.
        return false;
    }

    public void updateVillage() {
        resolutionFrag.updateVillage();
        salesFrag.updateVillage();
    }

    public void setFilterString(String filterableString) {
        resolutionFrag.setFilterableString(filterableString);
        salesFrag.setFilterableString(filterableString);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request or result code, makes both fragments reload the
        // village.
        updateVillage();
    }
}
