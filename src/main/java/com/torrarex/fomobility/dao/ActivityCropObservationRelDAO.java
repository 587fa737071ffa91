/*
 * Looks up the link row joining a Pronutriva activity to a crop observation, using an ORMLite DAO
 * and query builder that are created once in the constructor and reused by every lookup.
 */
package com.torrarex.fomobility.dao;

import com.elvishew.xlog.XLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.torrarex.fomobility.db.PronutrivaCropObservationRel;

import java.sql.SQLException;

public class ActivityCropObservationRelDAO extends BaseDAO
{

	private static final String TAG = ActivityCropObservationRelDAO.class.getSimpleName();
	private Dao<PronutrivaCropObservationRel, String> dao;
	private QueryBuilder<PronutrivaCropObservationRel, String> qb;

	/**
	 * If the DAO cannot be created, the error is only logged and dao and qb stay null, so later
	 * lookups end in the catch and return null.
	 */
	public ActivityCropObservationRelDAO(OrmLiteSqliteOpenHelper dbHelper) {
		super(dbHelper);
		try {
			dao = dbHelper.getDao(PronutrivaCropObservationRel.class);
			qb = dao.queryBuilder();
		} catch (SQLException e) {
			XLog.Log.e(TAG, e.getMessage(), e);
		}
	}

	public PronutrivaCropObservationRel getCropObservationRel(Long activityId, Long cropObservationId)
	{
		PronutrivaCropObservationRel activityCropObservationRel = null;

		try
		{
			// Both ids must match; the first matching row is returned, or null when there is none
			// or an error is caught.
			qb.where()
					.eq("pronutriva_activity_id", activityId)
					.and()
					.eq("crop_observation_id", cropObservationId);

			activityCropObservationRel = dao.queryForFirst(qb.prepare());
		}
		catch (Exception e)
		{
			XLog.e("Some error occurred " + e.getMessage(), e);
		}

		return activityCropObservationRel;
	}

}
