/*
 * Saves campaign farmer, application, activity and harvest records to the local ORMLite database
 * and then pushes each one to the server. Each create method builds a PronutrivaActivity or
 * PronutrivaFarmer, or reuses an existing one, and persists it through the shared BaseDAO.
 * Activity methods then attach up to three media rows through addMedia and finish with
 * sendPronutrivaActivityToServer; the farmer method finishes with sendPronutrivaFarmerToServer.
 * Both send methods get a request token from a SyncService entry and post a WeRequest to the sync
 * endpoint through SimplyReliableInfra. Media takes its own path: addMedia stores the file
 * reference, compressMediaAndSendToServer compresses uncompressed videos, and sendMediaToServer
 * posts the file as multipart once the parent activity has a server resource id.
 */
package com.torrarex.fomobility.services;

import android.content.Context;
import android.location.Location;
import android.widget.Toast;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.android.simplyreliable.message.resthttp.Resource;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.callback.PronutrivaActivityCallBack;
import com.torrarex.fomobility.callback.PronutrivaFarmerCallBack;
import com.torrarex.fomobility.constant.SyncTableConstants;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.dao.PronutrivaActivityDAO;
import com.torrarex.fomobility.dao.PronutrivaFarmerDAO;
import com.torrarex.fomobility.dao.PronutrivaMediaDAO;
import com.torrarex.fomobility.dao.SyncDAO;
import com.torrarex.fomobility.db.Crop;
import com.torrarex.fomobility.db.CropObservation;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.Pest;
import com.torrarex.fomobility.db.PronutrivaActivity;
import com.torrarex.fomobility.db.PronutrivaApplicationPestRel;
import com.torrarex.fomobility.db.PronutrivaApplicationProductRel;
import com.torrarex.fomobility.db.PronutrivaCampaign;
import com.torrarex.fomobility.db.PronutrivaCropObservationRel;
import com.torrarex.fomobility.db.PronutrivaFarmer;
import com.torrarex.fomobility.db.PronutrivaMedia;
import com.torrarex.fomobility.db.PronutrivaProduct;
import com.torrarex.fomobility.db.PronutrivaProductSupplyOption;
import com.torrarex.fomobility.db.Retailer;
import com.torrarex.fomobility.db.SyncData;
import com.torrarex.fomobility.pronutriva.PronutrivaVideoCompressListener;
import com.torrarex.fomobility.pronutriva.video.compress.VideoCompress;
import com.torrarex.fomobility.receivers.UploadStatusReceiver;
import com.torrarex.fomobility.utils.CalendarUtils;
import com.torrarex.fomobility.webentities.WeAddress;
import com.torrarex.fomobility.webentities.WeCrop;
import com.torrarex.fomobility.webentities.WeCropObservation;
import com.torrarex.fomobility.webentities.WePest;
import com.torrarex.fomobility.webentities.WePronutrivaActivity;
import com.torrarex.fomobility.webentities.WePronutrivaCampaign;
import com.torrarex.fomobility.webentities.WePronutrivaFarmer;
import com.torrarex.fomobility.webentities.WePronutrivaProduct;
import com.torrarex.fomobility.webentities.WePronutrivaProductSupply;
import com.torrarex.fomobility.webentities.WeRequest;
import com.torrarex.fomobility.webentities.WeRetailer;

import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.UploadNotificationConfig;

public class PronutrivaCampaignService {
    /**
     * Read from the application once, when the instance is created; dao and each
     * PronutrivaMediaDAO built here use it, while the farmer, activity and sync DAOs are built
     * from a fresh FoMobilityApplication.getDatabase() call.
     */
    private OrmLiteSqliteOpenHelper dbHelper = FoMobilityApplication.getDatabase();

    public static final String TAG = PronutrivaCampaignService.class.getSimpleName();
    private BaseDAO dao;
    /**
     * Used only for the toast shown when createCampaignFarmer gets no farmer.
     */
    private Context context;
    /**
     * One SyncService per instance; it registers sync entries and returns the request tokens put
     * on outgoing farmer and activity requests.
     */
    private SyncService syncService;

    public PronutrivaCampaignService(Context context) {
        this.context = context;
        this.dao = new BaseDAO(dbHelper);
        syncService= new SyncService();
    }

