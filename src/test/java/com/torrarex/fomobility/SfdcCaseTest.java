/*
 * Walks the customer-case screens under Robolectric against StubServer. openChoice logs in and
 * picks a village; the cases screen lists that village's cases on a two-page pager, resolution at
 * index 0 and sales at 1; tapping a row opens the case; confirming an action sends it to the
 * server. Results are checked on the server, where syncRequest turns each posted case's
 * uniCaseAction into a caseActions record keyed by caseID, and in the local database. row and
 * collect flatten a list row's TextViews into strings, so whole rows can be compared with List.of.
 */
package com.torrarex.fomobility;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.db.SfdcIssue;
import com.torrarex.fomobility.services.SyncService;
import com.torrarex.fomobility.ui.FarmerMeetingChoiceActivity;
import com.torrarex.fomobility.ui.HomeScreenActivity;
import com.torrarex.fomobility.ui.SfdcCaseEscalationActivity;
import com.torrarex.fomobility.ui.SfdcResolutionFragment;
import com.torrarex.fomobility.ui.ViewFarmerSfdcActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Customer cases: the village's resolution and sales-lead cases, and the officer's action on one. */
@RunWith(RobolectricTestRunner.class)
public class SfdcCaseTest {

    @After
    public void end() throws Exception {
        Host.endProcess();
    }

    @Test
    public void villageCasesAreListedByTypeAndAResolvedCaseIsPosted() throws Exception {
        // a second Kollipara farmer's case, listed after P. Ramesh's
        StubServer.start();
        // StubServer.start() runs first because add() works on the server's data, which only start
        // loads; start returns at once if it already ran. keep gives the farmer its id, and
        // farmer.get("id") reads it back to link the case to that farmer.
        JsonObject farmer = StubServer.add("farmerList", JsonParser.parseString("{active: true, farmerName: \"G. Ravi\","
                + " contacts: [{type: MOBILE, data: \"9876500277\", countryCode: \"91\"}], villageCode: V01, tehsilCode: T01}").getAsJsonObject());
        // creationDateSfdc is set to now, as dateCases does for undated seeded cases, so the case
        // falls within the recent period the app lists.
        JsonObject leafCurl = StubServer.add("cases", JsonParser.parseString("{farmer_id: " + farmer.get("id") + ", priority: LOW,"
                + " status: ESCALATED_TO_L2, query: \"Leaf curl\", subquery: \"Curling in chilli\", crops: Chilli,"
                + " products: \"Fungistop 75 WP\", creationDateSfdc: " + System.currentTimeMillis() + "}").getAsJsonObject());
        FarmerMeetingChoiceActivity choice = openChoice("Kollipara");
        // 3 matches the rows asserted below: two resolution cases and one sales case for
        // Kollipara.
        assertEquals("3", ((TextView) choice.findViewById(R.id.txt_issue_count)).getText().toString());
        choice.findViewById(R.id.btn_cases).performClick();
        Host.settle();
        SfdcCaseEscalationActivity cases = (SfdcCaseEscalationActivity) Host.current;
        assertTrue(Host.texts(cases).containsAll(List.of("Cases", "Resolution", "Sales Lead")));
        ListView resolution = list(cases, 0);
        ListView sales = list(cases, 1);
        // A row is its texts in layout order, without the date header: name, phone, priority. The
        // seeded case comes before the one added here.
        assertEquals(List.of("P. Ramesh", "9876500201", "High"), row(resolution, 0));
        assertEquals(List.of("G. Ravi", "9876500277", "Low"), row(resolution, 1));
        assertEquals(List.of("P. Ramesh", "9876500201", "Medium"), row(sales, 0));
        // the search filters both tabs: by name, or by phone when it starts with a digit
        SearchView search = cases.findViewById(R.id.container_toolbar).findViewById(R.id.search);
        search.setQuery("B.", false);
        Host.until(() -> resolution.getAdapter().getCount() == 0 && sales.getAdapter().getCount() == 0, 5000);
        search.setQuery("9876500277", false);
        Host.until(() -> resolution.getAdapter().getCount() == 1 && sales.getAdapter().getCount() == 0, 5000);

        // With the filter leaving a single resolution row, a click at position 0 opens G. Ravi's
        // case; the clicked view may be null.
        resolution.performItemClick(null, 0, 0);
        Host.settle();
        ViewFarmerSfdcActivity view = (ViewFarmerSfdcActivity) Host.current;
        assertTrue(Host.texts(view).containsAll(List.of("Resolution", "G. Ravi", "Leaf curl", "Curling in chilli", "Fungistop 75 WP", "Issue Resolved")));
        // The choices are in person and the issue switch on; the view with id search is the send
        // button, and it shows a confirmation snapshot before anything is sent.
        view.findViewById(R.id.img_in_person).performClick();
        view.findViewById(R.id.switch_issue).performClick();
        view.findViewById(R.id.search).performClick();
        Dialog snapshot = ShadowDialog.getLatestDialog();
        assertEquals("Yes", ((TextView) snapshot.findViewById(R.id.issue_value)).getText().toString());
        assertEquals("In Person", ((TextView) snapshot.findViewById(R.id.fo_action_value)).getText().toString());
        snapshot.findViewById(R.id.btn_confirm).performClick();
        Host.settle();

        // Confirming returns to the home screen. The server's action for the case was copied by
        // syncRequest from the posted case's uniCaseAction, with caseID set to the case's id.
        assertSame(HomeScreenActivity.class, Host.current.getClass());
        JsonObject action = caseAction(leafCurl.get("id").getAsLong());
        assertEquals("IN_PERSON", action.get("action").getAsString());
        assertEquals("SOLVED", action.get("resolutionSalesStatus").getAsString());
        assertEquals("FO1001", action.get("foEmployeeCode").getAsString());
        // The added records are taken out under the StubServer.class lock that the stub's handler
        // and synchronized methods use, so no request is served halfway through. The farmer and
        // the action are removed by Gson value equality. The case is removed by id, because keep
        // merged the app's posted fields into it and raised its version, so it no longer equals
        // leafCurl.
        synchronized (StubServer.class) { // the server as the other tests know it
            assertTrue(StubServer.data().getAsJsonArray("farmerList").remove(farmer));
            assertTrue(StubServer.data().getAsJsonArray("cases").asList().removeIf(c -> c.getAsJsonObject().get("id").equals(leafCurl.get("id"))));
            assertTrue(StubServer.data().getAsJsonArray("caseActions").remove(action));
        }
        // The local case row is found by its server id and must hold the action and the resolved
        // flag, with nothing left to sync.
        SfdcIssue local = new BaseDAO(FoMobilityApplication.getDatabase()).getModelByResourceId(leafCurl.get("id").getAsLong(), SfdcIssue.class);
        assertEquals("IN_PERSON", local.getFoAction());
        assertTrue(local.getResolved());
        assertEquals(0, new SyncService().getCountOfUnsyncedSfdcIssues());
    }

