/*
 * Robolectric tests for organised and unorganised meetings. Each test logs in, opens
 * OrganizedUnorganizedMeetingActivity from its dashboard row with the first village, and adds crop
 * and product entries through the picker dialogs. It then checks the snapshot dialog, the newest
 * records in the stub server's lists, the local database and the SyncData rows. Entries are also
 * removed by swiping, and edited by tapping them and going through OrgUnorgAddCropProductActivity.
 * Rows are compared by the visible, non-empty texts of their views.
 */
package com.torrarex.fomobility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.Meeting;
import com.torrarex.fomobility.db.SyncData;
import com.torrarex.fomobility.ui.OrgUnorgAddCropProductActivity;
import com.torrarex.fomobility.ui.OrganizedUnorganizedMeetingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Organised and unorganised meetings, from their dashboard rows; entries edited in OrgUnorgAddCropProductActivity. */
@RunWith(RobolectricTestRunner.class)
public class OrgUnorgMeetingTest {

    /**
     * Here end only ends the process; this class does not restore the stub server's data.
     */
    @After
    public void end() throws Exception {
        Host.endProcess();
    }

    @Test
    public void organisedMeetingIsShownInItsSnapshotStoredPostedAndBothPhotosUploaded() throws Exception {
        Activity meeting = open(R.id.lnr_organized_meeting);
        addEntry(meeting, R.id.add_org_entry, "Cotton", "Kropguard 50 WG", "Fungistop 75 WP");
        meeting.findViewById(R.id.img_farmers_attended).performClick();
        Dialog count = ShadowDialog.getLatestDialog();
        ((EditText) count.findViewById(R.id.num_farmers)).setText("25");
        count.findViewById(R.id.ok).performClick();
        // The AV van switch is turned on; both the snapshot and the posted avVan flag must show
        // it.
        meeting.findViewById(R.id.switch_av_van).performClick();
        meeting.findViewById(R.id.img_event_photo).performClick();
        Host.takePhoto(meeting);
        meeting.findViewById(R.id.img_attendance_photo).performClick();
        Host.takePhoto(meeting);
        meeting.findViewById(R.id.check).performClick();

        // Before anything is stored, the snapshot dialog repeats the entered values. An entry row
        // shows its crop and then its products, joined with a comma.
        Dialog snapshot = ShadowDialog.getLatestDialog();
        assertEquals("Yes", text(snapshot.findViewById(R.id.edt_avvan)));
        assertEquals("25", text(snapshot.findViewById(R.id.edt_farmer_number)));
        assertEquals(Arrays.asList("Cotton", "Kropguard 50 WG, Fungistop 75 WP"), row(snapshot.findViewById(R.id.list_org_entry), 0));
        snapshot.findViewById(R.id.btn_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_yes).performClick();
        Host.settle();

        JsonObject posted = last("organisedMeetings");
        assertEquals(25, posted.get("numberOfAttendees").getAsInt());
        assertTrue(posted.get("avVan").getAsBoolean());
        assertTrue(posted.get("tmAttended").getAsBoolean());
        JsonObject crop = posted.getAsJsonArray("cropGrownVisitList").get(0).getAsJsonObject();
        assertEquals(1, crop.getAsJsonObject("crop").get("id").getAsLong());
        assertEquals("[\"P001\",\"P002\"]", codes(crop.getAsJsonArray("materialGrps")));
        // The local meeting is found by the server's id, which the app stored as its resource id.
        Meeting stored = new BaseDAO(FoMobilityApplication.getDatabase()).getModelByResourceId(posted.get("id").getAsLong(), Meeting.class);
        assertEquals("ORGANISED_MEETING", stored.getMeetingType());
        // No SyncData row of type Meeting remains once the meeting has been posted.
        assertTrue(meetingLedger().isEmpty());
        // on the 201 the attendance sheet and the event photo go up in one request, as two JPEG parts
        Host.until(() -> posted.has("mediaIds"), 20000);
        JsonArray media = posted.getAsJsonArray("mediaIds");
        assertEquals(2, media.size());
        for (JsonElement id : media) {
            byte[] jpeg = StubServer.file("media/" + id.getAsLong());
            // 0xFF 0xD8 is the JPEG start-of-image marker, so each uploaded file begins as a JPEG.
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
        }
    }

