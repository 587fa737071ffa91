/*
 * Shows the follow-ups in two tabs, upcoming and missed, inside a ViewPager with a sliding tab
 * strip. onCreate registers the fragment with its DemoActivity host, and onCreateView builds both
 * child fragments, passes them to that host and binds them to the pager through the adapter, so
 * the host can reach each tab directly.
 */
package com.torrarex.fomobility.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.FOMobilityConstants;
import com.torrarex.fomobility.customui.SlidingTabLayout;
import com.torrarex.fomobility.customuiadapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FollowUpFragment extends Fragment{

    protected ViewPager viewPager;
    protected ViewPagerAdapter viewPagerAdapter;
    protected SlidingTabLayout slidingTabLayout;
    private DemoActivity parentActivity;
    private List<Fragment> fragmentList;
    private View inflatedView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast means this fragment must be hosted by DemoActivity; under any other host it
        // throws ClassCastException.
        parentActivity = (DemoActivity) getActivity();
        parentActivity.setActiveFragment(this);
        parentActivity.setFollowUpFragment(FollowUpFragment.this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        inflatedView = inflater.inflate(R.layout.fragment_follow_up, container, false);
        slidingTabLayout = (SlidingTabLayout) inflatedView.findViewById(R.id.tabs);
        slidingTabLayout.setBackgroundColor(FoMobilityApplication.getAppColor());

        viewPager = (ViewPager) inflatedView.findViewById(R.id.view_pager);

        fragmentList = new ArrayList<>();
        FollowUpMissedFragment missedFragment = new FollowUpMissedFragment();
        FollowUpListFragment listFragment = new FollowUpListFragment();
        // The list order must match the titles array, so page 0 is "UPCOMING" and page 1 is
        // "MISSED".
        fragmentList.add(listFragment);
        fragmentList.add(missedFragment);
        parentActivity.setFollowUpListFragment(listFragment);
        parentActivity.setFollowUpMissedFragment(missedFragment);

        String[] titles = new String[]{"UPCOMING", "MISSED"};
        // The child fragment manager ties the tab fragments' lifecycle to this fragment and not to
        // the activity.
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), titles.length, fragmentList, titles);
        viewPager.setAdapter(viewPagerAdapter);
        slidingTabLayout.setDistributeEvenly(true);

        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(final int position) {
                // The same white is returned for every position, so each tab gets an identical
                // indicator.
                return getResources().getColor(R.color.white_ffffff);
            }
        });

        slidingTabLayout.setViewPager(viewPager, FOMobilityConstants.FOLLOWUPTABS);
        return inflatedView;
    }
}
