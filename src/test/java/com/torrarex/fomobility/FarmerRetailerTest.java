/*
 * Drives the app's farmer, retailer and village screens through Host the way a field officer
 * would: logging in, clicking views, typing into fields and answering the camera. Host.settle and
 * Host.until run the main looper and the started services between steps. Host.current always names
 * the screen on top. Each test then checks two things: the rows the app keeps locally (through
 * CustomerDAO, PronutrivaFarmerDAO and the content provider) and the JSON records StubServer
 * received. Every test starts with a login, which also starts the server, and end() resets the
 * app's static state so the next login begins from an empty process.
 */
package com.torrarex.fomobility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dao.CustomerDAO;
import com.torrarex.fomobility.dao.PronutrivaFarmerDAO;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.Geo;
import com.torrarex.fomobility.db.PronutrivaFarmer;
import com.torrarex.fomobility.db.Retailer;
import com.torrarex.fomobility.services.CustomerService;
import com.torrarex.fomobility.services.SyncService;
import com.torrarex.fomobility.ui.AddFarmerActivity;
import com.torrarex.fomobility.ui.AddRetailerActivity;
import com.torrarex.fomobility.ui.FarmerMeetingChoiceActivity;
import com.torrarex.fomobility.ui.RetailerListActivity;
import com.torrarex.fomobility.ui.SelectLocationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The village picker, add/edit farmer, add/edit/pick retailer, the content provider. */
@RunWith(RobolectricTestRunner.class)
public class FarmerRetailerTest {

    /**
     * Runs after every test, even a failed one. It closes the database and drops the app's
     * singletons, the activity stack and the recorded outside intents; without it the next test
     * would inherit this test's last village and rows.
     */
    @After
    public void end() throws Exception {
        Host.endProcess();
    }

    /**
     * Starting the farmer flow opens the location dialog. "Change" opens the picker, which shows
     * the officer's three villages. The query "du" narrows them to one, and picking it stores the
     * village and moves on to the meeting choice screen.
     */
    @Test
    public void villagePickerFiltersTheOfficersVillagesAndThePickBecomesTheLastVillage() {
        Activity home = Host.login();
        home.findViewById(R.id.lnr_farmer_one_to_one).performClick();
        Dialog location = ShadowDialog.getLatestDialog();
        // Right after login no village has been confirmed yet, so Confirm starts out disabled.
        assertFalse(location.findViewById(R.id.btnConfirm).isEnabled());
        location.findViewById(R.id.btnChange).performClick();
        Host.settle();
        assertEquals(SelectLocationActivity.class, Host.current.getClass());
        ListView villages = Host.current.findViewById(R.id.list_village);
        assertEquals(3, villages.getAdapter().getCount());
        ((SearchView) Host.current.findViewById(R.id.search)).setQuery("du", false);
        // The count is polled, not read at once, because the narrowing need not be done when
        // setQuery returns.
        Host.until(() -> villages.getAdapter().getCount() == 1, 5000);
        assertEquals("Duggirala", ((Geo) villages.getAdapter().getItem(0)).getGeographyName());
        shadowOf(villages).performItemClick(0);
        Host.settle();
        Geo last = FoMobilityApplication.getLastVillage();
        assertEquals("Duggirala", last.getGeographyName());
        // The pick is kept twice, once as the application's last village and once by its id under
        // "selected_geo", and both must agree.
        assertEquals(last.getId(), FoMobSharedPrefs.getInstance().get("selected_geo", 0L));
        assertEquals(FarmerMeetingChoiceActivity.class, Host.current.getClass());
        assertTrue(Host.texts(Host.current).contains("Duggirala"));
    }

