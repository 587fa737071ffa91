/*
 * Merges one server sync response (WeSyncData) into the local ORMLite database and the app's
 * preference store. parseSync creates the DAOs and the in-memory lookup maps, then hands the
 * response and the parser to a CallableTransaction run through
 * TransactionManager.callInTransaction, so the sync steps share one database transaction. The
 * geography steps share the district, tehsil and village maps: tehsils resolve their parents from
 * districtList and villages from tehsilList, while farmer locations and village relations read
 * villageList, so these steps have to run in that order. Crops, pests, crop observations,
 * campaigns, products and supply options are upserted by server resource id, and farmer, meeting
 * and campaign-detail parsing later finds those rows again by that same id. Subclasses supply
 * meeting, case, Plantix crop and retailer sync.
 */
package com.torrarex.fomobility.dataparser;

import androidx.collection.ArrayMap;

import com.elvishew.xlog.XLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.misc.TransactionManager;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.BeatPlanType;
import com.torrarex.fomobility.constant.ContactType;
import com.torrarex.fomobility.constant.FOMobilityConstants;
import com.torrarex.fomobility.constant.GeoType;
import com.torrarex.fomobility.dao.ActivityCropObservationRelDAO;
import com.torrarex.fomobility.dao.AppVersionDAO;
import com.torrarex.fomobility.dao.ApplicationPestRelDAO;
import com.torrarex.fomobility.dao.ApplicationProductRelDAO;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.dao.BeatPlanDAO;
import com.torrarex.fomobility.dao.CallableTransaction;
import com.torrarex.fomobility.dao.CustomerDAO;
import com.torrarex.fomobility.dao.FollowUpDAO;
import com.torrarex.fomobility.dao.GeoDAO;
import com.torrarex.fomobility.dao.MeetingDAO;
import com.torrarex.fomobility.dao.MultiVillageRetailerRelDAO;
import com.torrarex.fomobility.dao.PronutrivaActivityDAO;
import com.torrarex.fomobility.db.Address;
import com.torrarex.fomobility.db.AppVersion;
import com.torrarex.fomobility.db.BeatPlan;
import com.torrarex.fomobility.db.Crop;
import com.torrarex.fomobility.db.CropObservation;
import com.torrarex.fomobility.db.Employee;
import com.torrarex.fomobility.db.EntityToMeet;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.db.FollowUp;
import com.torrarex.fomobility.db.Geo;
import com.torrarex.fomobility.db.Image;
import com.torrarex.fomobility.db.Invitation;
import com.torrarex.fomobility.db.Location;
import com.torrarex.fomobility.db.Meeting;
import com.torrarex.fomobility.db.Model;
import com.torrarex.fomobility.db.Pest;
import com.torrarex.fomobility.db.Product;
import com.torrarex.fomobility.db.PronutrivaActivity;
import com.torrarex.fomobility.db.PronutrivaApplicationPestRel;
import com.torrarex.fomobility.db.PronutrivaApplicationProductRel;
import com.torrarex.fomobility.db.PronutrivaCampaign;
import com.torrarex.fomobility.db.PronutrivaCropObservationRel;
import com.torrarex.fomobility.db.PronutrivaFarmer;
import com.torrarex.fomobility.db.PronutrivaMedia;
import com.torrarex.fomobility.db.PronutrivaProduct;
import com.torrarex.fomobility.db.PronutrivaProductSupplyOption;
import com.torrarex.fomobility.db.RelFarmerCrop;
import com.torrarex.fomobility.db.RelMeetingCrop;
import com.torrarex.fomobility.db.RelMeetingCropProduct;
import com.torrarex.fomobility.db.Retailer;
import com.torrarex.fomobility.exceptions.NoGlobalVersionException;
import com.torrarex.fomobility.exceptions.NoParentFoundException;
import com.torrarex.fomobility.exceptions.VillageNotAssignedException;
import com.torrarex.fomobility.utils.CalendarUtils;
import com.torrarex.fomobility.webentities.WeAddress;
import com.torrarex.fomobility.webentities.WeAppVersion;
import com.torrarex.fomobility.webentities.WeBaseTo;
import com.torrarex.fomobility.webentities.WeBeatPlan;
import com.torrarex.fomobility.webentities.WeBeatplanItem;
import com.torrarex.fomobility.webentities.WeConfig;
import com.torrarex.fomobility.webentities.WeContact;
import com.torrarex.fomobility.webentities.WeCrop;
import com.torrarex.fomobility.webentities.WeCropGrown;
import com.torrarex.fomobility.webentities.WeCropObservation;
import com.torrarex.fomobility.webentities.WeDate;
import com.torrarex.fomobility.webentities.WeEmployee;
import com.torrarex.fomobility.webentities.WeEmployeeGeoRel;
import com.torrarex.fomobility.webentities.WeEntity;
import com.torrarex.fomobility.webentities.WeFarmer;
import com.torrarex.fomobility.webentities.WeFollowUp;
import com.torrarex.fomobility.webentities.WeGeo;
import com.torrarex.fomobility.webentities.WeGeoRel;
import com.torrarex.fomobility.webentities.WeInvitation;
import com.torrarex.fomobility.webentities.WeMeeting;
import com.torrarex.fomobility.webentities.WePest;
import com.torrarex.fomobility.webentities.WeProduct;
import com.torrarex.fomobility.webentities.WePronutrivaCampaign;
import com.torrarex.fomobility.webentities.WePronutrivaCampaignDetails;
import com.torrarex.fomobility.webentities.WePronutrivaFarmer;
import com.torrarex.fomobility.webentities.WePronutrivaProduct;
import com.torrarex.fomobility.webentities.WePronutrivaProductSupply;
import com.torrarex.fomobility.webentities.WeSfdcCase;
import com.torrarex.fomobility.webentities.WeSfdcCaseAction;
import com.torrarex.fomobility.webentities.WeSyncData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Abstract base for the sync parser. It holds the DAOs, the per-sync lookup maps and the cached
 * employee, and implements the shared sync steps. Meeting, SFDC case, Plantix crop and retailer
 * parsing are left to subclasses, which reach the DAOs through the getters below.
 */
public abstract class DataParser {

    /**
     * Package-visible log tag. TAG below holds the same simple class name and is used for the
     * value and debug logs inside this class.
     */
    static final String LOG_TAG = DataParser.class.getSimpleName();
    private static final String TAG = DataParser.class.getSimpleName();
    /**
     * Source of the DAOs and of the connection source that parseSync opens the transaction on. It
     * is set once in the constructor.
     */
    private OrmLiteSqliteOpenHelper dbHelper;
    private BaseDAO baseDAO;
    private MeetingDAO meetingDAO;
    private CustomerDAO customerDAO;
    private GeoDAO geoDAO;
    private ApplicationProductRelDAO productRelDAO;
    private ApplicationPestRelDAO pestRelDAO;
    private ActivityCropObservationRelDAO cropObservationRelDAO;
    private MultiVillageRetailerRelDAO retailerRelDAO;
    /**
     * Cached application owner. initializeInstanceVariables does not reset it. syncEmployee
     * replaces it only when a non-zero employee id is stored, and otherwise creates a new one only
     * while it is still null.
     */
    private Employee employee = null;

    /**
     * Map containing three different hierarchy of geographic elements
     */
    private Map<String, Geo> districtList;
    /**
     * Tehsils keyed by geo code, filled from the database and by syncTehsilList. syncVillageList
     * resolves village parents here, and perseLocatioFarmerRetailer falls back to it when the
     * village code has no match.
     */
    private Map<String, Geo> tehsilList;
    /**
     * Villages keyed by geo code. Besides syncVillageList, it is read by syncVillageRel,
     * checkActiveVillages and the location lookup for farmers and retailers.
     */
    private Map<String, Geo> villageList;
    /**
     * Stored products keyed by material code. syncProductList uses it to skip codes that already
     * have a row.
     */
    private Map<String, Product> productList;
    /**
     * Preference store used by syncPlantixPhotoLimit and by the hard-reset check. syncEmpGeoRels
     * fetches the instance again before it uses it.
     */
    private FoMobSharedPrefs sharedPrefs;

    /**
     * The DAO fields and maps stay null until parseSync runs initializeInstanceVariables, so the
     * sync steps rely on being reached through parseSync and not called on a freshly built parser.
     */
    DataParser(OrmLiteSqliteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Builds every DAO on the shared helper and gives each lookup map a fresh ArrayMap. Geography
     * and products cached by an earlier parseSync on the same instance are therefore dropped, and
     * the sync steps reload them from the database.
     */
    private void initializeInstanceVariables() throws SQLException {
        baseDAO = new BaseDAO(dbHelper);
        meetingDAO = new MeetingDAO(dbHelper);
        geoDAO = new GeoDAO(dbHelper);
        customerDAO = new CustomerDAO(dbHelper);
        productRelDAO = new ApplicationProductRelDAO(dbHelper);
        pestRelDAO = new ApplicationPestRelDAO(dbHelper);
        cropObservationRelDAO = new ActivityCropObservationRelDAO(dbHelper);
        retailerRelDAO = new MultiVillageRetailerRelDAO(dbHelper);
        districtList = new ArrayMap<>();
        tehsilList = new ArrayMap<>();
        villageList = new ArrayMap<>();
        productList = new ArrayMap<>();
        sharedPrefs = FoMobSharedPrefs.getInstance();
    }

    /**
     * Runs all sync steps inside a single database transaction.
     *
     * @param syncData Response Object
     * @throws SQLException                SQL Exception
     * @throws VillageNotAssignedException Custom Exception for No active Village handling UI
     */
    public void parseSync(WeSyncData syncData) throws SQLException, VillageNotAssignedException {
        XLog.Log.i(LOG_TAG, "Data Sync Started");
        // Runs before the transaction starts because the steps executed through
        // CallableTransaction read these DAOs and maps.
        initializeInstanceVariables();
        // ORMLite commits when the callable returns normally and rolls back when it throws. A
        // failure in a later step, such as a missing parent geography or no active village,
        // therefore also undoes the rows written by earlier steps of the same sync.
        TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new CallableTransaction(syncData,this));
        XLog.Log.i(LOG_TAG, "Data Sync End");
    }

    /**
     * @param list  Created List of geographic element
     * @param geoList geographic data-list from database.
     */
    private void loadGeographyDataInMap(Map<String, Geo> list, List<Geo> geoList) {
        // Null and empty inputs leave the map as it is. When a code appears twice, the later Geo
        // replaces the earlier one.
        if (geoList == null || geoList.isEmpty())
            return;
        for (Geo geo : geoList) {
            list.put(geo.getGeoCode(), geo);
        }
    }