    @Test
    public void aSalesCaseIsRefusedWithoutAnActionThenPostedNotPurchased() throws Exception {
        openChoice("Duggirala").findViewById(R.id.btn_cases).performClick();
        Host.settle();
        SfdcCaseEscalationActivity cases = (SfdcCaseEscalationActivity) Host.current;
        // Sales page, first row: Duggirala's sales case.
        list(cases, 1).performItemClick(null, 0, 0);
        Host.settle();
        ViewFarmerSfdcActivity view = (ViewFarmerSfdcActivity) Host.current;
        assertTrue(Host.texts(view).containsAll(List.of("Sales Escalation", "B. Lakshmi", "Product Purchased")));
        // sending before choosing on-call or in-person is refused
        view.findViewById(R.id.search).performClick();
        // Dismissing the alert keeps the case screen current; no action for case 1002 reaches the
        // server, and nothing is queued locally.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Please select action", ((TextView) alert.findViewById(R.id.txt_message)).getText().toString());
        alert.findViewById(R.id.btn_ok).performClick();
        Host.settle();
        assertSame(view, Host.current);
        assertNull(caseAction(1002));
        assertEquals(0, new SyncService().getCountOfUnsyncedSfdcIssues());

        // With on call chosen and the issue switch left off, the snapshot shows No and the posted
        // action is ON_CALL with NOT_PURCHASED. syncRequest deletes any earlier action with this
        // caseID before keeping the new one.
        view.findViewById(R.id.img_on_call).performClick();
        view.findViewById(R.id.search).performClick();
        Dialog snapshot = ShadowDialog.getLatestDialog();
        assertEquals("No", ((TextView) snapshot.findViewById(R.id.issue_value)).getText().toString());
        snapshot.findViewById(R.id.btn_confirm).performClick();
        Host.settle();
        JsonObject action = caseAction(1002);
        assertEquals("ON_CALL", action.get("action").getAsString());
        assertEquals("NOT_PURCHASED", action.get("resolutionSalesStatus").getAsString());
    }

    /** Logs in, taps the farmer one-to-one row, changes the village in the location dialog and lands on the choice. */
    private static FarmerMeetingChoiceActivity openChoice(String village) {
        Host.login().findViewById(R.id.lnr_farmer_one_to_one).performClick();
        // The location dialog's change button opens the village list; every row whose texts
        // include the village name is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnChange).performClick();
        Host.settle();
        ListView villages = Host.current.findViewById(R.id.list_village);
        for (int i = 0; i < villages.getAdapter().getCount(); i++) {
            if (row(villages, i).contains(village)) {
                villages.performItemClick(null, i, i);
            }
        }
        Host.settle();
        return (FarmerMeetingChoiceActivity) Host.current;
    }

    private static ListView list(SfdcCaseEscalationActivity cases, int tab) {
        ViewPager pager = cases.findViewById(R.id.view_pager);
        // The pager's adapter is cast to FragmentStatePagerAdapter and asked for the page at the
        // index; the fragment's sfdcListView field is the list returned.
        return ((SfdcResolutionFragment) ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab)).sfdcListView;
    }

    /** The texts of a list row other than its date header. */
    private static List<String> row(ListView list, int position) {
        List<String> out = new java.util.ArrayList<>();
        // getView with a null convertView builds a fresh row for the position instead of reusing
        // one.
        collect(list.getAdapter().getView(position, null, list), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Depth first, a view before its children, so the strings come in layout order; only views
        // with the txt_date id are left out.
        if (v instanceof TextView && v.getId() != R.id.txt_date) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The server's kept action for the case, or null. */
    private static JsonObject caseAction(long caseId) {
        // caseID is compared as a long with the id of the case the app posted; the first match is
        // returned.
        for (JsonElement action : StubServer.data().getAsJsonArray("caseActions")) {
            if (action.getAsJsonObject().get("caseID").getAsLong() == caseId) {
                return action.getAsJsonObject();
            }
        }
        return null;
    }
}
