/*
 * Converts locally stored ORM records (meetings, follow-ups, farmers, retailers, SFDC issues,
 * Pronutriva farmers and activities) into the We* objects sent to the server, with one public
 * method for each record kind. Each method fills a new web entity from the record's fields. It
 * swaps local row ids for the server resource ids the records carry, and stamps employee and
 * geography codes from the app owner. SQL errors from lookups are logged and conversion goes on
 * with whatever was gathered. getWeMeetingById hands its crop rows to getCropGrowns, which also
 * writes meeting-level crop and material lists back onto the WeMeeting it is given.
 */
package com.torrarex.fomobility.utils;

import android.location.Location;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.BeatPlanType;
import com.torrarex.fomobility.constant.CaseType;
import com.torrarex.fomobility.constant.ContactType;
import com.torrarex.fomobility.constant.WebSfdcStatus;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.dao.GeoDAO;
import com.torrarex.fomobility.dao.MeetingDAO;
import com.torrarex.fomobility.db.Crop;
import com.torrarex.fomobility.db.Employee;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.FollowUp;
import com.torrarex.fomobility.db.Geo;
import com.torrarex.fomobility.db.Meeting;
import com.torrarex.fomobility.db.MultiVillageRetailerRel;
import com.torrarex.fomobility.db.PronutrivaActivity;
import com.torrarex.fomobility.db.PronutrivaApplicationPestRel;
import com.torrarex.fomobility.db.PronutrivaApplicationProductRel;
import com.torrarex.fomobility.db.PronutrivaCropObservationRel;
import com.torrarex.fomobility.db.PronutrivaFarmer;
import com.torrarex.fomobility.db.RelMeetingCrop;
import com.torrarex.fomobility.db.RelMeetingCropProduct;
import com.torrarex.fomobility.db.Retailer;
import com.torrarex.fomobility.db.SfdcIssue;
import com.torrarex.fomobility.webentities.WeAddress;
import com.torrarex.fomobility.webentities.WeContact;
import com.torrarex.fomobility.webentities.WeCrop;
import com.torrarex.fomobility.webentities.WeCropGrown;
import com.torrarex.fomobility.webentities.WeCropObservation;
import com.torrarex.fomobility.webentities.WeDate;
import com.torrarex.fomobility.webentities.WeEntity;
import com.torrarex.fomobility.webentities.WeFarmer;
import com.torrarex.fomobility.webentities.WeFollowUp;
import com.torrarex.fomobility.webentities.WeMeeting;
import com.torrarex.fomobility.webentities.WePest;
import com.torrarex.fomobility.webentities.WeProduct;
import com.torrarex.fomobility.webentities.WePronutrivaActivity;
import com.torrarex.fomobility.webentities.WePronutrivaCampaign;
import com.torrarex.fomobility.webentities.WePronutrivaFarmer;
import com.torrarex.fomobility.webentities.WePronutrivaProduct;
import com.torrarex.fomobility.webentities.WePronutrivaProductSupply;
import com.torrarex.fomobility.webentities.WeRetailer;
import com.torrarex.fomobility.webentities.WeSfdcCase;
import com.torrarex.fomobility.webentities.WeSfdcCaseAction;
import com.torrarex.fomobility.webentities.WeYearRevenue;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class WebEntityConvertorUtil {
    private static final String LOG_TAG = WebEntityConvertorUtil.class.getSimpleName();
    private OrmLiteSqliteOpenHelper dbHelper = FoMobilityApplication.getDatabase();
    /**
     * Generic DAO shared by most by-id lookups here; village and tehsil lookups use a GeoDAO
     * instead, and crop and product rows come through a MeetingDAO.
     */
    private BaseDAO baseDAO = new BaseDAO(dbHelper);
    /**
     * Captured once when the converter is constructed; getWeByFarmer and getWeByRetailer use this
     * copy, while the meeting, follow-up, crop and issue conversions call getAppOwner() again at
     * conversion time.
     */
    private Employee appOwner = FoMobilityApplication.getAppOwner();

    /**
     * Builds the upload form of a meeting: meetingId only selects the crop rows through
     * MeetingDAO, and every other value comes from the meeting object passed in. Call start is
     * rebuilt from the stored date components and call close is the moment of conversion, so the
     * pair spans from the recorded start to the upload.
     */
    public WeMeeting getWeMeetingById(Long meetingId, Location location, Meeting meeting) {
        Long callStart = CalendarUtils.getTimeInMillisFromComponents(meeting.getYear(), meeting.getMonth(), meeting.getDay(), meeting.getHr(), meeting.getMinute(), meeting.getSecond());
        MeetingDAO dao = new MeetingDAO(dbHelper);

        WeMeeting weMeeting = new WeMeeting();
        Employee employee = FoMobilityApplication.getAppOwner();
        weMeeting.setEmployeeCode(employee.getCode());
        // createdBy takes the owner's geography code, the same value as geographyCode, not the
        // employee code.
        weMeeting.setCreatedBy(employee.getGeo().getGeoCode());
        weMeeting.setGeographyCode(employee.getGeo().getGeoCode());
        weMeeting.setAvVan(meeting.getAvVan());
        weMeeting.setCallClose(System.currentTimeMillis());
        weMeeting.setCallStart(callStart);
        weMeeting.setFarmerCount(meeting.getFarmerCount());
        weMeeting.setTmAttended(meeting.getTmAttended());

        Geo geo = null;
        try {
            // The meeting only references its village, so the full Geo row is loaded by id to read
            // the geo code that is sent.
            geo = new GeoDAO(FoMobilityApplication.getDatabase()).getModelById(meeting.getVillage().getId(), Geo.class);
        } catch (SQLException e) {
            XLog.Log.e(LOG_TAG, e.getMessage(), e);
        }
        weMeeting.setVillageCode(geo.getGeoCode());

        // Logs the whole meeting as JSON, and then the resolved village code, at error level on
        // every conversion.
        XLog.Log.e(LOG_TAG, new Gson().toJson(meeting));

        XLog.Log.e(LOG_TAG, "village code = " + weMeeting.getVillageCode());

        try {
            // The entity is read from the retailer table when the meeting type string equals
            // RETAILER_VISIT and from the farmer table for every other type. That row's server
            // resource id replaces the local id, and a failed lookup leaves entityTO unset.
            if (meeting.getEntityToMeet() != null) {
                WeEntity weEntity = new WeEntity();
                if (BeatPlanType.RETAILER_VISIT.toString().equals(meeting.getMeetingType())) {
                    Retailer retailer = baseDAO.getModelById(Long.valueOf(meeting.getEntityToMeet().getId()), Retailer.class);
                    weEntity.setId(Long.valueOf(retailer.getResourceId()));
                } else {
                    Farmer farmer = baseDAO.getModelById(Long.valueOf(meeting.getEntityToMeet().getId()), Farmer.class);
                    weEntity.setId(Long.valueOf(farmer.getResourceId()));
                }
                weMeeting.setEntityTO(weEntity);
            }
        } catch (SQLException e) {
            XLog.Log.e(LOG_TAG, e.getMessage(), e);
        }

        // An address is attached only when a location is given; without one the meeting carries no
        // address, unlike a follow-up, which always sends one.
        if (location != null) {
            WeAddress weAddress = new WeAddress();
            weAddress.setAltitude(location.getAltitude());
            weAddress.setLatitude(location.getLatitude());
            weAddress.setLongitude(location.getLongitude());

            weMeeting.setAddress(weAddress);

        }

        List<RelMeetingCrop> crops = null;

        try {
            crops = dao.getRelCropsByMeetingId(meetingId);
        } catch (SQLException e) {
            XLog.Log.e(LOG_TAG, e.getMessage(), e);
        }

        // If the crop query failed, crops stays null, and neither crop-grown data nor the
        // meeting-level crop and material lists are set.
        if (crops != null) {
            weMeeting.setCropGrownVisitDatas(getCropGrowns(weMeeting, crops, dao));
        }

        // The server resource id is set last, as the entity's id.
        weMeeting.setId(meeting.getResourceId());
        return weMeeting;
    }

    /**
     * Turns each meeting-crop row into a WeCropGrown holding the crop's resource id, its acreage
     * and the material codes of the products linked to that row. It also gathers every crop and
     * product into flat lists on weMeeting. For example, two crop rows with three and one products
     * give two WeCropGrown entries, two meeting crops and four materials, in input order.
     */
    private List<WeCropGrown> getCropGrowns(WeMeeting weMeeting, List<RelMeetingCrop> dbcrops, MeetingDAO dao) {
        List<WeCropGrown> weCropGrowns = new ArrayList<>();
        List<WeProduct> allWeProducts = new ArrayList<>();
        List<WeCrop> allCrops = new ArrayList<>();
        for (RelMeetingCrop dbcrop : dbcrops) {
            WeCropGrown cropGrown = new WeCropGrown();
            Crop dbCrop = dbcrop.getCrop();
            // A row without a crop still yields a WeCropGrown, only without crop or acreage.
            if (dbCrop != null) {
                WeCrop weCrop = new WeCrop();
                Long resourceId = null;
                try {
                    // The crop is reloaded by id to read its resource id; if that lookup fails,
                    // the WeCrop is still added, with a null id.
                    resourceId = (baseDAO.getModelById(dbcrop.getCrop().getId(), Crop.class)).getResourceId();
                } catch (SQLException e) {
                    XLog.Log.e(LOG_TAG, e.getMessage(), e);
                }
                weCrop.setId(resourceId);
                allCrops.add(weCrop);
                cropGrown.setCrop(weCrop);
                cropGrown.setAcres(dbcrop.getAcre());
            }

            List<RelMeetingCropProduct> mCropProducts = null;
            try {
                // Products are queried for each row using the row's own id, not the crop's.
                mCropProducts = dao.getRelProductByRelCrop(dbcrop.getId());
            } catch (SQLException e) {
                XLog.Log.e(LOG_TAG, e.getMessage(), e);
            }
            // createdBy on the crop-grown entry is set only when the product query succeeded, even
            // if it returned an empty list.
            if (mCropProducts != null) {
                List<WeProduct> weProducts = new ArrayList<>();
                for (RelMeetingCropProduct mCropProduct : mCropProducts) {
                    WeProduct weProduct = new WeProduct();
                    weProduct.setMaterialCode(mCropProduct.getProduct().getCode());
                    weProducts.add(weProduct);
                    allWeProducts.add(weProduct);
                }
                cropGrown.setMaterialGrps(weProducts);
                cropGrown.setCreatedBy(FoMobilityApplication.getAppOwner().getGeo().getGeoCode());
            }
            weCropGrowns.add(cropGrown);
        }
        // Materials are always set, even as an empty list, while crops are set only when at least
        // one row had a crop.
        weMeeting.setMaterialGrps(allWeProducts);
        if (!allCrops.isEmpty()) {
            weMeeting.setCrops(allCrops);
        }
        return weCropGrowns;
    }

    /**
     * Builds a demo follow-up upload. The follow-up's demo meeting and geography are reloaded by
     * id to get the demo's resource id and the village code. followUpPrev is read only when the
     * completion flag is false, to supply the next follow-up date.
     */
    public WeFollowUp getWeByFollowUp(FollowUp followUp, FollowUp followUpPrev, Location location) {
        Employee employee = FoMobilityApplication.getAppOwner();
        WeFollowUp weFollowUp = new WeFollowUp();
        // Unlike the meeting and farmer conversions, createdBy here is the employee code.
        weFollowUp.setCreatedBy(employee.getCode());
        weFollowUp.setEmployeeCode(employee.getCode());
        weFollowUp.setGeographyCode(employee.getGeo().getGeoCode());
        weFollowUp.setMeetingType(BeatPlanType.DEMO.toString());
        weFollowUp.setCallStart(followUp.getFollowUpTime());
        weFollowUp.setCallClose(System.currentTimeMillis());
        weFollowUp.setFeedback(followUp.getFeedback());
        weFollowUp.setTmAttended(followUp.getTmAttended());

        WeMeeting weMeeting = new WeMeeting();
        Meeting meeting = null;
        Geo geo = null;
        try {
            meeting = baseDAO.getModelById(followUp.getDemo().getId(), Meeting.class);
            geo = baseDAO.getModelById(followUp.getGeo().getId(), Geo.class);
        } catch (SQLException e) {
            XLog.Log.e(LOG_TAG, e.getMessage(), e);
        }
        weMeeting.setId(meeting.getResourceId());
        weFollowUp.setDemo(weMeeting);

        weFollowUp.setVillageCode(geo.getGeoCode());
        // Completion flag true sets demoCompleted and sends no next date. False keeps
        // demoCompleted false and takes the next date from followUpPrev. Null sends neither the
        // flag as true nor a next date.
        Boolean completed = followUp.getComplete();
        weFollowUp.setDemoCompleted(false);
        // The date is split in the device's default time zone, and Calendar.MONTH is zero-based,
        // so a March timestamp yields month 2 in the WeDate.
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(followUp.getFollowUpTime());
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        weFollowUp.setActualFollowUpDate(new WeDate(day, month, year));
        if (completed != null && completed) { //Marking demo as closed
            weFollowUp.setDemoCompleted(true);
        } else if (completed != null) {
            calendar.setTimeInMillis(followUpPrev.getFollowUpTime());
            day = calendar.get(Calendar.DAY_OF_MONTH);
            month = calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);
            weFollowUp.setNextFollowUpDate(new WeDate(day, month, year));
        }

        // An address object is always attached; without a location its coordinates stay unset.
        WeAddress weAddress = new WeAddress();
        if (location != null) {
            weAddress.setAltitude(location.getAltitude());
            weAddress.setLatitude(location.getLatitude());
            weAddress.setLongitude(location.getLongitude());
        }
        weFollowUp.setAddress(weAddress);

        weFollowUp.setId(followUp.getResourceId());
        return weFollowUp;
    }

    /**
     * Builds a farmer upload with a single mobile contact whose country code is the fixed string
     * "91". Village code and pin code come from the farmer's location, and each is set only when
     * that part is present.
     */
    public WeFarmer getWeByFarmer(Farmer farmer) {
        WeFarmer weFarmer = new WeFarmer();
        weFarmer.setFarmerName(farmer.getName());
        WeContact weContact = new WeContact();
        weContact.setType(ContactType.MOBILE.toString());
        weContact.setData(farmer.getPhone());
        weContact.setCountryCode("91");
        weFarmer.addToContactsList(weContact);
        weFarmer.setCreatedBy(appOwner.getCode());
        weFarmer.setTotalCultivatedArea(farmer.getTotalCultivatedArea());
        // This second call replaces the employee code set just above, so createdBy ends up as the
        // owner's geography code.
        weFarmer.setCreatedBy(appOwner.getGeo().getGeoCode());
        if (farmer.getLocation() != null) {
            weFarmer.setVillageCode(farmer.getLocation().getGeo().getGeoCode());
            if (farmer.getLocation().getAddress() != null) {
                weFarmer.setPinCode(farmer.getLocation().getAddress().getZipcode());
            }
        }
        weFarmer.setId(farmer.getResourceId());
        return weFarmer;
    }

    /**
     * Builds a retailer upload: one mobile contact, the geo codes of all linked villages, a tehsil
     * code from a village's parent geography, and the stated revenue stamped with today's date.
     */
    public WeRetailer getWeByRetailer(Retailer retailer) {
        WeRetailer weRetailer = new WeRetailer();
        weRetailer.setShopName(retailer.getShopName());

        WeContact weContact = new WeContact();
        weContact.setType(ContactType.MOBILE.toString());
        weContact.setData(retailer.getPhone());
        weContact.setCountryCode("91");
        weRetailer.addToContactsList(weContact);
        weRetailer.setCreatedBy(appOwner.getGeo().getGeoCode());
        List<String> villageCodes = new ArrayList<>();
        if (retailer.getMultiVillageRetailerRels() != null) {
            for (MultiVillageRetailerRel retailerRel : retailer.getMultiVillageRetailerRels()) {
                villageCodes.add(retailerRel.getGeo().getGeoCode());
            }
        }
        weRetailer.setVillageCodeList(villageCodes);

        if (retailer.getMultiVillageRetailerRels() != null) {
            String tehsilCode = null;
            // Each pass overwrites the tehsil code, so the parent of the last linked village wins;
            // with an empty relation list the tehsil code is never set.
            for (MultiVillageRetailerRel villageRetailerRel : retailer.getMultiVillageRetailerRels()) {
                tehsilCode = villageRetailerRel.getGeo().getParentGeography().getGeoCode();
                weRetailer.setTehsilCode(tehsilCode);
            }
        } else if (!villageCodes.isEmpty()) {
            try {
                weRetailer.setTehsilCode(new GeoDAO(FoMobilityApplication.getDatabase()).getGeoByCode(villageCodes.get(0)).getParentGeography().getGeoCode());
            } catch (SQLException e) {
                XLog.Log.e("WebEntityConverterUtil", "Error - " + e.getMessage());
            }
        }
        WeYearRevenue weYearRevenue = new WeYearRevenue();
        weYearRevenue.setRevenue(retailer.getRevenue());
        // The submission date is the device's current date, with the zero-based month from
        // Calendar.
        Calendar calendar = Calendar.getInstance();
        weYearRevenue.setDateOfSubmission(new WeDate(calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR)));
        weRetailer.setPreviousYearRevenue(weYearRevenue);

        weRetailer.setId(retailer.getResourceId());
        return weRetailer;
    }

    /**
     * Wraps an issue in a case with one action by the current owner. A case type equal to
     * RESOLUTION (compared case-sensitively) maps the resolved flag to SOLVED or NOT_SOLVED. Any
     * other type maps the sales-lead flag to PURCHASED or NOT_PURCHASED.
     */
    public WeSfdcCase getWeBySfdcIssue(SfdcIssue issue) {
        WeSfdcCase weSfdcCase = new WeSfdcCase();
        weSfdcCase.setId(issue.getResourceId());

        WeSfdcCaseAction weSfdcCaseAction = new WeSfdcCaseAction();
        weSfdcCaseAction.setFoEmployeeCode(FoMobilityApplication.getAppOwner().getCode());
        weSfdcCaseAction.setFoGeoCode(FoMobilityApplication.getAppOwner().getGeo().getGeoCode());
        weSfdcCaseAction.setAction(issue.getFoAction());

        if (issue.getCaseType().equals(CaseType.RESOLUTION.toString())) {
            if (issue.getResolved())
                weSfdcCaseAction.setResolutionSalesStatus(WebSfdcStatus.SOLVED.toString());
            else
                weSfdcCaseAction.setResolutionSalesStatus(WebSfdcStatus.NOT_SOLVED.toString());
        } else {
            if (issue.getSalesLead())
                weSfdcCaseAction.setResolutionSalesStatus(WebSfdcStatus.PURCHASED.toString());
            else
                weSfdcCaseAction.setResolutionSalesStatus(WebSfdcStatus.NOT_PURCHASED.toString());
        }

        weSfdcCase.setUniCaseAction(weSfdcCaseAction);
        return weSfdcCase;
    }

    /**
     * Builds a Pronutriva farmer upload. The nested campaign and retailer carry only resource ids,
     * and the package and selected crops carry resource id and name.
     */
    public WePronutrivaFarmer getWeByPronutrivaFarmer(PronutrivaFarmer pronutrivaFarmer) {
        WePronutrivaFarmer wePronutrivaFarmer = new WePronutrivaFarmer();
        WePronutrivaCampaign wePronutrivaCampaign = new WePronutrivaCampaign();
        WeRetailer weRetailer = new WeRetailer();
        WeCrop packageCrop = new WeCrop();
        WeCrop selectedCrop = new WeCrop();

        wePronutrivaCampaign.setId(pronutrivaFarmer.getCampaign().getResourceId());
        Retailer retailerId = pronutrivaFarmer.getRetailer();

        // The linked retailer's resource id is preferred; without a linked row, the retailer
        // resource id stored on the farmer record is used.
        if (retailerId != null) {
            weRetailer.setId(retailerId.getResourceId());
        } else {
            weRetailer.setId(pronutrivaFarmer.getRetailerResourceId());
        }
        packageCrop.setId(pronutrivaFarmer.getPackageCrop().getResourceId());
        packageCrop.setName(pronutrivaFarmer.getPackageCrop().getName());
        selectedCrop.setId(pronutrivaFarmer.getSelectedCrop().getResourceId());
        selectedCrop.setName(pronutrivaFarmer.getSelectedCrop().getName());

        wePronutrivaFarmer.setUnipowerFarmerId(pronutrivaFarmer.getFarmer().getResourceId());
        wePronutrivaFarmer.setAcreForPackage(pronutrivaFarmer.getAcreForPackage());
        // The sowing date is sent as a yyyy-MM-dd string.
        wePronutrivaFarmer.setCropSowingDate(CalendarUtils.getDate(pronutrivaFarmer.getCropSowingDate().getTime(), "yyyy-MM-dd"));
        wePronutrivaFarmer.setFarmerFullName(pronutrivaFarmer.getFarmerFullName());
        // A null completion flag is sent as false.
        if (pronutrivaFarmer.getIsComplete() != null) {
            wePronutrivaFarmer.setCompleted(pronutrivaFarmer.getIsComplete());
        } else {
            wePronutrivaFarmer.setCompleted(false);
        }

        wePronutrivaFarmer.setActive(pronutrivaFarmer.isActive());
        wePronutrivaFarmer.setFarmerMobile(pronutrivaFarmer.getFarmerMobile());
        wePronutrivaFarmer.setVillageCode(pronutrivaFarmer.getVillageCode());
        wePronutrivaFarmer.setCampaign(wePronutrivaCampaign);
        wePronutrivaFarmer.setRetailer(weRetailer);
        wePronutrivaFarmer.setPackageCrop(packageCrop);
        wePronutrivaFarmer.setSelectedCrop(selectedCrop);
        // The id is set only for a nonzero resource id, so records the server has not yet assigned
        // an id to are sent without one.
        if (pronutrivaFarmer.getResourceId() != 0)
            wePronutrivaFarmer.setId(pronutrivaFarmer.getResourceId());

        return wePronutrivaFarmer;
    }

    /**
     * Builds an activity upload whose fields depend on the type string, compared
     * case-insensitively to APPLICATION, ACTIVITY and HARVEST. Those three values differ, so at
     * most one branch runs, and any other type sends only the farmer, the address and the id.
     */
    public WePronutrivaActivity getWeByPronutrivaActivity(PronutrivaActivity pronutrivaActivity) {

        WePronutrivaActivity wePronutrivaActivity = new WePronutrivaActivity();
        WePronutrivaFarmer wePronutrivaFarmer = new WePronutrivaFarmer();

        wePronutrivaFarmer.setId(pronutrivaActivity.getFarmerDetails().getResourceId());
        wePronutrivaActivity.setFarmer(wePronutrivaFarmer);

        if (pronutrivaActivity.getType().equalsIgnoreCase("APPLICATION")) {


            List<WePronutrivaProduct> wePronutrivaProduct = new ArrayList<>();
            for (PronutrivaApplicationProductRel relPronutrivaProduct : pronutrivaActivity.getProducts()) {
                WePronutrivaProduct wePronutrivaProduct1 = new WePronutrivaProduct();
                wePronutrivaProduct1.setId(relPronutrivaProduct.getProduct().getResourceId());
                wePronutrivaProduct1.setName(relPronutrivaProduct.getProduct().getName());
                wePronutrivaProduct1.setSequence(relPronutrivaProduct.getProduct().getSequence());
                wePronutrivaProduct.add(wePronutrivaProduct1);
            }
            // Product and pest lists are attached only when they are non-empty, whereas the
            // ACTIVITY branch always attaches its crop-observation list, even an empty one.
            if (wePronutrivaProduct.size() > 0) {
                wePronutrivaActivity.setPronutrivaProducts(wePronutrivaProduct);
            }

            List<WePest> wePestList = new ArrayList<>();
            for (PronutrivaApplicationPestRel relPest : pronutrivaActivity.getPests()) {
                WePest wePest = new WePest();
                wePest.setId(relPest.getPest().getResourceId());
                wePest.setName(relPest.getPest().getName());
                wePestList.add(wePest);
            }
            if (wePestList.size() > 0) {
                wePronutrivaActivity.setPestList(wePestList);
            }
            wePronutrivaActivity.setDateOfSpraying(CalendarUtils.getDate(pronutrivaActivity.getDateOfSpray(), "yyyy-MM-dd"));
        }
        if(pronutrivaActivity.getType().equalsIgnoreCase("ACTIVITY")){
            List<WeCropObservation> weCropObservationList = new ArrayList<>();
            for(PronutrivaCropObservationRel relCropObservation:pronutrivaActivity.getCropObservations()){
                WeCropObservation weCropObservation = new WeCropObservation();
                weCropObservation.setId(relCropObservation.getCropObservation().getResourceId());
                weCropObservation.setName(relCropObservation.getCropObservation().getName());
                weCropObservationList.add(weCropObservation);
            }
            wePronutrivaActivity.setCropObservations(weCropObservationList);
            wePronutrivaActivity.setTypeOfActivity(pronutrivaActivity.getActivityType());
            wePronutrivaActivity.setDateOfActivity(CalendarUtils.getDate(pronutrivaActivity.getDateOfActivity(),"yyyy-MM-dd"));
            wePronutrivaActivity.setNoOfFarmersForActivity(pronutrivaActivity.getNoOfFarmers());
        }

        if (pronutrivaActivity.getType().equalsIgnoreCase("HARVEST")) {
            wePronutrivaActivity.setDateOfHarvest(CalendarUtils.getDate(pronutrivaActivity.getDateOfHarvest(), "yyyy-MM-dd"));
            wePronutrivaActivity.setYieldInUplPlotKg(pronutrivaActivity.getYieldInUplPlotKg());
            wePronutrivaActivity.setYieldInFarmerPlotKg(pronutrivaActivity.getYieldInFarmerPlotKg());
            wePronutrivaActivity.setFarmerTestimonials(pronutrivaActivity.getFarmerTestimonials());

            // The celebration day is formatted only when it is positive; null or zero leaves it
            // unset.
            if(pronutrivaActivity.getCelebrationDay()!=null && pronutrivaActivity.getCelebrationDay()>0)
                wePronutrivaActivity.setCelebrationDay(CalendarUtils.getDate(pronutrivaActivity.getCelebrationDay(), "yyyy-MM-dd"));
            wePronutrivaActivity.setPercentageYieldIncrease(pronutrivaActivity.getYieldIncreasePercentage());
            wePronutrivaActivity.setNoOfFarmersForHarvest(pronutrivaActivity.getNoOfHarvestFarmers());
            // The product supply option is sent as its resource id and name.
            WePronutrivaProductSupply wePronutrivaProductSupply = new WePronutrivaProductSupply();
            wePronutrivaProductSupply.setId(pronutrivaActivity.getProductSupplyOption().getResourceId());
            wePronutrivaProductSupply.setName(pronutrivaActivity.getProductSupplyOption().getName());
            wePronutrivaActivity.setSupplyOption(wePronutrivaProductSupply);
        }

        if (pronutrivaActivity.getLocation() != null) {
            WeAddress weAddress = new WeAddress();
            weAddress.setLatitude(pronutrivaActivity.getLocation().getLatitude());
            weAddress.setLongitude(pronutrivaActivity.getLocation().getLongitude());
            weAddress.setAltitude(pronutrivaActivity.getLocation().getAltitude());
            wePronutrivaActivity.setAddress(weAddress);
        }

        // As with farmers, records with a zero resource id are sent without an id.
        if (pronutrivaActivity.getResourceId() != 0)
            wePronutrivaActivity.setId(pronutrivaActivity.getResourceId());

        return wePronutrivaActivity;
    }

}
