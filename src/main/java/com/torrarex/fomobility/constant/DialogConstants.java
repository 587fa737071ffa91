/*
 * Collects dialog ids and the fixed English titles and messages shown in alerts, confirmations and
 * progress dialogs. Interface fields are implicitly public, static and final, so each one is a
 * compile-time constant.
 */
package com.torrarex.fomobility.constant;

public interface DialogConstants {

    /**
     * The seven dialog ids are distinct integers from 1 to 7, so a switch can tell them apart; a
     * new id needs a value that is not already in use.
     */
    int DIALOG_ERROR = 1;
    int DIALOG_AUTH = 2;
    int DIALOG_UNABLE_TO_CONNECT = 3;
    int DIALOG_ERROR_INFO = 4;
    int DIALOG_LOGOUT_FAIL = 5;
    int DIALOG_LOADING = 6;
    int DIALOG_SYNCING = 7;

    /**
     * Titles and messages are plain literals with no placeholders, so none of them can carry
     * runtime values such as names or counts.
     */
    String TITLE_ALERT = "Alert!";
    String TITLE_INFO = "Oops";
    String TITLE_ERROR = "Error";

    String MSG_LOADING = "Loading ...";
    String MSG_SYNCING = "Syncing data...";
    String MSG_AUTHENTICATING = "Logging in ...";
    String MSG_LOGOUT = "You want to logout";
    String MSG_ALERT_DELETE = "You want to delete this item";
    String MSG_ALERT_EXIT = "You want to exit";
    String MSG_ALERT_CLEAR = "You want to clear all the fields";
    String MSG_ALERT_SAVE = "You want to go back without saving";
    String MSG_ALERT_NOT_MAPPED_VILLAGE = "This village is no longer mapped to you.";
    String MSG_GPS = "Please turn on your GPS!";
    String MSG_FINDING_PATH = "Finding Path...";
    String MSG_INFO_BEAT_PLAN = "Please enter some data";
    String MSG_CONFIRM_BEAT_PLAN = "Are you sure you want to send the beat plan to the FO ?";
    String MSG_NO_CONNECTION = "Seems that the internet connection is not available !";
    String MSG_GENERAL_ERROR = "General Error";
    String MSG_NO_GEOS = "There are no geographies associated to you. Please contact your TM";
    String MSG_NO_RETAILER_EDIT_ACCESS = "Sorry, you can not edit this retailer because retailer village is not mapped to you.";

    String TITLE_CONFIRM = "Please Confirm";
    String MSG_CONFIRM_CANCEL_EDIT = "Are you sure you want to exit edit mode ?";

    String TITLE_GENERAL_ALERT = "Are you sure?";

    String MSG_DATA_SEND = "You Want to Save this Meeting?";
    String MSG_TM_ATTENDED = "Did the TM attend the meeting?";

    String TITLE_DATA_SUCCESS = "Success";

    String TITLE_ABOUT_US = "About Us";

    String MSG_LOGOUT_TITLE = "Logout";
    String MSG_LOGOUT_FAILED = "Unable to logout. Please try again.";
    /**
     * This text tells the user they are being logged out, but the string alone performs no logout.
     */
    String MSG_SYNC_FAILED = "Some issue in syncing data. Logging you out. Please contact the admin.";

    String TITLE_RE_SYNC = "Re-Sync";
    String MSG_CONFIRM_RE_SYNC = "Are you sure you want to Re-Sync ?";
    String MSG_DEVICE_NOT_SUPPORTED = "Device not supported, No google account found";

    String MSG_SELECT_PRONUTRIVA_FIELDS = "Please provide all pronutriva details.";

}
