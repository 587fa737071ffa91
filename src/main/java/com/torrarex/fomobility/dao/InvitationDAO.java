/*
 * Counts and lists Invitation rows by their date column through one query builder, qb, which the
 * constructor creates and every method reuses. Each call replaces qb's where clause, while each
 * getAllDailyInvite call adds another ordering that stays on qb.
 */
package com.torrarex.fomobility.dao;

import com.elvishew.xlog.XLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.torrarex.fomobility.db.Invitation;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

public class InvitationDAO extends BaseDAO {
    private static final String TAG = InvitationDAO.class.getSimpleName();
    private Dao<Invitation, Long> dao;
    /**
     * Like dao, this is left null if getDao fails, and the error is only logged.
     */
    private QueryBuilder<Invitation, Long> qb;
    public InvitationDAO(OrmLiteSqliteOpenHelper dbHelper){
        super(dbHelper);
        try {
            this.dao = dbHelper.getDao(Invitation.class);
            this.qb = dao.queryBuilder();
        }catch (SQLException se){
            XLog.Log.e(TAG,se.getMessage(),se);
        }
    }


    /**
     * Counts today's invitations of the given type in the inclusive window, so an invite at 07:30
     * today is not counted. Returns -1 if the query fails.
     */
    public int getCountOfDailyInviteByType(Integer type) {
        int count = -1;

        // The start is set to the top of the eight o'clock hour of the current day.
        // The window runs from 08:00:00.000 to 23:59:59.000.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Long startCalTime= calendar.getTimeInMillis();
        // Only the time fields change, so the end stays on the same day as the start, with
        // MILLISECOND still 0.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        Long endCalTime= calendar.getTimeInMillis();

        try {
            Where<Invitation, Long> where = qb.where();
            where.between("date",startCalTime,endCalTime)
                    .and()
                    .eq("type", type);
            qb.setWhere(where);
            count= Long.valueOf(qb.countOf()).intValue();
        }catch (SQLException sq){
            XLog.Log.e(TAG,sq.getMessage(),sq);
        }

        return count;
    }

    /**
     * Invitations with date in [startTime, endTime], bounds inclusive, oldest first.
     */
    public List<Invitation> getAllDailyInvite(Long startTime, Long endTime) throws SQLException {
        Where<Invitation, Long> where = qb.where();
        where.between("date",startTime,endTime);
        qb.setWhere(where);
        qb.orderBy("date", true);
        return qb.query();
    }



    /**
     * Counts invitations whose date equals calendarSelTime to the millisecond. Returns 0 on
     * failure, unlike the -1 from getCountOfDailyInviteByType.
     */
    public int getCountOfInvitesAtSelectedTime(Long calendarSelTime) {
        int count;
        try {
            Where<Invitation, Long> where = qb.where();
            where.eq("date", calendarSelTime);
            qb.setWhere(where);
            count = Long.valueOf(qb.countOf()).intValue();
        }catch (SQLException sq){
            XLog.Log.e(TAG,sq.getMessage(),sq);
            count=0;
        }
        return count;
    }
}