    /**
     * Stores the server sync time.
     *
     * @param syncData Response Object
     */
    public void syncTime(WeSyncData syncData) {
        XLog.Log.i(LOG_TAG, "SYNC TIME Start");
        // Read as a boxed Long so that a missing sync time can be told apart from zero. A null
        // value aborts the sync with NoGlobalVersionException before anything is stored.
        Long syncTime = syncData.getSyncTime();
        if (syncTime == null)
            throw new NoGlobalVersionException();
        XLog.Log.i(TAG, "syncTime: "+syncTime);
        FoMobSharedPrefs.getInstance().setSyncTime(syncTime);
        XLog.Log.i(LOG_TAG, "SYNC TIME End");
    }

    /**
     * Merges the server districts into districtList. A code not yet known is persisted as a
     * DISTRICT geo and added to the map, so the same code repeated later in the list takes the
     * other branch. A known code flagged inactive is removed through baseDAO.remove(geo, true) but
     * stays in the map, so tehsils in this sync can still resolve it as their parent. A known
     * active code is left unchanged, including its name.
     */
    public void syncDistrictList(WeSyncData syncData) throws SQLException {

        XLog.Log.i(LOG_TAG, "SYNC district Start");
        List<WeGeo> districtListTO = syncData.getDistrictList();
        // Loading the stored districts first lets codes already in the database be recognised, so
        // they are not inserted a second time.
        loadGeographyDataInMap(districtList, geoDAO.getDistrictList());
        if (districtListTO != null && !districtListTO.isEmpty()) {
            for (WeGeo weGeo : districtListTO) {
                Geo geo = districtList.get(weGeo.getCode());
                if (geo == null) {
                    geo = new Geo(weGeo.getName(), weGeo.getCode());
                    geo.setGeoType(GeoType.DISTRICT.toString());
                    baseDAO.persist(geo);
                    XLog.Log.i("tehsilcode", geo.getGeoCode() + "   " + geo.getGeographyName());
                    districtList.put(geo.getGeoCode(), geo);
                }else {
                    if (!weGeo.getActive()) {
                        baseDAO.remove(geo,true);
                    }
                }
            }
        }
        XLog.Log.i(LOG_TAG, "SYNC district End");
    }

    /**
     * Performs the same merge as for districts, one level down. Each tehsil must name a parent
     * district present in districtList, which syncDistrictList fills, so that step has to run
     * first in the same parseSync. Otherwise NoParentFoundException is thrown and the transaction
     * rolls back. New tehsils also store the server id as their resource id, which new districts
     * do not.
     */
    public void syncTehsilList(WeSyncData syncData) throws SQLException {
        XLog.Log.i(LOG_TAG, "SYNC TEHSIL Start");
        List<WeGeo> tehsilListTO = syncData.getTehsilList();

        loadGeographyDataInMap(tehsilList, geoDAO.getTehsilList());
        if (tehsilListTO != null && !tehsilListTO.isEmpty()) {

            for (WeGeo weGeo : tehsilListTO) {
                Geo parentGeo = districtList.get(weGeo.getParentGeoCode());

                // Checked for every tehsil in the list, including tehsils that already exist
                // locally and would not be changed.
                if (parentGeo == null) {
                    throw new NoParentFoundException(weGeo.getParentGeoCode());
                }
                Geo geo = tehsilList.get(weGeo.getCode());
                if (geo == null) {
                    geo = new Geo(weGeo.getName(), parentGeo);
                    geo.setGeoCode(weGeo.getCode());
                    geo.setGeoType(GeoType.TEHSIL.toString());
                    geo.setResourceId(weGeo.getId());
                    baseDAO.persist(geo);
                    XLog.Log.i("tehsilcode", geo.getGeoCode() + "   " + geo.getGeographyName() + "  " + geo.getParentGeography().getGeoCode());
                    tehsilList.put(geo.getGeoCode(), geo);
                }else {
                    if (!weGeo.getActive()) {
                        baseDAO.remove(geo,true);
                    }
                }
            }
        }
        XLog.Log.i(LOG_TAG, "SYNC TEHSIL End");
    }

    /**
     * Merges villages under their tehsils and fails the sync when no village is known at all. A
     * known village flagged inactive is marked inactive and updated, not removed as districts and
     * tehsils are. A new village is persisted as VILLAGE under the tehsil found by its parent
     * code, which requires syncTehsilList to have run. The emptiness check runs on the map after
     * the merge, so a null server list still passes when villages are stored locally.
     */
    public void syncVillageList(WeSyncData wsd) throws SQLException,
            VillageNotAssignedException {
        XLog.Log.i(LOG_TAG, "SYNC VILLAGES Start");
        loadGeographyDataInMap(villageList, geoDAO.getVillageList());
        List<WeGeo> weVillageList = wsd.getVillageList();
        if (weVillageList != null) {
            for (WeGeo weVillage : weVillageList) {
                Geo parentGeoTehsil = tehsilList.get(weVillage
                        .getParentGeoCode());
                if (parentGeoTehsil == null) {
                    throw new NoParentFoundException(weVillage
                            .getParentGeoCode());
                }
                Geo currentVillage = villageList.get(weVillage.getCode());
                if (currentVillage != null) {
                    if (!weVillage.getActive()) {
                        currentVillage.setActive(false);
                        baseDAO.update(currentVillage);
                    }
                } else {
                    currentVillage = new Geo(weVillage.getName(),
                            weVillage.getCode());
                    currentVillage.setGeoType(GeoType.VILLAGE.toString());
                    parentGeoTehsil.setGeoCode(weVillage.getParentGeoCode());
                    currentVillage.setParentGeography(parentGeoTehsil);
                    baseDAO.persist(currentVillage);
                    villageList.put(currentVillage.getGeoCode(), currentVillage);
                }
            }
        }

        // Counts every village in the map, whether active or not. syncVillageRel later applies the
        // stricter check that at least one village is active.
        if (villageList.isEmpty()) {
            throw new VillageNotAssignedException();
        }
        XLog.Log.i(LOG_TAG, "SYNC VILLAGES End");
    }

    /**
     * Applies the field-village relations to villages already in villageList, so syncVillageList
     * must run first. Codes that are not in the map are skipped. Each matched village takes the
     * relation's active flag: an active village is updated, and an inactive one is removed through
     * geoDAO.remove(village, false) after the application's last-village hook is cleared.
     */
    public void syncVillageRel(WeSyncData wsd) throws SQLException, VillageNotAssignedException {
        List<WeGeoRel> villageRelList = wsd.getFieldVillages();
        if (villageRelList != null) {
            for (WeGeoRel rel : villageRelList) {
                Geo village = villageList.get(rel.getVillageCode());
                if (village != null) {
                    // The flag is set on the map entry before the branch, so checkActiveVillages
                    // also sees it on villages that are then removed, which stay in villageList as
                    // inactive.
                    village.setActive(rel.getActive());
                    if (!rel.getActive()) {
                        //Remove hooks for current Village
                        Geo lastVillage = FoMobilityApplication.getLastVillage();
                        // The match is made by id, not by reference. Storing the last village back
                        // with id 0, the value this class treats as not yet persisted, leaves it
                        // matching no saved village.
                        if (lastVillage != null && lastVillage.getId() == village.getId()) {
                            lastVillage.setId(0);
                            FoMobilityApplication.setLastVillage(lastVillage);
                        }

                        geoDAO.remove(village,false);
                    } else {

                        baseDAO.update(village);
                    }
                }
            }
        }
        checkActiveVillages();

    }

    /**
     * Throws when no village in villageList is active. For example, if the relations mark villages
     * A and B inactive and do not mention C, then C keeps its earlier flag, and the sync passes
     * only if that flag is true.
     */
    private void checkActiveVillages() throws VillageNotAssignedException {
        boolean activeVillageExists = false;
        for (Geo geo : villageList.values()) {
            if (geo.isActive()) {
                activeVillageExists = true;
                break;
            }
        }
        if (!activeVillageExists) {
            throw new VillageNotAssignedException();
        }
    }

    /**
     * Upserts the device owner from the server employee. The local row is found through the
     * employee id kept in preferences, and its image is reused so that parseEntityImage edits it
     * in place. The code is set only on a newly created employee, the first contact becomes the
     * contact number, and the geography is upserted by code as a Field geo. The employee then
     * becomes the application owner, which syncBeatPlanList and the hard-reset check read.
     */
    public void syncEmployee(WeSyncData syncData) throws SQLException {
        XLog.Log.i(LOG_TAG, "Sync Employee Start");
        WeEmployee employeeTO = syncData.getEmployee();
        if (employeeTO != null) {
            Image image = null;
            FoMobSharedPrefs fmSharedPrefs = FoMobSharedPrefs.getInstance();
            long currentEmployeeId = fmSharedPrefs.getEmployeeId();
            // A stored id of 0 means no employee has been saved yet, so the database lookup is
            // skipped.
            if (currentEmployeeId != 0) {
                employee = baseDAO.getModelById(currentEmployeeId,
                        Employee.class);
                if (employee != null) {
                    image = employee.getImage();
                }
            }
            if (employee == null) {
                employee = new Employee();
                employee.setCode(employeeTO.getCode());
            }

            // The fresh Image is attached only when the response carries a profile-picture media
            // id; see parseEntityImage.
            if (image == null) {
                image = new Image();
            }
            employee.setName(employeeTO.getFullName());
            List<WeContact> employeeContactList = employeeTO.getContacts();
            if (employeeContactList != null && !employeeContactList.isEmpty()) {
                // Only the first contact is used, whatever its type. For farmers, by contrast, the
                // last MOBILE contact wins.
                employee.setContact(employeeContactList.get(0).getData());
            }
            WeGeo weGeography = employeeTO.getGeography();
            if (weGeography != null) {
                // Looked up in the database by code, not in the geography maps, so an employee
                // geography is matched whatever its stored type. The row is re-typed as Field in
                // both branches.
                Geo geo = geoDAO.getGeoByCode(weGeography.getCode());
                if (geo == null) {
                    geo = new Geo(weGeography.getName(),
                            weGeography.getCode());
                    geo.setGeoCode(weGeography.getCode());
                    geo.setGeoType(GeoType.Field.toString());
                    geo.setResourceId(weGeography.getId());
                    baseDAO.persist(geo);
                } else {
                    geo.setGeoCode(weGeography.getCode());
                    geo.setGeoType(GeoType.Field.toString());
                    geo.setResourceId(weGeography.getId());
                    baseDAO.update(geo);
                }
                employee.setGeo(geo);
            }
            employee.setResourceId(employeeTO.getId());
            parseEntityImage(employeeTO, employee, image);

            // Id 0 marks an unsaved row. The generated id is written to preferences right after
            // persist, so the next sync finds this row instead of creating another.
            if (employee.getId() == 0) {
                customerDAO.persist(employee);
                FoMobSharedPrefs.getInstance().setEmployeeId(employee.getId());
            } else {
                customerDAO.update(employee);
            }
            // Runs after both persist and update, so this extra employee update always follows the
            // base save.
            customerDAO.updateEmployee(employee);
            FoMobilityApplication.setAppOwner(employee);
        }
        // Territory code and name are written only when present, so a response without them keeps
        // the values stored by an earlier sync.
        if(syncData.getTerritoryCode()!=null)
            FoMobSharedPrefs.getInstance().add("territory_code", syncData.getTerritoryCode());

        if(syncData.getTerritoryName()!=null)
            FoMobSharedPrefs.getInstance().add("territory_name", syncData.getTerritoryName());

        XLog.Log.i(LOG_TAG, "Sync Employee End");
    }

