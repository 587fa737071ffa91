/*
 * Shows the retailers of the current village from a content provider and returns the tapped one to
 * the caller. A CursorLoader queries the retailer_by_geo_code URI and feeds a SimpleCursorAdapter
 * whose binder title-cases shop names and turns the phone column into a call button. The selected
 * village id is kept in FoMobSharedPrefs under selected_geo_pronutriva. onCreate resets it so the
 * last village is used. Choosing a village or adding a retailer stores the new id, reloads the
 * header and notifies the URI so the loader requeries. An empty result swaps the list for a
 * message with an add button.
 */
package com.torrarex.fomobility.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.elvishew.xlog.XLog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.IntentConstants;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.dao.CustomerDAO;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.db.Geo;
import com.torrarex.fomobility.db.Retailer;
import com.torrarex.fomobility.dialer.Dialer;
import com.torrarex.fomobility.utils.ActivityUtils;
import com.torrarex.fomobility.utils.ProgressStringUtils;

import java.sql.SQLException;

public class RetailerListActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Cursor>,View.OnClickListener {

    /**
     * Result code sent back together with the chosen retailer's extras; callers must compare
     * against this value.
     */
    private static int RESULT_RETAILER = 2459;

    private SimpleCursorAdapter adapter;
    private Uri uri;
    private ListView listView;
    private FloatingActionButton fab, fabAdd;
    private ImageView btnBack;
    private RelativeLayout villageHolder;
    private TextView villageName, villageDesc;
    private Geo geo;
    /**
     * Holds the value of the column last bound by the view binder. Each bind overwrites it, so the
     * call button reads its number from the view tag instead.
     */
    private String number;

    //No retailer views

    private RelativeLayout rltNoEntity;
    private TextView txtShowMessage, txtShowCommand;
    private static final String TXT_SHOW_MESSAGE_RETAILER = "Sorry, you have no retailers in this village.";
    private static final String TXT_SHOW_COMMAD_RETAILER = "Please add retailer";


