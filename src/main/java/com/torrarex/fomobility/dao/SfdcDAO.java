/*
 * Fetches recent open cases for a village, either as a list of one case type ordered by date or as
 * a count across all types. Both methods fetch the DAO and a new query builder on each call and
 * store them in the fields. They apply the same date window and the same null checks on resolved,
 * sales_lead and fo_action. SQL errors are thrown to the caller.
 */
package com.torrarex.fomobility.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.torrarex.fomobility.constant.CaseType;
import com.torrarex.fomobility.db.SfdcIssue;
import com.torrarex.fomobility.utils.CalendarUtils;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

public class SfdcDAO extends BaseDAO {

	private Dao<SfdcIssue, Long> dao;
	private QueryBuilder<SfdcIssue, Long> queryBuilder;

	public SfdcDAO(OrmLiteSqliteOpenHelper dbHelper) {
		super(dbHelper);
	}


	public List<SfdcIssue> getCaseListByTypeAndGeo(CaseType caseType, long villageId) throws SQLException {

		Calendar calendar = Calendar.getInstance();

		// The window start is built from today's day of month minus seven, with the current month
		// and year. On the 20th of a month it passes 13, and CalendarUtils converts the result to
		// milliseconds.
		long startDate = CalendarUtils.getMilliesFromDate(calendar.get(Calendar.DATE) - 7, calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));

		dao = getDbHelper().getDao(SfdcIssue.class);
		queryBuilder = dao.queryBuilder();

		// The case type is compared as its toString() text. A row counts only when resolved,
		// sales_lead and fo_action are all null.
		queryBuilder.where()
				.eq("case_type", caseType.toString())
				.and()
				.eq("id_village", villageId)
				.and()
				.ge("case_date", startDate)
				.and()
				.isNull("resolved")
				.and()
				.isNull("sales_lead")
				.and()
				.isNull("fo_action");

		queryBuilder.orderBy("case_date", true);
		return dao.query(queryBuilder.prepare());
	}

	/**
	 * Applies the same filters as getCaseListByTypeAndGeo without the case type and returns the
	 * row count from countOf.
	 */
	public Long getCountOfCaseListByTypeAndGeo(long villageId) throws SQLException {

		Calendar calendar = Calendar.getInstance();

		long startDate = CalendarUtils.getMilliesFromDate(calendar.get(Calendar.DATE) - 7, calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));

		dao = getDbHelper().getDao(SfdcIssue.class);
		queryBuilder = dao.queryBuilder();

		queryBuilder.where()
				.eq("id_village", villageId)
				.and()
				.ge("case_date", startDate)
				.and()
				.isNull("resolved")
				.and()
				.isNull("sales_lead")
				.and()
				.isNull("fo_action");

		queryBuilder.orderBy("case_date", true);
		return queryBuilder.countOf();
	}
}
