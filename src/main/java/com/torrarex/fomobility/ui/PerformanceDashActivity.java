/*
 * Builds a read-only table of activity counts per product. onCreate gets a report map keyed by
 * product id from ReportMeetingService and resolves product names from the active product list. It
 * turns each report into a row map keyed by column label and binds the rows to a ListView through
 * a SimpleAdapter. Every report entry becomes a row, including ones whose counts are all zero.
 */
package com.torrarex.fomobility.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.FragmentActivity;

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

public class PerformanceDashActivity extends FragmentActivity {

    private static final String TAG = PerformanceDashActivity.class.getSimpleName();
    ListView productReportList;
    ReportMeetingService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_dash);

        productReportList = findViewById(R.id.table_content_list);
        mService = new ReportMeetingService();

        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        Map<Long, MeetingReport> reportMap = mService.getProductwiseReportMap();

        List<Product> products = null;
        // If the query throws, the error is logged and null is passed on to getProductNamesMap.
        try {
            products = mService.getActiveProductList();
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        Map<Long, String> productNamesMap = mService.getProductNamesMap(products);

        // Rows follow the report map's iteration order. The name is looked up by the same product
        // id, so a report id missing from the names map gives a null name.
        for (Map.Entry<Long, MeetingReport> entry : reportMap.entrySet()) {
            // Sized for the six columns; each count is turned into a String by concatenating it
            // with an empty string.
            Map<String, String> item = new HashMap<String, String>(6);
            item.put("Product Name", productNamesMap.get(entry.getKey()));
            item.put("One To One", entry.getValue().getOne2OneCount() + "");
            item.put("Demo", entry.getValue().getDemoCount() + "");
            item.put("Organized Meeting", entry.getValue().getOrganizedCount() + "");
            item.put("Unorganized Meeting", entry.getValue().getUnorganizedCount() + "");
            item.put("Field Day", entry.getValue().getFieldCount() + "");
            data.add(item);
        }

        // Keys bind to views by position, not insertion order. "Unorganized Meeting" fills
        // list_col_4 and "Organized Meeting" fills list_col_5.
        SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.performance_list,
                new String[] {"Product Name", "One To One", "Demo", "Unorganized Meeting",
                        "Organized Meeting", "Field Day"},
                new int[] {R.id.list_col_1, R.id.list_col_2, R.id.list_col_3, R.id.list_col_4,
                        R.id.list_col_5, R.id.list_col_6});

        productReportList.setAdapter(adapter);
    }
}
