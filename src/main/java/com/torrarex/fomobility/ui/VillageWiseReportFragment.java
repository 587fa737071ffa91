/*
 * Builds a village-by-village meeting report for the app owner. A background task loads a map of
 * villages to meeting counts and the owner's beat plan for fortnight 1. It then sums the counts of
 * counted villages and tallies how many villages had each meeting type. On the UI thread those
 * totals become achievement and coverage percentages with coloured indicators, and a list shows
 * one row per village, each column coloured against a per-village rate taken from the targets. The
 * steps share the fragment's fields, so setData must run before calculateValuesAndSetColors, and
 * that must run before any row is drawn.
 */
package com.torrarex.fomobility.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.BeatPlanType;
import com.torrarex.fomobility.dao.BeatPlanDAO;
import com.torrarex.fomobility.db.BeatPlan;
import com.torrarex.fomobility.db.Geo;
import com.torrarex.fomobility.services.ReportMeetingService;
import com.torrarex.fomobility.ui.classes.MeetingReport;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class VillageWiseReportFragment extends Fragment {

	/**
	 * Type strings passed to getRate and getColorForVillageMeetings to choose which per-village
	 * rate a row column is compared against.
	 */
	private static final String ONE_TO_ONE = BeatPlanType.ONE_TO_ONE.toString();
	private static final String DEMO = BeatPlanType.DEMO.toString();
	private static final String ORGANIZED = BeatPlanType.ORGANISED_MEETING.toString();
	private static final String UNORGANIZED = BeatPlanType.UNORGANISED_MEETING.toString();
	private static final String FIELD = BeatPlanType.FIELD_DAY.toString();
	private static final String RETAILER = BeatPlanType.RETAILER_VISIT.toString();
	private static final String TAG = VillageWiseReportFragment.class.getSimpleName();

	/**
	 * Number of villages included in the totals, used as the divisor for rates and coverage. Being
	 * static, one value is shared by every instance of this fragment, and each setData call resets
	 * it.
	 */
	private static double villagesMappedCount = 0;

	private BeatPlan selectedBeatPlan;
	private ReportMeetingService reportService;
	private VillageReportAdapter adapter;
	private LoadData loadTask;

	/**
	 * Expected meetings per counted village for each type: the beat plan target divided by
	 * villagesMappedCount, so a target of 10 across 4 villages gives 2.5. Only
	 * calculateValuesAndSetColors sets them, so they are 0 until it runs.
	 */
	private double rateOfProgressOne2One;
	private double rateOfProgressDemo;
	private double rateOfProgressRetail;
	private double rateOfProgressField;
	private double rateOfProgressUnorg;
	private double rateOfProgressOrg;
	/**
	 * Percent of each target reached, from getFraction, so limited to 0..120 and rounded to two
	 * decimals before display.
	 */
	private double achievementOne2One;
	private double achievementDemo;
	private double achievementRetail;
	private double achievementField;
	private double achievementUnorg;
	private double achievementOrg;
	/**
	 * During setData these hold the number of counted villages with at least one meeting of each
	 * type. calculateValuesAndSetColors then rewrites them in place as a percentage of
	 * villagesMappedCount.
	 */
	private double coverageOne2One;
	private double coverageDemo;
	private double coverageRetail;
	private double coverageField;
	private double coverageUnorg;
	private double coverageOrg;

	/**
	 * Beat plan targets for the fortnight, filled in the background task; they keep their previous
	 * values when no beat plan is found.
	 */
	private double one2oneTarget;
	private double demoTarget;
	private double retailTarget;
	private double fieldTarget;
	private double unorgTarget;
	private double orgTarget;

	/**
	 * Meeting counts summed over counted villages by actualMeetingsCalculation; setData zeroes
	 * them first.
	 */
	private double one2oneActual = 0;
	private double demoActual = 0;
	private double unorgActual = 0;
	private double orgActual = 0;
	private double fieldActual = 0;
	private double retailActual = 0;

	/**
	 * Rounds to at most two decimals. US symbols keep '.' as the decimal separator, so
	 * Double.parseDouble can read the output back whatever the device locale.
	 */
	private DecimalFormat formatter = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));

	public int colorRed;
	public int colorYellow;
	public int colorGreen;

	protected ListView list;

	private long employeeId;
	private LinkedHashMap<Geo, MeetingReport> villageReportData;



	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
        // Fragment's default onCreateView returns null unless a layout id was given to its
        // constructor, so the layout is normally inflated here.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        if(null == v){
            v = inflater.inflate(R.layout.fragment_village_wise_report, container, false);
    	}

    	// Views must be bound before initiate starts the task, since onPostExecute writes to them.
    	initViews(v);
    	initiate();
    	return v;
    }

    @Override
    public void onDestroyView() {
        // A new task is started by onCreateView() when the view is created again.
        if (loadTask != null) {
            // With false the background work is not interrupted, but AsyncTask then skips
            // onPostExecute. The destroyed layout's views are therefore never touched, and the
            // dialog has to be dismissed here instead.
            loadTask.cancel(false);
            if (loadTask.progressDialog != null && loadTask.progressDialog.isShowing()) {
                loadTask.progressDialog.dismiss();
            }
            loadTask = null;
        }
        super.onDestroyView();
    }
    

    private void initViews(View v){
    	unorgAchieve = (TextView) v.findViewById(R.id.achieve_unorg_meet);
        orgAchieve = (TextView) v.findViewById(R.id.achieve_org_meet);
        demoCoverage = (TextView) v.findViewById(R.id.cover_Demo);
        orgIndicator = v.findViewById(R.id.coverage_org_indicator);
        oneAchieve = (TextView) v.findViewById(R.id.achieve_one);
        demoIndicator = v.findViewById(R.id.coverage_demo_indicator);
        retailAchieve = (TextView) v.findViewById(R.id.achieve_retail);
        oneIndicator = v.findViewById(R.id.coverage_one_indicator);
        retailCoverage = (TextView) v.findViewById(R.id.cover_retail);
        orgCoverage = (TextView) v.findViewById(R.id.cover_org_meet);
        retailIndicator = v.findViewById(R.id.coverage_retail_indicator);
        fieldCoverage = (TextView) v.findViewById(R.id.cover_field);
        list = (ListView) v.findViewById(R.id.data_list);
        unorgIndicator = v.findViewById(R.id.coverage_unorg_indicator);
        fieldIndicator = v.findViewById(R.id.coverage_field_indicator);
        unorgCoverage = (TextView) v.findViewById(R.id.cover_unorg_meet);
        fieldAchieve = (TextView) v.findViewById(R.id.achieve_field);
        demoAchieve = (TextView) v.findViewById(R.id.achieve_Demo);
        oneCoverage = (TextView) v.findViewById(R.id.cover_one);
    }

    /**
     * Needs the fragment attached, since it reads resources and LoadData's constructor builds its
     * dialog from getActivity. A fresh service and task are created on every view creation.
     */
    public void initiate(){
    	reportService = new ReportMeetingService();
    	colorRed = getResources().getColor(R.color.progress_red);
    	colorYellow = getResources().getColor(R.color.progress_yellow);
    	colorGreen =  getResources().getColor(R.color.progress_green);
    	loadTask = new LoadData();
    	loadTask.execute();
    }
    
    /**
     * Rebuilds the raw totals from villageReportData after zeroing every accumulator. Each active
     * village, and each inactive village that has done work, is counted and its meeting counts
     * added; inactive villages with no work are left out of both the totals and
     * villagesMappedCount. Runs on the background thread from LoadData and on the caller's thread
     * from notifyDateChange.
     */
    private void setData(){
    	achievementDemo = 0;
    	achievementField = 0;
    	achievementRetail = 0;
    	achievementOne2One = 0;
    	achievementOrg = 0;
    	achievementUnorg = 0;
    	one2oneActual = 0;
    	demoActual = 0;
    	unorgActual = 0;
    	orgActual = 0;
    	fieldActual = 0;
    	retailActual = 0;
    	coverageDemo = 0;
        coverageField = 0;
    	coverageRetail = 0;
    	coverageOne2One = 0;
    	coverageOrg = 0;
    	coverageUnorg = 0;
        villagesMappedCount = 0;
    	// Without a beat plan the map is not read and all totals stay at zero.
    	if(selectedBeatPlan != null) {
            for(Geo geo : villageReportData.keySet()) {
                if(geo.isActive()) {
                    villagesMappedCount++;
                    MeetingReport meetinReport = villageReportData.get(geo);
                    actualMeetingsCalculation(meetinReport);
                    coverageCalculationForVillages(meetinReport);
                } else {
                    //if village data is not empty - we must add it to calculation
					if(villageReportData.get(geo).hasDoneWork()) {
                        villagesMappedCount++;
                        MeetingReport meetinReport = villageReportData.get(geo);
                        actualMeetingsCalculation(meetinReport);
                        coverageCalculationForVillages(meetinReport);
                    }
                }
            }
	    }  else {
            XLog.Log.e(TAG, "No beat plan");
        }
    }
    
    /**
     * Turns the totals from setData into percentages and shows them. It must follow a fresh
     * setData, because the coverage fields are converted in place and a second call would divide
     * them again. Does nothing when there is no beat plan.
     */
    public void calculateValuesAndSetColors(){
    	if(selectedBeatPlan != null){
	    	rateOfProgressDemo = demoTarget/villagesMappedCount;
	    	rateOfProgressOne2One = one2oneTarget/villagesMappedCount;
	    	rateOfProgressOrg = orgTarget/villagesMappedCount;
	    	rateOfProgressUnorg = unorgTarget/villagesMappedCount;
	    	rateOfProgressField = fieldTarget/villagesMappedCount;
	    	rateOfProgressRetail = retailTarget/villagesMappedCount;
	    	
	    	achievementDemo = getFraction(demoActual, demoTarget);
	    	achievementOne2One = getFraction(one2oneActual, one2oneTarget);
	    	achievementOrg = getFraction(orgActual, orgTarget);
	    	achievementUnorg = getFraction(unorgActual, unorgTarget);
	    	achievementField = getFraction(fieldActual, fieldTarget);
	    	achievementRetail = getFraction(retailActual, retailTarget);
	    	
	    	// Example: if 3 of 4 counted villages had a demo, coverageDemo goes from 3 to 75,
	    	// which getColorForCoverage shows as yellow.
	    	coverageDemo = ((coverageDemo * 100)/villagesMappedCount);
	    	coverageOne2One = ((coverageOne2One * 100)/villagesMappedCount);
	    	coverageOrg = ((coverageOrg * 100)/villagesMappedCount);
	    	coverageUnorg = ((coverageUnorg * 100)/villagesMappedCount);
	    	coverageField = ((coverageField * 100)/villagesMappedCount);
	    	coverageRetail = ((coverageRetail * 100)/villagesMappedCount);
	    	
	    	demoIndicator.setBackgroundColor(getColorForCoverage(coverageDemo));
	    	oneIndicator.setBackgroundColor(getColorForCoverage(coverageOne2One));
	    	orgIndicator.setBackgroundColor(getColorForCoverage(coverageOrg));
	    	unorgIndicator.setBackgroundColor(getColorForCoverage(coverageUnorg));
	    	fieldIndicator.setBackgroundColor(getColorForCoverage(coverageField));
	    	retailIndicator.setBackgroundColor(getColorForCoverage(coverageRetail));
	    	
	    	// Round through the formatter so stored and displayed values have at most two
	    	// decimals, e.g. 66.6666 becomes 66.67.
	    	achievementDemo = Double.parseDouble(formatter.format(achievementDemo));
	    	achievementOne2One = Double.parseDouble(formatter.format(achievementOne2One));
	    	achievementOrg = Double.parseDouble(formatter.format(achievementOrg));
	    	achievementUnorg = Double.parseDouble(formatter.format(achievementUnorg));
	    	achievementField = Double.parseDouble(formatter.format(achievementField));
	    	achievementRetail = Double.parseDouble(formatter.format(achievementRetail));
	    	coverageDemo = Double.parseDouble(formatter.format(coverageDemo));
	    	coverageField = Double.parseDouble(formatter.format(coverageField));
	    	coverageOne2One = Double.parseDouble(formatter.format(coverageOne2One));
	    	coverageOrg = Double.parseDouble(formatter.format(coverageOrg));
	    	coverageRetail = Double.parseDouble(formatter.format(coverageRetail));
	    	coverageUnorg = Double.parseDouble(formatter.format(coverageUnorg));
	    	
	    	demoAchieve.setText(getStringRepresentation(achievementDemo)+"%");
	    	oneAchieve.setText(getStringRepresentation(achievementOne2One)+"%");
	    	orgAchieve.setText(getStringRepresentation(achievementOrg)+"%");
	    	unorgAchieve.setText(getStringRepresentation(achievementUnorg)+"%");
	    	fieldAchieve.setText(getStringRepresentation(achievementField)+"%");
	    	retailAchieve.setText(getStringRepresentation(achievementRetail)+"%");
	    	
	    	demoCoverage.setText(getStringRepresentation(coverageDemo)+"%");
	    	oneCoverage.setText(getStringRepresentation(coverageOne2One)+"%");
	    	orgCoverage.setText(getStringRepresentation(coverageOrg)+"%");
	    	unorgCoverage.setText(getStringRepresentation(coverageUnorg)+"%");
	    	fieldCoverage.setText(getStringRepresentation(coverageField)+"%");
	    	retailCoverage.setText(getStringRepresentation(coverageRetail)+"%");
    	}
    }
    
    /**
     * Percent of target reached, capped at 120; for example, actual 9 against target 6 gives 150,
     * reported as 120. A target that rounds to 0, such as 0.4, gives 0 instead of being divided
     * by.
     */
    private double getFraction(double actual, double target){
    	double fraction;
    	if(Math.round(target) != 0)
    		fraction = (actual * 100)/target;
    	else
    		fraction = 0;
    	if(fraction > 120)
    		fraction = 120;
    	return fraction;
    }
    
    /**
     * Adds one village's counts to the running totals; callers must zero them first, as setData
     * does.
     */
    public void actualMeetingsCalculation(MeetingReport data){
        demoActual += data.getDemoCount();
        one2oneActual += data.getOne2OneCount();
        orgActual += data.getOrganizedCount();
        unorgActual += data.getUnorganizedCount();
        fieldActual += data.getFieldCount();
        retailActual += data.getRetailerCount();
    	
    }
    
    /**
     * Counts the village once for each meeting type it had at least one of, however many it had.
     */
    public void coverageCalculationForVillages(MeetingReport data){
    	if(data.getDemoCount() > 0)
    		coverageDemo ++;
        if(data.getFieldCount() > 0)
            coverageField ++;
    	if(data.getOne2OneCount() > 0)
    		coverageOne2One ++;
    	if(data.getOrganizedCount() > 0)
    		coverageOrg ++;
    	if(data.getRetailerCount() > 0)
    		coverageRetail ++;
    	if(data.getUnorganizedCount() > 0)
    		coverageUnorg ++;
    }
    
    /**
     * Maps a type string to its per-village rate; any other string gives 0.
     */
    private double getRate(String type) {
    	return type.equals(DEMO) ? rateOfProgressDemo : type.equals(ONE_TO_ONE) ? rateOfProgressOne2One 
    			: type.equals(ORGANIZED) ? rateOfProgressOrg : type.equals(UNORGANIZED) ? rateOfProgressUnorg 
    					: type.equals(FIELD) ? rateOfProgressField : type.equals(RETAILER) ? rateOfProgressRetail : 0; 
    }
    
    /**
     * Values that round to 0, such as 0.4 or -0.4, and NaN are shown as "-", while 0.5 rounds to 1
     * and shows as "0.5". Row counts are widened from int, so a count of 0 also shows as "-".
     */
    public String getStringRepresentation(double number){
    	if(Math.round(number) == 0 || Double.isNaN(number)) return "-";
    	else return Double.toString(number);
    }

    /**
     * Below 75 is red, from 75 up to but not including 90 is yellow, and 90 or more is green; for
     * example, 89.99 is yellow. NaN fails both comparisons and falls through to green.
     */
    public int getColorForCoverage(double coverage) {
    	if(coverage < 75){
    		return colorRed;
    	}else{
    		if(coverage < 90){
    			return colorYellow;
    		}else{	
    			return colorGreen;
    		}
    	}
    }


    /**
     * Feeds the ListView from the village map; setReportObjects must be called before the list
     * asks for any row.
     */
    private class VillageReportAdapter extends BaseAdapter {

        LinkedHashMap<Geo, MeetingReport> meetingReports;
        /**
         * Snapshot of the map's keys in insertion order, so position i names the same village on
         * every call. It is rebuilt whenever setReportObjects receives a map.
         */
        List<Geo> keys;

        /**
         * Caches a row's child views in the row tag, so recycled rows skip the findViewById
         * lookups.
         */
        class ViewHolder {

            TextView villageName;
            TextView one;
            TextView demo;
            TextView unorg;
            TextView org;
            TextView field;
            TextView retail;

            ImageView oneProgress;
            ImageView demoProgress;
            ImageView unorgProgress;
            ImageView orgProgress;
            ImageView fieldProgress;
            ImageView retailProgress;
        }

        @Override
        public int getCount() {
            return meetingReports.size();
        }

        @Override
        public Geo getItem(int i) {
            return keys.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertedView, ViewGroup viewGroup) {
            ViewHolder holder;
            View rowView = convertedView;
            // A recycled row already carries its ViewHolder in its tag; only new rows are inflated
            // and bound.
            if (rowView == null) {
                holder = new ViewHolder();
                rowView = getActivity().getLayoutInflater().inflate(
                        R.layout.report_row_sturct, null);
                holder.villageName = (TextView) rowView
                        .findViewById(R.id.fo_activity);
                holder.one = (TextView) rowView
                        .findViewById(R.id.one);
                holder.demo = (TextView) rowView
                        .findViewById(R.id.Demo);
                holder.unorg = (TextView) rowView
                        .findViewById(R.id.unorg_meet);
                holder.org = (TextView) rowView
                        .findViewById(R.id.org_meet);
                holder.field = (TextView) rowView
                        .findViewById(R.id.field);
                holder.retail = (TextView) rowView
                        .findViewById(R.id.retail);


                holder.oneProgress = (ImageView) rowView.findViewById(R.id.img_one_report_progress);
                holder.demoProgress = (ImageView) rowView.findViewById(R.id.img_demo_report_progress);
                holder.unorgProgress = (ImageView) rowView.findViewById(R.id.img_unorg_report_progress);
                holder.orgProgress = (ImageView) rowView.findViewById(R.id.img_org_report_progress);
                holder.fieldProgress = (ImageView) rowView.findViewById(R.id.img_field_report_progress);
                holder.retailProgress = (ImageView) rowView.findViewById(R.id.img_retail_report_progress);

                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            
            Geo key = getItem(i);
            MeetingReport meetingReport = meetingReports.get(key);
            int demoCount = meetingReport.getDemoCount();
            int one2OneCount = meetingReport.getOne2OneCount();
            int unorgCount = meetingReport.getUnorganizedCount();
            int orgCount = meetingReport.getOrganizedCount();
            int fieldCount = meetingReport.getFieldCount();
            int retailCounr = meetingReport.getRetailerCount();

            // Moves any bracketed part of the name onto its own line, e.g. "A (B)" becomes "A
            // \n(B)".
            holder.villageName.setText(key.getGeographyName().replace("(" , "\n("));
            holder.one.setText(getStringRepresentation(one2OneCount));
            holder.demo.setText(getStringRepresentation(demoCount));
            holder.unorg.setText(getStringRepresentation(unorgCount));
            holder.org.setText(getStringRepresentation(orgCount));
            holder.field.setText(getStringRepresentation(fieldCount));
            holder.retail.setText(getStringRepresentation(retailCounr));

            // Row colours depend on the rates from calculateValuesAndSetColors, which are only
            // computed when a beat plan was loaded.
            if(selectedBeatPlan != null) {
                holder.demoProgress.setColorFilter(getColorForVillageMeetings(DEMO, demoCount));
                holder.oneProgress.setColorFilter(getColorForVillageMeetings(ONE_TO_ONE,one2OneCount));
                holder.unorgProgress.setColorFilter(getColorForVillageMeetings(UNORGANIZED, unorgCount));
                holder.orgProgress.setColorFilter(getColorForVillageMeetings(ORGANIZED, orgCount));
                holder.fieldProgress.setColorFilter(getColorForVillageMeetings(FIELD, fieldCount));
                holder.retailProgress.setColorFilter(getColorForVillageMeetings(RETAILER, retailCounr));
            }
            return rowView;
        }

        public void setReportObjects(LinkedHashMap<Geo, MeetingReport> meetingReport) {
            this.meetingReports = meetingReport;
            keys = new ArrayList<Geo>(meetingReport.keySet());
        }

        /**
         * Green when the village count is 80 to 120 percent of its per-village rate, red
         * otherwise. With a rate of 2.5, counts 2 and 3 give 80 and 120 and are green, while 4
         * gives 160 and is red. A rate of 0 yields infinity or NaN, which fails the range test, so
         * the column is red.
         */
        public int getColorForVillageMeetings(String type,double rate) {
            double achievement = (rate / getRate(type)) * 100;
            if(achievement >= 80 && achievement <= 120)
                return colorGreen ;
            return colorRed;
          }
    }
    
    
    /**
     * Loads the data off the UI thread and hands over to the UI thread when done; onPostExecute
     * reads the fragment fields that doInBackground writes.
     */
    class LoadData extends AsyncTask<Void, Void, Void> {

		ProgressDialog progressDialog;

		public LoadData() {
			// Built in the constructor, so the task must be created on the UI thread while the
			// fragment is attached.
			this.progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getResources().getString(R.string.loading));
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog != null) {
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... voids) {
			BeatPlanDAO dao = new BeatPlanDAO(FoMobilityApplication.getDatabase());
			// The map is loaded whether or not a beat plan is found, and onPostExecute lists it
			// either way.
			villageReportData = reportService.getAdapterDataForVillage();
            employeeId = FoMobilityApplication.getAppOwner().getId();
			try {
				// Fortnight 1 of the app owner's beat plan supplies the targets. On an
				// SQLException selectedBeatPlan keeps its previous value, which is null in a new
				// fragment.
				selectedBeatPlan = dao.getBeatPlanByEmployeeIdAndFortnight(employeeId, 1);
			} catch (SQLException e) {
				XLog.Log.e(TAG, e.getMessage(), e);
			}

             //set targets
			 if(selectedBeatPlan != null){
				demoTarget = selectedBeatPlan.getDemoCount();
				// The one-to-one target comes from the plan's farmer count.
				one2oneTarget = selectedBeatPlan.getFarmerCount();
				unorgTarget = selectedBeatPlan.getUnorganizedCount();
				orgTarget = selectedBeatPlan.getOrganizedCount();
				fieldTarget = selectedBeatPlan.getFieldCount();
				retailTarget = selectedBeatPlan.getRetailerCount();
            }

            // Runs on the background thread, so setData touches only fields and never views.
            setData();
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
            // Must run before the adapter draws rows, because it sets the rates that row colours
            // are compared with.
            calculateValuesAndSetColors();
            adapter = new VillageReportAdapter();
            adapter.setReportObjects(villageReportData);
            list.setAdapter(adapter);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
		}
	}
     
     /**
      * Recomputes the whole report synchronously on the calling thread, reusing the beat plan and
      * targets from the last load. It needs adapter to exist, so it can only follow a completed
      * LoadData.
      */
     public void notifyDateChange(){
    	 villageReportData = reportService.getAdapterDataForVillage();
    	 setData();
    	 calculateValuesAndSetColors();
    	 adapter.setReportObjects(villageReportData);
    	 adapter.notifyDataSetChanged();
     }


	/**
	 * Summary views bound in initViews and written only by calculateValuesAndSetColors; the
	 * indicator views take their background colour from getColorForCoverage.
	 */
	TextView unorgAchieve;
	TextView orgAchieve;
	TextView demoCoverage;
	View orgIndicator;
	TextView oneAchieve;
	View demoIndicator;
	TextView retailAchieve;
	View oneIndicator;
	TextView retailCoverage;
	TextView orgCoverage;
	View retailIndicator;
	TextView fieldCoverage;
	View unorgIndicator;
	View fieldIndicator;
	TextView unorgCoverage;
	TextView fieldAchieve;
	TextView demoAchieve;
	TextView oneCoverage;
}
