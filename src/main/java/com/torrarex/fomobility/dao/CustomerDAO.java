/*
 * Queries and saves farmers and retailers with ORMLite through the helper held by BaseDAO, and
 * hands raw Android cursors or lists to its callers. The village cursor queries build a LIKE
 * filter from the static filterString. notifyListner turns a null filter into "" before any
 * pattern is built. The static entityPresent flag and update listener are shared by every
 * instance. Farmer village lookups first go through isFarmerInVillage, which probes for any
 * matching row, sets entityPresent and then notifies the listener. Retailers are tied to villages
 * through MultiVillageRetailerRel rows, and the save methods write images, addresses and locations
 * before the customer row that refers to them.
 */
package com.torrarex.fomobility.dao;

import android.database.Cursor;

import com.elvishew.xlog.XLog;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.torrarex.fomobility.db.Address;
import com.torrarex.fomobility.db.Employee;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.Image;
import com.torrarex.fomobility.db.Location;
import com.torrarex.fomobility.db.MultiVillageRetailerRel;
import com.torrarex.fomobility.db.Retailer;
import com.torrarex.fomobility.ui.FarmerRetailerOneToOneActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CustomerDAO extends BaseDAO {
    private static final String TAG = CustomerDAO.class.getSimpleName();
    private static final String COMPARE_FACTOR = "%";
    /**
     * Substring matched against name, shop_name or phone by the village cursor queries; because it
     * is static, one value serves every instance.
     */
    private static String filterString;
    /**
     * Set by setCustomerPresent and getRetailersInVillage to say whether their last query found
     * any row; read through isEntityPresent.
     */
    private static boolean entityPresent;
    /**
     * Receives updateView() from notifyListner; it stays set until setUpdateListner replaces it.
     */
    private static FarmerRetailerOneToOneActivity updateListner;

    public CustomerDAO(OrmLiteSqliteOpenHelper dbHelper) {
        super(dbHelper);

    }

    /**
     * Runs before any LIKE pattern is built, so besides refreshing the listener it turns a null
     * filter into "", giving the pattern "%%", which matches any non-null value.
     */
    private void notifyListner(){
        if(updateListner!= null){
            updateListner.updateView();
        }
        if(filterString==null){
            filterString = "";
        }
    }

    /**
     * Restricts queryBuilder to the village's locations, orders it by name ignoring case, and runs
     * it once only to set entityPresent, then notifies the listener. Returns the location ids, or
     * null for villageCode 0, which means no village restriction; the ordering stays on the
     * caller's builder.
     */
    private List<Long> isFarmerInVillage(Long villageCode, Dao<Farmer, Long> farmerDao, QueryBuilder<Farmer, Long> queryBuilder)throws SQLException{
        List<Long> allLocations = null;
        if (villageCode != 0) {
            allLocations = new GeoDAO(getDbHelper()).getLocationsByVillage(villageCode);
        }

        if (farmerDao != null) {
            if (allLocations != null) {
                Where where= queryBuilder.where();
                where.in("id_location", allLocations);
                queryBuilder.setWhere(where);
            }
            queryBuilder.orderByRaw("name COLLATE NOCASE ASC");
            // setCustomerPresent looks at the first row only and closes the cursor, so the flag is
            // true when at least one farmer matches.
            setCustomerPresent(farmerDao.iterator(queryBuilder.prepare()));
        }
        notifyListner();
        return allLocations;
    }

    /**
     * Cursor over farmers whose name or phone contains filterString, limited to the village's
     * locations when villageCode is non-zero, sorted by name. The cursor belongs to the iterator,
     * which is left open, so the caller must close it; null comes back when there is no iterator
     * or no results.
     */
    public Cursor getAllFarmersByVillage(Long villageCode) throws SQLException {
        Dao<Farmer, Long> farmerDao = getDbHelper().getDao(Farmer.class);
        QueryBuilder<Farmer, Long> queryBuilder = farmerDao.queryBuilder();
        List<Long> allLocations = isFarmerInVillage(villageCode,farmerDao,queryBuilder);
        // where() starts a new clause, so the village restriction from isFarmerInVillage is
        // repeated in each branch below.
        Where where = queryBuilder.where();
        try {
            // Each branch pushes two complete clauses for or(2) to join; with filter "ram" and
            // locations [4, 9] the query is (id_location IN (4,9) AND name LIKE '%ram%') OR
            // (id_location IN (4,9) AND phone LIKE '%ram%').
            if (allLocations != null) {
                where.in("id_location", allLocations)
                        .and()
                        .like("name", COMPARE_FACTOR + filterString + COMPARE_FACTOR);
                where.in("id_location", allLocations)
                        .and()
                        .like("phone", COMPARE_FACTOR + filterString + COMPARE_FACTOR);
            } else {
                where.like("name", COMPARE_FACTOR + filterString + COMPARE_FACTOR);
                where.like("phone", COMPARE_FACTOR + filterString + COMPARE_FACTOR);
            }
            // match either the name or the phone clause
            where.or(2);
        }catch (SQLException sq){
            // The error is only logged, and the method still goes on to prepare and run the query.
            XLog.Log.e(TAG,sq.getMessage(),sq);
        }

        queryBuilder.setWhere(where);
        CloseableIterator<Farmer> farmerIterator = null;
        Cursor rawCursor= null;
        if (farmerDao != null && queryBuilder != null) {
            farmerIterator = farmerDao.iterator(queryBuilder.prepare());
        }

        if (farmerIterator != null) {
            AndroidDatabaseResults databaseResults = (AndroidDatabaseResults) farmerIterator.getRawResults();
            if(databaseResults!= null)
                rawCursor = databaseResults.getRawCursor();
        }
        return rawCursor;
    }

    /**
     * Unfiltered cursor over every farmer row; as with getAllFarmersByVillage, the caller closes
     * it.
     */
    public Cursor getAllFarmers() throws SQLException {
        Dao<Farmer, Long> farmerDao = getDbHelper().getDao(Farmer.class);
        CloseableIterator<Farmer> farmerIterator = farmerDao.iterator(farmerDao.queryBuilder().prepare());
        AndroidDatabaseResults databaseResults;
        if (farmerIterator != null) {
            databaseResults = (AndroidDatabaseResults) farmerIterator.getRawResults();
            if(databaseResults!= null)
                return databaseResults.getRawCursor();
            else
                return null;
        } else
            return null;
    }


    /**
     * Duplicate-phone check. With farmerId 0 any farmer holding the phone counts; otherwise only
     * farmers with another id count. Example: if only farmer 5 has the phone, farmerId 5 gives
     * false and farmerId 0 or 7 gives true.
     */
    public boolean isFarmerPresent(String phone, long farmerId) throws SQLException {
        Dao<Farmer, Long> farmerDao = getDbHelper().getDao(Farmer.class);
        QueryBuilder<Farmer, Long> queryBuilder = farmerDao.queryBuilder();
        Where where = queryBuilder.where();
        where.eq("phone", phone);
        queryBuilder.setWhere(where);
        List<Farmer> farmerList = farmerDao.query(queryBuilder.prepare());

        if (farmerId == 0 && (farmerList == null || !farmerList.isEmpty()))
            return true;

        for (Farmer farmer : farmerList) {
            if (farmer.getId() != farmerId)
                return true;
        }

        return false;
    }
    /**
     * Same rule as isFarmerPresent, but only active retailers are compared, so an inactive
     * retailer with the phone never counts.
     */
    public boolean isRetailerPresent(String phone, long retailerId) throws SQLException {
        Dao<Retailer, Long> retailerDao = getDbHelper().getDao(Retailer.class);
        QueryBuilder<Retailer, Long> queryBuilder = retailerDao.queryBuilder();
        Where where = queryBuilder.where();
        where.eq("phone", phone).and().eq("active",true);
        queryBuilder.setWhere(where);
        List<Retailer> retailerList = retailerDao.query(queryBuilder.prepare());

        if (retailerId == 0 && (retailerList == null || !retailerList.isEmpty()))
            return true;

        for (Retailer retailer : retailerList) {
            if (retailer.getId() != retailerId)
                return true;
        }

        return false;
    }

    /**
     * True when any active retailer has the phone, whatever its id.
     */
    public boolean isRetailerPresentInDatabase(String phone) throws SQLException {
        Dao<Retailer, Long> retailerDao = getDbHelper().getDao(Retailer.class);
        QueryBuilder<Retailer, Long> queryBuilder = retailerDao.queryBuilder();
        Where where = queryBuilder.where();
        where.eq("phone", phone).and().eq("active",true);
        queryBuilder.setWhere(where);
        List<Retailer> retailerList = retailerDao.query(queryBuilder.prepare());

        if(retailerList.isEmpty()){
            return false;
        }
        return true;
    }

    /**
     * Resets entityPresent first, so a null iterator leaves it false; the cursor is closed here
     * because only its first row matters.
     */
    private void setCustomerPresent(CloseableIterator farmerIterator){
        entityPresent = false;
        if (farmerIterator != null) {
            AndroidDatabaseResults databaseResults = (AndroidDatabaseResults) farmerIterator.getRawResults();
            Cursor data = databaseResults.getRawCursor();
            if (data.moveToFirst()) {
                entityPresent = true;
            }
            data.close();
        }
    }
    /**
     * Cursor over active retailers linked to the village whose shop name or phone contains
     * filterString. notifyListner runs before the clauses so that filterString is non-null.
     * entityPresent is not touched here, and a failing query is logged and gives null.
     */
    public Cursor getAllRetailersByVillage(Long villageCode) throws SQLException {
        Dao<Retailer, Long> retailerDao = getDbHelper().getDao(Retailer.class);
        QueryBuilder<Retailer, Long> queryBuilder = retailerDao.queryBuilder();
        QueryBuilder<MultiVillageRetailerRel, Long> queryBuilderRel = getDbHelper().<Dao<MultiVillageRetailerRel, Long>, MultiVillageRetailerRel>getDao(MultiVillageRetailerRel.class).queryBuilder();
        queryBuilderRel.where().eq("geo_id", villageCode);
        // Inner join with the relation rows for this geo_id, so only retailers with a link row for
        // the village are returned.
        queryBuilder.join(queryBuilderRel);
        Where where=queryBuilder.where();
        notifyListner();
        try {
            where.like("shop_name", COMPARE_FACTOR + filterString + COMPARE_FACTOR)
                    .and()
                    .eq("active",true);
            where.like("phone", COMPARE_FACTOR + filterString + COMPARE_FACTOR)
                    .and()
                    .eq("active",true);
            // match either the shop name or the phone clause
            where.or(2);
        }catch (SQLException sq){
            XLog.Log.e(TAG,sq.getMessage(),sq);
        }

        CloseableIterator<Retailer> retailerIterator = null;
        Cursor rawCursor= null;
        if (retailerDao != null && queryBuilder != null) {
            try {
                retailerIterator = retailerDao.iterator(queryBuilder.prepare());
            }catch (SQLException sq){
                XLog.Log.e(TAG,sq.getMessage(),sq);
            }
        }

        if (retailerIterator != null) {
            AndroidDatabaseResults databaseResults = (AndroidDatabaseResults) retailerIterator.getRawResults();
            rawCursor = databaseResults.getRawCursor();
        }
        return rawCursor;
    }

    /**
     * Writes the address, location and image before the farmer row. An address or image with id 0
     * is inserted, and one with any other id is updated. The location is only updated, so the
     * farmer must already have a stored location.
     */
    public void updateFarmer(Farmer farmer) throws SQLException {
        BaseDAO baseDAO = new BaseDAO(getDbHelper());
        Dao<Image, Long> imageDao = getDbHelper().getDao(Image.class);

        Location location = farmer.getLocation();
        Address address = farmer.getLocation().getAddress();
        if (address != null && address.getId() == 0) {
            baseDAO.persist(address);
        } else if ( address != null && address.getId() != 0){
            baseDAO.update(address);
        }

        location.setAddress(address);
        baseDAO.update(location);

        Image image = farmer.getImage();
        if (image != null && image.getId() == 0) {
            imageDao.create(image);
        } else if ( image != null && image.getId() != 0){
            imageDao.update(image);
        }

        farmer.getLocation().setAddress(address);
        farmer.setImage(image);
        baseDAO.update(farmer);
    }

    public void updateRetailer(Retailer retailer) throws SQLException {
        update(retailer);
    }

    /**
     * An image with id 0 is inserted and any other image is updated, before the employee row is
     * updated.
     */
    public void updateEmployee(Employee employee) throws SQLException {
        Dao<Image, Long> imageDao = getDbHelper().getDao(Image.class);
        Image image = employee.getImage();
        if (image != null && image.getId() == 0) {
            imageDao.create(image);
        } else {
            imageDao.update(image);
        }
        update(employee);
    }

    public Farmer getFarmerById(long farmerId) throws SQLException {
        return getModelById(farmerId, Farmer.class);
    }

    public Retailer getRetailerById(long retId) throws SQLException {
        return getModelById(retId, Retailer.class);
    }

    /**
     * First farmer with that resource_id, or null when none matches.
     */
    public Farmer getFarmerByResourceId(long resourceId) throws SQLException {
        QueryBuilder<Farmer, Long> farmerQueryBuilder = getDbHelper().<Dao<Farmer, Long>, Farmer>getDao(Farmer.class).queryBuilder();
        Where where = farmerQueryBuilder.where();
        where.eq("resource_id", resourceId);
        farmerQueryBuilder.setWhere(where);
        return farmerQueryBuilder.queryForFirst();
    }

    public Retailer getRetailerByResourceId(long resourceId) throws SQLException {
        QueryBuilder<Retailer, Long> retailerQueryBuilder = getDbHelper().<Dao<Retailer, Long>, Retailer>getDao(Retailer.class).queryBuilder();
        Where where = retailerQueryBuilder.where();
        where.eq("resource_id", resourceId);
        retailerQueryBuilder.setWhere(where);
        return retailerQueryBuilder.queryForFirst();
    }

    public static String getFilterString() {
        return filterString;
    }

    /**
     * Affects every instance at once; a null value becomes "" on the next village query.
     */
    public static void setFilterString(String filterStr) {
        filterString = filterStr;
    }

    /**
     * Reflects only the last call that set it: a farmer village probe or getRetailersInVillage.
     */
    public static boolean isEntityPresent() {
        return entityPresent;
    }

    public static FarmerRetailerOneToOneActivity getUpdateListner() {
        return updateListner;
    }

    public static void setUpdateListner(FarmerRetailerOneToOneActivity fUpdateListner) {
        updateListner = fUpdateListner;
    }

    /**
     * First farmer with the phone, active or not, or null.
     */
    public Farmer getFarmerByContact(String phone) throws SQLException {
        QueryBuilder<Farmer, Long> farmerQueryBuilder = getDbHelper().<Dao<Farmer, Long>, Farmer>getDao(Farmer.class).queryBuilder();
        Where where = farmerQueryBuilder.where();
        where.eq("phone", phone);
        farmerQueryBuilder.setWhere(where);
        return farmerQueryBuilder.queryForFirst();
    }

    /**
     * Unlike isRetailerPresent, this ignores the active flag.
     */
    public Retailer getRetailerByContact(String phone) throws SQLException {
        QueryBuilder<Retailer, Long> retailerQueryBuilder = getDbHelper().<Dao<Retailer, Long>, Retailer>getDao(Retailer.class).queryBuilder();
        Where where = retailerQueryBuilder.where();
        where.eq("phone", phone);
        retailerQueryBuilder.setWhere(where);
        return retailerQueryBuilder.queryForFirst();
    }

    /**
     * The image is inserted only when it has a non-empty actual URI; otherwise it stays on the
     * farmer unsaved. The location is always inserted as a new row, and the farmer is written
     * last.
     */
    public void persistFarmer(Farmer farmer) throws SQLException {
        Dao<Image, Long> imageDao = getDbHelper().getDao(Image.class);
        Image image = farmer.getImage();
        if (image != null && image.getActualURI() != null && !image.getActualURI().isEmpty()) {
            imageDao.create(image);
        }
        farmer.setImage(image);
        Location location = farmer.getLocation();
        persist(location);
        farmer.setLocation(location);

        persist(farmer);
    }

    public void persistRetailer(Retailer retailer) throws SQLException {
        persist(retailer);
    }

    /**
     * Active farmers in the village, or every active farmer for villageCode 0; a failure is logged
     * and gives an empty list. For a non-zero code the list is sorted by name, and entityPresent
     * reflects every farmer there, active or not.
     */
    public List<Farmer> getFarmersInVillage(Long villageCode){
        List<Farmer> farmerlist = new ArrayList<>();
        try {
            Dao<Farmer, Long> farmerDao = getDbHelper().getDao(Farmer.class);
            QueryBuilder<Farmer, Long> queryBuilder = farmerDao.queryBuilder();
            List<Long> allLocations = null;
            if (villageCode != 0) {
                allLocations = isFarmerInVillage(villageCode,farmerDao,queryBuilder);
            }
            // where() replaces the probe's clause; in(...).and() leaves the AND open for the
            // active test that follows.
            Where where = queryBuilder.where();
            if (allLocations != null) {
                where.in("id_location", allLocations)
                        .and();
            }
            where.eq("active",true);
            queryBuilder.setWhere(where);
            farmerlist = farmerDao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            XLog.e("Some error occurred "+e.getMessage(),e);
        }
        return farmerlist;
    }

    /**
     * Active retailers joined to the village through MultiVillageRetailerRel. A failure is logged
     * and leaves the list empty, which also sets entityPresent to false; the listener is not
     * notified.
     */
    public List<Retailer> getRetailersInVillage(Long villageCode){
        List<Retailer> retailerlist =new ArrayList<>();
        try {
            Dao<Retailer, Long> retailerDao = getDbHelper().getDao(Retailer.class);
            QueryBuilder<Retailer, Long> queryBuilder = retailerDao.queryBuilder();

            QueryBuilder<MultiVillageRetailerRel, Long> relationShipQueryBuilder = getDbHelper().<Dao<MultiVillageRetailerRel, Long>, MultiVillageRetailerRel>getDao(MultiVillageRetailerRel.class).queryBuilder();
            relationShipQueryBuilder.where().eq("geo_id", villageCode);
            queryBuilder.where().eq("active",true);
            queryBuilder.join(relationShipQueryBuilder);

            retailerlist = retailerDao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            XLog.e("Some error occurred "+e.getMessage(),e);
        }
        entityPresent = !retailerlist.isEmpty();
        return retailerlist;
    }

    /**
     * Removes only the retailer's village link rows, not the Retailer row. A delete failure is
     * logged and swallowed, while a failure to get the DAO is thrown.
     */
    public void deleteRetailerRecord(Long retailerId) throws SQLException {
        Dao<MultiVillageRetailerRel, Long> retailerVillageRelDao = getDbHelper().getDao(MultiVillageRetailerRel.class);
        try {
            DeleteBuilder<MultiVillageRetailerRel, Long> deleteBuilder = retailerVillageRelDao.deleteBuilder();
            deleteBuilder.where().eq("retailer_id", retailerId);
            deleteBuilder.delete();
        }catch (Exception e){
            XLog.e("deleteDuplicateRetailer: Error - " +e.getMessage());
        }
    }
}
