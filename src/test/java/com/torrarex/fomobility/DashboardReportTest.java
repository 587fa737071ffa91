/*
 * Checks the home screen against a fixed set of server meetings, run under Robolectric with the
 * shared stub server. Before each test, the server's plan and territory entries and its meeting
 * lists are put aside. The lists are then refilled with meetings dated to the first of this month
 * and the last. After each test, the saved entries are put back and the process is ended. Each
 * test logs in through Host, drives the dashboard by clicks, spinner choices and dialogs, and
 * reads back view texts, color filters and started intents with the small helpers at the end.
 */
package com.torrarex.fomobility;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.BeatPlanType;
import com.torrarex.fomobility.dao.BeatPlanDAO;
import com.torrarex.fomobility.dao.GeoDAO;
import com.torrarex.fomobility.db.BeatPlan;
import com.torrarex.fomobility.services.SyncDataService;
import com.torrarex.fomobility.ui.DemoActivity;
import com.torrarex.fomobility.ui.FarmerMeetingChoiceActivity;
import com.torrarex.fomobility.ui.FarmerRetailerOneToOneActivity;
import com.torrarex.fomobility.ui.FortnightFragment;
import com.torrarex.fomobility.ui.HomeScreenActivity;
import com.torrarex.fomobility.ui.OrganizedUnorganizedMeetingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

import stubserver.StubServer;

import static com.torrarex.fomobility.Host.pick;
import static com.torrarex.fomobility.Host.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard's beat plan progress, the reports tab, the product-verification hand-off. */
@RunWith(RobolectricTestRunner.class)
public class DashboardReportTest {

    /**
     * Server list keys that are emptied before each test and put back after it, so only the
     * meetings built in serverMeetings are counted.
     */
    private static final String[] MEETINGS = {"farmerOneToOnes", "retailerOneToOnes", "demos", "organisedMeetings",
            "unOrganisedMeetings", "fieldDays"};
    /**
     * The order in which progress() reads the counts: farmer, demo, organised, unorganised, field
     * day, retailer. This is not the order of MEETINGS, and the asserted lists follow this order.
     */
    private static final int[] PROGRESS = {R.id.txt_farmer_one_to_one_progress, R.id.txt_demo_progress,
            R.id.txt_organized_meeting_progress, R.id.txt_unorganized_meeting_progress, R.id.txt_field_day_progress,
            R.id.txt_retailer_one_to_one_progress};
    /**
     * Each server key as it was before the test; a null value means the key was absent and is only
     * removed again in end().
     */
    private final Map<String, JsonElement> kept = new HashMap<>();

    /** The server's meetings of this month and the last (beat plan: 40 1:1, 4 demos, 2 org, 6 unorg, 1 field day, 10 retailer). */
    @Before
    public void serverMeetings() {
        StubServer.start();
        // the server is shared by all test classes: its meetings are put aside for these, and all is put back after
        synchronized (StubServer.class) {
            // The plan and territory entries are saved as well as the lists, because a test may
            // remove the territory entries.
            for (String key : new String[]{"monthlyBeatPlans", "territoryCode", "territoryName"})
                kept.put(key, StubServer.data().get(key));
            // remove hands back the server's own list, which is kept whole; the meeting() calls
            // below then add to the emptied key.
            for (String list : MEETINGS)
                kept.put(list, StubServer.data().remove(list));
        }
        // Two farmer one-to-ones this month give the "2/40" on the dashboard; the one with a crop
        // and product also feeds the product-wise report.
        meeting("farmerOneToOnes", 0, "{entityTO: {id: 701}, cropGrownVisitList: [{crop: {id: 1}, materialGrps: [{id: 501}]}]}");
        meeting("farmerOneToOnes", 0, "{entityTO: {id: 701}}");
        meeting("retailerOneToOnes", 0, "{entityTO: {id: 601}, villageCode: V01}");
        meeting("demos", 0, "{entityTO: {id: 701}, cropGrownVisitList: [{crop: {id: 1}, materialGrps: [{id: 501}]}]}");
        meeting("demos", 0, "{entityTO: {id: 702}, cropGrownVisitList: [{crop: {id: 2}, materialGrps: [{id: 502}]}]}");
        meeting("organisedMeetings", 0, "{villageCode: V02, crops: [{id: 1}], materialGrps: [{id: 501}]}");
        meeting("organisedMeetings", 0, "{villageCode: V03, crops: [{id: 1}], materialGrps: [{id: 501}]}");
        meeting("fieldDays", 0, "{entityTO: {id: 702}, cropGrownVisitList: [{crop: {id: 2}, materialGrps: [{id: 501}]}]}");
        // The only farmer one-to-one of last month, shown as "1/40" once the previous cycle is
        // chosen.
        meeting("farmerOneToOnes", 1, "{entityTO: {id: 702}}");
        // last month's demo was visited once since; the visit still open after it is no follow-up done
        meeting("demos", 1, "{entityTO: {id: 702}, cropGrownVisitList: [{crop: {id: 2}, materialGrps: [{id: 502}, {id: 503}]}],"
                + " followUps: [{actualFollowUpDate: " + day(1, 10) + ", nextFollowUpDate: " + day(0, 25) + ", demoCompleted: false}]}");
    }

