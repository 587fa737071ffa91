/*
 * Robolectric tests that drive the app's dashboard rows, lists and dialogs to record farmer
 * one-to-one meetings, retailer visits and field days, then check the local database and what the
 * stub server received. Before each test keepServer starts the stub server and takes a deep copy
 * of its data; after it, end brings the network back if a test took it down, uninstalls
 * HostPlayServices, ends the process and puts every server list back as it was. The helpers find
 * list rows by the texts their views show, act on the newest dialog through Robolectric shadows,
 * and read server records and the app's stored server ids. Waits for the sender go through
 * Host.until, polling a condition with a limit of 20000.
 */
package com.torrarex.fomobility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dao.CustomerDAO;
import com.torrarex.fomobility.dao.MeetingDAO;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.Meeting;
import com.torrarex.fomobility.db.RelMeetingCrop;
import com.torrarex.fomobility.services.SyncService;
import com.torrarex.fomobility.ui.FieldDayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Farmer one-to-one meeting, retailer visit, field day, each from its dashboard row, and the meeting
 * sender that posts them, removes crops grown and, on the server's answer, uploads their photos.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest {

    /** The server's records before the test: the test's records and changes to them are taken back after it. */
    private JsonObject serverBefore;
    /** The network is down: the reliable-messaging queue, which outlives the test, must see it up again. */
    private static boolean offline;

    /**
     * Runs before every test. The copy is deep because tests change the live arrays inside
     * StubServer.data(); a shallow copy would share those arrays, and nothing would be left to
     * restore. It is read under the StubServer class lock, which end and record also take.
     */
    @Before
    public void keepServer() {
        StubServer.start();
        synchronized (StubServer.class) {
            serverBefore = StubServer.data().deepCopy();
        }
    }

    @After
    public void end() throws Exception {
        // The network comes back before the process ends, so whatever is still queued sees it up.
        if (offline) {
            network(true);
        }
        HostPlayServices.uninstall();
        Host.endProcess();
        synchronized (StubServer.class) {
            JsonObject data = StubServer.data();
            // Drops any top-level list that a test created and that did not exist before it.
            data.keySet().removeIf(list -> !serverBefore.has(list));
            // Each array list is replaced by its snapshot. For example, farmerList with the farmer
            // that addFarmerGrowingCotton added goes back to its earlier records. Members that are
            // not arrays are left as the test left them.
            for (Map.Entry<String, JsonElement> list : serverBefore.entrySet()) {
                if (list.getValue().isJsonArray()) {
                    data.add(list.getKey(), list.getValue());
                }
            }
        }
    }

    /**
     * HostPlayServices is installed here, so the sender waits for a GPS fix before it posts.
     */
    @Test
    public void farmerOneToOneMeetingIsStoredAndPostedWithTheGpsFix() throws Exception {
        HostPlayServices.install();
        addFarmerGrowingCotton();
        Host.login();
        Activity choice = fromDashboard(R.id.lnr_farmer_one_to_one, "Kollipara");
        // The issue count on the choice screen must match openCases for village V01, counted from
        // the server's data.
        assertEquals(String.valueOf(openCases("V01")), text(choice, R.id.txt_issue_count));
        choice.findViewById(R.id.btn_meeting).performClick();
        Host.settle();
        Activity screen = Host.current;
        ListView farmers = screen.findViewById(R.id.listview);
        // Searching "B." hides the farmer and "m." finds him, so the filter matches a lowercase
        // query against the capitalised name.
        search(screen, "B.");
        assertEquals(-1, position(farmers, "M. Gopal"));
        search(screen, "m.");
        assertTrue(position(farmers, "M. Gopal") >= 0);
        // the list's click clears the search first; Robolectric filters at once (a device later), so pick unfiltered
        search(screen, "");
        farmers.performItemClick(null, position(farmers, "M. Gopal"), 0);
        Host.settle();
        // A farmer with no meeting yet shows "-" as the last visit date.
        assertEquals("-", text(screen, R.id.txt_last_visit_date_value));
        ListView grown = screen.findViewById(R.id.lst_crops);
        // The only crop listed is the cotton from the server record built in
        // addFarmerGrowingCotton.
        assertEquals(1, grown.getAdapter().getCount());
        assertEquals(0, position(grown, "Cotton"));

        screen.findViewById(R.id.fab_add_meeting).performClick();
        Host.settle();
        Activity crop = Host.current;
        touch(crop.findViewById(R.id.editText1));
        pick("Paddy");
        touch(crop.findViewById(R.id.editText2));
        check("Kropguard 50 WG");
        EditText acres = crop.findViewById(R.id.editText3);
        // An acreage of 0 is refused with a field error and no crop is added; the same form is
        // then accepted with 2.5.
        acres.setText("0");
        crop.findViewById(R.id.btn_add_meeting).performClick();
        assertEquals("This field can not be 0", String.valueOf(acres.getError()));
        acres.setText("2.5");
        crop.findViewById(R.id.btn_add_meeting).performClick();
        Host.settle();
        assertEquals(2, grown.getAdapter().getCount());
        assertTrue(position(grown, "Paddy") >= 0);

        // Save, then next, then logout_yes. The yes answer is what makes tmAttended true in the
        // posted record.
        screen.findViewById(R.id.check).performClick();
        click(R.id.btn_next);
        click(R.id.logout_yes);
        Host.settle();
        assertEquals("Meeting Added", ShadowToast.getTextOfLatestToast());
        Meeting meeting = newestMeeting();
        assertEquals("ONE_TO_ONE", meeting.getMeetingType());
        // The stored meeting keeps the crop and acreage that were entered, plus the product code
        // that the chosen product maps to.
        List<RelMeetingCrop> crops = new MeetingDAO(FoMobilityApplication.getDatabase()).getRelCropsByMeetingId(meeting.getId());
        assertEquals("Paddy", crops.get(0).getCrop().getName());
        assertEquals(2.5, crops.get(0).getAcre(), 0);
        assertEquals("P001", new MeetingDAO(FoMobilityApplication.getDatabase()).getRelProductByRelCrop(crops.get(0).getId()).get(0).getProduct().getCode());
        // the sender waits for a fix of the GPS
        assertEquals(1, new SyncService().getCountOfUnsyncedFarmerOneToOneMeeting());

        // Only once the fix arrives does the sender post. serverId stays 0 until the server has
        // answered.
        Host.gpsFix(16.31, 80.44);
        Host.until(() -> serverId(meeting) != 0, 20000);
        assertEquals(0, new SyncService().getCountOfUnsyncedFarmerOneToOneMeeting());
        JsonObject posted = record("farmerOneToOnes", serverId(meeting));
        assertEquals("ONE_TO_ONE", lastRequest("farmerOneToOnes").get("type").getAsString());
        assertEquals(16.31, posted.getAsJsonObject("address").get("latitude").getAsDouble(), 0);
        assertEquals(80.44, posted.getAsJsonObject("address").get("longitude").getAsDouble(), 0);
        // 7901 is the server id that addFarmerGrowingCotton gave the farmer, so the meeting names
        // him by his server id.
        assertEquals(7901, posted.getAsJsonObject("entityTO").get("id").getAsLong());
        JsonObject visit = posted.getAsJsonArray("cropGrownVisitList").get(0).getAsJsonObject();
        assertEquals(2, visit.getAsJsonObject("crop").get("id").getAsLong());
        assertEquals(2.5, visit.get("acres").getAsDouble(), 0);
        assertEquals("P001", visit.getAsJsonArray("materialGrps").get(0).getAsJsonObject().get("materialCode").getAsString());
        assertTrue(posted.get("tmAttended").getAsBoolean());
    }

    /**
     * Without Play Services and with the network down, a farmer added on the device and his
     * meeting both wait. When the network is up, the farmer is posted and the meeting refers to
     * his new server id.
     */
    @Test
    public void aNewFarmersMeetingWaitsForTheFarmersMessage() throws Exception {
        Host.login();
        fromDashboard(R.id.lnr_farmer_one_to_one, "Kollipara").findViewById(R.id.btn_meeting).performClick();
        Host.settle();
        Activity screen = Host.current;
        network(false);
        screen.findViewById(R.id.btn_fab).performClick();
        Host.settle();
        Activity add = Host.current;
        ((EditText) add.findViewById(R.id.edt_name)).setText("K Venkat");
        ((EditText) add.findViewById(R.id.edt_contact_number)).setText("9876509902");
        ((EditText) add.findViewById(R.id.edt_pin_code)).setText("522304");
        ((EditText) add.findViewById(R.id.edt_area)).setText("3");
        add.findViewById(R.id.img_add_farmer).performClick();
        Host.settle();
        ListView farmers = screen.findViewById(R.id.listview);
        farmers.performItemClick(null, position(farmers, "K Venkat"), 0);
        Host.settle();
        screen.findViewById(R.id.fab_add_meeting).performClick();
        Host.settle();
        Activity crop = Host.current;
        touch(crop.findViewById(R.id.editText1));
        pick("Chilli");
        touch(crop.findViewById(R.id.editText2));
        check("Pestaway Gold");
        ((EditText) crop.findViewById(R.id.editText3)).setText("1.5");
        crop.findViewById(R.id.btn_add_meeting).performClick();
        Host.settle();
        screen.findViewById(R.id.check).performClick();
        click(R.id.btn_next);
        // logout_no records that the TM did not attend.
        click(R.id.logout_no);
        Host.settle();
        Meeting meeting = newestMeeting();
        assertEquals(1, new SyncService().getCountOfUnsyncedFarmers());
        assertEquals(1, new SyncService().getCountOfUnsyncedFarmerOneToOneMeeting());

        network(true);
        Host.until(() -> serverId(meeting) != 0, 20000);
        // The local farmer's resource id is his id on the server, and the meeting's entityTO must
        // carry that id.
        long farmer = new CustomerDAO(FoMobilityApplication.getDatabase()).getFarmerById(farmerId("K Venkat")).getResourceId();
        assertEquals("9876509902", record("farmerList", farmer).getAsJsonArray("contacts").get(0).getAsJsonObject().get("data").getAsString());
        assertEquals(farmer, record("farmerOneToOnes", serverId(meeting)).getAsJsonObject("entityTO").get("id").getAsLong());
    }

    /**
     * The swipe is a down event at x=10 and a move to x=200 on the same row height. The item click
     * that follows opens the delete confirmation.
     */
    @Test
    public void swipingACropAwayRemovesItAndPostsTheRemoval() throws Exception {
        addFarmerGrowingCotton();
        Host.login();
        fromDashboard(R.id.lnr_farmer_one_to_one, "Kollipara").findViewById(R.id.btn_meeting).performClick();
        Host.settle();
        Activity screen = Host.current;
        ListView farmers = screen.findViewById(R.id.listview);
        farmers.performItemClick(null, position(farmers, "M. Gopal"), 0);
        Host.settle();
        ListView crops = screen.findViewById(R.id.lst_crops);
        int cotton = position(crops, "Cotton");
        crops.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        crops.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 20, 0));
        crops.performItemClick(null, cotton, 0);
        assertEquals("You want to delete this item", text(ShadowDialog.getLatestDialog(), R.id.txt_message));
        click(R.id.logout_yes);
        Host.settle();
        assertEquals(-1, position(crops, "Cotton"));
        // The crop is removed from the local database at once; the server loses it later, when the
        // sender has posted the removal.
        assertTrue(new MeetingDAO(FoMobilityApplication.getDatabase()).getRelFarmerCropsByFarmerId(farmerId("M. Gopal")).isEmpty());
        // Crop id 1 is the cotton in the server record that addFarmerGrowingCotton built.
        Host.until(() -> !grows(7901, 1), 20000);
    }

    /**
     * Play Services is not installed in this test.
     */
    @Test
    public void retailerVisitIsPostedAndItsShopPhotoUploadedWithoutPlayServices() throws Exception {
        Activity screen = visitSriSaiAgroTraders();
        // Saving is refused first when no products are chosen, then when the shop photo is
        // missing.
        screen.findViewById(R.id.check).performClick();
        assertEquals("Please add a new meeting first", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.img_products).performClick();
        check("Kropguard 50 WG", "Pestaway Gold");
        screen.findViewById(R.id.check).performClick();
        assertEquals("Please add a Shop Photo!", ShadowToast.getTextOfLatestToast());
        saveVisitWithShopPhoto(screen);

        // with no Play Services on the device the sender cannot get a fix: it posts the visit without an address
        Meeting visit = newestMeeting();
        assertEquals("RETAILER_VISIT", visit.getMeetingType());
        // The server id alone is not enough to wait on; mediaIds only appear once the photo has
        // been uploaded after the server's answer.
        Host.until(() -> serverId(visit) != 0 && record("retailerOneToOnes", serverId(visit)).has("mediaIds"), 20000);
        JsonObject posted = record("retailerOneToOnes", serverId(visit));
        assertEquals("RETAILER_VISIT", lastRequest("retailerOneToOnes").get("type").getAsString());
        assertEquals(601, posted.getAsJsonObject("entityTO").get("id").getAsLong());
        // Product codes come back in the order the products were ticked.
        assertEquals("[P001, P003]", codes(posted.getAsJsonArray("materialGrps")).toString());
        assertFalse(posted.has("cropGrownVisitList"));
        assertFalse(posted.has("address"));
        assertFalse(posted.get("tmAttended").getAsBoolean());
        // The uploaded photo is stored on the server under media/ followed by its media id, and it
        // must not be empty.
        assertTrue(StubServer.file("media/" + posted.getAsJsonArray("mediaIds").get(0).getAsLong()).length > 0);
        assertEquals(0, new SyncService().getCountOfUnsyncedRetailerOneToOneMeeting());
    }

    /**
     * Play Services is installed but no fix is ever given. At 59 seconds the visit is still
     * unsynced; the extra second reaches the one-minute mark, and the sender then posts without an
     * address.
     */
    @Test
    public void withTheGpsOnButNoFixTheVisitIsPostedAMinuteLaterWithoutAnAddress() throws Exception {
        HostPlayServices.install();
        Activity screen = visitSriSaiAgroTraders();
        screen.findViewById(R.id.img_products).performClick();
        check("Kropguard 50 WG");
        saveVisitWithShopPhoto(screen);
        Meeting visit = newestMeeting();
        shadowOf(Looper.getMainLooper()).idleFor(59, TimeUnit.SECONDS);
        Host.settle();
        assertEquals(1, new SyncService().getCountOfUnsyncedRetailerOneToOneMeeting());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Host.until(() -> serverId(visit) != 0, 20000);
        assertFalse(record("retailerOneToOnes", serverId(visit)).has("address"));
    }

    @Test
    public void fieldDayIsPostedWithItsPhotoAndAnEmptyFarmerCountIsRefused() throws Exception {
        Host.login();
        Activity list = fromDashboard(R.id.lnr_field_day, "Kollipara");
        ListView farmers = list.findViewById(R.id.listview);
        farmers.performItemClick(null, position(farmers, "P. Ramesh"), 0);
        Host.settle();
        Activity day = Host.current;
        assertEquals("Field Day", ((androidx.appcompat.widget.Toolbar) day.findViewById(R.id.toolbar)).getTitle().toString());
        day.findViewById(R.id.img_crop).performClick();
        pick("Cotton");
        day.findViewById(R.id.img_products).performClick();
        check("Fungistop 75 WP");
        day.findViewById(R.id.check).performClick();
        // Saving without a farmer count shows an alert dialog, which btn_ok closes.
        assertEquals("Please Enter the Number of Farmers.", text(ShadowDialog.getLatestDialog(), R.id.txt_message));
        click(R.id.btn_ok);
        day.findViewById(R.id.img_farmers).performClick();
        EditText count = ShadowDialog.getLatestDialog().findViewById(R.id.num_farmers);
        // Pressing ok with the count field empty sets FieldDayActivity's empty-count error on the
        // field.
        click(R.id.ok);
        assertEquals(FieldDayActivity.FARMERS_ATTENDED_ERROR_EMPTY, String.valueOf(count.getError()));
        count.setText("25");
        click(R.id.ok);
        day.findViewById(R.id.img_photo).performClick();
        click(R.id.txt_gallery);
        pickFromGallery(day);

        // the GPS is off: the sender posts at once, without an address
        Host.gps(false);
        day.findViewById(R.id.check).performClick();
        click(R.id.btn_next);
        click(R.id.logout_yes);
        Host.settle();
        // After saving, the field day screen finishes.
        assertTrue(day.isFinishing());
        Meeting fieldDay = newestMeeting();
        assertEquals("FIELD_DAY", fieldDay.getMeetingType());
        // As with the retailer visit, the wait covers both the server's answer and the photo
        // upload.
        Host.until(() -> serverId(fieldDay) != 0 && record("fieldDays", serverId(fieldDay)).has("mediaIds"), 20000);
        JsonObject posted = record("fieldDays", serverId(fieldDay));
        assertEquals("FIELD_DAY", lastRequest("fieldDays").get("type").getAsString());
        assertEquals(25, posted.get("numberOfAttendees").getAsInt());
        assertEquals(701, posted.getAsJsonObject("entityTO").get("id").getAsLong());
        JsonObject grown = posted.getAsJsonArray("cropGrownVisitList").get(0).getAsJsonObject();
        assertEquals(1, grown.getAsJsonObject("crop").get("id").getAsLong());
        assertEquals("[P002]", codes(grown.getAsJsonArray("materialGrps")).toString());
        assertFalse(posted.has("address"));
        assertTrue(posted.has("callClose"));
    }

    /** A farmer of Kollipara growing cotton, on the server as another user would have added him. */
    private static void addFarmerGrowingCotton() {
        // Gives the farmer server id 7901 in village V01 and a cotton crop with id 1; other tests
        // look for exactly these values.
        StubServer.add("farmerList", JsonParser.parseString("{\"id\": 7901, \"version\": 1, \"active\": true, \"farmerName\": \"M. Gopal\","
                + " \"contacts\": [{\"type\": \"MOBILE\", \"data\": \"9876509901\", \"countryCode\": \"91\"}],"
                + " \"villageCode\": \"V01\", \"tehsilCode\": \"T01\", \"address\": {\"addressLine1\": \"Canal road\", \"pinCode\": \"522304\"},"
                + " \"pinCode\": \"522304\", \"totalCultivatedArea\": 6.0,"
                + " \"cropGrowns\": [{\"id\": 7801, \"acres\": 3.0, \"crop\": {\"id\": 1, \"name\": \"Cotton\"}, \"materialGrps\": [{\"id\": 503}]}]}")
                .getAsJsonObject());
    }

    /** Picks a JPEG in the gallery the app opened. */
    private static void pickFromGallery(Activity screen) throws Exception {
        Host.settle();
        // Host.OUTSIDE collects the intents the app sent outside itself. The newest one must be
        // the gallery pick.
        Intent gallery = Host.OUTSIDE.get(Host.OUTSIDE.size() - 1);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File jpeg = File.createTempFile("gallery", ".jpg");
        // Writes a real 40 by 30 RGB JPEG to a temporary file, so the app receives a decodable
        // image.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // Hands the file's URI back to the screen as the gallery's OK result.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        Host.settle();
    }

    /** Taps a dashboard row; in the location dialog changes the village to the one named; returns the row's screen. */
    /** Logs in and opens the retailer visit of Sri Sai Agro Traders (Kollipara). */
    private static Activity visitSriSaiAgroTraders() {
        Host.login();
        Activity screen = fromDashboard(R.id.lnr_retailer_one_to_one, "Kollipara");
        ListView retailers = screen.findViewById(R.id.listview);
        retailers.performItemClick(null, position(retailers, "Sri Sai Agro Traders"), 0);
        Host.settle();
        return screen;
    }

    /** The shop photo from the camera, then save, next and "the TM did not attend". */
    private static void saveVisitWithShopPhoto(Activity screen) throws Exception {
        screen.findViewById(R.id.img_event_photo).performClick();
        Host.takePhoto(screen);
        screen.findViewById(R.id.check).performClick();
        click(R.id.btn_next);
        click(R.id.logout_no);
        Host.settle();
    }

    /**
     * Taps the dashboard row, presses btnChange in the dialog that opens, and picks the village
     * whose list row shows that text. It returns whatever screen is current after settling.
     */
    private static Activity fromDashboard(int row, String village) {
        Host.current.findViewById(row).performClick();
        click(R.id.btnChange);
        Host.settle();
        ListView villages = Host.current.findViewById(R.id.list_village);
        villages.performItemClick(null, position(villages, village), 0);
        Host.settle();
        return Host.current;
    }

    /** The server's open cases (no action taken) of the farmers of a village: the count the app shows. */
    private static int openCases(String villageCode) {
        // Worked example: if the farmers of V01 have two cases and caseActions names one of them,
        // the result is 1. A case only counts when its farmer_id belongs to the village and its id
        // is not in caseActions.
        JsonObject data = StubServer.data();
        List<Long> farmers = new ArrayList<>();
        for (JsonElement farmer : data.getAsJsonArray("farmerList")) {
            if (villageCode.equals(farmer.getAsJsonObject().get("villageCode").getAsString())) {
                farmers.add(farmer.getAsJsonObject().get("id").getAsLong());
            }
        }
        List<Long> acted = new ArrayList<>();
        for (JsonElement action : data.getAsJsonArray("caseActions")) {
            acted.add(action.getAsJsonObject().get("caseID").getAsLong());
        }
        int open = 0;
        for (JsonElement c : data.getAsJsonArray("cases")) {
            JsonObject sfdc = c.getAsJsonObject();
            open += farmers.contains(sfdc.get("farmer_id").getAsLong()) && !acted.contains(sfdc.get("id").getAsLong()) ? 1 : 0;
        }
        return open;
    }

    private static void search(Activity screen, String text) {
        ((SearchView) screen.findViewById(R.id.search)).setQuery(text, false);
        Host.settle();
    }

    /** Clicks a view of the dialog on top. */
    private static void click(int id) {
        // The main looper is idled so that work posted by the click has run before the test goes
        // on.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View field) {
        // Only a down event is sent, with no up event after it.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** Picks an item of the single-choice list on top. */
    private static void pick(String item) {
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // The item's index comes from its label in the list on top.
        shadowOf(list).clickOnItem(items(list).indexOf(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ticks items of the multiple-choice list on top, then its ADD. */
    private static void check(String... items) {
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        for (String item : items) {
            shadowOf(list).clickOnItem(items(list).indexOf(item));
        }
        // The positive button is pressed after all items are ticked.
        list.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> items(AlertDialog list) {
        List<String> items = new ArrayList<>();
        // Labels are taken from String.valueOf of each adapter item, so they are whatever the
        // item's toString gives.
        Adapter adapter = list.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(String.valueOf(adapter.getItem(i)));
        }
        return items;
    }

    /** The position of the list's row that shows the text, or -1. */
    private static int position(ListView list, String text) {
        // Each row view is built fresh, with a null convert view, and all its texts are collected.
        // A match must equal one whole text exactly.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getAdapter().getView(i, null, list), texts);
            if (texts.contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Walks the tree depth first. Any TextView counts, including subclasses such as EditText and
     * Button.
     */
    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The device's network up or down, as the system tells the app. */
    private static void network(boolean up) {
        Host.network(up);
        // Recording the state lets end bring the network back if a test fails while offline.
        offline = !up;
    }

    private static JsonObject lastRequest(String list) {
        List<JsonObject> requests = StubServer.syncRequests();
        // Searches newest first and returns the latest sync request that carries the list, or
        // null.
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).has(list)) {
                return requests.get(i);
            }
        }
        return null;
    }

    /**
     * Returns a deep copy made under the lock, so the caller reads a record the server cannot
     * change underneath it. Returns null when no record has the id.
     */
    private static JsonObject record(String list, long id) {
        synchronized (StubServer.class) {
            for (JsonElement e : StubServer.data().getAsJsonArray(list)) {
                if (e.getAsJsonObject().get("id").getAsLong() == id) {
                    return e.getAsJsonObject().deepCopy();
                }
            }
        }
        return null;
    }

    /**
     * Returns the farmer's local database id, not his server id, taken from the farmers of the
     * last village chosen. Fails the test if the name is not found.
     */
    private static long farmerId(String name) throws SQLException {
        for (Farmer farmer : new CustomerDAO(FoMobilityApplication.getDatabase()).getFarmersInVillage(FoMobilityApplication.getLastVillage().getId())) {
            if (name.equals(farmer.getName())) {
                return farmer.getId();
            }
        }
        throw new AssertionError(name + " is not a farmer of the village");
    }

    /** Whether the server has the farmer growing the crop. */
    private static boolean grows(long farmerId, long cropId) {
        // A record without cropGrowns is treated as growing nothing.
        JsonObject record = record("farmerList", farmerId);
        for (JsonElement grown : record.has("cropGrowns") ? record.getAsJsonArray("cropGrowns") : new JsonArray()) {
            if (grown.getAsJsonObject().getAsJsonObject("crop").get("id").getAsLong() == cropId) {
                return true;
            }
        }
        return false;
    }

    /**
     * The newest meeting is the one with the highest local id. get() throws if no meeting is
     * stored.
     */
    private static Meeting newestMeeting() throws SQLException {
        List<Meeting> meetings = new MeetingDAO(FoMobilityApplication.getDatabase()).getAllMeetingList();
        return meetings.stream().max(Comparator.comparingLong(Meeting::getId)).get();
    }

    /** The meeting's id on the server, 0 until the server has answered. */
    private static long serverId(Meeting meeting) {
        // The checked SQLException is wrapped so that this can be called inside the lambdas passed
        // to Host.until.
        try {
            return new MeetingDAO(FoMobilityApplication.getDatabase()).getMeetingById(meeting.getId()).getResourceId();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> codes(JsonArray products) {
        // Keeps the server's array order.
        List<String> codes = new ArrayList<>();
        for (JsonElement p : products) {
            codes.add(p.getAsJsonObject().get("materialCode").getAsString());
        }
        return codes;
    }
}
