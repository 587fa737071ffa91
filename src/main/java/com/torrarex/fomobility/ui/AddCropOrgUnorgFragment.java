/*
 * Shows every active crop, sorted by name without regard to case, in a list that the host
 * activity's search box filters as the user types. Tapping a crop stores it in a static field, so
 * the choice outlives this view and is shared with the product page. Changing to a different crop
 * empties the product page's selected product list. The pager's swiping and tab clicks are turned
 * on, and the Add button moves the pager to the next page.
 */
package com.torrarex.fomobility.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.adapter.CropSelectOrgUnorgAdapter;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.customui.RestrictiveViewPager;
import com.torrarex.fomobility.customui.SlidingTabLayout;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.db.Crop;
import com.torrarex.fomobility.utils.ActivityUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddCropOrgUnorgFragment extends Fragment {
    private static final String TAG = AddCropOrgUnorgFragment.class.getSimpleName();

    /**
     * Static, so the choice is shared by every instance and survives the view being rebuilt; null
     * means no crop has been picked yet.
     */
    private static Crop selectedCrop;
    private Button add;

    private SearchView searchCrop;
    private CropSelectOrgUnorgAdapter cropSelectAdapter;

    public static Crop getSelectedCrop() {
        return selectedCrop;
    }

    public static void setSelectedCrop(Crop selectedCrop) {
        AddCropOrgUnorgFragment.selectedCrop = selectedCrop;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final RestrictiveViewPager viewPager = getActivity().findViewById(R.id.view_pager);
        final SlidingTabLayout slidingTabLayout = getActivity().findViewById(R.id.tabs);
        // Cleared each time the view is built; only a tap on a crop sets it back to true.
        AddProductOrgUnorgFragment.setChangeMade(false);
        View view = inflater.inflate(R.layout.fragment_org_unorg_add_crop, container, false);
        final Toolbar toolbar = getActivity().findViewById(R.id.toolbar);

        // The search view and toolbar are found in the activity's layout, not in this fragment's
        // view, so other pager pages use the same widgets.
        searchCrop = getActivity().findViewById(R.id.search);
        ListView crop_list = view.findViewById(R.id.crop_list);

        Button cancel = view.findViewById(R.id.button_cancel);
        add = view.findViewById(R.id.button_add);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // If a crop was picked on an earlier visit, only the click listener is attached; otherwise
        // the button stays disabled until a list item is tapped.
        if (selectedCrop == null) {
            add.setEnabled(false);
        } else enableAddButton();

        ActivityUtils.setDefaultExceptionHandler(getActivity(), HomeScreenActivity.class);

        toolbar.setBackgroundColor(FoMobilityApplication.getAppColor());
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //if Search Filter is not in Its iconified state, we put it as so, else we go back
                if (!searchCrop.isIconified()) {
                    searchCrop.setIconified(true);
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        List<Crop> crops = null;

        // If the query throws, crops stays null and the list falls back to an empty one below.
        try {
            BaseDAO baseDAO = new BaseDAO(FoMobilityApplication.getDatabase());
            crops = baseDAO.getActiveModelList(Crop.class);
            Collections.sort(crops, new Comparator<Crop>() {
                @Override
                public int compare(Crop o1, Crop o2) {
                    // Ignoring case puts "apple" before "Banana", where a plain compareTo would
                    // put uppercase names first.
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });
        }catch (SQLException sql)
        {
            XLog.Log.e(TAG,sql.getMessage(),sql);
        }

        if (crops == null) {
            crops = new ArrayList<>();
        }

        cropSelectAdapter = new CropSelectOrgUnorgAdapter(getActivity(), crops);

        // Each keystroke re-runs the adapter's filter; submitting does nothing more. onResume
        // installs this listener again, because another page may have replaced it on the shared
        // search view.
        searchCrop.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String searchQuery) {
                cropSelectAdapter.getFilter().filter(searchQuery);
                return false;
            }
        });
        crop_list.setAdapter(cropSelectAdapter);
        crop_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Turns on swiping and tab clicks only if they are off, so repeated taps leave
                // them as they are.
                if (!viewPager.isPagingEnabled()) {
                    viewPager.setPagingEnabled(true);
                    slidingTabLayout.setClickEnabled(true);
                }

                Crop tempCrop = cropSelectAdapter.getItem(position);
                if (tempCrop != null) {
                    AddProductOrgUnorgFragment.setChangeMade(true);

                    // Product choices depend on the crop. Say crop 5 is selected: tapping crop 7
                    // clears the product list, while tapping crop 5 again keeps it.
                    if ((getSelectedCrop() != null) && (getSelectedCrop().getId() != tempCrop.getId())) {
                        AddProductOrgUnorgFragment.getSelectedProductList().clear();
                    }

                    setSelectedCrop(tempCrop);
                    // The listener is attached only the first time the button is enabled, so later
                    // taps don't attach it again.
                    if (add.isEnabled() == false) {
                        add.setEnabled(true);
                        enableAddButton();
                    }

                    cropSelectAdapter.notifyDataSetChanged();
                }
            }
        });
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible page resets the search: the query is cleared without submitting, the
        // view is collapsed, and the listener points back at this fragment's adapter.
        if (getUserVisibleHint()) {
            searchCrop.setQuery("", false);
            searchCrop.clearFocus();
            searchCrop.setIconified(true);
            searchCrop.setQueryHint("Search Crops");
            searchCrop.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String searchQuery) {
                    cropSelectAdapter.getFilter().filter(searchQuery);
                    return false;
                }
            });
        }
    }


    /**
     * Add saves nothing itself; it only scrolls the pager smoothly to page index 1.
     */
    private void enableAddButton() {
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewPager viewPager = getActivity().findViewById(R.id.view_pager);
                viewPager.setCurrentItem(1, true);
            }
        });
    }


}
