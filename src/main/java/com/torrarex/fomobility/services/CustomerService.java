/*
 * Backs the add and edit screens for farmers and retailers. It loads active villages into the
 * hosting activity and copies form values from that activity into the selected entity. It then
 * saves the entity through CustomerDAO and queues a POST to "v2/sync-request" through
 * SimplyReliableInfra, with a callback keyed by the local id. The selected entity is shared state,
 * so setFarmer, setRetailer or setSelectedEntity must run before saveFarmer, setSelectedVillage,
 * setImageToFarmer or the duplicate-contact checks. The activity passed in must be the matching
 * AddFarmerActivity or AddRetailerActivity, or the casts throw. Edit messages are chained to an
 * earlier queued message for the same local id with addDependency and a components-update
 * callback.
 */
package com.torrarex.fomobility.services;

import android.app.Activity;
import android.net.Uri;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.android.simplyreliable.message.resthttp.Resource;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.callback.FarmerCallBack;
import com.torrarex.fomobility.callback.RetailerCallBack;
import com.torrarex.fomobility.callback.UpdateFarmerMsgComponentsCallBack;
import com.torrarex.fomobility.callback.UpdateRetailerMsgComponentsCallBack;
import com.torrarex.fomobility.constant.ContactType;
import com.torrarex.fomobility.dao.CustomerDAO;
import com.torrarex.fomobility.dao.GeoDAO;
import com.torrarex.fomobility.dao.MultiVillageRetailerRelDAO;
import com.torrarex.fomobility.db.Address;
import com.torrarex.fomobility.db.Employee;
import com.torrarex.fomobility.db.EntityToMeet;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.Geo;
import com.torrarex.fomobility.db.Image;
import com.torrarex.fomobility.db.Location;
import com.torrarex.fomobility.db.MultiVillageRetailerRel;
import com.torrarex.fomobility.db.Retailer;
import com.torrarex.fomobility.ui.AddFarmerActivity;
import com.torrarex.fomobility.ui.AddRetailerActivity;
import com.torrarex.fomobility.utils.ToastMaker;
import com.torrarex.fomobility.webentities.WeContact;
import com.torrarex.fomobility.webentities.WeDate;
import com.torrarex.fomobility.webentities.WeFarmer;
import com.torrarex.fomobility.webentities.WeRequest;
import com.torrarex.fomobility.webentities.WeRetailer;
import com.torrarex.fomobility.webentities.WeYearRevenue;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CustomerService {

    private static final String TAG = CustomerService.class.getSimpleName();

    /**
     * Database helper taken from FoMobilityApplication and shared by both DAOs built in the
     * constructor.
     */
    private OrmLiteSqliteOpenHelper dbHelper;

    /**
     * Farmer or Retailer being added or edited; an id of 0 marks one that has not been persisted
     * yet and decides insert versus update on save.
     */
    private EntityToMeet selectedEntity;

    /**
     * Logged-in employee: its geo code fills createdBy and its code fills employeeCode in outgoing
     * requests, and setImageToEmployee writes to it.
     */
    private Employee appOwner;

    private CustomerDAO customerDAO;

    private GeoDAO geoDAO;

    /**
     * Null until loadData runs; after that it is never null.
     */
    private List<Geo> villageList;

    /**
     * Always cast to AddFarmerActivity or AddRetailerActivity by the methods below, so its runtime
     * type must match the entity kind being handled.
     */
    private Activity activity;

    /**
     * Source of the request token for each outgoing message, obtained by recording the entity in
     * the sync table.
     */
    private SyncService syncService;

    /**
     * Only wires the DAOs and collaborators; no data is read here, so loadData must be called
     * before getVillageList returns anything but null.
     */
    public CustomerService(Activity activity, Employee appOwner) {
        this.dbHelper = FoMobilityApplication.getDatabase();
        this.customerDAO = new CustomerDAO(dbHelper);
        this.geoDAO = new GeoDAO(dbHelper);
        this.activity = activity;
        this.appOwner = appOwner;
        this.syncService = new SyncService();
    }

    /**
     * On a query failure the error is logged at debug level and villageList keeps its prior value,
     * which on a first call is null and is then replaced by an empty list, so the activity always
     * receives a non-null list.
     */
    public void loadData() {
        try {
            villageList = geoDAO.getActiveVillageList();
        } catch (SQLException e) {
            XLog.Log.d(TAG, e.getMessage(), e);
        }

        if (villageList == null) {
            villageList = new ArrayList<>();
        }
        // Any activity that is not an AddRetailerActivity is cast to AddFarmerActivity, so a third
        // activity type throws ClassCastException here.
        if (activity instanceof AddRetailerActivity) {
            ((AddRetailerActivity) activity).setVillageList(villageList);
        } else {
            ((AddFarmerActivity) activity).setVillageList(villageList);
        }
    }

    public EntityToMeet getSelectedEntity() {
        return selectedEntity;
    }

    public void setSelectedEntity(EntityToMeet selectedEntity) {
        this.selectedEntity = selectedEntity;
    }

    public List<Geo> getVillageList() {
        return villageList;
    }

    /**
     * Copies name, contact, area and pin from the AddFarmerActivity into the selected farmer, then
     * inserts it when its id is 0 or updates it otherwise, and queues the matching server message.
     * Returns null only when the insert throws; an update failure is logged and the farmer is
     * still returned. selectedEntity must be a Farmer whose location is non-null.
     */
    public Farmer saveFarmer() {
        Farmer farmer = (Farmer) selectedEntity;
        Farmer dbFarmer = null;
        // For an existing farmer the stored row is read before the form values are applied, so its
        // resourceId can be carried into the update and later sent as the server-side id.
        if (selectedEntity.getId() != 0) {
            try {
                dbFarmer = customerDAO.getFarmerById(selectedEntity.getId());
            } catch (SQLException e) {
                XLog.Log.e(TAG, e.getMessage(), e);
            }
        }
        AddFarmerActivity addFarmerActivity = (AddFarmerActivity) activity;
        farmer.setName(addFarmerActivity.getName());
        farmer.setPhone(addFarmerActivity.getContact());
        farmer.setTotalCultivatedArea(addFarmerActivity.getArea());
        // The pin lives on the address, so an address is created when missing; getLocation()
        // itself must already be non-null, which setSelectedVillage ensures.
        if (farmer.getLocation().getAddress() == null) {
            farmer.getLocation().setAddress(new Address());
        }
        farmer.getLocation().getAddress().setZipcode(addFarmerActivity.getPin());
        if (selectedEntity.getId() == 0) {
            try {
                // The send follows the insert because the callback and the sync-table entry both
                // use farmer.getId().
                customerDAO.persistFarmer((Farmer) selectedEntity);
                ToastMaker.getInstance().createToast("Farmer has been added successfully");
                // Send this Farmer to server
                sendCreatedFarmerToServer(farmer);
            } catch (SQLException e) {
                XLog.Log.e(TAG, e.getMessage(), e);
                return null;
            }
        } else {
            try {
                if (dbFarmer != null) {
                    farmer.setResourceId(dbFarmer.getResourceId());
                }
                ToastMaker.getInstance().createToast("Farmer has been updated successfully");
                customerDAO.updateFarmer(farmer);
                //send edited farmer to server
                sendEditedFarmerToServer(farmer);
            } catch (SQLException e) {
                XLog.Log.e(TAG, e.getMessage(), e);
            }
        }
        return (Farmer) selectedEntity;
    }

    /**
     * Creates a Retailer when none is selected, copies shop name, contact and revenue from
     * AddRetailerActivity, inserts or updates by the id-0 test, writes one village link per code
     * in villageCodeList, and queues the server message. SQL failures are only logged.
     */
    public void saveRetailer(List<String> villageCodeList) {
        if (selectedEntity == null) {
            selectedEntity = new Retailer();
        }
        Retailer retailer = (Retailer) selectedEntity;
        AddRetailerActivity addRetailerActivity = (AddRetailerActivity) activity;
        retailer.setShopName(addRetailerActivity.getName());
        retailer.setPhone(addRetailerActivity.getContact());
        retailer.setRevenue(addRetailerActivity.getRevenue());

        if (selectedEntity.getId() == 0) {
            try {
                customerDAO.persistRetailer((Retailer) selectedEntity);
                //Insert in MultiVillageRetailerRel Table

                //Fetch Geos by villageCodes and then create MultiVillageRetailerRel and persist
                for (String villageCode : villageCodeList) {
                    Geo geo = geoDAO.getGeoByCode(villageCode);
                    MultiVillageRetailerRel multiVillageRetailerRel = new MultiVillageRetailerRel();
                    multiVillageRetailerRel.setRetailer(retailer);
                    multiVillageRetailerRel.setGeo(geo);
                    customerDAO.persistOrUpdate(multiVillageRetailerRel);
                }
                // Runs after the links are stored; villageCodeList must be non-empty because the
                // sender reads its first element.
                sendCreatedRetailerToServer(retailer, villageCodeList);
                ToastMaker.getInstance().createToast("Retailer has been added successfully");
            } catch (SQLException e) {
                XLog.Log.e(TAG, e.getMessage(), e);
            }
        } else {
            try {
                ToastMaker.getInstance().createToast("Retailer has been updated successfully");
                customerDAO.updateRetailer(retailer);
                // Runs with the retailer id between the update and the loop that writes a link for
                // every code in villageCodeList, whether or not a link for that village existed
                // before.
                customerDAO.deleteRetailerRecord(selectedEntity.getId());
                for (String villageCode : villageCodeList) {
                    Geo geo = geoDAO.getGeoByCode(villageCode);
                    MultiVillageRetailerRel multiVillageRetailerRel = new MultiVillageRetailerRel();
                    multiVillageRetailerRel.setRetailer(retailer);
                    multiVillageRetailerRel.setGeo(geo);
                    customerDAO.persistOrUpdate(multiVillageRetailerRel);
                }
                sendEditedRetailerToServer(retailer, villageCodeList);
            } catch (SQLException e) {
                XLog.Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * A non-zero id loads the retailer and fills the form with it; 0 starts a blank Retailer. The
     * boxed Long is unboxed in the test, so a null argument throws NullPointerException. If the
     * load throws, selectedEntity keeps its previous value.
     */
    public void setRetailer(Long retailerId) {
        AddRetailerActivity addRetailerActivity = (AddRetailerActivity) activity;
        if (retailerId != 0) {
            try {
                selectedEntity = customerDAO.getRetailerById(retailerId);
                addRetailerActivity.fillFields((Retailer) selectedEntity);
            } catch (SQLException e) {
                XLog.Log.e(TAG, e.getMessage(), e);
            }
        } else {
            selectedEntity = new Retailer();
        }
    }

    /**
     * Same as setRetailer for farmers; the primitive long cannot be null.
     */
    public void setFarmer(long farmerId) {
        AddFarmerActivity addFarmerActivity = (AddFarmerActivity) activity;
        if (farmerId != 0) {
            try {
                selectedEntity = customerDAO.getFarmerById(farmerId);
                addFarmerActivity.fillFields((Farmer) selectedEntity);
            } catch (SQLException e) {
                XLog.Log.e(TAG, e.getMessage(), e);
            }
        } else {
            selectedEntity = new Farmer();
        }
    }

    /**
     * Attaches the chosen village to the entity's location, creating the Location and Address as
     * needed so that saveFarmer and the farmer senders find both non-null. selectedEntity must
     * already be set.
     */
    public void setSelectedVillage(Geo selectedVillageGeo) {
        Location location = selectedEntity.getLocation();
        if (location == null) {
            location = new Location();
            selectedEntity.setLocation(location);
        }
        location.setGeo(selectedVillageGeo);
        if (location.getAddress() == null) {
            location.setAddress(new Address());
        }
    }

    /**
     * Gets a request token from the sync table, builds a one-retailer WeRequest of type RETAILER,
     * and posts it with a RetailerCallBack keyed by the local retailer id. Unlike the edit path,
     * it is not chained to any earlier queued message.
     */
    public void sendCreatedRetailerToServer(Retailer retailer, List<String> villageCodeList) {
        String requestToken = syncService.addRetailerTosyncTable(retailer);
        SimplyReliableInfra simplyReliableInfra = SimplyReliableInfra.getInstance();
        // Gson TypeToken giving createPostOutMessage the full WeRequest type.
        Type typeToken = new TypeToken<WeRequest>() {
        }.getType();
        Resource resource = new Resource("v2/sync-request", "");
        RetailerCallBack retailerCallBack = new RetailerCallBack(retailer.getId());
        WeRetailer weFarmer = new WeRetailer();
        weFarmer.setShopName(retailer.getShopName());

        WeContact contact = new WeContact();
        contact.setType(ContactType.MOBILE.toString());
        contact.setData(retailer.getPhone());
        // Every contact sent from this class carries the fixed country code "91".
        contact.setCountryCode("91");
        weFarmer.addToContactsList(contact);
        weFarmer.setRequestToken(requestToken);
        // createdBy carries the employee's geo code, while the employee code goes on the request
        // as employeeCode.
        weFarmer.setCreatedBy(appOwner.getGeo().getGeoCode());
        Geo geo;
        // The tehsil is the parent geography of the first village only. An empty list throws
        // IndexOutOfBoundsException here; a failed or null lookup leaves the tehsil unset and the
        // request still goes out.
        String villageCode = villageCodeList.get(0);//On the first village in list
        try {
            geo = geoDAO.getGeoByCode(villageCode);
            if (geo != null) {
                weFarmer.setTehsilCode(geo.getParentGeography().getGeoCode());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        weFarmer.setVillageCodeList(villageCodeList);
        WeYearRevenue weYearRevenue = new WeYearRevenue();
        weYearRevenue.setRevenue(retailer.getRevenue());

        Calendar calendar =Calendar.getInstance();
        // Today's date becomes the revenue submission date; Calendar.MONTH is zero-based, so 15
        // March gives WeDate(15, 2, year).
        WeDate weDate = new WeDate(calendar.get(Calendar.DATE),calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
        weYearRevenue.setDateOfSubmission(weDate);
        weFarmer.setPreviousYearRevenue(weYearRevenue);
        List<WeRetailer> weRetailerList = new ArrayList<>();
        weRetailerList.add(weFarmer);

        WeRequest weRequest = new WeRequest();
        weRequest.setRetailers(weRetailerList);
        weRequest.setEmployeeCode(appOwner.getCode());
        weRequest.setType("RETAILER");

        XLog.Log.i(TAG, "reqst: " + new Gson().toJson(weRequest));

        OutMessage message = simplyReliableInfra.createPostOutMessage(resource, weRequest, typeToken, retailerCallBack);
        simplyReliableInfra.sendMessage(message);
    }

    /**
     * Builds and posts a one-farmer FARMER request with a token from the sync table and a
     * FarmerCallBack keyed by the local farmer id.
     */
    public void sendCreatedFarmerToServer(Farmer farmer) {
        String requestToken = syncService.addFarmerToSyncTable(farmer);
        SimplyReliableInfra simplyReliableInfra = SimplyReliableInfra.getInstance();
        Type typeToken = new TypeToken<WeRequest>() {
        }.getType();
        Resource resource = new Resource("v2/sync-request", "");
        FarmerCallBack farmerCallBack;
        // Only a farmer whose resourceId is 0 gets the three-argument FarmerCallBack with an extra
        // true flag; otherwise the two-argument form is used, as in sendEditedFarmerToServer.
        if (farmer.getResourceId() == 0) {
            farmerCallBack = new FarmerCallBack(farmer.getId(), true, true);
        } else {
            farmerCallBack = new FarmerCallBack(farmer.getId(), true);
        }

        WeFarmer weFarmer = new WeFarmer();
        weFarmer.setFarmerName(farmer.getName());
        WeContact contact = new WeContact();
        contact.setType(ContactType.MOBILE.toString());
        contact.setData(farmer.getPhone());
        contact.setCountryCode("91");
        weFarmer.addToContactsList(contact);
        weFarmer.setCreatedBy(appOwner.getCode());
        weFarmer.setTotalCultivatedArea(farmer.getTotalCultivatedArea());

        weFarmer.setCreatedBy(appOwner.getGeo().getGeoCode());
        weFarmer.setRequestToken(requestToken);
        // Village and pin are sent only when a location exists; the village branch needs the
        // location's geo to be non-null, while the address is checked.
        if (farmer.getLocation() != null) {
            weFarmer.setVillageCode(farmer.getLocation().getGeo().getGeoCode());
            if (farmer.getLocation().getAddress() != null) {
                weFarmer.setPinCode(farmer.getLocation().getAddress().getZipcode());
            }
        }
        List<WeFarmer> weFarmerList = new ArrayList<>();
        weFarmerList.add(weFarmer);

        WeRequest weRequest = new WeRequest();
        weRequest.setType("FARMER");
        weRequest.setFarmerList(weFarmerList);
        weRequest.setEmployeeCode(appOwner.getCode());

        XLog.Log.i(TAG, "reqst: " + new Gson().toJson(weRequest));
        OutMessage message = simplyReliableInfra.createPostOutMessage(resource, weRequest, typeToken, farmerCallBack);
        simplyReliableInfra.sendMessage(message);
    }

    /**
     * Builds the same FARMER request as the create path, adding the server id from resourceId.
     * Before sending, it links the new message to an earlier queued message for the same farmer.
     */
    public void sendEditedFarmerToServer(Farmer farmer) {
        String requestToken = syncService.addFarmerToSyncTable(farmer);
        SimplyReliableInfra simplyReliableInfra = SimplyReliableInfra.getInstance();
        Type typeToken = new TypeToken<WeRequest>() {
        }.getType();
        Resource resource = new Resource("v2/sync-request", "");
        FarmerCallBack farmerCallBack = new FarmerCallBack(farmer.getId(), true);

        WeFarmer weFarmer = new WeFarmer();
        weFarmer.setFarmerName(farmer.getName());
        WeContact contact = new WeContact();
        contact.setType(ContactType.MOBILE.toString());
        contact.setData(farmer.getPhone());
        contact.setCountryCode("91");
        weFarmer.addToContactsList(contact);
        weFarmer.setCreatedBy(appOwner.getGeo().getGeoCode());
        weFarmer.setTotalCultivatedArea(farmer.getTotalCultivatedArea());
        weFarmer.setRequestToken(requestToken);
        weFarmer.setId(farmer.getResourceId());
        if (farmer.getLocation() != null) {
            weFarmer.setVillageCode(farmer.getLocation().getGeo().getGeoCode());
            // Needs a non-null address whenever a location exists; saveFarmer creates one before
            // calling here.
            weFarmer.setPinCode(farmer.getLocation().getAddress().getZipcode());
        }
        List<WeFarmer> weFarmerList = new ArrayList<>();
        weFarmerList.add(weFarmer);

        WeRequest weRequest = new WeRequest();
        weRequest.setFarmerList(weFarmerList);
        weRequest.setEmployeeCode(appOwner.getCode());
        weRequest.setType("FARMER");

        XLog.Log.i(TAG, "reqst: " + new Gson().toJson(weRequest));
        OutMessage newMessage = simplyReliableInfra.createPostOutMessage(resource, weRequest, typeToken, farmerCallBack);
        // Other queued messages whose callback is a FarmerCallBack, excluding the new message
        // itself; null means there are none to check.
        List<OutMessage> dependsOnMessageList = simplyReliableInfra.getExistingMessagesByCallbackTypeExcept(FarmerCallBack.class, newMessage);
        if (dependsOnMessageList != null) {
            for (OutMessage outMessage : dependsOnMessageList) {
                FarmerCallBack oldFarmerCallBack = (FarmerCallBack) outMessage.getBaseCallback();
                // A callback without a farmer id cannot match this farmer and is skipped.
                if (oldFarmerCallBack.getFarmerId() == null) {
                    continue;
                }
                // Example: editing local farmer 42 while an earlier message for 42 is still queued
                // clears that callback's sendImage flag and makes the new message depend on it,
                // with an UpdateFarmerMsgComponentsCallBack attached. The break links only the
                // first match.
                if (oldFarmerCallBack.getFarmerId().longValue() == farmer.getId()) {
                    oldFarmerCallBack.setSendImage(false);
                    UpdateFarmerMsgComponentsCallBack updateFarmerMsgComponentsCallBack = new UpdateFarmerMsgComponentsCallBack();
                    newMessage.addDependency(outMessage);
                    newMessage.setUpdateMsgComponentsIntf(updateFarmerMsgComponentsCallBack);
                    break;
                }
            }
        }
        simplyReliableInfra.sendMessage(newMessage);
    }


    /**
     * Sends a retailer edit with the server id from resourceId and the given village codes, linked
     * like the farmer edit to the first queued RetailerCallBack message with the same local id.
     */
    public void sendEditedRetailerToServer(Retailer retailer, List<String> villageCodeList) {
        String requestToken = syncService.addRetailerTosyncTable(retailer);
        SimplyReliableInfra simplyReliableInfra = SimplyReliableInfra.getInstance();
        Type typeToken = new TypeToken<WeRequest>() {
        }.getType();
        Resource resource = new Resource("v2/sync-request", "");
        RetailerCallBack retailerCallBack = new RetailerCallBack(retailer.getId());

        WeRetailer weFarmer = new WeRetailer();
        weFarmer.setShopName(retailer.getShopName());

        WeContact contact = new WeContact();
        contact.setType(ContactType.MOBILE.toString());
        contact.setData(retailer.getPhone());
        contact.setCountryCode("91");
        weFarmer.addToContactsList(contact);
        weFarmer.setRequestToken(requestToken);
        weFarmer.setId(retailer.getResourceId());

        weFarmer.setCreatedBy(appOwner.getGeo().getGeoCode());
        // Takes the tehsil from the parent geography of the last link in iteration order, so links
        // under tehsils T1 then T2 yield T2. With no links the tehsil stays unset.
        String tehsilCode = null;
        if (retailer.getMultiVillageRetailerRels() != null) {
            for (MultiVillageRetailerRel multiVillageRetailerRel : retailer.getMultiVillageRetailerRels()) {
                tehsilCode = multiVillageRetailerRel.getGeo().getParentGeography().getGeoCode();
            }
        }
        if (tehsilCode != null) {
            weFarmer.setTehsilCode(tehsilCode);
        }
        weFarmer.setVillageCodeList(villageCodeList);
        WeYearRevenue weYearRevenue = new WeYearRevenue();
        weYearRevenue.setRevenue(retailer.getRevenue());
        Calendar calendar =Calendar.getInstance();
        WeDate weDate = new WeDate(calendar.get(Calendar.DATE),calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
        weYearRevenue.setDateOfSubmission(weDate);
        weFarmer.setPreviousYearRevenue(weYearRevenue);
        List<WeRetailer> weRetailerList = new ArrayList<>();
        weRetailerList.add(weFarmer);

        WeRequest weRequest = new WeRequest();
        weRequest.setRetailers(weRetailerList);
        weRequest.setEmployeeCode(appOwner.getCode());
        weRequest.setType("RETAILER");

        XLog.Log.i(TAG, "reqst edit retailer: " + new Gson().toJson(weRequest));

        OutMessage newMessage = simplyReliableInfra.createPostOutMessage(resource, weRequest, typeToken, retailerCallBack);
        List<OutMessage> dependsOnMessageList = simplyReliableInfra.getExistingMessagesByCallbackTypeExcept(RetailerCallBack.class, newMessage);
        if (dependsOnMessageList != null) {
            for (OutMessage outMessage : dependsOnMessageList) {
                RetailerCallBack oldRetailerCallBack = (RetailerCallBack) outMessage.getBaseCallback();
                if (oldRetailerCallBack.getRetailerId() == null) {
                    XLog.e("Retailer id is null for retailer id: " + retailer.getId());
                    continue;
                }
                if (oldRetailerCallBack.getRetailerId().longValue() == retailer.getId()) {
                    UpdateRetailerMsgComponentsCallBack updateRetailerMsgComponentsCallBack = new UpdateRetailerMsgComponentsCallBack();
                    newMessage.addDependency(outMessage);
                    newMessage.setUpdateMsgComponentsIntf(updateRetailerMsgComponentsCallBack);
                    break;
                }
            }
            // Logged only when candidate messages existed but none matched; the message is still
            // sent without a dependency.
            if (newMessage.getDependsOnMessageList() == null || newMessage.getDependsOnMessageList().isEmpty()) {
                XLog.e("Unable to find retailer for the given retailer " + retailer.getId());
            }
        }
        simplyReliableInfra.sendMessage(newMessage);
    }


    /**
     * Builds the same edit request as sendEditedRetailerToServer but sets no village code list,
     * and takes the employee from FoMobilityApplication.getAppOwner() instead of the appOwner
     * field.
     */
    public void sendEditedRetailerContactToServer(Retailer retailer) {
        String requestToken = syncService.addRetailerTosyncTable(retailer);
        SimplyReliableInfra simplyReliableInfra = SimplyReliableInfra.getInstance();
        Employee employee = FoMobilityApplication.getAppOwner();
        Type typeToken = new TypeToken<WeRequest>() {
        }.getType();
        Resource resource = new Resource("v2/sync-request", "");
        RetailerCallBack retailerCallBack = new RetailerCallBack(retailer.getId());
        WeRetailer weFarmer = new WeRetailer();
        weFarmer.setShopName(retailer.getShopName());
        WeContact contact = new WeContact();
        contact.setType(ContactType.MOBILE.toString());
        contact.setData(retailer.getPhone());
        contact.setCountryCode("91");
        weFarmer.addToContactsList(contact);
        weFarmer.setRequestToken(requestToken);
        weFarmer.setId(retailer.getResourceId());
        weFarmer.setCreatedBy(employee.getGeo().getGeoCode());
        String tehsilCode = null;
        if (retailer.getMultiVillageRetailerRels() != null) {
            for (MultiVillageRetailerRel multiVillageRetailerRel : retailer.getMultiVillageRetailerRels()) {
                tehsilCode = multiVillageRetailerRel.getGeo().getParentGeography().getGeoCode();
            }
        }
        if (tehsilCode != null) {
            weFarmer.setTehsilCode(tehsilCode);
        }
        WeYearRevenue weYearRevenue = new WeYearRevenue();
        weYearRevenue.setRevenue(retailer.getRevenue());
        Calendar calendar =Calendar.getInstance();
        WeDate weDate = new WeDate(calendar.get(Calendar.DATE),calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
        weYearRevenue.setDateOfSubmission(weDate);
        weFarmer.setPreviousYearRevenue(weYearRevenue);
        List<WeRetailer> weRetailerList = new ArrayList<>();
        weRetailerList.add(weFarmer);

        WeRequest weRequest = new WeRequest();
        weRequest.setRetailers(weRetailerList);
        weRequest.setEmployeeCode(employee.getCode());
        weRequest.setType("RETAILER");

        XLog.Log.i(TAG, "reqst edit retailer: " + new Gson().toJson(weRequest));

        OutMessage newMessage = simplyReliableInfra.createPostOutMessage(resource, weRequest, typeToken, retailerCallBack);
        List<OutMessage> dependsOnMessageList = simplyReliableInfra.getExistingMessagesByCallbackTypeExcept(RetailerCallBack.class, newMessage);
        if (dependsOnMessageList != null) {
            for (OutMessage outMessage : dependsOnMessageList) {
                RetailerCallBack oldRetailerCallBack = (RetailerCallBack) outMessage.getBaseCallback();
                // A callback without a retailer id cannot match and is skipped after logging.
                if (oldRetailerCallBack.getRetailerId() == null) {
                    XLog.e("Farmer id is null for meeting id: " + retailer.getId());
                    continue;
                }
                if (oldRetailerCallBack.getRetailerId().longValue() == retailer.getId()) {
                    UpdateRetailerMsgComponentsCallBack updateRetailerMsgComponentsCallBack = new UpdateRetailerMsgComponentsCallBack();
                    newMessage.addDependency(outMessage);
                    newMessage.setUpdateMsgComponentsIntf(updateRetailerMsgComponentsCallBack);
                    break;
                }
            }
            // Logged only when candidates existed but none matched; the message is still sent
            // unlinked.
            if (newMessage.getDependsOnMessageList() == null || newMessage.getDependsOnMessageList().isEmpty()) {
                XLog.e("Unable to find retailer for the given retailer " + retailer.getId());
            }
        }
        simplyReliableInfra.sendMessage(newMessage);
    }

    /**
     * Passes the selected entity's id with the contact, 0 for a new farmer; selectedEntity must be
     * non-null. A query error counts as not present.
     */
    public boolean isFarmerPresent(String contact) {
        try {
            return customerDAO.isFarmerPresent(contact, selectedEntity.getId());
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    public boolean isRetailerPresent(String contact) {
        try {
            return customerDAO.isRetailerPresent(contact, selectedEntity.getId());
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        return false;
    }


    /**
     * A null id becomes 0, the same value a new entity passes in the single-argument form.
     */
    public boolean isRetailerPresent(String contact, Long id) {
        try {
            long retailerId = 0;
            if (id != null) {
                retailerId = id;
            }
            return customerDAO.isRetailerPresent(contact, retailerId);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    /**
     * On a query error only the message is logged, without the stack trace, and false is returned.
     */
    public boolean isRetailerPresentInDatabase(String phoneNo) {
        try {
            return customerDAO.isRetailerPresentInDatabase(phoneNo);
        } catch (SQLException e) {
            XLog.Log.e(TAG, "Error - " + e.getMessage());
        }
        return false;
    }


    /**
     * Stores only the last path segment as actualURI, so "/storage/pics/f1.jpg" gives "f1.jpg",
     * and a path with no slash is kept whole because lastIndexOf returns -1. Only the in-memory
     * farmer changes; nothing is written here.
     */
    public void setImageToFarmer(Uri imageUri) {
        Farmer farmer = (Farmer) selectedEntity;
        Image image = farmer.getImage();
        if (image == null) {
            image = new Image();
            farmer.setImage(image);
        }
        String uri = imageUri.getPath();
        image.setActualURI(uri.substring(uri.lastIndexOf("/") + 1));
    }


    /**
     * Trims the path the same way as setImageToFarmer, then writes the employee at once through
     * updateEmployee, logging any failure.
     */
    public void setImageToEmployee(Uri imageUri) {
        Image image = appOwner.getImage();
        if (image == null) {
            image = new Image();
            appOwner.setImage(image);
        }
        String uri = imageUri.getPath();
        image.setActualURI(uri.substring(uri.lastIndexOf("/") + 1));
        try {
            customerDAO.updateEmployee(appOwner);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns null when the query throws.
     */
    public Farmer getFarmerByContact(String farmerSerialNo) {
        try {
            return customerDAO.getFarmerByContact(farmerSerialNo);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Returns null when the query throws.
     */
    public Retailer getRetailerByContact(String RetailerSerialNo) {
        try {
            return customerDAO.getRetailerByContact(RetailerSerialNo);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Builds a new MultiVillageRetailerRelDAO on each call and returns whatever it gives for this
     * retailer id.
     */
    public String getRetailerVillageNames(long retailerId) {
        return new MultiVillageRetailerRelDAO(FoMobilityApplication.getDatabase()).getRetailersVillageCode(retailerId);
    }
}
