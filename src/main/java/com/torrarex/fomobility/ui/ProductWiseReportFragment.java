/*
 * Shows the same per-product table as a fragment, with header labels, product names broken onto a
 * second line before "(", and rows whose counts are all zero left out. onCreateView builds the
 * shared data list and the adapter bound to it. notifyDateChange later refills that same list from
 * a fresh report map and tells the adapter to redraw. notifyDateChange therefore depends on
 * onCreateView having run first.
 */
package com.torrarex.fomobility.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.db.Product;
import com.torrarex.fomobility.services.ReportMeetingService;
import com.torrarex.fomobility.ui.classes.MeetingReport;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductWiseReportFragment extends Fragment {

    private static final String TAG = ProductWiseReportFragment.class.getSimpleName();
    private TextView colHeader1, colHeader2, colHeader3, colHeader4, colHeader5, colHeader6;
    private SimpleAdapter productReportAdapter;
    private ReportMeetingService mService;
    private List<Product> products;
    private ListView productReportList;
    private List<Map<String, String>> data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_productwise_report, container, false);

        colHeader1 = view.findViewById(R.id.table_header_col_1);
        colHeader2 = view.findViewById(R.id.table_header_col_2);
        colHeader3 = view.findViewById(R.id.table_header_col_3);
        colHeader4 = view.findViewById(R.id.table_header_col_4);
        colHeader5 = view.findViewById(R.id.table_header_col_5);
        colHeader6 = view.findViewById(R.id.table_header_col_6);

        // Header 2 is not set here, so it keeps whatever text the layout gives it.
        colHeader1.setText("Product Name");
        colHeader3.setText("Demo");
        colHeader4.setText("Unorganized Meeting");
        colHeader5.setText("Organized Meeting");
        colHeader6.setText("Field Day");

        productReportList =  view.findViewById(R.id.table_content_list);
        mService = new ReportMeetingService();

        // Held in a field because the adapter and notifyDateChange must work on this one list
        // instance.
        data = new ArrayList<Map<String, String>>();
        Map<Long, MeetingReport> reportMap = mService.getProductwiseReportMap();

        products = null;
        try {
            products = mService.getActiveProductList();
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        Map<Long, String> productNamesMap = mService.getProductNamesMap(products);

        for (Map.Entry<Long, MeetingReport> entry : reportMap.entrySet()) {
            Map<String, String> item = new HashMap<String, String>(6);

            String value = productNamesMap.get(entry.getKey());
            // Inserts a line break before each "(", so "Seed A (5kg)" becomes "Seed A \n(5kg)".
            // Every report id must have a name here, because replace is called on the looked-up
            // value.
            item.put("Product Name", value.replace("(", "\n("));
            item.put("One To One", entry.getValue().getOne2OneCount() + "");
            item.put("Demo", entry.getValue().getDemoCount() + "");
            item.put("Organized Meeting", entry.getValue().getOrganizedCount() + "");
            item.put("Unorganized Meeting", entry.getValue().getUnorganizedCount() + "");
            item.put("Field Day", entry.getValue().getFieldCount() + "");
            //Removes Products with zero visits
            if (isValidReportItem(item))
                data.add(item);
        }

        // Column mapping matches the header labels: "Unorganized Meeting" goes to column 4 and
        // "Organized Meeting" to column 5.
        productReportAdapter = new SimpleAdapter((getActivity()), data, R.layout.performance_list,
                new String[] {"Product Name", "One To One", "Demo", "Unorganized Meeting",
                        "Organized Meeting", "Field Day"},
                new int[] {R.id.list_col_1, R.id.list_col_2, R.id.list_col_3, R.id.list_col_4,
                        R.id.list_col_5, R.id.list_col_6});

        productReportList.setAdapter(productReportAdapter);
        return view;
    }

    /**
     * Re-reads the report map and product names, then rebuilds the rows with the same name
     * formatting and zero-row filter used in onCreateView.
     */
    public void notifyDateChange() {
        Map<Long, MeetingReport> reportMap = mService.getProductwiseReportMap();
        // Cleared in place rather than replaced, so the adapter stays bound to the list it was
        // built with. If the product query then throws, the list stays empty and the refreshed
        // table shows no rows.
        data.clear();
        try {
            products = mService.getActiveProductList();
            Map<Long, String> productNamesMap = mService.getProductNamesMap(products);
            for (Map.Entry<Long, MeetingReport> entry : reportMap.entrySet()) {
                Map<String, String> item = new HashMap<String, String>(6);
                item.put("Product Name", productNamesMap.get(entry.getKey()).replace("(", "\n("));
                item.put("One To One", entry.getValue().getOne2OneCount() + "");
                item.put("Demo", entry.getValue().getDemoCount() + "");
                item.put("Organized Meeting", entry.getValue().getOrganizedCount() + "");
                item.put("Unorganized Meeting", entry.getValue().getUnorganizedCount() + "");
                item.put("Field Day", entry.getValue().getFieldCount() + "");
                //Removes Products with zero visits
                if (isValidReportItem(item))
                    data.add(item);
            }
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        // Called after the try block, so the view redraws whether the rebuild finished or failed.
        productReportAdapter.notifyDataSetChanged();
    }

    /**
     * True when any count other than the product name is above zero. For example, counts 0, 0, 2,
     * 0, 0 give true, while all zeros give false and the row is dropped.
     */
    private boolean isValidReportItem(Map<String, String> reportItem) {
        boolean isactive = false;
        for (Map.Entry<String, String> mapData : reportItem.entrySet()) {
            if (!mapData.getKey().equals("Product Name")) {
                // The values were built from the count getters as strings, so they are parsed back
                // here; the name entry is skipped because it is not numeric.
                int count = Integer.parseInt(mapData.getValue());
                if (count > 0)
                    isactive = true;
            }
        }
        return isactive;
    }
}
