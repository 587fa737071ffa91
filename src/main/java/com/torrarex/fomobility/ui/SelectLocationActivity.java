/*
 * Lets the user pick one village from the active villages in the database, narrowing the list as
 * they type in the search box. A caller opens it through startActivityForResult and says whether
 * the choice should become the application's last village. On a tap the activity either stores the
 * village in the application and returns CHANGED_VILLAGE_CODE with no data, or returns the same
 * code with the village id in a "geo_id" extra, and then finishes. The toolbar back arrow first
 * collapses an open search box and only otherwise acts as a back press.
 */
package com.torrarex.fomobility.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.adapter.VillageSelectAdapter;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.IntentConstants;
import com.torrarex.fomobility.dao.GeoDAO;
import com.torrarex.fomobility.db.Geo;
import com.torrarex.fomobility.utils.ActivityUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity which support the search and select village functionality.
 */
public class SelectLocationActivity extends AppCompatActivity {

    private static final String TAG = SelectLocationActivity.class.getSimpleName();
    private List<Geo> geoList;
    private VillageSelectAdapter adapter;
    private SearchView searchVillage;
    private ListView villageList;
    private FoMobilityApplication appContext;
    /**
     * Defaults to true, so a launch without extras still stores the chosen village as the last
     * village; onCreate replaces it with the "updateLastVillage" extra when extras are present.
     */
    private boolean updateLastVillage = true;


    /**
     *
     * @param activity  the activity which invoke this activity
     * @param updateLastVillage whether update last village
     */
    public static void startActivityForResult(Activity activity, boolean updateLastVillage) {
        Intent intent = new Intent(activity, SelectLocationActivity.class);
        // This key must match the one read at the end of onCreate.
        intent.putExtra("updateLastVillage", updateLastVillage);
        // The caller receives the outcome in its own onActivityResult under CHANGE_VILLAGE_CODE as
        // the request code.
        activity.startActivityForResult(intent, IntentConstants.CHANGE_VILLAGE_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = ((FoMobilityApplication) getApplicationContext());
        setContentView(R.layout.activity_select_location);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        searchVillage = (SearchView) findViewById(R.id.search);
        villageList = (ListView) findViewById(R.id.list_village);
        searchVillage.setQueryHint("Search Village");

        ActivityUtils.setDefaultExceptionHandler(this,HomeScreenActivity.class);


        toolbar.setBackgroundColor(FoMobilityApplication.getAppColor());
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A press while the search box is expanded only collapses it; a press while it is
                // collapsed leaves the screen.
                if (!searchVillage.isIconified())
                    searchVillage.setIconified(true);
                else
                    onBackPressed();
            }
        });


        // Set village list
        try {
            // On SQLException the error is logged and geoList stays null, which the check below
            // handles.
            geoList = new GeoDAO(FoMobilityApplication.getDatabase()).getActiveVillageList();
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(),e);
        }
        // A failed load leaves an empty list, so the adapter never gets null and the screen shows
        // no rows instead of failing.
        if (geoList == null) {
            geoList = new ArrayList<>();
        }

        adapter = new VillageSelectAdapter(this, geoList);

        searchVillage.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String input) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String input) {
                // Each change to the query text reruns the adapter's filter; returning false
                // leaves the SearchView's default handling in place.
                adapter.getFilter().filter(input);
                return false;
            }
        });

        villageList.setAdapter(adapter);

        villageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item from the adapter is ignored, and the activity stays open.
                if (adapter.getItem(position) != null) {
                    if(updateLastVillage){
                        FoMobilityApplication.setLastVillage(adapter.getItem(position));
                        // No data goes back here; the caller has to read the chosen village from
                        // the application.
                        setResult(IntentConstants.CHANGED_VILLAGE_CODE);
                    }else{
                        Intent intent = new Intent();
                        // In this mode only the village id travels back, and the application's
                        // last village is left unchanged.
                        intent.putExtra("geo_id",adapter.getItem(position).getId());
                        setResult(IntentConstants.CHANGED_VILLAGE_CODE,intent);
                    }
                    finish();
                }
            }
        });

        // This runs after the click listener is attached, but the listener reads the field only
        // when a row is tapped, so the extra's value is already set by then.
        if(getIntent().getExtras() != null){
            updateLastVillage = getIntent().getBooleanExtra("updateLastVillage",true);
        }

    }

}
