/*
 * Merges server sync data into the local database. SFDC cases, retailers and Plantix crops are
 * matched to stored rows by resource id, then updated if found or inserted if not. Meetings are
 * inserted only when their resource id is not stored yet, and stored meetings are left untouched.
 * Each method skips a null list and writes through DAOs from DataParser. Helpers from DataParser
 * fill fields before each save, and any SQLException from a DAO ends the loop and reaches the
 * caller.
 */
package com.torrarex.fomobility.dataparser;

import com.elvishew.xlog.XLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.torrarex.fomobility.constant.BeatPlanType;
import com.torrarex.fomobility.constant.CaseType;
import com.torrarex.fomobility.constant.WebSfdcStatus;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.dao.CustomerDAO;
import com.torrarex.fomobility.dao.GeoDAO;
import com.torrarex.fomobility.dao.MeetingDAO;
import com.torrarex.fomobility.dao.MultiVillageRetailerRelDAO;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.Geo;
import com.torrarex.fomobility.db.Meeting;
import com.torrarex.fomobility.db.MultiVillageRetailerRel;
import com.torrarex.fomobility.db.PlantixCropMaster;
import com.torrarex.fomobility.db.Retailer;
import com.torrarex.fomobility.db.SfdcIssue;
import com.torrarex.fomobility.webentities.WeCrop;
import com.torrarex.fomobility.webentities.WeMeeting;
import com.torrarex.fomobility.webentities.WeRetailer;
import com.torrarex.fomobility.webentities.WeSfdcCase;
import com.torrarex.fomobility.webentities.WeSyncData;

import java.sql.SQLException;
import java.util.List;

public class DifferentialParser extends DataParser {
    /**
     * Used only for the per-village debug lines in syncRetailers; the start and end messages use
     * LOG_TAG instead.
     */
    private static final String TAG = "DiffParser";

    public DifferentialParser(OrmLiteSqliteOpenHelper databaseHelper) {
        super(databaseHelper);
    }


