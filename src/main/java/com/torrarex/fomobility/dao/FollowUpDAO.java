/*
 * Reads and writes FollowUp rows with ORMLite, and most queries share the one query builder qb.
 * Each query replaces qb's where clause, but orderings added with orderBy stay on qb until
 * reset(), which only the meeting-chain lookups call. A meeting's follow-ups form a chain: the
 * first has no id_prev_follow_up, and each later one points at its predecessor. The village
 * queries split incomplete follow-ups around a time into upcoming and missed, and swap each one's
 * demo for the meeting loaded through MeetingDAO.
 */
package com.torrarex.fomobility.dao;

import com.elvishew.xlog.XLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.torrarex.fomobility.db.FollowUp;
import com.torrarex.fomobility.utils.CalendarUtils;

import java.sql.SQLException;
import java.util.List;

public class FollowUpDAO {
    private static final String TAG = FollowUpDAO.class.getSimpleName();
    private Dao<FollowUp, Long> dao;
    /**
     * Shared by the query methods; like dao, it stays null if getDao fails in the constructor.
     */
    private QueryBuilder<FollowUp, Long> qb;
    /**
     * Kept so a MeetingDAO can be built when follow-ups need their full meeting.
     */
    private OrmLiteSqliteOpenHelper dbHelper;

    public FollowUpDAO(OrmLiteSqliteOpenHelper dbHelper) {
        try {
            this.dao = dbHelper.getDao(FollowUp.class);
            this.qb = dao.queryBuilder();
        } catch (SQLException se) {
            XLog.Log.e(TAG, se.getMessage(), se);
        }
        this.dbHelper = dbHelper;
    }

    /**
     * Incomplete follow-ups in geoId at or after fromTime, earliest first.
     */
    public List<FollowUp> getUpComingFollowUpByVillageCode(long fromTime, Long geoId) throws SQLException {
        Where<FollowUp, Long> where = qb.where();
        where.ge("follow_up_time", fromTime)
                .and()
                .eq("id_geo", geoId)
                .and()
                .isNull("complete");
        qb.setWhere(where);
        qb.orderBy("follow_up_time", true);
        List<FollowUp> followUpList = qb.query();
        if(followUpList != null) {
            MeetingDAO meetingDAO = new MeetingDAO(dbHelper);
            for (FollowUp followUp : followUpList) {
                // Replaces the demo reference with the meeting from getCompleteMeetingById, looked
                // up by the demo's id.
                followUp.setDemo(meetingDAO.getCompleteMeetingById(followUp.getDemo().getId()));
            }
        }

        return followUpList;
    }

    /**
     * Every follow-up with follow_up_time in [fromTime, toTime], bounds inclusive, completed or
     * not, in any geo.
     */
    public List<FollowUp> getFollowUps(Long fromTime, Long toTime) throws SQLException {
        Where<FollowUp, Long> where = qb.where();
        where.between("follow_up_time", fromTime, toTime);
        qb.setWhere(where);
        qb.orderBy("follow_up_time", true);
        return qb.query();
    }

    /**
     * Both bounds are inclusive, so a follow-up timed exactly at fromTime shows up both here and
     * in getUpComingFollowUpByVillageCode for the same fromTime.
     */
    public List<FollowUp> getMissedFollowUpByVillageCode(long minTime, long fromTime, Long geoId) throws SQLException {
        Where<FollowUp, Long> where = qb.where();
        where.ge("follow_up_time", minTime)
                .and()
                .le("follow_up_time", fromTime)
                .and()
                .eq("id_geo", geoId)
                .and()
                .isNull("complete");
        qb.setWhere(where);
        qb.orderBy("follow_up_time", true);
        List<FollowUp> followUpList = qb.query();
        if(followUpList != null) {
            MeetingDAO meetingDAO = new MeetingDAO(dbHelper);
            for (FollowUp followUp : followUpList) {
                followUp.setDemo(meetingDAO.getCompleteMeetingById(followUp.getDemo().getId()));
            }
        }
        return followUpList;
    }

    /**
     * Chain head for the meeting, taking the lowest _id if there are several; reset() clears the
     * where clause and the orderings left on qb by earlier calls.
     */
    public FollowUp getFollowUpByMeetingId(long meetingId) throws SQLException {
        qb.reset();
        Where<FollowUp, Long> where = qb.where();
        where.eq("id_demo", meetingId)
                .and()
                .isNull("id_prev_follow_up");
        qb.setWhere(where);
        qb.orderBy("_id", true);
        return qb.queryForFirst();
    }

    /**
     * The follow-up whose id_prev_follow_up is currFollowUp's id, or null at the end of the chain.
     */
    public FollowUp getNextFollowUp(FollowUp currFollowUp) throws SQLException {
        qb.reset();
        Where<FollowUp, Long> where = qb.where();
        where.eq("id_prev_follow_up", currFollowUp.getId());
        qb.setWhere(where);
        qb.orderBy("_id", true);
        return qb.queryForFirst();
    }

    public void persist(FollowUp followUp) throws SQLException {
        dao.create(followUp);
    }

    public void update(FollowUp followUp) throws SQLException {
        dao.update(followUp);
    }

    /**
     * Counts completed follow-ups (complete not null) with a fresh builder, so qb's state does not
     * affect the count.
     */
    public int getFollowUpCountByMeetingId(long meetingId) throws SQLException {
        return (int)dao.queryBuilder().where()
                .eq("id_demo", meetingId)
                .and()
                .isNotNull("complete")
                .countOf();
    }

    /**
     * Matches follow_up_time equal to today's local midnight, which is how follow-up dates are
     * stored. Returns -1 if the query fails.
     */
    public int getCountOfDailyFollowUps(){
        int count=-1;
        Long localTime = CalendarUtils.getCurrentTimeInMillies();
        try{
            Where<FollowUp, Long> where=qb.where();
            where.eq("follow_up_time", localTime)
                    .and()
                    .isNull("complete");
            qb.setWhere(where);
            count = Long.valueOf(qb.countOf()).intValue();
        }catch (SQLException sq){
            XLog.Log.e(TAG,sq.getMessage(),sq);
        }

        return count;
    }

    public FollowUp getFollowUpById(long followUpId) throws SQLException{
        // Null when no follow-up has that id.
        return dao.queryForId(followUpId);
    }
}