    @After
    public void end() throws Exception {
        // Play services are installed only by the barcode tests; uninstalling here keeps the next
        // test on its own setup.
        HostPlayServices.uninstall();
        // This is the same lock as in serverMeetings, so no other test class changes the shared
        // data while it is being restored.
        synchronized (StubServer.class) {
            for (Map.Entry<String, JsonElement> e : kept.entrySet()) {
                // The key is removed first and added only if it had a value, so a key absent
                // before the test is absent again after it.
                StubServer.data().remove(e.getKey());
                if (e.getValue() != null)
                    StubServer.data().add(e.getKey(), e.getValue());
            }
        }
        Host.endProcess();
    }

    // --- beat plan progress

    @Test
    public void dashboardShowsTheMonthsMeetingsAgainstThePlanAndARowLeadsThroughTheVillagePicker() {
        // login returns the screen the app settles on, here the dashboard.
        HomeScreenActivity home = (HomeScreenActivity) Host.login();
        // Done/target per row, in PROGRESS order: for example 2 demos of 4 and 1 retailer visit of
        // 10.
        assertEquals(Arrays.asList("2/40", "2/4", "2/2", "0/6", "1/1", "1/10"), progress(home));
        // weighted 2x10 + 2x20 + 2x20 + 0x10 + 1x25 + 1x15 = 140 of 40x10 + 4x20 + 2x20 + 6x10 + 1x25 + 10x15 = 755
        assertTrue(Host.texts(home).contains("19% of your target achieved"));
        ProgressBar bar = home.findViewById(R.id.progressBar);
        assertEquals(19, bar.getProgress());
        // At 19% the bar is built from the red drawable; the yellow one appears in the
        // over-achievement test at 79%.
        assertEquals(R.drawable.progress_horizontal_red, shadowOf(bar.getProgressDrawable()).getCreatedFromResId());
        // a target met is green on any day of the month, nothing done is red
        assertEquals(dot(home, R.color.progress_green), dotOf(home, R.id.img_organized_meeting_progress));
        assertEquals(dot(home, R.color.progress_green), dotOf(home, R.id.img_field_day_progress));
        assertEquals(dot(home, R.color.progress_red), dotOf(home, R.id.img_unorganized_meeting_progress));

        // A row click opens the village dialog rather than starting the meeting flow at once.
        home.findViewById(R.id.lnr_farmer_one_to_one).performClick();
        Dialog where = ShadowDialog.getLatestDialog();
        assertFalse(where.findViewById(R.id.btnConfirm).isEnabled()); // no village chosen yet
        where.findViewById(R.id.btnChange).performClick();
        Host.settle();
        // pick chooses the list row with that text; Duggirala is V02, as the last assertion
        // confirms.
        pick((ListView) Host.current.findViewById(R.id.list_village), "Duggirala");
        Host.settle();
        assertEquals(FarmerMeetingChoiceActivity.class, Host.current.getClass());
        // The meeting type travels in the started intent and is read back by
        // BeatPlanType.detachFrom.
        assertEquals(BeatPlanType.ONE_TO_ONE, BeatPlanType.detachFrom(Host.current.getIntent()));
        assertEquals("V02", FoMobilityApplication.getLastVillage().getGeoCode());
    }

