/*
 * Hosts one of three report screens in a child fragment container, chosen from a spinner of report
 * names. Each selection begins a fresh child transaction. It replaces the container with a new
 * report fragment and records the report's kind in reportType (1 demo, 2 village wise, 3 product
 * wise) and the instance in currentFragment. When the fragment becomes visible again while
 * resumed, setUserVisibleHint uses that pair to cast currentFragment back to its class and call
 * its notifyDateChange.
 */
package com.torrarex.fomobility.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;

public class ReportFragment extends Fragment {

    private static final String TAG = ReportFragment.class.getSimpleName();

    /**
     * These labels serve three roles: they are the spinner entries, the tags the child fragments
     * are added under, and the values the selection listener compares against to pick a report.
     */
    private static final String DEMO_REPORT = "Demo Report";
    private static final String VILLAGEWISE_REPORT = "Village Wise Report";
    private static final String PRODUCTWISE_REPORT = "Product Wise Report";

    private Activity parentActivity;
    private View inflatedView;
    private Spinner reportTypesSpinner;
    private String[] reportTypes = {DEMO_REPORT, VILLAGEWISE_REPORT, PRODUCTWISE_REPORT};

    private FragmentManager reportFragmentManager;
    private FragmentTransaction reportFragmentTransaction;
    private Fragment currentFragment;

    /**
     * Numeric kind of the report held in currentFragment; setUserVisibleHint switches on it, so
     * each value must match the class created in the listener.
     */
    private int reportType=1;


    public ReportFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentActivity = getActivity();
        inflatedView=inflater.inflate(R.layout.fragment_report, container, false);
        // A child manager keeps the report fragments inside this fragment's own view rather than
        // the activity's.
        reportFragmentManager=getChildFragmentManager();
        reportFragmentTransaction=reportFragmentManager.beginTransaction();
        reportTypesSpinner=inflatedView.findViewById(R.id.spinner_select_report);
        ArrayAdapter<String> reportTypesSpinnerArrayAdapter=new ArrayAdapter<>(parentActivity, R.layout.dropdown_spinner_layout, reportTypes);
        reportTypesSpinner.setAdapter(reportTypesSpinnerArrayAdapter);

        reportTypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The spinner also fires this for its initial selection once laid out, so position 0
            // loads the demo report without any user action.
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // A transaction can be committed only once, so a new one is begun for each
                // selection.
                reportFragmentTransaction=reportFragmentManager.beginTransaction();

                if( reportTypes[pos].equals(DEMO_REPORT) ) {
                    reportType=1;
                    currentFragment =new DemoReportFragment();
                    reportFragmentTransaction.replace(R.id.fragment_selected_report,currentFragment, DEMO_REPORT);
                }else if( reportTypes[pos].equals(VILLAGEWISE_REPORT) ) {
                    reportType=2;
                    currentFragment =new VillageWiseReportFragment();
                    reportFragmentTransaction.replace(R.id.fragment_selected_report,currentFragment, VILLAGEWISE_REPORT);
                }else {
                    reportType=3;
                    currentFragment =new ProductWiseReportFragment();
                    reportFragmentTransaction.replace(R.id.fragment_selected_report,currentFragment, PRODUCTWISE_REPORT);
                }

                // Allows the commit even after the host state has been saved; the replacement may
                // then be lost on restore instead of throwing.
                reportFragmentTransaction.commitAllowingStateLoss();


            }

            public void onNothingSelected(AdapterView<?> parent) {
            XLog.Log.e(TAG,"NothingSelected");
            }
        });


        return  inflatedView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // Refreshes only when shown and already resumed, because the visibility hint alone can
        // arrive before the view and child manager exist.
        if (isVisibleToUser && isResumed()) {
            // Do your refreshing here
            reportFragmentTransaction=reportFragmentManager.beginTransaction();
            // Example: after choosing Village Wise Report, reportType is 2 and currentFragment
            // holds a VillageWiseReportFragment, so case 2 casts it and calls notifyDateChange.
            switch (reportType){
                case 1:

                    DemoReportFragment demoReportFragment=(DemoReportFragment)currentFragment;
                    demoReportFragment.notifyDateChange();
                    break;
                case 2:

                    VillageWiseReportFragment villageWiseReportFragment=(VillageWiseReportFragment)currentFragment;
                    villageWiseReportFragment.notifyDateChange();
                    break;
                case 3:
                    ProductWiseReportFragment productWiseReportFragment=(ProductWiseReportFragment)currentFragment;
                    productWiseReportFragment.notifyDateChange();
                    break;
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
