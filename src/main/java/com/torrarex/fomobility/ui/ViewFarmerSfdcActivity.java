/*
 * Shows one stored SFDC case for a farmer so the field officer can record how it was handled and
 * send that result to the server. onCreate loads the SfdcIssue through SfdcDAO by the id in the
 * intent and fills the views. Taps on the action icons, the switch and the send icon change that
 * in-memory issue. Send requires an action to be chosen first, then shows a confirmation snapshot
 * whose positive button builds and posts a WeRequest, updates the local row and closes the screen.
 * Back always asks for confirmation and returns to SfdcCaseEscalationActivity without saving.
 */
package com.torrarex.fomobility.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.android.simplyreliable.message.resthttp.Resource;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.callback.SfdcIssueCallback;
import com.torrarex.fomobility.constant.SfdcIssueAction;
import com.torrarex.fomobility.constant.WebSfdcStatus;
import com.torrarex.fomobility.dao.SfdcDAO;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.SfdcIssue;
import com.torrarex.fomobility.dialer.Dialer;
import com.torrarex.fomobility.dialogs.AlertDialogAction;
import com.torrarex.fomobility.dialogs.DialogGenerator;
import com.torrarex.fomobility.intf.DialogButtonInterface;
import com.torrarex.fomobility.services.SyncService;
import com.torrarex.fomobility.webentities.WeRequest;
import com.torrarex.fomobility.webentities.WeSfdcCase;
import com.torrarex.fomobility.webentities.WeSfdcCaseAction;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;

public class ViewFarmerSfdcActivity extends AppCompatActivity {

    private static final String TAG = ViewFarmerSfdcActivity.class.getSimpleName();
    /**
     * Title and message of the alert shown when send is pressed before an on-call or in-person
     * action has been chosen.
     */
    private static final String DONE_ALERT_TITLE = "Alert!";
    private static final String DONE_ACTION = "Please select action";

