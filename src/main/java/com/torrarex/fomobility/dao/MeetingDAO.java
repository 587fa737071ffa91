/*
 * Stores and reads meetings and the link rows that tie them to crops, products and farmers, using
 * ORMLite DAOs obtained from one shared OrmLiteSqliteOpenHelper. Writes create the Meeting first,
 * then each RelMeetingCrop pointing at it, then that crop's RelMeetingCropProduct rows. After that
 * they raise crop and product priorities and bump the per-type counters on the first progress
 * BeatPlan, which is saved as JSON in FoMobSharedPrefs. The two Context-taking persist methods
 * then start SendMeetingToServerService with the meeting id and the GPS state. Reads rebuild
 * object graphs by querying a link table and resolving each foreign id into a full row. Two raw
 * SQL cursors serve product-wise reports.
 */
package com.torrarex.fomobility.dao;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.BeatPlanType;
import com.torrarex.fomobility.db.BeatPlan;
import com.torrarex.fomobility.db.Crop;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.db.Meeting;
import com.torrarex.fomobility.db.Product;
import com.torrarex.fomobility.db.RelFarmerCrop;
import com.torrarex.fomobility.db.RelMeetingCrop;
import com.torrarex.fomobility.db.RelMeetingCropProduct;
import com.torrarex.fomobility.gsonutil.CampaignListExclusionStrategy;
import com.torrarex.fomobility.services.FollowUpService;
import com.torrarex.fomobility.services.SendMeetingToServerService;
import com.torrarex.fomobility.utils.ActivityUtils;
import com.torrarex.fomobility.utils.CalendarUtils;
import com.torrarex.fomobility.webentities.WeCropGrown;
import com.torrarex.fomobility.webentities.WeDate;
import com.torrarex.fomobility.webentities.WeMeeting;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A DAO interface with Meeting table
 */
public class MeetingDAO {

    private static final String TAG = MeetingDAO.class.getSimpleName();
    private OrmLiteSqliteOpenHelper dbHelper;
    /**
     * Shared Meeting DAO used by most methods; it stays null if the lookup in the constructor
     * fails, because the constructor only logs the SQLException.
     */
    private Dao<Meeting, Long> meetingCreationDAO;
    /**
     * Loads Farmer and Crop rows by id or resource id for the graph-building reads.
     */
    private BaseDAO baseDAO;

