package com.torrarex.fomobility.customuiadapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Serves tab pages from fragList. Tabs are labelled by titles or by icons, depending on which
 * constructor built the adapter.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    private CharSequence titles[];
    private int numbOfTabs;
    private List<Fragment> fragList;
    private int[] icons;


    // Build a Constructor and assign the passed Values to appropriate values in the class
    public ViewPagerAdapter(FragmentManager fm, int numbOfTabs, List<Fragment> fragList, int[] icons) {
        super(fm);
        this.numbOfTabs = numbOfTabs;
        this.fragList = fragList;
        this.icons = icons;
    }

    public ViewPagerAdapter(FragmentManager fm, int numbOfTabs, List<Fragment> fragList, String[] tabTitles) {
        super(fm);
        this.numbOfTabs = numbOfTabs;
        this.fragList = fragList;
        this.titles = tabTitles;
    }

    // This method return the fragment for the every position in the View Pager
    @Override
    public Fragment getItem(int position) {
        return fragList.get(position);
    }

    // This method return the titles for the Tabs in the Tab Strip

    @Override
    public CharSequence getPageTitle(int position) {
        // Only valid on an adapter built with tab titles; the icon constructor leaves titles
        // unset.
        return titles[position];
    }

    // This method return the Number of tabs for the tabs Strip
    @Override
    public int getCount() {
        // The count is the value passed in, not fragList.size(), so it must not exceed the list
        // size or getItem fails.
        return numbOfTabs;
    }

    public int getDrawableId(int i) {
        // Only valid on an adapter built with icons.
        return icons[i];
    }
}
