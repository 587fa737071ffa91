/*
 * Checks the sync data layer by writing a JSON fixture into the zip that SyncDataService reads,
 * then calling the service's private parseSyncCall by reflection. The results are read back
 * through the DAOs and FoMobSharedPrefs. Fixtures come from the /datalayer/ test resources as
 * JsonObjects, so each failure case starts from the login file and changes a single field before
 * syncing. The differential file is only ever run after the login file, because it updates and
 * deactivates rows the login sync created. A refused file shows up as false plus a listener
 * message; a broken one shows up as an SQLException whose cause is the domain exception.
 */
package com.torrarex.fomobility;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.BeatPlanType;
import com.torrarex.fomobility.constant.SyncTableConstants;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.dao.CustomerDAO;
import com.torrarex.fomobility.dao.GeoDAO;
import com.torrarex.fomobility.dao.MeetingDAO;
import com.torrarex.fomobility.db.Employee;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.db.Geo;
import com.torrarex.fomobility.db.Location;
import com.torrarex.fomobility.db.Meeting;
import com.torrarex.fomobility.db.Pest;
import com.torrarex.fomobility.db.RelMeetingCrop;
import com.torrarex.fomobility.db.Retailer;
import com.torrarex.fomobility.db.SfdcIssue;
import com.torrarex.fomobility.exceptions.NoParentFoundException;
import com.torrarex.fomobility.exceptions.VillageNotAssignedException;
import com.torrarex.fomobility.services.DifferentialListener;
import com.torrarex.fomobility.services.SyncDataService;
import com.torrarex.fomobility.services.SyncService;
import com.torrarex.fomobility.ui.classes.VDUnsyncedData;
import com.torrarex.fomobility.utils.CalendarUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The sync's data layer: the sync files parsed into FoMobilityDatabase as the Application opens it, and the unsynced ledger. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Filled by Listener's onDifferentialFail overloads; only the group test registers a Listener
     * and reads this list.
     */
    private final List<String> failures = new ArrayList<>();

    @After
    public void end() throws Exception {
        // Runs after every test; the group refusal test expects no Employee rows and a sync time
        // of 0 at its start.
        Host.endProcess();
    }

    @Test
    public void loginSyncStoresTheFileWithItsLinks() throws Exception {
        // sync returns parseSyncCall's Boolean, and true means the file was taken.
        assertTrue(sync(file("login-sync.json"), "login_sync"));

        BaseDAO dao = new BaseDAO(FoMobilityApplication.getDatabase());
        // The employee is found by the id FoMobSharedPrefs holds after the sync, and its Geo link
        // must resolve to the file's F01 record.
        Employee owner = dao.getModelById(FoMobSharedPrefs.getInstance().getEmployeeId(), Employee.class);
        assertEquals("FO1001", owner.getCode());
        assertEquals("F01", owner.getGeo().getGeoCode());
        // Only active villages are listed, and the login file yields exactly one, V01.
        List<Geo> villages = new GeoDAO(FoMobilityApplication.getDatabase()).getActiveVillageList();
        assertEquals(1, villages.size());
        assertEquals("V01", villages.get(0).getGeoCode());
        // Two parent hops from the village reach district D01, so the parse turns each village's
        // parent codes into linked Geo rows.
        assertEquals("D01", villages.get(0).getParentGeography().getParentGeography().getGeoCode());

        // Farmers are looked up by server resource id (701), not by local id.
        Farmer farmer = new CustomerDAO(FoMobilityApplication.getDatabase()).getFarmerByResourceId(701);
        assertEquals("9876500201", farmer.getPhone());
        assertTrue(farmer.isActive());
        assertEquals("V01", farmer.getLocation().getGeo().getGeoCode());
        assertEquals("522304", farmer.getLocation().getAddress().getZipcode());
        // Crops grown are RelMeetingCrop rows found through the farmer's local id.
        List<RelMeetingCrop> crops = new MeetingDAO(FoMobilityApplication.getDatabase()).getCropsByFarmer(farmer.getId());
        assertEquals("Cotton", crops.get(0).getCrop().getName());
        assertEquals(1, crops.size());

        // Meeting 1701 is looked up by server id and must point at the farmer and the farmer's
        // village.
        Meeting meeting = new MeetingDAO(FoMobilityApplication.getDatabase()).getModelByResourceId(1701L);
        assertEquals(BeatPlanType.ONE_TO_ONE.toString(), meeting.getMeetingType());
        assertEquals(farmer.getId(), meeting.getEntityToMeet().getId());
        assertEquals(farmer.getLocation().getGeo().getId(), meeting.getVillage().getId());
        // a call at 15:30 (UTC): its stored date and time give the same instant back, as the meeting sender reads them
        assertEquals(1717255800000L, CalendarUtils.getTimeInMillisFromComponents(meeting.getYear(), meeting.getMonth(),
                meeting.getDay(), meeting.getHr(), meeting.getMinute(), meeting.getSecond()));

        // Issue 1001 links to the same local farmer row; the bucket name and sync time 1000 land
        // in preferences.
        assertEquals(farmer.getId(), dao.getModelByResourceId(1001L, SfdcIssue.class).getFarmer().getId());
        assertEquals("fomobility-support-logs", FoMobSharedPrefs.getInstance().get("S3BucketName", ""));
        assertEquals(Long.valueOf(1000), FoMobSharedPrefs.getInstance().getSyncTime());
    }

    @Test
    public void differentialSyncUpdatesAddsAndMarksInactive() throws Exception {
        // The differential file is applied on top of the login sync's rows, so the version and
        // crop checks below compare against the login state.
        assertTrue(sync(file("login-sync.json"), "login_sync"));
        assertTrue(sync(file("diff-sync.json"), "differential_sync"));

        CustomerDAO customers = new CustomerDAO(FoMobilityApplication.getDatabase());
        Farmer changed = customers.getFarmerByResourceId(701);
        assertEquals("P. Ramesh Babu", changed.getName());
        assertEquals("9876500299", changed.getPhone());
        // Version 2 after the update, and the crop list still has one row now holding 4.0 acres,
        // so the update replaces the crop entry rather than adding another.
        assertEquals(2, changed.getVersion());
        List<RelMeetingCrop> crops = new MeetingDAO(FoMobilityApplication.getDatabase()).getCropsByFarmer(changed.getId());
        assertEquals(1, crops.size());
        assertEquals(4.0, crops.get(0).getAcre(), 0);
        // Two farmers in total: 701 updated and 703 added.
        assertEquals(2, customers.getAllModelList(Farmer.class).size());
        Farmer added = customers.getFarmerByResourceId(703);
        assertEquals("V02", added.getLocation().getGeo().getGeoCode());
        // Chilli's server id (13) is not the local id it is stored under: the crop grown is found by its server id
        assertEquals("Chilli", new MeetingDAO(FoMobilityApplication.getDatabase()).getCropsByFarmer(added.getId()).get(0).getCrop().getName());

        // Records marked inactive are still found by their resource id, with isActive false,
        // rather than removed.
        assertFalse(customers.getRetailerByResourceId(601).isActive());
        assertFalse(customers.getModelByResourceId(1201L, Pest.class).isActive());
        // V01 is no longer listed, and V02 is the only active village.
        List<Geo> villages = new GeoDAO(FoMobilityApplication.getDatabase()).getActiveVillageList();
        assertEquals(1, villages.size());
        assertEquals("V02", villages.get(0).getGeoCode());
        // The sync time moves from the login file's 1000 to 2000.
        assertEquals(Long.valueOf(2000), FoMobSharedPrefs.getInstance().getSyncTime());
    }

    @Test
    public void unsyncedLedgerAddsRemovesByTokenAndCountsEachKind() throws Exception {
        // The farmer and the demo meeting are persisted before they go into the ledger.
        CustomerDAO customers = new CustomerDAO(FoMobilityApplication.getDatabase());
        Farmer farmer = new Farmer();
        farmer.setName("New farmer");
        farmer.setLocation(new Location());
        customers.persistFarmer(farmer);
        Meeting demo = new Meeting();
        demo.setMeetingType(BeatPlanType.DEMO.toString());
        new MeetingDAO(FoMobilityApplication.getDatabase()).persist(demo);

        SyncService ledger = new SyncService();
        // addFarmerToSyncTable returns the request token used below to find this entry again; the
        // meeting's entry is not kept by token.
        String token = ledger.addFarmerToSyncTable(farmer);
        ledger.addMeeting(demo);
        // Counts come back one row per kind as name plus total, in this order; a DEMO meeting is
        // counted under "Demo Meeting".
        assertEquals(Arrays.asList("Farmers 1", "Demo Meeting 1"), rows(ledger.getUnsyncedDataListCount()));
        assertTrue(ledger.isDataUnSynced());

        // An entry is found by its token together with its data type, and removing it leaves the
        // other kind's count as it was.
        ledger.removeSyncData(ledger.getSyncDataByRequestToken(token, SyncTableConstants.DATA_TYPE_FARMER));
        assertEquals(Arrays.asList("Demo Meeting 1"), rows(ledger.getUnsyncedDataListCount()));
    }

    @Test
    public void aFileWhoseGroupIsNotFoIsRefusedUnparsed() throws Exception {
        // Only the group is changed, to SO, on an otherwise valid login file.
        JsonObject file = file("login-sync.json");
        file.addProperty("group", "SO");
        ((FoMobilityApplication) Host.app()).setDifferentialListener(new Listener());

        // The sync returns false instead of throwing, and the refusal message reaches the
        // listener.
        assertFalse(sync(file, "login_sync"));
        assertEquals(Arrays.asList("This application is only for FOs"), failures);
        // Nothing from the file is written: there are no Employee rows and the sync time is still
        // 0.
        assertTrue(new BaseDAO(FoMobilityApplication.getDatabase()).getAllModelList(Employee.class).isEmpty());
        assertEquals(Long.valueOf(0), FoMobSharedPrefs.getInstance().getSyncTime());
    }

    @Test
    public void villagesNoneAssignedOrWithoutParentStopTheWholeSync() throws Exception {
        // Deactivating the one field village leaves the FO with no assigned village.
        JsonObject unassigned = file("login-sync.json");
        unassigned.getAsJsonArray("fieldVillages").get(0).getAsJsonObject().addProperty("active", false);
        // failureOf unwraps the SQLException, so the domain exception's exact class is compared.
        assertEquals(VillageNotAssignedException.class, failureOf(unassigned).getClass());

        JsonObject orphan = file("login-sync.json");
        // The second village list entry now names parent code T09, which the file has no Geo for.
        orphan.getAsJsonArray("villageList").get(1).getAsJsonObject().addProperty("parentGeoCode", "T09");
        Throwable noParent = failureOf(orphan);
        assertEquals(NoParentFoundException.class, noParent.getClass());
        // The message ends with the missing parent code, here T09.
        assertTrue(noParent.getMessage().endsWith("T09"));

        // each failed sync is rolled back whole
        assertTrue(new BaseDAO(FoMobilityApplication.getDatabase()).getAllModelList(Geo.class).isEmpty());
    }

    /** The cause the sync transaction gives when a login sync of this file fails. */
    private static Throwable failureOf(JsonObject file) throws Exception {
        // A sync that returns normally, with true or false, fails the test; only an SQLException
        // with a cause yields a result.
        try {
            sync(file, "login_sync");
        } catch (SQLException e) {
            assertNotNull(e.getCause());
            return e.getCause();
        }
        // fail throws, but Java still requires a return after it.
        fail("the sync went through");
        return null;
    }

    /**
     * The sync file as SyncDataService has it after a download (a zip at its sync file path whose last entry is the
     * JSON), then parsed by the service's own parseSyncCall with the given sync type.
     */
    private static boolean sync(JsonObject file, String syncType) throws Exception {
        // create() runs first because the zip is written to the path held in the created service's
        // syncFilePath field.
        SyncDataService service = Robolectric.buildService(SyncDataService.class).create().get();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream((String) field("syncFilePath").get(service)))) {
            // The text entry comes first so the JSON is the last entry; with the order swapped the
            // parser would get the text.
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write("not the data".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("sync-" + syncType + ".json"));
            zip.write(file.toString().getBytes(StandardCharsets.UTF_8));
        }
        // parseSyncCall takes no arguments, so the context and sync type it works with are set
        // into its fields beforehand.
        field("appContext").set(service, Host.app());
        field("syncType").set(service, syncType);
        Method parse = SyncDataService.class.getDeclaredMethod("parseSyncCall");
        parse.setAccessible(true);
        try {
            // The Boolean result is unboxed for the caller, with "login_sync" or
            // "differential_sync" deciding how the file is applied.
            return (Boolean) parse.invoke(service);
        } catch (InvocationTargetException e) {
            // InvocationTargetException wraps whatever parseSyncCall threw; rethrowing the cause
            // lets failureOf catch the SQLException itself.
            throw (Exception) e.getCause();
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        // setAccessible lets the test read and write the service's private fields.
        Field f = SyncDataService.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static JsonObject file(String name) {
        // The name is resolved under /datalayer/ on the test classpath; for an absent name
        // getResourceAsStream gives null and the InputStreamReader constructor throws
        // NullPointerException.
        return JsonParser.parseReader(new InputStreamReader(DataLayerTest.class.getResourceAsStream("/datalayer/" + name),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static List<String> rows(List<VDUnsyncedData> list) {
        // Each row becomes "name total", for example "Farmers 1", so ledger counts compare as
        // plain strings.
        List<String> out = new ArrayList<>();
        for (VDUnsyncedData row : list) {
            out.add(row.getName() + " " + row.getTotal());
        }
        return out;
    }

    /**
     * Records each failure overload as a string in failures; success and parse start are ignored.
     */
    private class Listener implements DifferentialListener {
        public void onDifferentialSuccess() {
        }

        public void onDifferentialFail(String message) {
            failures.add(message);
        }

        public void onDifferentialFail(Exception e) {
            // An exception is stored as String.valueOf gives it, that is its toString.
            failures.add(String.valueOf(e));
        }

        public void onDifferentialFail() {
            // The failure with no details is recorded as the literal "fail".
            failures.add("fail");
        }

        public void onDifferentialParseStart() {
        }
    }
}
