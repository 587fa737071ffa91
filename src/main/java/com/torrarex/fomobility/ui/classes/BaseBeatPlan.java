/*
 * Fills a beat-plan progress panel: six labels (farmer one-to-one, demo, organized meeting,
 * unorganized meeting, field day, retailer one-to-one), a tinted dot beside each, and one progress
 * bar. populateBeatPlanData picks the fortnight plan by type, or sums both fortnights for the
 * monthly type. It then rewrites each label from its current text and the done count, sets the bar
 * from weighted points and, outside the monthly type, recolors the app. colorizeSpeedDots later
 * parses those labels back to tint each dot against the part of the period already elapsed. All
 * views, colors, drawables and the fragment arrive through setters and must be set before either
 * method runs.
 */
package com.torrarex.fomobility.ui.classes;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dataentities.BeatPlanProgressData;
import com.torrarex.fomobility.db.BeatPlan;
import com.torrarex.fomobility.intf.BeatPlanInterface;
import com.torrarex.fomobility.ui.FortnightFragment;
import com.torrarex.fomobility.ui.HomeScreenActivity;
import com.torrarex.fomobility.utils.CalendarUtils;
import com.torrarex.fomobility.utils.ProgressStringUtils;

public class BaseBeatPlan implements BeatPlanInterface {

	/**
	 * Used only by setAppColor, so it must be set, attached and hosted by a HomeScreenActivity
	 * before a non-monthly populateBeatPlanData runs.
	 */
	private FortnightFragment fortnightFragment;

	/**
	 * Each label's text is read and rewritten by populateBeatPlanData and later parsed by
	 * getSpeedDotColor, so its format has to stay one that ProgressStringUtils both writes and
	 * reads.
	 */
	private TextView farmerOneToOneProgress;
	private TextView demoProgress;
	private TextView organizedMeetingProgress;
	private TextView unorganizedMeetingProgress;
	private TextView fieldDayProgress;
	private TextView retailerOneToOneProgress;

	private ImageView imgFarmerOneToOneProgress;
	private ImageView imgDemoProgress;
	private ImageView imgOrganizedMeetingProgress;
	private ImageView imgUnorganizedMeetingProgress;
	private ImageView imgFieldDayProgress;
	private ImageView imgRetailerOneToOneProgress;
	
	/**
	 * Progress bar drawables, chosen by getProgressLevel with the same 75 and 90 bounds the dots
	 * use.
	 */
	private Drawable progressRed;
	private Drawable progressYellow;
	private Drawable progressGreen;

	/**
	 * Color ints that colorizeSpeedDots applies to the dot image views as color filters.
	 */
	private int colorRed;
	private int colorYellow;
	private int colorGreen;

	private ProgressBar progressBar;