    public MeetingDAO(OrmLiteSqliteOpenHelper helper) {
        dbHelper = helper;
        baseDAO = new BaseDAO(dbHelper);
        try {
            meetingCreationDAO = dbHelper.getDao(Meeting.class);
        } catch (SQLException ex) {
            XLog.Log.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Fetch all meeting list
     */
    public List<Meeting> getAllMeetingList() throws SQLException {
        List<Meeting> meetingList = null;
        // With no where clause, the prepared query selects every row in the meeting table.
        Dao<Meeting, Long> meetingDao = dbHelper.getDao(Meeting.class);
        QueryBuilder<Meeting, Long> queryBuilder = meetingDao.queryBuilder();
        PreparedQuery<Meeting> preparedQuery = queryBuilder.prepare();
        meetingList = meetingDao.query(preparedQuery);
        return meetingList;
    }

    /**
     * Get recent meeting with an entity. As well as latest persisted meeting can also be from a different entity. So it is necessary to find
     * recent meeting with the certain meet to entity.
     *
     * @param idEntityToMeet
     * @return
     * @throws SQLException
     */
    public Meeting getRecentMeeting(long idEntityToMeet) throws SQLException {
        Meeting recentMeeting = null;
        // This local DAO shadows the field, so the method still works even when the constructor's
        // lookup failed.
        Dao<Meeting, Long> meetingCreationDAO = dbHelper.getDao(Meeting.class);
        QueryBuilder<Meeting, Long> queryBuilder = meetingCreationDAO.queryBuilder();
        Where<Meeting, Long> where = queryBuilder.where();
        where.eq("id_entity", idEntityToMeet);
        where.and().eq("meeting_type", BeatPlanType.ONE_TO_ONE.toString());
        queryBuilder.setWhere(where);
        // The descending sort runs from year down to second, so the first row is the latest
        // meeting; for example, 2 March 10:05 comes before 2 March 09:59.
        queryBuilder.orderBy("year", false);
        queryBuilder.orderBy("month", false);
        queryBuilder.orderBy("day", false);
        queryBuilder.orderBy("hr", false);
        queryBuilder.orderBy("minute", false);
        queryBuilder.orderBy("second", false);
        PreparedQuery<Meeting> preparedQuery = queryBuilder.prepare();
        // queryForFirst returns null when the entity has no one-to-one meeting.
        recentMeeting = meetingCreationDAO.queryForFirst(preparedQuery);
        return recentMeeting;
    }

    /**
     * Get all rel farmer cropModels by farmer id. As well as fetch rel meeting crops, products
     *
     * @param farmerId
     * @return
     * @throws SQLException
     */
    public List<RelFarmerCrop> getRelFarmerCropsByFarmerId(long farmerId) throws SQLException {
        // The farmer is loaded once and attached to every returned link, so callers see the same
        // Farmer instance on each row.
        Farmer farmer = baseDAO.getModelById(farmerId, Farmer.class);
        Dao<RelFarmerCrop, Long> relFarmerCropDAO = dbHelper.getDao(RelFarmerCrop.class);
        QueryBuilder<RelFarmerCrop, Long> queryBuilder = relFarmerCropDAO.queryBuilder();
        queryBuilder.where().eq("id_farmer", farmerId);

        Dao<RelMeetingCrop, Long> relMeetingCropDAO = dbHelper.getDao(RelMeetingCrop.class);
        // This builder is reused across loop iterations; each call to where() starts a new clause,
        // so every pass filters only by the current crop link's id.
        QueryBuilder<RelMeetingCrop, Long> meetingCropBuilder = relMeetingCropDAO.queryBuilder();
        PreparedQuery<RelMeetingCrop> preparedQuery;

        List<RelFarmerCrop> rows = relFarmerCropDAO.query(queryBuilder.prepare());
        for (RelFarmerCrop relFarmerCrop : rows) {
            relFarmerCrop.setFarmer(farmer);
            // The link row holds only the meeting-crop id, so the full RelMeetingCrop is fetched
            // and then filled with its Crop and products before it replaces the bare reference.
            meetingCropBuilder.where().eq("_id", relFarmerCrop.getRelCrop().getId());
            preparedQuery = meetingCropBuilder.prepare();
            RelMeetingCrop relMeetingCrop = relMeetingCropDAO.queryForFirst(preparedQuery);
            Crop crop = baseDAO.getModelById(relMeetingCrop.getCrop().getId(), Crop.class);
            relMeetingCrop.setCrop(crop);

            List<RelMeetingCropProduct> relMeetingCropRProducts = getRelProductByRelCrop(relMeetingCrop.getId());
            relMeetingCrop.setProducts(relMeetingCropRProducts);

            relFarmerCrop.setRelCrop(relMeetingCrop);
        }
        return rows;
    }

    /**
     * Get all crops of a farmer from farmer
     *
     * @param farmerId
     * @return
     * @throws SQLException
     */
    public List<RelMeetingCrop> getCropsByFarmer(Long farmerId) throws SQLException {
        Dao<RelFarmerCrop, Long> relFarmerCropDAO = dbHelper.getDao(RelFarmerCrop.class);
        QueryBuilder<RelFarmerCrop, Long> farmerCropQueryBuilder = relFarmerCropDAO.queryBuilder();
        farmerCropQueryBuilder.where().eq("id_farmer", farmerId);
        // The method works in two passes: it resolves each farmer-crop link to its full
        // RelMeetingCrop, then replaces each one's crop reference with the full Crop row. The
        // result keeps the order of the link query.
        List<RelFarmerCrop> relFarmerCropList = relFarmerCropDAO.query(farmerCropQueryBuilder.prepare());
        List<RelMeetingCrop> relMeetingCropList = new ArrayList<>();

        Dao<RelMeetingCrop, Long> meetingCropDAO = dbHelper.getDao(RelMeetingCrop.class);
        QueryBuilder<RelMeetingCrop, Long> meetingCropQueryBuilder = meetingCropDAO.queryBuilder();
        for (RelFarmerCrop relFarmerCrop : relFarmerCropList) {
            meetingCropQueryBuilder.where().eq("_id", relFarmerCrop.getRelCrop().getId());
            // A missing meeting-crop row adds null to the list, and the second loop then
            // dereferences it.
            relMeetingCropList.add(meetingCropDAO.queryForFirst(meetingCropQueryBuilder.prepare()));
        }

        Dao<Crop, Long> cropDAO = dbHelper.getDao(Crop.class);
        QueryBuilder<Crop, Long> cropQueryBuilder = cropDAO.queryBuilder();
        for (RelMeetingCrop relMeetingCrop : relMeetingCropList) {
            cropQueryBuilder.where().eq("_id", relMeetingCrop.getCrop().getId());
            relMeetingCrop.setCrop(cropDAO.queryForFirst(cropQueryBuilder.prepare()));
        }

        return relMeetingCropList;
    }

    /**
     * Get rel farmer crop with farmer and rel crop
     *
     * @param farmerId
     * @param cropId
     * @return
     * @throws SQLException
     */
    public RelFarmerCrop getRelFarmerCrop(long farmerId, long cropId) throws SQLException {
        Dao<RelFarmerCrop, Long> relFarmerDAO = dbHelper.getDao(RelFarmerCrop.class);
        QueryBuilder<RelFarmerCrop, Long> relFarmerQb = relFarmerDAO.queryBuilder();

        // The where clauses on the Farmer and RelMeetingCrop builders narrow the RelFarmerCrop
        // query through ORMLite joins on their foreign keys.
        QueryBuilder<Farmer, Long> farmerqb = dbHelper.<Dao<Farmer, Long>, Farmer>getDao(Farmer.class).queryBuilder();
        Where<Farmer, Long> where = farmerqb.where();
        where.eq("_id", farmerId);
        farmerqb.setWhere(where);

        QueryBuilder<RelMeetingCrop, Long> cropqb = dbHelper.<Dao<RelMeetingCrop, Long>, RelMeetingCrop>getDao(RelMeetingCrop.class).queryBuilder();
        Where<RelMeetingCrop, Long> cropWhere = cropqb.where();
        cropWhere.eq("id_crop", cropId);
        cropqb.setWhere(cropWhere);

        relFarmerQb.join(cropqb);
        relFarmerQb.join(farmerqb);
        // Returns the first link whose farmer has this id and whose meeting crop references this
        // crop id, or null if none matches.
        return relFarmerQb.queryForFirst();
    }

    /**
     * Get rel farmer crop by id
     *
     * @param id
     * @return
     * @throws SQLException
     */
    public RelFarmerCrop getRelFarmerCropById(long id) throws SQLException {
        Dao<RelFarmerCrop, Long> relFarmerDAO = dbHelper.getDao(RelFarmerCrop.class);
        return relFarmerDAO.queryForId(id);
    }

    /**
     * Persist this meeting and its crops, products.
     *
     * @param meeting
     * @param ctx
     * @throws SQLException
     */
    public void persist(final Meeting meeting, Context ctx) throws SQLException {
        // The "sort_products" preference is set to true the first time any meeting is saved this
        // way and is left alone afterwards.
        if (!((Boolean) FoMobSharedPrefs.getInstance().get("sort_products", false))) {
            FoMobSharedPrefs.getInstance().add("sort_products", true);
        }
        // Persistence runs before the intent is built, so the id put into the intent is read after
        // the meeting row has been created.
        persistMeeting(meeting);
        updatePriority(meeting);
        // GPS is switched on before the provider check below, so "meeting_gps" reports the
        // provider state after that call.
        ActivityUtils.turnGPSOn(ctx);
        Intent intent = new Intent(ctx, SendMeetingToServerService.class);
        LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        intent.putExtra("meeting_id", meeting.getId());
        // The service receives only the meeting id and this GPS flag; it has to reload the meeting
        // itself.
        intent.putExtra("meeting_gps", locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        ctx.startService(intent);
    }


    public void persistMeeting(final Meeting meeting) throws SQLException {
        // Meeting Crop
        Dao<RelMeetingCrop, Long> relMeetingCropDao = dbHelper.getDao(RelMeetingCrop.class);

        // The meeting row is created first so that each RelMeetingCrop can reference it, and each
        // crop row is created before persistProductList so that its products can point at it.
        meetingCreationDAO.create(meeting);
        List<RelMeetingCrop> crops = meeting.getCrops();
        if (crops != null) {
            for (RelMeetingCrop relMeetingCrop : crops) {
                relMeetingCrop.setMeeting(meeting);
                relMeetingCropDao.create(relMeetingCrop);
                persistProductList(relMeetingCrop);
            }
        }

        // increase count
        if (CalendarUtils.getFortnightOfMeeting(meeting.getDay(), meeting.getMonth(), meeting.getYear())) {
            updateGlobalCount(1, meeting.getMeetingType());
        }
    }

    public void persistFarmerCrops(Farmer farmer) throws SQLException {
        Dao<RelFarmerCrop, Long> relFarmerCropDao = dbHelper.getDao(RelFarmerCrop.class);
        Dao<RelMeetingCrop, Long> relMeetingCropDao = dbHelper.getDao(RelMeetingCrop.class);
        List<RelFarmerCrop> farmerCrops = farmer.getCrops();
        if (farmerCrops != null) {
            for (RelFarmerCrop relFarmerCrop : farmerCrops) {
                relFarmerCrop.setFarmer(farmer);
                RelMeetingCrop relMeetingCrop = relFarmerCrop.getRelCrop();
                // The existing link is looked up by farmer id and crop id to decide whether to
                // insert a new RelFarmerCrop or overwrite the saved one.
                RelFarmerCrop savedRelFarmerCrop = getRelFarmerCrop(farmer.getId(), relMeetingCrop.getCrop().getId());
                // A new RelMeetingCrop, with its products, is created every time, even when the
                // farmer already has this crop. The link then points at the new row.
                relMeetingCropDao.create(relMeetingCrop);
                relFarmerCrop.setRelCrop(relMeetingCrop);
                persistProductList(relMeetingCrop);
                if (savedRelFarmerCrop == null) {
                    relFarmerCropDao.create(relFarmerCrop);
                } else {
                    // Copying the saved id makes update() overwrite the existing link row instead
                    // of adding a second one for the same farmer and crop.
                    relFarmerCrop.setId(savedRelFarmerCrop.getId());
                    relFarmerCropDao.update(relFarmerCrop);
                }
            }
        }
    }

    /**
     * Just persist and dont bother for ranking and tracking
     *
     * @param meeting
     * @throws SQLException
     */
    public void persist(final Meeting meeting) throws SQLException {
        persistMeeting(meeting);
    }

    /**
     * Persist a demo meeting, update priorities, store its follow up and send it to the server.
     *
     * @param meeting
     * @param ctx
     * @throws SQLException
     */
    public void persistDemo(final Meeting meeting, Context ctx, int male, int female, int farmer) throws SQLException {
        // Same sequence as persist(meeting, ctx), except that it stores the follow-up with the
        // male, female and farmer counts, and it neither turns GPS on nor touches the
        // "sort_products" flag.
        persistMeeting(meeting);
        updatePriority(meeting);
        FollowUpService followUpService = new FollowUpService(ctx);
        followUpService.persistFollowUp(meeting, male, female, farmer);
        Intent intent = new Intent(ctx, SendMeetingToServerService.class);
        LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        intent.putExtra("meeting_id", meeting.getId());
        intent.putExtra("meeting_gps", locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        ctx.startService(intent);
    }

    /**
     * Nothing is deleted locally here; the link is serialized to JSON, with
     * CampaignListExclusionStrategy applied, and handed to SendMeetingToServerService under the
     * key "rel farmer crop string" together with the GPS flag.
     */
    public void deleteFarmerCrop(Context ctx, RelFarmerCrop relFarmerCrop) {
        Intent intent = new Intent(ctx, SendMeetingToServerService.class);
        LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        intent.putExtra("meeting_gps", locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        intent.putExtra("rel farmer crop string", new GsonBuilder().setExclusionStrategies(new CampaignListExclusionStrategy()).create().toJson(relFarmerCrop));
        ctx.startService(intent);
    }

    /**
     * Each crop and each product in the meeting has its priority raised by one and is saved
     * straight away. A crop or product that appears in several entries is raised once per entry.
     */
    public void updatePriority(Meeting meeting) throws SQLException {
        Dao<Product, Long> productDao = dbHelper.getDao(Product.class);
        Dao<Crop, Long> cropDao = dbHelper.getDao(Crop.class);
        // meeting.getCrops() and each getProducts() are iterated without null checks, so callers
        // must pass non-null lists.
        for (RelMeetingCrop relCrop : meeting.getCrops()) {
            Crop crop = relCrop.getCrop();
            if (crop != null) {
                crop.setPriority(resetCropPriority(crop.getPriority() + 1L, cropDao));
                cropDao.update(crop);
            }
            for (RelMeetingCropProduct relProduct : relCrop.getProducts()) {
                Product product = relProduct.getProduct();
                if (product != null) {
                    product.setPriority(resetProductPriority(product.getPriority() + 1L, productDao));
                    productDao.update(product);
                }
            }
        }
    }

    /**
     * When the incremented priority reaches Long.MAX_VALUE - 1, the value wraps to Long.MIN_VALUE
     * + 1 and Long.MIN_VALUE is stored under "product_priority". For example, 9223372036854775805
     * + 1 returns -9223372036854775807, while any smaller value is returned unchanged.
     */
    private Long resetProductPriority(Long currentPriority, Dao<Product, Long> productDao) throws SQLException {
        if (currentPriority.longValue() == 9223372036854775806L) {
            UpdateBuilder<Product, Long> updateBuilder = productDao.updateBuilder();
            updateBuilder.where().eq("product_priority", Long.MIN_VALUE);
            updateBuilder.update();
            FoMobSharedPrefs.getInstance().add("product_priority", Long.MIN_VALUE);
            currentPriority = Long.MIN_VALUE + 1;
        }
        return currentPriority;
    }

    /**
     * Works the same way as resetProductPriority, but runs the update on the crop table and stores
     * Long.MIN_VALUE under "crop_priority".
     */
    private Long resetCropPriority(Long currentPriority, Dao<Crop, Long> cropDao) throws SQLException {
        if (currentPriority.longValue() == 9223372036854775806L) {
            UpdateBuilder<Crop, Long> updateBuilder = cropDao.updateBuilder();
            updateBuilder.where().eq("crop_priority", Long.MIN_VALUE);
            updateBuilder.update();
            FoMobSharedPrefs.getInstance().add("crop_priority", Long.MIN_VALUE);
            currentPriority = Long.MIN_VALUE + 1;
        }
        return currentPriority;
    }


    /**
     * Increases the fortnight counter for the given meeting type and stores the progress.
     *
     * @param type
     */
    private void updateGlobalCount(String type) {

        // The progress list is created on demand, so the get(0) below always has an entry to read.
        if (FoMobilityApplication.getProgressBeatPlans().size() == 0) {
            FoMobilityApplication.createProgressBeatPlans();
        }

        BeatPlan beatPlan = FoMobilityApplication.getProgressBeatPlans().get(0);

        if (beatPlan != null) {
            if (type.equals(BeatPlanType.ONE_TO_ONE.toString())) {
                beatPlan.setFarmerCount(beatPlan.getFarmerCount() + 1);
            } else if (type.equals(BeatPlanType.RETAILER_VISIT.toString())) {
                beatPlan.setRetailerCount(beatPlan.getRetailerCount() + 1);
            } else if (type.equals(BeatPlanType.FIELD_DAY.toString())) {
                beatPlan.setFieldCount(beatPlan.getFieldCount() + 1);
            } else if (type.equals(BeatPlanType.ORGANISED_MEETING.toString())) {
                beatPlan.setOrganizedCount(beatPlan.getOrganizedCount() + 1);
            } else if (type.equals(BeatPlanType.UNORGANISED_MEETING.toString())) {
                beatPlan.setUnorganizedCount(beatPlan.getUnorganizedCount() + 1);
            } else if (type.equals(BeatPlanType.DEMO.toString())) {
                beatPlan.setDemoCount(beatPlan.getDemoCount() + 1);
            }

            // After each increment the whole progress list is re-serialized into "fortnight_data".
            // A type that matches no branch leaves the counts unchanged but still rewrites the
            // JSON.
            FoMobSharedPrefs.getInstance().add("fortnight_data", new Gson().toJson(FoMobilityApplication.getProgressBeatPlans()));
        }

    }

    /**
     * Increases the proper counter; the count is not used.
     *
     * @param count
     * @param type
     */
    private void updateGlobalCount(int count, String type) {
        updateGlobalCount(type);
    }

    public void update(Meeting meeting) throws SQLException {
        // Writes every column of the meeting row by its id; crop and product links are not
        // touched.
        meetingCreationDAO.update(meeting);
    }

    public Meeting getMeetingById(Long meetingId) throws SQLException {
        return meetingCreationDAO.queryForId(meetingId);
    }

    public Meeting getModelByResourceId(Long resourceId) throws SQLException {
        QueryBuilder<Meeting, Long> queryBuilder = meetingCreationDAO.queryBuilder();
        Where<Meeting, Long> where = queryBuilder.where();
        where.eq("resource_id", resourceId);
        queryBuilder.setWhere(where);
        // Finds the local meeting by the id the server assigned, or returns null if no row
        // matches.
        return queryBuilder.queryForFirst();
    }

    /**
     * Persist products of a specific meeting crop
     *
     * @param relMeetingCrop
     * @throws SQLException
     */
    public void persistProductList(RelMeetingCrop relMeetingCrop) throws SQLException {
        Dao<RelMeetingCropProduct, Long> relMeetingCropProductLongDao = dbHelper.getDao(RelMeetingCropProduct.class);
        List<RelMeetingCropProduct> relMeetingCropProductList = relMeetingCrop.getProducts();
        if (relMeetingCropProductList != null) {
            for (RelMeetingCropProduct relMeetingCropProduct : relMeetingCropProductList) {

                // Each product row is pointed at its meeting-crop row before insert. That row must
                // already be created so that its id is set.
                relMeetingCropProduct.setMeeting(relMeetingCrop);
                relMeetingCropProductLongDao.create(relMeetingCropProduct);
            }
        }
    }

    /**
     * Returns one Crop for each meeting-crop row of the meeting, in query order. A crop id with no
     * Crop row adds null.
     */
    public List<Crop> getCropsByMeeting(Long meetingId) throws SQLException {
        Dao<RelMeetingCrop, Long> relMeetingCropDAO = dbHelper.getDao(RelMeetingCrop.class);
        QueryBuilder<RelMeetingCrop, Long> meetingCropQueryBuilder = relMeetingCropDAO.queryBuilder();
        meetingCropQueryBuilder.where().eq("id_meeting", meetingId);
        List<RelMeetingCrop> relMeetingCropList = relMeetingCropDAO.query(meetingCropQueryBuilder.prepare());
        List<Crop> cropList = new ArrayList<>();
        Dao<Crop, Long> cropDAO = dbHelper.getDao(Crop.class);
        QueryBuilder<Crop, Long> cropQueryBuilder = cropDAO.queryBuilder();
        for (RelMeetingCrop relMeetingCrop : relMeetingCropList) {
            cropQueryBuilder.where().eq("_id", relMeetingCrop.getCrop().getId());
            Crop crop = cropDAO.queryForFirst(cropQueryBuilder.prepare());
            cropList.add(crop);
        }
        return cropList;
    }

    public List<RelMeetingCrop> getRelCropsByMeetingId(Long meetingId) throws SQLException {
        Dao<RelMeetingCrop, Long> relMeetingCropDAO = dbHelper.getDao(RelMeetingCrop.class);
        QueryBuilder<RelMeetingCrop, Long> meetingCropQueryBuilder = relMeetingCropDAO.queryBuilder();
        meetingCropQueryBuilder.where().eq("id_meeting", meetingId);
        List<RelMeetingCrop> relMeetingCropList = relMeetingCropDAO.query(meetingCropQueryBuilder.prepare());
        Dao<Crop, Long> cropDAO = dbHelper.getDao(Crop.class);
        QueryBuilder<Crop, Long> cropQueryBuilder = cropDAO.queryBuilder();
        for (RelMeetingCrop relMeetingCrop : relMeetingCropList) {
            // The crop builder is reused; each where() call replaces the previous id filter before
            // the query is prepared.
            cropQueryBuilder.where().eq("_id", relMeetingCrop.getCrop().getId());
            Crop crop = cropDAO.queryForFirst(cropQueryBuilder.prepare());
            relMeetingCrop.setCrop(crop);
        }
        return relMeetingCropList;
    }

    public List<RelMeetingCropProduct> getRelProductByRelCrop(Long relMeetingCropId) throws SQLException {
        Dao<RelMeetingCropProduct, Long> relMeetingCropProductDAO = dbHelper.getDao(RelMeetingCropProduct.class);
        QueryBuilder<RelMeetingCropProduct, Long> meetingCropProductQueryBuilder = relMeetingCropProductDAO.queryBuilder();
        meetingCropProductQueryBuilder.where().eq("id_meeting_crop", relMeetingCropId);
        List<RelMeetingCropProduct> relMeetingCropProductList = relMeetingCropProductDAO.query(meetingCropProductQueryBuilder.prepare());
        Dao<Product, Long> productDAO = dbHelper.getDao(Product.class);
        QueryBuilder<Product, Long> productQueryBuilder = productDAO.queryBuilder();
        for (RelMeetingCropProduct relMeetingCropProduct : relMeetingCropProductList) {
            Where<Product, Long> where = productQueryBuilder.where();
            // Rows without a product are returned as they are. The others have their bare product
            // reference replaced by the full Product row.
            if (relMeetingCropProduct.getProduct() != null) {
                where.eq("_id", relMeetingCropProduct.getProduct().getId());
                relMeetingCropProduct.setProduct(productDAO.queryForFirst(productQueryBuilder.prepare()));
            }
        }
        return relMeetingCropProductList;
    }

    public double getAcres(Long meetingId, Long cropId) throws SQLException {
        Dao<RelMeetingCrop, Long> relMeetingCropDAO = dbHelper.getDao(RelMeetingCrop.class);
        QueryBuilder<RelMeetingCrop, Long> meetingCropQueryBuilder = relMeetingCropDAO.queryBuilder();
        Where<RelMeetingCrop, Long> where = meetingCropQueryBuilder.where();
        where.eq("id_meeting", meetingId);
        where.and().eq("id_crop", cropId);
        RelMeetingCrop relMeetingCrop = meetingCropQueryBuilder.queryForFirst();
        // Uses the first row that matches both meeting and crop; having no such row is not handled
        // here.
        return relMeetingCrop.getAcre();
    }

    /**
     * Get the products of a meeting for a specific crop
     *
     * @param meetingId
     * @param cropId
     * @return
     * @throws SQLException
     */
    public List<Product> getProductsByMeetingCrop(Long meetingId, Long cropId) throws SQLException {

        QueryBuilder<RelMeetingCrop, Long> meetingCropQueryBuilder = dbHelper.<Dao<RelMeetingCrop, Long>, RelMeetingCrop>getDao(RelMeetingCrop.class).queryBuilder();

        QueryBuilder<Crop, Long> cropQueryBuilder = dbHelper.<Dao<Crop, Long>, Crop>getDao(Crop.class).queryBuilder();
        Where<Crop, Long> cropWhere = cropQueryBuilder.where();
        cropWhere.eq("_id", cropId);
        cropQueryBuilder.setWhere(cropWhere);

        QueryBuilder<Meeting, Long> meetingQB = dbHelper.<Dao<Meeting, Long>, Meeting>getDao(Meeting.class).queryBuilder();
        Where<Meeting, Long> meetingWhere = meetingQB.where();
        meetingWhere.eq("_id", meetingId);
        meetingQB.setWhere(meetingWhere);

        // Joining on both builders limits the meeting-crop rows to those of this meeting and this
        // crop.
        meetingCropQueryBuilder.join(meetingQB);
        meetingCropQueryBuilder.join(cropQueryBuilder);

        QueryBuilder<Product, Long> productQueryBuilder = dbHelper.<Dao<Product, Long>, Product>getDao(Product.class).queryBuilder();
        QueryBuilder<RelMeetingCropProduct, Long> relMeetingCropProductQueryBuilder = dbHelper.<Dao<RelMeetingCropProduct, Long>, RelMeetingCropProduct>getDao(RelMeetingCropProduct.class).queryBuilder();


        relMeetingCropProductQueryBuilder.join(meetingCropQueryBuilder);

        // The chain runs product, then meeting-crop-product, then meeting-crop, so the query
        // returns the Product rows linked through those matched meeting-crop rows.
        productQueryBuilder.join(relMeetingCropProductQueryBuilder);

        return productQueryBuilder.query();

    }

    /**
     * Get all meetings of a specific month according to cycle
     *
     * @param month
     * @param year
     * @return
     * @throws SQLException
     */
    public List<Meeting> getMeetings(int month, int year) throws SQLException {
        // Keeps meetings whose day lies between the running cycle's first and last dates, and
        // whose month and year equal the arguments.
        QueryBuilder<Meeting, Long> meetingQueryBuilder = meetingCreationDAO.queryBuilder();
        Where<Meeting, Long> where = meetingQueryBuilder.where();

        // under the cycle
        where.between("day", CalendarUtils.getFirstDateForRunningCycle(), CalendarUtils.getLastDateForRunningCycle());
        where.and().eq("month", month).and().eq("year", year);
        meetingQueryBuilder.setWhere(where);
        return meetingCreationDAO.query(meetingQueryBuilder.prepare());
    }

    /**
     * Cursor over meetings and their products within the running cycle of a month
     *
     * @param month
     * @param year
     * @return
     */
    public Cursor getProductwiseMeetingCursor(int month, int year) {
        // DISTINCT returns one row per meeting, type and product, even if the same product appears
        // under several crops of one meeting. The caller must close the returned cursor.
        String sql = "SELECT DISTINCT meeting._id,meeting.meeting_type, rel_mcp.id_product FROM meeting as meeting " +
                "INNER JOIN rel_meeting_crop as rel_mc ON meeting._id= rel_mc.id_meeting " +
                "INNER JOIN rel_meeting_crop_product as rel_mcp ON rel_mc._id= rel_mcp.id_meeting_crop " +
                "WHERE meeting.day BETWEEN " + " " + CalendarUtils.getFirstDateForRunningCycle() + " AND " + " " + CalendarUtils.getLastDateForRunningCycle() +
                " AND meeting.month= " + month + " AND meeting.year= " + year;
        return dbHelper.getWritableDatabase().rawQuery(sql, null);
    }

    /**
     * Cursor over demo meetings and their products between two dates
     *
     * @param startDate
     * @param endDate
     * @return
     */
    public Cursor getProductwiseDemoMeetingCursor(final WeDate startDate, final WeDate endDate) {
        // Builds an IN subquery that keeps demo meetings between two WeDate values. The subquery's
        // closing parenthesis is appended by the year clause, so that clause must always come
        // last.
        String sql = "SELECT meeting._id,  rel_mcp.id_product FROM meeting as meeting " +
                "INNER JOIN rel_meeting_crop as rel_mc ON meeting._id= rel_mc.id_meeting " +
                "INNER JOIN rel_meeting_crop_product as rel_mcp ON rel_mc._id= rel_mcp.id_meeting_crop " +
                "WHERE meeting.meeting_type = '" + BeatPlanType.DEMO.toString() + "'" +
                "AND meeting._id IN ";

        // When the end day is before the start day in a different month, the day range is split.
        // For example, start 25 of month 3 and end 5 of month 4 gives day BETWEEN 25 AND 31 OR day
        // BETWEEN 1 AND 5.
        if (endDate.getDate() < startDate.getDate() && startDate.getMonth() != endDate.getMonth()) {
            sql = sql + "( SELECT meetings._id FROM meeting as meetings WHERE ( meetings.day BETWEEN " + startDate.getDate() + " AND 31 OR meetings.day BETWEEN 1 AND " + endDate.getDate() + " )";
        } else {
            sql = sql + "( SELECT meetings._id FROM meeting as meetings WHERE meetings.day BETWEEN  " + startDate.getDate() + " AND  " + endDate.getDate();
        }

        // For a later end month the range is contiguous, such as 3 to 4. A smaller end month, as
        // when December runs into January, gives month BETWEEN 12 AND 12 OR BETWEEN 0 AND 1.
        if (startDate.getMonth() == endDate.getMonth()) {
            sql = sql + " AND meetings.month = " + startDate.getMonth();
        } else {
            if (endDate.getMonth() > startDate.getMonth()) {
                sql = sql + " AND meetings.month BETWEEN " + startDate.getMonth() + " AND " + endDate.getMonth();
            } else {
                sql = sql + " AND ( meetings.month BETWEEN " + startDate.getMonth() + " AND 12";
                sql = sql + " OR meetings.month BETWEEN 0 AND " + endDate.getMonth() + " )";
            }
        }

        // Across years any year in the span is accepted, so each of the day, month and year
        // conditions is tested on its own rather than as one combined date.
        if (startDate.getYear() != endDate.getYear()) {
            sql = sql + " AND meetings.year BETWEEN " + startDate.getYear() + " AND " + endDate.getYear() + " )";
        } else {
            sql = sql + " AND meetings.year = " + startDate.getYear() + " )";
        }

        XLog.Log.e(TAG, sql);

        // The returned cursor holds the meeting id and product id columns; closing it is left to
        // the caller.
        return dbHelper.getWritableDatabase().rawQuery(sql, null);
    }

    public List<BeatPlan> getPerformance() throws SQLException {
        return Collections.emptyList();
    }


    public void countMeetings() {
        // Counts every meeting of the current month into the progress BeatPlan by reading the raw
        // cursor behind an ORMLite iterator, then loading each row by id to get its type.
        Cursor cursor = null;
        try {
            Dao<Meeting, Long> meetingDao = dbHelper.getDao(Meeting.class);
            CloseableIterator<Meeting> objects;
            int month = CalendarUtils.getCurrentMonth();
            QueryBuilder<Meeting, Long> meetingQueryBuilder = meetingDao.queryBuilder();
            Where<Meeting, Long> where = meetingQueryBuilder.where();
            where.eq("month", month);
            meetingQueryBuilder.setWhere(where);
            objects = meetingDao.iterator(meetingQueryBuilder.prepare());
            if (objects != null) {
                AndroidDatabaseResults results = (AndroidDatabaseResults) objects.getRawResults();
                if (results != null) {
                    // The cursor is left null if the iterator or its raw results are missing, and
                    // then no counting happens.
                    cursor = results.getRawCursor();
                }
            }
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        if (cursor != null) {
            int index = cursor.getColumnIndex("_id");
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // Each row triggers a separate queryForId. An exception on any row stops
                        // the loop, which is logged, and the finally block still closes the
                        // cursor.
                        String typeOfMeeting = getMeetingById(cursor.getLong(index)).getMeetingType();
                        meetingCount(typeOfMeeting);

                    } while (cursor.moveToNext());

                }
            } catch (Exception e) {
                XLog.Log.e(TAG, e.getMessage(), e);
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Increases the progress counter matching the meeting type
     *
     * @param meetingType
     */
    private void meetingCount(String meetingType) {
        // Unlike updateGlobalCount, this neither creates the progress list when it is empty nor
        // saves the counts to preferences, so callers must ensure an entry exists.
        BeatPlan beatPlan = FoMobilityApplication.getProgressBeatPlans().get(0);
        if (BeatPlanType.ONE_TO_ONE.toString().equals(meetingType)) {
            beatPlan.setFarmerCount(beatPlan.getFarmerCount() + 1);
        } else if (BeatPlanType.DEMO.toString().equals(meetingType)) {
            beatPlan.setDemoCount(beatPlan.getDemoCount() + 1);
        } else if (BeatPlanType.FIELD_DAY.toString().equals(meetingType)) {
            beatPlan.setFieldCount(beatPlan.getFieldCount() + 1);
        } else if (BeatPlanType.ORGANISED_MEETING.toString().equals(meetingType)) {
            beatPlan.setOrganizedCount(beatPlan.getOrganizedCount() + 1);
        } else if (BeatPlanType.UNORGANISED_MEETING.toString().equals(meetingType)) {
            beatPlan.setUnorganizedCount(beatPlan.getUnorganizedCount() + 1);
        } else if (BeatPlanType.RETAILER_VISIT.toString().equals(meetingType)) {
            beatPlan.setRetailerCount(beatPlan.getRetailerCount() + 1);
        }
    }

    /**
     * Builds the full meeting graph. The entity to meet is replaced by the full Farmer, the
     * village is taken from the farmer's location geo, and the crops are filled with their
     * products. It assumes the meeting and its farmer both exist.
     */
    public Meeting getCompleteMeetingById(long meetingId) throws SQLException {
        BaseDAO baseDAO = new BaseDAO(dbHelper);
        Meeting meeting = meetingCreationDAO.queryForId(meetingId);
        Farmer farmer = baseDAO.getModelById(meeting.getEntityToMeet().getId(), Farmer.class);
        meeting.setEntityToMeet(farmer);
        meeting.setVillage(farmer.getLocation().getGeo());
        List<RelMeetingCrop> relCropsByMeetingId = getRelCropsByMeetingId(meetingId);
        if (relCropsByMeetingId != null) {
            for (RelMeetingCrop relMeetingCrop : relCropsByMeetingId) {
                List<RelMeetingCropProduct> relMeetingCropProductList = getRelProductByRelCrop(relMeetingCrop.getId());
                relMeetingCrop.setProducts(relMeetingCropProductList);
            }
            meeting.setCrops(relCropsByMeetingId);
        }
        return meeting;
    }

    public Product getProductByCode(String productCode) throws SQLException {
        Dao<Product, Long> productDAO = dbHelper.getDao(Product.class);
        QueryBuilder<Product, Long> productQB = productDAO.queryBuilder();
        Where<Product, Long> where = productQB.where();
        where.eq("product_code", productCode);
        productQB.setWhere(where);
        // Returns the first product with this code, or null.
        return productQB.queryForFirst();
    }

    public void deleteRelFarmerCrop(RelFarmerCrop relFarmerCrop) throws SQLException {
        Dao<RelFarmerCrop, Long> relFarmerCropDAO = dbHelper.getDao(RelFarmerCrop.class);
        relFarmerCropDAO.delete(relFarmerCrop);
    }

    public void updateRelFarmerCrop(RelFarmerCrop relFarmerCrop) throws SQLException {
        Dao<RelFarmerCrop, Long> relFarmerCropDAO = dbHelper.getDao(RelFarmerCrop.class);
        relFarmerCropDAO.update(relFarmerCrop);
    }

    /**
     * Records the server's ids on the local rows after a sync. It returns null when the meeting
     * cannot be read or updated, and the updated meeting otherwise.
     */
    public Meeting updateMeetingOnCallBack(Long id, WeMeeting weMeeting) {
        XLog.Log.e(TAG, new Gson().toJson(weMeeting));
        Meeting meeting = null;
        try {
            meeting = getMeetingById(id);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
            return null;
        }
        // The server id becomes the meeting's resource id, which getModelByResourceId later
        // searches on.
        meeting.setResourceId(weMeeting.getId());

        try {
            update(meeting);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
            return null;
        }

        // Only one-to-one meetings carry crop links to map. Each server crop is matched to a local
        // Crop by resource id, and the farmer's link for it receives the server crop-grown id.
        if (meeting.getMeetingType().equalsIgnoreCase(BeatPlanType.ONE_TO_ONE.toString())) {
            try {
                List<WeCropGrown> cropGrownVisitList = weMeeting.getCropGrownVisitList();
                if (cropGrownVisitList != null && !cropGrownVisitList.isEmpty()) {
                    for (WeCropGrown crop : cropGrownVisitList) {
                        Crop rawCrop = baseDAO.getModelByResourceId(crop.getCrop().getId(), Crop.class);
                        RelFarmerCrop relFarmerCrop = getRelFarmerCrop(meeting.getEntityToMeet().getId(), rawCrop.getId());
                        if (relFarmerCrop != null) {
                            relFarmerCrop.setResourceId(crop.getId());
                        }
                        updateRelFarmerCrop(relFarmerCrop);
                    }
                }
            } catch (SQLException ex) {
                // A failure on any crop stops the remaining crops but does not fail the call; the
                // meeting is still returned.
                XLog.Log.e(TAG, ex.getMessage(), ex);
            }
        }

        return meeting;
    }
}
