/*
 * Drives the invitation tab, the calendar tab and the daily task popup through their views on
 * Robolectric, against a stub server. Tests that need records on the server add them before
 * Host.login, so the login sync brings them into the app. The form and calendar tests open their
 * tab by clicking the tab strip and act through the dialogs the app shows. Each test then checks
 * what the stub server received, the local database or the views. Dates are built from the current
 * time, so the checked days and months move with the day the tests run. Each test records the
 * server's list sizes before it starts and hands them back afterwards.
 */
package com.torrarex.fomobility;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dao.InvitationDAO;
import com.torrarex.fomobility.db.BeatPlan;
import com.torrarex.fomobility.services.TaskPopupService;
import com.torrarex.fomobility.ui.CalendarFragment;
import com.torrarex.fomobility.ui.DialogActivity;
import com.torrarex.fomobility.ui.InvitationFieldDay_;
import com.torrarex.fomobility.utils.CalendarUtil;
import com.torrarex.fomobility.utils.CalendarUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The invitation tab, the calendar tab, the daily task popup. */
@RunWith(RobolectricTestRunner.class)
public class InvitationCalendarTest {

    /**
     * Sizes of the invitations and demos lists taken before each test and handed to
     * StubServer.takeBack in end().
     */
    private Map<String, Integer> serverSizes;

    @Before
    public void noteServer() {
        StubServer.start();
        serverSizes = StubServer.sizes("invitations", "demos");
    }

    @After
    public void end() throws Exception {
        StubServer.takeBack(serverSizes); // the records these tests put there
        // Called after the server's lists are handed back.
        Host.endProcess();
    }