    /**
     * Upserts cases by resource id after attachCaseActions gives each its action. Only cases
     * escalated to L2 or carrying products are written; all others are skipped.
     */
    @Override
    public void syncSfdcCases(WeSyncData weSyncData) throws SQLException {
        XLog.Log.i(LOG_TAG, "SYNC SFDC Start");
        // Must run before the cases are read, because the loop below takes each case's action from
        // getUniCaseAction.
        attachCaseActions(weSyncData);
        List<WeSfdcCase> sfdcCaseList = weSyncData.getCases();
        BaseDAO baseDao = getBaseDAO();
        CustomerDAO customerDAO = getCustomerDAO();
        if (sfdcCaseList != null) {
            WeSfdcCase currentSfdcCase;
            SfdcIssue sfdcIssue;
            for (int index = 0; index < sfdcCaseList.size(); index++) {
                currentSfdcCase = sfdcCaseList.get(index);
                // A stored issue is reused so that a second sync of the same case updates its row;
                // a new issue gets the resource id here and an id of 0 until it is persisted.
                sfdcIssue = baseDao.getModelByResourceId(currentSfdcCase.getId(), SfdcIssue.class);
                if (sfdcIssue == null) {
                    sfdcIssue = new SfdcIssue();
                    sfdcIssue.setResourceId(currentSfdcCase.getId());
                }
                // The farmer is looked up by the case's farmer resource id and dereferenced right
                // away, so farmers have to be synced before cases.
                Farmer farmer = customerDAO.getFarmerByResourceId(currentSfdcCase.getFarmer_id());
                sfdcIssue.setFarmer(farmer);
                // The case's farmer must already be stored with a location; its geo id, when set, is
                // copied onto the issue.
                if (farmer.getLocation().getGeo() != null) {
                    sfdcIssue.setGeoId(farmer.getLocation().getGeo().getId());
                }
                sfdcIssue.setCaseDate(currentSfdcCase.getCreationDateSfdc());
                // The priority must be non-null, since a switch on a null String throws; "HIGH"
                // becomes "High", "LOW" becomes "Low", and any other value, such as "MEDIUM" or
                // "", becomes "Medium".
                switch (currentSfdcCase.getPriority()) {
                    case "HIGH":
                        sfdcIssue.setCasePriority("High");
                        break;
                    case "LOW":
                        sfdcIssue.setCasePriority("Low");
                        break;
                    default:
                        sfdcIssue.setCasePriority("Medium");
                        break;
                }
                sfdcIssue.setCrop(currentSfdcCase.getCrops());
                sfdcIssue.setProducts(currentSfdcCase.getProducts());
                sfdcIssue.setQuery(currentSfdcCase.getQuery());
                sfdcIssue.setSubQuery(currentSfdcCase.getSubquery());
                // The action is optional; without one, a reused issue keeps whatever action it
                // already had.
                if (currentSfdcCase.getUniCaseAction() != null)
                    sfdcIssue.setFoAction(currentSfdcCase.getUniCaseAction().getAction());
                // An L2 escalation is typed RESOLUTION even when it has no products. A status that
                // is not an L2 escalation is typed SALES only when products are present.
                if (currentSfdcCase.getStatus().equals(WebSfdcStatus.ESCALATED_TO_L2.toString())) {
                    sfdcIssue.setCaseType(CaseType.RESOLUTION.toString());
                } else {
                    // A case with neither condition is skipped by continue, so nothing is written
                    // for it. For a reused issue, the stored row keeps its old values even though
                    // the fields above were already set on the in-memory object.
                    if (currentSfdcCase.getProducts() != null) {
                        sfdcIssue.setCaseType(CaseType.SALES.toString());
                    } else
                        continue;
                }
                // An id of 0 means the issue has not been stored yet. For example, a case first
                // seen in this sync is persisted, and the same case in a later sync is updated.
                if (sfdcIssue.getId() == 0)
                    baseDao.persist(sfdcIssue);
                else
                    baseDao.update(sfdcIssue);
            }
        }
        XLog.Log.i(LOG_TAG, "SYNC SFDC End");

    }

    @Override
    public void syncRetailers(WeSyncData syncData) throws SQLException {
        XLog.Log.i(LOG_TAG, "SYNC RETAILERS Start");
        CustomerDAO customerDAO = getCustomerDAO();
        GeoDAO geoDAO = getGeoDAO();
        MultiVillageRetailerRelDAO multiVillageRetailerRelDAO = getRetailerRelDAO();
        List<WeRetailer> weRetailerList = syncData.getRetailers();
        if (weRetailerList != null)
            for (WeRetailer weRetailer : weRetailerList) {
                // Retailers are upserted the same way as cases, keyed on the server id.
                Retailer retailer = customerDAO.getRetailerByResourceId(weRetailer.getId());
                if (retailer == null) {
                    retailer = new Retailer();
                    retailer.setResourceId(weRetailer.getId());
                }
                retailer.setVersion(weRetailer.getVersion());
                // Active, last visit and revenue are overwritten only when the server sends them,
                // so a null from the server keeps the stored value.
                if (weRetailer.getActive() != null) {
                    retailer.setActive(weRetailer.getActive());
                }
                retailer.setShopName(weRetailer.getShopName());
                retailer.setName(weRetailer.getName());
                if (weRetailer.getLastVisit() != null)
                    retailer.setLastVisit(weRetailer.getLastVisit());
                // Called before the save, so the fields it sets on the retailer are written with
                // the rest.
                perseContactFarmerRetailer(weRetailer, retailer);
                if (weRetailer.getPreviousYearRevenue() != null)
                    retailer.setRevenue(weRetailer.getPreviousYearRevenue().getRevenue());
                // The retailer is saved before its village links are built, because the links
                // below need retailer.getId() and a new retailer has id 0 until persisted.
                if (retailer.getId() == 0)
                    customerDAO.persist(retailer);
                else
                    customerDAO.updateRetailer(retailer);
                if (weRetailer.getVillageCodeList() != null) {
                    // Runs only when a code list is sent, and even for an empty one. A null list
                    // leaves the retailer's existing village data alone.
                    customerDAO.deleteRetailerRecord(retailer.getId());
                    for (String villageCode : weRetailer.getVillageCodeList()) {
                        XLog.Log.d(TAG, "Village code: " + villageCode);
                        Geo geo = geoDAO.getGeoByCode(villageCode);
                        // Codes with no matching Geo row are skipped silently, so geo data has to
                        // be synced first for every village to be linked.
                        if (geo != null) {
                            // An existing link for this retailer and village is reused, so a
                            // repeated code updates one row instead of adding a second.
                            MultiVillageRetailerRel multiVillageRetailerRel = multiVillageRetailerRelDAO.getVillageRetailerRel(retailer.getId(), geo.getId());
                            if (multiVillageRetailerRel == null)
                                multiVillageRetailerRel = new MultiVillageRetailerRel();
                            multiVillageRetailerRel.setRetailer(retailer);
                            multiVillageRetailerRel.setGeo(geo);
                            customerDAO.persistOrUpdate(multiVillageRetailerRel);
                        }
                    }
                }
            }
        XLog.Log.i(LOG_TAG, "SYNC RETAILERS End");

    }


