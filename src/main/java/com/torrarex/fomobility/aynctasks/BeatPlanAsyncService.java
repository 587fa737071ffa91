/*
 * Loads one employee's beat plan from the local database on a background thread and hands six
 * counts to a BeatPlanInterface on the UI thread. The constructor fixes the employee, the data
 * type and a DAO bound to the application database. doInBackground picks the query by data type,
 * and extractBeatPlanData flattens the result into an int array. onPostExecute then passes that
 * array and the same data type to populateBeatPlanData, followed by colorizeSpeedDots.
 */
package com.torrarex.fomobility.aynctasks;

import android.os.AsyncTask;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dao.BeatPlanDAO;
import com.torrarex.fomobility.db.BeatPlan;
import com.torrarex.fomobility.intf.BeatPlanInterface;

import java.sql.SQLException;

/**
 * to extract beat plan data from db
 */
public class BeatPlanAsyncService extends AsyncTask<Void, Void, int []> {

    /**
     * One of the DataType constants; any other value matches no case, so no query runs and every
     * count comes back as -1.
     */
    private int dataType;
    private Long employeeId;
    private BeatPlanDAO beatPlanDAO;
    private BeatPlanInterface beatPlanInterface;
    private BeatPlan selectedBeatPlan;
    private static final String TAG = BeatPlanAsyncService.class.getSimpleName();

    public BeatPlanAsyncService(int dataType , Long employeeId , BeatPlanInterface beatPlanInterface){
        this.dataType = dataType;
        this.employeeId = employeeId;
        this.beatPlanInterface = beatPlanInterface;
        this.beatPlanDAO = new BeatPlanDAO(FoMobilityApplication.getDatabase());
    }

    @Override
    protected int[] doInBackground(Void... params) {

        try {
            switch(dataType){
                case DataType.CURRENT_MONTH_DATA:
                    // Current-month data is read with a fortnight value of 1.
                    selectedBeatPlan = beatPlanDAO.getBeatPlanByEmployeeIdAndFortnight(employeeId,1);
                    break;

                case DataType.PREVIOUS_MONTH_DATA:
                    selectedBeatPlan = beatPlanDAO.getBeatPlanForPreviousMonthByEmployeeId(employeeId);
                    break;
            }

            return extractBeatPlanData(selectedBeatPlan);

        } catch (SQLException e) {
            XLog.Log.e(TAG,e.getMessage(),e);
        }

        // Reached only after a SQLException, so onPostExecute passes null rather than an array to
        // populateBeatPlanData.
        return null;
    }



    /**Extract various counts from BeatPlan
     * @param selectedBeatPlan : beatPlan whose data has to be displayed
     * @return : counts
     */
    private int [] extractBeatPlanData(BeatPlan selectedBeatPlan){

        // Six slots in the order farmer, demo, organized, unorganized, field, retailer; -1 marks a
        // count that was not read, so a missing beat plan yields six -1 values.
        int beatPlanData []=new int[]{-1 , -1 , -1 , -1 , -1 , -1};
        if(selectedBeatPlan!=null) {
            beatPlanData[0] = selectedBeatPlan.getFarmerCount();
            beatPlanData[1] = selectedBeatPlan.getDemoCount();
            beatPlanData[2] = selectedBeatPlan.getOrganizedCount();
            beatPlanData[3] = selectedBeatPlan.getUnorganizedCount();
            beatPlanData[4] = selectedBeatPlan.getFieldCount();
            beatPlanData[5] = selectedBeatPlan.getRetailerCount();
        }else{
            // No BeatPlan found, so all counts stay at -1
            XLog.Log.e(TAG , "No BeatPlan present for the logged in employee.");
        }

        return beatPlanData;
    }


    @Override
    protected void onPostExecute(int[] beatPlanData) {
        beatPlanInterface.populateBeatPlanData(beatPlanData , dataType);
        beatPlanInterface.colorizeSpeedDots(dataType);
    }



    public @interface DataTypes {}

    public interface DataType{
        int CURRENT_MONTH_DATA = 1;
        int PREVIOUS_MONTH_DATA = 2;
    }

}