    /**
     * Upserts the campaign entry for one farmer. A PronutrivaFarmer found by the farmer's local id
     * is updated in place; otherwise a new one is created and linked to the given farmer and
     * campaign. The campaign is set only on creation, so an existing record keeps its first
     * campaign even when a different one is passed. Name, mobile and resource id are copied from
     * the Farmer so the record can be sent without reloading it.
     */
    public void createCampaignFarmer(Farmer selectedFarmer, String acreForPackage, Date cropSowingDate,Crop packageCrop, Crop selectedCrop,
                                     Retailer selectedRetailer, String selectedVillage, PronutrivaCampaign pronutrivaCampaign, String retailerLocation, String selectedRetailerShopname, String selectedRetailerMobileNumber, Long selectedRetailerResourceId, Boolean completed) {

        PronutrivaFarmerDAO pronutrivaFarmerDAO = new PronutrivaFarmerDAO(FoMobilityApplication.getDatabase());
        PronutrivaFarmer pronutrivaFarmer=null;
        boolean isAdd = true;

        // With no farmer selected nothing is saved or sent; only the toast is shown.
        if(selectedFarmer != null) {

            pronutrivaFarmer=pronutrivaFarmerDAO.getFarmerDetailsByFarmerId(selectedFarmer.getId());
            if(pronutrivaFarmer == null) {
                pronutrivaFarmer=new PronutrivaFarmer();
                pronutrivaFarmer.setFarmer(selectedFarmer);
                pronutrivaFarmer.setCampaign(pronutrivaCampaign);
            }else{
                // An existing record is updated rather than inserted, and isAdd false makes the
                // send step include its server resource id.
                isAdd = false;
            }
            pronutrivaFarmer.setPackageCrop(packageCrop);
            pronutrivaFarmer.setSelectedCrop(selectedCrop);
            pronutrivaFarmer.setFarmerResourceId(selectedFarmer.getResourceId());
            pronutrivaFarmer.setAcreForPackage(acreForPackage);
            pronutrivaFarmer.setCropSowingDate(cropSowingDate);
            pronutrivaFarmer.setFarmerFullName(selectedFarmer.getName());
            pronutrivaFarmer.setFarmerMobile(selectedFarmer.getPhone());
            // With a Retailer entity, all retailer fields come from it; without one, the loose
            // resource id, shop name and mobile passed in are used, and the retailer link is set
            // to null so a retailer linked by an earlier save is dropped.
            if (selectedRetailer != null) {
                pronutrivaFarmer.setRetailer(selectedRetailer);
                pronutrivaFarmer.setRetailerResourceId(selectedRetailer.getResourceId());
                pronutrivaFarmer.setRetailerShopName(selectedRetailer.getShopName());
                pronutrivaFarmer.setRetailerMobile(selectedRetailer.getPhone());
            } else {
                pronutrivaFarmer.setRetailer(null);
                pronutrivaFarmer.setRetailerResourceId(selectedRetailerResourceId);
                pronutrivaFarmer.setRetailerShopName(selectedRetailerShopname);
                pronutrivaFarmer.setRetailerMobile(selectedRetailerMobileNumber);
            }
            // retailerLocation is later sent as the village name, while selectedVillage is sent as
            // the village code.
            pronutrivaFarmer.setRetailerLocation(retailerLocation);
            pronutrivaFarmer.setVillageCode(selectedVillage);
            if(completed){
                pronutrivaFarmer.setIsComplete(true);
            }else{
                pronutrivaFarmer.setIsComplete(false);
            }
            // The send call below runs after this block whether the save succeeded or the
            // SQLException was only logged.
            try {
                if(isAdd){
                    dao.persist(pronutrivaFarmer);
                }else {
                    dao.update(pronutrivaFarmer);
                }
            } catch (SQLException e) {
                XLog.e("Some error occurred "+e.getMessage(),e);
            }
            //sending pronutriva farmer to server
            sendPronutrivaFarmerToServer(pronutrivaFarmer,isAdd);
        }else{
            Toast.makeText(context, "Couldn't save Pronutriva farmer, please add Pronutriva details again.", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Records one product application as a new PronutrivaActivity; applications are never looked
     * up or reused, so each call adds a row. Its type string is stored as given, and
     * sendPronutrivaActivityToServer branches on it matching "APPLICATION" without regard to case.
     * Products and pests become one relation row each, linked to the activity.
     */
    public void createCampaignApplication(Location location, PronutrivaFarmer pronutrivaFarmer, String applicationType, List<PronutrivaProduct> productApplied, List<Pest> pestsNoticedWeek, Long dateOfApplied, String image1, String image2, String video,Long timeOfActivity) {

        PronutrivaActivity pronutrivaActivity = new PronutrivaActivity();
        pronutrivaActivity.setFarmerDetails(pronutrivaFarmer);
        pronutrivaActivity.setType(applicationType);
        pronutrivaActivity.setDateOfSpray(dateOfApplied);
        pronutrivaActivity.setTimeOfActivity(timeOfActivity);
        com.torrarex.fomobility.db.Location location1;
        // The device fix is copied into a stored Location row, with the last known village as its
        // geo. The row is persisted before it is linked so the activity can reference it; without
        // a fix the activity has no location and the request carries no address.
        if(location != null) {
            location1 = new com.torrarex.fomobility.db.Location();
            location1.setLatitude(location.getLatitude());
            location1.setLongitude(location.getLongitude());
            location1.setAltitude(location.getAltitude());
            location1.setGeo(FoMobilityApplication.getLastVillage());
            try {
                dao.persist(location1);
                pronutrivaActivity.setLocation(location1);
            } catch (SQLException e) {
                XLog.e("Some error occurred "+e.getMessage(),e);
            }
        }

        try {
            // The activity is persisted before its media and relation rows because addMedia looks
            // media up by the activity id and each relation row references the activity. addMedia
            // ignores null or empty paths, so any of the three media may be absent.
            dao.persist(pronutrivaActivity);
            addMedia(image1,"IMAGE_1", pronutrivaActivity);
            addMedia(image2,"IMAGE_2", pronutrivaActivity);
            addMedia(video,"VIDEO", pronutrivaActivity);
        } catch (SQLException e) {
            XLog.Log.e(TAG,e.getMessage(),e);
        }
        // An empty product list adds no relation rows, and the send step then leaves the product
        // list off the request.
        for (PronutrivaProduct pronutrivaProduct : productApplied) {
            PronutrivaApplicationProductRel pronutrivaApplicationProductRel = new PronutrivaApplicationProductRel();
            pronutrivaApplicationProductRel.setProduct(pronutrivaProduct);
            pronutrivaApplicationProductRel.setPronutrivaActivity(pronutrivaActivity);
            try {
                dao.persist(pronutrivaApplicationProductRel);
            } catch (SQLException e) {
                XLog.e("Some error occurred "+e.getMessage(),e);
            }
        }
        if(!pestsNoticedWeek.isEmpty()) {
            for (Pest pest : pestsNoticedWeek) {
                PronutrivaApplicationPestRel pronutrivaApplicationPestRel = new PronutrivaApplicationPestRel();
                pronutrivaApplicationPestRel.setPest(pest);
                pronutrivaApplicationPestRel.setPronutrivaActivity(pronutrivaActivity);
                try {
                    dao.persist(pronutrivaApplicationPestRel);
                } catch (SQLException e) {
                    XLog.e("Some error occurred "+e.getMessage(),e);
                }
            }
        }
        //sending pronutriva application to the server
        sendPronutrivaActivityToServer(pronutrivaActivity, true);
    }

    /**
     * Records a field activity in the same order as createCampaignApplication: optional location,
     * the activity row, its media, then relation rows. It differs in linking crop observations
     * instead of products and pests, and in storing the activity kind, its date and the number of
     * farmers. Each call creates a new activity.
     */
    public void createCampaignActivity(Location location, PronutrivaFarmer pronutrivaFarmer, String activityType, List<CropObservation> cropObservationWeek, String typeOfActivity, Long dateOfActivity, Long noOfFarmerForActivity, String image1, String image2, String video, Long timeOfActivity) {

        PronutrivaActivity pronutrivaActivity = new PronutrivaActivity();
        pronutrivaActivity.setFarmerDetails(pronutrivaFarmer);
        pronutrivaActivity.setType(activityType);
        pronutrivaActivity.setActivityType(typeOfActivity);
        pronutrivaActivity.setDateOfActivity(dateOfActivity);
        pronutrivaActivity.setNoOfFarmers(noOfFarmerForActivity);
        pronutrivaActivity.setTimeOfActivity(timeOfActivity);
        com.torrarex.fomobility.db.Location location1;
        if(location != null) {
            location1 = new com.torrarex.fomobility.db.Location();
            location1.setLatitude(location.getLatitude());
            location1.setLongitude(location.getLongitude());
            location1.setAltitude(location.getAltitude());
            location1.setGeo(FoMobilityApplication.getLastVillage());
            try {
                dao.persist(location1);
                pronutrivaActivity.setLocation(location1);
            } catch (SQLException e) {
                XLog.e("Some error occurred "+e.getMessage(),e);
            }
        }

        try {
            dao.persist(pronutrivaActivity);
            //store media
            addMedia(image1,"IMAGE_1", pronutrivaActivity);
            addMedia(image2,"IMAGE_2", pronutrivaActivity);
            addMedia(video,"VIDEO", pronutrivaActivity);
        } catch (SQLException e) {
            XLog.Log.e(TAG,e.getMessage(),e);
        }
        // The send step reloads the activity by id and reads its observations from it, so these
        // relation rows are saved before that call.
        for (CropObservation cropObservation : cropObservationWeek) {
            PronutrivaCropObservationRel pronutrivaCropObservationRel = new PronutrivaCropObservationRel();
            pronutrivaCropObservationRel.setCropObservation(cropObservation);
            pronutrivaCropObservationRel.setPronutrivaActivity(pronutrivaActivity);
            try {
                dao.persist(pronutrivaCropObservationRel);
            } catch (SQLException e) {
                XLog.e("Some error occurred "+e.getMessage(),e);
            }
        }
        //sending pronutriva activity to the server
        sendPronutrivaActivityToServer(pronutrivaActivity, true);
    }

    /**
     * Keeps one harvest record per farmer: getPronutrivaHarvestActivity looks up a harvest for the
     * farmer's local id, and when one exists it is overwritten and updated instead of adding a
     * second. isAdd records which case applied, and the send step uses it to decide whether to
     * include the harvest's server resource id. Media for the same type on an existing harvest
     * replace the earlier entry through addMedia.
     */
    public void createCampaignHarvest(Location location, PronutrivaFarmer pronutrivaFarmer, String activityType, Long dateOfHarvest, Float yieldCaptured, Float yieldCaptured2, String farmersTestimonials, Long harvestingDayCelebration, Long noOfFarmerContactedForHarvesting, Float percentageOfYieldIncreased, PronutrivaProductSupplyOption productSupplyOption, String image1, String image2, String video, Long timeOfActivity) {

        PronutrivaActivityDAO pronutrivaActivityDAO= new PronutrivaActivityDAO(FoMobilityApplication.getDatabase());
        PronutrivaActivity pronutrivaActivity= pronutrivaActivityDAO.getPronutrivaHarvestActivity(pronutrivaFarmer.getId());
        boolean isAdd=true;
        if(pronutrivaActivity == null){
            isAdd = true;
            pronutrivaActivity = new PronutrivaActivity();
        }else{
            isAdd = false;
        }
        pronutrivaActivity.setType(activityType);
        pronutrivaActivity.setFarmerDetails(pronutrivaFarmer);
        pronutrivaActivity.setDateOfHarvest(dateOfHarvest);
        pronutrivaActivity.setYieldInUplPlotKg(yieldCaptured);
        pronutrivaActivity.setYieldInFarmerPlotKg(yieldCaptured2);
        // An empty testimonial is stored as an empty string; any other value is stored unchanged.
        if(farmersTestimonials.equals("")){
            pronutrivaActivity.setFarmerTestimonials("");
        }else {
            pronutrivaActivity.setFarmerTestimonials(farmersTestimonials);
        }
        // The celebration day is written only when positive, so passing 0 leaves any earlier value
        // on an updated harvest; the send step also skips a null or non-positive day.
        if(harvestingDayCelebration > 0) {
            pronutrivaActivity.setCelebrationDay(harvestingDayCelebration);
        }
        pronutrivaActivity.setNoOfHarvestFarmers(noOfFarmerContactedForHarvesting);
        pronutrivaActivity.setYieldIncreasePercentage(percentageOfYieldIncreased);
        pronutrivaActivity.setProductSupplyOption(productSupplyOption);
        pronutrivaActivity.setTimeOfActivity(timeOfActivity);
        try {
            // A Location row is created and persisted on each call that has a fix, for new and
            // existing harvests alike, and becomes the activity's linked location.
            com.torrarex.fomobility.db.Location location1;
            location1 = new com.torrarex.fomobility.db.Location();
            if(location != null) {
                location1.setLatitude(location.getLatitude());
                location1.setLongitude(location.getLongitude());
                location1.setAltitude(location.getAltitude());
                location1.setGeo(FoMobilityApplication.getLastVillage());
                try {
                    if(isAdd){
                        dao.persist(location1);
                    }else{
                        dao.persist(location1);
                    }

                    pronutrivaActivity.setLocation(location1);
                } catch (Exception e) {
                    XLog.Log.e(TAG, e.getMessage(), e);
                }
            }
            // An existing harvest keeps its id, so addMedia finds its earlier media rows by that
            // id and bumps their version instead of adding new ones.
            if(isAdd) {
                dao.persist(pronutrivaActivity);
            }else{
                dao.update(pronutrivaActivity);
            }
            //store media
            addMedia(image1, "IMAGE_1", pronutrivaActivity);
            addMedia(image2,"IMAGE_2", pronutrivaActivity);
            addMedia(video,"VIDEO", pronutrivaActivity);
        } catch (SQLException e) {
            XLog.Log.e(TAG,e.getMessage(),e);
        }
        //sending pronutriva activity to the server
        sendPronutrivaActivityToServer(pronutrivaActivity, isAdd);
    }

    /**
     * Keeps at most one media row per media type (IMAGE_1, IMAGE_2, VIDEO) and activity. A repeat
     * of a type reuses that row, increments its version and replaces its path. Either way the row
     * is reset to not uploaded, not compressed and resource id 0, so it goes through compression
     * and upload again. Example: a harvest saved three times with a new video each time ends with
     * one VIDEO row whose version is two above its first value.
     */
    private void addMedia(String image, String type, PronutrivaActivity activity) {

        if (image != null && !image.isEmpty()) {

            PronutrivaMediaDAO pronutrivaMediaDAO= new PronutrivaMediaDAO(dbHelper);

            PronutrivaMedia pronutrivaMedia=pronutrivaMediaDAO.getMediaByTypeAndActivityId(type,activity.getId());

            //if pronutriva media with type is null, then create new one
            if (pronutrivaMedia == null) {
                pronutrivaMedia = new PronutrivaMedia();
                pronutrivaMedia.setMediaType(type);
                pronutrivaMedia.setPronutrivaActivity(activity);
            }else{
                pronutrivaMedia.setVersion(pronutrivaMedia.getVersion()+1);
            }

            pronutrivaMedia.setMediaUrl(image);
            pronutrivaMedia.setUploadStatus(false);
            pronutrivaMedia.setCompressed(false);
            pronutrivaMedia.setResourceId(0L);

            try {
                // An id of 0 or less marks a row not yet stored; the id set on it here is what
                // compressMediaAndSendToServer uses to find or register its sync entry.
                if(pronutrivaMedia.getId() <=0) {
                    pronutrivaMediaDAO.persist(pronutrivaMedia);
                }
                else{
                    pronutrivaMediaDAO.update(pronutrivaMedia);
                }
                // Compression and upload start only after the save succeeds; on SQLException
                // neither runs and only the failure is logged.
                compressMediaAndSendToServer(pronutrivaMedia);
                XLog.Log.d(TAG,type+": db save success");
            } catch (SQLException e) {
                XLog.Log.d(TAG,type+":  db save failed");
                XLog.e("Some error occurred "+e.getMessage(),e);
            }
        }
    }

    /**
     * Builds and posts a PRONUTRIVA_FARMER sync request for one farmer. The request token is taken
     * from an existing SyncData row for this farmer's id and type; only when none exists does
     * syncService.addPronutrivaFarmer register one and return its token. Repeated sends for the
     * same farmer therefore reuse one token. Nested campaign, retailer and crop references carry
     * server resource ids, not local ids.
     */
    public void sendPronutrivaFarmerToServer(PronutrivaFarmer pronutrivaFarmer, Boolean isAdd) {

        SyncDAO syncDAO;
        SyncData syncData = null;
        String requestToken="";
        try {

            syncDAO=new SyncDAO(FoMobilityApplication.getDatabase());
            syncData = syncDAO.getDataByDataIdType(pronutrivaFarmer.getId(), SyncTableConstants.DATA_TYPE_PRONUTRIVA_FARMER);

        } catch (SQLException e) {
            XLog.e("Some error occurred "+e.getMessage(),e);
        }

        if(syncData != null){
            requestToken = syncData.getRequestToken();
        }else{
            requestToken = syncService.addPronutrivaFarmer(pronutrivaFarmer);
        }

        // Nothing is posted while the linked farmer has no server resource id (0); the sync entry
        // has already been looked up or registered above by then.
        if(pronutrivaFarmer.getFarmer().getResourceId()==0){
            XLog.Log.d(TAG, "Farmer is not synced yet.");

            return;
        }

        SimplyReliableInfra sri = SimplyReliableInfra.getInstance();

        // The anonymous TypeToken subclass captures WeRequest as the Type handed to
        // createPostOutMessage with the request.
        Type type = new TypeToken<WeRequest>() {
        }.getType();
        Resource resource = new Resource("v2/sync-request", "");

        // Only the local PronutrivaFarmer id is handed to the callback.
        PronutrivaFarmerCallBack callBack = new PronutrivaFarmerCallBack(pronutrivaFarmer.getId());
        WePronutrivaFarmer wePronutrivaFarmer=new WePronutrivaFarmer();

        WePronutrivaCampaign pronutrivaCampaign= new WePronutrivaCampaign();
        WeRetailer weRetailer = new WeRetailer();
        WeCrop weCropPackage = new WeCrop();
        WeCrop weCropSelected = new WeCrop();


        // The campaign, the package crop and the selected crop are dereferenced without checks, so
        // all three must be set on the record before sending.
        pronutrivaCampaign.setId(pronutrivaFarmer.getCampaign().getResourceId());
        Retailer retailer = pronutrivaFarmer.getRetailer();
        //Only if retailer details is specified by app user in app
        if (retailer != null) {
            weRetailer.setId(retailer.getResourceId());
        } else {
            weRetailer.setId(pronutrivaFarmer.getRetailerResourceId());
        }
        //package crop
        weCropPackage.setId(pronutrivaFarmer.getPackageCrop().getResourceId());
        weCropPackage.setName(pronutrivaFarmer.getPackageCrop().getName());

        //selected crop
        weCropSelected.setId(pronutrivaFarmer.getSelectedCrop().getResourceId());
        weCropSelected.setName(pronutrivaFarmer.getSelectedCrop().getName());


        // New records go without an id; updates carry the record's server resource id so they
        // replace rather than add.
        if(!isAdd){
            wePronutrivaFarmer.setId(pronutrivaFarmer.getResourceId());
        }

        wePronutrivaFarmer.setRequestToken(requestToken);
        // This is the linked farmer's server id, non-zero because of the check above.
        wePronutrivaFarmer.setUnipowerFarmerId(pronutrivaFarmer.getFarmer().getResourceId());
        wePronutrivaFarmer.setAcreForPackage(pronutrivaFarmer.getAcreForPackage());
        // The sowing date is sent as a yyyy-MM-dd string formatted from its epoch milliseconds; it
        // must be non-null.
        wePronutrivaFarmer.setCropSowingDate(CalendarUtils.getDate(pronutrivaFarmer.getCropSowingDate().getTime(), "yyyy-MM-dd"));
        wePronutrivaFarmer.setFarmerFullName(pronutrivaFarmer.getFarmerFullName());

        // A null completion flag is sent as false.
        if (pronutrivaFarmer.getIsComplete()!= null) {
            wePronutrivaFarmer.setCompleted(pronutrivaFarmer.getIsComplete());
        } else {
            wePronutrivaFarmer.setCompleted(false);
        }

        wePronutrivaFarmer.setActive(pronutrivaFarmer.isActive());
        wePronutrivaFarmer.setFarmerMobile(pronutrivaFarmer.getFarmerMobile());
        wePronutrivaFarmer.setVillageCode(pronutrivaFarmer.getVillageCode());
        wePronutrivaFarmer.setVillageName(pronutrivaFarmer.getRetailerLocation());
        wePronutrivaFarmer.setCampaign(pronutrivaCampaign);
        wePronutrivaFarmer.setRetailer(weRetailer);

        wePronutrivaFarmer.setPackageCrop(weCropPackage);
        wePronutrivaFarmer.setSelectedCrop(weCropSelected);

        ArrayList<WePronutrivaFarmer> pronutrivaFarmerList = new ArrayList<>();
        pronutrivaFarmerList.add(wePronutrivaFarmer);

        WeRequest request = new WeRequest();
        request.setPronutrivaFarmer(pronutrivaFarmerList);
        // Every request carries the employee code of the app owner.
        request.setEmployeeCode(FoMobilityApplication.getAppOwner().getCode());
        request.setType("PRONUTRIVA_FARMER");
        Gson gsonMedia = new Gson();
        // The full request is logged as JSON before it is sent.
        XLog.Log.i(TAG, "reqst: "+gsonMedia.toJson(request));

        sri.sendMessage(sri.createPostOutMessage(resource, request, type, callBack));
    }


    /**
     * Reloads the activity by id, so its relation collections and stored fields are read back from
     * the database, then builds one WeRequest whose payload field and type string follow the
     * activity's type. syncService.addPronutrivaActivity is called on every send, including
     * harvest updates, and its return value becomes the request token. Only harvests use isAdd, to
     * decide whether the server id is sent.
     */
    public void sendPronutrivaActivityToServer(PronutrivaActivity pronutrivaActivity, Boolean isAdd) {
        // This placeholder is replaced by the reloaded row when getModelById succeeds.
        PronutrivaActivity pronutrivaActivityLocal = new PronutrivaActivity();
        try {
            pronutrivaActivityLocal = dao.getModelById(pronutrivaActivity.getId(),PronutrivaActivity.class);
        } catch (SQLException e) {
            XLog.e("Some error occurred "+e.getMessage(),e);
        }

        String requestToken = syncService.addPronutrivaActivity(pronutrivaActivityLocal);

        SimplyReliableInfra sri = SimplyReliableInfra.getInstance();

        Type type = new TypeToken<WeRequest>() {}.getType();
        Resource resource = new Resource("v2/sync-request", "");

        PronutrivaActivityCallBack callBack = new PronutrivaActivityCallBack(pronutrivaActivityLocal.getId());
        WePronutrivaActivity wePronutrivaActivity = new WePronutrivaActivity();

        wePronutrivaActivity.setRequestToken(requestToken);
        WePronutrivaFarmer wePronutrivaFarmer = new WePronutrivaFarmer();

        // The farmer reference carries only the PronutrivaFarmer's server resource id.
        wePronutrivaFarmer.setId(pronutrivaActivityLocal.getFarmerDetails().getResourceId());
        wePronutrivaActivity.setFarmer(wePronutrivaFarmer);

        // Type names are compared without regard to case. APPLICATION adds products, pests and
        // spray date; ACTIVITY adds observations, activity kind, date and farmer count; HARVEST
        // adds the harvest fields. A type matching none of the three leaves only token, farmer and
        // address, and no request type is set below.
        if (pronutrivaActivityLocal.getType().equalsIgnoreCase("APPLICATION")) {

            //Applied Product information
            List<WePronutrivaProduct> weProductList = new ArrayList<>();

            for (PronutrivaApplicationProductRel pronutrivaProductRel : pronutrivaActivityLocal.getProducts()) {
                WePronutrivaProduct products = new WePronutrivaProduct();
                products.setId(pronutrivaProductRel.getProduct().getResourceId());
                products.setName(pronutrivaProductRel.getProduct().getName());
                products.setSequence(pronutrivaProductRel.getProduct().getSequence());
                weProductList.add(products);
            }
            // Empty product and pest lists are left unset, while crop observations below are set
            // even when the list is empty.
            if (weProductList.size() > 0) {
                wePronutrivaActivity.setPronutrivaProducts(weProductList);
            }

            //Pest information
            List<WePest> wePestList = new ArrayList<>();

            for (PronutrivaApplicationPestRel pronutrivaApplicationPestRel : pronutrivaActivityLocal.getPests()) {
                WePest pest = new WePest();
                pest.setId(pronutrivaApplicationPestRel.getPest().getResourceId());
                pest.setName(pronutrivaApplicationPestRel.getPest().getName());
                wePestList.add(pest);
            }
            if (wePestList.size() > 0) {
                wePronutrivaActivity.setPestList(wePestList);
            }

            // Stored dates are epoch millisecond Longs turned into yyyy-MM-dd strings by
            // CalendarUtils.
            wePronutrivaActivity.setDateOfSpraying(CalendarUtils.getDate(pronutrivaActivityLocal.getDateOfSpray(), "yyyy-MM-dd"));
        }

        //AcivitiesInfo
        if (pronutrivaActivityLocal.getType().equalsIgnoreCase("ACTIVITY")) {
            //Observations
            List<WeCropObservation> weCropObservationList = new ArrayList<>();

            for (PronutrivaCropObservationRel cropObservationRel : pronutrivaActivityLocal.getCropObservations()) {
                WeCropObservation cropObservation = new WeCropObservation();
                cropObservation.setId(cropObservationRel.getCropObservation().getResourceId());
                cropObservation.setName(cropObservationRel.getCropObservation().getName());
                weCropObservationList.add(cropObservation);
            }
            wePronutrivaActivity.setCropObservations(weCropObservationList);


            wePronutrivaActivity.setTypeOfActivity(pronutrivaActivityLocal.getActivityType());
            wePronutrivaActivity.setDateOfActivity(CalendarUtils.getDate(pronutrivaActivityLocal.getDateOfActivity(), "yyyy-MM-dd"));
            wePronutrivaActivity.setNoOfFarmersForActivity(pronutrivaActivityLocal.getNoOfFarmers());

        }


        if (pronutrivaActivityLocal.getType().equalsIgnoreCase("HARVEST")) {
            // Only harvests are ever updated, so only they can send an existing server id.
            if(!isAdd) {
                wePronutrivaActivity.setId(pronutrivaActivityLocal.getResourceId());
            }
            wePronutrivaActivity.setDateOfHarvest(CalendarUtils.getDate(pronutrivaActivityLocal.getDateOfHarvest(), "yyyy-MM-dd"));
            wePronutrivaActivity.setYieldInUplPlotKg(pronutrivaActivityLocal.getYieldInUplPlotKg());
            wePronutrivaActivity.setYieldInFarmerPlotKg(pronutrivaActivityLocal.getYieldInFarmerPlotKg());
            wePronutrivaActivity.setFarmerTestimonials(pronutrivaActivityLocal.getFarmerTestimonials());
            // A null or non-positive celebration day is left off instead of being formatted.
            if(pronutrivaActivityLocal.getCelebrationDay() !=null && pronutrivaActivityLocal.getCelebrationDay()>0 ) {
                wePronutrivaActivity.setCelebrationDay(CalendarUtils.getDate(pronutrivaActivityLocal.getCelebrationDay(), "yyyy-MM-dd"));
            }
            wePronutrivaActivity.setPercentageYieldIncrease(pronutrivaActivityLocal.getYieldIncreasePercentage());
            wePronutrivaActivity.setNoOfFarmersForHarvest(pronutrivaActivityLocal.getNoOfHarvestFarmers());

            //Product Suppllied Information
            WePronutrivaProductSupply weProductSupply = new WePronutrivaProductSupply();
            // The product supply option is dereferenced without a check, so every harvest needs
            // one set.
            weProductSupply.setId(pronutrivaActivityLocal.getProductSupplyOption().getResourceId());
            weProductSupply.setName(pronutrivaActivityLocal.getProductSupplyOption().getName());
            wePronutrivaActivity.setSupplyOption(weProductSupply);
        }

        // Latitude, longitude and altitude are sent only when a location row was linked when the
        // activity was saved.
        if(pronutrivaActivityLocal.getLocation() !=null ) {
            WeAddress weAddress = new WeAddress();

            weAddress.setLatitude(pronutrivaActivityLocal.getLocation().getLatitude());

            weAddress.setLongitude(pronutrivaActivityLocal.getLocation().getLongitude());

            weAddress.setAltitude(pronutrivaActivityLocal.getLocation().getAltitude());

            wePronutrivaActivity.setAddress(weAddress);
        }


        ArrayList<WePronutrivaActivity> wePronutrivaActivityList = new ArrayList<>();
        wePronutrivaActivityList.add(wePronutrivaActivity);
        WeRequest request = new WeRequest();
        // The single-item list goes into the field matching the activity type, paired with the
        // matching request type string.
        if (pronutrivaActivityLocal.getType().equalsIgnoreCase("APPLICATION")) {
            request.setPronutrivaApplications(wePronutrivaActivityList);
            request.setType("PRONUTRIVA_APPLICATION");
        } else if (pronutrivaActivityLocal.getType().equalsIgnoreCase("ACTIVITY")) {
            request.setPronutrivaActivities(wePronutrivaActivityList);
            request.setType("PRONUTRIVA_ACTIVITY");
        } else if (pronutrivaActivityLocal.getType().equalsIgnoreCase("HARVEST")) {
            request.setPronutrivaHarvests(wePronutrivaActivityList);
            request.setType("PRONUTRIVA_HARVEST");
        }

        request.setEmployeeCode(FoMobilityApplication.getAppOwner().getCode());
        Gson gsonMedia = new Gson();
        XLog.Log.i(TAG, "reqst: "+gsonMedia.toJson(request));


        sri.sendMessage(sri.createPostOutMessage(resource, request, type, callBack));


    }

    /**
     * Names a video file from the current local time to the second, giving the pattern
     * VID_yyyyMMdd_HHmmss.mp4. Two calls within the same second return the same name.
     * Locale.ENGLISH keeps the formatted digits ASCII whatever the device locale.
     */
    public String generateVideoFilename(){
        String fileName = null;
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        fileName = "VID_" + timeStamp + ".mp4";

        return fileName;
    }

    /**
     * Registers a sync entry for the media only if none exists yet for its id and media type, then
     * routes it by type. A VIDEO not yet compressed goes to VideoCompress; the listener gets the
     * media id, the compressed file name and the source path. Every other media, images and
     * already compressed videos, is uploaded directly.
     */
    public void compressMediaAndSendToServer(PronutrivaMedia media) {
        SyncDAO syncDAO;
        SyncData syncData = null;
        try {

            syncDAO=new SyncDAO(FoMobilityApplication.getDatabase());
            syncData = syncDAO.getDataByDataIdType(media.getId(), SyncTableConstants.DATA_TYPE_PRONUTRIVA_MEDIA);

        } catch (SQLException e) {
            XLog.e("Some error occurred "+e.getMessage(),e);
        }

        if(syncData == null){
            syncService.addPronutrivaMedia(media);
        }

        if(media.getMediaType().equalsIgnoreCase("VIDEO")&& !media.isCompressed()){
            XLog.Log.d(TAG, "Compressing media "+media.getId()+"\n Activity: "+media.getPronutrivaActivity().getId()+"\n Type: "+media.getMediaType());

            // The compressed copy is written next to the source with a prefix; for example
            // clip.mp4 becomes compress_clip.mp4 in the app directory.
            String compressedFileName = "compress_" + media.getMediaUrl();

            VideoCompress.compressVideoLow(FoMobilityApplication.getDirectoryUri().getPath()+"/"+media.getMediaUrl(),
                FoMobilityApplication.getDirectoryUri().getPath() + "/" + compressedFileName,
                new PronutrivaVideoCompressListener(media.getId(),compressedFileName,FoMobilityApplication.getDirectoryUri().getPath()+"/"+media.getMediaUrl()));
        }else{
            sendMediaToServer(media);
        }
    }

    /**
     * Uploads one media file as multipart. It returns early while the parent activity's server
     * resource id is 0, because that id is part of the upload URL. The endpoint segment follows
     * the activity type, and the last path part is true for images and false for videos.
     */
    public void sendMediaToServer(PronutrivaMedia media) {

        XLog.Log.d(TAG, "Uploading media "+media.getId()+"\n Activity: "+media.getPronutrivaActivity().getId()+"\n Type: "+media.getMediaType());
        if((media.getPronutrivaActivity()!=null) && media.getPronutrivaActivity().getResourceId()==0){
            return;
        }
        boolean isImage = true;
        if(media.getMediaType().equalsIgnoreCase("VIDEO")){
            isImage = false;
        }

        try {

            String mediaUrl = "";
            // A type matching none of the three leaves the segment empty.
            if (media.getPronutrivaActivity().getType().equalsIgnoreCase("APPLICATION")) {
                mediaUrl = "/application-media/";
            } else if (media.getPronutrivaActivity().getType().equalsIgnoreCase("ACTIVITY")) {
                mediaUrl = "/activity-media/";
            } else if (media.getPronutrivaActivity().getType().equalsIgnoreCase("HARVEST")) {
                mediaUrl = "/harvest-media/";
            }

            // Media paths are stored relative to the app directory, so the full path is rebuilt
            // from it here.
            String mediaFilePath = FoMobilityApplication.getDirectoryUri().getPath() + "/" + media.getMediaUrl();
            String baseUrl = "https://upload.example/AppServWeb/api/AppWebService";
            // Example: a HARVEST activity with resource id 42 and a VIDEO gives the base URL
            // followed by /harvest-media/42/false.
            String uploadUrl = baseUrl + mediaUrl + media.getPronutrivaActivity().getResourceId() + "/" + isImage;

            UploadNotificationConfig uploadNotificationConfig = new UploadNotificationConfig()
                    .setIconForAllStatuses(R.drawable.ic_launcher)
                    .setTitleForAllStatuses(FoMobilityApplication.getContext().getString(R.string.app_name));

            // The file is sent as a POST part named "Media" with up to 3 retries; the notification
            // shows the app icon and name, and UploadStatusReceiver is given the media id and
            // type.
            new MultipartUploadRequest(FoMobilityApplication.getContext(), uploadUrl)
                    .setMethod("POST")
                    .addFileToUpload(mediaFilePath, "Media")
                    .setMaxRetries(3)
                    .setNotificationConfig(uploadNotificationConfig)
                    .setDelegate(new UploadStatusReceiver(media.getId(), media.getMediaType()))
                    .startUpload();

        } catch (FileNotFoundException | MalformedURLException e) {
            // A missing file or a malformed URL is only logged, and no upload starts.
            XLog.Log.e(TAG, e.getMessage(), e);
        }
    }
}