	@Override
	public void populateBeatPlanData(int[] meetingsDone, int type) {
		BeatPlan beatPlan;

		// Type 3 is the monthly view; the others index the fortnight plans from 1
		if (type == BeatPlan.MONTHLY_TYPE) {
			beatPlan = getMonthlyBeatPlan();
		} else {
			// Type 1 reads list index 0 and type 2 reads index 1.
			beatPlan = FoMobilityApplication.getProgressBeatPlans().get(type - 1);
		}
		
		// Each label is rebuilt from its own current text: getTargetText combines that text with
		// the done count, and getAchievedText combines the result with the plan's count for the
		// same category.
		String progressTextFcoto = ProgressStringUtils.getAchievedText(
				ProgressStringUtils.getTargetText(farmerOneToOneProgress.getText().toString(), meetingsDone[0]),
				beatPlan.getFarmerCount());

		farmerOneToOneProgress.setText(progressTextFcoto);

		String progressTextDemo = ProgressStringUtils.getAchievedText(
				ProgressStringUtils.getTargetText(demoProgress.getText().toString(), meetingsDone[1]),
				beatPlan.getDemoCount());

		demoProgress.setText(progressTextDemo);

		String progressTextOrganised = ProgressStringUtils.getAchievedText(
				ProgressStringUtils.getTargetText(organizedMeetingProgress.getText().toString(), meetingsDone[2]),
				beatPlan.getOrganizedCount());

		organizedMeetingProgress.setText(progressTextOrganised);

		String progressTextUnOrganised = ProgressStringUtils.getAchievedText(
				ProgressStringUtils.getTargetText(unorganizedMeetingProgress.getText().toString(), meetingsDone[3]),
				beatPlan.getUnorganizedCount());

		unorganizedMeetingProgress.setText(progressTextUnOrganised);

		String progressTextFieldDay = ProgressStringUtils.getAchievedText(
				ProgressStringUtils.getTargetText(fieldDayProgress.getText().toString(), meetingsDone[4]),
				beatPlan.getFieldCount());

		fieldDayProgress.setText(progressTextFieldDay);

		String progressTextRetailerOneToOne = ProgressStringUtils.getAchievedText(
				ProgressStringUtils.getTargetText(retailerOneToOneProgress.getText().toString(), meetingsDone[5]),
				beatPlan.getRetailerCount());

		retailerOneToOneProgress.setText(progressTextRetailerOneToOne);

		// The bar is computed from the counts and the plan, not from the label text.
		int progressLevel = getProgressLevel(meetingsDone, beatPlan);
		
		progressBar.setProgress(progressLevel);
		
		// The monthly view leaves the app color alone; only a fortnight's progress drives it.
		if(type != BeatPlan.MONTHLY_TYPE) {
			setAppColor(meetingsDone, beatPlan);
		}
	}
	
	@Override
	public void colorizeSpeedDots(int type) {

			imgFarmerOneToOneProgress.setColorFilter(getSpeedDotColor(
							farmerOneToOneProgress.getText().toString(), type));

			imgDemoProgress.setColorFilter(getSpeedDotColor(
					demoProgress.getText().toString(), type));

			imgOrganizedMeetingProgress.setColorFilter(getSpeedDotColor(
					organizedMeetingProgress.getText().toString(), type));

			imgUnorganizedMeetingProgress.setColorFilter(getSpeedDotColor(
					unorganizedMeetingProgress.getText().toString(), type));

			imgFieldDayProgress.setColorFilter(getSpeedDotColor(fieldDayProgress
					.getText().toString(), type));

			imgRetailerOneToOneProgress.setColorFilter(getSpeedDotColor(
					retailerOneToOneProgress.getText().toString(), type));
	}

	/**
	 * Compares the achieved count with the share of the target due by today. Example: a target of
	 * 15 over a 15-day period on day 10 gives a daily target of 1.0 and a cumulative target of 10;
	 * 8 achieved is 80 percent, which is yellow.
	 */
	private int getSpeedDotColor(String progressData, int type) {
		BeatPlanProgressData beatPlanProgressData = ProgressStringUtils.getBeatPlanProgressData(progressData);

		int daysInFortnight = CalendarUtils.getNumberOfDaysByType(type);
		
		int completedDays = type == BeatPlan.MONTHLY_TYPE ? 
				CalendarUtils.getCurrentDayInCurrentCycle() : CalendarUtils.getCurrentDayInCurrentFortnight();

		double dailyTarget = beatPlanProgressData.getTarget() * 1.0 / daysInFortnight;

		int done = beatPlanProgressData.getAchieved();

		double cumulativeTarget = dailyTarget * completedDays;

		long roundOff = Math.round(dailyTarget);

		// A daily target below 0.5 rounds to 0, so a small target is red whatever was achieved;
		// for example, 7 over 15 days is about 0.47 a day.
		if (roundOff == 0) {
			return colorRed;
		} else {
			// If completedDays is 0, cumulativeTarget is 0. Any work done then gives infinity and
			// green, while none gives NaN, which fails every band and falls to red.
			double temp = (done * 100.0) / cumulativeTarget;

			int result;
			// The bands meet at 75 and 90, so a value such as 74.5 is red and 89.5 is yellow.
			if (temp >= 0 && temp < 75) {
				result = colorRed;
			} else if (temp >= 75 && temp < 90) {
				result = colorYellow;
			} else if (temp >= 90) {
				result = colorGreen;
			} else {
				// Reached for negative values and for NaN.
				result = colorRed;
			}

			return result;
		}
	}