    @Test
    public void anEmptyFarmerCountIsRefusedAndTheMeetingNotSaved() {
        Activity meeting = open(R.id.lnr_organized_meeting);
        addEntry(meeting, R.id.add_org_entry, "Paddy", "Pestaway Gold");
        meeting.findViewById(R.id.img_farmers_attended).performClick();
        Dialog count = ShadowDialog.getLatestDialog();
        count.findViewById(R.id.ok).performClick();
        // With an empty count, ok sets an error and the dialog stays open. Cancel then leaves the
        // label unchanged.
        assertEquals("Please enter a valid input!", String.valueOf(((EditText) count.findViewById(R.id.num_farmers)).getError()));
        assertTrue(count.isShowing());
        count.findViewById(R.id.cancel).performClick();
        assertEquals("Farmers Attended", text(meeting.findViewById(R.id.txt_farmers_attended)));

        meeting.findViewById(R.id.check).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        // Saving with no count is refused with an alert dialog.
        assertEquals("Please Enter the Number of Farmer Attendees.", text(alert.findViewById(R.id.txt_message)));
    }

    @Test
    public void unorganisedMeetingWithAnUnknownPhoneCreatesAndSendsTheFarmerFirst() throws Exception {
        Activity meeting = open(R.id.lnr_unorganized_meeting);
        addEntry(meeting, R.id.add_unorg_entry, "Paddy", "Fungistop 75 WP");
        ((EditText) meeting.findViewById(R.id.edt_farmer_number)).setText("12");
        ((EditText) meeting.findViewById(R.id.edt_farmer_contact)).setText("9876500299");
        TextView name = meeting.findViewById(R.id.edt_farmer_name);
        // A phone number not yet known makes the name field visible and editable.
        assertEquals(View.VISIBLE, name.getVisibility());
        assertTrue(name.isEnabled());
        name.setText("K. Suresh");
        meeting.findViewById(R.id.switch_av_van).performClick();
        meeting.findViewById(R.id.check).performClick();

        Dialog snapshot = ShadowDialog.getLatestDialog();
        assertEquals("9876500299", text(snapshot.findViewById(R.id.edt_phone_number)));
        assertEquals("12", text(snapshot.findViewById(R.id.edt_farmer_number)));
        assertEquals("K. Suresh", text(snapshot.findViewById(R.id.edt_farmer_name)));
        snapshot.findViewById(R.id.btn_next).performClick();
        // logout_no makes tmAttended false.
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_no).performClick();
        Host.settle();

