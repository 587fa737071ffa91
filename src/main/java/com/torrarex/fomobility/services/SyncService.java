/*
 * Keeps a local sync table of SyncData entries, one per record waiting to be uploaded, each
 * holding the record id, a data type constant and a request token. Entries are created when a
 * record is saved through the add* methods, which return the new token. isDataUnSynced also
 * creates them, after it drops all media entries and adds entries for unsynced records that
 * SyncUtils finds. The count methods and getUnsyncedDataListCount read the table back per type or
 * meeting type for display. Each public method logs a database error and returns 0, null or its
 * default rather than throwing.
 */
package com.torrarex.fomobility.services;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.BeatPlanType;
import com.torrarex.fomobility.constant.SyncTableConstants;
import com.torrarex.fomobility.dao.SyncDAO;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.FollowUp;
import com.torrarex.fomobility.db.Meeting;
import com.torrarex.fomobility.db.Model;
import com.torrarex.fomobility.db.PronutrivaActivity;
import com.torrarex.fomobility.db.PronutrivaFarmer;
import com.torrarex.fomobility.db.PronutrivaMedia;
import com.torrarex.fomobility.db.Retailer;
import com.torrarex.fomobility.db.SfdcIssue;
import com.torrarex.fomobility.db.SyncData;
import com.torrarex.fomobility.ui.classes.VDUnsyncedData;
import com.torrarex.fomobility.utils.RequestTokenGeneratorUtil;
import com.torrarex.fomobility.utils.SyncUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SyncService {

    /**
     * Tag for every XLog error written by this class.
     */
    private static final String LOG_TAG = SyncService.class.getSimpleName();
    /**
     * Row labels used by getUnsyncedDataListCount; each label is paired with one count there, and
     * only these strings reach the returned rows.
     */
    private static final String FARMER = "Farmers";
    private static final String RETAILERS = "Retailers";
    private static final String ORGANIZED_MEETING = "Organized Meeting";
    private static final String FIELD_DAY_MEETING = "Field day Meeting";
    private static final String DEMO_MEETING = "Demo Meeting";
    private static final String UNORGANIZED_MEETING = "Unorganized Meeting";
    /**
     * This label is attached to the count of meetings whose type is BeatPlanType.ONE_TO_ONE,
     * whatever the constant name suggests.
     */
    private static final String FARMER_ONE_TO_ONE = "Key Opinion Leader";
    private static final String RETAILER_ONE_TO_ONE_MEETING = "Retailer one to one Meeting";
    private static final String FOLLOW_UP = "Follow up";
    private static final String SFDC_CASES = "Sfdc cases";

    private static final String PRONUTRIVA_FARMER = "Pronutriva farmers";
    private static final String PRONUTRIVA_ACTIVITIES = "Pronutriva activities";
    private static final String PRONUTRIVA_ACTIVITIES_MEDIA = "Pronutriva activities images/videos";

    /**
     * Reads and writes sync table entries; syncUtils below is used only to find source records
     * that still need entries.
     */
    private SyncDAO syncDAO;
    private SyncUtils syncUtils;

    /**
     * Both helpers are built on the application-wide database, so they share its state with the
     * rest of the app.
     */
    public SyncService() {
        syncDAO = new SyncDAO(FoMobilityApplication.getDatabase());
        syncUtils = new SyncUtils(FoMobilityApplication.getDatabase());
    }

    /**
     * Backfills entries for six record types. Follow-ups and SFDC issues are not scanned here, so
     * their entries come from addFollowUp and addSfdcIssue.
     */
    private void checkForUnsyncedData() {
        checkForUnsyncedData(syncUtils.findUnsyncedFarmers(), SyncTableConstants.DATA_TYPE_FARMER);
        checkForUnsyncedData(syncUtils.findUnsyncedRetailers(), SyncTableConstants.DATA_TYPE_RETAILER);
        checkForUnsyncedData(syncUtils.findUnsyncedMeeting(), SyncTableConstants.DATA_TYPE_MEETING);
        checkForUnsyncedData(syncUtils.findUnsyncedPronutrivaFarmers(), SyncTableConstants.DATA_TYPE_PRONUTRIVA_FARMER);
        checkForUnsyncedData(syncUtils.findUnsyncedPronutrivaActivities(),
                SyncTableConstants.DATA_TYPE_PRONUTRIVA_ACTIVITY);
        checkForUnsyncedData(syncUtils.findUnsyncedPronutrivaMedia(), SyncTableConstants.DATA_TYPE_PRONUTRIVA_MEDIA);
    }

    /**
     * Deletes every media entry so that isDataUnSynced can rebuild them from the current unsynced
     * media. A failure is logged and whatever entries remain are kept.
     */
    private void clearMediaSyncEntries() {
        try {
            syncDAO.removeByType(SyncTableConstants.DATA_TYPE_PRONUTRIVA_MEDIA);
        } catch (SQLException sqlException) {
            XLog.Log.e(LOG_TAG, sqlException.getMessage(), sqlException);
        }
    }

    /**
     * Adds a sync table entry for every unsynced record that does not have one yet.
     */
    private void checkForUnsyncedData(List<?> unsyncedData, String syncType) {
        // A null or empty list does nothing. Each element is cast to Model to get its id, and an
        // entry is added only when no entry with that id and type exists, so repeated scans create
        // no duplicates. A SQLException on one record is logged and the loop moves on to the next
        // record.
        if (unsyncedData != null && !unsyncedData.isEmpty()) {
            for (int i = 0; i < unsyncedData.size(); i++) {
                Model farmer = (Model) unsyncedData.get(i);
                try {
                    if (syncDAO.getDataByDataIdType(farmer.getId(), syncType) == null) {
                        SyncData farmerSyncData = new SyncData();
                        farmerSyncData.setDataId(farmer.getId());
                        farmerSyncData.setDataType(syncType);
                        // Each backfilled entry gets its own new token, separate from any token
                        // issued earlier for a record with the same id.
                        farmerSyncData.setRequestToken(RequestTokenGeneratorUtil.getRequestToken());
                        syncDAO.persist(farmerSyncData);
                    }
                } catch (SQLException sqlException) {
                    XLog.Log.e(LOG_TAG, sqlException.getMessage(), sqlException);
                }
            }
        }
    }

    /**
     * The order matters. Media entries are cleared first, then all scanned types are backfilled,
     * so the count reflects fresh media entries and every record SyncUtils reports. Media tokens
     * issued earlier are therefore replaced by new ones. This method changes the sync table; it
     * does not only read it.
     */
    public boolean isDataUnSynced() {
        clearMediaSyncEntries();
        checkForUnsyncedData();
        // Starts as true, so a failed count reports unsynced data instead of hiding it.
        boolean isDataUnSynced = true;
        try {
            long countOfUnsyncedData = getAllUnsyncedDataCount();
            if (countOfUnsyncedData == 0) {
                isDataUnSynced = false;
            }
        } catch (SQLException sqlException) {
            XLog.Log.e(LOG_TAG, sqlException.getMessage(), sqlException);
        }
        return isDataUnSynced;
    }

    /**
     * Counts entries of every type at once, unlike the per-type overload used below.
     */
    private long getAllUnsyncedDataCount() throws SQLException {
        return syncDAO.getCountOfAllUnsyncedData();
    }

    /**
     * This getter and the ones after it return 0 both when there are no entries and when the query
     * throws, so a caller cannot tell the two cases apart.
     */
    public long getCountOfUnsyncedFarmers() {
        long farmerCount = 0l;
        try {
            farmerCount = syncDAO.getCountOfAllUnsyncedData(SyncTableConstants.DATA_TYPE_FARMER);
        } catch (SQLException sqlException) {
            XLog.Log.e(LOG_TAG, sqlException.getMessage(), sqlException);
        }
        return farmerCount;
    }

    public long getCountOfUnsyncedRetailers() {
        long retailerCount = 0l;
        try {
            retailerCount = syncDAO.getCountOfAllUnsyncedData(SyncTableConstants.DATA_TYPE_RETAILER);
        } catch (SQLException sqlException) {
            XLog.Log.e(LOG_TAG, sqlException.getMessage(), sqlException);
        }
        return retailerCount;
    }

    public long getCountOfUnsyncedFollowUps() {
        long followUpCount = 0l;
        try {
            followUpCount = syncDAO.getCountOfAllUnsyncedData(SyncTableConstants.DATA_TYPE_FOLLOW_UP);
        } catch (SQLException sqlException) {
            XLog.Log.e(LOG_TAG, sqlException.getMessage(), sqlException);
        }
        return followUpCount;
    }

    public long getCountOfUnsyncedSfdcIssues() {
        long sfdcIssuesCount = 0l;
        try {
            sfdcIssuesCount = syncDAO.getCountOfAllUnsyncedData(SyncTableConstants.DATA_TYPE_SFDCISSUE);
        } catch (SQLException sqlException) {
            XLog.Log.e(LOG_TAG, sqlException.getMessage(), sqlException);
        }
        return sfdcIssuesCount;
    }


    public long getCountOfUnsyncedPronutrivaFarmers() {
        long pronutrivaFarmerCount = 0l;
        try {
            pronutrivaFarmerCount = syncDAO.getCountOfAllUnsyncedData(SyncTableConstants.DATA_TYPE_PRONUTRIVA_FARMER);
        } catch (SQLException sqlException) {
            XLog.Log.e(LOG_TAG, sqlException.getMessage(), sqlException);
        }
        return pronutrivaFarmerCount;
    }

    public long getCountOfUnsyncedPronutrivaActivities() {
        long pronutrivaActivityCount = 0l;
        try {
            pronutrivaActivityCount = syncDAO
                .getCountOfAllUnsyncedData(SyncTableConstants.DATA_TYPE_PRONUTRIVA_ACTIVITY);
        } catch (SQLException sqlException) {
            XLog.Log.e(LOG_TAG, sqlException.getMessage(), sqlException);
        }
        return pronutrivaActivityCount;
    }

    public long getCountOfUnsyncedPronutrivaActivitiesMedia() {
        long pronutrivaActivityMediaCount = 0l;
        try {
            pronutrivaActivityMediaCount = syncDAO
                .getCountOfAllUnsyncedData(SyncTableConstants.DATA_TYPE_PRONUTRIVA_MEDIA);
        } catch (SQLException sqlException) {
            XLog.Log.e(LOG_TAG, sqlException.getMessage(), sqlException);
        }
        return pronutrivaActivityMediaCount;
    }

    /**
     * The six meeting-type counts all go through getCountOfUnsyncedMeeting with the name of a
     * BeatPlanType constant.
     */
    public long getCountOfUnsyncedFarmerOneToOneMeeting() {
        return getCountOfUnsyncedMeeting(BeatPlanType.ONE_TO_ONE.toString());
    }

    public long getCountOfUnsyncedRetailerOneToOneMeeting() {
        return getCountOfUnsyncedMeeting(BeatPlanType.RETAILER_VISIT.toString());
    }

    public long getCountOfUnsyncedOrganizedMeeting() {
        return getCountOfUnsyncedMeeting(BeatPlanType.ORGANISED_MEETING.toString());
    }

    public long getCountOfUnsyncedUnOrganizedMeeting() {
        return getCountOfUnsyncedMeeting(BeatPlanType.UNORGANISED_MEETING.toString());
    }

    public long getCountOfUnsyncedDemoMeeting() {
        return getCountOfUnsyncedMeeting(BeatPlanType.DEMO.toString());
    }

    public long getCountOfUnsyncedFieldDayMeeting() {
        return getCountOfUnsyncedMeeting(BeatPlanType.FIELD_DAY.toString());
    }

    /**
     * The total meeting count is checked first so the meeting list is loaded only when it can be
     * non-empty. Each unsynced meeting's getMeetingType() is compared with the given name. For
     * example, with three unsynced meetings typed DEMO, DEMO and FIELD_DAY, passing "DEMO" gives
     * 2. Each call queries the table again; nothing is cached between calls.
     */
    private long getCountOfUnsyncedMeeting(String meetingType) {
        long meetingCount = 0l;
        try {
            long countOfAllMeetings = syncDAO.getCountOfAllUnsyncedData(SyncTableConstants.DATA_TYPE_MEETING);
            // Skips loading the list when the count is zero, and the method then returns 0.
            if (countOfAllMeetings != 0) {
                List<Meeting> unsyncedMeetingData = syncDAO.getUnsyncedData(SyncTableConstants.DATA_TYPE_MEETING,
                        Meeting.class);
                if (unsyncedMeetingData != null && !unsyncedMeetingData.isEmpty()) {
                    for (int i = 0; i < unsyncedMeetingData.size(); i++) {
                        // Uses an exact, case-sensitive string match, so a meeting type stored in
                        // a different form from the enum's toString() is not counted.
                        if (unsyncedMeetingData.get(i).getMeetingType().equals(meetingType)) {
                            ++meetingCount;
                        }
                    }

                }
            }
        } catch (SQLException sqlException) {
            XLog.Log.e(LOG_TAG, sqlException.getMessage(), sqlException);
        }
        return meetingCount;
    }

    /**
     * Builds the summary rows from the current table only; it does not backfill, so records not
     * yet added appear only after isDataUnSynced or an add call. Rows come in a fixed order and a
     * type with count 0 gets no row. For example, 2 farmers, 0 retailers and 1 demo meeting give
     * [("Farmers", 2), ("Demo Meeting", 1)]. A type whose query failed also has no row, since its
     * count falls back to 0.
     */
    public List<VDUnsyncedData> getUnsyncedDataListCount() {
        List<VDUnsyncedData> unsyncedDataList = new ArrayList<>();

        long unsyncedFarmerCount = getCountOfUnsyncedFarmers();
        long unsyncedRetailersCount = getCountOfUnsyncedRetailers();
        long unsyncedFarmerOneToOneMeetingCount = getCountOfUnsyncedFarmerOneToOneMeeting();
        long unsyncedDemoMeetingCount = getCountOfUnsyncedDemoMeeting();
        long unsyncedOrganizedMeetingCount = getCountOfUnsyncedOrganizedMeeting();
        long unsyncedUnOrganizedMeetingCount = getCountOfUnsyncedUnOrganizedMeeting();
        long unsyncedFieldDayMeetingCount = getCountOfUnsyncedFieldDayMeeting();
        long unSyncedRetailerOneToOneMeetingCount = getCountOfUnsyncedRetailerOneToOneMeeting();
        long unsyncedFollowUpsCount = getCountOfUnsyncedFollowUps();
        long unsyncedSfdcIssuesCount = getCountOfUnsyncedSfdcIssues();
        long unsyncedPronutrivaFarmersCount = getCountOfUnsyncedPronutrivaFarmers();
        long unsyncedPronutrivaActivitiesCount = getCountOfUnsyncedPronutrivaActivities();
        long unsyncedPronutrivaActivitiesMediaCount = getCountOfUnsyncedPronutrivaActivitiesMedia();

        // The order of these checks is the display order of the returned list.
        if (isDataUnsynced(unsyncedFarmerCount)) {
            unsyncedDataList.add(new VDUnsyncedData(FARMER, unsyncedFarmerCount));
        }

        if (isDataUnsynced(unsyncedRetailersCount)) {
            unsyncedDataList.add(new VDUnsyncedData(RETAILERS, unsyncedRetailersCount));
        }

        if (isDataUnsynced(unsyncedFarmerOneToOneMeetingCount)) {
            unsyncedDataList.add(new VDUnsyncedData(FARMER_ONE_TO_ONE, unsyncedFarmerOneToOneMeetingCount));
        }

        if (isDataUnsynced(unsyncedDemoMeetingCount)) {
            unsyncedDataList.add(new VDUnsyncedData(DEMO_MEETING, unsyncedDemoMeetingCount));
        }

        if (isDataUnsynced(unsyncedOrganizedMeetingCount)) {
            unsyncedDataList.add(new VDUnsyncedData(ORGANIZED_MEETING, unsyncedOrganizedMeetingCount));
        }

        if (isDataUnsynced(unsyncedUnOrganizedMeetingCount)) {
            unsyncedDataList.add(new VDUnsyncedData(UNORGANIZED_MEETING, unsyncedUnOrganizedMeetingCount));
        }

        if (isDataUnsynced(unsyncedFieldDayMeetingCount)) {
            unsyncedDataList.add(new VDUnsyncedData(FIELD_DAY_MEETING, unsyncedFieldDayMeetingCount));
        }

        // Retailer visits are listed after the farmer meeting types and before follow-ups.
        if (isDataUnsynced(unSyncedRetailerOneToOneMeetingCount)) {
            unsyncedDataList.add(new VDUnsyncedData(RETAILER_ONE_TO_ONE_MEETING, unSyncedRetailerOneToOneMeetingCount));
        }
        if (isDataUnsynced(unsyncedFollowUpsCount)) {
            unsyncedDataList.add(new VDUnsyncedData(FOLLOW_UP, unsyncedFollowUpsCount));
        }

        if (isDataUnsynced(unsyncedSfdcIssuesCount)) {
            unsyncedDataList.add(new VDUnsyncedData(SFDC_CASES, unsyncedSfdcIssuesCount));
        }

        if (isDataUnsynced(unsyncedPronutrivaFarmersCount)) {
            unsyncedDataList.add(new VDUnsyncedData(PRONUTRIVA_FARMER, unsyncedPronutrivaFarmersCount));
        }

        if (isDataUnsynced(unsyncedPronutrivaActivitiesCount)) {
            unsyncedDataList.add(new VDUnsyncedData(PRONUTRIVA_ACTIVITIES, unsyncedPronutrivaActivitiesCount));
        }

        // Media counts come from whatever entries exist now, which isDataUnSynced may have rebuilt
        // just before.
        if (isDataUnsynced(unsyncedPronutrivaActivitiesMediaCount)) {
            unsyncedDataList.add(new VDUnsyncedData(PRONUTRIVA_ACTIVITIES_MEDIA, unsyncedPronutrivaActivitiesMediaCount));
        }

        return unsyncedDataList;
    }

    /**
     * The add methods always insert a new entry without checking for an existing one. Calling one
     * twice for the same record leaves two entries with different tokens, unlike the backfill
     * scan, which skips records that already have an entry.
     */
    public String addFarmerToSyncTable(Farmer farmer) {
        return addDataToSyncTable(farmer, SyncTableConstants.DATA_TYPE_FARMER);
    }

    public String addRetailerTosyncTable(Retailer retailer) {
        return addDataToSyncTable(retailer, SyncTableConstants.DATA_TYPE_RETAILER);
    }

    public String addMeeting(Meeting meeting) {
        return addDataToSyncTable(meeting, SyncTableConstants.DATA_TYPE_MEETING);
    }

    public String addFollowUp(FollowUp followUp) {
        return addDataToSyncTable(followUp, SyncTableConstants.DATA_TYPE_FOLLOW_UP);
    }

    public String addSfdcIssue(SfdcIssue sfdcIssue) {
        return addDataToSyncTable(sfdcIssue, SyncTableConstants.DATA_TYPE_SFDCISSUE);
    }

    public String addPronutrivaFarmer(PronutrivaFarmer pronutrivaFarmer) {
        return addDataToSyncTable(pronutrivaFarmer, SyncTableConstants.DATA_TYPE_PRONUTRIVA_FARMER);
    }

    public String addPronutrivaActivity(PronutrivaActivity pronutrivaActivity) {
        return addDataToSyncTable(pronutrivaActivity, SyncTableConstants.DATA_TYPE_PRONUTRIVA_ACTIVITY);
    }

    public String addPronutrivaMedia(PronutrivaMedia pronutrivaMedia) {
        return addDataToSyncTable(pronutrivaMedia, SyncTableConstants.DATA_TYPE_PRONUTRIVA_MEDIA);
    }

    /**
     * The token is created before the insert and is returned even when persist fails. In that case
     * no stored entry carries it and getSyncDataByRequestToken will not find it.
     */
    private String addDataToSyncTable(Model data, String dataType) {
        String requestToken = RequestTokenGeneratorUtil.getRequestToken();
        SyncData syncData = new SyncData();
        syncData.setDataId(data.getId());
        syncData.setDataType(dataType);
        syncData.setRequestToken(requestToken);
        try {
            syncDAO.persist(syncData);
        } catch (SQLException sqlException) {
            XLog.Log.e(LOG_TAG, sqlException.getMessage(), sqlException);
        }
        return requestToken;
    }

    /**
     * Returns the token stored for that record id and type, or null when no entry matches or the
     * lookup throws.
     */
    public String getRequestTokenByIdAndType(Long id, String type) {
        String requestToken = null;
        SyncData syncData = null;
        try {
            syncData = syncDAO.getDataByDataIdType(id, type);
        } catch (SQLException sqlException) {
            XLog.Log.e(LOG_TAG, sqlException.getMessage(), sqlException);
        }
        if (syncData != null) {
            requestToken = syncData.getRequestToken();
        }
        return requestToken;
    }

    /**
     * This list getter and the ones after it return null if the query throws, so callers need a
     * null check before iterating the result.
     */
    public List<Farmer> getUnsyncedFarmers() {
        List<Farmer> unsyncedFarmerList = null;
        try {
            unsyncedFarmerList = syncDAO.getUnsyncedData(SyncTableConstants.DATA_TYPE_FARMER, Farmer.class);
        } catch (SQLException sqlException) {
            XLog.Log.e(LOG_TAG, sqlException.getMessage(), sqlException);
        }
        return unsyncedFarmerList;
    }

    public List<Retailer> getUnsyncedRetailers() {
        List<Retailer> unsyncedRetailerList = null;
        try {
            unsyncedRetailerList = syncDAO.getUnsyncedData(SyncTableConstants.DATA_TYPE_RETAILER, Retailer.class);
        } catch (SQLException sqlException) {
            XLog.Log.e(LOG_TAG, sqlException.getMessage(), sqlException);
        }
        return unsyncedRetailerList;
    }

    public List<Meeting> getUnsyncedMeetings() {
        List<Meeting> meetingList = null;
        try {
            // The same query, filtered in memory by meeting type, is what
            // getCountOfUnsyncedMeeting uses.
            meetingList = syncDAO.getUnsyncedData(SyncTableConstants.DATA_TYPE_MEETING, Meeting.class);
        } catch (SQLException sqlException) {
            XLog.Log.e(LOG_TAG, sqlException.getMessage(), sqlException);
        }
        return meetingList;
    }

    public List<FollowUp> getUnsyncedFollowUps() {
        List<FollowUp> followUps = null;
        try {
            followUps = syncDAO.getUnsyncedData(SyncTableConstants.DATA_TYPE_FOLLOW_UP, FollowUp.class);
        } catch (SQLException sqlException) {
            XLog.Log.e(LOG_TAG, sqlException.getMessage(), sqlException);
        }
        return followUps;
    }

    public List<SfdcIssue> getUnsyncedCases() {
        List<SfdcIssue> sfdcIssues = null;
        try {
            sfdcIssues = syncDAO.getUnsyncedData(SyncTableConstants.DATA_TYPE_SFDCISSUE, SfdcIssue.class);
        } catch (SQLException sqlException) {
            XLog.Log.e(LOG_TAG, sqlException.getMessage(), sqlException);
        }
        return sfdcIssues;
    }

    public List<PronutrivaFarmer> getUnsyncedPronutrivaFarmers() {
        List<PronutrivaFarmer> pronutrivaFarmerList = null;
        try {
            pronutrivaFarmerList = syncDAO.getUnsyncedData(SyncTableConstants.DATA_TYPE_PRONUTRIVA_FARMER,
                    PronutrivaFarmer.class);
        } catch (SQLException sqlException) {
            XLog.Log.e(LOG_TAG, sqlException.getMessage(), sqlException);
        }
        return pronutrivaFarmerList;
    }

    public List<PronutrivaActivity> getUnsyncedPronutrivaActivities() {
        List<PronutrivaActivity> pronutrivaActivityList = null;
        try {
            pronutrivaActivityList = syncDAO.getUnsyncedData(SyncTableConstants.DATA_TYPE_PRONUTRIVA_ACTIVITY,
                    PronutrivaActivity.class);
        } catch (SQLException sqlException) {
            XLog.Log.e(LOG_TAG, sqlException.getMessage(), sqlException);
        }
        return pronutrivaActivityList;
    }

    public List<PronutrivaMedia> getUnsyncedPronutrivaMedia() {
        List<PronutrivaMedia> pronutrivaMediaList = null;
        try {
            // Media lists come from entries that isDataUnSynced may have deleted and recreated, so
            // they match the current media tokens.
            pronutrivaMediaList = syncDAO.getUnsyncedData(SyncTableConstants.DATA_TYPE_PRONUTRIVA_MEDIA,
                    PronutrivaMedia.class);
        } catch (SQLException sqlException) {
            XLog.Log.e(LOG_TAG, sqlException.getMessage(), sqlException);
        }
        return pronutrivaMediaList;
    }

    /**
     * Looks up an entry by token and data type together, so a token is matched only within its own
     * type. Returns null if the query throws.
     */
    public SyncData getSyncDataByRequestToken(String requestToken, String type) {
        SyncData syncData = null;
        try {
            syncData = syncDAO.getDataByRequestTokenAndType(requestToken, type);
        } catch (SQLException sqlException) {
            XLog.Log.e(LOG_TAG, sqlException.getMessage(), sqlException);
        }
        return syncData;
    }

    /**
     * Catches any Exception, not just SQLException, so every failure here, runtime ones included,
     * is only logged and the entry may remain.
     */
    public void removeSyncData(SyncData syncData) {
        try {
            syncDAO.remove(syncData);
        } catch (Exception exception) {
            XLog.Log.e(LOG_TAG, exception.getMessage(), exception);
        }
    }

    /**
     * Any nonzero count counts as unsynced and produces a row. Only 0 is skipped, and 0 includes
     * the fallback value from a failed query.
     */
    private boolean isDataUnsynced(long count) {
        return count != 0;
    }
}
