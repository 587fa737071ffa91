/*
 * Drives the Pronutriva campaign flows under Robolectric against the stub server: opening the
 * campaign's farmer, then saving an application, an activity or a harvest with photos and videos.
 * Each test fills a form through the real views and saves it, then checks three places: the last
 * record the stub server received, the app's row found by the server's id, and the SyncData
 * ledger. Media are then awaited until every one linked to that row is marked uploaded with a
 * server id, and the stub server's stored files are compared byte for byte with what the camera or
 * gallery handed in. Camera and gallery are faked by writing the clip to the asked path, or by
 * registering an input stream, and then delivering the result to the screen.
 */
package com.torrarex.fomobility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.db.PronutrivaMedia;
import com.torrarex.fomobility.db.SyncData;
import com.torrarex.fomobility.pronutriva.PronutrivaActivity;
import com.torrarex.fomobility.pronutriva.PronutrivaFarmerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import static com.torrarex.fomobility.Host.pick;
import static com.torrarex.fomobility.Host.shows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Pronutriva campaign: its farmers, and their application, activity and harvest with their media. */
@RunWith(RobolectricTestRunner.class)
public class PronutrivaTest {

    /**
     * The bytes written for every video, from camera or gallery; uploads are compared against them
     * byte for byte.
     */
    private static final byte[] CLIP = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0};

    /**
     * JUnit runs this after every test, including one whose assertion threw.
     */
    @After
    public void end() throws Exception {
        Host.endProcess();
    }

    @Test
    public void applicationWithProductPestPhotoAndVideoIsStoredListedPostedAndItsMediaUploaded() throws Exception {
        PronutrivaActivity screen = openFarmer();
        // Each form is opened from its button on the farmer's screen; check picks items from the
        // multi-choice list that each select icon opens.
        screen.findViewById(R.id.btn_application).performClick();
        screen.findViewById(R.id.iv_application_select_product).performClick();
        check(0);
        screen.findViewById(R.id.iv_application_select_pest).performClick();
        check(1);
        screen.findViewById(R.id.edt_application_date_of_spraying).performClick();
        // Confirming the picker without a change sets the date it opened on, which is read back to
        // compare with the posted one.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        String today = text(screen, R.id.edt_application_date_of_spraying);
        screen.findViewById(R.id.iv_application_select_photo_1).performClick();
        // The photo bytes handed back by the camera are kept, to compare with the uploaded file.
        byte[] photo = Host.takePhoto(screen);
        screen.findViewById(R.id.iv_application_select_video).performClick();
        recordVideo(screen);
        screen.findViewById(R.id.btn_application_save).performClick();
        Host.settle();

        // Saving with a video brings up this notice about the later upload.
        assertEquals("Video will take time to upload, please check after some time and keep internet connection on.",
                message(ShadowDialog.getLatestDialog()));
        // The posted record links farmer 1701, product 1401 ticked by check(0) and pest 1202
        // ticked by check(1); the date shown by the picker is sent in iso form.
        JsonObject posted = last("pronutrivaApplications");
        assertEquals(1701, posted.getAsJsonObject("farmer").get("id").getAsLong());
        assertEquals(1401, posted.getAsJsonArray("productList").get(0).getAsJsonObject().get("id").getAsLong());
        assertEquals(1202, posted.getAsJsonArray("pestList").get(0).getAsJsonObject().get("id").getAsLong());
        assertEquals(iso(today), posted.get("sprayDate").getAsString());
        // The stored row keeps one product and one pest, the same as were ticked.
        com.torrarex.fomobility.db.PronutrivaActivity stored = stored(posted);
        assertEquals(1, stored.getProducts().size());
        assertEquals(1, stored.getPests().size());
        // The saved record's product and pest appear on the farmer's screen.
        assertTrue(Host.texts(screen).containsAll(Arrays.asList("Whitefly.", "Pronutriva cotton kit.")));
        // on the 201 each medium goes up on its own; a garbage collection meanwhile, as on a device, loses no result
        List<PronutrivaMedia> media = uploaded(stored, () -> System.gc());
        // media sorts by type, so IMAGE_1 comes before VIDEO whatever order they were uploaded in.
        assertEquals(Arrays.asList("IMAGE_1", "VIDEO"), types(media));
        assertArrayEquals(photo, StubServer.file("media/" + media.get(0).getResourceId()));
        assertArrayEquals(CLIP, StubServer.file("media/" + media.get(1).getResourceId()));
        // After the uploads, no ledger rows are left for either the media or the record.
        assertTrue(ledger("PronutrivaMedia").isEmpty());
        assertTrue(ledger("PronutrivaActivity").isEmpty());
    }

    @Test
    public void activityWithObservationsTypeDateFarmersAndAGalleryPhotoIsStoredListedPostedAndUploaded() throws Exception {
        PronutrivaActivity screen = openFarmer();
        screen.findViewById(R.id.btn_activity).performClick();
        screen.findViewById(R.id.edt_activity_observation_on_crop).performClick();
        // Two ticked observations show in the field as a count; the double space is the screen's
        // own format.
        check(0, 1);
        assertEquals("2  Crop Observation Selected", text(screen, R.id.edt_activity_observation_on_crop));
        screen.findViewById(R.id.edt_activity_activity_type).performClick();
        // Item 3 of the activity-type list is the one posted as "Field Day".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        screen.findViewById(R.id.edt_activity_date_of_activity).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        String today = text(screen, R.id.edt_activity_date_of_activity);
        // Typed as text; it is posted as the number 12.
        type(screen, R.id.edt_activity_no_of_farmer_attended, "12");
        screen.findViewById(R.id.iv_activity_select_photo_2).performClick();
        // true: an image goes through the selector's gallery option, which pickFromGallery clicks
        // first.
        byte[] photo = pickFromGallery(screen, true);
        screen.findViewById(R.id.btn_activity_save).performClick();
        Host.settle();

        JsonObject posted = last("pronutrivaActivities");
        assertEquals(1701, posted.getAsJsonObject("farmer").get("id").getAsLong());
        assertEquals(2, posted.getAsJsonArray("cropObservations").size());
        assertEquals("Field Day", posted.get("meetingType").getAsString());
        assertEquals(iso(today), posted.get("activityDate").getAsString());
        assertEquals(12, posted.get("farmersCount").getAsInt());
        com.torrarex.fomobility.db.PronutrivaActivity stored = stored(posted);
        assertEquals(2, stored.getCropObservations().size());
        assertTrue(Host.texts(screen).containsAll(Arrays.asList("Greener leaves, Better flowering.", "Field Day", "12")));
        // Nothing needs to run meanwhile here, hence the empty Runnable.
        List<PronutrivaMedia> media = uploaded(stored, () -> { });
        assertEquals(Arrays.asList("IMAGE_2"), types(media));
        assertArrayEquals(photo, StubServer.file("media/" + media.get(0).getResourceId()));
        assertTrue(ledger("PronutrivaMedia").isEmpty());
    }

    @Test
    public void harvestWithYieldsSupplyTestimonialAndAGalleryVideoIsStoredListedPostedAndUploaded() throws Exception {
        PronutrivaActivity screen = openFarmer();
        screen.findViewById(R.id.btn_harvest).performClick();
        // Date, supply option, yields, farmer count and increase are filled by fillHarvest; the
        // testimonial is typed separately.
        fillHarvest(screen, "420", "350", "5", "20");
        type(screen, R.id.edt_harvest_farmer_testimonials, "Bolls are heavier");
        screen.findViewById(R.id.iv_harvest_select_video).performClick();
        // For the video the gallery option is clicked here, so pickFromGallery is called with
        // false and does not click it again.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_gallery).performClick();
        pickFromGallery(screen, false);
        screen.findViewById(R.id.btn_harvest_save).performClick();
        Host.settle();

        JsonObject posted = last("pronutrivaHarvests");
        assertEquals(1701, posted.getAsJsonObject("farmer").get("id").getAsLong());
        // Delta 0 is enough because the typed whole numbers are posted exactly.
        assertEquals(420f, posted.get("yeildUplPlot").getAsFloat(), 0);
        assertEquals(350f, posted.get("yeildFarmerPlot").getAsFloat(), 0);
        assertEquals(20f, posted.get("yeildPercentIncrease").getAsFloat(), 0);
        assertEquals(5, posted.get("farmersCount").getAsInt());
        assertEquals("Bolls are heavier", posted.get("farmerTestimonials").getAsString());
        assertEquals(1502, posted.getAsJsonObject("supply").get("id").getAsLong());
        // The posted harvest has no celebrationDay entry.
        assertFalse(posted.has("celebrationDay"));
        com.torrarex.fomobility.db.PronutrivaActivity stored = stored(posted);
        // Yields are shown as floats with a unit, so "420" appears as "420.0 kg".
        assertTrue(Host.texts(screen).containsAll(Arrays.asList("420.0 kg", "350.0 kg", "Supplied by company", "Bolls are heavier")));
        List<PronutrivaMedia> media = uploaded(stored, () -> { });
        assertEquals(Arrays.asList("VIDEO"), types(media));
        assertArrayEquals(CLIP, StubServer.file("media/" + media.get(0).getResourceId()));
    }

    @Test
    public void withNoActiveCampaignTheButtonSaysSoAndOpensNothing() throws Exception {
        // Started here because this test seeds its own data before logging in.
        StubServer.start();
        // Campaign 1601 is added as inactive for this test; finally adds it back as active, so
        // later tests in the same JVM find an active campaign.
        StubServer.add("pronutrivaCampaigns", JsonParser.parseString("{\"id\": 1601, \"active\": false}").getAsJsonObject());
        try {
            Activity home = Host.login();
            home.findViewById(R.id.btn_fab).performClick();
            Host.settle();
            assertEquals("Currently there is no active campaign!", message(ShadowDialog.getLatestDialog()));
            // Host.current is still home, so no screen was opened.
            assertEquals(home, Host.current);
        } finally {
            StubServer.add("pronutrivaCampaigns", JsonParser.parseString("{\"id\": 1601, \"active\": true}").getAsJsonObject());
        }
    }

    @Test
    public void anActivityNeedsItsFarmerCountAndNotZero() throws Exception {
        PronutrivaActivity screen = openFarmer();
        screen.findViewById(R.id.btn_activity).performClick();
        screen.findViewById(R.id.edt_activity_observation_on_crop).performClick();
        check(0);
        screen.findViewById(R.id.edt_activity_activity_type).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        screen.findViewById(R.id.edt_activity_date_of_activity).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Zero is refused while typing: the error appears and save is disabled before any click.
        type(screen, R.id.edt_activity_no_of_farmer_attended, "0");
        assertEquals("Number of farmers cannot be zero!", error(screen, R.id.edt_activity_no_of_farmer_attended));
        assertFalse(screen.findViewById(R.id.btn_activity_save).isEnabled());
        // An empty count is refused only at save, with the mandatory-field error.
        type(screen, R.id.edt_activity_no_of_farmer_attended, "");
        screen.findViewById(R.id.btn_activity_save).performClick();
        Host.settle();

        assertEquals("Field is mandatory.", error(screen, R.id.edt_activity_no_of_farmer_attended));
        // The form card stays visible, and nothing is stored or queued in the ledger.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cardview_activity).getVisibility());
        assertTrue(ledger("PronutrivaActivity").isEmpty());
        assertTrue(new BaseDAO(FoMobilityApplication.getDatabase()).getAllModelList(com.torrarex.fomobility.db.PronutrivaActivity.class).isEmpty());
    }

    @Test
    public void harvestIsRefusedFieldByFieldThenKeptAsTheFarmersOneHarvestAndUpdatedInPlace() throws Exception {
        PronutrivaActivity screen = openFarmer();
        screen.findViewById(R.id.btn_harvest).performClick();
        // The upl-plot yield is left empty so the first save stops on that field.
        fillHarvest(screen, "", "350", "5", "20");
        screen.findViewById(R.id.btn_harvest_save).performClick();
        assertEquals("Field is mandatory.", error(screen, R.id.edt_harvest_yield_in_upl_plot_kg));
        // "." is not a number, so it is refused as invalid rather than as empty.
        type(screen, R.id.edt_harvest_yield_in_upl_plot_kg, ".");
        screen.findViewById(R.id.btn_harvest_save).performClick();
        assertEquals("Invalid data.", error(screen, R.id.edt_harvest_yield_in_upl_plot_kg));
        type(screen, R.id.edt_harvest_yield_in_upl_plot_kg, "400");
        // "00" parses to zero and hits the zero rule, like "0".
        type(screen, R.id.edt_harvest_no_of_farmer_attended, "00");
        screen.findViewById(R.id.btn_harvest_save).performClick();
        assertEquals("Number of farmers cannot be zero!", error(screen, R.id.edt_harvest_no_of_farmer_attended));
        type(screen, R.id.edt_harvest_no_of_farmer_attended, "5");
        // Each save stops at the first bad field, so the increase is only checked once the earlier
        // fields pass.
        type(screen, R.id.edt_harvest_percentage_yield_increase, "");
        screen.findViewById(R.id.btn_harvest_save).performClick();
        assertEquals("Field is mandatory.", error(screen, R.id.edt_harvest_percentage_yield_increase));
        // Nothing is stored while any field is refused.
        assertTrue(new BaseDAO(FoMobilityApplication.getDatabase()).getAllModelList(com.torrarex.fomobility.db.PronutrivaActivity.class).isEmpty());
        type(screen, R.id.edt_harvest_percentage_yield_increase, "14.29");
        screen.findViewById(R.id.btn_harvest_save).performClick();
        Host.settle();
        // The server's id for the harvest, used to find the same record after the update.
        long serverId = last("pronutrivaHarvests").get("id").getAsLong();

        // a second harvest opens with the stored one and is sent as a change of the same record
        screen.findViewById(R.id.btn_harvest).performClick();
        // The form reopens filled from the stored harvest, the yield shown in float form.
        assertEquals("400.0", text(screen, R.id.edt_harvest_yield_in_upl_plot_kg));
        assertEquals("Supplied by company", text(screen, R.id.edt_harvest_how_product_were_supplied));
        type(screen, R.id.edt_harvest_yield_in_upl_plot_kg, "410");
        screen.findViewById(R.id.btn_harvest_save).performClick();
        Host.settle();
        // The update lands on the same server record, whose version becomes 2.
        JsonObject changed = serverRecord("pronutrivaHarvests", serverId);
        assertEquals(2, changed.get("version").getAsInt());
        assertEquals(410f, changed.get("yeildUplPlot").getAsFloat(), 0);
        // The app still keeps one harvest row, also at version 2, and nothing is left in the
        // ledger.
        List<com.torrarex.fomobility.db.PronutrivaActivity> kept = new BaseDAO(FoMobilityApplication.getDatabase())
                .getAllModelList(com.torrarex.fomobility.db.PronutrivaActivity.class);
        assertEquals(1, kept.size());
        assertEquals(2, kept.get(0).getVersion());
        assertTrue(ledger("PronutrivaActivity").isEmpty());
    }

    @Test
    public void aVideoLongerThanThirtySecondsIsRefusedAndNotSent() throws Exception {
        PronutrivaActivity screen = openFarmer();
        screen.findViewById(R.id.btn_application).performClick();
        screen.findViewById(R.id.iv_application_select_product).performClick();
        check(0);
        screen.findViewById(R.id.edt_application_date_of_spraying).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        screen.findViewById(R.id.iv_application_select_video).performClick();
        // The metadata says 45000 ms, 45 s, which is over the 30 s limit, so the clip is refused
        // with a dialog.
        recordVideo(screen, "45000");
        assertEquals("Video length should be less than 30 seconds.", message(ShadowDialog.getLatestDialog()));
        // The dialog is dismissed so the form can still be saved.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        screen.findViewById(R.id.btn_application_save).performClick();
        Host.settle();

        JsonObject posted = last("pronutrivaApplications");
        com.torrarex.fomobility.db.PronutrivaActivity stored = stored(posted);
        // The application is still saved and posted, but with no media rows.
        assertTrue(media(stored).isEmpty());
    }

    /** Logs in, taps the campaign button, picks Kollipara, finds the campaign's farmer by the search and opens him. */
    private static PronutrivaActivity openFarmer() {
        Activity home = Host.login();
        home.findViewById(R.id.btn_fab).performClick();
        // btnChange in the campaign dialog leads to the village list, where the village is picked
        // by its text.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnChange).performClick();
        Host.settle();
        pick((ListView) Host.current.findViewById(R.id.list_village), "Kollipara");
        Host.settle();
        PronutrivaFarmerActivity farmers = (PronutrivaFarmerActivity) Host.current;
        ListView list = farmers.findViewById(R.id.lst_list_of_farmers);
        SearchView search = farmers.findViewById(R.id.search);
        // the search matches the start of the name, in any case
        search.setQuery("ramesh", false);
        Host.settle();
        // The first query appears inside the name but not at its start, so no farmer is listed;
        // the second matches the start in a different case.
        assertEquals(0, list.getAdapter().getCount());
        search.setQuery("p. ra", false);
        Host.settle();
        assertEquals(1, list.getAdapter().getCount());
        // Picked by the text shown in the list row, which opens that farmer's screen.
        pick(list, "P. Ramesh");
        Host.settle();
        PronutrivaActivity screen = (PronutrivaActivity) Host.current;
        assertEquals("P. Ramesh", text(screen, R.id.txt_farmer_name_value));
        return screen;
    }

    /** The harvest date (today), the supply option "Supplied by company", the yields, farmer count and increase. */
    private static void fillHarvest(Activity screen, String uplPlotYield, String farmerPlotYield, String count, String increase) {
        screen.findViewById(R.id.edt_harvest_date_of_harvest).performClick();
        // The picker is confirmed unchanged, as in the other forms.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        screen.findViewById(R.id.edt_harvest_how_product_were_supplied).performClick();
        // Item 1 of the supply options is the one shown as "Supplied by company".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        type(screen, R.id.edt_harvest_yield_in_upl_plot_kg, uplPlotYield);
        type(screen, R.id.edt_harvest_yield_in_farmer_plot_kg, farmerPlotYield);
        type(screen, R.id.edt_harvest_no_of_farmer_attended, count);
        type(screen, R.id.edt_harvest_percentage_yield_increase, increase);
    }

    /** Ticks the items of the multi-choice list and adds. */
    private static void check(int... items) {
        // The latest dialog must be the list just opened by the caller's click.
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        for (int item : items) {
            shadowOf(list).clickOnItem(item);
        }
        // The positive button applies the ticks; idling the main looper then runs what the click
        // posted before the caller reads the field.
        list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The selector's gallery (already opened for a video): the gallery app hands back one of its items. */
    private static byte[] pickFromGallery(Activity screen, boolean image) throws Exception {
        if (image) {
            ShadowDialog.getLatestDialog().findViewById(R.id.txt_gallery).performClick();
        }
        // The app's ACTION_PICK intent carries a collection URI; appending an item id makes the
        // URI handed back as the chosen item.
        IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri item = Uri.parse(gallery.intent.getData() + "/7");
        // Images get a real JPEG from jpeg(), videos the CLIP bytes.
        byte[] bytes = image ? jpeg() : CLIP;
        // The bytes are registered for that URI before the result is delivered, so the app can
        // read them when it handles the pick.
        shadowOf(screen.getContentResolver()).registerInputStream(item, new ByteArrayInputStream(bytes));
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(item));
        // Settled so the app finishes handling the pick before the caller goes on.
        Host.settle();
        return bytes;
    }

    private static File recordVideo(Activity screen) throws Exception {
        return recordVideo(screen, null);
    }

    /** The video selector's camera: the app's recorder asks the camera app, which writes a clip (of the duration given) where asked. */
    private static File recordVideo(Activity screen, String durationMs) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_camera).performClick();
        Host.settle();
        Activity recorder = Host.current;
        // The capture intent went outside the app; it is removed from Host.OUTSIDE so later checks
        // of the list see only newer intents.
        Intent camera = Host.OUTSIDE.remove(Host.OUTSIDE.size() - 1);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        // The clip is written under the app's directory, named by the last path segment of the
        // EXTRA_OUTPUT URI the app asked the camera to use.
        File clip = new File(FoMobilityApplication.getDirectoryUri(), ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        Files.write(clip.toPath(), CLIP);
        // Metadata is registered for the file's URI only when a duration is given; otherwise the
        // retriever has none for it.
        if (durationMs != null) {
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(screen, Uri.fromFile(clip)),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        }
        // RESULT_OK with no data intent, as a camera that wrote to EXTRA_OUTPUT returns.
        shadowOf(recorder).receiveResult(camera, Activity.RESULT_OK, null);
        Host.settle();
        return clip;
    }

    /** Waits until every medium of the activity is marked uploaded (running the step given meanwhile); returns them by type. */
    private static List<PronutrivaMedia> uploaded(com.torrarex.fomobility.db.PronutrivaActivity activity, Runnable meanwhile) {
        // Each poll runs meanwhile first, then needs a non-empty list in which every medium is
        // marked uploaded with a positive server resource id; allMatch on an empty list is true,
        // hence the isEmpty check.
        Host.until(() -> {
            meanwhile.run();
            List<PronutrivaMedia> media = media(activity);
            return !media.isEmpty() && media.stream().allMatch(m -> m.isUploadStatus() && m.getResourceId() > 0);
        }, 20000);
        // Read again, since the lambda cannot hand back the list it saw.
        return media(activity);
    }

    private static List<PronutrivaMedia> media(com.torrarex.fomobility.db.PronutrivaActivity activity) {
        try {
            // All media rows are read, then those of other records are dropped by local id.
            List<PronutrivaMedia> media = new BaseDAO(FoMobilityApplication.getDatabase()).getAllModelList(PronutrivaMedia.class);
            media.removeIf(m -> m.getPronutrivaActivity().getId() != activity.getId());
            // Sorted by type string, so IMAGE_1, IMAGE_2 and VIDEO come in that order.
            media.sort((a, b) -> a.getMediaType().compareTo(b.getMediaType()));
            return media;
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> types(List<PronutrivaMedia> media) {
        List<String> types = new ArrayList<>();
        media.forEach(m -> types.add(m.getMediaType()));
        return types;
    }

    /** The app's row of the record the server kept, found by the server's id; its ledger entry is gone. */
    private static com.torrarex.fomobility.db.PronutrivaActivity stored(JsonObject posted) throws Exception {
        // Looked up with the server's id as the row's resource id; the farmer check ties the row
        // to farmer 1701.
        com.torrarex.fomobility.db.PronutrivaActivity stored = new BaseDAO(FoMobilityApplication.getDatabase())
                .getModelByResourceId(posted.get("id").getAsLong(), com.torrarex.fomobility.db.PronutrivaActivity.class);
        assertEquals(1701, (long) stored.getFarmerDetails().getResourceId());
        assertTrue(ledger("PronutrivaActivity").isEmpty());
        return stored;
    }

    private static List<SyncData> ledger(String type) throws Exception {
        List<SyncData> rows = new BaseDAO(FoMobilityApplication.getDatabase()).getAllModelList(SyncData.class);
        // Keeps only the rows whose data type equals the given name exactly.
        rows.removeIf(r -> !type.equals(r.getDataType()));
        return rows;
    }

    private static JsonObject last(String list) {
        // The last element is the record added most recently; an empty array makes get(-1) throw.
        List<JsonElement> all = StubServer.data().getAsJsonArray(list).asList();
        return all.get(all.size() - 1).getAsJsonObject();
    }

    private static JsonObject serverRecord(String list, long id) {
        // A linear search by id; if none matches, the test fails naming the list and id.
        for (JsonElement record : StubServer.data().getAsJsonArray(list)) {
            if (record.getAsJsonObject().get("id").getAsLong() == id) {
                return record.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + list + " record " + id);
    }

    /** "17/12/2026" as the picker shows it, "2026-12-17" as it is sent. */
    private static String iso(String shown) {
        // The three day/month/year parts are reversed into year-month-day; the year is kept as
        // shown, and %02d pads a one-digit day or month to two digits.
        String[] d = shown.split("/");
        return String.format("%s-%02d-%02d", d[2], Integer.parseInt(d[1]), Integer.parseInt(d[0]));
    }

    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 16x16 RGB image encoded by ImageIO in the JVM, so the bytes are a real JPEG that do
        // not depend on Robolectric's Bitmap.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String error(Activity screen, int id) {
        // null when the field has no error, so a test can compare against an absent error.
        CharSequence error = ((TextView) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static String message(Dialog dialog) {
        // Reads the txt_message view of the dialog's own layout.
        return ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString();
    }
}
