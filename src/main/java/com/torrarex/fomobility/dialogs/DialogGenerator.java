/*
 * Builds and shows the app's pop-up dialogs: date and time pickers, read-only summaries of entered
 * meeting data, alerts, single and multi-choice lists, media source choosers and rating prompts.
 * Each generator holds one Dialog created in its constructor. A show method fills that dialog from
 * a layout, stores its buttons and pickers in fields, wires clicks to the callback interface the
 * chosen constructor supplied, and then shows it. Most summary dialogs end in buttonFunctionality,
 * which forwards presses to DialogButtonInterface without dismissing. The multi-choice path
 * replaces the dialog field with an AlertDialog so that multilistDialogHelper can toggle its ADD
 * button.
 */
package com.torrarex.fomobility.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.adapter.FarmerCropProductAdapter;
import com.torrarex.fomobility.constant.FOMobilityConstants;
import com.torrarex.fomobility.db.Crop;
import com.torrarex.fomobility.db.CropObservation;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.db.Geo;
import com.torrarex.fomobility.db.Pest;
import com.torrarex.fomobility.db.Product;
import com.torrarex.fomobility.db.PronutrivaProduct;
import com.torrarex.fomobility.db.PronutrivaProductSupplyOption;
import com.torrarex.fomobility.db.RelFarmerCrop;
import com.torrarex.fomobility.imagehandler.ImageManager;
import com.torrarex.fomobility.imagehandler.InvalidPathException;
import com.torrarex.fomobility.intf.DateInterface;
import com.torrarex.fomobility.intf.DatePickerInterface;
import com.torrarex.fomobility.intf.DateTimeInterface;
import com.torrarex.fomobility.intf.DialogButtonInterface;
import com.torrarex.fomobility.intf.DialogResultListener;
import com.torrarex.fomobility.intf.MultiDialogInterface;
import com.torrarex.fomobility.intf.SingleClickDialogInterface;
import com.torrarex.fomobility.pestdetection.ui.PestDetectionActivity;
import com.torrarex.fomobility.pronutriva.video.CameraActivity;
import com.torrarex.fomobility.services.TaskPopupService;
import com.torrarex.fomobility.ui.DemoReportFragment;
import com.torrarex.fomobility.ui.FarmerRetailerOneToOneActivity;
import com.torrarex.fomobility.ui.classes.OrgUnorgEntryViewBinder;
import com.torrarex.fomobility.utils.ToastMaker;
import com.torrarex.fomobility.webentities.WeDate;
import com.nguyenhoanglam.imagepicker.activity.ImagePickerActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Every show method calls requestWindowFeature before setContentView on the shared dialog. The
 * platform rejects a feature request once content has been set, so one generator instance serves
 * one dialog; build a new generator for the next one.
 */
public class DialogGenerator {
    /**
     * Log tag for the camera error path in imageSelector. It takes DialogInterface's simple name.
     */
    protected static final String TAG = DialogInterface.class.getSimpleName();
    /**
     * Fallback text for taskDialog when taskDialogHelper yields an empty string.
     */
    private static final String ALL_TASKS_COMPLETED = "You have no tasks scheduled for the day.";
    /**
     * Shown by taskDialog only when there is no beat plan and the invite and follow-up counts are
     * all zero.
     */
    private static final String NO_BEATPLAN_ASSIGNED = "You have not been assigned any work yet.";
    /**
     * Button labels of the multi-choice dialog built by multiSelect.
     */
    private static final String CANCEL = "CANCEL";
    private static final String ADD = "ADD";
    private static final String NEXT_LINE = "\n";
    /**
     * Titles passed to multiSelect by the multiListCheckDialog methods.
     */
    private static final String SELECT_VILLAGES = "Select Villages";
    private static final String SELECT_CROPS = "Select Crops";
    private static final String SELECT_PRONUTRIVA_PRODUCTS = "Select Pronutriva Products";
    private static final String SELECT_PRODUCTS = "Select Products";
    private static final String SELECT_PEST = "Select Pest";
    private static final String SELECT_CROP_OBSERVATION = "Select Crop Observation";
    /**
     * Separator between a task label and its count, so a line reads like "Demo : \t3".
     */
    private static final String TAB_SPACE = " : \t";

    /**
     * Used for resources, adapters, toasts and starting activities, and as the base of the shared
     * dialog.
     */
    private Context context;
    /**
     * The one dialog this generator shows. Click listeners read this field at click time and pass
     * it to the callbacks. multiSelect overwrites it with an AlertDialog, and
     * multilistDialogHelper later casts it back to that type.
     */
    private Dialog dialog;
    /**
     * Message view of the location dialog, reused by otpDialog for its message.
     */
    private TextView txtLocation;
    /**
     * Each show method assigns these to its layout's buttons before buttonFunctionality or
     * buttonOkFunctionality attaches listeners, so the assignment has to come first.
     */
    private Button btnPositive, btnNegative;
    /**
     * Read by the confirm listeners when they are clicked, so the values reported are what the
     * wheels show at that moment, not at build time.
     */
    private DatePicker dateWidget;
    private TimePicker timeWidget;
    /**
     * Only the callback passed to the constructor that was used is set; the others stay null. A
     * show method therefore works only on a generator built with the interface that method calls.
     */
    private DialogButtonInterface buttonInterface;
    private MultiDialogInterface multiDialogInterface;
    private DialogResultListener dialogResultListener;
    private SingleClickDialogInterface singleClickDialogInterface;
    /**
     * True while demoReportDatePickerDialog waits for the start date, false once the start date is
     * taken and the end date is awaited.
     */
    private boolean firstBoolean;
    private int progress;

    /**
     * Creates the dialog up front, so every show method configures this same instance.
     */
    public DialogGenerator(Context context) {
        this.context = context;
        dialog = new Dialog(context);
    }

    /**
     * Each of these constructors chains to the base one and stores a single callback. This one is
     * needed by the multi-choice lists, whose ADD and CANCEL buttons report through
     * MultiDialogInterface.
     */
    public DialogGenerator(Context context, MultiDialogInterface multiDialogInterface) {
        this(context);
        this.multiDialogInterface = multiDialogInterface;
    }

    /**
     * Needed by every method that calls onPositiveClick or onNegativeClick, including everything
     * that ends in buttonFunctionality.
     */
    public DialogGenerator(Context context, DialogButtonInterface buttonInterface) {
        this(context);
        this.buttonInterface = buttonInterface;
    }

    /**
     * Needed by showSelfAssessmentDialog, which returns the rating in a Bundle.
     */
    public DialogGenerator(Context context, DialogResultListener dialogResultListener) {
        this(context);
        this.dialogResultListener = dialogResultListener;
    }

    /**
     * Needed by the single-choice lists built through createSingleDialog.
     */
    public DialogGenerator(Context context, SingleClickDialogInterface singleClickDialogInterface) {
        this(context);
        this.singleClickDialogInterface = singleClickDialogInterface;
    }