	/**
	 * Returns a weighted percentage and, as a side effect, sets the bar's drawable. The weights
	 * per unit are 10, 12, 18, 22.5, 22.5 and 15, in the meetingsDone order.
	 */
	private int getProgressLevel(int[] meetingsDone,
			BeatPlan beatPlan) {
		double totalDone = 0.0;
		double totalCumulativeTarget = 0.0;

		// The -1 sentinel skips the calculation: the bar turns red and the level is 0.
		if (meetingsDone[0] == -1) {
			progressBar.setProgressDrawable(progressRed);
			return 0;
		}

		double targetFarmerPoints = beatPlan.getFarmerCount() * 10.0;
		double targetDemoPoints = beatPlan.getDemoCount() * 12.0;
		double targetOrganizedPoints = beatPlan.getOrganizedCount() * 18.0;
		double targetUnOrganizedPoints = beatPlan.getUnorganizedCount() * 22.5;
		double targetFieldDayPoints = beatPlan.getFieldCount() * 22.5;
		double targetRetailerPoints = beatPlan.getRetailerCount() * 15.0;

		totalCumulativeTarget = targetFarmerPoints + targetDemoPoints
				+ targetOrganizedPoints + targetUnOrganizedPoints
				+ targetFieldDayPoints + targetRetailerPoints;

		double donePoints = 0.0;

        donePoints = meetingsDone[0] * 10.0 +
                meetingsDone[1] * 12.0 +
                meetingsDone[2] * 18.0 +
                meetingsDone[3] * 22.5 +
                meetingsDone[4] * 22.5 +
                meetingsDone[5] * 15.0;

        totalDone = donePoints;

		// Done points that round to 0 set the level to 0 instead of being divided by, which also
		// makes the bar red.
		if (Math.round(totalDone) != 0) {
			// The ratio is weighted target over weighted done. Example: 200 target points and 250
			// done points give 80, a yellow bar.
			totalDone = (totalCumulativeTarget / totalDone) * 100;
		} else {
			totalDone = 0;
		}

		if(totalDone < 75) {

			progressBar.setProgressDrawable(progressRed);
		} else if(totalDone < 90) {

			progressBar.setProgressDrawable(progressYellow);
		} else {

			progressBar.setProgressDrawable(progressGreen);
		}

        // The drawable is chosen on the unrounded value, while the returned level is truncated, so
        // 89.9 gives a yellow bar at level 89.
        return (int) totalDone;
    }
	
