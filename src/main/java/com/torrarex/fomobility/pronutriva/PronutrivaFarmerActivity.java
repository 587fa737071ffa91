package com.torrarex.fomobility.pronutriva;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.annimon.stream.Stream;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dao.PronutrivaFarmerDAO;
import com.torrarex.fomobility.db.PronutrivaFarmer;
import com.torrarex.fomobility.pronutriva.adapters.PronutrivaFarmerAdapter;
import com.torrarex.fomobility.ui.HomeScreenActivity;
import com.torrarex.fomobility.utils.ActivityUtils;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Lists the farmers of the last village whose campaign is active, with a search box that filters
 * the list as the user types.
 */
public class PronutrivaFarmerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Village holder layout.
     */
    private RelativeLayout rltVillageHolder;
    /**
     * Textview used to show message, it will be shown when no farmer found for the selected village.
     */
    private TextView txtShowMessage;
    /**
     * List view to show list of farmers.
     */
    private ListView lstListOfFarmers;
    /**
     * Toolbar used to show the back button.
     */
    private Toolbar toolbar;
    /**
     * Adapter used to show list of farmer details.
     */
    private PronutrivaFarmerAdapter farmerAdapter;
    private SearchView searchView;
    /**
     * Initialize the activity.
     *
     * @param savedInstanceState saved state of the activity when it is relaunched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pronutriva_farmer);
        init();
        // Registered after the views are set up, so uncaught errors lead back to
        // HomeScreenActivity.
        ActivityUtils.setDefaultExceptionHandler(this, HomeScreenActivity.class);
    }

    /**
     * Initializing the resources for the activity.
     */
    private void init() {
        txtShowMessage = findViewById(R.id.txt_show_message);
        lstListOfFarmers = findViewById(R.id.lst_list_of_farmers);
        searchView = findViewById(R.id.search);
        rltVillageHolder = findViewById(R.id.rlt_village_holder);
        toolbar = findViewById(R.id.toolbar);

        farmerAdapter = new PronutrivaFarmerAdapter(this);
        lstListOfFarmers.setAdapter(farmerAdapter);
        lstListOfFarmers.setOnItemClickListener(
                (parent, view, position, id) -> PronutrivaActivity.start(this, farmerAdapter.getItem(position).getId()));

        // Filter the farmer list as the query changes
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false keeps the SearchView's default submit handling, since filtering
                // already happens on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Filters on every keystroke, so the list always matches the current query.
                farmerAdapter.getFilter().filter(newText);
                return false;
            }

        });
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow first collapses an open search, and only a tap with the search
                // collapsed closes the screen.
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                } else {
                    finish();
                }
            }
        });
        updateList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen starts with an empty, unfocused and collapsed search.
        searchView.setQuery("", false);
        searchView.clearFocus();
        searchView.setIconified(true);
        searchView.setQueryHint("Search Farmer");
    }


    /**
     * Finishes the activity when the home button is tapped.
     *
     * @param item menu item for getting the item id to perform the event.
     * @return super.onOptionsItemSelected(item)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes the screen, and the item is still passed to the superclass.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Click handler; no view is handled.
     *
     * @param v view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Loads the farmers of the last village with an active campaign into the list.
     */
    private void updateList() {

        PronutrivaFarmerDAO pronutrivaFarmerDAO = new PronutrivaFarmerDAO(FoMobilityApplication.getDatabase());
        // Needs a last village to be set, and only farmers of that village are read.
        List<PronutrivaFarmer> list = pronutrivaFarmerDAO.getFarmerDetailList(FoMobilityApplication.getLastVillage().getId());

        // java.util.stream needs API 24 (N). Below that, the annimon Stream library applies the
        // same filter, dropping farmers whose campaign is inactive.
        list = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? list.stream().filter(farmer -> farmer.getCampaign().isActive()).collect(Collectors.toList())
                : Stream.of(list).filter(farmer -> farmer.getCampaign().isActive()).collect(com.annimon.stream.Collectors.toList());


        farmerAdapter.updateList(list);
        // The not-found message is only set when the filtered list is empty.
        if (farmerAdapter.getCount() <= 0) {
            txtShowMessage.setText(getString(R.string.txt_not_found_pronutriva_farmer));
        }
    }

}
