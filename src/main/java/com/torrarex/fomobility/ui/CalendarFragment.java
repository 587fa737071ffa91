package com.torrarex.fomobility.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.adapter.MyCalendarAdapter;
import com.torrarex.fomobility.adapter.TaskAdapter;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dao.FollowUpDAO;
import com.torrarex.fomobility.dao.InvitationDAO;
import com.torrarex.fomobility.db.FollowUp;
import com.torrarex.fomobility.db.Invitation;
import com.torrarex.fomobility.ui.classes.Task;
import com.torrarex.fomobility.utils.CalendarUtil;
import com.torrarex.fomobility.utils.CalendarUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Follow up & invitation(webinar) calendar fragment
 */
public class CalendarFragment extends Fragment {

	private static final String TAG = CalendarFragment.class.getSimpleName();
	private ViewSwitcher calendarSwitcher;
	private TextView currentDayTask;
	public CalendarUtil.CalendarItem[] days;
	public Calendar currentCalendar;
	private TextView currentMonth;
	public MyCalendarAdapter calendarAdapter;
	private Task currentTask;
	private TaskAdapter taskAdapter;
	// Key is the day of month, value is list of FollowUp
	private Map<Integer, List<FollowUp>> followUpMap;
	/**
	 * Day the task list describes. It is replaced on each grid click and reset to today whenever
	 * the fragment becomes visible.
	 */
	public CalendarUtil.CalendarItem selectedItem;
	/**
	 * Grid cell whose date carries the selection ring, or null when no cell has one, for example
	 * after today is selected.
	 */
	private View previousView;
	private ImageView imgNext;
	private ImageView imgPrev;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_calendar, container, false);

		//Get current date
		currentCalendar = Calendar.getInstance();
		// Starts on today so the header, follow-ups and invitations set up below all refer to the
		// same day.
		selectedItem = new CalendarUtil.CalendarItem(currentCalendar);
		//Initializing
		calendarSwitcher = (ViewSwitcher) view.findViewById(R.id.calendar_switcher);
		currentMonth = (TextView) view.findViewById(R.id.current_month);
		currentDayTask = (TextView) view.findViewById(R.id.txt_task_day);
		currentDayTask.setText(selectedItem.getDay() + getDaySuffix(selectedItem.getDay())+" "+String.format(Locale.getDefault(),"%tB", currentCalendar) + " " + currentCalendar.get(Calendar.YEAR));
		
		//Previous & Next Month buttons
		imgNext = (ImageView) view.findViewById(R.id.next_month);
		imgPrev = (ImageView) view.findViewById(R.id.previous_month);

		//Set click listeners to both previous and next image buttons
		imgNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNextMonth();
			}
		});
		imgPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPreviousMonth();
			}
		});
		//Grid view
		GridView calendarGrid = (GridView) view.findViewById(R.id.calendar_grid);
		//Load days for calendar grid view for a specific month
		days = CalendarUtil.loadCalendarItems(currentCalendar);

		//Initialize the custom calendar adapter
		calendarAdapter = new MyCalendarAdapter(getActivity(), days);
		//Set the adapter to the GridView
		calendarGrid.setAdapter(calendarAdapter);
		
		final GestureDetector gestureDetector = new GestureDetector(getActivity().getApplicationContext(), new SwipeGesture(getActivity().getApplicationContext()));
		calendarGrid.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		//Click event handler on a calendar day
		calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Selected calendar item
				selectedItem = (CalendarUtil.CalendarItem) calendarAdapter.getItem(position);

				// A blank cell shows a day of an adjacent month. Days 1 to 14 can only follow the
				// month's end and days above 21 can only precede its start. Blank days from 15 to
				// 21, or not positive, fall through and do nothing.
				if (selectedItem.isBlanky()) {
					int day=selectedItem.getDay();
					if (day > 0 && day < 15) {
						//User clicked next month's day view
						imgNext.performClick();
						// Return without touching the task list; the month switch performs the
						// reload.
						return;
					} else if (day > 21) {
						// User clicked previous month's day view
						imgPrev.performClick();
						return;
					}
				} else  {
					//Set current day on task header
					currentDayTask.setText(selectedItem.getDay() + getDaySuffix(selectedItem.getDay())+" "+String.format(Locale.getDefault(),"%tB", currentCalendar) + " " + currentCalendar.get(Calendar.YEAR));
					// Get Follow up list for current date and add it into Task object
					currentTask.setFollowUps(followUpMap.get(selectedItem.getDay()));
					//Set invitation list to Task object
					currentTask.setTaskMap(getInvitations(selectedItem));
					//If user pressed on current day, don't add background. Only change text color on current day
					if (selectedItem.getDay() != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
						//Update the text background to indicate current selected day
						TextView innerview = (TextView) view.findViewById(R.id.date);
						// The comparison uses day of month only, so the same day number in another
						// month also gets no ring.
						innerview.setBackgroundResource(R.drawable.black_ring_calendar);
						//Remove border on previously selected textview
						if (previousView != null){
							innerview = (TextView) previousView.findViewById(R.id.date);
							innerview.setBackgroundColor(getResources().getColor(R.color.transparent_color));
						}
						//Save currently selected day
						previousView = view;
					} else {
						//User selected current day, so remove border on previously selected text view
						if (previousView != null) {
							TextView innerview = (TextView) previousView.findViewById(R.id.date);
							innerview.setBackgroundColor(getResources().getColor(R.color.transparent_color));
						}
						// Cleared so the next selection has no stale cell to reset.
						previousView = null;
					}
					//Notify task list adapter to update data
					taskAdapter.notifyDataSetChanged();
				}
			}
		});
		
		//Week day names header
		GridView calendarDaysGrid = (GridView) view.findViewById(R.id.calendar_days_grid);
		// The weekday header comes from a fixed string array and does not change when the month
		// changes.
		calendarDaysGrid.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.day_item, getResources().getStringArray(R.array.days_array)));
		//Initialize Task object
		currentTask = new Task();
		// Obtain Follow items map
		getFollowUpMaps(currentCalendar);
		//Current day of the month
		int currentDay = Calendar.getInstance().get(Calendar.DATE);
		//Save Follow up objects list for the day
		List<FollowUp> followUps = followUpMap.get(currentDay);
		//Add Follow up list into Task object
		currentTask.setFollowUps(followUps);
		//Initialize adapter, assign task object and set to the task list view
		taskAdapter = new TaskAdapter(currentTask, getActivity());
		final ListView listTask = (ListView) view.findViewById(R.id.list_task);
		listTask.setAdapter(taskAdapter);
		//Set invitation list
		currentTask.setTaskMap(getInvitations(selectedItem));
		//Notify changes to adapter
		taskAdapter.notifyDataSetChanged();
		// Must run last: it uses calendarAdapter, currentMonth and selectedItem, which are all set
		// above.
		refreshCurrentMonth();
		return view;
	}
	
	/**
	 * Moves the grid to the 1st of the next month. December rolls to 1 January of the next year.
	 */
	protected final void onNextMonth() {
		calendarSwitcher.setInAnimation(getActivity(), R.anim.in_from_right);
		calendarSwitcher.setOutAnimation(getActivity(), R.anim.out_to_left);
		calendarSwitcher.showNext();
		if (currentCalendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
			currentCalendar.set(currentCalendar.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
		} else {
			currentCalendar.set(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH) + 1, 1);
		}
		// Navigation is capped at December 2199. Stepping past it lands on 1 December 2199,
		// keeping the current time of day.
		if (currentCalendar.get(Calendar.YEAR) > 2199) {
			final Calendar thisDay = Calendar.getInstance();
			thisDay.set(2199, Calendar.DECEMBER, 1);
			currentCalendar.setTimeInMillis(thisDay.getTimeInMillis());
		}
		// Follow-ups are reloaded for the new month, but the task list keeps showing the earlier
		// day until a day is clicked.
		getFollowUpMaps(currentCalendar);
		refreshCurrentMonth();
	}

	/**
	 * Mirror of onNextMonth. January rolls back to 1 December of the previous year.
	 */
	protected final void onPreviousMonth() {
		calendarSwitcher.setInAnimation(getActivity(), R.anim.in_from_left);
		calendarSwitcher.setOutAnimation(getActivity(), R.anim.out_to_right);
		calendarSwitcher.showPrevious();
		if (currentCalendar.get(Calendar.MONTH) == Calendar.JANUARY) {
			currentCalendar.set(currentCalendar.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 1);
		} else {
			currentCalendar.set(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH) - 1, 1);
		}
		// Floor of navigation is 1 January 2000, with the current time of day.
		if (currentCalendar.get(Calendar.YEAR) < 2000) {
			final Calendar thisDay = Calendar.getInstance();
			thisDay.set(2000, Calendar.JANUARY, 1);
			currentCalendar.setTimeInMillis(thisDay.getTimeInMillis());

		}
		getFollowUpMaps(currentCalendar);
		refreshCurrentMonth();
	}

	/**
	 * Generates map with day and follow up list
	 * 
	 * @param calendar
	 *            : calendar object containing current month
	 */
	protected void getFollowUpMaps(Calendar calendar) {

		// The passed calendar is moved as a side effect. It ends on the last follow-up's time, or
		// on the month's last day when there are none or the query fails. Callers pass
		// currentCalendar itself.
		FollowUpDAO followUpDAO = new FollowUpDAO(FoMobilityApplication.getDatabase());
		//First day of the month, from its start
		calendar.set(Calendar.DATE, 1);
		final long fromTime = CalendarUtils.getMilliesFromDate(1, calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
		//Last day of the month
		calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		final long toTime = calendar.getTimeInMillis();
		// followUpMap is replaced only after the query returns. If the query throws, the previous
		// map stays, or null before the first load.
		try {
			final List<FollowUp> followUps = followUpDAO.getFollowUps(fromTime, toTime);
			followUpMap = new HashMap<>();
			// A null result leaves an empty map, so every day lookup yields null.
			if (followUps == null) {
				// No Follow up list found
				return;
			}

			for (FollowUp followUp : followUps) {
				// The calendar is reused only to read the day of month; month and year are not
				// part of the key.
				calendar.setTimeInMillis(followUp.getFollowUpTime());
				final int day = calendar.get(Calendar.DATE);
				if (!followUpMap.containsKey(day)) {
					ArrayList<FollowUp> list = new ArrayList<>();
					followUpMap.put(day, list);
				}
				/**Saving Follow up list by day of month*/
				followUpMap.get(day).add(followUp);
			}

		} catch (SQLException e) {
			XLog.Log.e(TAG,e.getMessage(),e);
		}

	}

	/**
	 * Returns map of invitations
	 * 
	 * @param currentCalendar
	 *            : calendar item containing current date or selected date
	 * @return invitation map containing the index of an hour group as Key, and
	 *         the invitations of that hour as value
	 */
	protected Map<Integer, List<Invitation>> getInvitations(CalendarUtil.CalendarItem currentCalendar) {

		// Window runs from the selected day to the next day, both computed by CalendarUtils.
		final Long milliesFrom = CalendarUtils.getMilliesFromDate(currentCalendar.getDay(), currentCalendar.getMonth(), currentCalendar.getYear());
		final Long milliesTo = CalendarUtils.getMilliesFromDate(currentCalendar.getDay()+1, currentCalendar.getMonth(), currentCalendar.getYear());
		final Calendar invitationCalendar = Calendar.getInstance();

		final InvitationDAO invitationDAO = new InvitationDAO(FoMobilityApplication.getDatabase());
		// Stays null if the query throws, so callers receive null rather than an empty map.
		Map<Integer, List<Invitation>> invitationsMap = null;
		try {
			// Get invitation list
			final List<Invitation> dailyInvitations = invitationDAO.getAllDailyInvite(milliesFrom, milliesTo);
			
			invitationsMap = new HashMap<>();
			
			// Key is a running index that grows whenever the hour changes, value is invitation list
			int count = 0;
			// -1 means no invitation has been seen yet, since HOUR_OF_DAY is always 0 to 23.
			int lastHour = -1;
			/**
			 * Generating Map with invitations grouped by consecutive hour
 			 */
			Iterator<Invitation> iterator = dailyInvitations.iterator();
			// A new key starts whenever the hour differs from the previous invitation's. Hours 9,
			// 9, 10, 9 give 0 to [9, 9], 1 to [10] and 2 to [9], so grouping follows the DAO's
			// order.
			while (iterator.hasNext()) {
				Invitation invitation = iterator.next();
				invitationCalendar.setTimeInMillis(invitation.getTime());
				int currentHour = invitationCalendar.get(Calendar.HOUR_OF_DAY);
				if(lastHour == -1){
					List<Invitation> invitationList = new ArrayList<>();
					invitationList.add(invitation);
					invitationsMap.put(count, invitationList);
				} else if (lastHour == currentHour){
					invitationsMap.get(count).add(invitation);
				} else {
					++count;
					List<Invitation> invitationList = new ArrayList<>();
					invitationList.add(invitation);
					invitationsMap.put(count, invitationList);
				}
				
				lastHour = currentHour;
			}
			
		} catch (SQLException e) {
			XLog.Log.e(TAG,e.getMessage(),e);
		}
		return invitationsMap;
	}

	/**
	 * Refreshes the local variables when user navigates between months
	 */
	protected void refreshCurrentMonth() {
		//Load days for calendar grid view for a specific month
		days = CalendarUtil.loadCalendarItems(currentCalendar);
		//notify adapter with new data
		calendarAdapter.getDays(days);
		//set month and year for calendar header
		currentMonth.setText(String.format(Locale.getDefault(),"%tB", currentCalendar) + " " + currentCalendar.get(Calendar.YEAR));

		/**When Next/Previous Month buttons were pressed, the currently selected date may not exist in new month. 
		 * Previously selected is 31, and if new month is February then 31 is not present in February calendar.*/
		if (selectedItem.getDay() > currentCalendar.getActualMaximum(Calendar.DATE)) {
			// Only the day is clamped; selectedItem keeps the month and year it was picked in.
			selectedItem.setDay(currentCalendar.getActualMaximum(Calendar.DATE));
		}
		//Notify Adapter to refresh data
		calendarAdapter.notifyDataSetChanged();
	}

	/**
	 * Switches to the next or previous month on a horizontal fling
	 */
	private final class SwipeGesture extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Touch slop from ViewConfiguration, already scaled to screen density.
		 */
		private final int swipeMinDistance;

		public SwipeGesture(final Context context) {
			this.swipeMinDistance = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		@Override
		public boolean onFling(final MotionEvent startPoint, final MotionEvent endPoint, final float velocityX, final float velocityY) {

			// Right-to-left movement goes to the next month and left-to-right to the previous one.
			// Vertical distance and velocity are ignored.
			if (startPoint != null && (startPoint.getX() - endPoint.getX() > swipeMinDistance)) {
				onNextMonth();

			} else if (startPoint != null && (endPoint.getX() - startPoint.getX() > swipeMinDistance)) {
				onPreviousMonth();
			}
			// Reports the fling as not consumed, even after changing month.
			return false;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reloads only once resumed, since setUserVisibleHint can be called before onCreateView
		// has created the views and adapter.
		if (isVisibleToUser && isResumed()) {
			currentCalendar = Calendar.getInstance();
			selectedItem = new CalendarUtil.CalendarItem(currentCalendar);
			getFollowUpMaps(currentCalendar);
			refreshCurrentMonth();
			currentDayTask.setText(selectedItem.getDay() + getDaySuffix(selectedItem.getDay())+" "+String.format(Locale.getDefault(),"%tB", currentCalendar) + " " + currentCalendar.get(Calendar.YEAR));
			currentTask.setFollowUps(followUpMap.get(selectedItem.getDay()));
			currentTask.setTaskMap(getInvitations(selectedItem));
			taskAdapter.notifyDataSetChanged();
		}
	}

	private static String getDaySuffix(int day) {
		if (day >= 11 && day <= 13) {
			return "th";
		}
		switch (day % 10) {
			case 1: return "st";
			case 2: return "nd";
			case 3: return "rd";
			default: return "th";
		}
	}
}