	/**
	 * Sets the global app color from the plan and the part of the fortnight elapsed, then updates
	 * the home screen's sliding tab layout.
	 */
	private void setAppColor(int[] meetingsDone, BeatPlan beatPlan) {
	
		int totalDaysInCurrentFortnight = CalendarUtils.getNumberOfDaysInCurrentFortnight();
		
		int done = CalendarUtils.getCurrentDayInCurrentFortnight();
		
		double totalDone = 0.0;
		double totalCumulativeTarget = 0.0;

		// With the -1 sentinel, the app color and the tabs are left untouched.
		if (meetingsDone[0] == -1) {
			return;
		} 
			
		double targetFarmerPoints = beatPlan.getFarmerCount() * 10.0;
		double targetDemoPoints = beatPlan.getDemoCount() * 12.0;
		double targetOrganizedPoints = beatPlan.getOrganizedCount() * 18.0;
		double targetUnOrganizedPoints = beatPlan.getUnorganizedCount() * 22.5;
		double targetFieldDayPoints = beatPlan.getFieldCount() * 22.5;
		double targetRetailerPoints = beatPlan.getRetailerCount() * 15.0;

		totalCumulativeTarget = targetFarmerPoints + targetDemoPoints
				+ targetOrganizedPoints + targetUnOrganizedPoints
				+ targetFieldDayPoints + targetRetailerPoints;

		double donePoints = 0.0;

	
				// Each count is scaled by the elapsed part of the fortnight before weighting.
				// Example: 3 farmer visits in a 15-day fortnight on day 5 give 3/15*5*10 = 10
				// points; with a farmer target of 4 (40 points), the ratio below is 400, which is
				// green.
				donePoints = (meetingsDone[0] * 1.0 / totalDaysInCurrentFortnight) * done * 10.0 +
						(meetingsDone[1] * 1.0 / totalDaysInCurrentFortnight) * done * 12.0 +
						(meetingsDone[2] * 1.0 / totalDaysInCurrentFortnight) * done * 18.0 +
						(meetingsDone[3] * 1.0 / totalDaysInCurrentFortnight) * done * 22.5 +
						(meetingsDone[4] * 1.0 / totalDaysInCurrentFortnight) * done * 22.5 +
						(meetingsDone[5] * 1.0 / totalDaysInCurrentFortnight) * done * 15.0;

				totalDone = donePoints;
		
			if (Math.round(totalDone) != 0) {
				totalDone = (totalCumulativeTarget / totalDone) * 100;
				
			} else {
				totalDone = 0;
			}
		
			FoMobilityApplication application = (FoMobilityApplication) fortnightFragment.getActivity().getApplication();
			// Unlike the bar, these bands test the rounded value, so 74.5 already counts as
			// yellow.
			if(Math.round(totalDone) < 75) {
				
				// Below 75, the app color is set to the colorPrimary resource rather than a
				// progress color.
				FoMobilityApplication.setAppColor(application.getResources().getColor(R.color.colorPrimary));
			} else if(Math.round(totalDone) < 90) {
				
				FoMobilityApplication.setAppColor(application.getResources().getColor(R.color.progress_yellow));
			} else {
				FoMobilityApplication.setAppColor(application.getResources().getColor(R.color.progress_green));
			}	
			
			// The casts throw ClassCastException unless the parent activity is a
			// HomeScreenActivity, and this log line dereferences slidingTabLayout, so that field
			// must be non-null.
			XLog.Log.e("SETAPPCOLOR", ((HomeScreenActivity)fortnightFragment.getParentActivity()).slidingTabLayout.toString());
			((HomeScreenActivity)fortnightFragment.getParentActivity()).setBackgroundSlidingTabLayout();			
			((HomeScreenActivity)fortnightFragment.getParentActivity()).slidingTabLayout.setAllChildOpaque();
	}
	
	/**
	 * Adds each of the six counts from the first two progress plans into a new BeatPlan, so the
	 * list must hold at least two entries.
	 */
	private BeatPlan getMonthlyBeatPlan() {
		BeatPlan monthlyPlan = new BeatPlan();
		
		BeatPlan firstFortnightPlan = FoMobilityApplication.getProgressBeatPlans().get(0);
		BeatPlan secondFortnightPlan = FoMobilityApplication.getProgressBeatPlans().get(1);
		
		monthlyPlan.setFarmerCount(firstFortnightPlan.getFarmerCount() + secondFortnightPlan.getFarmerCount());
		monthlyPlan.setDemoCount(firstFortnightPlan.getDemoCount() + secondFortnightPlan.getDemoCount());
		monthlyPlan.setOrganizedCount(firstFortnightPlan.getOrganizedCount() + secondFortnightPlan.getOrganizedCount());
		monthlyPlan.setUnorganizedCount(firstFortnightPlan.getUnorganizedCount() + secondFortnightPlan.getUnorganizedCount());
		monthlyPlan.setFieldCount(firstFortnightPlan.getFieldCount() + secondFortnightPlan.getFieldCount());
		monthlyPlan.setRetailerCount(firstFortnightPlan.getRetailerCount() + secondFortnightPlan.getRetailerCount());
		
		return monthlyPlan;
	}
	
	public TextView getFarmerOneToOneProgress() {
		return farmerOneToOneProgress;
	}

	public void setFarmerOneToOneProgress(TextView farmerOneToOneProgress) {
		this.farmerOneToOneProgress = farmerOneToOneProgress;
	}

	public TextView getDemoProgress() {
		return demoProgress;
	}

