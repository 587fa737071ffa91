/*
 * Robolectric tests that drive the app screen by screen against a stub server. They store a
 * farmer, a demo and a follow-up while the server is flagged down. They then check that the resync
 * screen, the force-update dialog's sync and the alarm-driven resync job send that data, and that
 * pushes handed to the listener service post notifications. Setup starts the stub server and
 * records the sizes of three of its lists. Teardown clears the down flag and the appVersion
 * record, passes those sizes to StubServer.takeBack and calls Host.endProcess, so each test begins
 * from the same server state. The helpers share the home field, which storeFarmerWhileServerDown
 * sets and openDemo and openResync read, so that helper must run first.
 */
package com.torrarex.fomobility;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dao.CustomerDAO;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.FollowUp;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.db.Meeting;
import com.torrarex.fomobility.services.GCMListenerService;
import com.torrarex.fomobility.services.GCMRegistrationService;
import com.torrarex.fomobility.services.SyncService;
import com.torrarex.fomobility.services.jobs.ResyncJob;
import com.torrarex.fomobility.services.jobs.UnsyncJob;
import com.torrarex.fomobility.ui.DemoActivity;
import com.torrarex.fomobility.ui.HomeScreenActivity;
import com.torrarex.fomobility.ui.LoginActivity;
import com.torrarex.fomobility.ui.ResyncActivity;
import com.torrarex.fomobility.ui.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static com.torrarex.fomobility.Host.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Resync of unsynced data (and the force-update dialog's sync), the resync/unsync jobs, push messages. */
@RunWith(RobolectricTestRunner.class)
public class ResyncPushTest {

    /**
     * List sizes taken right after the server starts and before any test adds records; end() hands
     * them back to StubServer.takeBack.
     */
    private Map<String, Integer> sizes;
    /**
     * Set only by storeFarmerWhileServerDown; openDemo, openResync and the force-update test's
     * loop depend on it being set.
     */
    private HomeScreenActivity home;

    @Before
    public void serverAsItWas() {
        StubServer.start();
        sizes = StubServer.sizes("farmerList", "demos", "followUps");
    }

    @After
    public void end() throws Exception {
        // The down flag is a static on StubServer that several tests set to true, so it is cleared
        // even when a test stops partway.
        StubServer.down = false;
        synchronized (StubServer.class) {
            // The force-update test puts an appVersion record that marks an update as required;
            // removing it keeps later tests' home screens from getting that dialog.
            StubServer.data().remove("appVersion");
        }
        StubServer.takeBack(sizes);
        Host.endProcess();
    }

    // resync
    @Test
    public void resyncListsWhatWasStoredWhileTheServerWasDownAndSendsItOnceTheServerIsBack() throws Exception {
        storeFarmerWhileServerDown();
        storeDemoAndFollowUp();
        ResyncActivity resync = openResync();
        // Rows flatten to label then count, so one stored farmer, demo and follow-up give three
        // label/count pairs.
        assertEquals(List.of("Farmers", "1", "Demo Meeting", "1", "Follow up", "1"), rows(resync));

        // still down: the failure is reported and the counts stay
        resync.findViewById(R.id.img_resync).performClick();
        // The button hides while the attempt runs and is checked again after the failure toast to
        // see that it comes back.
        assertEquals(View.GONE, resync.findViewById(R.id.img_resync).getVisibility());
        // Host.until polls the condition with a limit of 30000.
        Host.until(() -> "Network error, please try again".equals(ShadowToast.getTextOfLatestToast()), 30000);
        Host.settle();
        assertEquals(View.VISIBLE, resync.findViewById(R.id.img_resync).getVisibility());
        assertEquals(List.of("Farmers", "1", "Demo Meeting", "1", "Follow up", "1"), rows(resync));

        StubServer.down = false;
        // Requests made before this click are skipped through subList, so only the ones this
        // resync sends are checked.
        int requests = StubServer.syncRequests().size();
        resync.findViewById(R.id.img_resync).performClick();
        Host.until(() -> "Data synced successfully".equals(ShadowToast.getTextOfLatestToast()), 30000);
        Host.settle();
        assertTrue(resync.isFinishing());
        assertTrue(new SyncService().getUnsyncedDataListCount().isEmpty());
        List<String> kinds = new ArrayList<>();
        StubServer.syncRequests().subList(requests, StubServer.syncRequests().size()).forEach(r -> kinds.add(r.get("type").getAsString()));
        // The farmer goes first; the demo record below points at the farmer's server resourceId
        // through entityTO.
        assertEquals(List.of("FARMER", "DEMO", "FOLLOW_UP"), kinds);
        Farmer farmer = farmer();
        JsonObject onServer = record("farmerList", farmer.getResourceId());
        assertEquals("Mohan Rao", onServer.get("farmerName").getAsString());
        // The farmer's photo reaches the server as a media file under the id stored in
        // profilePicMediaId.
        assertNotNull(StubServer.file("media/" + onServer.get("profilePicMediaId").getAsLong()));
        FollowUp done = followUp();
        // The demo is read through the follow-up's demo link, so the test shows that the follow-up
        // stayed tied to that demo.
        Meeting demo = new BaseDAO(FoMobilityApplication.getDatabase()).getModelById(done.getDemo().getId(), Meeting.class);
        assertEquals((long) farmer.getResourceId(), record("demos", demo.getResourceId()).getAsJsonObject("entityTO").get("id").getAsLong());
        assertEquals(1, record("demos", demo.getResourceId()).getAsJsonArray("mediaIds").size());
        assertTrue(record("followUps", done.getResourceId()).get("demoCompleted").getAsBoolean());
    }

    @Test
    public void forceUpdateDialogOffersTheSyncWhileDataIsUnsyncedAndItsSyncRunsTheResync() throws Exception {
        storeFarmerWhileServerDown();
        StubServer.down = false;
        JsonObject version = JsonParser.parseString("{\"app\": \"FO\", \"appVersion\": \"1.22.0\", \"updateRequired\": true,"
                + " \"updateMessage\": \"Please update to 1.22.0\"}").getAsJsonObject();
        StubServer.put("appVersion", version);
        // back on the home screen, its differential sync brings the new version
        while (Host.current != home) {
            Host.current.finish();
            Host.settle();
        }
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("Please update to 1.22.0", ((TextView) update.findViewById(R.id.txt_message)).getText().toString());
        // The sync button is shown because the farmer is still unsynced.
        assertEquals(View.VISIBLE, update.findViewById(R.id.btnSync).getVisibility());
        update.findViewById(R.id.btnSync).performClick();
        // The wait ends once the dialog hides its sync button, which happens after the sync.
        Host.until(() -> update.findViewById(R.id.btnSync).getVisibility() == View.GONE, 30000);
        assertFalse(new SyncService().isDataUnSynced());
        assertEquals("Mohan Rao", record("farmerList", farmer().getResourceId()).get("farmerName").getAsString());
        // The update stays required, so only the button goes and the dialog remains on screen.
        assertTrue(update.isShowing());
    }

    // resync and unsync jobs
    @Test
    public void unsyncJobRemindsOfTheUnsyncedDataAndTheResyncJobSendsItWhileTheResyncScreenListens() throws Exception {
        storeFarmerWhileServerDown();
        StubServer.down = false;
        // 3 * 60 * 60 * 1000 = 10,800,000 ms for the resync job; the unsync job's 12 hours are
        // 43,200,000 ms.
        assertEquals(3 * 60 * 60 * 1000L, alarmFor(ResyncJob.class).interval);
        assertEquals(12 * 60 * 60 * 1000L, alarmFor(UnsyncJob.class).interval);

        fire(UnsyncJob.class);
        // Notification id 1 is the unsync reminder; its content intent is launched to reach the
        // resync screen.
        Notification reminder = notifications().getNotification(1);
        assertEquals("Data sync is remaining", reminder.extras.getString(Notification.EXTRA_TEXT));
        ResyncActivity resync = (ResyncActivity) Host.launch(shadowOf(reminder.contentIntent).getSavedIntent());
        assertEquals(List.of("Farmers", "1"), rows(resync));

        // With the resync screen open, the job's successful sync makes that screen finish itself.
        fire(ResyncJob.class);
        Host.until(() -> "Data synced successfully".equals(ShadowToast.getTextOfLatestToast()), 30000);
        assertTrue(resync.isFinishing());
        assertFalse(new SyncService().isDataUnSynced());
        assertEquals("Mohan Rao", record("farmerList", farmer().getResourceId()).get("farmerName").getAsString());
    }

    @Test
    public void withNothingUnsyncedTheResyncJobStopsItselfAndAfterLogoutBothJobsAreGone() throws Exception {
        // With nothing stored, the unsync job posts no reminder but keeps its alarm, while the
        // resync job cancels its own alarm without sending any sync request.
        Host.login();
        int requests = StubServer.syncRequests().size();
        fire(UnsyncJob.class);
        assertNull(notifications().getNotification(1));
        assertNotNull(alarmFor(UnsyncJob.class));
        fire(ResyncJob.class);
        assertNull(alarmFor(ResyncJob.class));
        assertEquals(requests, StubServer.syncRequests().size());

        // Starting the home screen again schedules the resync alarm anew.
        HomeScreenActivity again = (HomeScreenActivity) Host.start();
        assertNotNull(alarmFor(ResyncJob.class));
        settings(again).findViewById(R.id.btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_yes).performClick();
        Host.settle();
        // Logging out cancels the resync alarm at once, while the unsync alarm is only gone after
        // its next firing.
        assertNull(alarmFor(ResyncJob.class));
        fire(UnsyncJob.class);
        assertNull(alarmFor(UnsyncJob.class));
    }

    // push messages
    @Test
    public void loginRegistersForPushOnceAndEachMessageIsNotifiedAndSyncsTheDifferences() {
        JsonObject before = StubServer.device("FO1001");
        Host.login();
        JsonObject device = StubServer.device("FO1001");
        // Login replaces the device record with a new object; running the registration service
        // again leaves that same object, so there is no second registration.
        assertNotSame(before, device);
        // The token sent is the one saved in shared preferences under regid.
        assertEquals(FoMobSharedPrefs.getInstance().get("regid", ""), device.get("pushToken").getAsString());
        assertEquals("AND", device.get("platformType").getAsString());
        Host.runService(new Intent(Host.app(), GCMRegistrationService.class));
        Host.settle();
        assertSame(device, StubServer.device("FO1001"));

        // Types pair by index with the notification ids they post under; id 3 is missing here
        // because FC uses it.
        String[] types = {"CBP", "FAVM", "HFM", "HFUM", "TRANSFER", "DEPUTE", "UNDEPUTE"};
        int[] ids = {1, 2, 4, 5, 6, 7, 8};
        for (int i = 0; i < types.length; i++) {
            // Each push must move the stored sync time forward, which shows that its differential
            // sync ran.
            long synced = FoMobSharedPrefs.getInstance().getSyncTime();
            push(types[i], "Message " + types[i]);
            Host.until(() -> FoMobSharedPrefs.getInstance().getSyncTime() > synced, 30000);
            assertEquals("Message " + types[i], notifications().getNotification(ids[i]).extras.getString(Notification.EXTRA_TEXT));
            Host.settle();
        }
        // Seven pushes with seven different ids leave seven notifications.
        assertEquals(7, notifications().size());
    }

    @Test
    public void terminationMessageClearsTheDataAndLaterMessagesAreIgnored() {
        Host.login();
        push("FC", "Your services are terminated");
        Host.settle();
        assertEquals("Your services are terminated", notifications().getNotification(3).extras.getString(Notification.EXTRA_TEXT));
        // The FC push logs the user out and clears the app owner before the next push arrives.
        assertFalse(FoMobSharedPrefs.getInstance().isUserLoggedIn());
        assertNull(FoMobilityApplication.getAppOwner());
        push("CBP", "New beat plan");
        Host.settle();
        // After termination a CBP push posts nothing under its id 1, and the app starts at the
        // login screen.
        assertNull(notifications().getNotification(1));
        assertEquals(LoginActivity.class, Host.start().getClass());
    }

    // --- the way there, as the officer goes ---

    /** Logs in; with the server down, a new farmer with his photo. */
    private void storeFarmerWhileServerDown() throws Exception {
        // The server goes down only after login, so login itself still succeeds.
        home = (HomeScreenActivity) Host.login();
        StubServer.down = true;
        home.findViewById(R.id.lnr_farmer_one_to_one).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnChange).performClick();
        Host.settle();
        // Kollipara becomes the last picked village, which openDemo's confirm relies on.
        pick(Host.current.findViewById(R.id.list_village), "Kollipara");
        Host.settle();
        Host.current.findViewById(R.id.btn_meeting).performClick();
        Host.settle();
        Host.current.findViewById(R.id.btn_fab).performClick();
        Host.settle();
        Activity form = Host.current;
        ((EditText) form.findViewById(R.id.edt_contact_number)).setText("9123456770");
        ((EditText) form.findViewById(R.id.edt_name)).setText("Mohan Rao");
        ((EditText) form.findViewById(R.id.edt_pin_code)).setText("522304");
        ((EditText) form.findViewById(R.id.edt_area)).setText("5");
        form.findViewById(R.id.img_profile).performClick();
        Host.takePhoto(form);
        // Saving while the server is down leaves the farmer stored locally as unsynced data.
        form.findViewById(R.id.img_add_farmer).performClick();
        Host.settle();
    }

    /** Still with the server down, a demo for that farmer with its photo and its follow-up. */
    private void storeDemoAndFollowUp() throws Exception {
        DemoActivity demo = openDemo();
        demo.findViewById(R.id.btn_record_demo).performClick();
        Host.settle();
        Activity screen = Host.current;
        // The demo is recorded for the farmer stored by storeFarmerWhileServerDown.
        pick(screen.findViewById(R.id.listview), "Mohan Rao");
        Host.settle();
        screen.findViewById(R.id.img_crop).performClick();
        // Picks the first crop in the list dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        screen.findViewById(R.id.img_products).performClick();
        AlertDialog products = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the first product, then confirms the multi-choice dialog with its positive button.
        shadowOf(products).clickOnItem(0);
        products.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        screen.findViewById(R.id.img_followup_date).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Five days ahead of today; Calendar.add rolls the month and year over when needed.
        day.add(Calendar.DATE, 5);
        ((DatePicker) date.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        date.findViewById(R.id.confirm).performClick();
        screen.findViewById(R.id.img_event_photo).performClick();
        Host.takePhoto(screen);
        save(screen);

        demo = openDemo();
        demo.findViewById(R.id.btn_followup).performClick();
        Host.settle();
        // The follow-up list offers the demo recorded above under the farmer's name.
        pick(demo.getFollowUpListFragment().lstFollowUps, "Mohan Rao");
        Host.settle();
        demo.findViewById(R.id.lnr_followup_date).performClick();
        // Marks the demo completed, which the resync test later reads as demoCompleted on the
        // server.
        ShadowDialog.getLatestDialog().findViewById(R.id.switch_demo_completed).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        save(demo);
    }

    /** The home screen's demo row, in the village picked last. */
    private DemoActivity openDemo() {
        home.findViewById(R.id.lnr_demo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        Host.settle();
        return (DemoActivity) Host.current;
    }

    /** The top view's save, the confirmation's next, "the TM did not attend", then the sending. */
    private static void save(Activity screen) {
        // The check icon opens the confirmation; logout_no answers that the TM did not attend.
        screen.findViewById(R.id.check).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_no).performClick();
        Host.settle();
    }

    /** Settings' resync button, which opens ResyncActivity while data is unsynced. */
    private ResyncActivity openResync() {
        settings(home).findViewById(R.id.btn_resync).performClick();
        Host.settle();
        return (ResyncActivity) Host.current;
    }

    /** The unsynced kinds and their counts, as listed. */
    private static List<String> rows(ResyncActivity resync) {
        // Each row view is built afresh with getView(i, null, list), so the rows are read even
        // when the list has not laid them out.
        ListView list = resync.findViewById(R.id.lst_unsync_data);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        return out;
    }

    /**
     * Walks the view tree depth first, parent before children, collecting every TextView's text,
     * including those of TextView subclasses.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView)
            out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    private static FollowUp followUp() throws Exception {
        // Takes the first stored follow-up; the test that calls it stores exactly one.
        return (FollowUp) new BaseDAO(FoMobilityApplication.getDatabase()).getAllModelList(FollowUp.class).get(0);
    }

    /**
     * Linear scan of the named server list by id; a miss throws AssertionError so that the test
     * fails with the list and id.
     */
    private static JsonObject record(String list, long id) {
        for (JsonElement record : StubServer.data().getAsJsonArray(list))
            if (record.getAsJsonObject().get("id").getAsLong() == id)
                return record.getAsJsonObject();
        throw new AssertionError("no " + list + " record " + id);
    }

    private static Farmer farmer() throws Exception {
        // Finds the farmer by the contact number entered in the form.
        return new CustomerDAO(FoMobilityApplication.getDatabase()).getFarmerByContact("9123456770");
    }

    /** A push as GCM hands it to the listener service. */
    private static void push(String type, String message) {
        // The from, type and data extras are what the listener service reads from a push.
        Host.runService(new Intent(Host.app(), GCMListenerService.class).putExtra("from", "YOUR_GCM_SENDER_ID")
                .putExtra("type", type).putExtra("data", message));
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static ScheduledAlarm alarmFor(Class<?> job) {
        // Only alarms with a PendingIntent whose saved intent names the job class match; null
        // means the job has no alarm, which the tests use to see a cancelled job.
        return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .filter(a -> a.operation != null && job.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                .findFirst().orElse(null);
    }

    /** The job's alarm goes off, as the dispatcher's schedule comes due. */
    private static void fire(Class<?> job) {
        // Settling afterwards lets the job's work, and whatever it starts, finish before the test
        // checks.
        shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarmFor(job));
        Host.settle();
    }

    private static View settings(HomeScreenActivity screen) {
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(4);
        Host.settle();
        // get() throws if no SettingsFragment is attached, failing the calling test.
        return screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SettingsFragment)
                .findFirst().get().getView();
    }
}