    private Toolbar toolbar;
    /**
     * True for a sales escalation case, false for a resolution case; it picks the toolbar and
     * switch labels, the status pair sent to the server, and is handed back on back navigation.
     */
    private Boolean sales;
    private ImageView imgOnCall, imgInPerson;
    /**
     * The case being worked on; clicks change it only in memory, and it is written back through
     * sfdcDAO only in onSendIssueToServer.
     */
    private SfdcIssue sfdcIssue;
    private SfdcDAO sfdcDAO;
    /**
     * Product names from the issue's comma-separated string, used both by the list and by the
     * confirmation snapshot; entries are not trimmed, so "A, B" keeps a leading space on the
     * second row.
     */
    private String[] products;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_farmer_sfdc);
        // Toolbar
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        Drawable appIcon = getResources().getDrawable(R.drawable.back);
        toolbar.setNavigationIcon(appIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Missing extras fall back to a sales case and id 0.
        sales = getIntent().getBooleanExtra("sales_case", true);
        Long sfdcIssueId = getIntent().getLongExtra("id_case", 0L);
        sfdcDAO = new SfdcDAO(FoMobilityApplication.getDatabase());
        try {
            sfdcIssue = sfdcDAO.getModelById(sfdcIssueId, SfdcIssue.class);
        } catch (SQLException sqlExp) {
            XLog.Log.e(TAG, sqlExp.getMessage(), sqlExp);
        }
        Farmer farmer = sfdcIssue.getFarmer();
        TextView farmerNameTxt = (TextView) findViewById(R.id.txt_farmer_name_value);
        farmerNameTxt.setText(farmer.getName());
        TextView farmerPhoneTxt = (TextView) findViewById(R.id.txt_farmer_phone_value);
        farmerPhoneTxt.setText(farmer.getPhone());

        TextView priorityTxt = (TextView) findViewById(R.id.txt_priority);
        setPriority(priorityTxt, sfdcIssue.getCasePriority());

        TextView cropTxt = (TextView) findViewById(R.id.txt_crop_name);
        cropTxt.setText(sfdcIssue.getCrop());

        TextView queryTxt = (TextView) findViewById(R.id.txt_query_name);
        queryTxt.setText(sfdcIssue.getQuery());

        TextView subQueryTxt = (TextView) findViewById(R.id.txt_sub_query_name);
        subQueryTxt.setText(sfdcIssue.getSubQuery());

        // Splitting on commas gives one list row per product, for example "Urea,DAP" gives two
        // rows.
        products = this.sfdcIssue.getProducts().split(",");
        ListView listView = findViewById(R.id.lst_products);
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.listitem_sfdc_product, products);
        listView.setAdapter(arrayAdapter);

        // Click listeners
        ClickListener clickListener = new ClickListener();
        ImageView imgCall = (ImageView) findViewById(R.id.img_call);
        imgCall.setOnClickListener(clickListener);

        TextView textView = (TextView) findViewById(R.id.txt_issue);
        if(sales) {
            toolbar.setTitle("Sales Escalation");
            textView.setText("Product Purchased");
        } else {
            toolbar.setTitle("Resolution");
            textView.setText("Issue Resolved");
        }


        // One switch serves both modes; its label is set above from the sales flag.
        Switch resolveSwitch = (Switch) findViewById(R.id.switch_issue);

        // The listener ignores isChecked and just flips the flags, so their values depend on how
        // many times the switch changed since onCreate.
        resolveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewFarmerSfdcActivity.this.onClickIssueResolve();
            }
        });

        imgOnCall = (ImageView) findViewById(R.id.img_on_call);
        imgOnCall.setOnClickListener(clickListener);

        imgInPerson = (ImageView) findViewById(R.id.img_in_person);
        imgInPerson.setOnClickListener(clickListener);

        ImageView imgSend = (ImageView) findViewById(R.id.search);
        imgSend.setOnClickListener(new ClickListener());

        // Both flags start false whatever was stored, so the toggling in onClickIssueResolve
        // starts from a known state and the two flags always stay equal.
        sfdcIssue.setResolved(false);
        sfdcIssue.setSalesLead(false);

    }

    /**
     * Matching is exact and case-sensitive: "Low" gets the green border, "Medium" the yellow one,
     * and any other text, such as "High", gets the default border.
     */
    private void setPriority(TextView priorityTxt, String casePriority) {
        priorityTxt.setText(casePriority);
        if(casePriority.equals("Low"))
            priorityTxt.setBackground(getResources().getDrawable (R.drawable.border_green));
        else if(casePriority.equals("Medium"))
            priorityTxt.setBackground(getResources().getDrawable (R.drawable.border_yellow));
        else
            priorityTxt.setBackground(getResources().getDrawable (R.drawable.btn_border));
    }

    /**
     * Records the chosen action and swaps both icons so that only the on-call icon looks active.
     */
    private void onClickOnCall() {
        sfdcIssue.setFoAction(SfdcIssueAction.ON_CALL.toString());

        imgOnCall.setImageDrawable(getResources().getDrawable(R.drawable.on_call_active));
        imgInPerson.setImageDrawable(getResources().getDrawable(R.drawable.in_person));
    }

    /**
     * Mirror of onClickOnCall: records in-person and makes only that icon look active.
     */
    private void onClickInPerson() {
        sfdcIssue.setFoAction(SfdcIssueAction.IN_PERSON.toString());

        imgOnCall.setImageDrawable(getResources().getDrawable(R.drawable.on_call));
        imgInPerson.setImageDrawable(getResources().getDrawable(R.drawable.in_person_active));

    }

    /**
     * Hands the farmer's phone number to Dialer.
     */
    private void onClickCall() {
        Dialer dialer = new Dialer(this);
        dialer.showDialer(sfdcIssue.getFarmer().getPhone());
    }

    /**
     * Both flags are flipped together because onSendIssueToServer reads resolved for resolution
     * cases and salesLead for sales cases, so one switch drives either meaning.
     */
    private void onClickIssueResolve() {
        sfdcIssue.setResolved(!sfdcIssue.getResolved());
        sfdcIssue.setSalesLead(!sfdcIssue.getSalesLead());
    }

    private void onClickSend() {
        // A null action means neither action icon was tapped since the screen opened, so a plain
        // alert is shown and nothing is sent.
        if(sfdcIssue.getFoAction() == null) {
            DialogGenerator dialogGenerator = new DialogGenerator(this, new AlertDialogAction());
            dialogGenerator.showSingleAlertDialog(DONE_ALERT_TITLE, DONE_ACTION, R.layout.dialog_message);
        } else {
            DialogGenerator dialogGenerator = new DialogGenerator(this, new DialogButtonInterface() {
                @Override
                public void onPositiveClick(Dialog dialog) {
                    ViewFarmerSfdcActivity.this.onSendIssueToServer();
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClick(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            // Turns the stored action into a label for the snapshot; any value other than
            // IN_PERSON is shown as "On Call".
            String actionStr = sfdcIssue.getFoAction().equals(SfdcIssueAction.IN_PERSON.toString()) ? "In Person" : "On Call";
            dialogGenerator.snapshotSfdc(sales, sfdcIssue.getFarmer().getName(), sfdcIssue.getFarmer().getPhone(),
                    sfdcIssue.getCrop(), sfdcIssue.getQuery(), sfdcIssue.getSubQuery(), products, sfdcIssue.getResolved(), actionStr);
        }
    }

    /**
     * Builds a single-case WeRequest for the v2/sync-request resource, posts it through
     * SimplyReliableInfra, then saves the issue locally and closes the activity.
     */
    private void onSendIssueToServer() {
        SimplyReliableInfra simplyReliableInfra = SimplyReliableInfra.getInstance();

        Type weRequestType = new TypeToken<WeRequest>() {}.getType();
        Resource syncRequestResource = new Resource("v2/sync-request", "");

        // The token returned by SyncService for this issue is carried in the case sent to the
        // server.
        String requestToken = new SyncService().addSfdcIssue(sfdcIssue);

        WeSfdcCase weSfdcCase = new WeSfdcCase();
        weSfdcCase.setRequestToken(requestToken);
        weSfdcCase.setId(sfdcIssue.getResourceId());

        WeSfdcCaseAction weSfdcCaseAction = new WeSfdcCaseAction();
        weSfdcCaseAction.setFoEmployeeCode(FoMobilityApplication.getAppOwner().getCode());
        weSfdcCaseAction.setFoGeoCode(FoMobilityApplication.getAppOwner().getGeo().getGeoCode());
        weSfdcCaseAction.setAction(sfdcIssue.getFoAction());
        // Status follows the mode: a resolution case with resolved true sends SOLVED, and a sales
        // case with salesLead false sends NOT_PURCHASED.
        if(!sales) {
            if (sfdcIssue.getResolved()) {
                weSfdcCaseAction.setResolutionSalesStatus(WebSfdcStatus.SOLVED.toString());
            } else {
                weSfdcCaseAction.setResolutionSalesStatus(WebSfdcStatus.NOT_SOLVED.toString());
            }
        } else {
            if (sfdcIssue.getSalesLead()) {
                weSfdcCaseAction.setResolutionSalesStatus(WebSfdcStatus.PURCHASED.toString());
            } else {
                weSfdcCaseAction.setResolutionSalesStatus(WebSfdcStatus.NOT_PURCHASED.toString());
            }
        }
        weSfdcCase.setUniCaseAction(weSfdcCaseAction);

        WeRequest weRequest = new WeRequest();
        ArrayList<WeSfdcCase> weSfdcCaseList = new ArrayList<>();
        weSfdcCaseList.add(weSfdcCase);

        weRequest.setCases(weSfdcCaseList);
        weRequest.setType("CASES");
        weRequest.setEmployeeCode(FoMobilityApplication.getAppOwner().getCode());

        // The full request JSON is written to the log at error level.
        XLog.Log.e(TAG, new Gson().toJson(weRequest));

        // weRequestType gives the generic type for serialising the body, and SfdcIssueCallback is
        // attached to the outgoing message.
        simplyReliableInfra.sendMessage(simplyReliableInfra.createPostOutMessage(syncRequestResource, weRequest, weRequestType, new SfdcIssueCallback()));

        // The local update runs after sendMessage returns; a SQLException is only logged, and the
        // activity still finishes below.
        try {
            sfdcDAO.update(sfdcIssue);
        } catch (SQLException sqlEx) {
            XLog.Log.e(TAG, sqlEx.getMessage(), sqlEx);
        }

        finish();
    }

    /**
     * The toolbar navigation icon also calls this, so both ways of going back pass through the
     * confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        showDialog();
    }

    void showDialog() {
        DialogGenerator dialogGenerator = new DialogGenerator(this,  new DialogButtonInterface() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                // Confirming discards the in-memory changes, since nothing is saved here, and
                // reopens the case list with the same sales flag under the "sales" extra.
                Intent intent = new Intent(ViewFarmerSfdcActivity.this, SfdcCaseEscalationActivity.class);
                intent.putExtra("sales", sales);
                startActivity(intent);
                ViewFarmerSfdcActivity.this.finish();
            }

            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dialogGenerator.showAlertDialog("Are you sure?", "You want to go back without saving", R.layout.dialog_general);
    }

    /**
     * Routes clicks by view id; the shared instance and the separate one on the send icon behave
     * the same, and unknown ids are only logged.
     */
    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_on_call:
                    ViewFarmerSfdcActivity.this.onClickOnCall();
                    break;
                case R.id.img_in_person:
                    ViewFarmerSfdcActivity.this.onClickInPerson();
                    break;
                case R.id.img_call:
                    ViewFarmerSfdcActivity.this.onClickCall();
                    break;
                case R.id.search:
                    ViewFarmerSfdcActivity.this.onClickSend();
                    break;
                default:
                    XLog.Log.i(TAG, "No selection");
                    break;
            }

        }
    }
}