    /**
     * NATIVE graphics makes Bitmap and Canvas really draw, which Host.screenshot below needs to
     * produce a real image.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newFarmerWithCameraPhotoIsPostedAcknowledgedAndItsPhotoUploaded() throws Exception {
        AddFarmerActivity form = newFarmerForm();
        assertEquals("Kollipara", text(form, R.id.edt_village));
        type(form, R.id.edt_contact_number, "9123456780");
        type(form, R.id.edt_name, "Suresh Babu");
        type(form, R.id.edt_pin_code, "522304");
        type(form, R.id.edt_area, "6");
        form.findViewById(R.id.img_profile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_camera).performClick();
        Host.settle();
        // Host.step files every intent aimed at another package into OUTSIDE, so the newest entry
        // is the camera request the click just made.
        Intent camera = Host.OUTSIDE.get(Host.OUTSIDE.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes its picture where the app asked it to
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 64 by 64 solid green JPEG is saved under the app's directory, named by the last
        // segment of the output Uri. The app reads its photo back from there.
        BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics paint = picture.getGraphics();
        paint.setColor(new Color(60, 140, 60));
        paint.fillRect(0, 0, 64, 64);
        ImageIO.write(picture, "jpg", new File(FoMobilityApplication.getDirectoryUri(), output.getLastPathSegment()));
        // The result carries no data intent: the app must find the picture through the Uri it
        // handed out, as with a real camera.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        Host.screenshot(form, "add-farmer");
        form.findViewById(R.id.img_add_farmer).performClick();

        // The photo's actual URL is filled in only after its upload is answered. Once it is set,
        // the farmer's post and the uploaded file can both be checked.
        Host.until(() -> farmer("9123456780").getImage().getActualURL() != null, 20000);
        Farmer farmer = farmer("9123456780");
        JsonObject posted = onServer("farmerList", "9123456780");
        assertEquals("Suresh Babu", posted.get("farmerName").getAsString());
        assertEquals("V01", posted.get("villageCode").getAsString());
        assertEquals("522304", posted.get("pinCode").getAsString());
        // The id the server assigned is kept locally as the farmer's resource id, and version 1
        // marks the first accepted add.
        assertEquals(posted.get("id").getAsLong(), (long) farmer.getResourceId());
        assertEquals(1, farmer.getVersion());
        assertEquals(0, new SyncService().getCountOfUnsyncedFarmers());
        assertEquals(posted.get("profilePicMediaId").getAsString(), farmer.getImage().getActualURL());
        // The media id the server returned is both the local image's URL and the key of the stored
        // file under media/.
        assertNotNull(StubServer.file("media/" + farmer.getImage().getActualURL()));
    }

    /**
     * A number that already belongs to a seeded farmer is rejected at once and locks the name
     * field. A new farmer added offline stays queued; editing it while still offline sends
     * nothing; and once the network returns the server holds a single record carrying the edit.
     */
    @Test
    public void anotherFarmersContactIsRefusedAndAnEditWaitsForTheQueuedAdd() {
        AddFarmerActivity form = newFarmerForm();
        type(form, R.id.edt_contact_number, "9876500201");
        assertEquals("This mobile number is already registered, please enter another mobile number.",
                String.valueOf(((EditText) form.findViewById(R.id.edt_contact_number)).getError()));
        // The name stays disabled for as long as the contact is a duplicate.
        assertFalse(form.findViewById(R.id.edt_name).isEnabled());

        Host.network(false);
        // The finally block brings the network back even if an assertion inside fails, so the
        // closing waits and the next test do not run offline.
        try {
            type(form, R.id.edt_contact_number, "9123456781");
            type(form, R.id.edt_name, "Anil Rao");
            type(form, R.id.edt_pin_code, "522304");
            type(form, R.id.edt_area, "3");
            form.findViewById(R.id.img_add_farmer).performClick();
            Host.settle();
            // Offline, the add is saved locally and counted as unsynced rather than sent.
            assertEquals(1, new SyncService().getCountOfUnsyncedFarmers());
            // edit it from the village's list while its first message still waits
            ListView farmers = Host.current.findViewById(R.id.listview);
            Host.until(() -> position(farmers, "Anil Rao") >= 0, 5000);
            shadowOf(farmers).performItemClick(position(farmers, "Anil Rao"));
            Host.settle();
            Host.current.findViewById(R.id.img_edit).performClick();
            Host.settle();
            AddFarmerActivity edit = (AddFarmerActivity) Host.current;
            assertEquals("Anil Rao", text(edit, R.id.edt_name));
            type(edit, R.id.edt_contact_number, "9123456781");
            type(edit, R.id.edt_name, "Anil Kumar Rao");
            edit.findViewById(R.id.img_add_farmer).performClick();
            Host.settle();
            // With the network down, neither the add nor the edit has reached the server.
            assertTrue(onServerAll("farmerList", "9123456781").isEmpty());
        } finally {
            Host.network(true);
        }
        // Local version 2 shows that both messages were sent and acknowledged in order.
        Host.until(() -> farmer("9123456781").getVersion() == 2, 20000);
        List<JsonObject> posted = onServerAll("farmerList", "9123456781");
        // Only one server record exists for the phone: the edit updated the queued farmer instead
        // of creating a second one.
        assertEquals(1, posted.size());
        assertEquals("Anil Kumar Rao", posted.get(0).get("farmerName").getAsString());
        assertEquals(2, posted.get(0).get("version").getAsInt());
        assertEquals(posted.get(0).get("id").getAsLong(), (long) farmer("9123456781").getResourceId());
        assertEquals(0, new SyncService().getCountOfUnsyncedFarmers());
    }

