/*
 * Finds the link row between a Pronutriva activity and a pest, turning the pest's resource id into
 * its local id before it queries the link table.
 */
package com.torrarex.fomobility.dao;

import com.elvishew.xlog.XLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.torrarex.fomobility.db.Pest;
import com.torrarex.fomobility.db.PronutrivaApplicationPestRel;

import java.sql.SQLException;

public class ApplicationPestRelDAO extends BaseDAO {

	private static final String TAG = ApplicationPestRelDAO.class.getSimpleName();
	private Dao<PronutrivaApplicationPestRel, String> dao;
	private QueryBuilder<PronutrivaApplicationPestRel, String> qb;

	public ApplicationPestRelDAO(OrmLiteSqliteOpenHelper dbHelper) {
		super(dbHelper);
		try {
			dao = dbHelper.getDao(PronutrivaApplicationPestRel.class);
			qb = dao.queryBuilder();
		} catch (SQLException e) {
			XLog.Log.e(TAG, e.getMessage(), e);
		}
	}

	public PronutrivaApplicationPestRel getApplicationPestRel(Long activityId, Long pestResourceId) {
		PronutrivaApplicationPestRel activityPestRel = null;

		try {
			// The caller passes the pest's resource id, but the link table stores the local id, so
			// the pest is looked up first; if no pest has that resource id, pest is null and getId
			// throws, and the catch turns that into a null result.
			Pest pest = new BaseDAO(getDbHelper()).getModelByResourceId(pestResourceId, Pest.class);

			qb.where()
					.eq("pronutriva_activity_id", activityId)
					.and()
					.eq("pest_id", pest.getId());

			activityPestRel = dao.queryForFirst(qb.prepare());
		} catch (Exception e) {
			XLog.e("Some error occurred " + e.getMessage(), e);
		}

		return activityPestRel;
	}

}