    @Test
    public void aFieldDayInvitationIsStoredPostedAndTheFirstTabComesBack() {
        Activity home = Host.login();
        // Tab 2 of the home screen's strip holds the field day invitation form.
        View form = openTab(home, 2, InvitationFieldDay_.class);
        // Twenty days ahead at 10:30 with seconds and milliseconds zeroed, so the posted dateTime
        // can be matched exactly against when.getTimeInMillis().
        Calendar when = dayAt(20, 10, 30);
        ((EditText) form.findViewById(R.id.edt_name)).setText("Suresh Babu");
        ((EditText) form.findViewById(R.id.edt_address)).setText("Panchayat office");
        pickDateTime(form, when);
        pick(form, R.id.edt_village, 0);
        pick(form, R.id.edt_crop, 0);
        // Items 0 and 1 are ticked; reopening the list below shows them ticked, so clicking item 1
        // again unticks it and leaves one product.
        pick(form, R.id.edt_product, 0, 1);
        pick(form, R.id.edt_product, 1); // opened again, Fungistop unticked
        assertEquals("Kropguard 50 WG", text(form.findViewById(R.id.edt_product)));
        pick(form, R.id.edt_select_village, 1, 2);
        form.findViewById(R.id.btn_send).performClick();

        Dialog snapshot = ShadowDialog.getLatestDialog();
        assertEquals("Panchayat office", text(snapshot.findViewById(R.id.edt_address)));
        assertEquals("Suresh Babu", text(snapshot.findViewById(R.id.edt_name)));
        // The confirmation dialog lists one product and two villages, matching the ticks made
        // above.
        assertEquals(1, ((ListView) snapshot.findViewById(R.id.lst_products)).getAdapter().getCount());
        assertEquals(2, ((ListView) snapshot.findViewById(R.id.lst_villages)).getAdapter().getCount());
        snapshot.findViewById(R.id.btn_confirm).performClick();

        // The post reaches the server asynchronously, so this waits up to 30 seconds for it.
        Host.until(() -> posted(when.getTimeInMillis()) != null, 30000);
        JsonObject sent = posted(when.getTimeInMillis());
        assertEquals("Field Day Invitation", sent.get("invitationType").getAsString());
        assertEquals("Suresh Babu", sent.get("hostName").getAsString());
        assertEquals("Panchayat office", sent.get("address").getAsString());
        assertEquals(11, sent.get("employeeId").getAsLong());
        assertEquals(1, sent.getAsJsonArray("cropIds").size());
        // JsonParser reads leniently, so the unquoted P001 parses as the string "P001".
        assertEquals(JsonParser.parseString("[P001]"), sent.getAsJsonArray("productCodes"));
        assertEquals(2, sent.getAsJsonArray("invitedVillageCodes").size());
        // The invitation is also stored locally, at exactly the chosen time.
        assertEquals(1, new InvitationDAO(FoMobilityApplication.getDatabase()).getCountOfInvitesAtSelectedTime(when.getTimeInMillis()));
        // After sending, the pager returns to the first tab and the form is cleared.
        assertEquals(0, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("", text(form.findViewById(R.id.edt_address)));
    }

    @Test
    public void anEmptyAddressOrATimeAlreadyTakenIsRefused() {
        // An invitation already on the server at this time reaches the app at login and makes the
        // time taken.
        Calendar taken = dayAt(21, 11, 0);
        serverInvitation(taken, "Organized Meeting Invitation");
        // Counted after seeding, so the last check shows that nothing new was posted.
        int invitations = list("invitations").size();
        Activity home = Host.login();
        View form = openTab(home, 2, InvitationFieldDay_.class);
        ((Spinner) form.findViewById(R.id.spinner_type)).setSelection(1);
        Host.settle();
        assertEquals(View.GONE, form.findViewById(R.id.lnr_name).getVisibility());
        pickDateTime(form, taken);
        pick(form, R.id.edt_village, 0);
        pick(form, R.id.edt_crop, 0, 1);
        pick(form, R.id.edt_select_village, 0);

        form.findViewById(R.id.btn_send).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.edt_address)).getError());
        // The latest dialog is still the list closed by the last pick, so no confirmation dialog
        // was opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ((EditText) form.findViewById(R.id.edt_address)).setText("School ground");
        form.findViewById(R.id.btn_send).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        // Once the address is filled, the clash with the seeded invitation is what stops the send.
        assertEquals("You already have an activity planned for the selected time!", text(alert.findViewById(R.id.txt_message)));
        alert.findViewById(R.id.btn_ok).performClick();
        Host.settle();
        assertEquals(invitations, list("invitations").size());
    }

    @Test
    public void theCalendarShowsTheMonthTurnsItsPagesAndADayShowsItsTasks() {
        // nothing this month; a demo's follow-up and a field day on the 1st of the next
        Calendar first = dayOfThisMonth(1, 20);
        // Starting from the 1st, adding a month never rolls past the end of a short month: the 1st
        // of next month at 20:00.
        first.add(Calendar.MONTH, 1);
        serverInvitation(first, "Field Day Invitation");
        // Same day at midnight; serverDemoFollowUp clones the calendar, so the invitation's time
        // is not affected.
        first.set(Calendar.HOUR_OF_DAY, 0);
        serverDemoFollowUp(first);
        Activity home = Host.login();
        // Tab 3 is the calendar.
        View tab = openTab(home, 3, CalendarFragment.class);
        TextView month = tab.findViewById(R.id.current_month);
        // monthTitle formats the month as the calendar header is expected to show it.
        assertEquals(monthTitle(0), month.getText().toString());
        tab.findViewById(R.id.next_month).performClick();
        assertEquals(monthTitle(1), month.getText().toString());

        clickDay(tab, 1, false);
        ListView tasks = tab.findViewById(R.id.list_task);
        // Two tasks on the 1st: the demo's follow-up first, then the field day at 8 PM.
        assertEquals(2, tasks.getAdapter().getCount());
        assertEquals("Demo Follow Up at Kollipara\n", text(row(tasks, 0).findViewById(R.id.txt_task)));
        assertEquals("8 PM ", text(row(tasks, 1).findViewById(R.id.txt_time)));
        assertEquals("Field Day at Kollipara\n", text(row(tasks, 1).findViewById(R.id.txt_task)));
        tab.findViewById(R.id.previous_month).performClick();
        assertEquals(monthTitle(0), month.getText().toString());

        // a grey day after the month's end belongs to the next month, and turns the page
        clickDay(tab, 1, true);
        assertEquals(monthTitle(1), month.getText().toString());
    }

    @Test
    public void onBootTheDailyAlarmAt8ShowsTheDaysTasks() {
        serverInvitation(dayOfThisMonth(Calendar.getInstance().get(Calendar.DATE), 20), "Field Day Invitation");
        serverDemoFollowUp(dayOfThisMonth(Calendar.getInstance().get(Calendar.DATE), 0));
        Host.login();
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        // Logging in alone arms no task alarm; the boot broadcast below does.
        assertNull(taskAlarm(alarms));

        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.settle();
        ShadowAlarmManager.ScheduledAlarm alarm = taskAlarm(alarms);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The alarm is set for 8:00 and repeats once a day.
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        shadowOf(alarms).fireAlarm(alarm);
        // The alarm's intent leads to DialogActivity showing the day's counts; this waits up to 30
        // seconds for it.
        Host.until(() -> Host.current instanceof DialogActivity, 30000);
        Activity popup = Host.current;
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains("Field Day Invite : \t1"));
        assertTrue(message, message.contains("Follow Ups : \t1"));
        if (CalendarUtils.getCurrentFortnight() == BeatPlan.FORTNIGHT_ONE_TYPE) // the seeded beat plan is the first fortnight's
            assertTrue(message, message.contains("One To One : \t"));
        // The neutral button closes the popup activity.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Host.settle();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void aBootWhileLoggedOutArmsNoAlarm() {
        // Started without logging in, so the boot broadcast must not schedule the popup.
        Host.start();
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.settle();
        assertNull(taskAlarm((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE)));
    }

    // --- the user's hands and the server's records

    private static View openTab(Activity home, int tab, Class<? extends Fragment> page) {
        // The tab strip is the first child of the tabs view; its children are the tab buttons in
        // order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0);
        strip.getChildAt(tab).performClick();
        Host.settle();
        // Finds the attached fragment of the wanted class; if none is attached, the test fails
        // with an AssertionError naming it.
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments())
            if (page.isInstance(f))
                return f.getView();
        throw new AssertionError("no " + page.getSimpleName());
    }

    private static void pickDateTime(View form, Calendar when) {
        form.findViewById(R.id.edt_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DATE));
        TimePicker time = picker.findViewById(R.id.timePicker);
        time.setHour(when.get(Calendar.HOUR_OF_DAY));
        time.setMinute(when.get(Calendar.MINUTE));
        picker.findViewById(R.id.confirm).performClick();
    }

    /** Opens a field's list and ticks the items; a multi-choice list is closed with ADD. */
    private static void pick(View form, int field, int... items) {
        form.findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the list is laid out, with the earlier ticks shown
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        for (int item : items)
            shadowOf(list).clickOnItem(item);
        // A list that dismissed itself on the click is left alone; one still showing is closed
        // with its positive button.
        if (list.isShowing())
            list.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the form show the chosen items before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickDay(View tab, int day, boolean grey) {
        GridView grid = tab.findViewById(R.id.calendar_grid);
        for (int i = 0; i < grid.getCount(); i++) {
            CalendarUtil.CalendarItem item = (CalendarUtil.CalendarItem) grid.getItemAtPosition(i);
            // Grey cells pad the grid with days of the neighbouring months; requiring a position
            // past 20 takes a grey day from the trailing weeks (the next month) rather than the
            // leading ones.
            if (item.getDay() == day && item.isBlanky() == grey && (!grey || i > 20)) {
                // Child views exist only for visible cells, so the position is offset by the first
                // visible position.
                grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, item.getId());
                Host.settle();
                return;
            }
        }
        throw new AssertionError("no day " + day);
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row from the adapter, so the list need not have laid out its children.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static Calendar dayAt(int daysAhead, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so any number of days ahead gives a valid
        // date.
        c.add(Calendar.DATE, daysAhead);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Calendar dayOfThisMonth(int day, int hour) {
        Calendar c = dayAt(0, hour, 0);
        // Calendar is lenient by default, so a day past the month's end would roll into the next
        // month; the tests pass only 1 and today's date.
        c.set(Calendar.DATE, day);
        return c;
    }

    private static String monthTitle(int monthsAhead) {
        Calendar c = Calendar.getInstance();
        // Pinned to the 1st before adding months, so the result is always the 1st of the target
        // month.
        c.set(Calendar.DATE, 1);
        c.add(Calendar.MONTH, monthsAhead);
        // Full month name and four-digit year in the default locale.
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(c.getTime());
    }

    private static ShadowAlarmManager.ScheduledAlarm taskAlarm(AlarmManager alarms) {
        // Picks the scheduled alarm whose PendingIntent starts TaskPopupService; alarms without a
        // PendingIntent are skipped, and null means none is scheduled.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            if (alarm.operation != null && TaskPopupService.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                return alarm;
        return null;
    }

    private static JsonArray list(String name) {
        JsonObject data = StubServer.data();
        // An absent list reads as empty, so size checks work before the server has any such
        // record.
        return data.has(name) ? data.getAsJsonArray(name) : new JsonArray();
    }

    private static JsonObject posted(long dateTime) {
        // Matches on dateTime alone and gives the first such invitation, or null.
        for (JsonElement e : list("invitations"))
            if (e.getAsJsonObject().get("dateTime").getAsLong() == dateTime)
                return e.getAsJsonObject();
        return null;
    }

    /** An invitation the officer made earlier (on another install): the login sync brings it. */
    private static void serverInvitation(Calendar when, String type) {
        // Employee 11, the same employeeId the posted invitation is expected to carry.
        StubServer.add("invitations", JsonParser.parseString("{\"employeeId\":11,\"dateTime\":" + when.getTimeInMillis()
                + ",\"hostName\":\"\",\"address\":\"Market yard\",\"villageCode\":\"V01\",\"invitedVillageCodes\":[\"V02\"],"
                + "\"cropIds\":[1],\"productCodes\":[],\"invitationType\":\"" + type + "\"}").getAsJsonObject());
    }

    /** A demo held a week before, in Kollipara, whose first follow-up falls on the given day. */
    private static void serverDemoFollowUp(Calendar on) {
        Calendar held = (Calendar) on.clone();
        // Seven days before the follow-up day; callStart and callClose are both set to this
        // instant.
        held.add(Calendar.DATE, -7);
        StubServer.add("demos", JsonParser.parseString("{\"callStart\":" + held.getTimeInMillis() + ",\"callClose\":"
                + held.getTimeInMillis() + ",\"employeeCode\":\"FO1001\",\"villageCode\":\"V01\",\"entityTO\":{\"id\":701},"
                + "\"cropGrownVisitList\":[{\"acres\":2.5,\"crop\":{\"id\":1},\"materialGrps\":[{\"id\":501}]}],"
                + "\"followUps\":[],\"firstFollowUpDate\":" + weDate(on) + "}").getAsJsonObject());
    }

    private static String weDate(Calendar c) {
        // Month is 0-based, as Calendar.MONTH gives it.
        return "{\"date\":" + c.get(Calendar.DATE) + ",\"month\":" + c.get(Calendar.MONTH) + ",\"year\":" + c.get(Calendar.YEAR) + "}";
    }
}
