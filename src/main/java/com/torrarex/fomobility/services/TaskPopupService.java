/*
 * Works out today's to-do counts for the logged-in user and opens DialogActivity with them as an
 * int array extra. getDailyTarget fills nine slots. Slots 0-5 spread the gap between the current
 * fortnight's beat-plan targets and achieved progress over the days left. Slots 6-8 hold today's
 * field-day invites, organised-meeting invites and follow-ups. Whether a beat plan was found is
 * kept in a static flag that isNoBeatPlan exposes.
 */
package com.torrarex.fomobility.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dao.BeatPlanDAO;
import com.torrarex.fomobility.dao.FollowUpDAO;
import com.torrarex.fomobility.dao.InvitationDAO;
import com.torrarex.fomobility.db.BeatPlan;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.ui.DialogActivity;
import com.torrarex.fomobility.ui.InvitationFieldDay;
import com.torrarex.fomobility.utils.CalendarUtils;

import java.sql.SQLException;
import java.util.List;

public class TaskPopupService extends IntentService {

    private static final String TAG = TaskPopupService.class.getSimpleName();

    public static final String DAILY_TARGET = "dailyTargetArray";
    /**
     * Static, so it outlives the service instance; it is reset to false on every getDailyTarget
     * call and set true only when no beat plan exists for the current fortnight.
     */
    private static boolean noBeatPlan;
    private BeatPlan targetBeatPlan;
    private BeatPlanDAO beatPlanDAO;
    private InvitationDAO invitationDAO;
    private FollowUpDAO followUpDAO;
    private Context appContext;

    public TaskPopupService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        try {

            FoMobSharedPrefs prefs = FoMobSharedPrefs.getInstance();

            // Computed before the login check, so the database queries run even for a logged-out
            // user.
            int dailyTarget[] = getDailyTarget();

            if (prefs.isUserLoggedIn() && dailyTarget != null) {

                appContext = getApplicationContext();

                Intent targetActivity = new Intent(appContext, DialogActivity.class);
                // Needed because the activity is started from an application context rather than
                // from an activity.
                targetActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                targetActivity.putExtra(DAILY_TARGET, dailyTarget);

                startActivity(targetActivity);
            }

        } catch (Exception ex) {
            // Any failure, from the queries or the launch, is logged at info level and no dialog
            // is shown.
            XLog.Log.i(TAG, ex.getMessage(), ex);
        }
    }

    private int[] getDailyTarget() {


        noBeatPlan = false;
        // Slots 0-5 keep -1 when there is no beat plan.
        int[] to_do_tasks = {-1,-1,-1,-1,-1,-1,-1,-1,-1};

        long employeeId = FoMobilityApplication.getAppOwner().getId();

        List<BeatPlan> achievedBeatPlans = FoMobilityApplication.getProgressBeatPlans();
        // Progress comes from the first list entry; its counts are subtracted from the targets
        // below.
        BeatPlan achievedBeatPlan = achievedBeatPlans.get(0);

        beatPlanDAO = new BeatPlanDAO(FoMobilityApplication.getDatabase());
        try {
            targetBeatPlan = beatPlanDAO.getBeatPlanByEmployeeIdAndFortnight(employeeId,
                    CalendarUtils.getCurrentFortnight());
        } catch (SQLException e) {
            // Only logged; targetBeatPlan keeps its earlier value, null for a new instance, which
            // leads to the no-plan return.
            XLog.Log.e(TAG, e.getMessage(), e);
        }

        // Slots 6-8 are filled before the beat-plan check, so they are returned even without a
        // plan.
        to_do_tasks[6] = (getCountOfInviteOnDayByType(InvitationFieldDay.FIELD_DAY));
        to_do_tasks[7] = (getCountOfInviteOnDayByType(InvitationFieldDay.ORG_MEETING));
        to_do_tasks[8] = (getCountOfFollowUpsOnDay());

        if (targetBeatPlan == null) {
            noBeatPlan = true;
        return to_do_tasks;
        }

        // On a zero-days-left day the whole remaining gap is due today, and the division below is
        // skipped.
        if (CalendarUtils.getDaysLeftInCurrentFortnight() == 0) {
            to_do_tasks[0] = targetBeatPlan.getFarmerCount() - achievedBeatPlan.getFarmerCount();
            to_do_tasks[1] = targetBeatPlan.getDemoCount() - achievedBeatPlan.getDemoCount();
            to_do_tasks[2] = targetBeatPlan.getOrganizedCount() - achievedBeatPlan.getOrganizedCount();
            to_do_tasks[3] = targetBeatPlan.getUnorganizedCount() - achievedBeatPlan.getUnorganizedCount();
            to_do_tasks[4] = targetBeatPlan.getFieldCount() - achievedBeatPlan.getFieldCount();
            to_do_tasks[5] = targetBeatPlan.getRetailerCount() - achievedBeatPlan.getRetailerCount();
        } else {
            // Integer division truncates: target 30, achieved 10, 3 days left gives 20/3 = 6; an
            // exceeded target gives a negative count.
            to_do_tasks[0] = (targetBeatPlan.getFarmerCount() - achievedBeatPlan.getFarmerCount())
                    / CalendarUtils.getDaysLeftInCurrentFortnight();
            to_do_tasks[1] = (targetBeatPlan.getDemoCount() - achievedBeatPlan.getDemoCount())
                    / CalendarUtils.getDaysLeftInCurrentFortnight();
            to_do_tasks[2] = (targetBeatPlan.getOrganizedCount() - achievedBeatPlan.getOrganizedCount())
                    / CalendarUtils.getDaysLeftInCurrentFortnight();
            to_do_tasks[3] = (targetBeatPlan.getUnorganizedCount() - achievedBeatPlan.getUnorganizedCount())
                    / CalendarUtils.getDaysLeftInCurrentFortnight();
            to_do_tasks[4] = (targetBeatPlan.getFieldCount() - achievedBeatPlan.getFieldCount())
                    / CalendarUtils.getDaysLeftInCurrentFortnight();
            to_do_tasks[5] = (targetBeatPlan.getRetailerCount() - achievedBeatPlan.getRetailerCount())
                    / CalendarUtils.getDaysLeftInCurrentFortnight();
        }


        return to_do_tasks;
    }

    private int getCountOfInviteOnDayByType(Integer inviteType) {
        invitationDAO = new InvitationDAO(FoMobilityApplication.getDatabase());
        return invitationDAO.getCountOfDailyInviteByType(inviteType);
    }

    private int getCountOfFollowUpsOnDay() {
        followUpDAO = new FollowUpDAO(FoMobilityApplication.getDatabase());
        return followUpDAO.getCountOfDailyFollowUps();
    }


    public static boolean isNoBeatPlan() {
        return noBeatPlan;
    }
}
