/*
 * Search variant of the header: the same colored toolbar and village strip, plus a SearchView
 * whose hint and filter target depend on the host activity. onCreateView records the host in at
 * most one of three fields. The listeners use whichever field is non-null to route typed filter
 * text, back taps and village-change requests. Tapping the village strip opens
 * SelectLocationActivity. When it returns the changed-village result, onActivityResult refreshes
 * the header and tells the host to reload its list.
 */
package com.torrarex.fomobility.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.BeatPlanType;
import com.torrarex.fomobility.constant.IntentConstants;
import com.torrarex.fomobility.dao.CustomerDAO;
import com.torrarex.fomobility.dao.GeoDAO;
import com.torrarex.fomobility.db.Geo;

import java.sql.SQLException;

public class TopViewSearchFragment extends Fragment
{
    private static final String TAG = TopViewSearchFragment.class.getSimpleName();

    private Toolbar toolbar;
    private SearchView searchView;
    /**
     * Static, like in TopViewFragment, so setSelectedVillage can run without an instance.
     * onDestroyView clears these only while they belong to the destroyed view.
     */
    private static TextView villageName;
    private static TextView villageDesc;
    private String title;

    private FarmerRetailerOneToOneActivity farmerRetailerActivity = null;
    private DemoActivity demoActivity = null;
    private SfdcCaseEscalationActivity sfdcCaseEscalationActivity = null;
    /**
     * Holds the village last read by setSelectedVillage, shared by all instances.
     */
    private static Geo geo;

    public static TopViewSearchFragment newInstance(String title)
    {
        TopViewSearchFragment fragment = new TopViewSearchFragment();
        fragment.title = title;
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }
    