    /**
     * Inserts active server products whose material code has no stored row yet. Existing products
     * are never updated or deactivated here, and entries whose active flag is false or missing are
     * skipped. New rows are not added to productList, so a material code repeated within one
     * response is inserted once for each occurrence.
     */
    public void syncProductList(WeSyncData syncData) throws SQLException {

        XLog.Log.i(LOG_TAG, "SYNC PRODUCT Start");
        List<WeProduct> materialGroups = syncData.getMaterialGroups();
        loadProductDataInMap(productList, baseDAO.getActiveModelList(Product.class));
        if (materialGroups != null) {
            for (int i = 0; i < materialGroups.size(); i++) {
                WeProduct product = materialGroups.get(i);
                // The null check comes first because getActive returns a boxed value here, and
                // unboxing null would throw.
                if (product.getActive()!=null && product.getActive() && productList.get(product.getMaterialCode()) == null) {
                    Product temp = new Product();
                    temp.setName(product.getMaterialDescription());
                    temp.setResourceId(product.getId());
                    temp.setCode(product.getMaterialCode());
                    temp.setActive(true);
                    baseDAO.persist(temp);
                }
            }
        }
        XLog.Log.i(LOG_TAG, "SYNC PRODUCT End");
    }

    /**
     * Keys products by code, so with duplicate codes the last one wins. A null or empty list
     * leaves the map unchanged.
     */
    private void loadProductDataInMap(Map<String, Product> list, List<Product> productList) {
        if (productList == null || productList.isEmpty())
            return;
        for (Product product : productList) {
            list.put(product.getCode(), product);
        }
    }

    /**
     * Sets the profile-picture reference on a farmer or employee. The entity is read as WeFarmer
     * when it is one and is otherwise cast to WeEmployee, and the model is handled the same way as
     * Farmer or Employee, so only those pairs may be passed. The media id is stored as the image's
     * actual URL text, so id 4521 becomes "4521". A missing local URI is set to an empty string.
     * With no media id, the image is neither changed nor attached.
     */
    void parseEntityImage(WeBaseTo entity, Model model, Image image) {
        Long mediaId = entity instanceof WeFarmer ? ((WeFarmer) entity).getProfilePicMediaId()
                : ((WeEmployee) entity).getProfilePicMediaId();
        if (mediaId != null) {
            image.setActualURL(Long.toString(mediaId));
            String imagePath = image.getActualURI();
            if (imagePath == null || imagePath.isEmpty()) {
                image.setActualURI("");
            }
            if (model instanceof Farmer) {
                ((Farmer) model).setImage(image);
            } else {
                ((Employee) model).setImage(image);
            }
        }
    }

    /**
     * Copies the phone number from contacts whose type equals MOBILE, ignoring case. Other types
     * are skipped, and when several contacts are mobile the last one overwrites the earlier ones.
     * A null contact list leaves the phone unchanged.
     */
    void perseContactFarmerRetailer(WeEntity weEntity, EntityToMeet customer) {
        List<WeContact> contactList = weEntity.getContacts();
        if (contactList != null) {
            for (WeContact weContact : contactList) {
                if (weContact.getType().equalsIgnoreCase(ContactType.MOBILE.toString())) {
                    customer.setPhone(weContact.getData());
                }
            }
        }
    }

    /**
     * Builds the customer's location from the village code, falling back to the tehsil code, so
     * syncVillageList and syncTehsilList must already have filled those maps. When neither code
     * matches, the location is still set with a null geo and the entity id is logged. An existing
     * Location is reused, but its Address is always replaced with a new one.
     */
    void perseLocatioFarmerRetailer(WeEntity weEntity, EntityToMeet customer) {
        Geo geo = villageList.get(weEntity.getVillageCode());
        if (geo == null) {
            geo = tehsilList.get(weEntity.getTehsilCode());
        }

        if (geo == null)
            XLog.Log.i(LOG_TAG, "entity not village = " + weEntity.getId());
        Location location = customer.getLocation();
        if (location == null)
            location = new Location();
        location.setGeo(geo);
        Address address = new Address();
        if (weEntity.getAddress() != null) {
            WeAddress weAddress = weEntity.getAddress();
            address.setAddressLine1(weAddress.getAddressLine1());
            address.setAddressLine2(weAddress.getAddressLine2());
            address.setZipcode(weAddress.getPinCode());
        }
        // For farmers, the top-level pin code overwrites any pin code taken from the address
        // block, even when it is null.
        if(weEntity instanceof WeFarmer){
            WeFarmer weFarmer = (WeFarmer)weEntity;
            address.setZipcode(weFarmer.getPinCode());
        }
        location.setAddress(address);
        customer.setLocation(location);
    }

    /**
     * Copies the planned count for each type onto the beat plan. Each item's type is compared
     * exactly with the BeatPlanType names, and a type that matches none is ignored. When a type
     * repeats, the later count wins. On an existing plan, counts for types absent from the
     * response keep their previous values.
     */
    private void createbeatPlan(WeBeatPlan weBeatPlan, BeatPlan beatPlan) {
        {
            List<WeBeatplanItem> weBeatPlanList = weBeatPlan.getBeatPlanItems();
            if(weBeatPlanList !=null){
                for (WeBeatplanItem weBeatPlanItem : weBeatPlanList) {
                    if (weBeatPlanItem.getType().equals(BeatPlanType.ONE_TO_ONE.toString())) {
                        beatPlan.setFarmerCount(weBeatPlanItem.getTypeCount());

                    } else if (weBeatPlanItem.getType().equals(BeatPlanType.DEMO.toString())) {
                        beatPlan.setDemoCount(weBeatPlanItem.getTypeCount());


                    } else if (weBeatPlanItem.getType().equals(BeatPlanType.ORGANISED_MEETING.toString())) {
                        beatPlan.setOrganizedCount(weBeatPlanItem.getTypeCount());

                    } else if (weBeatPlanItem.getType().equals(BeatPlanType.UNORGANISED_MEETING.toString())) {
                        beatPlan.setUnorganizedCount(weBeatPlanItem.getTypeCount());

                    } else if (weBeatPlanItem.getType().equals(BeatPlanType.RETAILER_VISIT.toString())) {
                        beatPlan.setRetailerCount(weBeatPlanItem.getTypeCount());

                    } else if (weBeatPlanItem.getType().equals(BeatPlanType.FIELD_DAY.toString())) {
                        beatPlan.setFieldCount(weBeatPlanItem.getTypeCount());

                    }

                }
            }

        }
    }

    /**
     * Upserts the application owner's beat plans, one row per fortnight. The owner comes from
     * FoMobilityApplication, so syncEmployee must have set it earlier. A new plan takes its
     * employee, month and fortnight here, while the resource id, version and counts are refreshed
     * on every pass.
     */
    public void syncBeatPlanList(WeSyncData syncData) throws SQLException {
        XLog.Log.i(LOG_TAG, "SYNC BEAT PLAN Start");
        List<WeBeatPlan> monthlyBeatPlans = syncData.getMonthlyBeatPlans();
        if (monthlyBeatPlans != null) {
            // Built from FoMobilityApplication.getDatabase() and not from the dbHelper field.
            BeatPlanDAO beatPlanDAO = new BeatPlanDAO(FoMobilityApplication.getDatabase());
            for (int i = 0; i < monthlyBeatPlans.size(); i++) {
                WeBeatPlan weBeatPlan = monthlyBeatPlans.get(i);
                BeatPlan beatPlan = beatPlanDAO.getBeatPlanByEmployeeIdAndFortnight(FoMobilityApplication.getAppOwner().getId(), weBeatPlan.getFortnight());
                if (beatPlan == null) {
                    beatPlan = new BeatPlan();
                    beatPlan.setEmployee(FoMobilityApplication.getAppOwner());
                    beatPlan.setMonth(weBeatPlan.getStartDate().getMonth());
                    beatPlan.setFortnightType(weBeatPlan.getFortnight());

                }
                beatPlan.setResourceId(weBeatPlan.getId());
                beatPlan.setVersion(weBeatPlan.getVersion());

                createbeatPlan(weBeatPlan, beatPlan);
                if (beatPlan.getId() == 0) {
                    beatPlanDAO.persist(beatPlan);
                } else {
                    beatPlanDAO.update(beatPlan);

                }
            }
        }
        XLog.Log.i(LOG_TAG, "SYNC BEAT PLAN End");
    }

    /**
     * Builds, in memory, one RelFarmerCrop per crop grown, linking the farmer to a RelMeetingCrop
     * that holds the crop, its acreage and the products used on it. Crops and products are
     * resolved by server resource id, so syncCrops and syncProductList need to run before farmers.
     * A null or empty list leaves the farmer's crops as they were. The relations are written
     * later, when syncFarmers calls MeetingDAO.persistFarmerCrops.
     */
    void parseFarmerCrops(List<WeCropGrown> weCropList, Farmer customer) throws SQLException {
        List<RelFarmerCrop> farmerCrops = new ArrayList<>();
        if (weCropList != null && !weCropList.isEmpty()) {
            for (WeCropGrown weCropGrown : weCropList) {
                Crop crop = baseDAO.getModelByResourceId(weCropGrown.getCrop().getId(), Crop.class);
                RelFarmerCrop relFarmerCrop = new RelFarmerCrop();
                relFarmerCrop.setResourceId(weCropGrown.getId());
                relFarmerCrop.setFarmer(customer);
                RelMeetingCrop relMeetingCrop = new RelMeetingCrop(crop, weCropGrown.getAcres());
                parseMeetingProducts(weCropGrown.getMaterialGrps(), relMeetingCrop);
                relFarmerCrop.setRelCrop(relMeetingCrop);
                farmerCrops.add(relFarmerCrop);
            }
            customer.setCrops(farmerCrops);
        }
    }

