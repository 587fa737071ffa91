/*
 * Drives the app's settings tab under Robolectric against the shared StubServer. Each test logs in
 * as FO1001 through Host, then acts on views or fires scheduled alarms. It checks the result in
 * three places: the app's views, toasts and dialogs; its local database and preferences; and the
 * server's JSON records and stored files. A test that changes server records pushes a Runnable
 * onto undo, and end() runs these before Host.endProcess(), so later tests and test classes see
 * the seed's records again. In both hard-reset tests, assignUntil is called before Host.login(),
 * so the server already holds the assignment when the app logs in.
 */
package com.torrarex.fomobility;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrarex.android.simplyreliable.db.SimplyReliableDbHelper;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.dao.CustomerDAO;
import com.torrarex.fomobility.db.Employee;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.db.Location;
import com.torrarex.fomobility.services.HardResetService;
import com.torrarex.fomobility.ui.LoginActivity;
import com.torrarex.fomobility.ui.SettingsFragment;
import com.torrarex.fomobility.ui.SplashScreenActivity;
import com.torrarex.fomobility.utils.CalendarUtils;
import com.torrarex.fomobility.utils.FileManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab, logout, hard reset at the end of the assignment, sending the logs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Undoes the server-side changes a test made. */
    private final List<Runnable> undo = new ArrayList<>();

    /**
     * JUnit 4 builds a fresh SettingsTest for each test method, so undo holds only the current
     * test's changes; they run in the order they were added, before the process is ended.
     */
    @After
    public void end() throws Exception {
        undo.forEach(Runnable::run);
        Host.endProcess();
    }

    /** Logged in as FO1001, on the settings tab; returns the tab's view. */
    private static View settings() {
        FragmentActivity home = (FragmentActivity) Host.login();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(4);
        Host.settle();
        // The fragment is found by type rather than by position, since getFragments() can list the
        // fragments of other pages too; get() throws NoSuchElementException if none of them is a
        // SettingsFragment.
        return home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettingsFragment).findFirst().get().getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // settings tab
    @Test
    public void settingsShowTheOfficerAndANewPhotoIsKeptAndUploaded() throws Exception {
        View tab = settings();
        assertEquals("Ravi Kumar", text(tab, R.id.txt_name));
        assertEquals("Guntur Field", text(tab, R.id.txt_address));
        assertEquals("9876500001", text(tab, R.id.txt_number));
        assertEquals("0% of your target achieved", text(tab, R.id.txt_progress));

        // The stub's profileMedia writes both profilePicMediaId and thumbMediaId onto the live
        // employee object that data() returns, so both are removed again. The undo is registered
        // before the click, so it runs even if an assertion below fails.
        undo.add(() -> {
            StubServer.data().getAsJsonObject("employee").remove("profilePicMediaId");
            StubServer.data().getAsJsonObject("employee").remove("thumbMediaId");
        });
        tab.findViewById(R.id.img_photo).performClick();
        // The photo tap opens a chooser dialog; its camera entry sends the capture intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_camera).performClick();
        Host.settle();
        // No camera activity runs, so the camera intent is taken as the last one recorded in
        // Host.OUTSIDE, and the test writes the photo itself.
        Intent camera = Host.OUTSIDE.get(Host.OUTSIDE.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        String name = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        // A black 16x16 JPEG goes into the app's directory, under the file name that ends the
        // intent's EXTRA_OUTPUT URI, which is where the app expects the capture.
        try (OutputStream o = new FileOutputStream(new File(FoMobilityApplication.getDirectoryUri(), name))) {
            ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", o);
        }
        // RESULT_OK with null data matches a camera that wrote straight to EXTRA_OUTPUT. The
        // toast, the default preference under SettingsFragment.imageName and the Employee row's
        // image URI must then all name that same file.
        shadowOf(Host.current).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("Profile picture updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(name, PreferenceManager.getDefaultSharedPreferences(Host.app()).getString(SettingsFragment.imageName, null));
        assertEquals(name, new BaseDAO(FoMobilityApplication.getDatabase())
                .getModelById(FoMobSharedPrefs.getInstance().getEmployeeId(), Employee.class).getImage().getActualURI());
        // On the stub, keepParts stores each multipart part as media/ID with a new id from nextId,
        // and profileMedia copies the first id into profilePicMediaId. The bytes fetched by that
        // id must therefore decode as an image, proving the JPEG itself was uploaded.
        Host.until(() -> StubServer.data().getAsJsonObject("employee").has("profilePicMediaId"), 30000);
        byte[] uploaded = StubServer.file("media/" + StubServer.data().getAsJsonObject("employee").get("profilePicMediaId").getAsLong());
        assertNotNull(ImageIO.read(new ByteArrayInputStream(uploaded)));

        tab.findViewById(R.id.btn_about).performClick();
        // The about dialog joins the logged-in employee code and the app version on two lines.
        assertEquals("Logged in employee : FO1001\nVersion : 1.21.4",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_message)).getText().toString());

        // The call button must produce ACTION_DIAL with a tel: URI, which opens the dialler
        // without placing the call.
        tab.findViewById(R.id.btn_call_upl).performClick();
        Host.settle();
        Intent dial = Host.OUTSIDE.get(Host.OUTSIDE.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100199", dial.getDataString());
    }

    // logout
    @Test
    public void logoutAfterItsConfirmationClearsTheDataAndJobsAndTheNextStartShowsLogin() throws Exception {
        View tab = settings();
        Context app = Host.app();
        // The resync_job entry is checked to exist first, so the later check that it is gone shows
        // that logout removed a job that really was there.
        assertTrue(app.getSharedPreferences("jobdispatcher_jobs", Context.MODE_PRIVATE).contains("resync_job"));
        tab.findViewById(R.id.btn_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("You want to logout", ((TextView) confirm.findViewById(R.id.txt_message)).getText().toString());
        // Logout acts only after the confirmation dialog's yes button; the first click just shows
        // the dialog.
        confirm.findViewById(R.id.logout_yes).performClick();
        Host.settle();

        // After logout: the login flag is off, the employee id is 0, there are no Farmer rows, the
        // job entry is gone, and Robolectric's ActivityManager shadow has recorded
        // clearApplicationUserData. A fresh start then lands on LoginActivity.
        assertFalse(FoMobSharedPrefs.getInstance().isUserLoggedIn());
        assertEquals(0L, (long) FoMobSharedPrefs.getInstance().getEmployeeId());
        assertTrue(new BaseDAO(FoMobilityApplication.getDatabase()).getAllModelList(Farmer.class).isEmpty());
        assertFalse(app.getSharedPreferences("jobdispatcher_jobs", Context.MODE_PRIVATE).contains("resync_job"));
        assertTrue(shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
        assertEquals(LoginActivity.class, Host.start().getClass());
    }

    @Test
    public void logoutIsRefusedWhileDataIsUnsynced() throws Exception {
        View tab = settings();
        Farmer farmer = new Farmer(); // registered on the phone, not sent yet
        farmer.setName("New farmer");
        farmer.setLocation(new Location());
        // The farmer is persisted straight through CustomerDAO and never synced, so the local data
        // holds an unsent record. The logout click must then only toast, leaving the user logged
        // in.
        new CustomerDAO(FoMobilityApplication.getDatabase()).persistFarmer(farmer);
        tab.findViewById(R.id.btn_logout).performClick();
        assertEquals("Please sync your data before logging out", ShadowToast.getTextOfLatestToast());
        assertTrue(FoMobSharedPrefs.getInstance().isUserLoggedIn());
        // getLatestDialog() is null when no dialog was ever created, so this passes both when none
        // appeared and when an earlier dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** FO1001's assignment to his area, from the first of this month to the given day, as the server's admin sets it. */
    private void assignUntil(Calendar end) {
        // fromDate is always the first of the current month. Month values are zero-based, as
        // Calendar.MONTH gives them, which is also the form StubServer.date writes for beat plans.
        Calendar now = Calendar.getInstance();
        JsonObject rel = JsonParser.parseString("{\"fromDate\": {\"date\": 1, \"month\": " + now.get(Calendar.MONTH) + ", \"year\": "
                + now.get(Calendar.YEAR) + "}, \"toDate\": {\"date\": " + end.get(Calendar.DATE) + ", \"month\": "
                + end.get(Calendar.MONTH) + ", \"year\": " + end.get(Calendar.YEAR) + "}, \"employee\": {\"id\": 11, \"code\": \"FO1001\"},"
                + " \"geography\": {\"id\": 401, \"code\": \"F01\"}}").getAsJsonObject();
        // rel has no id, so the stub's keep gives it a fresh one from nextId and stamps it with a
        // new tick, which makes the next sync carry it. keep returns the same object with the id
        // set, and that id is what the undo looks for.
        JsonElement id = StubServer.add("employeeGeoRels", rel).get("id");
        undo.add(() -> {
            JsonArray rels = StubServer.data().getAsJsonArray("employeeGeoRels");
            // Walks backwards so that removing an element never shifts an index still to be
            // checked; ids are compared with Gson's value equality.
            for (int i = rels.size() - 1; i >= 0; i--)
                if (rels.get(i).getAsJsonObject().get("id").equals(id))
                    rels.remove(i);
        });
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent's saved intent names the target class
     * as its component, or null when nothing is scheduled for it. Alarms without an operation are
     * skipped.
     */
    private static ScheduledAlarm alarmFor(Class<?> target) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
        return alarms.getScheduledAlarms().stream().filter(a -> a.operation != null
                && target.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())).findFirst().orElse(null);
    }

    // hard reset
    @Test
    public void anAssignmentEndingTodayArmsTheHardResetWhichBacksUpAndClearsTheOfficersData() throws Exception {
        assignUntil(Calendar.getInstance());
        Host.login();
        // An assignment ending today must arm HardResetService at the start of the next day and
        // keep FO1001 as the hard-reset employee code.
        ScheduledAlarm reset = alarmFor(HardResetService.class);
        assertEquals(CalendarUtils.getNextDayStartDay(), reset.triggerAtTime);
        assertEquals("FO1001", FoMobSharedPrefs.getInstance().getHardResetEmpCode());

        // Firing the reset alarm must leave exactly one non-empty fomobilitybackup file in the
        // backup folder, a logged-out user and no Employee rows.
        shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(reset);
        Host.settle();
        File[] backups = new File(FileManager.getDatabaseBackUpLocation()).listFiles((dir, n) -> n.startsWith("fomobilitybackup"));
        assertEquals(1, backups.length);
        assertTrue(backups[0].length() > 0);
        assertFalse(FoMobSharedPrefs.getInstance().isUserLoggedIn());
        assertTrue(new BaseDAO(FoMobilityApplication.getDatabase()).getAllModelList(Employee.class).isEmpty());
        // The reset also leaves an alarm for SplashScreenActivity; firing it must bring up
        // LoginActivity.
        shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarmFor(SplashScreenActivity.class));
        Host.settle();
        assertEquals(LoginActivity.class, Host.current.getClass());
    }

    @Test
    public void anAssignmentRunningPastThisMonthArmsNothingAndAResetWithoutACodeClearsNothing() throws Exception {
        Calendar nextMonth = Calendar.getInstance();
        // Calendar.add clamps the day to the next month's length: on the 31st, with 30 days next
        // month, the end becomes the 30th. Either way the end lies in a later month, and the test
        // expects no reset alarm and isHardResetSet false.
        nextMonth.add(Calendar.MONTH, 1);
        assignUntil(nextMonth);
        Host.login();
        assertNull(alarmFor(HardResetService.class));
        assertFalse(FoMobSharedPrefs.getInstance().isHardResetSet());

        // HardResetService is started directly, with no hard-reset code stored; FO1001 must stay
        // logged in and remain the app owner.
        Host.runService(new Intent(Host.app(), HardResetService.class));
        Host.settle();
        assertTrue(FoMobSharedPrefs.getInstance().isUserLoggedIn());
        assertEquals("FO1001", FoMobilityApplication.getAppOwner().getCode());
    }

    /**
     * The reliable-HTTP library opens its database once per JVM (its singleton outlives Robolectric's per-test
     * Application, as it would not outlive a process); on the device it is in the app's databases folder, where the
     * zip reads it: it is linked there.
     */
    private static void reliableDbInAppFolder() throws Exception {
        // The path the open database really uses is linked from the path getDatabasePath gives in
        // the app's databases folder. Files.createSymbolicLink throws FileAlreadyExistsException
        // on an existing path, hence the exists check.
        Path open = Paths.get(SimplyReliableDbHelper.getInstance(Host.app()).getReadableDatabase().getPath());
        Path device = Host.app().getDatabasePath(SimplyReliableDbHelper.DB_NAME).toPath();
        if (!Files.exists(device))
            Files.createSymbolicLink(device, open);
    }

    // sending the logs
    @Test
    public void sendLogsPutsTheZipOfTheDatabasesAndLogsIntoTheConfiguredBucket() throws Exception {
        View tab = settings();
        reliableDbInAppFolder();
        tab.findViewById(R.id.btn_send_logs).performClick();
        // The started toast appears on the click. The wait below ends once any other toast text
        // shows, and that text must be the success message.
        assertEquals("Log upload started", ShadowToast.getTextOfLatestToast());
        Host.until(() -> !"Log upload started".equals(ShadowToast.getTextOfLatestToast()), 60000);
        assertEquals("Log upload finished successfully", ShadowToast.getTextOfLatestToast());

        // The stub keeps S3 objects as s3/BUCKET/KEY, and only for the bucket equal to the seed's
        // S3BucketName value read at start. This prefix therefore fixes the bucket as
        // fomobility-support-logs and the key as starting production/FO1001/fo_, and exactly one
        // such upload must exist.
        List<String> put = StubServer.fileNames("s3/fomobility-support-logs/production/FO1001/fo_");
        assertEquals(1, put.size());
        List<String> entries = new ArrayList<>();
        byte[] head = null;
        // The zip's entries are read in order. For local.sqlite the first 15 bytes are kept; in an
        // SQLite file these are the text of its 16-byte header, before the closing NUL.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(StubServer.file(put.get(0))))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                entries.add(e.getName());
                if (e.getName().equals("local.sqlite"))
                    head = zip.readNBytes(15);
            }
        }
        // The entry list is compared exactly, so adding, dropping or reordering a file in the zip
        // fails this check.
        assertEquals(List.of("local.sqlite", "sync.sqlite", "FoMobSharedPrefs.xml", "logs.zip"), entries);
        assertArrayEquals("SQLite format 3".getBytes(), head);
    }

    @Test
    public void sendLogsWithoutABucketInTheConfigReportsTheFailure() throws Exception {
        // The S3BucketName entry is removed from the server's live configList before settings()
        // logs in, so the config the app receives names no bucket. The stub's own s3Bucket was
        // read at start and does not change. The undo re-adds the entry at the end of the array,
        // not at its old place.
        JsonArray config = StubServer.data().getAsJsonArray("configList");
        for (int i = 0; i < config.size(); i++) {
            if (config.get(i).getAsJsonObject().get("key").getAsString().equals("S3BucketName")) {
                JsonElement bucket = config.remove(i);
                undo.add(() -> config.add(bucket));
            }
        }
        View tab = settings();
        reliableDbInAppFolder();
        tab.findViewById(R.id.btn_send_logs).performClick();
        Host.until(() -> !"Log upload started".equals(ShadowToast.getTextOfLatestToast()), 60000);
        // The failure toast replaces the started one; the upload is not retried.
        assertEquals("Log upload Error occurred", ShadowToast.getTextOfLatestToast());
        // zipped, not put: the zip is still there
        assertEquals(1, new File(FileManager.getTempStorageLocation()).list((dir, n) -> n.startsWith("fo_")).length);
    }
}
