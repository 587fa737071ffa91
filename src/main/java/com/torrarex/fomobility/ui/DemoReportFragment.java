/*
 * Shows a per-product demo report, with conducted and followed-up counts, for a date range that
 * starts as the running cycle. onCreateView sets up the start and end dates and their labels,
 * makes both labels open the same picker dialog, loads the report rows from ReportMeetingService
 * and gives them to the inner adapter. The picker callbacks only change the stored dates and
 * labels. The list reloads only through notifyDateChange, and resetDate replaces both dates
 * without reloading. Both static methods work on the instance that onCreateView stored last, so a
 * view must have been created before either is called.
 */
package com.torrarex.fomobility.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torrarex.fomobility.R;
import com.torrarex.fomobility.dialogs.DialogGenerator;
import com.torrarex.fomobility.intf.DatePickerInterface;
import com.torrarex.fomobility.services.ReportMeetingService;
import com.torrarex.fomobility.ui.classes.DemoReportObject;
import com.torrarex.fomobility.utils.CalendarUtils;
import com.torrarex.fomobility.webentities.WeDate;

import java.util.List;

public class DemoReportFragment extends Fragment {
	private static final String TAG = DemoReportFragment.class.getSimpleName();

	private DemoAdapter adapter;

	private TextView startDate;

	private TextView endDate;

	private WeDate selectedStartDate;

	private WeDate selectedEndDate;

	private ReportMeetingService reportMeetingService;

	/**
	 * Holds the fragment most recently created by onCreateView; the static methods reach instance
	 * fields through it and throw NullPointerException if no view has been created yet.
	 */
	private static DemoReportFragment demoReportFragment;

	private List<DemoReportObject> demos;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_dashboard_demo_report, container, false);
		demoReportFragment = this;
		reportMeetingService = new ReportMeetingService();
		startDate = (TextView) view.findViewById(R.id.start_date);
		endDate = (TextView) view.findViewById(R.id.end_date);
		// Both ends use the current month and year with the first and last day of the running
		// cycle; months are zero-based, which is why every label adds 1, so month 0 is shown as 1.
		selectedStartDate = new WeDate(CalendarUtils.getFirstDateForRunningCycle(),
				CalendarUtils.getCurrentMonth(), CalendarUtils.getCurrentYear());
		selectedEndDate = new WeDate(CalendarUtils.getLastDateForRunningCycle(), 
				CalendarUtils.getCurrentMonth(), CalendarUtils.getCurrentYear());
		startDate.setText(selectedStartDate.getDate() + "/"
				+ (selectedStartDate.getMonth() + 1) + "/"
				+ selectedStartDate.getYear());
		endDate.setText(selectedEndDate.getDate() + "/"
				+ (selectedEndDate.getMonth() + 1) + "/"
				+ selectedEndDate.getYear());
		// The callback receives (year, month, day), but WeDate takes (day, month, year), so the
		// arguments are reordered here; the list is not reloaded.
		final DatePickerInterface startDatePickerInterface = new DatePickerInterface() {
			@Override
			public void getSelectedDate(int year, int month, int day) {
				selectedStartDate = new WeDate(day, month, year);
				startDate.setText(day + "/" + (month + 1) + "/" + year);
			}
		};
		final DatePickerInterface endDatePickerInterface = new DatePickerInterface() {
			@Override
			public void getSelectedDate(int year, int month, int day) {
				selectedEndDate = new WeDate(day, month, year);
				endDate.setText(day + "/" + (month + 1) + "/" + year);
			}
		};
		startDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both labels open the same dialog and pass both callbacks and the current range,
				// so the dialog can change either end.
				new DialogGenerator(getActivity()).demoReportDatePickerDialog(
						startDatePickerInterface, endDatePickerInterface, selectedStartDate, selectedEndDate);
			}
		});
		endDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new DialogGenerator(getActivity()).demoReportDatePickerDialog(
						startDatePickerInterface, endDatePickerInterface, selectedStartDate, selectedEndDate);
			}
		});
		demoList = (ListView) view.findViewById(R.id.dash_demo_list);
		adapter = this.new DemoAdapter();
		// The initial rows are loaded inside this call for the starting range, and they must be
		// handed to the adapter before setAdapter, because getCount reads the list directly.
		demos = reportMeetingService.getDemoWiseReportData(
				selectedStartDate, selectedEndDate);
		adapter.setDemoObjects(demos);
		demoList.setAdapter(adapter);
		return view;
	}
	
	
	protected ListView demoList;

	/**
	 * Shows whatever list setDemoObjects last gave it, without copying it; the row position also
	 * serves as the item id.
	 */
	private class DemoAdapter extends BaseAdapter {

		List<DemoReportObject> demos;

		@Override
		public int getCount() {
			return demos.size();
		}

		@Override
		public DemoReportObject getItem(int index) {
			return demos.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			// A new row is inflated only when ListView has none to recycle; the holder kept in the
			// row's tag lets recycled rows skip the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				view = getActivity().getLayoutInflater().inflate(R.layout.element_dashboard_demo_list,
								null);
				holder.demoProduct = (TextView) view.findViewById(R.id.demo_product_item);
				holder.demoConducted = (TextView) view.findViewById(R.id.demo_conducted_item);
				holder.demoFollowedUp = (TextView) view.findViewById(R.id.demo_followed_up_item);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			DemoReportObject demo = demos.get(index);
			// A line break goes before every "(", so a name such as "Seed (5kg)" shows "Seed " on
			// one line and "(5kg)" on the next.
			holder.demoProduct.setText(demo.getProduct().getName().replace("(", "\n("));
			// Concatenating with an empty string turns the count into text, so setText does not
			// receive an int, which it would read as a resource id.
			holder.demoConducted.setText(""+demo.getDemoConducted());
			holder.demoFollowedUp.setText(""+demo.getDemoFollowedUp());
			return view;
		}

		public void setDemoObjects(List<DemoReportObject> demos) {
			this.demos = demos;
		}

		class ViewHolder {
			TextView demoProduct;
			TextView demoConducted;
			TextView demoFollowedUp;
		}

	}


	/**
	 * The date callbacks never reload, so this is the path by which a new range reaches the list:
	 * it re-queries with the stored range, swaps the adapter's list and tells the ListView to
	 * redraw, which has to happen on the UI thread.
	 */
	public static void notifyDateChange(){
		demoReportFragment.demos = demoReportFragment.reportMeetingService.getDemoWiseReportData(
				demoReportFragment.selectedStartDate, demoReportFragment.selectedEndDate);
		demoReportFragment.adapter.setDemoObjects(demoReportFragment.demos);
		demoReportFragment.adapter.notifyDataSetChanged();
	}


	/**
	 * Replaces both labels and the stored range but does not reload; call notifyDateChange
	 * afterwards to show rows for the new range.
	 */
	public static void resetDate(WeDate startDate, WeDate endDate) {
		demoReportFragment.startDate.setText(startDate.getDate() + "/"
				+ (startDate.getMonth() + 1) + "/"
				+ startDate.getYear());
		demoReportFragment.endDate.setText(endDate.getDate() + "/"
				+ (endDate.getMonth() + 1) + "/"
				+ endDate.getYear());
		demoReportFragment.selectedStartDate = startDate;
		demoReportFragment.selectedEndDate = endDate;
	}
	
}