    @androidx.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);


        // Any host that is neither of the first two is cast to SfdcCaseEscalationActivity, so any
        // other host throws ClassCastException here.
        if (this.getActivity() instanceof FarmerRetailerOneToOneActivity)
        {
            farmerRetailerActivity = (FarmerRetailerOneToOneActivity) this.getActivity();
        }
        else if (this.getActivity() instanceof DemoActivity)
        {
            demoActivity = (DemoActivity) this.getActivity();
        }
        else
        {
            sfdcCaseEscalationActivity = (SfdcCaseEscalationActivity) this.getActivity();
        }


        View view = inflater.inflate(R.layout.fragment_topview_search, container, false);

        villageName = (TextView) view.findViewById(R.id.txt_current_village_name);
        villageDesc = (TextView) view.findViewById(R.id.txt_current_village_desc);

        RelativeLayout rlt_village_holder = (RelativeLayout) view.findViewById(R.id.rlt_village_holder);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this.getActivity(), R.drawable.back));
        // Any arguments bundle replaces the title, so a bundle without the key sets it to null.
        if (getArguments() != null)
        {
            title = getArguments().getString("title");
        }
        toolbar.setTitle(title);
        FoMobilityApplication app = (FoMobilityApplication) this.getActivity().getApplication();
        toolbar.setBackgroundColor(FoMobilityApplication.getAppColor());
        rlt_village_holder.setBackgroundColor(FoMobilityApplication.getAppColor());

        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        searchView = (SearchView) view.findViewById(R.id.search);
        // The hint follows the host. One-to-one gets "Search Farmer", a retailer visit gets
        // "Search Retailer", other meeting types keep the layout's hint, and the case host gets
        // "Search Case". A demo host hides the view, and INVISIBLE keeps its space in the layout.
        if (farmerRetailerActivity != null)
        {
            if (farmerRetailerActivity.getMeetingType() == BeatPlanType.ONE_TO_ONE)
            {
                searchView.setQueryHint("Search Farmer");
            }
            else if (farmerRetailerActivity.getMeetingType() == BeatPlanType.RETAILER_VISIT)
            {
                searchView.setQueryHint("Search Retailer");
            }
        }
        else if (sfdcCaseEscalationActivity != null)
        {
            searchView.setQueryHint("Search Case");
        }
        else
        {
            searchView.setQueryHint("Search Follow Up");
            searchView.setVisibility(View.INVISIBLE);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Every keystroke sends the trimmed text to the host's filter, and demo hosts
                // receive nothing. Returning true marks the change as handled, while submit
                // returns false and is left to the default handling.
                if (farmerRetailerActivity != null)
                {
                    farmerRetailerActivity.setFilterableString(newText.trim());
                }
                else if (sfdcCaseEscalationActivity != null)
                {
                    sfdcCaseEscalationActivity.setFilterString(newText.trim());
                }
                return true;
            }
        });
        // Starts collapsed to its icon.
        searchView.onActionViewCollapsed();

        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The first back tap closes an open search. Only a back tap with the search
                // already iconified leaves the screen.
                if (!searchView.isIconified())
                {
                    searchView.setIconified(true);
                }
                else
                {
                    getActivity().onBackPressed();
                }
            }
        });

        rlt_village_holder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The recorded host serves as the launching context. The result returns to this
                // fragment's onActivityResult because the fragment's own startActivityForResult is
                // used.
                Intent intent;
                if (farmerRetailerActivity != null)
                {
                    intent = new Intent(farmerRetailerActivity, SelectLocationActivity.class);
                }
                else if (demoActivity != null)
                {
                    intent = new Intent(demoActivity, SelectLocationActivity.class);
                }
                else
                {
                    intent = new Intent(sfdcCaseEscalationActivity, SelectLocationActivity.class);
                }
                startActivityForResult(intent, IntentConstants.CHANGE_VILLAGE_CODE);
            }
        });

        setSelectedVillage();
        return view;
    }

    /**
     * Same lookup and caching as TopViewFragment.setSelectedVillage, but it writes to this class's
     * own static views and village field.
     */
    public static void setSelectedVillage()
    {

        geo = FoMobilityApplication.getLastVillage();
        if( geo.getParentGeography().getGeographyName()==null)
        {
            try
            {
                GeoDAO geoDAO= new GeoDAO(FoMobilityApplication.getDatabase());
                geo=geoDAO.getDetailVillage((geo).getId());
                FoMobilityApplication.setLastVillage(geo);
            }
            catch (SQLException ex)
            {
                XLog.Log.e(TAG,ex.getMessage(),ex);
            }

        }

        if (villageName == null || villageDesc == null)
        {
            return;
        }
        villageName.setText(geo.getGeographyName());
        villageDesc.setText(geo.getParentGeography().getGeographyName() +
                ", " +
                geo.getParentGeography().getParentGeography().getGeographyName());
    }

    @Override
    public void onDestroyView()
    {
        if (getView() != null && villageName == getView().findViewById(R.id.txt_current_village_name))
        {
            villageName = null;
            villageDesc = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the changed-village result code triggers a refresh, and the request code is not
        // checked. After the header refresh, the farmer/retailer host is re-filtered with
        // CustomerDAO's current filter string, the demo follow-up list is notified, and the case
        // host updates its village.
        if (IntentConstants.CHANGED_VILLAGE_CODE == resultCode)
        {
            setSelectedVillage();
            if (farmerRetailerActivity != null)
            {
                farmerRetailerActivity.setFilterableString(CustomerDAO.getFilterString());
            }
            else if (demoActivity != null)
            {
                demoActivity.notifyFollowUpList();
            }
            else if (sfdcCaseEscalationActivity != null)
            {
                sfdcCaseEscalationActivity.updateVillage();
            }
        }
    }

    /**
     * Needs onCreateView to have run first so searchView exists. Setting an empty query passes
     * through the listener's change handler, which clears the host's filter. The view then
     * collapses back to its icon.
     */
    public void clearSearch()
    {
       searchView.setQuery("",true);
       searchView.setIconified(true);
    }
}