    /**
     * The enrolment section shows for this village. Switching it on reveals the campaign details,
     * the first entry is chosen in both crop lists, and the date picker's preset date is accepted.
     * The retailer is picked from the list screen. The enrolment must reach the server carrying
     * the farmer's server id.
     */
    @Test
    public void campaignEnrolmentWithAPickedRetailerIsSentOnceTheFarmerIsAcknowledged() throws Exception {
        AddFarmerActivity form = newFarmerForm();
        assertEquals(View.VISIBLE, form.findViewById(R.id.lnr_is_pronutriva).getVisibility());
        type(form, R.id.edt_contact_number, "9123456782");
        type(form, R.id.edt_name, "Venkat Reddy");
        type(form, R.id.edt_pin_code, "522304");
        type(form, R.id.edt_area, "8");
        form.findViewById(R.id.sw_is_pronutriva_farmer).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.lnr_pronutriva_details).getVisibility());
        type(form, R.id.edt_acreage_for_upl_package, "2.5");
        form.findViewById(R.id.img_crop_where_upl_package_selling).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        form.findViewById(R.id.img_selected_crop).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        form.findViewById(R.id.edt_crop_sowing_date).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // retailer pick: the village's retailers through the content provider
        form.findViewById(R.id.edt_select_retailer).performClick();
        Host.settle();
        // The picker is its own activity. Clicking a row finishes it, and Host hands its result
        // back to the form underneath.
        assertEquals(RetailerListActivity.class, Host.current.getClass());
        ListView retailers = Host.current.findViewById(R.id.listview);
        Host.until(() -> position(retailers, "Sri Sai Agro Traders") >= 0, 5000);
        shadowOf(retailers).performItemClick(position(retailers, "Sri Sai Agro Traders"));
        Host.settle();
        assertEquals(form, Host.current);
        // The picked row fills in three fields: shop name, mobile number and location.
        assertEquals("Sri Sai Agro Traders", text(form, R.id.edt_select_retailer));
        assertEquals("9876500101", text(form, R.id.edt_retailer_mobile_number));
        assertEquals("Kollipara", text(form, R.id.edt_retailer_location));
        form.findViewById(R.id.img_add_farmer).performClick();
        Host.settle();
        // The enrolment is looked up by the farmer's local id (getId), not by the server's
        // resource id.
        PronutrivaFarmer kept = new PronutrivaFarmerDAO(FoMobilityApplication.getDatabase()).getFarmerDetailsByFarmerId(farmer("9123456782").getId());
        assertTrue(kept.getIsComplete());

        Host.until(() -> !onServerAll("pronutrivaFarmerTO", "9123456782").isEmpty(), 20000);
        JsonObject enrolment = onServerAll("pronutrivaFarmerTO", "9123456782").get(0);
        // The enrolment names the farmer by its server resource id, which exists only after the
        // farmer's add was acknowledged.
        assertEquals((long) farmer("9123456782").getResourceId(), enrolment.get("unipowerFarmerId").getAsLong());
        assertEquals(601, enrolment.getAsJsonObject("retailer").get("id").getAsLong());
        assertEquals(1601, enrolment.getAsJsonObject("campaign").get("id").getAsLong());
        // The acreage travels as the text typed, "2.5".
        assertEquals("2.5", enrolment.get("acreForPackage").getAsString());
        assertTrue(enrolment.get("isCompleted").getAsBoolean());
        // The enrolment queue must drain too, not just deliver one copy.
        Host.until(() -> new SyncService().getCountOfUnsyncedPronutrivaFarmers() == 0, 5000);
    }

    /**
     * Typing a seeded retailer's number opens a dialog naming that shop and its villages.
     * Confirming it clears the field. A new retailer is then saved in Kollipara and Pedakakani,
     * and renaming it must update the same server record.
     */
    @Test
    public void newRetailerInTwoVillagesAfterTheDuplicatePhoneDialogThenEdited() {
        Host.login().findViewById(R.id.lnr_retailer_one_to_one).performClick();
        changeVillage("Kollipara");
        Host.current.findViewById(R.id.btn_fab).performClick();
        Host.settle();
        AddRetailerActivity form = (AddRetailerActivity) Host.current;
        assertEquals("Kollipara", text(form, R.id.edt_village));
        type(form, R.id.edt_contact_number, "9876500101");
        // The duplicate check runs while typing, so the dialog already exists when type returns.
        Dialog duplicate = ShadowDialog.getLatestDialog();
        String details = ((TextView) duplicate.findViewById(R.id.txt_message)).getText().toString();
        assertTrue(details, details.contains("Shop Name: \"Sri Sai Agro Traders\"") && details.contains("Village: \"Kollipara, Duggirala\""));
        duplicate.findViewById(R.id.logout_yes).performClick();
        assertEquals("", text(form, R.id.edt_contact_number));

        type(form, R.id.edt_contact_number, "9123456790");
        type(form, R.id.edt_name, "Lakshmi Fertilisers");
        type(form, R.id.edt_revenue, "120");
        // The village field opens its chooser on a touch-down event, not on a click, so a single
        // ACTION_DOWN at (0, 0) is sent.
        form.findViewById(R.id.edt_village).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AlertDialog villages = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(villages).clickOnItem(position(villages.getListView(), "Pedakakani"));
        // Kollipara is already checked as the current village, so after adding Pedakakani the
        // field reads "Kollipara, Pedakakani".
        villages.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("Kollipara, Pedakakani", text(form, R.id.edt_village));
        form.findViewById(R.id.img_add_retailer).performClick();
        Host.settle();
        Host.until(() -> retailer("9123456790").getResourceId() != 0, 20000);
        JsonObject posted = onServer("retailers", "9123456790");
        assertEquals("Lakshmi Fertilisers", posted.get("shopName").getAsString());
        // The two village codes are posted in list order; V01 is Kollipara, as in the farmer test.
        assertEquals("[\"V01\",\"V03\"]", posted.get("villageCodeList").toString());
        assertEquals(120.0, posted.getAsJsonObject("previousYearRevenue").get("revenue").getAsDouble(), 0);
        assertEquals(posted.get("id").getAsLong(), (long) retailer("9123456790").getResourceId());
        assertEquals(0, new SyncService().getCountOfUnsyncedRetailers());
        // Locally the retailer is linked to both villages, and their names are joined with ", ".
        assertEquals("Kollipara, Pedakakani", new CustomerService(form, null).getRetailerVillageNames(retailer("9123456790").getId()));

        ListView list = Host.current.findViewById(R.id.listview);
        Host.until(() -> position(list, "Lakshmi Fertilisers") >= 0, 5000);
        shadowOf(list).performItemClick(position(list, "Lakshmi Fertilisers"));
        Host.settle();
        Host.current.findViewById(R.id.img_edit).performClick();
        Host.settle();
        AddRetailerActivity edit = (AddRetailerActivity) Host.current;
        assertEquals("Kollipara, Pedakakani", text(edit, R.id.edt_village));
        type(edit, R.id.edt_name, "Lakshmi Agro Fertilisers");
        edit.findViewById(R.id.img_add_retailer).performClick();
        Host.until(() -> onServer("retailers", "9123456790").get("version").getAsInt() == 2, 20000);
        assertEquals("Lakshmi Agro Fertilisers", onServer("retailers", "9123456790").get("shopName").getAsString());
        // Version 2 is on the server under the same phone, and there is still exactly one record.
        assertEquals(1, onServerAll("retailers", "9123456790").size());
    }

    /**
     * The provider's farmer and retailer paths answer for the last village chosen. The retailer
     * picker's own village switch changes only what the picker shows.
     */
    @Test
    public void contentProviderAnswersForTheSelectedVillageAndThePickersOwnVillage() {
        AddFarmerActivity form = newFarmerForm();
        // other tests may add to the server's villages: only the seeded rows are known here
        List<String> farmers = query("farmer", "name");
        // P. Ramesh is listed and B. Lakshmi is not, so the farmer path is limited to the selected
        // village.
        assertTrue(farmers.toString(), farmers.contains("P. Ramesh") && !farmers.contains("B. Lakshmi"));
        assertTrue(query("retailer", "shop_name").contains("Sri Sai Agro Traders"));
        form.findViewById(R.id.edt_select_retailer).performClick();
        Host.settle();
        ListView retailers = Host.current.findViewById(R.id.listview);
        Host.until(() -> position(retailers, "Sri Sai Agro Traders") >= 0, 5000);
        // the retailer picker's own village (retailer_by_geo_code) leaves the last village as it is
        Host.current.findViewById(R.id.rlt_village_holder).performClick();
        Host.settle();
        ListView villages = Host.current.findViewById(R.id.list_village);
        shadowOf(villages).performItemClick(position(villages, "Pedakakani"));
        Host.settle();
        assertEquals(RetailerListActivity.class, Host.current.getClass());
        // Wait until the Kollipara shop leaves the list, showing that the picker now queries
        // Pedakakani.
        Host.until(() -> position(retailers, "Sri Sai Agro Traders") < 0, 5000);
        assertTrue(Host.texts(Host.current).contains("Pedakakani"));
        assertEquals("Kollipara", FoMobilityApplication.getLastVillage().getGeographyName());
    }

    // --- the way there, as the officer goes ---

    /** From the location dialog a home row opened: "change", then the village in the picker. */
    private static void changeVillage(String village) {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnChange).performClick();
        Host.settle();
        ListView villages = Host.current.findViewById(R.id.list_village);
        shadowOf(villages).performItemClick(position(villages, village));
        Host.settle();
    }

    /** Farmer one-to-one in Kollipara, then the add button of its farmer list. */
    private static AddFarmerActivity newFarmerForm() {
        Host.login().findViewById(R.id.lnr_farmer_one_to_one).performClick();
        changeVillage("Kollipara");
        Host.current.findViewById(R.id.btn_meeting).performClick();
        Host.settle();
        Host.current.findViewById(R.id.btn_fab).performClick();
        Host.settle();
        return (AddFarmerActivity) Host.current;
    }


    /**
     * Finds the first row whose shown name equals the text, or returns -1. The name depends on the
     * row's type: a village's name, a farmer's name, a retailer's shop name, or the shop_name
     * column when the adapter hands out cursor rows. Callers poll it with >= 0 until a row
     * appears.
     */
    private static int position(ListView list, String shown) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String name = item instanceof Geo ? ((Geo) item).getGeographyName() : item instanceof Farmer ? ((Farmer) item).getName()
                    : item instanceof Retailer ? ((Retailer) item).getShopName()
                    : item instanceof Cursor ? ((Cursor) item).getString(((Cursor) item).getColumnIndexOrThrow("shop_name")) : String.valueOf(item);
            if (shown.equals(name))
                return i;
        }
        return -1;
    }

    /**
     * setText runs the field's text watchers straight away, which is why errors and dialogs can be
     * checked right after it without a settle.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The checked SQLException is wrapped so that this lookup can run inside Host.until's
     * BooleanSupplier, which cannot throw it.
     */
    private static Farmer farmer(String phone) {
        try {
            return new CustomerDAO(FoMobilityApplication.getDatabase()).getFarmerByContact(phone);
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Retailer retailer(String phone) {
        try {
            return new CustomerDAO(FoMobilityApplication.getDatabase()).getRetailerByContact(phone);
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The provider is queried with no projection, selection or sort, so it returns all columns for
     * its own default rows. moveToPosition returns false past the last row, which ends the loop,
     * and the cursor is closed afterwards.
     */
    private static List<String> query(String path, String column) {
        List<String> out = new ArrayList<>();
        try (Cursor c = Host.app().getContentResolver().query(Uri.parse("content://com.torrarex.fomobility.contentprovider/" + path), null, null, null, null)) {
            for (int i = 0; c.moveToPosition(i); i++)
                out.add(c.getString(c.getColumnIndexOrThrow(column)));
        }
        return out;
    }

    /** The server's records of a list whose mobile contact (or farmerMobile) is the phone. */
    private static List<JsonObject> onServerAll(String list, String phone) {
        List<JsonObject> out = new ArrayList<>();
        // The data is scanned while holding the StubServer class monitor, so code locking on the
        // same monitor cannot interleave with the scan.
        synchronized (StubServer.class) {
            JsonObject data = StubServer.data();
            // An empty list is returned when the server never received this kind of record.
            if (!data.has(list))
                return out;
            for (JsonElement e : data.getAsJsonArray(list)) {
                JsonObject record = e.getAsJsonObject();
                // Farmer enrolment records carry farmerMobile. Other records are matched on the
                // data of their first contact, and a record with neither never matches.
                String mobile = record.has("farmerMobile") ? record.get("farmerMobile").getAsString()
                        : record.has("contacts") ? record.getAsJsonArray("contacts").get(0).getAsJsonObject().get("data").getAsString() : null;
                if (phone.equals(mobile))
                    out.add(record.deepCopy());
            }
        }
        return out;
    }

    /**
     * Fails the test with the list and phone when nothing matched; otherwise returns the first
     * match.
     */
    private static JsonObject onServer(String list, String phone) {
        List<JsonObject> all = onServerAll(list, phone);
        if (all.isEmpty())
            fail("nothing on the server for " + phone + " in " + list);
        return all.get(0);
    }
}
