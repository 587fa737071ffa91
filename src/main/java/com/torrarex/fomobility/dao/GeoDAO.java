/*
 * Loads Geo rows at the district, tehsil and village levels, and the ids of the locations inside a
 * village. District and tehsil lists come with their whole subtree attached by findChildGeo, which
 * follows id_parent_geography recursively with one query per node. The four level lists pass
 * through sortList, which orders only the top level by name, ignoring case.
 */
package com.torrarex.fomobility.dao;

import android.database.Cursor;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.torrarex.fomobility.constant.GeoType;
import com.torrarex.fomobility.db.Geo;
import com.torrarex.fomobility.db.Location;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeoDAO extends BaseDAO {
    public GeoDAO(OrmLiteSqliteOpenHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * Districts with their children loaded recursively; only the returned top-level list is
     * sorted, and the children keep query order.
     */
    public List<Geo> getDistrictList() throws SQLException {
        Dao<Geo, Long> geoDao = getDbHelper().getDao(Geo.class);
        QueryBuilder<Geo, Long> queryBuilder = geoDao.queryBuilder();
        Where where = queryBuilder.where();
        where.eq("geo_type", GeoType.DISTRICT.toString());
        queryBuilder.setWhere(where);
        List<Geo> geoList = geoDao.query(queryBuilder.prepare());
        for (Geo geo : geoList) {
            geo.setChildGeographies(findChildGeo(geo));
        }
        return sortList(geoList);
    }

    /**
     * Ids of the Location rows whose id_geo equals villageCode, read directly from the raw
     * cursor's _id column; the list is empty when none match. The finally block closes the
     * iterator on every path, including a thrown exception.
     */
    public List<Long> getLocationsByVillage(Long villageCode) throws SQLException {
        Dao<Location, Long> locationDao = getDbHelper().getDao(Location.class);
        QueryBuilder<Location, Long> queryBuilder = locationDao.queryBuilder();
        Where where = queryBuilder.where();
        where.eq("id_geo", villageCode);
        queryBuilder.setWhere(where);
        List<Long> dataList = new ArrayList<>();
        CloseableIterator<Location> locationIterator = locationDao.iterator(queryBuilder.prepare());
        try {
        Cursor rawCursor = null;
        if (locationIterator != null) {
            AndroidDatabaseResults databaseResults = (AndroidDatabaseResults) locationIterator.getRawResults();
            if(databaseResults!= null)
                rawCursor = databaseResults.getRawCursor();
        }

        // moveToFirst returns false on an empty result, which skips the loop and returns the empty
        // list.
        if (rawCursor.moveToFirst()) {
            rawCursor.moveToFirst();
            do {
                int columnIndex = rawCursor.getColumnIndexOrThrow("_id");
                dataList.add(rawCursor.getLong(columnIndex));
            } while (rawCursor.moveToNext());
        }
        return dataList;
        } finally {
            if (locationIterator != null) {
                locationIterator.closeQuietly();
            }
        }
    }
    /**
     * Same as getDistrictList, for the tehsil level.
     */
    public List<Geo> getTehsilList() throws SQLException {
            Dao<Geo, Long> geoDao = getDbHelper().getDao(Geo.class);
            QueryBuilder<Geo, Long> geoQb = geoDao.queryBuilder();
            Where where = geoQb.where();
            where.eq("geo_type", GeoType.TEHSIL.toString());
            geoQb.setWhere(where);
            List<Geo> geoList = geoDao.query(geoQb.prepare());
            for (Geo geo1 : geoList) {
                geo1.setChildGeographies(findChildGeo(geo1));
            }
            return sortList(geoList);
    }

    /**
     * Villages, active or not, without their children, sorted by name.
     */
    public List<Geo> getVillageList() throws SQLException {
        Dao<Geo, Long> geoDao = getDbHelper().getDao(Geo.class);
        QueryBuilder<Geo, Long> geoQb = geoDao.queryBuilder();
        Where where = geoQb.where();
        where.eq("geo_type", GeoType.VILLAGE.toString());
        geoQb.setWhere(where);
        return sortList(geoDao.query(geoQb.prepare()));
    }

    public List<Geo> getActiveVillageList() throws SQLException {
        Dao<Geo, Long> geoDao = getDbHelper().getDao(Geo.class);
        QueryBuilder<Geo, Long> geoQb = geoDao.queryBuilder();
        Where where = geoQb.where();
        where.eq("geo_type", GeoType.VILLAGE.toString()).and().eq("active", true);
        geoQb.setWhere(where);
        return sortList(geoDao.query(geoQb.prepare()));
    }

    /**
     * Looks up by primary key, so villageCode here is the row id, not geo_code; null when there is
     * no such row.
     */
    public Geo getDetailVillage(Long villageCode) throws SQLException {
        Dao<Geo, Long> geoDao = getDbHelper().getDao(Geo.class);
        return geoDao.queryForId(villageCode);
    }

    /**
     * First Geo of any level whose geo_code matches, or null.
     */
    public Geo getGeoByCode(String villageCode) throws SQLException{
        Dao<Geo, Long> geoDao = getDbHelper().getDao(Geo.class);
        QueryBuilder<Geo, Long> queryBuilder = geoDao.queryBuilder();
        Where where = queryBuilder.where();
        where.eq("geo_code", villageCode);
        queryBuilder.setWhere(where);
        return geoDao.queryForFirst(queryBuilder.prepare());
    }

    /**
     * Direct children of parentGeo, each with its own children filled in. The recursion stops at
     * geos with no children, so its depth equals the depth of the hierarchy.
     */
    public List<Geo> findChildGeo(Geo parentGeo) throws SQLException {
        Dao<Geo, Long> geoDao = getDbHelper().getDao(Geo.class);
        QueryBuilder<Geo, Long> queryBuilder = geoDao.queryBuilder();
        Where where = queryBuilder.where();
        where.eq("id_parent_geography", parentGeo.getId());
        queryBuilder.setWhere(where);
        List<Geo> geoList = geoDao.query(queryBuilder.prepare());
        if (geoList != null) {
            for (Geo geo : geoList) {
                geo.setChildGeographies(findChildGeo(geo));
            }
        }
        return geoList;
    }

    /**
     * Sorts geoList in place by name without regard to case and returns the same list; for
     * example, "akola" comes before "Bhor". An empty list is returned untouched.
     */
    public List<Geo> sortList(List<Geo> geoList){
        if (!geoList.isEmpty()) {
            Collections.sort(geoList, new Comparator<Geo>() {
                @Override
                public int compare(Geo lhs, Geo rhs) {
                    return lhs.getGeographyName().compareToIgnoreCase(rhs.getGeographyName());
                }
            });
        }
        return geoList;
    }
}
