/*
 * Finds media rows in three ways: one row of a given media type for an activity, the rows of an
 * activity with upload_status false, or one row by its row id. All three share the query builder
 * from the constructor and replace its where clause on each call. Failures are logged and give
 * null or an empty list.
 */
package com.torrarex.fomobility.dao;

import com.elvishew.xlog.XLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.torrarex.fomobility.db.PronutrivaMedia;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PronutrivaMediaDAO extends BaseDAO {

    private final String TAG = getClass().getSimpleName();

    private Dao<PronutrivaMedia, String> dao;
    private QueryBuilder<PronutrivaMedia, String> qb;

    /**
     * This constructor logs through android.util.Log, while the lookups log through XLog. On
     * failure, dao and qb stay null.
     */
    public PronutrivaMediaDAO(OrmLiteSqliteOpenHelper dbHelper) {
        super(dbHelper);
        try {
            dao = dbHelper.getDao(PronutrivaMedia.class);
            qb = dao.queryBuilder();
        } catch (SQLException e) {
            android.util.Log.e(TAG, e.getMessage(), e);
        }
    }

    public PronutrivaMedia getMediaByTypeAndActivityId(String mediaType, Long activityId) {
        PronutrivaMedia media = null;
        try {
            qb.where()
                    .eq("pronutriva_activity_id", activityId)
                    .and()
                    .eq("media_type", mediaType);
            media = dao.queryForFirst(qb.prepare());
        } catch (Exception e) {
            XLog.e("Some error occurred " + e.getMessage(), e);
        }
        return media;
    }

    public List<PronutrivaMedia> getMediaByActivityId(Long activityId) {
        List<PronutrivaMedia> medias = new ArrayList<>();
        try {
            // Rows whose upload_status is true are left out of the list.
            qb.where()
                    .eq("pronutriva_activity_id", activityId)
                    .and()
                    .eq("upload_status", false);
            medias = dao.query(qb.prepare());
        } catch (Exception e) {
            XLog.e("Some error occurred " + e.getMessage(), e);
        }
        return medias;
    }

    public PronutrivaMedia getMediaById(Long mediaId) {
        PronutrivaMedia media = null;
        try {
            // Matches the _id column directly and returns null when no row has that id.
            qb.where()
                    .eq("_id", mediaId);
            media = dao.queryForFirst(qb.prepare());
        } catch (Exception e) {
            XLog.e("Some error occurred " + e.getMessage(), e);
        }
        return media;
    }

}