	public void setDemoProgress(TextView demoProgress) {
		this.demoProgress = demoProgress;
	}

	public TextView getOrganizedMeetingProgress() {
		return organizedMeetingProgress;
	}

	public void setOrganizedMeetingProgress(TextView organizedMeetingProgress) {
		this.organizedMeetingProgress = organizedMeetingProgress;
	}

	public TextView getUnorganizedMeetingProgress() {
		return unorganizedMeetingProgress;
	}

	public void setUnorganizedMeetingProgress(
			TextView unorganizedMeetingProgress) {
		this.unorganizedMeetingProgress = unorganizedMeetingProgress;
	}

	public TextView getFieldDayProgress() {
		return fieldDayProgress;
	}

	public void setFieldDayProgress(TextView fieldDayProgress) {
		this.fieldDayProgress = fieldDayProgress;
	}

	public TextView getRetailerOneToOneProgress() {
		return retailerOneToOneProgress;
	}

	public void setRetailerOneToOneProgress(TextView retailerOneToOneProgress) {
		this.retailerOneToOneProgress = retailerOneToOneProgress;
	}

	public ImageView getImgFarmerOneToOneProgress() {
		return imgFarmerOneToOneProgress;
	}

	public void setImgFarmerOneToOneProgress(ImageView imgFarmerOneToOneProgress) {
		this.imgFarmerOneToOneProgress = imgFarmerOneToOneProgress;
	}

	public ImageView getImgDemoProgress() {
		return imgDemoProgress;
	}

	public void setImgDemoProgress(ImageView imgDemoProgress) {
		this.imgDemoProgress = imgDemoProgress;
	}

	public ImageView getImgOrganizedMeetingProgress() {
		return imgOrganizedMeetingProgress;
	}

	public void setImgOrganizedMeetingProgress(
			ImageView imgOrganizedMeetingProgress) {
		this.imgOrganizedMeetingProgress = imgOrganizedMeetingProgress;
	}

	public ImageView getImgUnorganizedMeetingProgress() {
		return imgUnorganizedMeetingProgress;
	}

	public void setImgUnorganizedMeetingProgress(
			ImageView imgUnorganizedMeetingProgress) {
		this.imgUnorganizedMeetingProgress = imgUnorganizedMeetingProgress;
	}

	public ImageView getImgFieldDayProgress() {
		return imgFieldDayProgress;
	}

	public void setImgFieldDayProgress(ImageView imgFieldDayProgress) {
		this.imgFieldDayProgress = imgFieldDayProgress;
	}

	public ImageView getImgRetailerOneToOneProgress() {
		return imgRetailerOneToOneProgress;
	}

	public void setImgRetailerOneToOneProgress(
			ImageView imgRetailerOneToOneProgress) {
		this.imgRetailerOneToOneProgress = imgRetailerOneToOneProgress;
	}

	public int getColorRed() {
		return colorRed;
	}

	public void setColorRed(int colorRed) {
		this.colorRed = colorRed;
	}

	public int getColorYellow() {
		return colorYellow;
	}

	public void setColorYellow(int colorYellow) {
		this.colorYellow = colorYellow;
	}

	public int getColorGreen() {
		return colorGreen;
	}

	public void setColorGreen(int colorGreen) {
		this.colorGreen = colorGreen;
	}

	public Drawable getProgressRed() {
		return progressRed;
	}

	public void setProgressRed(Drawable progressRed) {
		this.progressRed = progressRed;
	}

	public Drawable getProgressYellow() {
		return progressYellow;
	}

	public void setProgressYellow(Drawable progressYellow) {
		this.progressYellow = progressYellow;
	}

	public Drawable getProgressGreen() {
		return progressGreen;
	}

	public void setProgressGreen(Drawable progressGreen) {
		this.progressGreen = progressGreen;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * On every populateBeatPlanData call, this bar gets both its level and its drawable replaced.
	 */
	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public FortnightFragment getFortnightFragment() {
		return fortnightFragment;
	}

	public void setFortnightFragment(FortnightFragment fortnightFragment) {
		this.fortnightFragment = fortnightFragment;
	}

}
