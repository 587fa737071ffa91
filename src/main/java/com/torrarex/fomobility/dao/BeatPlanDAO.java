/*
 * Reads an employee's beat plans for the current or previous calendar month and can sum their
 * planned counts into one BeatPlan. All queries share a single query builder created in the
 * constructor, so each method sets a new where clause on it before querying. Months are matched
 * through the month_type column against Calendar.MONTH, which runs from 0 for January to 11 for
 * December.
 */
package com.torrarex.fomobility.dao;

import com.elvishew.xlog.XLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.torrarex.fomobility.db.BeatPlan;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

public class BeatPlanDAO extends BaseDAO {
	private static final String TAG = BeatPlanDAO.class.getSimpleName();
	private Dao<BeatPlan, Long> dao;
	private QueryBuilder<BeatPlan, Long> qb;

	public BeatPlanDAO(OrmLiteSqliteOpenHelper dbHelper) {
		super(dbHelper);
		try {
			dao = dbHelper.getDao(BeatPlan.class);
			qb = dao.queryBuilder();
		} catch (SQLException e) {
			XLog.Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Returns every plan of the employee whose month_type equals the current zero-based month; the
	 * year is not part of the filter.
	 */
	public List<BeatPlan> getBeatPlanByEmployeeId(Long employeeId) throws SQLException {
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH);
		Where<BeatPlan, Long> where = qb.where();
		where.eq("id_employee", employeeId)
				.and()
				.eq("month_type", month);
		qb.setWhere(where);
		return qb.query();
	}

	public BeatPlan getBeatPlanByEmployeeIdAndFortnight(Long employeeId, int fortNight) throws SQLException {
		return getBeatPlanByEmployeeIdAndFortnight(employeeId); // the fortnight is ignored
	}

	/*
	Returns the first beat plan of the employee for the current month
	 */
	public BeatPlan getBeatPlanByEmployeeIdAndFortnight(Long employeeId) throws SQLException {
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH);
		calendar.get(Calendar.DAY_OF_MONTH);

		Where<BeatPlan, Long> where = qb.where();
		where.eq("id_employee", employeeId).and().eq("month_type", month);
		qb.setWhere(where);

		return qb.queryForFirst();
	}

	/**
	 * Sums the demo, farmer, field, organized, retailer and unorganized counts of all the
	 * employee's plans for the current month into a new, unsaved BeatPlan; for instance, plans
	 * with demo counts 2 and 3 give a total demo count of 5.
	 */
	public BeatPlan getBeatPlanForMonthByEmployeeId(Long employeeId) throws SQLException {
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH);
		Where<BeatPlan, Long> where = qb.where();
		where.eq("id_employee", employeeId).and().eq("month_type", month);
		qb.setWhere(where);
		List<BeatPlan> beatPlans = qb.query();
		BeatPlan totalBeatPlan = null;
		// A query that returns no rows still yields the new BeatPlan with nothing added to it;
		// null is returned only when the list itself is null.
		if (beatPlans != null) {
			totalBeatPlan = new BeatPlan();

			for (BeatPlan beatPlan : beatPlans) {
				totalBeatPlan.setDemoCount(totalBeatPlan.getDemoCount() + beatPlan.getDemoCount());
				totalBeatPlan.setFarmerCount(totalBeatPlan.getFarmerCount() + beatPlan.getFarmerCount());
				totalBeatPlan.setFieldCount(totalBeatPlan.getFieldCount() + beatPlan.getFieldCount());
				totalBeatPlan.setOrganizedCount(totalBeatPlan.getOrganizedCount() + beatPlan.getOrganizedCount());
				totalBeatPlan.setRetailerCount(totalBeatPlan.getRetailerCount() + beatPlan.getRetailerCount());
				totalBeatPlan.setUnorganizedCount(totalBeatPlan.getUnorganizedCount() + beatPlan.getUnorganizedCount());
			}
		}
		return totalBeatPlan;
	}

	public BeatPlan getBeatPlanForPreviousMonthByEmployeeId(Long employeeId) throws SQLException {
		Calendar calendar = Calendar.getInstance();
		// Stepping the calendar back one month takes care of the year change: in January the month
		// becomes 11, so the December plans are read.
		calendar.add(Calendar.MONTH, -1);
		int month = calendar.get(Calendar.MONTH);
		Where<BeatPlan, Long> where = qb.where();
		where.eq("id_employee", employeeId).and().eq("month_type", month);
		qb.setWhere(where);
		List<BeatPlan> beatPlans = qb.query();
		BeatPlan totalBeatPlan = null;
		if (beatPlans != null) {
			totalBeatPlan = new BeatPlan();

			for (BeatPlan beatPlan : beatPlans) {
				totalBeatPlan.setDemoCount(totalBeatPlan.getDemoCount() + beatPlan.getDemoCount());
				totalBeatPlan.setFarmerCount(totalBeatPlan.getFarmerCount() + beatPlan.getFarmerCount());
				totalBeatPlan.setFieldCount(totalBeatPlan.getFieldCount() + beatPlan.getFieldCount());
				totalBeatPlan.setOrganizedCount(totalBeatPlan.getOrganizedCount() + beatPlan.getOrganizedCount());
				totalBeatPlan.setRetailerCount(totalBeatPlan.getRetailerCount() + beatPlan.getRetailerCount());
				totalBeatPlan.setUnorganizedCount(totalBeatPlan.getUnorganizedCount() + beatPlan.getUnorganizedCount());
			}
		}
		return totalBeatPlan;
	}
}