    /**
     * Starts without requesting a result, so setResult from a tapped row reaches no caller through
     * this path.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, RetailerListActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_list);
        // Views must be found before init binds the adapter and before the village header is
        // filled.
        initViews();
        init();
        initVillage();
        ActivityUtils.setDefaultExceptionHandler(this, HomeScreenActivity.class);

    }

    private void initViews() {
        listView = findViewById(R.id.listview);
        btnBack = findViewById(R.id.btn_back);
        fab = findViewById(R.id.btn_fab);
        villageHolder = findViewById(R.id.rlt_village_holder);
        villageName = findViewById(R.id.txt_current_village_name);
        villageDesc = findViewById(R.id.txt_current_village_desc);
        fabAdd = findViewById(R.id.btn_no_entity);
        rltNoEntity = findViewById(R.id.rel_no_entity);
        txtShowMessage = findViewById(R.id.txt_show_message);
        txtShowCommand = findViewById(R.id.txt_show_command);
        btnBack.setOnClickListener(this);
        fabAdd.setOnClickListener(this);
        fab.setOnClickListener(this);
        villageHolder.setOnClickListener(this);
    }

    /**
     * Builds the adapter over a null cursor until the loader delivers one. The phone column is
     * bound twice: once as text for the description and once to the call button.
     */
    private void init() {
        // Cursor
        adapter = new SimpleCursorAdapter(this, R.layout.listitem_customer,
                null, new String[]{"shop_name", "phone", "phone"}, new int[]{
                R.id.txt_village_name, R.id.txt_village_desc, R.id.btn_call},
                0);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View view, Cursor cursor, int column) {

                number = cursor.getString(column);
                // Rows are recycled, so this row's number is stored on the button itself and read
                // back on tap to open the dialer. Returning true makes the adapter skip its own
                // binding.
                if (view instanceof ImageView) {
                    view.setTag(number);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new Dialer(RetailerListActivity.this).showDialer(v.getTag().toString());
                        }
                    });

                    return true;
                } else if (view.getId() == R.id.txt_village_name) {
                    TextView textView = (TextView) view;
                    textView.setText(ProgressStringUtils.toTitleCase(cursor.getString(cursor.getColumnIndexOrThrow("shop_name"))));
                    return true;
                }
                return false;
            }
        });
        listView.setAdapter(adapter);
        // Loader id 0 with this activity as callbacks; it creates the cursor and reloads it on
        // content changes.
        getSupportLoaderManager().initLoader(0, null, this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Retailer retailer;

                    Cursor cur = (Cursor) parent.getItemAtPosition(position);
                    // The provider's _id column is the retailer primary key used to load the full
                    // record.
                    long retailerId = cur.getLong(cur.getColumnIndexOrThrow("_id"));
                    CustomerDAO customerDAO = new CustomerDAO(FoMobilityApplication.getDatabase());
                    retailer = customerDAO.getRetailerById(retailerId);
                    Intent intent = new Intent();
                    intent.putExtra("retailer_id", retailer.getId());
                    intent.putExtra("retailer_shop_name", retailer.getShopName());
                    intent.putExtra("retailer_mobile", retailer.getPhone());
                    // Location and geo code come from the village shown in the header, not from
                    // the retailer record.
                    intent.putExtra("retailer_location", geo.getGeographyName());
                    intent.putExtra("geo_code", geo.getGeoCode());
                    setResult(RESULT_RETAILER, intent);
                    finish();
                } catch (SQLException e) {
                    // If the query fails, the activity stays open and nothing is returned.
                    XLog.e("Some error occurred " + e.getMessage(), e);
                }
            }
        });

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        uri = Uri.parse("content://com.torrarex.fomobility.contentprovider/retailer_by_geo_code");
        // Shows the empty state until the first load finishes.
        checkBlankCondition(false);
        return new CursorLoader(this, uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        // moveToFirst is true only when the cursor has at least one row; a null or empty cursor
        // shows the message and the add button.
        if (data != null && data.moveToFirst()) {
            checkBlankCondition(true);
        } else {
            checkBlankCondition(false);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_fab:
            case R.id.btn_no_entity:
                Intent intent = new Intent(this, AddRetailerActivity.class);
                Bundle bundle = new Bundle();
                // An id of 0 is passed to AddRetailerActivity in the retailer_id extra.
                bundle.putLong("retailer_id", 0L);
                intent.putExtras(bundle);
                startActivityForResult(intent, IntentConstants.ADD_EDIT_ENTITY_CODE);
                break;
            case R.id.rlt_village_holder:
                SelectLocationActivity.startActivityForResult(this, false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any returning screen that reports 1, from either the
        // add flow or the location flow, triggers the refresh.
        if (1 == resultCode) {
            // Fetch Village again after selcting a new one
            if (null != data && null != data.getExtras()) {
                long geoId = data.getLongExtra("geo_id", 0);
                // A missing or zero geo_id keeps the stored village.
                if (geoId != 0) {
                    FoMobSharedPrefs.getInstance().add("selected_geo_pronutriva", geoId);
                }
            }
            setSelectedVillage();
            // Notifying the URI makes the loader requery, so the list follows the stored village.
            getContentResolver().notifyChange(uri, null);
        }
    }

    private void initVillage() {
        // Resetting to 0 makes setSelectedVillage fall back to the application's last village and
        // store that village's id.
        FoMobSharedPrefs.getInstance().add("selected_geo_pronutriva", 0L);
        setSelectedVillage();
    }

    public void setSelectedVillage() {
        Long id = (Long) FoMobSharedPrefs.getInstance().get("selected_geo_pronutriva", 0L);
        BaseDAO baseDAO = new BaseDAO(FoMobilityApplication.getDatabase());
        // Example: a stored 0 loads getLastVillage and writes its id back. A stored 15 loads that
        // Geo row by id; a SQLException leaves geo as it was.
        if (null == id || 0 == id) {
            geo = FoMobilityApplication.getLastVillage();
            FoMobSharedPrefs.getInstance().add("selected_geo_pronutriva", geo.getId());
        } else {
            try {
                geo = baseDAO.getModelById(id, Geo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (geo != null) {
            villageName.setText(geo.getGeographyName());
            // The description joins the parent and grandparent geography names, so both parents
            // must be present.
            villageDesc.setText(geo.getParentGeography().getGeographyName() + ", " + geo.getParentGeography().getParentGeography().getGeographyName());
        }
    }


    public void checkBlankCondition(boolean value) {

        // false shows the empty message and hides the list and the floating button; true reverses
        // this.
        if (!value) {
            rltNoEntity.setVisibility(View.VISIBLE);
            txtShowMessage.setText(TXT_SHOW_MESSAGE_RETAILER);
            txtShowCommand.setText(TXT_SHOW_COMMAD_RETAILER);
            listView.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            fab.setVisibility(View.VISIBLE);
            rltNoEntity.setVisibility(View.GONE);
        }
    }
}