    @Override
    public void syncMeeting(List<WeMeeting> weMeetingList, BeatPlanType beatPlanType) throws SQLException {
        XLog.Log.i(LOG_TAG, "SYNC " + beatPlanType.toString() + "Start");
        MeetingDAO meetingDAO = getMeetingDAO();
        if (weMeetingList != null)
            for (int index = 0; index < weMeetingList.size(); index++) {
                WeMeeting weMeeting = weMeetingList.get(index);
                // Meetings already stored under this resource id are skipped completely, so server
                // changes to them are not applied here.
                if (meetingDAO.getModelByResourceId(weMeeting.getId()) == null) {
                    Meeting meeting = new Meeting();
                    meeting.setResourceId(weMeeting.getId());
                    //Set Meeting type
                    meeting.setMeetingType(beatPlanType.toString());
                    //Parse Entity
                    parseEntityInMeeting(weMeeting, meeting);
                    //Parse Meeting Type
                    parseMeetingType(beatPlanType, weMeeting, meeting);
                    //Persist
                    meetingDAO.persist(meeting);
                    // Follow-ups are synced only for DEMO meetings, and only after the meeting has
                    // been persisted.
                    if (BeatPlanType.DEMO == beatPlanType)
                        syncFollowUp(weMeeting, meeting);
                }
            }
        XLog.Log.i(LOG_TAG, "SYNC " + beatPlanType.toString() + "End");

    }

    @Override
    public void syncPlantixCrops(WeSyncData syncData) throws SQLException {
        XLog.Log.i(LOG_TAG, "SYNC PLANTIX CROP Start");
        List<WeCrop> weCropList = syncData.getPlantixPlants();
        if (weCropList != null) {
            PlantixCropMaster cropMaster;
            WeCrop currentWeCrop;
            BaseDAO baseDAO = getBaseDAO();
            for (int index = 0; index < weCropList.size(); index++) {
                currentWeCrop = weCropList.get(index);
                // A crop is matched by resource id; setting the resource id again below is
                // harmless for a reused row.
                cropMaster = baseDAO.getModelByResourceId(currentWeCrop.getId(), PlantixCropMaster.class);
                if (cropMaster == null) {
                    cropMaster = new PlantixCropMaster();
                }
                cropMaster.setResourceId(currentWeCrop.getId());
                cropMaster.setCropName(currentWeCrop.getName());
                cropMaster.setActive(currentWeCrop.getActive());
                // Same id-of-0 rule as the other upserts: new crops are persisted, and known crops
                // get their name and active flag updated.
                if (cropMaster.getId() == 0)
                    baseDAO.persist(cropMaster);
                else
                    baseDAO.update(cropMaster);
            }
        }
        XLog.Log.i(LOG_TAG, "SYNC CROP End");


    }


}
