/*
 * Drives the demo and follow-up flows through the real activities under Robolectric: log in, tap
 * the dashboard's demo row, pick a village, then record a demo or update a follow-up through the
 * screens' dialogs. Results are checked in three places: the local upcoming follow-ups for the
 * last village, the StubServer records the app posted, and, after clearData and a new login, the
 * follow-ups rebuilt from what the server gives back. The StubServer's demo and follow-up list
 * sizes are noted before each test and handed back after it. The queued-demo test cuts the network
 * so the demo and its follow-up wait as SimplyReliable messages, the second depending on the
 * first.
 */
package com.torrarex.fomobility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.callback.DemoCallBack;
import com.torrarex.fomobility.callback.FollowUpCallBack;
import com.torrarex.fomobility.dao.FollowUpDAO;
import com.torrarex.fomobility.db.FollowUp;
import com.torrarex.fomobility.ui.DemoActivity;
import com.torrarex.fomobility.ui.FarmerRetailerOneToOneActivity;
import com.torrarex.fomobility.utils.CalendarUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static com.torrarex.fomobility.Host.pick;
import static com.torrarex.fomobility.Host.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording a demo and its follow-ups, from the dashboard's demo row. */
@RunWith(RobolectricTestRunner.class)
public class DemoFollowUpTest {

    /**
     * The dashboard from the latest openDemo; the queued-demo test taps its demo row again after
     * saving.
     */
    private static Activity home;

    /**
     * Sizes of the server's demos and followUps lists taken before the test, for takeBack.
     */
    private Map<String, Integer> sizes;

    @Before
    public void serverAsItWas() {
        // The server is started before its list sizes are read.
        StubServer.start();
        sizes = StubServer.sizes("demos", "followUps");
    }

    @After
    public void end() throws Exception {
        StubServer.takeBack(sizes); // the demos and follow-ups these tests sent
        Host.endProcess();
    }

    @Test
    public void recordedDemoIsStoredWithItsFirstFollowUpPostedAndItsPhotoUploaded() throws Exception {
        // P. Ramesh is picked in Kollipara, the village recordDemoFor always opens.
        recordDemoFor("P. Ramesh");
        // turned: the demo screen comes back from its saved state
        FarmerRetailerOneToOneActivity screen = (FarmerRetailerOneToOneActivity) Host.recreate();
        // The first follow-up is five days ahead; its day, month and year are compared with both
        // the stored time and the posted date.
        Calendar day = inDays(5);
        fillDemo(screen, day);
        screen.findViewById(R.id.img_event_photo).performClick();
        // The photo is taken after tapping the event photo view; its upload is checked by its
        // first two bytes below.
        Host.takePhoto(screen);
        save(screen);

        // A finishing screen means the save went through.
        assertTrue(screen.isFinishing());
        List<FollowUp> followUps = upcomingFollowUps();
        assertEquals(1, followUps.size());
        FollowUp first = followUps.get(0);
        // The stored time is the picked day as getMilliesFromDate builds it from day, 0-based
        // month and year.
        assertEquals(CalendarUtils.getMilliesFromDate(day.get(Calendar.DATE), day.get(Calendar.MONTH), day.get(Calendar.YEAR)),
                first.getFollowUpTime());
        // The server record is found by the resource id on the follow-up's demo, so the posting
        // must have written that id back locally.
        JsonObject demo = serverRecord("demos", first.getDemo().getResourceId());
        // The demo was posted with farmer 701, the picked date, crop 1 and the two products chosen
        // in fillDemo.
        assertEquals(701, demo.getAsJsonObject("entityTO").get("id").getAsInt());
        assertEquals(date(day), demo.get("firstFollowUpDate"));
        assertEquals(1, demo.getAsJsonArray("crops").get(0).getAsJsonObject().get("id").getAsInt());
        assertEquals(2, demo.getAsJsonArray("materialGrps").size());
        // The photo is fetched by the first media id the demo record carries.
        byte[] photo = StubServer.file("media/" + demo.getAsJsonArray("mediaIds").get(0).getAsLong());
        assertEquals((byte) 0xFF, photo[0]);
        assertEquals((byte) 0xD8, photo[1]);
        // a new login: the server gives the demo back, and its first follow-up is due again
        FoMobilityApplication.clearData(Host.current);
        // After clearData the follow-up comes only from the server's demo, so its due time must
        // equal the first one's.
        openDemo("Kollipara");
        List<FollowUp> again = upcomingFollowUps();
        assertEquals(1, again.size());
        assertEquals(first.getFollowUpTime(), again.get(0).getFollowUpTime());
    }