    @Test
    public void lastMonthIsShownGreyedAgainstItsPlanAndEachRowOfThisMonthStartsItsOwnFlow() throws Exception {
        HomeScreenActivity home = (HomeScreenActivity) Host.login();
        // last month's plan as last month's sync stored it: 40 farmer one-to-ones and nothing else
        BeatPlan lastPlan = new BeatPlan();
        lastPlan.setEmployee(FoMobilityApplication.getAppOwner());
        // The previous month in Calendar's 0-based months: in January, (0 + 11) % 12 = 11 is
        // December.
        lastPlan.setMonth((Calendar.getInstance().get(Calendar.MONTH) + 11) % 12);
        lastPlan.setFarmerCount(40);
        // Persisted straight into the app's database, so the dashboard reads it like a plan stored
        // by an earlier sync.
        new BeatPlanDAO(FoMobilityApplication.getDatabase()).persist(lastPlan);
        Spinner month = home.findViewById(R.id.spinner1);
        // Switching the spinner reloads the dashboard for the previous cycle; settle lets that
        // reload finish before reading.
        month.setSelection(FortnightFragment.POSITION_PREVIOUS_CYCLE);
        Host.settle();
        // the whole month is due: 1 of 40 is red, and a target of 0 is red whatever was done
        assertEquals(Arrays.asList("1/40", "1/0", "0/0", "0/0", "0/0", "0/0"), progress(home));
        // Because over-achievement is capped at a fifth over target, a target of 0 lets last
        // month's demo count for nothing: 1x10 of 40x10 = 2.5%, shown as 3.
        assertTrue(Host.texts(home).contains("3% of your target achieved"));
        assertEquals(dot(home, R.color.progress_red), dotOf(home, R.id.img_farmer_one_to_one_progress));
        assertEquals(dot(home, R.color.progress_red), dotOf(home, R.id.img_demo_progress));
        // Rows of a past month can't be clicked and are dimmed to half alpha.
        assertFalse(home.findViewById(R.id.lnr_demo).isClickable());
        assertEquals(0.5f, ((TextView) home.findViewById(R.id.text_demo)).getAlpha(), 0);

        month.setSelection(FortnightFragment.POSITION_CURRENT_CYCLE);
        Host.settle();
        assertTrue(home.findViewById(R.id.lnr_demo).isClickable());
        // With a last village set, the dialog shows it and Confirm can be used at once, without
        // the village picker.
        FoMobilityApplication.setLastVillage(new GeoDAO(FoMobilityApplication.getDatabase()).getGeoByCode("V01"));
        // Each row holds the row's view id, the activity its confirm should start, and the meeting
        // type expected in the intent; demo carries none.
        Object[][] rows = {
                {R.id.lnr_farmer_one_to_one, FarmerMeetingChoiceActivity.class, BeatPlanType.ONE_TO_ONE},
                {R.id.lnr_retailer_one_to_one, FarmerRetailerOneToOneActivity.class, BeatPlanType.RETAILER_VISIT},
                {R.id.lnr_demo, DemoActivity.class, null},
                {R.id.lnr_organized_meeting, OrganizedUnorganizedMeetingActivity.class, BeatPlanType.ORGANISED_MEETING},
                {R.id.lnr_unorganized_meeting, OrganizedUnorganizedMeetingActivity.class, BeatPlanType.UNORGANISED_MEETING},
                {R.id.lnr_field_day, FarmerRetailerOneToOneActivity.class, BeatPlanType.FIELD_DAY}};
        for (Object[] row : rows) {
            home.findViewById((Integer) row[0]).performClick();
            Dialog where = ShadowDialog.getLatestDialog();
            assertTrue(((TextView) where.findViewById(R.id.txt_location)).getText().toString().contains("Kollipara"));
            where.findViewById(R.id.btnConfirm).performClick();
            // getNextStartedActivity consumes the intent it returns, so each pass sees the one
            // started by its own click.
            Intent started = shadowOf(Host.app()).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
            assertEquals(row[2], BeatPlanType.detachFrom(started));
        }
    }

    @Test
    public void overAchievementCountsUpToAFifthOverItsTargetAndTheBarTurnsYellow() {
        // These 58 plus the 2 added in serverMeetings give the 60 farmer one-to-ones.
        for (int i = 0; i < 58; i++)
            meeting("farmerOneToOnes", 0, "{entityTO: {id: 701}}");
        HomeScreenActivity home = (HomeScreenActivity) Host.login();
        assertEquals("60/40", progress(home).get(0));
        // 60 of 40 counts as 48: 480 + 40 + 40 + 0 + 25 + 15 = 600 of 755 (uncapped it would be 95%, green)
        assertTrue(Host.texts(home).contains("79% of your target achieved"));
        ProgressBar bar = home.findViewById(R.id.progressBar);
        // At 79% the bar turns yellow, though the farmer row's own dot is green for its met
        // target.
        assertEquals(R.drawable.progress_horizontal_yellow, shadowOf(bar.getProgressDrawable()).getCreatedFromResId());
        assertEquals(dot(home, R.color.progress_green), dotOf(home, R.id.img_farmer_one_to_one_progress));
    }

