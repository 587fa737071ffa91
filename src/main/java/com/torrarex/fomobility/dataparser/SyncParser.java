/*
 * Loads server sync data into the local database by inserting a new row for every record it keeps.
 * It never looks up an existing row by resource id, so each call adds rows rather than merging
 * them. SFDC cases, retailers with their village links, meetings and Plantix crops are each read
 * from a list, and a null list is skipped. Helpers from DataParser fill shared fields before each
 * insert. Any SQLException from a DAO ends the current loop and reaches the caller.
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

public class SyncParser extends DataParser {
    /**
     * Used only for the per-village debug lines; the start and end messages use LOG_TAG.
     */
    private static final String TAG = "SyncParser";


    public SyncParser(OrmLiteSqliteOpenHelper databaseHelper) {
        super(databaseHelper);
    }


    /**
     * Inserts each case after attachCaseActions gives each its action; only cases escalated to L2
     * or carrying products are stored.
     */
    @Override
    public void syncSfdcCases(WeSyncData weSyncData) throws SQLException {
        XLog.Log.i(LOG_TAG, "SYNC SFDC Start");
        // Must come first, because each case's action is read from getUniCaseAction inside the
        // loop.
        attachCaseActions(weSyncData);
        List<WeSfdcCase> weSfdcCaseList = weSyncData.getCases();
        BaseDAO baseDao = getBaseDAO();
        CustomerDAO customerDAO = getCustomerDAO();
        if (weSfdcCaseList != null) {
            WeSfdcCase currentWeSfdcCase;
            for (int index = 0; index < weSfdcCaseList.size(); index++) {
                currentWeSfdcCase = weSfdcCaseList.get(index);
                // A new issue is always created, so every case that passes the type check below is
                // inserted as a new row under its resource id.
                SfdcIssue sfdcIssue = new SfdcIssue();
                sfdcIssue.setResourceId(currentWeSfdcCase.getId());
                // The farmer must already be stored, since it is dereferenced on the next lines;
                // farmers therefore have to be synced before cases.
                Farmer farmer = customerDAO.getFarmerByResourceId(currentWeSfdcCase.getFarmer_id());
                sfdcIssue.setFarmer(farmer);
                // The case's farmer must already be stored with a location; its geo id, when set, is
                // copied onto the issue.
                if (farmer.getLocation().getGeo() != null) {
                    sfdcIssue.setGeoId(farmer.getLocation().getGeo().getId());
                }
                sfdcIssue.setCaseDate(currentWeSfdcCase.getCreationDateSfdc());
                // The priority must be non-null. For example, "HIGH" is stored as "High", "LOW" as
                // "Low", and any other string as "Medium".
                switch (currentWeSfdcCase.getPriority()) {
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
                sfdcIssue.setCrop(currentWeSfdcCase.getCrops());
                sfdcIssue.setProducts(currentWeSfdcCase.getProducts());
                sfdcIssue.setQuery(currentWeSfdcCase.getQuery());
                sfdcIssue.setSubQuery(currentWeSfdcCase.getSubquery());
                if (currentWeSfdcCase.getUniCaseAction() != null)
                    sfdcIssue.setFoAction(currentWeSfdcCase.getUniCaseAction().getAction());
                // An L2 escalation is stored as RESOLUTION whether or not it has products. Any
                // other status is stored as SALES only when products are present.
                if (currentWeSfdcCase.getStatus().equals(WebSfdcStatus.ESCALATED_TO_L2.toString())) {
                    sfdcIssue.setCaseType(CaseType.RESOLUTION.toString());
                } else {
                    // A case that is not an L2 escalation and has no products is dropped with
                    // continue and never persisted.
                    if (currentWeSfdcCase.getProducts() == null)
                        continue;
                    else
                        sfdcIssue.setCaseType(CaseType.SALES.toString());
                }
                baseDao.persist(sfdcIssue);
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
                // A new retailer is built for each server record with no existence check. When the
                // server sends no active flag, last visit or revenue, those fields keep the
                // defaults of a new Retailer.
                Retailer retailer = new Retailer();

                retailer.setResourceId(weRetailer.getId());
                retailer.setVersion(weRetailer.getVersion());
                if (weRetailer.getActive() != null)
                    retailer.setActive(weRetailer.getActive());
                retailer.setShopName(weRetailer.getShopName());
                retailer.setName(weRetailer.getName());
                if (weRetailer.getLastVisit() != null)
                    retailer.setLastVisit(weRetailer.getLastVisit());
                // Runs before persist, so whatever it sets on the retailer is written in the same
                // insert.
                perseContactFarmerRetailer(weRetailer, retailer);
                if (weRetailer.getPreviousYearRevenue() != null)
                    retailer.setRevenue(weRetailer.getPreviousYearRevenue().getRevenue());
                // The retailer is persisted first, so that retailer.getId() below refers to the
                // stored row when the village links are built.
                customerDAO.persist(retailer);
                if (weRetailer.getVillageCodeList() != null) {
                    for (String villageCode : weRetailer.getVillageCodeList()) {
                        XLog.Log.d(TAG, "Village code: " + villageCode);
                        // Village codes that match no Geo row are skipped, so geo data must
                        // already be synced for every link to be created.
                        Geo geo = geoDAO.getGeoByCode(villageCode);
                        if (geo != null) {
                            // Even for a retailer just inserted, a link is looked up first, so a
                            // code repeated in the list reuses one link instead of adding a
                            // second.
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
        XLog.Log.i(LOG_TAG, "SYNC " + beatPlanType.toString() + " Start");

        MeetingDAO meetingDAO = getMeetingDAO();
        if (weMeetingList != null)
            for (int index = 0; index < weMeetingList.size(); index++) {
                WeMeeting weMeeting = weMeetingList.get(index);
                // Every meeting becomes a new row with no check for an existing resource id.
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
                // Only DEMO meetings get follow-ups, and they are synced after the meeting is
                // persisted.
                if (BeatPlanType.DEMO == beatPlanType)
                    syncFollowUp(weMeeting, meeting);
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
                // Each crop is inserted as a new master row with its resource id, name and active
                // flag.
                cropMaster = new PlantixCropMaster();
                cropMaster.setResourceId(currentWeCrop.getId());
                cropMaster.setCropName(currentWeCrop.getName());
                cropMaster.setActive(currentWeCrop.getActive());
                baseDAO.persist(cropMaster);
            }
        }
        XLog.Log.i(LOG_TAG, "SYNC CROP End");
    }


}