        JsonObject farmer = last("farmerList");
        assertEquals("9876500299", farmer.getAsJsonArray("contacts").get(0).getAsJsonObject().get("data").getAsString());
        assertEquals("K. Suresh", farmer.get("farmerName").getAsString());
        JsonObject posted = last("unOrganisedMeetings");
        assertEquals(12, posted.get("numberOfAttendees").getAsInt());
        assertFalse(posted.get("tmAttended").getAsBoolean());
        assertTrue(posted.get("avVan").getAsBoolean());
        assertEquals(2, posted.getAsJsonArray("cropGrownVisitList").get(0).getAsJsonObject().getAsJsonObject("crop").get("id").getAsLong());
        // the farmer went first: the server numbered it first, and the meeting names it by its server id
        assertTrue(farmer.get("id").getAsLong() < posted.get("id").getAsLong());
        assertEquals(farmer.get("id").getAsLong(), posted.getAsJsonObject("entityTO").get("id").getAsLong());
        Farmer local = new BaseDAO(FoMobilityApplication.getDatabase()).getModelByResourceId(farmer.get("id").getAsLong(), Farmer.class);
        assertEquals("K. Suresh", local.getName());
        assertTrue(meetingLedger().isEmpty());
    }

    @Test
    public void swipingAnEntryAwayRemovesItAndOffersItsCropAgain() {
        Activity meeting = open(R.id.lnr_unorganized_meeting);
        addEntry(meeting, R.id.add_unorg_entry, "Cotton", "Kropguard 50 WG");
        addEntry(meeting, R.id.add_unorg_entry, "Paddy", "Fungistop 75 WP");
        ListView entries = meeting.findViewById(R.id.list_unorg_entry);
        // Event times are based on the current uptime. The move goes from x=10 to x=250 within 50
        // ms, a mostly horizontal swipe across the first entry.
        long t = SystemClock.uptimeMillis();
        entries.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        entries.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250, 12, 0));
        entries.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_yes).performClick();

        // After the delete is confirmed, only the second entry is left. Its crop, cotton, is
        // offered again by "+ add".
        assertEquals(1, entries.getAdapter().getCount());
        assertEquals(Arrays.asList("Paddy", "Fungistop 75 WP"), row(entries, 0));
        meeting.findViewById(R.id.add_unorg_entry).performClick();
        assertTrue(Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).contains("Cotton"));
    }

    @Test
    public void tappingAnEntryEditsItInOrgUnorgAddCropProductActivityAndItsRowTakesTheResult() {
        Activity meeting = open(R.id.lnr_organized_meeting);
        addEntry(meeting, R.id.add_org_entry, "Cotton", "Kropguard 50 WG");
        addEntry(meeting, R.id.add_org_entry, "Paddy", "Fungistop 75 WP");
        ListView entries = meeting.findViewById(R.id.list_org_entry);
        // The second entry is tapped. Its row must take the edited crop and product while the
        // first row stays unchanged.
        entries.performItemClick(null, 1, 1);
        Host.settle();

        Activity edit = Host.current;
        assertEquals(OrgUnorgAddCropProductActivity.class, edit.getClass());
        // Chilli is picked and then added; the product list is read after the settle that follows.
        pick(edit.findViewById(R.id.crop_list), "Chilli");
        edit.findViewById(R.id.button_add).performClick();
        Host.settle();
        ListView products = edit.findViewById(R.id.product_list);
        pick(products, "Pestaway Gold");
        edit.findViewById(R.id.button_done).performClick();
        Host.settle();

        assertEquals(meeting, Host.current);
        assertEquals(2, entries.getAdapter().getCount());
        assertEquals(Arrays.asList("Cotton", "Kropguard 50 WG"), row(entries, 0));
        assertEquals(Arrays.asList("Chilli", "Pestaway Gold"), row(entries, 1));
        // "+ add" offers the entry's former crop again, and not its new one
        meeting.findViewById(R.id.add_org_entry).performClick();
        assertEquals(Arrays.asList("Paddy"), Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
    }

    /** Logs in, taps the dashboard row and, as no village is chosen yet, picks the first one. */
    private static Activity open(int row) {
        // Host.login returns the dashboard screen that holds the row.
        Host.login().findViewById(row).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnChange).performClick();
        Host.settle();
        ((ListView) Host.current.findViewById(R.id.list_village)).performItemClick(null, 0, 0);
        Host.settle();
        assertEquals(OrganizedUnorganizedMeetingActivity.class, Host.current.getClass());
        return Host.current;
    }

    /** Adds an entry through the crop and product pickers. */
    private static void addEntry(Activity meeting, int addId, String crop, String... products) {
        meeting.findViewById(addId).performClick();
        AlertDialog crops = ShadowAlertDialog.getLatestAlertDialog();
        // Picking a crop opens the product dialog, so the newest alert dialog after the click is
        // the product list.
        shadowOf(crops).clickOnItem(Arrays.asList(shadowOf(crops).getItems()).indexOf(crop));
        AlertDialog productDialog = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> names = Arrays.asList(shadowOf(productDialog).getItems());
        for (String p : products) {
            shadowOf(productDialog).clickOnItem(names.indexOf(p));
        }
        // The positive button adds the entry with the ticked products.
        productDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    /** Taps the list item whose view shows the name. */
    private static void pick(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(name)) {
                // The position is also passed as the row id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private static List<String> row(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Only visible TextViews with text count, so hidden or blank fields do not change a row's
        // list. For example, an entry row gives ["Cotton", "Kropguard 50 WG"].
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0) {
            out.add(text(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static JsonObject last(String list) {
        JsonArray records = StubServer.data().getAsJsonArray(list);
        // The newest record is the last one in the list. An empty list throws.
        return records.get(records.size() - 1).getAsJsonObject();
    }

    private static String codes(JsonArray products) {
        JsonArray codes = new JsonArray();
        // Gives the codes as JSON text in array order, for example ["P001","P002"].
        products.forEach(p -> codes.add(p.getAsJsonObject().get("materialCode")));
        return codes.toString();
    }

    @SuppressWarnings("unchecked")
    private static List<SyncData> meetingLedger() throws Exception {
        List<SyncData> rows = new BaseDAO(FoMobilityApplication.getDatabase()).getAllModelList(SyncData.class);
        rows.removeIf(r -> !"Meeting".equals(r.getDataType()));
        return rows;
    }
}
