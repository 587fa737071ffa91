/*
 * Shows a searchable list of cases of one CaseType for the last selected village and opens a
 * detail screen for a tapped case. onCreateView recovers the case type, builds the DAO and an
 * adapter around an empty list, then calls updateVillage. updateVillage queries by case type and
 * village id and hands the rows to the adapter. onResume repeats that query so the list follows
 * village changes. setFilterableString passes search text to the adapter's filter.
 */
package com.torrarex.fomobility.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.adapter.SfdcListAdapter;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.CaseType;
import com.torrarex.fomobility.dao.SfdcDAO;
import com.torrarex.fomobility.db.SfdcIssue;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SfdcResolutionFragment extends Fragment{

    public ListView sfdcListView;
    private List<SfdcIssue> sfdcList;
    private View rootView;
    private SfdcListAdapter adapter;
    private static final String TAG = SfdcResolutionFragment.class.getSimpleName();

    private SfdcDAO sfdcDAO;
    private SearchView searchCase;
    private CaseType caseType;

    /**
     * Does nothing until onCreateView has built the adapter, so search text sent earlier is
     * dropped rather than queued.
     */
    public void setFilterableString(String text){
        if(adapter != null){
            adapter.getFilter().filter(text);
        }
    }
    /**
     * caseType is kept in a field and in the arguments, and is read by both the click handler and updateVillage.
     */
    public static SfdcResolutionFragment newInstance(CaseType caseType){
        SfdcResolutionFragment sfdcResolutionFragment = new SfdcResolutionFragment();
        sfdcResolutionFragment.caseType = caseType;
        Bundle args = new Bundle();
        args.putSerializable("case_type", caseType);
        sfdcResolutionFragment.setArguments(args);
        return  sfdcResolutionFragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The field is set only on the instance built by newInstance; after the system recreates
        // the fragment it is null and is read back from the "case_type" argument.
        if(caseType == null && getArguments() != null){
            caseType = (CaseType) getArguments().getSerializable("case_type");
        }
        sfdcDAO = new SfdcDAO(FoMobilityApplication.getDatabase());
        rootView = inflater.inflate(R.layout.fragment_sfdc, container,
                false);

        sfdcListView = rootView.findViewById(R.id.list_sfdc);
        searchCase = (SearchView) rootView.findViewById(R.id.search);
        sfdcList = new ArrayList<>();

        adapter = (new SfdcListAdapter(getActivity(), sfdcList));

        sfdcListView.setAdapter(adapter);
        sfdcListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent viewFarmerIntent = new Intent(getActivity(), ViewFarmerSfdcActivity.class);
                // The id is taken from the adapter's item at the tapped position, so it follows
                // whatever data the adapter currently holds.
                viewFarmerIntent.putExtra("id_case", adapter.getItem(position).getId());
                // Only CaseType.SALES sends sales_case as true; any other type, including a null
                // caseType, sends false.
                if(CaseType.SALES==caseType){
                    viewFarmerIntent.putExtra("sales_case", true);
                } else {
                    viewFarmerIntent.putExtra("sales_case", false);
                }
                startActivity(viewFarmerIntent);
                // The host activity is finished once the detail screen starts, so Back from that
                // screen does not return to this list.
                getActivity().finish();
            }
        });

        // onResume runs after onCreateView and calls updateVillage again, so on first display the
        // query runs twice.
        updateVillage();
        return rootView;
    }

    public void updateVillage(){

        try {
            // If the query throws, sfdcList keeps its previous value (the empty list from
            // onCreateView on first load), and that value is still passed to the adapter below.
            sfdcList = sfdcDAO.getCaseListByTypeAndGeo(caseType, FoMobilityApplication.getLastVillage().getId());
        } catch ( SQLException e){
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        adapter.dataSetChange(sfdcList);
        XLog.Log.e(TAG, sfdcList.size()+"");
    }

    @Override
    public void onResume() {
        // The list is reloaded before super.onResume, so a village changed on another screen is
        // reflected on return.
        updateVillage();
        super.onResume();
    }
}
