/*
 * Builds and stores records of field visits: one-to-one farmer meetings, retailer visits,
 * organised and unorganised meetings, demos and field days. Each create method stamps a new
 * Meeting with the current hour, day, month, year, minute and second. It wraps the crops and
 * products in RelMeetingCrop and RelMeetingCropProduct lists, persists the meeting through
 * MeetingDAO and then passes it to SyncService. Database errors are logged and swallowed, so the
 * meeting still reaches addMeeting when persisting failed. Helpers cover crop and product lookups,
 * image names and upload, the crop sort flag and a TM attendance dialog.
 */
package com.torrarex.fomobility.services;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;

import com.elvishew.xlog.XLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.BeatPlanType;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.dao.CustomerDAO;
import com.torrarex.fomobility.dao.MeetingDAO;
import com.torrarex.fomobility.db.Crop;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.db.Meeting;
import com.torrarex.fomobility.db.Product;
import com.torrarex.fomobility.db.RelFarmerCrop;
import com.torrarex.fomobility.db.RelMeetingCrop;
import com.torrarex.fomobility.db.RelMeetingCropProduct;
import com.torrarex.fomobility.db.Retailer;
import com.torrarex.fomobility.dialogs.DialogGenerator;
import com.torrarex.fomobility.intf.DialogButtonInterface;
import com.torrarex.fomobility.intf.MeetingServiceInterface;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class MeetingService {
    private final static String TAG = MeetingService.class.getSimpleName();
    /**
     * Taken from the application when the service is built; dao and meetDao share this helper, and
     * the farmer and retailer methods also build a CustomerDAO on it.
     */
    private OrmLiteSqliteOpenHelper dbHelper = FoMobilityApplication.getDatabase();
    private BaseDAO dao = new BaseDAO(dbHelper);
    private MeetingDAO meetDao = new MeetingDAO(dbHelper);
    private Context context;
    private List<Crop> cropList;
    private List<Product> productList;
    private SyncService syncService;
    boolean tmAttended;

    public MeetingService(Context context) {
        this.context = context;
        syncService = new SyncService();
    }

    /**
     * On an SQLException the error is logged and the list from the last successful call is
     * returned, which is null if none succeeded, so the declared exception never leaves this
     * method.
     */
    public List<Crop> getCrop() throws SQLException {
        try {
            cropList = dao.getActiveModelList(Crop.class);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        return cropList;
    }

    /**
     * Same pattern as getCrop: a failed query leaves productList as it was.
     */
    public List<Product> getProduct() throws SQLException {
        try {
            productList = dao.getActiveModelList(Product.class);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        return productList;
    }

    /**
     * Each RelFarmerCrop's relation is copied twice, one copy for the meeting and one put back on
     * the farmer, so the two saved graphs share no relation objects, only the Crop and Product
     * references. The farmer is updated before the meeting is persisted. farmer.getLocation() must
     * be non-null, since the village is taken from it.
     */
    public void createMeetingOfFarmer(List<RelFarmerCrop> farmerRelCrops, Farmer farmer, Boolean tmAttended) {
        Meeting meet = new Meeting();
        meet.setMeetingType(BeatPlanType.ONE_TO_ONE.toString());
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(Calendar.getInstance().getTime());
        meet.setHr(cal.get(Calendar.HOUR_OF_DAY));
        meet.setDay(cal.get(Calendar.DATE));
        // Calendar.MONTH is zero based, so a meeting in January stores 0; the same holds in every
        // create method.
        meet.setMonth(cal.get(Calendar.MONTH));
        meet.setYear(cal.get(Calendar.YEAR));
        meet.setMinute(cal.get(Calendar.MINUTE));
        meet.setSecond(cal.get(Calendar.SECOND));
        meet.setTmAttended(tmAttended);

        List<RelMeetingCrop> meetingCropList = new ArrayList<>();
        for (RelFarmerCrop relFarmerCrop : farmerRelCrops) {
            RelMeetingCrop relCrop = relFarmerCrop.getRelCrop();
            RelMeetingCrop meetRelCrop = new RelMeetingCrop();
            RelMeetingCrop meetRelCropFarmer = new RelMeetingCrop();
            meetRelCrop.setAcre(relCrop.getAcre());
            meetRelCrop.setCrop(relCrop.getCrop());
            meetRelCropFarmer.setAcre(relCrop.getAcre());
            meetRelCropFarmer.setCrop(relCrop.getCrop());

            List<RelMeetingCropProduct> relProducts = new ArrayList<>();
            List<RelMeetingCropProduct> relFarmerProdList = new ArrayList<>();
            for (RelMeetingCropProduct meetRel : relCrop.getProducts()) {
                // New wrappers around the same Product, so neither list reuses the source objects.
                relProducts.add(new RelMeetingCropProduct(meetRel.getProduct()));
                relFarmerProdList.add(new RelMeetingCropProduct(meetRel.getProduct()));
            }

            meetRelCrop.setProducts(relProducts);
            meetRelCropFarmer.setProducts(relFarmerProdList);
            relFarmerCrop.setFarmer(farmer);
            // Only crops with status 0 go into the meeting; the others get status 2
            if (relFarmerCrop.getCropStatus() == 0) {
                meetingCropList.add(meetRelCrop);
            } else {
                // Example: crops with statuses 0, 1, 0 give a meeting with two crops, and the
                // middle one is saved with status 2.
                relFarmerCrop.setCropStatus(2);
            }
            // Runs after the branch, so every farmer crop, included or not, ends up with the fresh
            // copy.
            relFarmerCrop.setRelCrop(meetRelCropFarmer);
        }
        meet.setCrops(meetingCropList);
        farmer.setCrops(farmerRelCrops);
        farmer.setLastVisit(System.currentTimeMillis());
        try {
            CustomerDAO dao = new CustomerDAO(dbHelper);
            // A failure here is logged, and the meeting is still built and persisted below.
            dao.updateFarmer(farmer);
            meetDao.persistFarmerCrops(farmer);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        meet.setEntityToMeet(farmer);
        meet.setVillage(farmer.getLocation().getGeo());

        try {
            meetDao.persist(meet, context);
            // Runs only when persist did not throw, since it sits in the same try.
            resetCropSort();
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        syncService.addMeeting(meet);
    }


    /**
     * Products are fetched by id and grouped under one RelMeetingCrop holding a new empty Crop.
     * The village comes from the application's last village, not from the retailer. Unlike the
     * other create methods, it does not call resetCropSort.
     */
    public void createMeetingOfRetailer(List<Long> productIds, Retailer retailer, String imgUri, Boolean tmAttended) {
        Meeting meet = new Meeting();
        meet.setMeetingType(BeatPlanType.RETAILER_VISIT.toString());
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(Calendar.getInstance().getTime());
        meet.setHr(cal.get(Calendar.HOUR_OF_DAY));
        meet.setDay(cal.get(Calendar.DATE));
        meet.setMonth(cal.get(Calendar.MONTH));
        meet.setYear(cal.get(Calendar.YEAR));
        meet.setMinute(cal.get(Calendar.MINUTE));
        meet.setSecond(cal.get(Calendar.SECOND));
        meet.setVillage(FoMobilityApplication.getLastVillage());
        meet.setEventImage(imgUri);
        meet.setTmAttended(tmAttended);

        List<RelMeetingCrop> meetingCropList = new ArrayList<>();
        RelMeetingCrop meetRelCrop = new RelMeetingCrop();

        try {
            List<RelMeetingCropProduct> relProdList = new ArrayList<>();
            meetRelCrop.setCrop(new Crop());

            // If any lookup throws, the add below is skipped and the meeting is saved with no crop
            // entry.
            for (Long productId : productIds) {
                RelMeetingCropProduct meetRelProd = new RelMeetingCropProduct();
                Product product = dao.getModelById(productId, Product.class);
                meetRelProd.setProduct(product);
                relProdList.add(meetRelProd);
            }
            meetRelCrop.setProducts(relProdList);
            meetingCropList.add(meetRelCrop);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        meet.setCrops(meetingCropList);
        // The visit time is stored as epoch milliseconds, apart from the calendar fields on the
        // meeting.
        retailer.setLastVisit(System.currentTimeMillis());


        try {
            CustomerDAO dao = new CustomerDAO(dbHelper);
            dao.updateRetailer(retailer);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        meet.setEntityToMeet(retailer);
        meet.setVillage(FoMobilityApplication.getLastVillage());

        try {
            meetDao.persist(meet, context);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        syncService.addMeeting(meet);
    }

    /**
     * Each map must hold a Crop under "Crop" and a non-null List<Product> under "Product List". A
     * missing list makes the inner loop throw before anything is persisted. Example: two maps with
     * three and one products give a meeting with two crop entries holding three and one product
     * links.
     */
    public void createOrganizedMeeting(List<Map<String, Object>> data, int farmerCount, boolean avVan, String imgUri, String imgAttndUri, Boolean tmAttended) {
        Meeting meet = new Meeting();
        meet.setMeetingType(BeatPlanType.ORGANISED_MEETING.toString());
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(Calendar.getInstance().getTime());
        meet.setHr(cal.get(Calendar.HOUR_OF_DAY));
        meet.setDay(cal.get(Calendar.DATE));
        meet.setMonth(cal.get(Calendar.MONTH));
        meet.setYear(cal.get(Calendar.YEAR));
        meet.setMinute(cal.get(Calendar.MINUTE));
        meet.setSecond(cal.get(Calendar.SECOND));
        meet.setFarmerCount(farmerCount);
        meet.setAvVan(avVan);
        meet.setVillage(FoMobilityApplication.getLastVillage());
        meet.setEventImage(imgUri);
        meet.setAttendanceImage(imgAttndUri);
        meet.setTmAttended(tmAttended);

        List<RelMeetingCrop> meetingRel = new ArrayList<>();
        for (Map<String, Object> map : data) {
            RelMeetingCrop mRel = new RelMeetingCrop();
            List<RelMeetingCropProduct> relProductList = new ArrayList<>();
            mRel.setCrop((Crop) map.get("Crop"));
            List<Product> products = (List<Product>) map.get("Product List");
            for (Product pro : products) {
                RelMeetingCropProduct relCropProduct = new RelMeetingCropProduct();
                relCropProduct.setProduct(pro);
                relProductList.add(relCropProduct);
            }
            mRel.setProducts(relProductList);
            meetingRel.add(mRel);
        }
        meet.setCrops(meetingRel);
        try {
            meetDao.persist(meet, context);
            resetCropSort();
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        syncService.addMeeting(meet);
    }

    /**
     * Same map format as createOrganizedMeeting, but the meeting is linked to a farmer and stores
     * no images.
     */
    public void createUnorganizedMeeting(List<Map<String, Object>> data, int farmerCount, boolean avVan, Farmer farmer, Boolean tmAttended) {
        Meeting meet = new Meeting();
        meet.setMeetingType(BeatPlanType.UNORGANISED_MEETING.toString());
        Calendar cal = Calendar.getInstance();
        cal.setTime(Calendar.getInstance().getTime());
        meet.setHr(cal.get(Calendar.HOUR_OF_DAY));
        meet.setDay(cal.get(Calendar.DATE));
        meet.setMonth(cal.get(Calendar.MONTH));
        meet.setYear(cal.get(Calendar.YEAR));
        meet.setMinute(cal.get(Calendar.MINUTE));
        meet.setSecond(cal.get(Calendar.SECOND));
        meet.setFarmerCount(farmerCount);
        meet.setAvVan(avVan);
        meet.setEntityToMeet(farmer);
        meet.setVillage(FoMobilityApplication.getLastVillage());
        meet.setTmAttended(tmAttended);
        List<RelMeetingCrop> meetingRel = new ArrayList<>();
        for (Map<String, Object> map : data) {
            RelMeetingCrop mRel = new RelMeetingCrop();
            List<RelMeetingCropProduct> relProductList = new ArrayList<>();
            mRel.setCrop((Crop) map.get("Crop"));
            List<Product> products = (List<Product>) map.get("Product List");
            for (Product pro : products) {
                RelMeetingCropProduct relCropProduct = new RelMeetingCropProduct();
                relCropProduct.setProduct(pro);
                relProductList.add(relCropProduct);
            }
            mRel.setProducts(relProductList);
            meetingRel.add(mRel);
        }
        meet.setCrops(meetingRel);
        try {
            meetDao.persist(meet, context);
            resetCropSort();
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        syncService.addMeeting(meet);
    }

    /**
     * Saves a demo for the single crop whose id is cropIds, with the listed products. first,
     * second and third go unchanged to persistDemo. A failed lookup leaves the crop list empty, as
     * in the retailer visit.
     */
    public void createDemoMeeting(Farmer farmer, List<Long> productIds, Long cropIds, int first, int second, int third, String imgUri, Boolean tmAttended) {
        Meeting meet = new Meeting();
        meet.setMeetingType(BeatPlanType.DEMO.toString());
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(Calendar.getInstance().getTime());
        meet.setHr(cal.get(Calendar.HOUR_OF_DAY));
        meet.setDay(cal.get(Calendar.DATE));
        meet.setMonth(cal.get(Calendar.MONTH));
        meet.setYear(cal.get(Calendar.YEAR));
        meet.setMinute(cal.get(Calendar.MINUTE));
        meet.setSecond(cal.get(Calendar.SECOND));
        meet.setEntityToMeet(farmer);
        meet.setVillage(FoMobilityApplication.getLastVillage());
        meet.setTmAttended(tmAttended);

        List<RelMeetingCrop> meetingCropList = new ArrayList<>();
        RelMeetingCrop relMeetingCrop = new RelMeetingCrop();
        try {
            List<RelMeetingCropProduct> meetingCropProductList = new ArrayList<>();
            Crop crop = dao.getModelById(cropIds, Crop.class);
            relMeetingCrop.setCrop(crop);

            for (Long productId : productIds) {
                RelMeetingCropProduct relProduct = new RelMeetingCropProduct();
                Product product = dao.getModelById(productId, Product.class);
                relProduct.setProduct(product);
                meetingCropProductList.add(relProduct);
            }
            relMeetingCrop.setProducts(meetingCropProductList);
            meetingCropList.add(relMeetingCrop);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        meet.setCrops(meetingCropList);
        // A null or empty image name is skipped, leaving the event image unset; createFieldDay
        // does the same.
        if (null != imgUri && !imgUri.isEmpty()) meet.setEventImage(imgUri);

        try {
            meetDao.persistDemo(meet, context, first, second, third);
            resetCropSort();
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        syncService.addMeeting(meet);
    }

    /**
     * Builds its one crop entry from the objects given, so no database reads happen before
     * persisting and the only caught failure comes from persist.
     */
    public void createFieldDay(Farmer farmer, Crop cropToUpdate, List<Product> products, int farmerCount, String imgUri, Boolean tmAttended) {
        Meeting meeting = new Meeting();
        meeting.setMeetingType(BeatPlanType.FIELD_DAY.toString());
        Calendar cal = Calendar.getInstance();
        cal.setTime(Calendar.getInstance().getTime());
        meeting.setEntityToMeet(farmer);
        meeting.setHr(cal.get(Calendar.HOUR_OF_DAY));
        meeting.setDay(cal.get(Calendar.DATE));
        meeting.setMonth(cal.get(Calendar.MONTH));
        meeting.setYear(cal.get(Calendar.YEAR));
        meeting.setMinute(cal.get(Calendar.MINUTE));
        meeting.setSecond(cal.get(Calendar.SECOND));
        meeting.setFarmerCount(farmerCount);
        meeting.setVillage(FoMobilityApplication.getLastVillage());
        meeting.setTmAttended(tmAttended);
        List<RelMeetingCrop> cropRel = new ArrayList<>();
        RelMeetingCrop meetingRel = new RelMeetingCrop();
        List<RelMeetingCropProduct> crProRel = new ArrayList<>();
        meetingRel.setCrop(cropToUpdate);
        for (Product product : products) {
            RelMeetingCropProduct relCropProduct = new RelMeetingCropProduct();
            relCropProduct.setProduct(product);
            crProRel.add(relCropProduct);
        }
        meetingRel.setProducts(crProRel);
        cropRel.add(meetingRel);
        meeting.setCrops(cropRel);
        if (null != imgUri && !imgUri.isEmpty()) meeting.setEventImage(imgUri);
        try {
            meetDao.persist(meeting, context);
            resetCropSort();
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        syncService.addMeeting(meeting);
    }

    /**
     * Returns the last path segment: a path ending in /IMG_1.jpg gives IMG_1.jpg. A path with no
     * slash is returned whole, because lastIndexOf gives -1 and the substring starts at 0.
     */
    public String getImageToMeeting(Uri uri) {
        String fullPath = uri.getPath();
        return fullPath.substring(fullPath.lastIndexOf("/") + 1);
    }

    /**
     * Both names are resolved against the application's image directory. A non-null attendance
     * image selects the two-image upload for organised meetings; otherwise only the event image is
     * sent.
     */
    public void sendMeetingImageToServer(String imgName, String imgAttnName, String url) {
        String imgPath = FoMobilityApplication.getDirectoryUri().getPath() + "/" + imgName;
        XLog.Log.e(TAG, "url: " + url);
        if (null != imgAttnName) {
            String strAttnImgPath = FoMobilityApplication.getDirectoryUri().getPath() + "/" + imgAttnName;
            SendImageService rService = new SendImageService(url, strAttnImgPath, imgPath);
            rService.sendOragnizedMeetingImage();
        } else {
            SendImageService sendImageService = new SendImageService(url, imgPath);
            sendImageService.sendImage();
        }
    }

    /**
     * Writes true to "sort_crops" when it is false or absent, since the default read is false;
     * when it is already true nothing is written. Every create method except the retailer visit
     * calls it after a successful persist.
     */
    public void resetCropSort() {
        boolean sort = (Boolean) FoMobSharedPrefs.getInstance().get("sort_crops", false);
        if (!sort) FoMobSharedPrefs.getInstance().add("sort_crops", true);
    }

    /**
     * Unlike the create methods, an SQLException here reaches the caller; the crop delete runs
     * before the relation delete.
     */
    public void removeRelFarmerCrop(RelFarmerCrop farmerToRemove, Farmer farmer) throws SQLException {
        meetDao.deleteFarmerCrop(context, farmerToRemove);
        meetDao.deleteRelFarmerCrop(farmerToRemove);
    }

    /**
     * Shows the dialog and returns at once. The answer arrives later through confirmMeeting, true
     * for the positive button and false for the negative, and the dialog is dismissed after that
     * callback.
     */
    public void isMeetingAttendedByTm(MeetingServiceInterface meetingServiceInterface) {
        DialogButtonInterface dialogButtonInterface = new DialogButtonInterface() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                meetingServiceInterface.confirmMeeting(true);
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(Dialog dialog) {
                meetingServiceInterface.confirmMeeting(false);
                dialog.dismiss();
            }
        };

        DialogGenerator dialogGenerator = new DialogGenerator(context, dialogButtonInterface);
        dialogGenerator.showAlertDialog("Please Confirm", "Did the TM attend the meeting?", R.layout.dialog_general);
    }
}