    // --- reports tab

    @Test
    public void reportsAddUpTheStoredMeetings() {
        HomeScreenActivity home = (HomeScreenActivity) Host.login();
        ((ViewGroup) home.slidingTabLayout.getChildAt(0)).getChildAt(1).performClick();
        // The click on the second tab only switches pages; settle lets the reports fragment load
        // its lists.
        Host.settle();
        // demo report, this month: demos by product, conducted and followed up
        ListView demos = home.findViewById(R.id.dash_demo_list);
        int[] demoRow = {R.id.demo_product_item, R.id.demo_conducted_item, R.id.demo_followed_up_item};
        assertEquals(Arrays.asList(Arrays.asList("Fungistop 75 WP", "1", "0"), Arrays.asList("Kropguard 50 WG", "1", "0")),
                rows(demos, demoRow));
        // last month, chosen in the range picker
        Calendar last = Calendar.getInstance();
        // Going back a month also rolls the year back in January; only year and month are used
        // below.
        last.add(Calendar.MONTH, -1);
        home.findViewById(R.id.start_date).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        DatePicker picker = range.findViewById(R.id.date_picker_dialog);
        // The same dialog is confirmed twice: first for the start of the range, then with the
        // picker moved to the month's last day for the end.
        picker.updateDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), 1);
        range.findViewById(R.id.confirm_dialog).performClick();
        picker.updateDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), last.getActualMaximum(Calendar.DATE));
        range.findViewById(R.id.confirm_dialog).performClick();
        Host.settle();
        // The start date is shown as day/month/year with a 1-based month and no leading zeros,
        // e.g. "1/3/2024" for the first of March.
        assertEquals("1/" + (last.get(Calendar.MONTH) + 1) + "/" + last.get(Calendar.YEAR),
                ((TextView) home.findViewById(R.id.start_date)).getText().toString());
        assertEquals(Arrays.asList(Arrays.asList("Fungistop 75 WP", "1", "1"), Arrays.asList("Pestaway Gold", "1", "1")),
                rows(demos, demoRow));

        Spinner report = home.findViewById(R.id.spinner_select_report);
        // Entry 1 of the report spinner is the village-wise report; entry 2, used below, is the
        // product-wise one.
        report.setSelection(1);
        Host.settle();
        // village-wise, this month: 1:1, demo, unorg, org, field day, retailer per village; "-" for none
        assertEquals(Arrays.asList(
                Arrays.asList("Duggirala", "-", "1.0", "-", "1.0", "1.0", "-"),
                Arrays.asList("Kollipara", "2.0", "1.0", "-", "-", "-", "1.0"),
                Arrays.asList("Pedakakani", "-", "-", "-", "1.0", "-", "-")),
                rows(home.findViewById(R.id.data_list), R.id.fo_activity, R.id.one, R.id.Demo, R.id.unorg_meet, R.id.org_meet, R.id.field, R.id.retail));
        // achievement against the plan, and coverage: the share of the 3 villages with at least one
        assertEquals(Arrays.asList("5.0%", "50.0%", "100.0%", "-%", "100.0%", "10.0%"), texts(home, R.id.achieve_one,
                R.id.achieve_Demo, R.id.achieve_org_meet, R.id.achieve_unorg_meet, R.id.achieve_field, R.id.achieve_retail));
        // Coverage over the 3 villages: 1 village is 33.33%, 2 are 66.67%, which is 2/3 rounded to
        // two places.
        assertEquals(Arrays.asList("33.33%", "66.67%", "66.67%", "-%", "33.33%", "33.33%"), texts(home, R.id.cover_one,
                R.id.cover_Demo, R.id.cover_org_meet, R.id.cover_unorg_meet, R.id.cover_field, R.id.cover_retail));

        report.setSelection(2);
        Host.settle();
        // product-wise, this month: 1:1, demo, unorg, org, field day; a product in no meeting (Pestaway Gold) is left out
        assertEquals(Arrays.asList(Arrays.asList("Fungistop 75 WP", "0", "1", "0", "0", "0"),
                Arrays.asList("Kropguard 50 WG", "1", "1", "0", "2", "1")),
                rows(home.findViewById(R.id.table_content_list), R.id.list_col_1, R.id.list_col_2, R.id.list_col_3,
                        R.id.list_col_4, R.id.list_col_5, R.id.list_col_6));
    }

    @Test
    public void theVillageReportOpensWhereTheDecimalSeparatorIsAComma() {
        HomeScreenActivity home = (HomeScreenActivity) Host.login();
        Locale locale = Locale.getDefault();
        // Under the German locale a default-formatted decimal would use a comma; the percentages
        // are still expected with a point.
        Locale.setDefault(Locale.GERMANY);
        try {
            ((ViewGroup) home.slidingTabLayout.getChildAt(0)).getChildAt(1).performClick();
            Host.settle();
            ((Spinner) home.findViewById(R.id.spinner_select_report)).setSelection(1);
            Host.settle();
            assertEquals(Arrays.asList("33.33%", "66.67%", "66.67%", "-%", "33.33%", "33.33%"), texts(home, R.id.cover_one,
                    R.id.cover_Demo, R.id.cover_org_meet, R.id.cover_unorg_meet, R.id.cover_field, R.id.cover_retail));
        } finally {
            // The JVM-wide default is restored in finally, so a failed assertion does not leave
            // later tests under the German locale.
            Locale.setDefault(locale);
        }
    }

    // --- product verification

    @Test
    public void barcodeHandsTheEncryptedDetailsToTheVerificationApp() throws Exception {
        // Installed so that the fused location provider can hand the dashboard the fix set below.
        HostPlayServices.install();
        HomeScreenActivity home = (HomeScreenActivity) Host.login();
        fix(16.2379, 80.6446);
        home.findViewById(R.id.btn_barcode).performClick();
        Host.settle();
        // Host.OUTSIDE collects intents aimed at other apps; the last one is the barcode hand-off.
        Intent handOff = Host.OUTSIDE.get(Host.OUTSIDE.size() - 1);
        assertEquals("com.qodenext.productverification", handOff.getComponent().getPackageName());
        assertEquals("com.qodenext.productverification.UI.Activity.SplashScreenActivity", handOff.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, handOff.getAction());
        assertEquals("text/plain", handOff.getType());
        Map<String, String> clear = new HashMap<>();
        // Every listed extra is encrypted on its own; decrypt reverses each with the matching
        // private key.
        for (String extra : new String[]{"secret_key", "username", "ugdn", "territory_code", "territory_name", "latitude", "longitude", "cell"})
            clear.put(extra, decrypt(handOff.getStringExtra(extra)));
        assertEquals("FO1001", clear.get("username"));
        assertEquals("FO1001", clear.get("ugdn"));
        assertEquals("TR01", clear.get("territory_code"));
        assertEquals("Guntur", clear.get("territory_name"));
        assertEquals("16.2379", clear.get("latitude"));
        assertEquals("80.6446", clear.get("longitude"));
        assertEquals("9876500001", clear.get("cell"));
        // The secret key's value is not fixed by this test; only that it decrypts to something
        // non-empty is checked.
        assertFalse(clear.get("secret_key").isEmpty());
        // source is the one extra sent in plain text.
        assertEquals("acme", handOff.getStringExtra("source"));
    }

    @Test
    public void barcodeAsksForGpsAndWithoutTerritoryStartsADifferentialSyncInstead() throws Exception {
        synchronized (StubServer.class) {
            // Without territory code and name, the barcode button cannot fill the hand-off.
            StubServer.data().remove("territoryCode");
            StubServer.data().remove("territoryName");
        }
        HostPlayServices.install();
        HomeScreenActivity home = (HomeScreenActivity) Host.login();
        // GPS is checked before the territory, so the first press only shows the GPS alert.
        Host.gps(false);
        home.findViewById(R.id.btn_barcode).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Please turn on your GPS!", ((TextView) alert.findViewById(R.id.txt_message)).getText().toString());
        alert.findViewById(R.id.btn_ok).performClick();
        Host.settle();
        // The alert's OK sends the user to the system location settings, recorded as an outside
        // intent.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Host.OUTSIDE.get(Host.OUTSIDE.size() - 1).getAction());

        Host.gps(true);
        fix(16.2379, 80.6446);
        // The outside-intent count before the second press, so the last assertion can show that no
        // hand-off followed.
        int outside = Host.OUTSIDE.size();
        home.findViewById(R.id.btn_barcode).performClick();
        Intent sync = shadowOf(Host.app()).getNextStartedService();
        assertEquals(SyncDataService.class.getName(), sync.getComponent().getClassName());
        // With GPS on but no territory, the press starts a differential sync to fetch the missing
        // data and shows the loading toast.
        assertEquals("differential_sync", sync.getStringExtra("sync_type"));
        assertEquals(home.getString(R.string.loading_info), ShadowToast.getTextOfLatestToast());
        Host.settle();
        assertEquals(outside, Host.OUTSIDE.size());
    }

    // --- the server's records and the user's hands

    /** A meeting held on the first of this month (monthsBack 0) or of an earlier one. */
    private static void meeting(String list, int monthsBack, String json) {
        Calendar held = Calendar.getInstance();
        held.add(Calendar.MONTH, -monthsBack);
        // This set leaves milliseconds as they were, so callStart is 10:00:00 on the first plus
        // the current milliseconds.
        held.set(held.get(Calendar.YEAR), held.get(Calendar.MONTH), 1, 10, 0, 0);
        JsonObject meeting = JsonParser.parseString(json).getAsJsonObject();
        meeting.addProperty("callStart", held.getTimeInMillis());
        // The meeting is added to the named server list, which the app fetches at login.
        StubServer.add(list, meeting);
    }

    /** A WeDate of the given day of this month (monthsBack 0) or of an earlier one. */
    private static String day(int monthsBack, int date) {
        // Months back are taken first and the given day then applies to that month, e.g. day(1,
        // 10) is the 10th of last month.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, -monthsBack);
        // The month is Calendar's 0-based value, as the WeDate records of the server carry it.
        return "{date: " + date + ", month: " + day.get(Calendar.MONTH) + ", year: " + day.get(Calendar.YEAR) + "}";
    }

    /** A GPS fix, which the device's Play services hand the dashboard through the fused provider. */
    private static void fix(double latitude, double longitude) {
        Host.gpsFix(latitude, longitude);
        // settle lets the fix reach the screen before the test goes on.
        Host.settle();
    }

    /** What the verification app does with an extra: RSA-OAEP with the private half of R.string.intent_public_key. */
    private static String decrypt(String extra) throws Exception {
        String pkcs8;
        // The private key is read as Base64 text from the test resources; trim and the MIME
        // decoder let it carry line breaks.
        try (InputStream in = DashboardReportTest.class.getResourceAsStream("/intent_private_key.txt")) {
            pkcs8 = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
        // OAEP with SHA-256 and MGF1 must match the padding used to encrypt, or doFinal fails.
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWITHSHA-256ANDMGF1PADDING");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(pkcs8.trim()))));
        // Each extra is plain Base64 of the ciphertext, and the decrypted bytes are read as UTF-8.
        return new String(cipher.doFinal(Base64.getDecoder().decode(extra)), StandardCharsets.UTF_8);
    }

    private static List<String> progress(HomeScreenActivity home) {
        // The six counts in PROGRESS order, each as shown, e.g. "2/40".
        return texts(home, PROGRESS);
    }

    private static List<String> texts(HomeScreenActivity home, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids)
            out.add(((TextView) home.findViewById(id)).getText().toString());
        return out;
    }

    private static PorterDuffColorFilter dot(HomeScreenActivity home, int color) {
        // The expected dot rebuilt from the color resource with SRC_ATOP, so assertEquals can
        // compare it with the filter an ImageView holds.
        return new PorterDuffColorFilter(home.getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
    }

    private static Object dotOf(HomeScreenActivity home, int id) {
        // The filter currently on the dot, or null if none was set.
        return ((ImageView) home.findViewById(id)).getColorFilter();
    }

    private static List<List<String>> rows(ListView list, int... ids) {
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build each row anew, so rows off screen are
            // read too.
            View row = list.getAdapter().getView(i, null, list);
            List<String> cells = new ArrayList<>();
            for (int id : ids)
                cells.add(((TextView) row.findViewById(id)).getText().toString());
            out.add(cells);
        }
        return out;
    }
}