    /**
     * A null list leaves the crop's products untouched, while an empty list sets an empty one.
     * Each entry gets its own relation, even when the same product id repeats.
     */
    private void parseMeetingProducts(List<WeProduct> weProductList, RelMeetingCrop meetingCrop) throws SQLException {
        if (weProductList != null) {
            List<RelMeetingCropProduct> products = new ArrayList<>();
            for (WeProduct weProduct : weProductList) {
                Product product = baseDAO.getModelByResourceId(weProduct.getId(), Product.class);
                RelMeetingCropProduct relMeetingCropProduct = new RelMeetingCropProduct();
                relMeetingCropProduct.setProduct(product);
                products.add(relMeetingCropProduct);
            }
            meetingCrop.setProducts(products);
        }
    }


    /**
     * Writes a demo's follow-up history. Entries are sorted by actual follow-up date, and each
     * becomes a FollowUp in the demo's village. When the latest entry is not completed, a pending
     * follow-up with a null completion flag is added at its next follow-up date. An empty list
     * instead yields one pending entry at the demo's first follow-up date. For example, three
     * entries with the last one not completed give four rows. A null list writes nothing.
     */
    void syncFollowUp(WeMeeting weDemo, Meeting demo) throws SQLException {
        FollowUpDAO followUpDao = new FollowUpDAO(FoMobilityApplication.getDatabase());
        List<WeFollowUp> followUpList = weDemo.getFollowUps();
        if (followUpList != null) {
            // The sort rewrites the response list in place. Dates are compared as milliseconds
            // from CalendarUtils, so after sorting the last index holds the latest follow-up.
            Collections.sort(followUpList, new Comparator<WeFollowUp>() {
                @Override
                public int compare(WeFollowUp weFollowUp1, WeFollowUp weFollowUp2) {
                    WeDate date1 = weFollowUp1.getActualFollowUpDate();
                    Long d1 = CalendarUtils.getMilliesFromDate(date1.getDate(), date1.getMonth(), date1.getYear());
                    WeDate date2 = weFollowUp2.getActualFollowUpDate();
                    Long d2 = CalendarUtils.getMilliesFromDate(date2.getDate(), date2.getMonth(), date2.getYear());

                    return d1.compareTo(d2);
                }
            });
            int size = followUpList.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    WeFollowUp weFollowUp = followUpList.get(i);
                    FollowUp followUp = new FollowUp();
                    followUp.setDemo(demo);
                    followUp.setGeo(demo.getVillage());
                    followUp.setComplete(weFollowUp.isDemoCompleted());
                    WeDate followUpDate = weFollowUp.getActualFollowUpDate();
                    followUp.setFollowUpTime(CalendarUtils.getMilliesFromDate(followUpDate.getDate(), followUpDate.getMonth(), followUpDate.getYear()));


                    followUpDao.persist(followUp);
                    // Checked on the last index only, which after the sort is the latest
                    // follow-up, so at most one pending entry is added.
                    if (i == size - 1 && !weFollowUp.isDemoCompleted()) {
                        FollowUp pendingfollowup = new FollowUp();
                        pendingfollowup.setDemo(demo);
                        pendingfollowup.setGeo(demo.getVillage());
                        pendingfollowup.setComplete(null);
                        WeDate nextFollowDate = weFollowUp.getNextFollowUpDate();
                        pendingfollowup.setFollowUpTime(CalendarUtils.getMilliesFromDate(nextFollowDate.getDate(), nextFollowDate.getMonth(), nextFollowDate.getYear()));
                        followUpDao.persist(pendingfollowup);
                    }
                }
            } else {
                FollowUp pendingfollowup = new FollowUp();
                pendingfollowup.setDemo(demo);
                pendingfollowup.setGeo(demo.getVillage());
                pendingfollowup.setComplete(null);
                WeDate followUpDate = weDemo.getFirstFollowUpDate();
                pendingfollowup.setFollowUpTime(CalendarUtils.getMilliesFromDate(followUpDate.getDate(), followUpDate.getMonth(), followUpDate.getYear()));
                followUpDao.persist(pendingfollowup);
            }
        }

    }

    /**
     * Fills the meeting's date and time fields from the call start and links the village and the
     * visited farmer or retailer. The entity is looked up by resource id in the table that the
     * meeting type selects, so the meeting type must already be set and the farmers or retailers
     * already synced.
     */
    void parseEntityInMeeting(WeMeeting meetingTo, Meeting meeting) throws SQLException {
        Long startTime = meetingTo.getCallStart();
        Calendar cal = new GregorianCalendar();
        // Uses the device's default time zone. The hour is of the day (0-23), as the meetings made
        // here store it, and MONTH is zero-based, so a call at 15:30 in March stores hr 15 and month 2.
        cal.setTimeInMillis(startTime);
        meeting.setMinute(cal.get(Calendar.MINUTE));
        meeting.setHr(cal.get(Calendar.HOUR_OF_DAY));
        meeting.setDay(cal.get(Calendar.DATE));
        meeting.setMonth(cal.get(Calendar.MONTH));
        meeting.setYear(cal.get(Calendar.YEAR));
        meeting.setSecond(cal.get(Calendar.SECOND));
        // Resolved in the database by code and not in villageList. An unmatched code leaves the
        // village null unless a matched farmer supplies one below.
        if (meetingTo.getVillageCode() != null) {
            Geo geo = geoDAO.getGeoByCode(meetingTo.getVillageCode());
            meeting.setVillage(geo);
        }

        WeEntity customer = meetingTo.getEntityTO();
        if (customer != null) {
            EntityToMeet entity;
            if (meeting.getMeetingType().equals(BeatPlanType.RETAILER_VISIT.toString())) {
                entity = baseDAO.getModelByResourceId(customer.getId(), Retailer.class);
            } else {
                entity = baseDAO.getModelByResourceId(customer.getId(), Farmer.class);
            }
            // For every meeting type except retailer visits, a matched farmer's own location geo,
            // when set, replaces the village taken from the village code above. Retailer visits keep the geo
            // from the code.
            if (entity != null) {
                if (!meeting.getMeetingType().equals(BeatPlanType.RETAILER_VISIT.toString())) {
                    Location location = geoDAO.getModelById(entity.getLocation().getId(), Location.class);
                    if (location.getGeo() != null) {
                        Geo geo = geoDAO.getModelById(location.getGeo().getId(), Geo.class);
                        meeting.setVillage(geo);
                    }
                }
                meeting.setEntityToMeet(entity);
            }
        }
    }

    /**
     * Maps each crop grown to a RelMeetingCrop with its crop, acreage and products. A null list
     * returns before the meeting is touched, so existing crops are kept. An empty list sets an
     * empty crop list.
     */
    private void parseCropGrown(List<WeCropGrown> list, Meeting meeting) throws SQLException {
        List<RelMeetingCrop> crops = new ArrayList<>();
        if (list == null)
            return;
        for (WeCropGrown weCropGrown : list) {
            RelMeetingCrop crop = new RelMeetingCrop();
            Crop cropModel = baseDAO.getModelByResourceId(weCropGrown.getCrop().getId(), Crop.class);
            crop.setCrop(cropModel);
            crop.setAcre(weCropGrown.getAcres());
            parseMeetingProducts(weCropGrown.getMaterialGrps(), crop);
            crops.add(crop);
        }
        meeting.setCrops(crops);
    }

    /**
     * Chooses how crops are attached according to the meeting type. One-to-one visits, field days
     * and demos use the crop-grown list with per-crop products. Organised and unorganised meetings
     * use parseMeetingCrop. A retailer visit gets a single crop-less RelMeetingCrop that carries
     * the products. Any other type leaves the meeting's crops untouched.
     */
    void parseMeetingType(BeatPlanType meetingType, WeMeeting weMeeting, Meeting meeting)
            throws SQLException {

        List<RelMeetingCrop> crops = new ArrayList<>();
        if (BeatPlanType.ONE_TO_ONE == meetingType || BeatPlanType.FIELD_DAY == meetingType || BeatPlanType.DEMO == meetingType) {
            List<WeCropGrown> weCropGrownList = weMeeting.getCropGrownVisitList();
            parseCropGrown(weCropGrownList, meeting);
        } else if (BeatPlanType.ORGANISED_MEETING == meetingType || BeatPlanType.UNORGANISED_MEETING == meetingType) {
            parseMeetingCrop(crops, weMeeting.getMaterialGrps(), weMeeting.getCrops(), meeting);
        } else if (BeatPlanType.RETAILER_VISIT == meetingType) {
            RelMeetingCrop crop = new RelMeetingCrop();
            parseMeetingProducts(weMeeting.getMaterialGrps(), crop);
            crops.add(crop);
            meeting.setCrops(crops);
        }
    }

    /**
     * Adds one crop-only RelMeetingCrop per crop, then one more crop-less entry that holds all the
     * products. For example, two crops with three products give three entries, and only the third
     * carries products. When the crop list is null nothing is set, even if products were sent.
     */
    private void parseMeetingCrop(List<RelMeetingCrop> crops, List<WeProduct> productList, List<WeCrop> weCrops, Meeting meeting) throws SQLException {
        if (weCrops != null) {
            for (WeCrop weCrop : weCrops) {
                RelMeetingCrop crop = new RelMeetingCrop();
                crop.setCrop(baseDAO.getModelByResourceId(weCrop.getId(), Crop.class));
                crops.add(crop);
            }
            RelMeetingCrop meetingCrop = new RelMeetingCrop();
            parseMeetingProducts(productList, meetingCrop);
            crops.add(meetingCrop);
            meeting.setCrops(crops);
        }
    }

    /**
     * Inserts every server invitation as a new row without looking for an existing one, so an
     * invitation sent in two syncs is stored twice. Type 1 is used only for the exact text "Field
     * Day Invitation". Any other text, including a different letter case, gives type 2.
     */
    public void syncInvitaions(WeSyncData syncData) throws SQLException {
        List<WeInvitation> weInvitations = syncData.getInvitations();
        if (weInvitations != null) {
            for (int i = 0; i < weInvitations.size(); i++) {
                WeInvitation weInvitation = weInvitations.get(i);
                Invitation invitation = new Invitation();
                invitation.setVillageCode(weInvitation.getVillageCode());
                invitation.setTime(weInvitation.getDateTime());
                if(weInvitation.getInvitationType().equals("Field Day Invitation")){
                    invitation.setType(1);
                }
                else
                {
                    invitation.setType(2);
                }
                baseDAO.persist(invitation);
            }
        }



        XLog.Log.i(LOG_TAG, "SYNC INVITATIONS");
    }

    /**
     * Only runs the hard-reset check. The employee geography relations themselves are not written
     * to the database here.
     */
    public void syncEmpGeoRels(WeSyncData syncData) {
        sharedPrefs = FoMobSharedPrefs.getInstance();
        startResetAlarmIfWeHaveTo(syncData.getEmployeeGeoRels());
        XLog.Log.i(LOG_TAG, "SYNC EMP GEOS");
    }

    /**
     * Schedules the hard reset alarm when an employee geography relation ends
     * within the running cycle and today has not passed that end date.
     *
     * @param empGeoRels List of EmployeeGeoRelation
     */
    private void startResetAlarmIfWeHaveTo(List<WeEmployeeGeoRel> empGeoRels) {
        if (empGeoRels != null && !empGeoRels.isEmpty()) {
            // The last day of the running cycle is combined with the current month and year to
            // form the cut-off date that relation end dates are compared against.
            int dateForPendingDemoForFollowup = CalendarUtils.getLastDateForRunningCycle();
            WeDate pendingDemoDateInfollowup = new WeDate(dateForPendingDemoForFollowup,
                    CalendarUtils.getCurrentMonth(), CalendarUtils.getCurrentYear());
            WeDate maxDate = null;
            for (WeEmployeeGeoRel empGeoRel : empGeoRels) {
                WeDate startDate = empGeoRel.getStartDate();
                WeDate endDate = empGeoRel.getEndDate();
                // isSecondWeDateGreater(a, b) means a is on or before b. A relation qualifies when
                // it starts on or before its end and ends on or before the last date of the
                // running cycle. maxDate keeps the latest end date among the qualifying
                // relations.
                if (isSecondWeDateGreater(startDate, endDate) && isSecondWeDateGreater(endDate, pendingDemoDateInfollowup)
                        && (maxDate == null || isSecondWeDateGreater(maxDate, endDate))) {
                    maxDate = copyWeDate(endDate);
                }
            }
            int currentDate = CalendarUtils.getTodayDate();
            WeDate today = new WeDate(currentDate, CalendarUtils.getCurrentMonth(),
                    CalendarUtils.getCurrentYear());
            XLog.Log.d(TAG, "startResetAlarmIfWeHaveTo: maxDate: " + maxDate + " today: " + today);
            // The alarm is considered only when some relation qualified and today is on or before
            // its latest end date. For example, with a cut-off of 15 March and end dates of 10 and
            // 12 March, maxDate is 12 March. On 11 March the alarm is set up, while on 13 March
            // nothing happens.
            if(maxDate!=null) {
                if (isSecondWeDateGreater(today, maxDate)) {
                    // The owner's code is stored each time the condition holds, but the alarm
                    // itself is scheduled only once, guarded by the persisted hard-reset flag.
                    sharedPrefs.setHardResetEmpCode(FoMobilityApplication.getAppOwner().getCode());
                    if (!sharedPrefs.isHardResetSet()) {
                        FoMobilityApplication.setHardResetAlarm();
                        sharedPrefs.setHardResetSet(true);
                    }
                }
            }
        }
    }

    /**
     * Copies the date so that maxDate does not share the response object.
     */
    private WeDate copyWeDate(WeDate date) {
        return new WeDate(date.getDate(), date.getMonth(), date.getYear());
    }

    /**
     * Attaches to each server case the action whose case id matches, or null when there is none.
     * Actions are indexed first, so each case costs one map lookup. When several actions share a
     * case id, only the last one is kept. The response objects are changed in place, and nothing
     * is written to the database.
     */
    void attachCaseActions(WeSyncData wsd) {
        List<WeSfdcCase> serverCases = wsd.getCases();
        List<WeSfdcCaseAction> weCaseActionList = wsd.getCaseActions();
        Map<Long, WeSfdcCaseAction> actionsByCaseId = new ArrayMap<>();
        if (weCaseActionList != null) {
            for (WeSfdcCaseAction sfdcCaseAction : weCaseActionList) {
                actionsByCaseId.put(sfdcCaseAction.getCaseID(), sfdcCaseAction);
            }
        }

        if (serverCases != null) {
            for (WeSfdcCase sfdcCase : serverCases) {
                WeSfdcCaseAction action = actionsByCaseId.get(sfdcCase.getId());
                sfdcCase.setUniCaseAction(action);
            }
        }


    }

    /**
     * Returns true when date1 falls on or before date2, comparing year, then month, then day. For
     * example, 31 Jan against 1 Feb of the same year is true at the month step, equal dates are
     * true, and 2 Mar against 1 Mar of the same year is false.
     */
    private boolean isSecondWeDateGreater(WeDate date1, WeDate date2) {
        if (date1.getYear() < date2.getYear()) {
            return true;
        }
        if (date1.getYear() == date2.getYear()) {
            if (date1.getMonth() < date2.getMonth()) {
                return true;
            } else if (date1.getMonth() == date2.getMonth()) {
                if (date1.getDate() <= date2.getDate()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * DAO getters for subclasses. They return null until parseSync has initialised the fields.
     */
    public BaseDAO getBaseDAO() {
        return baseDAO;
    }

    public MeetingDAO getMeetingDAO() {
        return meetingDAO;
    }

    public CustomerDAO getCustomerDAO() {
        return customerDAO;
    }

    public GeoDAO getGeoDAO() {
        return geoDAO;
    }

    public MultiVillageRetailerRelDAO getRetailerRelDAO() {
        return retailerRelDAO;
    }

    /**
     * A server threshold of 0 falls back to FOMobilityConstants.plantixPhotoLimit. Any other value
     * is stored as photo_limit unchanged.
     */
    public void syncPlantixPhotoLimit(WeSyncData syncData) {
        XLog.Log.i(LOG_TAG, "SYNC PlantixPhotoLimit");
        int plantixImageCountThreshold = syncData.getPlantixImageCountThreshold();
        if(plantixImageCountThreshold==0){
            sharedPrefs.add("photo_limit",FOMobilityConstants.plantixPhotoLimit);
        }else{
            sharedPrefs.add("photo_limit", plantixImageCountThreshold);
        }
        XLog.Log.i(LOG_TAG, "SYNC PlantixPhotoLimit");
    }
    /**
     * Upserts crops by server resource id and refreshes the name on existing rows. Farmer, meeting
     * and campaign parsing resolve crops through this resource id, so this step has to come before
     * them.
     */
    public void syncCrops(WeSyncData syncData) throws SQLException {
        XLog.Log.i(LOG_TAG, "SYNC CROP Start");
        List<WeCrop> cropList = syncData.getCrops();
        BaseDAO baseDAO = getBaseDAO();
        if (cropList != null) {
            for (int i = 0; i < cropList.size(); i++) {
                WeCrop weCrop = cropList.get(i);
                Crop crop = baseDAO.getModelByResourceId(weCrop.getId(), Crop.class);
                if (crop == null)
                    crop = new Crop();
                crop.setResourceId(weCrop.getId());
                crop.setName(weCrop.getName());
                if (crop.getId() == 0) {
                    baseDAO.persist(crop);
                } else {
                    baseDAO.update(crop);
                }
            }
        }
        XLog.Log.i(LOG_TAG, "SYNC CROP End");
    }

    /**
     * Upserts farmers by server resource id, reusing the stored image so that parseEntityImage
     * edits it in place. The name falls back to farmerName when fullName is empty, and the total
     * area is truncated to a whole number, so 2.75 becomes 2. Contacts, location and crops are
     * filled before the row is saved. MeetingDAO.persistFarmerCrops runs only after the save, when
     * a new farmer already has its generated id.
     */
    public void syncFarmers(WeSyncData syncData) throws SQLException {
        XLog.Log.i(LOG_TAG, "SYNC FARMERS Start");
        List<WeFarmer> farmerList = syncData.getFarmerList();
        CustomerDAO customerDAO = getCustomerDAO();
        MeetingDAO meetingDAO = getMeetingDAO();
        if (farmerList != null) {
            for (Iterator<WeFarmer> iterator = farmerList.iterator(); iterator.hasNext(); ) {
                WeFarmer weFarmer = iterator.next();
                Image image = null;
                Farmer farmer = customerDAO.getFarmerByResourceId(weFarmer.getId());
                if (farmer == null) {
                    farmer = new Farmer();
                    farmer.setResourceId(weFarmer.getId());
                } else {
                    image = farmer.getImage();
                }
                if (image == null)
                    image = new Image();
                farmer.setVersion(weFarmer.getVersion());
                if(weFarmer.getLastVisit()!=null)
                    farmer.setLastVisit(weFarmer.getLastVisit());
                if (weFarmer.getFullName() != null && !weFarmer.getFullName().isEmpty()) {
                    farmer.setName(weFarmer.getFullName());
                } else {
                    farmer.setName(weFarmer.getFarmerName());
                }

                perseContactFarmerRetailer(weFarmer, farmer);

                if (weFarmer.getTotalCultivatedArea() != null)
                    farmer.setTotalCultivatedArea(weFarmer.getTotalCultivatedArea().intValue());

                perseLocatioFarmerRetailer(weFarmer, farmer);

                parseFarmerCrops(weFarmer.getCropGrowns(), farmer);

                parseEntityImage(weFarmer, farmer, image);

                if (farmer.getId() == 0) {
                    customerDAO.persist(farmer);
                } else {
                    customerDAO.updateFarmer(farmer);
                }

                meetingDAO.persistFarmerCrops(farmer);
                // Each processed farmer is removed from the response list, so after this step
                // syncData holds an empty farmer list. If an exception stops the loop, the farmers
                // already processed are also gone from the list.
                iterator.remove();
            }
        }
        XLog.Log.i(LOG_TAG, "SYNC FARMERS End");
    }

    /**
     * Upserts the version record of the app named in the response. Both branches copy the same six
     * fields, and the update branch also rewrites the app name it was found by.
     */
    public void syncAppVersion(WeSyncData syncData) throws SQLException {
        XLog.Log.i(LOG_TAG, "SYNC App Version Start");
        WeAppVersion weAppVersion = syncData.getAppVersion();
        if(weAppVersion != null){
            AppVersionDAO appVersionDAO = new AppVersionDAO(FoMobilityApplication.getDatabase());
            AppVersion appVersion = appVersionDAO.getAppVersionDetails(weAppVersion.getApp());
            if(appVersion==null){
                appVersion = new AppVersion();
                appVersion.setApp(weAppVersion.getApp());
                appVersion.setAppVersion(weAppVersion.getAppVersion());
                appVersion.setCreatedBy(weAppVersion.getCreatedBy());
                appVersion.setModifiedBy(weAppVersion.getModifiedBy());
                appVersion.setUpdateMessage(weAppVersion.getUpdateMessage());
                appVersion.setUpdateRequired(weAppVersion.getUpdateRequired());
                appVersionDAO.persist(appVersion);
            } else {
                appVersion.setApp(weAppVersion.getApp());
                appVersion.setAppVersion(weAppVersion.getAppVersion());
                appVersion.setCreatedBy(weAppVersion.getCreatedBy());
                appVersion.setModifiedBy(weAppVersion.getModifiedBy());
                appVersion.setUpdateMessage(weAppVersion.getUpdateMessage());
                appVersion.setUpdateRequired(weAppVersion.getUpdateRequired());
                appVersionDAO.update(appVersion);
            }
        }
        XLog.Log.i(LOG_TAG, "SYNC App Version End");
    }
    /**
     * Upserts crop observations by resource id, copying the active flag, version, name and
     * sequence. A null list is only logged. Campaign activities later link to observations found
     * through this resource id.
     */
    public void syncCropObservations(WeSyncData syncData) throws SQLException {
        XLog.Log.i(LOG_TAG, "SYNC Crop Observation Start");
        List<WeCropObservation> cropObservationList = syncData.getCropObservations();
        if(cropObservationList != null){
            for (WeCropObservation weCropObservation : cropObservationList) {
                CropObservation cropObservation = baseDAO.getModelByResourceId(weCropObservation.getId(), CropObservation.class);
                if(cropObservation==null){
                    cropObservation = new CropObservation();
                    cropObservation.setResourceId(weCropObservation.getId());
                    cropObservation.setActive(weCropObservation.getActive());
                    cropObservation.setVersion(weCropObservation.getVersion());
                    cropObservation.setName(weCropObservation.getName());
                    cropObservation.setSequence(weCropObservation.getSequence());
                    baseDAO.persist(cropObservation);
                } else {
                    cropObservation.setResourceId(weCropObservation.getId());
                    cropObservation.setActive(weCropObservation.getActive());
                    cropObservation.setVersion(weCropObservation.getVersion());
                    cropObservation.setName(weCropObservation.getName());
                    cropObservation.setSequence(weCropObservation.getSequence());
                    baseDAO.update(cropObservation);
                }
            }
        } else {
            XLog.Log.i(LOG_TAG, "Crop Observation list not found");
        }
        XLog.Log.i(LOG_TAG, "SYNC Crop Observation End");
    }

    /**
     * Applies the same upsert to pests. syncPronutrivaApplication links application activities to
     * the pests stored here.
     */
    public void syncPests(WeSyncData syncData) throws SQLException {
        XLog.Log.i(LOG_TAG, "SYNC Pest Start");
        List<WePest> pestsList = syncData.getPests();
        if(pestsList != null){
            for (WePest wePest : pestsList) {
                Pest pest = baseDAO.getModelByResourceId(wePest.getId(), Pest.class);
                if(pest==null){
                    pest = new Pest();
                    pest.setResourceId(wePest.getId());
                    pest.setActive(wePest.getActive());
                    pest.setVersion(wePest.getVersion());
                    pest.setName(wePest.getName());
                    pest.setSequence(wePest.getSequence());
                    baseDAO.persist(pest);
                } else {
                    pest.setResourceId(wePest.getId());
                    pest.setActive(wePest.getActive());
                    pest.setVersion(wePest.getVersion());
                    pest.setName(wePest.getName());
                    pest.setSequence(wePest.getSequence());
                    baseDAO.update(pest);
                }
            }
        } else {
            XLog.Log.i(LOG_TAG, "Pest list not found");
        }
        XLog.Log.i(LOG_TAG, "SYNC Pest End");
    }

    /**
     * Applies the same upsert to campaigns and also copies the description and the from and to
     * values. Campaign farmers and campaign details look campaigns up by this resource id.
     */
    public void syncPronutrivaCampaign(WeSyncData syncData) throws SQLException {
        XLog.Log.i(LOG_TAG, "SYNC Campaign Start");
        List<WePronutrivaCampaign> pronutrivaCampaigns = syncData.getPronutrivaCampaigns();
        if(pronutrivaCampaigns != null){
            for (WePronutrivaCampaign wePronutrivaCampaign : pronutrivaCampaigns) {
                PronutrivaCampaign pronutrivaCampaign = baseDAO.getModelByResourceId(wePronutrivaCampaign.getId(), PronutrivaCampaign.class);
                if(pronutrivaCampaign==null){
                    pronutrivaCampaign = new PronutrivaCampaign();
                    pronutrivaCampaign.setResourceId(wePronutrivaCampaign.getId());
                    pronutrivaCampaign.setActive(wePronutrivaCampaign.getActive());
                    pronutrivaCampaign.setVersion(wePronutrivaCampaign.getVersion());
                    pronutrivaCampaign.setName(wePronutrivaCampaign.getName());
                    pronutrivaCampaign.setDescription(wePronutrivaCampaign.getDescription());
                    pronutrivaCampaign.setFrom(wePronutrivaCampaign.getFrom());
                    pronutrivaCampaign.setTo(wePronutrivaCampaign.getTo());
                    baseDAO.persist(pronutrivaCampaign);
                } else {
                    pronutrivaCampaign.setResourceId(wePronutrivaCampaign.getId());
                    pronutrivaCampaign.setActive(wePronutrivaCampaign.getActive());
                    pronutrivaCampaign.setVersion(wePronutrivaCampaign.getVersion());
                    pronutrivaCampaign.setName(wePronutrivaCampaign.getName());
                    pronutrivaCampaign.setDescription(wePronutrivaCampaign.getDescription());
                    pronutrivaCampaign.setFrom(wePronutrivaCampaign.getFrom());
                    pronutrivaCampaign.setTo(wePronutrivaCampaign.getTo());
                    baseDAO.update(pronutrivaCampaign);
                }
            }
        } else {
            XLog.Log.i(LOG_TAG, "Campaign list not found");
        }
        XLog.Log.i(LOG_TAG, "SYNC Campaign End");
    }

    /**
     * Upserts campaign farmers by resource id through persistOrUpdate. Campaign, retailer, farmer
     * and crops are resolved by server id from rows written by earlier steps. The retailer link is
     * set only when that retailer exists locally, but its resource id, shop name and mobile are
     * always copied, so the row keeps the retailer details even without a link. The village name
     * is stored as the retailer location.
     */
    public void syncPronutrivaFarmers(WeSyncData syncData) throws SQLException {
        XLog.Log.i(LOG_TAG, "SYNC Pronutriva Farmer Start");
        List<WePronutrivaFarmer> pronutrivaFarmers = syncData.getPronutrivaFarmers();
        if(pronutrivaFarmers != null){
            for (WePronutrivaFarmer wePronutrivaFarmer : pronutrivaFarmers) {
                PronutrivaFarmer pronutrivaFarmer = baseDAO.getModelByResourceId(wePronutrivaFarmer.getId(), PronutrivaFarmer.class);
                if(pronutrivaFarmer == null){
                    pronutrivaFarmer = new PronutrivaFarmer();
                }
                pronutrivaFarmer.setResourceId(wePronutrivaFarmer.getId());
                pronutrivaFarmer.setVersion(wePronutrivaFarmer.getVersion());
                pronutrivaFarmer.setCampaign(baseDAO.getModelByResourceId(wePronutrivaFarmer.getCampaign().getId(), PronutrivaCampaign.class));
                // The retailer block is read without a null check, so the response has to include
                // it for every campaign farmer.
                Retailer retailer = baseDAO.getModelByResourceId(wePronutrivaFarmer.getRetailer().getRetailerId(), Retailer.class);
                if(retailer != null){
                    pronutrivaFarmer.setRetailer(retailer);
                }
                pronutrivaFarmer.setRetailerResourceId(wePronutrivaFarmer.getRetailer().getRetailerId());
                pronutrivaFarmer.setRetailerShopName(wePronutrivaFarmer.getRetailer().getShopName());
                pronutrivaFarmer.setRetailerMobile(wePronutrivaFarmer.getRetailer().getMobileNo());
                pronutrivaFarmer.setRetailerLocation(wePronutrivaFarmer.getVillageName());
                pronutrivaFarmer.setVillageCode(wePronutrivaFarmer.getVillageCode());
                pronutrivaFarmer.setFoCode(wePronutrivaFarmer.getFoCode());
                // The farmer link is replaced only when a farmer id is present, but the farmer
                // resource id below is always overwritten, null included.
                if(wePronutrivaFarmer.getUnipowerFarmerId()!=null){
                    pronutrivaFarmer.setFarmer(baseDAO.getModelByResourceId(wePronutrivaFarmer.getUnipowerFarmerId(), Farmer.class));
                }
                pronutrivaFarmer.setFarmerResourceId(wePronutrivaFarmer.getUnipowerFarmerId());
                pronutrivaFarmer.setFarmerFullName(wePronutrivaFarmer.getFarmerFullName());
                pronutrivaFarmer.setFarmerMobile(wePronutrivaFarmer.getFarmerMobile());
                if(wePronutrivaFarmer.getPackageCrop()!=null){
                    pronutrivaFarmer.setPackageCrop(baseDAO.getModelByResourceId(wePronutrivaFarmer.getPackageCrop().getId(), Crop.class));
                }
                if(wePronutrivaFarmer.getSelectedCrop()!=null){
                    pronutrivaFarmer.setSelectedCrop(baseDAO.getModelByResourceId(wePronutrivaFarmer.getSelectedCrop().getId(), Crop.class));
                }
                pronutrivaFarmer.setAcreForPackage(wePronutrivaFarmer.getAcreForPackage());
                Date sowingDate = CalendarUtils.getDateFromTimestamp(wePronutrivaFarmer.getCropSowingDate(), CalendarUtils.TIMESTAMP_FORMAT);
                pronutrivaFarmer.setCropSowingDate(sowingDate);
                pronutrivaFarmer.setIsComplete(wePronutrivaFarmer.getCompleted());
                baseDAO.persistOrUpdate(pronutrivaFarmer);
            }
        } else {
            XLog.Log.i(LOG_TAG, "Pronutriva Farmer list not found");
        }
        XLog.Log.i(LOG_TAG, "SYNC Pronutriva Farmer End");
    }

    /**
     * Merges each campaign detail into its campaign farmer, then into its harvest, activities and
     * applications. Retailer fields are overwritten only when present, so earlier values survive a
     * detail that omits them. The farmer is saved before its activities, so each activity can
     * refer to a saved farmer.
     */
    public void syncPronutrivaCampaignDetails(WeSyncData syncData) throws SQLException {
        XLog.Log.i(LOG_TAG, "SYNC Campaign Details Start");
        List<WePronutrivaCampaignDetails> pronutrivaCampaignDetailsList = syncData.getPronutrivaCampaignDetails();
        if(pronutrivaCampaignDetailsList != null){
            for (WePronutrivaCampaignDetails wePronutrivaCampaignDetails : pronutrivaCampaignDetailsList) {
                PronutrivaFarmer pronutrivaFarmer = baseDAO.getModelByResourceId(wePronutrivaCampaignDetails.getFarmer().getId(), PronutrivaFarmer.class);
                if(pronutrivaFarmer == null){
                    pronutrivaFarmer = new PronutrivaFarmer();
                }
                pronutrivaFarmer.setResourceId(wePronutrivaCampaignDetails.getFarmer().getId());
                pronutrivaFarmer.setActive(wePronutrivaCampaignDetails.getFarmer().getActive());
                pronutrivaFarmer.setVersion(wePronutrivaCampaignDetails.getFarmer().getVersion());
                pronutrivaFarmer.setCampaign(baseDAO.getModelByResourceId(wePronutrivaCampaignDetails.getCampaign().getId(), PronutrivaCampaign.class));
                if(wePronutrivaCampaignDetails.getRetailer().getRetailerId()!=null)
                    pronutrivaFarmer.setRetailerResourceId(wePronutrivaCampaignDetails.getRetailer().getRetailerId());
                if(wePronutrivaCampaignDetails.getRetailer().getShopName()!=null)
                    pronutrivaFarmer.setRetailerShopName(wePronutrivaCampaignDetails.getRetailer().getShopName());
                if(wePronutrivaCampaignDetails.getRetailer().getMobileNo()!=null)
                    pronutrivaFarmer.setRetailerMobile(wePronutrivaCampaignDetails.getRetailer().getMobileNo());
                if(wePronutrivaCampaignDetails.getFarmer()!=null) {
                    pronutrivaFarmer.setVillageCode(wePronutrivaCampaignDetails.getFarmer().getVillageCode());
                    pronutrivaFarmer.setRetailerLocation(wePronutrivaCampaignDetails.getFarmer().getVillageName());
                }
                pronutrivaFarmer.setFoCode(wePronutrivaCampaignDetails.getFoCode());
                if(wePronutrivaCampaignDetails.getFarmer().getUnipowerFarmerId()!=null)
                    pronutrivaFarmer.setFarmer(baseDAO.getModelByResourceId(wePronutrivaCampaignDetails.getFarmer().getUnipowerFarmerId(), Farmer.class));
                pronutrivaFarmer.setFarmerResourceId(wePronutrivaCampaignDetails.getFarmer().getUnipowerFarmerId());
                pronutrivaFarmer.setFarmerFullName(wePronutrivaCampaignDetails.getFarmer().getFarmerFullName());
                pronutrivaFarmer.setFarmerMobile(wePronutrivaCampaignDetails.getFarmer().getFarmerMobile());
                if(wePronutrivaCampaignDetails.getFarmer().getPackageCrop()!=null)
                    pronutrivaFarmer.setPackageCrop(baseDAO.getModelByResourceId(wePronutrivaCampaignDetails.getFarmer().getPackageCrop().getId(), Crop.class));
                if(wePronutrivaCampaignDetails.getFarmer().getSelectedCrop()!=null)
                    pronutrivaFarmer.setSelectedCrop(baseDAO.getModelByResourceId(wePronutrivaCampaignDetails.getFarmer().getSelectedCrop().getId(), Crop.class));
                pronutrivaFarmer.setAcreForPackage(wePronutrivaCampaignDetails.getFarmer().getAcreForPackage());
                Date sowingDate = CalendarUtils.getDateFromTimestamp(wePronutrivaCampaignDetails.getFarmer().getCropSowingDate(), CalendarUtils.TIMESTAMP_FORMAT);
                pronutrivaFarmer.setCropSowingDate(sowingDate);
                pronutrivaFarmer.setIsComplete(wePronutrivaCampaignDetails.getFarmer().getCompleted());
                // Replaces the flag taken from the farmer block above, so the detail's own active
                // flag is the one persisted.
                pronutrivaFarmer.setActive(wePronutrivaCampaignDetails.getActive());
                baseDAO.persistOrUpdate(pronutrivaFarmer);
                // The harvest is optional. Any exception while saving it, SQL errors included, is
                // logged and swallowed, so the farmer and its other activities still sync. Harvest
                // rows written before the failure stay in the transaction.
                if(wePronutrivaCampaignDetails.getHarvest()!=null){
                    try{
                        PronutrivaActivityDAO pronutrivaActivityDAO = new PronutrivaActivityDAO(FoMobilityApplication.getDatabase());
                        // Harvests are matched by resource id together with the type HARVEST, so
                        // an activity or application with the same resource id is not picked up.
                        PronutrivaActivity activity = pronutrivaActivityDAO.getPronutrivaActivityByTypeAndResourceId(wePronutrivaCampaignDetails.getHarvest().getId(), "HARVEST");
                        if(activity==null){
                            activity = new PronutrivaActivity();
                            activity.setType("HARVEST");
                        }
                        if(wePronutrivaCampaignDetails.getHarvest().getCelebrationDay()!=null){
                            Date celebrationDate = CalendarUtils.getDateFromTimestamp(wePronutrivaCampaignDetails.getHarvest().getCelebrationDay(), CalendarUtils.TIMESTAMP_FORMAT);
                            if(celebrationDate!=null)
                                activity.setCelebrationDay(celebrationDate.getTime());
                        }
                        if(wePronutrivaCampaignDetails.getHarvest().getHarvestDate()!=null) {
                            Date harvestDate = CalendarUtils.getDateFromTimestamp(wePronutrivaCampaignDetails.getHarvest().getHarvestDate(), CalendarUtils.TIMESTAMP_FORMAT);
                            if(harvestDate!=null)
                                activity.setDateOfHarvest(harvestDate.getTime());
                        }
                        activity.setFarmerDetails(pronutrivaFarmer);
                        activity.setNoOfHarvestFarmers(wePronutrivaCampaignDetails.getHarvest().getFarmersCount());
                        activity.setFarmerTestimonials(wePronutrivaCampaignDetails.getHarvest().getFarmerTestimonials());
                        activity.setYieldInUplPlotKg(wePronutrivaCampaignDetails.getHarvest().getYeildUplPlot());
                        activity.setYieldInFarmerPlotKg(wePronutrivaCampaignDetails.getHarvest().getYeildFarmerPlot());
                        activity.setYieldIncreasePercentage(wePronutrivaCampaignDetails.getHarvest().getYeildPercentIncrease());
                        if(wePronutrivaCampaignDetails.getHarvest().getSupply()!=null)
                            activity.setProductSupplyOption(baseDAO.getModelByResourceId(wePronutrivaCampaignDetails.getHarvest().getSupply().getId(), PronutrivaProductSupplyOption.class));
                        activity.setResourceId(wePronutrivaCampaignDetails.getHarvest().getId());
                        activity.setVersion(wePronutrivaCampaignDetails.getHarvest().getVersion());
                        // A missing active flag counts as active.
                        activity.setActive(wePronutrivaCampaignDetails.getHarvest().getActive()==null ? true : wePronutrivaCampaignDetails.getHarvest().getActive());
                        baseDAO.persistOrUpdate(activity);
                        // The harvest link is set after the farmer was persisted, and this method
                        // does not save the farmer again.
                        pronutrivaFarmer.setHarvest(activity);
                        syncPronutrivaMedia(activity, wePronutrivaCampaignDetails.getHarvest().getPronutrivaHarvestMedia());
                    } catch (Exception e){
                        XLog.Log.d(TAG, "Couldn't save harvest data");
                    }

                }
                List<WePronutrivaCampaignDetails.WePronutrivaActivityDetails> activityList = wePronutrivaCampaignDetails.getActivityList();
                // The activity and application lists are iterated without a null check, so each
                // detail has to carry both lists, even if they are empty.
                for (WePronutrivaCampaignDetails.WePronutrivaActivityDetails activityDetails : activityList) {
                    syncPronutrivaActivity(activityDetails, pronutrivaFarmer);
                }
                List<WePronutrivaCampaignDetails.WePronutrivaApplicationDetails> applicationList = wePronutrivaCampaignDetails.getApplicationList();
                for (WePronutrivaCampaignDetails.WePronutrivaApplicationDetails applicationDetails : applicationList) {
                    syncPronutrivaApplication(applicationDetails, pronutrivaFarmer);
                }
            }
        } else {
            XLog.Log.i(LOG_TAG, "Campaign Details list not found");
        }
        XLog.Log.i(LOG_TAG, "SYNC Campaign Details End");
    }
    /**
     * Upserts one application activity for the campaign farmer, matched by resource id and the
     * type APPLICATION, then its pest and product relations and its media. The activity is saved
     * first so that its id exists for the relation lookups. Relations are found by activity id and
     * the related row's resource id, so re-syncing the same application updates them instead of
     * adding copies. Pests and products come from syncPests and syncPronutrivaProducts.
     */
    public void syncPronutrivaApplication(WePronutrivaCampaignDetails.WePronutrivaApplicationDetails applicationDetails, PronutrivaFarmer pronutrivaFarmer) throws SQLException {
        PronutrivaActivityDAO pronutrivaActivityDAO = new PronutrivaActivityDAO(FoMobilityApplication.getDatabase());
        PronutrivaActivity activity = pronutrivaActivityDAO.getPronutrivaActivityByTypeAndResourceId(applicationDetails.getId(), "APPLICATION");
        if(activity==null){
            activity = new PronutrivaActivity();
            activity.setType("APPLICATION");
        }
        // The spray date is set only when the timestamp parses, so a stored date is kept
        // otherwise.
        Date activityDate = CalendarUtils.getDateFromTimestamp(applicationDetails.getSprayDate(), CalendarUtils.TIMESTAMP_FORMAT);
        if(activityDate!=null)
            activity.setDateOfSpray(activityDate.getTime());
        activity.setFarmerDetails(pronutrivaFarmer);
        activity.setResourceId(applicationDetails.getId());
        activity.setActive(applicationDetails.getActive());
        baseDAO.persistOrUpdate(activity);

        if(applicationDetails.getPestList()!=null){
            for (WePest wePest : applicationDetails.getPestList()) {
                Pest pest = baseDAO.getModelByResourceId(wePest.getId(), Pest.class);
                PronutrivaApplicationPestRel pestRel = pestRelDAO.getApplicationPestRel(activity.getId(), pest.getResourceId());
                if(pestRel == null){
                    pestRel = new PronutrivaApplicationPestRel ();
                }
                pestRel.setPronutrivaActivity(activity);
                pestRel.setPest(pest);
                baseDAO.persistOrUpdate(pestRel);
            }
        }
        if(applicationDetails.getProductList()!=null){
            for (WePronutrivaProduct weProduct : applicationDetails.getProductList()) {
                PronutrivaProduct product = baseDAO.getModelByResourceId(weProduct.getId(), PronutrivaProduct.class);
                PronutrivaApplicationProductRel productRel = productRelDAO.getApplicationProductRel(activity.getId(), product.getResourceId());
                if(productRel == null){
                    productRel = new PronutrivaApplicationProductRel();
                }
                productRel.setPronutrivaActivity(activity);
                productRel.setProduct(product);
                baseDAO.persistOrUpdate(productRel);
            }
        }
        syncPronutrivaMedia(activity, applicationDetails.getPronutrivaApplicationMediaList());

    }

    /**
     * Upserts one general activity of type ACTIVITY for the campaign farmer, with its date,
     * meeting type and farmer count, then links its crop observations and media. Observation
     * relations are matched by the activity id and the observation's local id, whereas application
     * relations use resource ids. A missing active flag counts as active.
     */
    public void syncPronutrivaActivity(WePronutrivaCampaignDetails.WePronutrivaActivityDetails activityDetails, PronutrivaFarmer pronutrivaFarmer) throws SQLException {
        PronutrivaActivityDAO pronutrivaActivityDAO = new PronutrivaActivityDAO(FoMobilityApplication.getDatabase());
        PronutrivaActivity activity = pronutrivaActivityDAO.getPronutrivaActivityByTypeAndResourceId(activityDetails.getId(), "ACTIVITY");
        if(activity==null){
            activity = new PronutrivaActivity();
            activity.setType("ACTIVITY");
        }
        Date activityDate = CalendarUtils.getDateFromTimestamp(activityDetails.getActivityDate(), CalendarUtils.TIMESTAMP_FORMAT);
        if(activityDate!=null)
            activity.setDateOfActivity(activityDate.getTime());
        activity.setFarmerDetails(pronutrivaFarmer);
        activity.setActivityType(activityDetails.getMeetingType());
        activity.setNoOfFarmers(activityDetails.getFarmersCount());
        activity.setResourceId(activityDetails.getId());
        activity.setActive(activityDetails.getActive()==null ? true : activityDetails.getActive());
        baseDAO.persistOrUpdate(activity);
        if(activityDetails.getCropObservations()!=null){
            for (WeCropObservation cropObservation : activityDetails.getCropObservations()) {
                CropObservation observation = baseDAO.getModelByResourceId(cropObservation.getId(), CropObservation.class);
                PronutrivaCropObservationRel pronutrivaCropObservationRel = cropObservationRelDAO.getCropObservationRel(activity.getId(), observation.getId());
                if(pronutrivaCropObservationRel==null){
                    pronutrivaCropObservationRel = new PronutrivaCropObservationRel();
                }
                pronutrivaCropObservationRel.setPronutrivaActivity(activity);
                pronutrivaCropObservationRel.setCropObservation(observation);
                baseDAO.persistOrUpdate(pronutrivaCropObservationRel);
            }
        }

        syncPronutrivaMedia(activity, activityDetails.getPronutrivaActivityMediaList());

    }

    /**
     * Upserts media rows by resource id, attaches them to the activity, and marks them as uploaded
     * and compressed. An entry with a media URL becomes VIDEO. Otherwise its image URL is used,
     * the first image becomes IMAGE_1 and every later image IMAGE_2. For example, video, image,
     * image, image gives VIDEO, IMAGE_1, IMAGE_2, IMAGE_2. A failing entry is logged and skipped
     * without stopping the rest.
     */
    private void syncPronutrivaMedia(PronutrivaActivity activity, List<WePronutrivaCampaignDetails.WePronutrivaMedia> mediaList){
        if(mediaList == null)
            return;
        // Counts images only. Videos do not advance it, so a leading video does not push the first
        // image to IMAGE_2.
        int i=0;
        for(WePronutrivaCampaignDetails.WePronutrivaMedia media : mediaList){
            try {
                PronutrivaMedia pronutrivaMedia = baseDAO.getModelByResourceId(media.getId(), PronutrivaMedia.class);
                if(pronutrivaMedia==null)
                    pronutrivaMedia = new PronutrivaMedia();

                pronutrivaMedia.setPronutrivaActivity(activity);
                pronutrivaMedia.setResourceId(media.getId());
                pronutrivaMedia.setUploadStatus(true);
                pronutrivaMedia.setCompressed(true);
                // This default is always replaced by one of the branches below.
                pronutrivaMedia.setMediaType("IMAGE_1");
                if(media.getMediaUrl()!=null){
                    pronutrivaMedia.setMediaUrl(media.getMediaUrl());
                    pronutrivaMedia.setMediaType("VIDEO");
                }
                else {
                    pronutrivaMedia.setMediaUrl(media.getImageUrl());
                    if (i == 0) {
                        pronutrivaMedia.setMediaType("IMAGE_1");
                        i = 1;
                    } else {
                        pronutrivaMedia.setMediaType("IMAGE_2");
                        i = 2;
                    }
                }
                baseDAO.persistOrUpdate(pronutrivaMedia);
            }catch (Exception e){
                XLog.e("Some error occurred "+ e.getMessage(),e);
            }

        }
    }

    /**
     * Applies the same upsert as for pests, here to campaign products. Application relations
     * resolve products through this resource id.
     */
    public void syncPronutrivaProducts(WeSyncData syncData) throws SQLException {
        XLog.Log.i(LOG_TAG, "SYNC Products Start");
        List<WePronutrivaProduct> pronutrivaProducts = syncData.getPronutrivaProducts();
        if(pronutrivaProducts != null){
            for (WePronutrivaProduct wePronutrivaProduct : pronutrivaProducts) {
                PronutrivaProduct pronutrivaProduct = baseDAO.getModelByResourceId(wePronutrivaProduct.getId(), PronutrivaProduct.class);
                if(pronutrivaProduct==null){
                    pronutrivaProduct = new PronutrivaProduct();
                    pronutrivaProduct.setResourceId(wePronutrivaProduct.getId());
                    pronutrivaProduct.setActive(wePronutrivaProduct.getActive());
                    pronutrivaProduct.setVersion(wePronutrivaProduct.getVersion());
                    pronutrivaProduct.setName(wePronutrivaProduct.getName());
                    pronutrivaProduct.setSequence(wePronutrivaProduct.getSequence());
                    baseDAO.persist(pronutrivaProduct);
                } else {
                    pronutrivaProduct.setResourceId(wePronutrivaProduct.getId());
                    pronutrivaProduct.setActive(wePronutrivaProduct.getActive());
                    pronutrivaProduct.setVersion(wePronutrivaProduct.getVersion());
                    pronutrivaProduct.setName(wePronutrivaProduct.getName());
                    pronutrivaProduct.setSequence(wePronutrivaProduct.getSequence());
                    baseDAO.update(pronutrivaProduct);
                }
            }
        } else {
            XLog.Log.i(LOG_TAG, "Products list not found");
        }
        XLog.Log.i(LOG_TAG, "SYNC Products End");
    }

    /**
     * Applies the same upsert to supply options, which harvest parsing links by resource id.
     */
    public void syncPronutrivaProductSupply(WeSyncData syncData) throws SQLException {
        XLog.Log.i(LOG_TAG, "SYNC Product Supply Start");
        List<WePronutrivaProductSupply> productSupplyList = syncData.getProductSupplys();
        if(productSupplyList != null){
            for (WePronutrivaProductSupply weProductSupply : productSupplyList) {
                PronutrivaProductSupplyOption supplyOption = baseDAO.getModelByResourceId(weProductSupply.getId(), PronutrivaProductSupplyOption.class);
                if(supplyOption==null){
                    supplyOption = new PronutrivaProductSupplyOption();
                    supplyOption.setResourceId(weProductSupply.getId());
                    supplyOption.setActive(weProductSupply.getActive());
                    supplyOption.setVersion(weProductSupply.getVersion());
                    supplyOption.setName(weProductSupply.getName());
                    supplyOption.setSequence(weProductSupply.getSequence());
                    baseDAO.persist(supplyOption);
                } else {
                    supplyOption.setResourceId(weProductSupply.getId());
                    supplyOption.setActive(weProductSupply.getActive());
                    supplyOption.setVersion(weProductSupply.getVersion());
                    supplyOption.setName(weProductSupply.getName());
                    supplyOption.setSequence(weProductSupply.getSequence());
                    baseDAO.update(supplyOption);
                }
            }
        } else {
            XLog.Log.i(LOG_TAG, "Product Supply list not found");
        }
        XLog.Log.i(LOG_TAG, "SYNC Product Supply End");
    }

    /**
     * Subclass hooks. The package-private helpers parseEntityInMeeting, parseMeetingType,
     * syncFollowUp and attachCaseActions are never called within this class, so these
     * implementations are where they can be used.
     */
    public abstract void syncMeeting(List<WeMeeting> list, BeatPlanType meetingType) throws SQLException;

    public abstract void syncSfdcCases(WeSyncData wsd) throws SQLException;

    public abstract void syncPlantixCrops(WeSyncData syncData) throws SQLException;

    public abstract void syncRetailers(WeSyncData syncData) throws SQLException;

    /**
     * Copies four listed config values into preferences. Any other key is ignored, and entries
     * with a null or empty key or value are skipped. Every entry is removed from the response list
     * as it is read, so the list is empty afterwards.
     */
    public void syncConfigData(WeSyncData syncData) {
        XLog.i("SYNC Config Start");
        List<WeConfig> configList = syncData.getConfigList();
        if(configList != null) {
            for (Iterator<WeConfig> iterator = configList.iterator(); iterator.hasNext();) {
                WeConfig weConfig = iterator.next();
                if(weConfig.getKey()!=null && !weConfig.getKey().isEmpty() &&
                        weConfig.getValue()!=null && !weConfig.getValue().isEmpty()) {
                    // The switch has no default branch, so an unlisted key is dropped silently.
                    switch (weConfig.getKey()) {
                        case "AWSAccessKey":
                            FoMobSharedPrefs.getInstance().add("AWSAccessKey", weConfig.getValue());
                            break;
                        case "AWSSecretKey":
                            FoMobSharedPrefs.getInstance().add("AWSSecretKey", weConfig.getValue());
                            break;
                        case "S3BucketName":
                            FoMobSharedPrefs.getInstance().add("S3BucketName", weConfig.getValue());
                            break;
                        case "S3RegionName":
                            FoMobSharedPrefs.getInstance().add("S3RegionName", weConfig.getValue());
                            break;
                    }
                }
                iterator.remove();
            }
        }
        XLog.i("SYNC Config End");
    }
}