    @Test
    public void demoWithoutItsFirstFollowUpDateIsRefused() throws Exception {
        // Passing null to fillDemo skips the follow-up date, so only the crop and products are
        // set.
        FarmerRetailerOneToOneActivity screen = recordDemoFor("P. Ramesh");
        fillDemo(screen, null);
        screen.findViewById(R.id.check).performClick();
        // The refusal is shown in a dialog with this message.
        assertEquals("Select Followup Date", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_message)).getText().toString());
        // No service was started, so nothing was sent.
        assertNull(shadowOf(Host.app()).peekNextStartedService());
        // After settling, the screen must still be open and no follow-up stored.
        Host.settle();
        assertFalse(screen.isFinishing());
        assertTrue(upcomingFollowUps().isEmpty());
    }

    @Test
    public void followUpsAreListedInTwoTabsAndOneIsUpdatedWithNextDateFeedbackAndPhoto() throws Exception {
        // two earlier demos for B. Lakshmi (Duggirala), as the server has them: one follow-up due in 3 days, one missed
        StubServer.start();
        // Only the first demo's id is kept: its follow-up is the one opened from the upcoming tab.
        long upcomingDemo = serverDemo(702, "V02", inDays(3));
        serverDemo(702, "V02", inDays(-3));
        // Duggirala holds both demos, through village code V02.
        DemoActivity demo = openDemo("Duggirala");
        demo.findViewById(R.id.btn_followup).performClick();
        Host.settle();
        // Both tab titles are on screen.
        assertTrue(Host.texts(demo).containsAll(java.util.Arrays.asList("UPCOMING", "MISSED")));
        ListView upcoming = demo.getFollowUpListFragment().lstFollowUps;
        ListView missed = demo.getFollowUpMissedFragment().lstFollowUps;
        assertEquals(1, upcoming.getAdapter().getCount());
        assertEquals(1, missed.getAdapter().getCount());
        // The missed row shows its due date of three days ago in dd/MM/yyyy.
        assertTrue(shows(missed.getAdapter().getView(0, null, missed), new java.text.SimpleDateFormat("dd/MM/yyyy").format(inDays(-3).getTime())));

        // The upcoming tab has one row, the follow-up due in 3 days.
        pick(upcoming, "B. Lakshmi");
        Host.settle();
        // The update consists of a next date ten days ahead, a feedback rating of 4 and a photo.
        Calendar next = inDays(10);
        demo.findViewById(R.id.lnr_followup_date).performClick();
        pickDate(next);
        demo.findViewById(R.id.img_feedback).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((RatingBar) feedback.findViewById(R.id.ratingBarFeedback)).setRating(4);
        feedback.findViewById(R.id.btn_confirm).performClick();
        demo.findViewById(R.id.lnr_event_photo).performClick();
        Host.takePhoto(demo);
        save(demo);

        assertTrue(demo.isFinishing());
        // the app: the follow-up done, and the next one due on the date picked
        List<FollowUp> followUps = upcomingFollowUps();
        // There is still one upcoming follow-up: the new one replaces the one done.
        assertEquals(1, followUps.size());
        assertEquals(CalendarUtils.getMilliesFromDate(next.get(Calendar.DATE), next.get(Calendar.MONTH), next.get(Calendar.YEAR)),
                followUps.get(0).getFollowUpTime());
        // The follow-up just done is reached through the new one's prevFollowUp link.
        FollowUp done = new FollowUpDAO(FoMobilityApplication.getDatabase()).getFollowUpById(followUps.get(0).getPrevFollowUp().getId());
        // complete stays FALSE because the demo-completed switch was not used.
        assertEquals(Boolean.FALSE, done.getComplete());
        // the server: the follow-up of that demo, with its photo
        JsonObject posted = serverRecord("followUps", done.getResourceId());
        // It was posted against the first server demo, with the due date three days ahead as its
        // actual date rather than today.
        assertEquals(upcomingDemo, posted.getAsJsonObject("demo").get("id").getAsLong());
        assertEquals(4, posted.get("feedback").getAsInt());
        assertEquals(date(inDays(3)), posted.get("actualFollowUpDate"));
        assertEquals(date(next), posted.get("nextFollowUpDate"));
        // The demo is not marked completed, and the one photo went with the follow-up.
        assertFalse(posted.get("demoCompleted").getAsBoolean());
        assertEquals(1, posted.getAsJsonArray("mediaIds").size());
        // a new login: the server gives the demo back with this follow-up, so the next one is due again
        FoMobilityApplication.clearData(Host.current);
        openDemo("Duggirala");
        List<FollowUp> again = upcomingFollowUps();
        assertEquals(1, again.size());
        assertEquals(followUps.get(0).getFollowUpTime(), again.get(0).getFollowUpTime());
    }

    @Test
    public void followUpOfADemoStillQueuedWaitsForItAndMarksTheDemoCompleted() throws Exception {
        // The demo is chosen while online; only the saves below run offline.
        FarmerRetailerOneToOneActivity screen = recordDemoFor("P. Ramesh");
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected NetworkInfo is kept so finally can restore it.
        NetworkInfo online = cm.getActiveNetworkInfo();
        FollowUp picked;
        // Offline, both the demo and the follow-up stay as queued messages instead of being sent.
        network(null);
        try {
            fillDemo(screen, inDays(5));
            save(screen);
            // Back on the dashboard, the demo row is tapped again and the current village kept
            // with btnConfirm, unlike openDemo, which changes village.
            home.findViewById(R.id.lnr_demo).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
            Host.settle();
            DemoActivity demo = (DemoActivity) Host.current;
            demo.findViewById(R.id.btn_followup).performClick();
            Host.settle();
            ListView upcoming = demo.getFollowUpListFragment().lstFollowUps;
            pick(upcoming, "P. Ramesh");
            // Row 0 is the queued demo's first follow-up; its local id is used after going back
            // online.
            picked = (FollowUp) upcoming.getAdapter().getItem(0);
            Host.settle();
            demo.findViewById(R.id.lnr_followup_date).performClick();
            // In the date dialog the demo-completed switch is turned on and confirmed, so no next
            // date is picked.
            ShadowDialog.getLatestDialog().findViewById(R.id.switch_demo_completed).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            save(demo);
            // The follow-up's message lists the demo's message, matched by transaction id, among
            // those it depends on.
            OutMessage followUpMessage = SimplyReliableInfra.getInstance().getExistingMessagesByCallbackType(FollowUpCallBack.class).get(0);
            OutMessage demoMessage = SimplyReliableInfra.getInstance().getExistingMessagesByCallbackType(DemoCallBack.class).get(0);
            assertTrue(followUpMessage.getDependsOnMessageList().stream().anyMatch(d -> d.getTransactionId() == demoMessage.getTransactionId()));
        } finally {
            // The network comes back even if an assertion fails, and only then can the queued
            // messages go.
            network(online);
        }
        FollowUpDAO followUps = new FollowUpDAO(FoMobilityApplication.getDatabase());
        long id = picked.getId();
        // Polls, with a limit of 30000, until the follow-up gets a server resource id; the
        // SQLException is rethrown unchecked because the lambda cannot throw checked ones.
        Host.until(() -> {
            try {
                return followUps.getFollowUpById(id).getResourceId() != null;
            } catch (java.sql.SQLException e) {
                throw new IllegalStateException(e);
            }
        }, 30000);
        FollowUp done = followUps.getFollowUpById(id);
        JsonObject posted = serverRecord("followUps", done.getResourceId());
        // Marked complete both locally and on the server, with no nextFollowUpDate posted.
        assertTrue(done.getComplete());
        assertTrue(posted.get("demoCompleted").getAsBoolean());
        assertFalse(posted.has("nextFollowUpDate"));
        // the demo reached the server first
        assertTrue(done.getDemo().getResourceId() < done.getResourceId());
    }

    /** The device's network: connected as given, or none; the app hears of the change. */
    private static void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // Setting the shadow's network notifies nobody by itself, so CONNECTIVITY_ACTION is
        // broadcast.
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle();
    }

    /** A demo recorded earlier, kept on the server with its first follow-up's date; returns its id. */
    private static long serverDemo(int farmerId, String village, Calendar firstFollowUp) {
        JsonObject demo = new JsonObject();
        // The call started ten days ago: 10 × 86400000 ms, a day being 86400000 ms.
        demo.addProperty("callStart", System.currentTimeMillis() - 10 * 86400000L);
        JsonObject entity = new JsonObject();
        entity.addProperty("id", farmerId);
        demo.add("entityTO", entity);
        demo.addProperty("villageCode", village);
        // One crop grown, crop id 2 on 4.0 acres, with material group 502.
        demo.add("cropGrownVisitList", com.google.gson.JsonParser.parseString(
                "[{\"acres\": 4.0, \"crop\": {\"id\": 2}, \"materialGrps\": [{\"id\": 502}]}]"));
        demo.add("firstFollowUpDate", date(firstFollowUp));
        // With no follow-ups yet, the due follow-up listed by the app is the one from
        // firstFollowUpDate.
        demo.add("followUps", new com.google.gson.JsonArray());
        // StubServer.add returns the stored record carrying its assigned id.
        return StubServer.add("demos", demo).get("id").getAsLong();
    }

    /** Logs in, taps the demo row and picks the village. */
    private static DemoActivity openDemo(String village) {
        // home is set to the dashboard the login lands on.
        home = Host.login();
        home.findViewById(R.id.lnr_demo).performClick();
        // btnChange leads to the village list, unlike btnConfirm, which keeps the current village.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnChange).performClick();
        Host.settle();
        // The village row is picked by its shown name.
        pick((ListView) Host.current.findViewById(R.id.list_village), village);
        Host.settle();
        return (DemoActivity) Host.current;
    }

    /** Opens the demo screen in the village of the seeded farmer, taps record and picks the farmer. */
    private static FarmerRetailerOneToOneActivity recordDemoFor(String farmer) {
        openDemo("Kollipara").findViewById(R.id.btn_record_demo).performClick();
        Host.settle();
        FarmerRetailerOneToOneActivity screen = (FarmerRetailerOneToOneActivity) Host.current;
        pick((ListView) screen.findViewById(R.id.listview), farmer);
        Host.settle();
        return screen;
    }

    /** The crop (Cotton), two products and, if given, the first follow-up's date. */
    private static void fillDemo(Activity screen, Calendar day) {
        screen.findViewById(R.id.img_crop).performClick();
        // Crop item 0, which the demo test sees posted as crop id 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        screen.findViewById(R.id.img_products).performClick();
        AlertDialog products = ShadowAlertDialog.getLatestAlertDialog();
        // Products at items 0 and 2 are checked, giving the two material groups posted.
        shadowOf(products).clickOnItem(0);
        shadowOf(products).clickOnItem(2);
        products.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        if (day != null) {
            screen.findViewById(R.id.img_followup_date).performClick();
            pickDate(day);
        }
    }

    private static void pickDate(Calendar day) {
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        date.findViewById(R.id.confirm).performClick();
    }

    /** The top view's save, the confirmation's next, "the TM did not attend", then the sending. */
    private static void save(Activity screen) {
        screen.findViewById(R.id.check).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_no).performClick();
        Host.settle();
    }

    private static List<FollowUp> upcomingFollowUps() throws Exception {
        // Upcoming follow-ups from now for the last village opened, which is the one openDemo
        // picked.
        return new FollowUpDAO(FoMobilityApplication.getDatabase())
                .getUpComingFollowUpByVillageCode(CalendarUtils.getCurrentTimeInMillies(), FoMobilityApplication.getLastVillage().getId());
    }

    private static JsonObject serverRecord(String list, long id) {
        // A linear search of the named server list by id; a missing record fails with the list
        // name and id.
        for (JsonElement record : StubServer.data().getAsJsonArray(list)) {
            if (record.getAsJsonObject().get("id").getAsLong() == id) {
                return record.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + list + " record " + id);
    }

    private static Calendar inDays(int days) {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over months and years, for example 3 days after the 30th of a 30-day
        // month gives the 3rd of the next.
        day.add(Calendar.DATE, days);
        return day;
    }

    /** A WeDate as the server has it: day, 0-based month, year. */
    private static JsonObject date(Calendar day) {
        JsonObject date = new JsonObject();
        // For the 5th of March this gives date 5, month 2 and that year.
        date.addProperty("date", day.get(Calendar.DATE));
        date.addProperty("month", day.get(Calendar.MONTH));
        date.addProperty("year", day.get(Calendar.YEAR));
        return date;
    }
}