    /**
     * Asks the user to confirm or change the location. With a Geo, the message names it and both
     * buttons are enabled. With null, the change-location text is shown and confirm is disabled,
     * so only the change button can be pressed.
     */
    public void locationDialog(Geo geo) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.location_dialog);

        txtLocation = dialog.findViewById(R.id.txt_location);
        btnPositive = dialog.findViewById(R.id.btnConfirm);
        btnNegative = dialog.findViewById(R.id.btnChange);

        String msg;
        if (geo != null) {
            msg = String.format(context.getResources().getString(R.string.current_location),
                    geo.getGeographyName());

            btnPositive.setEnabled(true);
            btnNegative.setEnabled(true);
        } else {
            msg = context.getResources().getString(R.string.change_location);
            // In this branch the change button keeps whatever enabled state the layout gives it.
            btnPositive.setEnabled(false);
        }
        txtLocation.setText(msg);
        buttonFunctionality();
    }

    /**
     * Picks a date and time and passes them straight to the DateTimeInterface, then closes itself;
     * no DialogButtonInterface is involved.
     */
    public void dateTimedDialog(DateTimeInterface dateTimeInterface) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.date_time_picker);
        // Back presses and outside touches are ignored, so the dialog closes only through its two
        // buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dateWidget = dialog.findViewById(R.id.datePicker);
        // Days before today cannot be chosen; the minimum sits one second before the current time,
        // so today itself stays selectable.
        dateWidget.setMinDate(System.currentTimeMillis() - 1000);

        timeWidget = dialog.findViewById(R.id.timePicker);
        btnPositive = dialog.findViewById(R.id.confirm);
        btnNegative = dialog.findViewById(R.id.cancel);

        // Blocking descendant focus stops the pickers' inner input fields from taking focus, so
        // values are changed by scrolling the wheels rather than by typing.
        dateWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        timeWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The month is zero-based as DatePicker returns it (0 for January), and the hour
                // runs 0 to 23 as TimePicker gives it.
                dateTimeInterface.getDateTime(dateWidget.getYear(), dateWidget.getMonth(),
                        dateWidget.getDayOfMonth(),
                        timeWidget.getCurrentHour(), timeWidget.getCurrentMinute());
                dialog.dismiss();
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Follow-up date picker. For demos it also shows a completed switch preset to isCompleted and,
     * when day is not -1, starts on the given date. A day of -1 means no stored date, which leaves
     * the picker on today.
     */
    public void showFollowUpDateDialog(boolean isDemo, boolean isCompleted, int day, int month, int year) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_followup_date_picker);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        LinearLayout demoCompletedSwitchLayout = dialog.findViewById(R.id.demo_completed_switch);
        dateWidget = dialog.findViewById(R.id.datePicker);
        // Past days are blocked here as well, with a three-second margin below the current time.
        dateWidget.setMinDate(System.currentTimeMillis() - 3000);

        if (isDemo) {
            demoCompletedSwitchLayout.setVisibility(View.VISIBLE);
            Switch demoSwitch = dialog.findViewById(R.id.switch_demo_completed);
            demoSwitch.setChecked(isCompleted);

            // Only demos restore a saved date; other follow-ups always start on today.
            if (day != -1) dateWidget.updateDate(year, month, day);
        } else {
            demoCompletedSwitchLayout.setVisibility(View.GONE);
        }

        dateWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        btnPositive = dialog.findViewById(R.id.confirm);
        btnNegative = dialog.findViewById(R.id.cancel);
        // Neither button dismisses the dialog; the DialogButtonInterface callback receives it and
        // decides.
        btnPositive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buttonInterface.onPositiveClick(dialog);
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buttonInterface.onNegativeClick(dialog);
            }
        });
        dialog.show();
    }

    /**
     * Date-only picker: the layout's time picker is hidden. Passing day -1 keeps today's date, and
     * month is zero-based, so 0 means January. No minimum or maximum is set, so any date may be
     * chosen.
     */
    public void showApplicationDateDialog(int day, int month, int year) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.date_time_picker);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dateWidget = dialog.findViewById(R.id.datePicker);
        timeWidget = dialog.findViewById(R.id.timePicker);
        timeWidget.setVisibility(View.GONE);

        // Month is passed through unchanged, so it must already be zero-based.
        if (day != -1) dateWidget.updateDate(year, month, day);

        dateWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        btnPositive = dialog.findViewById(R.id.confirm);
        btnNegative = dialog.findViewById(R.id.cancel);
        btnPositive.setOnClickListener(v -> buttonInterface.onPositiveClick(dialog));

        btnNegative.setOnClickListener(v -> buttonInterface.onNegativeClick(dialog));
        dialog.show();
    }

    /**
     * Same date-only flow as showApplicationDateDialog, including the -1 sentinel, the zero-based
     * month and the open date range; both buttons go to DialogButtonInterface.
     */
    public void showActivityDateDialog(int day, int month, int year) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.date_time_picker);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dateWidget = dialog.findViewById(R.id.datePicker);
        timeWidget = dialog.findViewById(R.id.timePicker);
        timeWidget.setVisibility(View.GONE);

        if (day != -1) dateWidget.updateDate(year, month, day);

        dateWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        btnPositive = dialog.findViewById(R.id.confirm);
        btnNegative = dialog.findViewById(R.id.cancel);
        btnPositive.setOnClickListener(v -> buttonInterface.onPositiveClick(dialog));

        btnNegative.setOnClickListener(v -> buttonInterface.onNegativeClick(dialog));
        dialog.show();
    }

    /**
     * Same date-only flow again: day -1 keeps today, month is zero-based, and the callbacks
     * receive the dialog without it being dismissed.
     */
    public void showHarvestDateDialog(int day, int month, int year) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.date_time_picker);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dateWidget = dialog.findViewById(R.id.datePicker);
        timeWidget = dialog.findViewById(R.id.timePicker);
        timeWidget.setVisibility(View.GONE);

        if (day != -1) dateWidget.updateDate(year, month, day);

        dateWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        btnPositive = dialog.findViewById(R.id.confirm);
        btnNegative = dialog.findViewById(R.id.cancel);
        btnPositive.setOnClickListener(v -> buttonInterface.onPositiveClick(dialog));

        btnNegative.setOnClickListener(v -> buttonInterface.onNegativeClick(dialog));
        dialog.show();
    }

    /**
     * Date-only picker for a past date, returned through DateInterface. A positive
     * epoch-millisecond value presets the picker, while zero or less keeps today. The Long is
     * unboxed in the comparison, so null cannot be passed.
     */
    public void showPestDateDialog(Long date, DateInterface dateInterface) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.date_time_picker);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dateWidget = dialog.findViewById(R.id.datePicker);
        timeWidget = dialog.findViewById(R.id.timePicker);
        btnPositive = dialog.findViewById(R.id.confirm);
        btnNegative = dialog.findViewById(R.id.cancel);
        timeWidget.setVisibility(View.GONE);

        if (date > 0) {
            Calendar cal = Calendar.getInstance();
            // Calendar splits the millisecond value into the local year, zero-based month and day
            // that updateDate expects.
            cal.setTimeInMillis(date);
            dateWidget.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }

        // Future days are blocked, so only today or earlier can be confirmed.
        dateWidget.setMaxDate(System.currentTimeMillis());
        dateWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        timeWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Reports the year, zero-based month and day, then closes; cancel closes without calling
        // back.
        btnPositive.setOnClickListener(v -> {
            dateInterface.getDate(dateWidget.getYear(), dateWidget.getMonth(),
                    dateWidget.getDayOfMonth());
            dialog.dismiss();
        });

        btnNegative.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Variant of showPestDateDialog that takes a Date. Dates after the marker parsed below preset
     * the picker; the marker itself or anything earlier stands for no date and keeps today. Unlike
     * the millisecond variant, no maximum date is set here.
     */
    public void showPestDateDialogDate(Date date, DateInterface dateInterface) throws ParseException {
        // Parsed with the default time zone, so the marker is local midnight of that day. The
        // fixed literal matches the pattern, although the signature still declares ParseException.
        Date defaultNullDate = new SimpleDateFormat("dd/MM/yyyy").parse("01/01/1970");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.date_time_picker);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dateWidget = dialog.findViewById(R.id.datePicker);
        timeWidget = dialog.findViewById(R.id.timePicker);
        btnPositive = dialog.findViewById(R.id.confirm);
        btnNegative = dialog.findViewById(R.id.cancel);
        timeWidget.setVisibility(View.GONE);

        // compareTo is positive only for later instants. The date argument must not be null.
        if (date.compareTo(defaultNullDate) > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            dateWidget.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }

        dateWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        timeWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        btnPositive.setOnClickListener(v -> {
            dateInterface.getDate(dateWidget.getYear(), dateWidget.getMonth(),
                    dateWidget.getDayOfMonth());
            dialog.dismiss();
        });

        btnNegative.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Same date-only flow as the other DialogButtonInterface pickers: day -1 keeps today, month is
     * zero-based, and there is no date limit.
     */
    public void showCelebrationDateDialog(int day, int month, int year) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.date_time_picker);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dateWidget = dialog.findViewById(R.id.datePicker);
        timeWidget = dialog.findViewById(R.id.timePicker);
        timeWidget.setVisibility(View.GONE);

        if (day != -1) dateWidget.updateDate(year, month, day);

        dateWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        btnPositive = dialog.findViewById(R.id.confirm);
        btnNegative = dialog.findViewById(R.id.cancel);
        btnPositive.setOnClickListener(v -> buttonInterface.onPositiveClick(dialog));

        btnNegative.setOnClickListener(v -> buttonInterface.onNegativeClick(dialog));
        dialog.show();
    }

    /**
     * Formats phoneNumber into the OTP message string. txtLocation is reused as the message view;
     * done maps to the positive callback and edit to the negative one.
     */
    public void otpDialog(String phoneNumber) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_otp);

        txtLocation = dialog.findViewById(R.id.txt_location);
        btnPositive = dialog.findViewById(R.id.done);
        btnNegative = dialog.findViewById(R.id.edit);

        String msg = String.format(context.getResources().getString(R.string.otp_message),
                phoneNumber);
        txtLocation.setText(msg);
        buttonFunctionality();
    }

    /**
     * Two-button message dialog on a caller-supplied layout. That layout must contain txt_title,
     * txt_message, logout_yes and logout_no. Yes maps to onPositiveClick and no to
     * onNegativeClick.
     */
    public void showAlertDialog(String title, String message, int layout) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
        TextView txt_message = (TextView) dialog.findViewById(R.id.txt_message);
        txt_title.setText(title);
        txt_message.setText(message);

        btnPositive = dialog.findViewById(R.id.logout_yes);
        btnNegative = dialog.findViewById(R.id.logout_no);
        buttonFunctionality();
    }

    /**
     * One-button variant: the layout needs txt_title, txt_message and logout_yes. btnNegative is
     * left as it was.
     */
    public void showOkDialog(String title, String message, int layout) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        TextView txt_title = dialog.findViewById(R.id.txt_title);
        TextView txt_message = dialog.findViewById(R.id.txt_message);
        txt_title.setText(title);
        txt_message.setText(message);

        btnPositive = dialog.findViewById(R.id.logout_yes);
        buttonOkFunctionality();
    }

    /**
     * Fixed warning on dialog_message. Its only button reports through onNegativeClick, not
     * onPositiveClick, so callers handle it there.
     */
    public void showAlertDialogForPronutrivaWarning() {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message);
        dialog.setCancelable(false);
        TextView txt_title = dialog.findViewById(R.id.txt_title);
        TextView txt_message = dialog.findViewById(R.id.txt_message);
        txt_title.setText("Alert!");
        txt_message.setText("Please provide all pronutriva details.");

        btnPositive = dialog.findViewById(R.id.btn_ok);
        buttonFunctionalityForPronutrivaWarning();
    }

    /**
     * Same as the pronutriva warning but with the caller's message; the OK button also goes to
     * onNegativeClick.
     */
    public void showAlertWarning(String message) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message);
        dialog.setCancelable(false);
        TextView txt_title = dialog.findViewById(R.id.txt_title);
        TextView txt_message = dialog.findViewById(R.id.txt_message);
        txt_title.setText("Alert!");
        txt_message.setText(message);

        btnPositive = dialog.findViewById(R.id.btn_ok);
        btnPositive.setOnClickListener(v -> buttonInterface.onNegativeClick(dialog));
        dialog.show();
    }

    /**
     * Unlike the other message dialogs, this one stays cancelable, so a back press or an outside
     * touch can close it without any callback.
     */
    public void showSingleAlertDialog(String title, String message, int layout) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        TextView txt_title = dialog.findViewById(R.id.txt_title);
        TextView txt_message = dialog.findViewById(R.id.txt_message);
        txt_title.setText(title);
        txt_message.setText(message);
        btnPositive = dialog.findViewById(R.id.btn_ok);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buttonInterface.onPositiveClick(dialog);
            }
        });
        dialog.show();
    }


    //DatePicker Dialog
    public void demoReportDatePickerDialog(final DatePickerInterface startDatepickerInterface,
                                           final DatePickerInterface endDatepickerInterface, WeDate startDate, WeDate endDate) {

        // Two-step range picker on one DatePicker. The first confirm sends the start date and
        // raises the minimum to it. The second confirm sends the end date, notifies
        // DemoReportFragment and closes. The flag is reset on every call so the flow always begins
        // at the start step.
        firstBoolean = true;
        // Moved to the start date while keeping the current time of day, so the first weekday
        // shown in the header is correct.
        final Calendar cal = Calendar.getInstance();
        cal.set(startDate.getYear(), startDate.getMonth(), startDate.getDate());
        // Indexed by Calendar.DAY_OF_WEEK minus one, since that field runs from 1 for Sunday to 7
        // for Saturday. For example, Wednesday is 4, which gives index 3, "Wed".
        String daysOfWeeks[] = {"Sun", "Mon", "Tue", "Wed", "Thurs", "Fri", "Sat"};
        // Indexed by the zero-based month, so index 8 shows "Sept". Because WeDate.getMonth
        // indexes this array too, it has to be zero-based.
        String monthsOfyear[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"};

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_multiple_datepicker);

        dateWidget = (DatePicker) dialog.findViewById(R.id.date_picker_dialog);
        dateWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        final TextView confirmButton = (TextView) dialog.findViewById(R.id.confirm_dialog);
        final TextView txtYear = (TextView) dialog.findViewById(R.id.date_year_dialog);
        final TextView txtDate = (TextView) dialog.findViewById(R.id.date_date_dialog);
        final TextView txtDayOfWeek = (TextView) dialog.findViewById(R.id.day_of_week);
        final TextView txtMonth = (TextView) dialog.findViewById(R.id.date_month_dialog);

        // Keeps the header in step with the wheels: each change moves cal to the new day and
        // rewrites the year, month name, day number and weekday.
        DatePicker.OnDateChangedListener onDateChangedListener = new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

                cal.set(year, monthOfYear, dayOfMonth);
                txtYear.setText(Integer.toString(year));
                txtMonth.setText(monthsOfyear[monthOfYear]);
                txtDate.setText(Integer.toString(dayOfMonth));
                txtDayOfWeek.setText(daysOfWeeks[cal.get(Calendar.DAY_OF_WEEK) - 1]);
            }
        };

        //Init with date picker on listener
        dateWidget.init(startDate.getYear(), startDate.getMonth(), startDate.getDate(), onDateChangedListener);

        // The listener fires only on changes, so the header is filled once here for the starting
        // date.
        txtYear.setText(startDate.getYear() + "");
        txtMonth.setText(monthsOfyear[startDate.getMonth()]);
        txtDate.setText(startDate.getDate() + "");
        txtDayOfWeek.setText(daysOfWeeks[cal.get(Calendar.DAY_OF_WEEK) - 1]);

        final TextView startDateTextView = (TextView) dialog.findViewById(R.id.select_start_date_text);
        final TextView cancelButton = (TextView) dialog.findViewById(R.id.cancel_dialog);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // First press: sends the start date, then blocks earlier days so the end date
                // cannot fall before it.
                if (firstBoolean) {
                    startDatepickerInterface.getSelectedDate(dateWidget.getYear(),
                            dateWidget.getMonth(), dateWidget.getDayOfMonth());
                    // cal still carries the time of day from when it was created, and that instant
                    // on the start day becomes the minimum.
                    cal.set(dateWidget.getYear(), dateWidget.getMonth(), dateWidget.getDayOfMonth());
                    dateWidget.setMinDate(cal.getTimeInMillis());
                    confirmButton.setText("CONFIRM");

                    firstBoolean = false;
                    // Months display one-based, so month index 2 prints as 3.
                    String startDate = "Start Date: " + dateWidget.getDayOfMonth() + "/" + (dateWidget.getMonth() + 1) + "/" + dateWidget.getYear();
                    startDateTextView.setText(startDate);

                } else {
                    // Second press: sends the end date, refreshes the report fragment through its
                    // static hook, and closes.
                    endDatepickerInterface.getSelectedDate(dateWidget.getYear(),
                            dateWidget.getMonth(), dateWidget.getDayOfMonth());

                    DemoReportFragment.notifyDateChange();
                    dialog.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel at either step passes the original start and end dates back to
                // DemoReportFragment.resetDate, so a start date already sent in step one is handed
                // back as well.
                DemoReportFragment.resetDate(startDate, endDate);
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Shows a rating bar preset to rating. Both callbacks receive only the dialog, not the bar's
     * value, and nothing closes the dialog unless they do.
     */
    public void showFeedbackDialog(final int rating) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_followup_feedback);
        RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBarFeedback);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btnSubmit = (Button) dialog.findViewById(R.id.btn_confirm);

        // Converts the int through its decimal text; for example, 4 becomes "4" and then 4.0f.
        ratingBar.setRating(Float.parseFloat(Integer.toString(rating)));
        // SRC_ATOP tints the star drawable with the fixed color while keeping its shape.
        ratingBar.getProgressDrawable().setColorFilter(Color.parseColor("#FF8A80"), PorterDuff.Mode.SRC_ATOP);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonInterface.onNegativeClick(dialog);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonInterface.onPositiveClick(dialog);
            }
        });

        dialog.show();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Shows products as a multi-choice list. A null list skips the dialog, and no callback fires.
     * checkedItems needs one flag per product, in the same order.
     */
    public void multiListCheckDialogForProduct(List<Product> productList, boolean[] checkedItems) {
        if (productList == null) {
            return;
        }
        String[] list = getProductList(productList);
        multiSelect(list, checkedItems, SELECT_PRODUCTS);
    }

    /**
     * Same as the product list but for pronutriva products; null again shows nothing.
     */
    public void multiListCheckDialogForPronutrivaProduct(List<PronutrivaProduct> productList, boolean[] checkedItems) {
        if (productList == null) {
            return;
        }
        String[] list = getPronutrivaProductList(productList);
        multiSelect(list, checkedItems, SELECT_PRONUTRIVA_PRODUCTS);
    }

    /**
     * Multi-choice list of pests; the indices reported match pestList positions.
     */
    public void multiListCheckDialogForPest(List<Pest> pestList, boolean[] checkedItems) {
        if (pestList == null) {
            return;
        }
        String[] list = getPestList(pestList);
        multiSelect(list, checkedItems, SELECT_PEST);
    }

    /**
     * Multi-choice list of crop observations; a null list means no dialog and no callback.
     */
    public void multiListCheckDialogForCropObservation(List<CropObservation> cropObservationList, boolean[] checkedItems) {
        if (cropObservationList == null) {
            return;
        }
        String[] list = getCropObservationList(cropObservationList);
        multiSelect(list, checkedItems, SELECT_CROP_OBSERVATION);
    }

    /**
     * Names in list order, so position i in a dialog maps back to cropList.get(i). An empty list
     * gives an empty array.
     */
    public String[] getCropList(List<Crop> cropList) {
        String[] list = new String[cropList.size()];
        for (int i = 0; i < cropList.size(); i++) {
            list[i] = cropList.get(i).getName();
        }
        return list;
    }

    /**
     * Same index mapping, using each Geo's geography name.
     */
    public String[] getVillageList(List<Geo> geoList) {
        String[] list = new String[geoList.size()];
        for (int i = 0; i < geoList.size(); i++) {
            list[i] = geoList.get(i).getGeographyName();
        }
        return list;
    }

    /**
     * Same index mapping for products, used by multiListCheckDialogForProduct.
     */
    public String[] getProductList(List<Product> productList) {
        String[] list = new String[productList.size()];
        for (int i = 0; i < productList.size(); i++) {
            list[i] = productList.get(i).getName();
        }
        return list;
    }

    /**
     * Same index mapping for pronutriva products.
     */
    public String[] getPronutrivaProductList(List<PronutrivaProduct> productList) {
        String[] list = new String[productList.size()];
        for (int i = 0; i < productList.size(); i++) {
            list[i] = productList.get(i).getName();
        }
        return list;
    }

    /**
     * Same index mapping for pests.
     */
    public String[] getPestList(List<Pest> pestList) {
        String[] list = new String[pestList.size()];
        for (int i = 0; i < pestList.size(); i++) {
            list[i] = pestList.get(i).getName();
        }
        return list;
    }

    /**
     * Same index mapping for crop observations.
     */
    public String[] getCropObservationList(List<CropObservation> cropObservationList) {
        String[] list = new String[cropObservationList.size()];
        for (int i = 0; i < cropObservationList.size(); i++) {
            list[i] = cropObservationList.get(i).getName();
        }
        return list;
    }

    /**
     * Lists village names and reports the tapped index through singleClickDialogInterface; that
     * index matches geoList.
     */
    public void singleSelectDialogForGeo(List<Geo> geoList) {
        String[] items = new String[geoList.size()];
        for (int i = 0; i < geoList.size(); i++) {
            items[i] = geoList.get(i).getGeographyName();
        }
        createSingleDialog("Select Village", items);
    }

    /**
     * Same as the village list, with crop names; the tapped index matches cropList.
     */
    public void singleSelectDialogForCrop(List<Crop> cropList) {
        String[] items = new String[cropList.size()];
        for (int i = 0; i < cropList.size(); i++) {
            items[i] = cropList.get(i).getName();
        }
        createSingleDialog("Select Crop", items);
    }

    /**
     * Fixed choices: the callback gets 0 for Key Opinion Leader, through 3 for Field Day.
     */
    public void singleSelectDialogForActivityType() {
        String[] items = {"Key Opinion Leader", "Organized Meeting", "Unorganized Meeting", "Field Day"};
        createSingleDialog("Select Activity Type", items);
    }

    /**
     * Supply option names, with the tapped index matching supplyOptionList.
     */
    public void singleSelectDialogForSupplyOption(List<PronutrivaProductSupplyOption> supplyOptionList) {
        String[] items = new String[supplyOptionList.size()];
        for (int i = 0; i < supplyOptionList.size(); i++) {
            items[i] = supplyOptionList.get(i).getName();
        }
        createSingleDialog("Select Supply Option", items);
    }

    /**
     * Builds its own AlertDialog instead of using the shared field, so a single-choice list leaves
     * that field untouched.
     */
    public void createSingleDialog(String title, String[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selected) {
                // The index of the tapped row in items.
                singleClickDialogInterface.onButtonClick(selected);
                dialog.dismiss();
            }
        });
        // This local variable shadows the dialog field.
        Dialog dialog = builder.create();
        dialog.show();
        // Made non-cancelable after show. The flags still take effect, so the only way out is to
        // pick a row.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Read-only summary shown before a meeting is saved: crop name, products, an optional photo
     * and the follow-up date. Completed demos show "Demo Completed" with its icon instead of the
     * date. newFollowUpDate is read before that check, so it must not be null even then.
     */
    public void meetingConfirmationDialog(Crop crop, List<String> products, Uri photoPath, WeDate newFollowUpDate, boolean isDemo, boolean isDemoCompleted) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirmation_dialog_layout);

        final EditText editTextCrop = (EditText) dialog.findViewById(R.id.edt_select_crop);
        ListView listViewProducts = (ListView) dialog.findViewById(R.id.lst_products);
        LinearLayout imageLayout = (LinearLayout) dialog.findViewById(R.id.lnr_event_photo);
        ImageView editImage = (ImageView) dialog.findViewById(R.id.img_event_photo);
        final EditText editFollowup = dialog.findViewById(R.id.edt_followup_date);
        final ImageView editFollowupIcon = dialog.findViewById(R.id.img_followup);

        editTextCrop.setText(crop.getName());
        // A null photo hides the whole photo row instead of showing an empty image.
        if (photoPath != null) {
            imageLayout.setVisibility(View.VISIBLE);
            editImage.setImageURI(photoPath);
        } else {
            imageLayout.setVisibility(View.GONE);
        }

        // The month is stored zero-based, so a month value of 6 prints as 7.
        editFollowup.setText(newFollowUpDate.getDate() + "/" + (newFollowUpDate.getMonth() + 1) + "/" + newFollowUpDate.getYear());

        ArrayAdapter adapter = new ArrayAdapter(context, R.layout.simple_list_item, products);
        listViewProducts.setAdapter(adapter);

        if (isDemo && isDemoCompleted) {
            editFollowupIcon.setImageResource(R.drawable.demo_completed);
            editFollowup.setText("Demo Completed");
        }

        btnPositive = dialog.findViewById(R.id.btn_next);
        btnNegative = dialog.findViewById(R.id.btn_cancel);
        buttonFunctionality();
    }

    /**
     * Summary of an organised meeting. Each map in productCropListMap supplies a "Crop" entry and
     * a "Product List" entry for one row, bound through OrgUnorgEntryViewBinder.
     */
    public void snapshotOrganised(String selectedVillage, List<Map<String, Object>> productCropListMap, String farmerPhoneNumber, Uri eventImageUri, Uri attendanceImgUri) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.organised_snapshot);

        TextView edt_avvan = dialog.findViewById(R.id.edt_avvan);
        ImageView img_event_photo = dialog.findViewById(R.id.img_event_photo);
        ImageView img_attendance_photo = dialog.findViewById(R.id.img_attendance_photo);
        EditText edit_farmer_number = dialog.findViewById(R.id.edt_farmer_number);
        ListView list_org_entry = dialog.findViewById(R.id.list_org_entry);

        edt_avvan.setText(selectedVillage);
        edit_farmer_number.setText(farmerPhoneNumber);
        img_event_photo.setImageURI(eventImageUri);
        img_attendance_photo.setImageURI(attendanceImgUri);

        // from and to are parallel arrays: key i fills view i, so "Crop" goes to crop_name and
        // "Product List" goes to product_names.
        String[] from = new String[]{"Crop", "Product List"};
        int[] to = new int[]{R.id.crop_name, R.id.product_names};
        SimpleAdapter adapter = new SimpleAdapter(context, productCropListMap, R.layout.listitem_snapshot_org_meeting, from, to);
        adapter.setViewBinder(new OrgUnorgEntryViewBinder());

        list_org_entry.setAdapter(adapter);

        btnPositive = dialog.findViewById(R.id.btn_next);
        btnNegative = dialog.findViewById(R.id.btn_cancel);
        buttonFunctionality();
    }

    /**
     * Summary of an unorganised meeting, using the same row binding as snapshotOrganised.
     * platNumber is written into the farmer number field, and phoneNumber into the phone field.
     */
    public void snapshotUnorganised(List<Map<String, Object>> productCropListMap, String platNumber, String phoneNumber, String farmerName) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.unorganised_snapshot);

        EditText edt_phone_number = (EditText) dialog.findViewById(R.id.edt_phone_number);
        EditText edit_farmer_number = (EditText) dialog.findViewById(R.id.edt_farmer_number);
        EditText edit_farmer_name = (EditText) dialog.findViewById(R.id.edt_farmer_name);
        ImageView img_contact_number_icon = (ImageView) dialog.findViewById(R.id.img_contact_number_icon);
        ListView list_org_entry = (ListView) dialog.findViewById(R.id.list_org_entry);
        // MULTIPLY with the gray color dims the contact icon.
        img_contact_number_icon.setColorFilter(context.getResources().getColor(R.color.gray_999999), android.graphics.PorterDuff.Mode.MULTIPLY);

        String[] from = new String[]{"Crop", "Product List"};
        int[] to = new int[]{R.id.crop_name, R.id.product_names};
        SimpleAdapter adapter = new SimpleAdapter(context, productCropListMap, R.layout.listitem_snapshot_org_meeting, from, to);
        adapter.setViewBinder(new OrgUnorgEntryViewBinder());
        list_org_entry.setAdapter(adapter);

        edt_phone_number.setText(phoneNumber);
        edit_farmer_number.setText(platNumber);
        edit_farmer_name.setText(farmerName);

        btnPositive = dialog.findViewById(R.id.btn_next);
        btnNegative = dialog.findViewById(R.id.btn_cancel);
        buttonFunctionality();
    }

    /**
     * Lists each farmer-crop record through FarmerCropProductAdapter, which is built with the
     * activity as its context.
     */
    public void farmerOneToOneMeetingConfirmationDialog(List<RelFarmerCrop> farmerStatusList, FarmerRetailerOneToOneActivity retailerOneToOneActivity) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.farmer_1_to_1_confirmation_dialog_layout);


        ListView listViewProducts = (ListView) dialog.findViewById(R.id.lst_products);

        FarmerCropProductAdapter adapter = new FarmerCropProductAdapter(retailerOneToOneActivity, farmerStatusList);
        listViewProducts.setAdapter(adapter);

        btnPositive = dialog.findViewById(R.id.btn_next);
        btnNegative = dialog.findViewById(R.id.btn_cancel);
        buttonFunctionality();
    }

    /**
     * A null photo hides the image view and shows the no-image text; otherwise the image is shown
     * and the text is hidden.
     */
    public void retailerOneToOneMeetingConfirmationDialog(List<String> products, Uri photoUri) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.retailer_1_to_1_confirmation_dialog_layout);

        TextView only_text = dialog.findViewById(R.id.txt_no_image);

        ListView listViewProducts = (ListView) dialog.findViewById(R.id.lst_products);

        ArrayAdapter adapter = new ArrayAdapter(context, R.layout.simple_list_item, products);
        listViewProducts.setAdapter(adapter);

        ImageView imageView = dialog.findViewById(R.id.image);
        if (photoUri == null) {
            imageView.setVisibility(View.GONE);
            only_text.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageURI(photoUri);
            only_text.setVisibility(View.GONE);
        }
        btnPositive = dialog.findViewById(R.id.btn_next);
        btnNegative = dialog.findViewById(R.id.btn_cancel);
        buttonFunctionality();
    }

    /**
     * Invitation summary. An empty name hides the name row and the product list along with its
     * row. A null name does not, because only the exact empty string matches.
     */
    public void snapshotInvitation(String invitationDate, String name, String location, String selectedVillages, String selectedCrop, List<String> productList, List<String> villageList) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.snapshot_invitation);
        EditText edt_date = dialog.findViewById(R.id.edt_date);
        EditText edit_name = dialog.findViewById(R.id.edt_name);
        EditText edit_address = dialog.findViewById(R.id.edt_address);
        EditText edit_village = dialog.findViewById(R.id.edt_village);
        LinearLayout lnr_product = dialog.findViewById(R.id.lnr_product);
        LinearLayout lnr_name = dialog.findViewById(R.id.lnr_name);
        EditText edit_crop_name = dialog.findViewById(R.id.edt_crop);
        ListView listview_product = dialog.findViewById(R.id.lst_products);
        ListView listview_village = dialog.findViewById(R.id.lst_villages);

        if ("".equals(name)) {
            lnr_name.setVisibility(View.GONE);
            listview_product.setVisibility(View.GONE);
            lnr_product.setVisibility(View.GONE);
        }

        // Asking the parent not to intercept lets the village list scroll inside a scrolling
        // parent. Returning false leaves the list's own touch handling in place.
        listview_village.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Same nested-scroll handling for the product list.
        listview_product.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        edt_date.setText(invitationDate);
        edit_name.setText(name);
        edit_address.setText(location);
        edit_village.setText(selectedVillages);
        edit_crop_name.setText(selectedCrop);

        ArrayAdapter arrayAdapter = new ArrayAdapter(context, R.layout.simple_list_item, productList);
        listview_product.setAdapter(arrayAdapter);

        ArrayAdapter villageAdapter = new ArrayAdapter(context, R.layout.simple_list_item, villageList);
        listview_village.setAdapter(villageAdapter);

        btnPositive = dialog.findViewById(R.id.btn_confirm);
        btnNegative = dialog.findViewById(R.id.btn_cancel);
        buttonFunctionality();
    }

    /**
     * Field-day summary. A null photo hides the photo row; the crop, products, phone number and
     * name are always filled in.
     */
    public void snapshotFieldDay(String farmerName, String cropName, List<String> productList, String farmerPhoneNumber, Uri photoPath) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.snapshot_field_day);

        final EditText editTextCrop = dialog.findViewById(R.id.edt_select_crop);
        final ListView listViewProducts = dialog.findViewById(R.id.lst_products);
        final ImageView editImage = dialog.findViewById(R.id.img_event_photo);
        final EditText editFarmerPhone = dialog.findViewById(R.id.edt_farmer_number);
        final EditText editFarmerName = dialog.findViewById(R.id.edt_farmer_name);
        final LinearLayout imageLayout = dialog.findViewById(R.id.lnr_event_photo);

        btnPositive = dialog.findViewById(R.id.btn_next);
        btnNegative = dialog.findViewById(R.id.btn_cancel);

        editTextCrop.setText(cropName);

        ArrayAdapter adapter = new ArrayAdapter(context, R.layout.simple_list_item, productList);
        listViewProducts.setAdapter(adapter);

        if (photoPath != null) {
            imageLayout.setVisibility(View.VISIBLE);
            editImage.setImageURI(photoPath);
        } else {
            imageLayout.setVisibility(View.GONE);
        }

        editFarmerPhone.setText(farmerPhoneNumber);
        editFarmerName.setText(farmerName);
        buttonFunctionality();
    }

    /**
     * Read-only case summary. farmerClaim picks the issue label and proofAvailibility picks Yes or
     * No. Both are unboxed, so null cannot be passed. Products are shown through
     * listitem_sfdc_product rows.
     */
    public void snapshotSfdc(Boolean farmerClaim, String farmerName, String farmerPrimary, String crop, String query, String subQuery, String[] productList, Boolean proofAvailibility, String action) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.snapshot_sfdc_view_case);

        final TextView farmer_name = dialog.findViewById(R.id.farmer_name);
        final TextView farmer_number = dialog.findViewById(R.id.farmer_number);
        final TextView crop_name = dialog.findViewById(R.id.crop_value);
        final TextView query_value = dialog.findViewById(R.id.query_value);
        final TextView sub_query_value = dialog.findViewById(R.id.subquery_value);
        final ListView product_list = dialog.findViewById(R.id.products);
        final TextView issue_claim = dialog.findViewById(R.id.issue);
        final TextView proof_avail = dialog.findViewById(R.id.issue_value);
        final TextView action_value = dialog.findViewById(R.id.fo_action_value);

        farmer_name.setText(farmerName);
        farmer_number.setText(farmerPrimary);
        crop_name.setText(crop);
        query_value.setText(query);
        sub_query_value.setText(subQuery);
        ArrayAdapter adapter = new ArrayAdapter(context, R.layout.listitem_sfdc_product, productList);
        product_list.setAdapter(adapter);
        action_value.setText(action);

        if (farmerClaim) {
            issue_claim.setText("Product Purchased");
        } else {
            issue_claim.setText("Issue Resolved");
        }
        if (proofAvailibility) {
            proof_avail.setText("Yes");
        } else {
            proof_avail.setText("No");
        }

        btnPositive = dialog.findViewById(R.id.btn_confirm);
        btnNegative = dialog.findViewById(R.id.btn_cancel);
        buttonFunctionality();
    }

    /**
     * Multi-choice list of crops. A null list shows nothing, and checkedItems must line up with
     * cropList.
     */
    public void multiListCheckDialogForCrop(final List<Crop> cropList, boolean[] checkedItems) {
        if (cropList == null) {
            return;
        }
        String[] list = getCropList(cropList);
        multiSelect(list, checkedItems, SELECT_CROPS);
    }

    /**
     * Shared multi-choice builder. checkedItems is handed to the AlertDialog, which writes each
     * toggle into it, so the caller's array tracks the live choice. selectedItems holds the
     * checked indices reported on ADD, and tempList holds the opening state that CANCEL restores.
     */
    private void multiSelect(String[] items, boolean[] checkedItems, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        // An alias, not a copy: cancel resets the caller's array through it.
        final boolean[] selectItems = checkedItems;
        final List<Integer> selectedItems = new ArrayList<Integer>();
        final List<Integer> tempList = new ArrayList<Integer>();

        // Seeds both lists from the incoming flags; for example, {true, false, true} gives [0, 2].
        // items and checkedItems must be the same length.
        for (int i = 0; i < checkedItems.length; i++) {
            if (checkedItems[i]) {
                selectedItems.add(i);
                tempList.add(i);
            }
        }

        builder.setTitle(title).setMultiChoiceItems(items, selectItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position, boolean isChecked) {
                // Keeps selectedItems in step with the clicks and toggles the ADD button.
                multilistDialogHelper(isChecked, position, selectedItems);
            }

        });

        builder.setPositiveButton(ADD, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indices appear in click order after the initial ones, not sorted. For example,
                // starting from [0, 2] and then checking 1 gives [0, 2, 1].
                multiDialogInterface.onPositiveClick(selectedItems);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Restore the selection that was active when the dialog opened
                Arrays.fill(selectItems, false);
                for (int i : tempList) {
                    selectItems[i] = true;
                }
                multiDialogInterface.onNegativeClick();
                dialog.dismiss();
            }

        });
        // Replaces the shared field so that multilistDialogHelper can reach this dialog's ADD
        // button.
        dialog = builder.create();
        // Back and outside dismissal are off, so every close goes through ADD or CANCEL and
        // exactly one callback fires.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Buttons exist only after show, so ADD is disabled here, after show, when nothing starts
        // checked.
        if (selectedItems.isEmpty())
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Multi-choice list of villages. A null list shows nothing, and checkedItems must line up with
     * geoList.
     */
    public void multiListCheckDialogForVillages(final List<Geo> geoList, boolean[] checkedItems) {

        if (geoList == null) {
            return;
        }
        String[] list = getVillageList(geoList);
        multiSelect(list, checkedItems, SELECT_VILLAGES);
    }

    /**
     * isChecked true appends the position, and false removes it by value. Integer.valueOf matters
     * here: remove(int) would drop the entry at that index instead. The dialog field must hold the
     * AlertDialog created by multiSelect.
     */
    public void multilistDialogHelper(boolean isChecked, int position, List<Integer> selectedItems) {

        if (isChecked) {
            selectedItems.add(position);
        } else if (selectedItems.contains(position)) {
            selectedItems.remove(Integer.valueOf(position));
        }

        // ADD is enabled exactly when at least one item is checked.
        if (selectedItems.isEmpty()) {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        } else {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        }
    }

    /**
     * values needs at least nine counts, in the order taskDialogHelper reads them. The dismiss
     * listener finishes parentActivity, so closing the summary in any way, whether by OK or by
     * back, also ends the activity.
     */
    public void taskDialog(final Activity parentActivity, int[] values) {
        // The no-work text is used only when TaskPopupService reports no beat plan and the
        // field-day invite, organised invite and follow-up counts (indices 6 to 8) are all zero;
        // otherwise the counts are listed.
        String message = TaskPopupService.isNoBeatPlan() && values[6] == 0 && values[7] == 0 && values[8] == 0
                ? NO_BEATPLAN_ASSIGNED : taskDialogHelper(values);
        // When every count is zero, the list comes back empty and is replaced by the all-completed
        // text.
        if (message == null || message.isEmpty()) {
            message = ALL_TASKS_COMPLETED;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("Daily Task List");
        builder.setMessage(message);
        builder.setOnDismissListener(new Dialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                parentActivity.finish();
            }
        });

        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Builds one line per positive count, in fixed order, skipping zeros and negatives. For
     * {2,0,1,0,0,0,0,0,3} it returns three lines: One To One 2, Organized Meeting 1 and Follow Ups
     * 3, each label joined to its count by TAB_SPACE. Only the Follow Ups line has no trailing
     * newline, so if it is absent the text ends with one.
     */
    public String taskDialogHelper(int[] values) {
        String message = "";
        if (values[0] > 0) {
            // Plain assignment works here because message starts empty.
            message = "One To One" + TAB_SPACE + values[0] + NEXT_LINE;
        }
        if (values[1] > 0) {
            message += "Demo" + TAB_SPACE + values[1] + NEXT_LINE;
        }
        if (values[2] > 0) {
            message += "Organized Meeting" + TAB_SPACE + values[2] + NEXT_LINE;
        }
        if (values[3] > 0) {
            message += "Unorganized Meeting" + TAB_SPACE + values[3] + NEXT_LINE;
        }
        if (values[4] > 0) {
            message += "Field Day" + TAB_SPACE + values[4] + NEXT_LINE;
        }
        if (values[5] > 0) {
            message += "Retailer Visit" + TAB_SPACE + values[5] + NEXT_LINE;
        }
        if (values[6] > 0) {
            message += "Field Day Invite" + TAB_SPACE + values[6] + NEXT_LINE;
        }
        if (values[7] > 0) {
            message += "Organized Invite" + TAB_SPACE + values[7] + NEXT_LINE;
        }
        if (values[8] > 0) {
            message += "Follow Ups" + TAB_SPACE + values[8];
        }

        return message;
    }

    /**
     * Attaches both stored buttons to buttonInterface and shows the dialog. Neither click
     * dismisses, so the callback must. btnPositive and btnNegative have to be set before this is
     * called.
     */
    public void buttonFunctionality() {
        btnPositive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buttonInterface.onPositiveClick(dialog);
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buttonInterface.onNegativeClick(dialog);
            }
        });
        dialog.show();
    }

    /**
     * Positive-only version, for layouts without a negative button; the callback again decides
     * whether to dismiss.
     */
    public void buttonOkFunctionality() {
        btnPositive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buttonInterface.onPositiveClick(dialog);
            }
        });
        dialog.show();
    }

    /**
     * The single OK button reports through onNegativeClick, matching showAlertWarning.
     */
    private void buttonFunctionalityForPronutrivaWarning() {
        btnPositive.setOnClickListener(v -> buttonInterface.onNegativeClick(dialog));
        dialog.show();
    }

    /**
     * Lets the user choose between camera and gallery and hands the choice to ImageManager. The
     * chooser closes after either choice.
     */
    public void imageSelector(final ImageManager imgManager) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.camera_intent_dialog);

        TextView txt_camera = (TextView) dialog.findViewById(R.id.txt_camera);
        TextView txt_gallery = (TextView) dialog.findViewById(R.id.txt_gallery);

        txt_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the image path is rejected, the error is logged, the user is told, and the
                // dialog is still dismissed.
                try {
                    imgManager.captureImage();

                } catch (InvalidPathException e) {
                    XLog.Log.e(TAG, e.getMessage(), e);
                    Toast.makeText(context, "Unable to open camera", Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();
            }
        });

        txt_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser is dismissed right after the gallery request, the same as on the
                // camera path.
                imgManager.selectImageFromGallery();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same chooser, plus onCancelListener, which is forwarded on a back press or outside-touch
     * cancel. The row clicks call dismiss, which does not count as a cancel, so the listener is
     * not called for them. A null listener is ignored.
     */
    public void imageSelector(final ImageManager imgManager, DialogInterface.OnCancelListener onCancelListener) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.camera_intent_dialog);

        TextView txt_camera = (TextView) dialog.findViewById(R.id.txt_camera);
        TextView txt_gallery = (TextView) dialog.findViewById(R.id.txt_gallery);

        txt_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    imgManager.captureImage();

                } catch (InvalidPathException e) {
                    XLog.Log.e(TAG, e.getMessage(), e);
                    Toast.makeText(context, "Unable to open camera", Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();
            }
        });

        txt_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgManager.selectImageFromGallery();
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onCancelListener != null) {
                    onCancelListener.onCancel(dialog);
                }
            }
        });
        dialog.show();
    }

    /**
     * Video chooser. Above API 22 the camera row opens CameraActivity for a result, which comes
     * back to the activity's onActivityResult. On older versions the row is struck through, gets
     * no listener, and a toast appears as soon as the chooser is built.
     */
    public void videoSelector(final Activity activity, ImageManager imgManager, DialogInterface.OnCancelListener onCancelListener) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.camera_intent_dialog);

        final TextView txt_camera = (TextView) dialog.findViewById(R.id.txt_camera);
        final TextView txt_gallery = (TextView) dialog.findViewById(R.id.txt_gallery);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            txt_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(activity, CameraActivity.class);
                    // 456 is the request code the activity has to match in onActivityResult.
                    activity.startActivityForResult(intent, 456);

                    dialog.dismiss();
                }
            });
        } else {
            // STRIKE_THRU_TEXT_FLAG is ORed into the existing flags, so the other paint flags are
            // kept.
            txt_camera.setPaintFlags(txt_camera.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            ToastMaker.getInstance().createToast(context.getString(R.string.camera_not_supported));
        }

        txt_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gallery goes through ImageManager on every API level.
                imgManager.selectVideoFromGallery();
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onCancelListener != null) {
                    onCancelListener.onCancel(dialog);
                }
            }
        });
        dialog.show();
    }


    /**
     * Photo source chooser for pest detection. Camera starts the pest-detection CameraActivity
     * through context, with the crop id under "crop id", and not for a result. Gallery opens
     * ImagePickerActivity for a result, returned with REQUEST_CODE_PICKER.
     */
    public void uploadPhotoOptionDialog(final Activity activity, long cropId) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.camera_intent_dialog);

        TextView txt_camera = (TextView) dialog.findViewById(R.id.txt_camera);
        TextView txt_gallery = (TextView) dialog.findViewById(R.id.txt_gallery);
        txt_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cameraIntent = new Intent(context,
                        com.torrarex.fomobility.pestdetection.cameramodule.CameraActivity.class);
                cameraIntent.putExtra("crop id", cropId);
                context.startActivity(cameraIntent);
                dialog.dismiss();
            }
        });

        txt_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before launching, unlike the camera branch, which dismisses
                // afterwards.
                dialog.dismiss();
                Intent intent = new Intent(context, ImagePickerActivity.class);
                intent.putExtra("mode", 2);
                // The pick limit comes from the shared preference photo_limit, falling back to the
                // constant in FOMobilityConstants when that key is absent.
                intent.putExtra("limit", (int) FoMobSharedPrefs.getInstance().get("photo_limit", FOMobilityConstants.plantixPhotoLimit));
                // The picker's own camera entry is turned off, so this branch offers stored images
                // only.
                intent.putExtra("showCamera", false);
                activity.startActivityForResult(intent, PestDetectionActivity.REQUEST_CODE_PICKER);
            }
        });
        dialog.show();
    }

    /**
     * Rating bar that starts at zero and returns its result through dialogResultListener. Back and
     * outside touches are ignored, so only the two buttons act.
     */
    public void showSelfAssessmentDialog() {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_self_assessment);
        RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBar);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btnSubmit = (Button) dialog.findViewById(R.id.btn_confirm);

        ratingBar.setRating(0.0f);
        ratingBar.getProgressDrawable().setColorFilter(Color.parseColor("#FF8A80"), PorterDuff.Mode.SRC_ATOP);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hands the dialog to the listener, which has to close it.
                dialogResultListener.onNegativeClick(dialog);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                // The rating is stored under "RATING" as an int, which drops any fraction; for
                // example, 3.5 would be sent as 3.
                data.putInt("RATING", (int) ratingBar.getRating());

                // A zero rating only shows a toast and leaves the dialog open, so submit succeeds
                // only after the user sets the bar.
                if (ratingBar.getRating() == 0) {
                    Toast.makeText(v.getContext(), "Please give feedback", Toast.LENGTH_SHORT).show();
                } else
                    dialogResultListener.onPositiveClick(dialog, data);
            }
        });

        dialog.show();
    }
}
