/*
 * Fetches the stored version record for an application name through an ORMLite DAO whose query
 * builder is built once and reused.
 */
package com.torrarex.fomobility.dao;

import com.elvishew.xlog.XLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.torrarex.fomobility.db.AppVersion;

import java.sql.SQLException;

public class AppVersionDAO extends BaseDAO {

	private static final String TAG = AppVersionDAO.class.getSimpleName();
	private Dao<AppVersion, String> dao;
	private QueryBuilder<AppVersion, String> qb;

	public AppVersionDAO(OrmLiteSqliteOpenHelper dbHelper) {
		super(dbHelper);
		try {
			dao = dbHelper.getDao(AppVersion.class);
			qb = dao.queryBuilder();
		} catch (SQLException e) {
			XLog.Log.e(TAG, e.getMessage(), e);
		}
	}

	public AppVersion getAppVersionDetails(String appName) {

		AppVersion appVersionDetails = null;

		try {
			// Filters on the app column and returns the first matching row, or null when there is
			// none or when any exception, including a failed DAO setup, is logged.
			qb.where().eq("app", appName);

			appVersionDetails = dao.queryForFirst(qb.prepare());

		} catch (Exception e) {
			XLog.e("Some error occurred " + e.getMessage(), e);
		}

		return appVersionDetails;
	}
}
