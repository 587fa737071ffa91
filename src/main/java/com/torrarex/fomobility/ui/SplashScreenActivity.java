/*
 * Entry screen that makes sure GPS is on before sending the user anywhere. onCreate tries to
 * switch GPS on, then checkGpsStatus either routes straight away or shows an alert. The alert's
 * positive button opens the system location settings, and returning from there checks again, so
 * the alert repeats until the GPS provider is enabled. init opens Home for a logged-in user, the
 * OTP screen for an OTP user, or Login otherwise, and finishes the splash.
 */
package com.torrarex.fomobility.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.dialogs.DialogGenerator;
import com.torrarex.fomobility.intf.DialogButtonInterface;
import com.torrarex.fomobility.services.jobs.JobHandler;
import com.torrarex.fomobility.utils.ActivityUtils;

public class SplashScreenActivity extends Activity implements DialogButtonInterface {

     FoMobSharedPrefs sharedPrefs;

    /**
     * Request code for the location-settings screen; onActivityResult ignores both it and the
     * result code.
     */
    public static final int REQ_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        sharedPrefs = FoMobSharedPrefs.getInstance();

        ActivityUtils.turnGPSOn(this.getApplicationContext());

        checkGpsStatus();

        // Runs whatever the GPS outcome, even after init has already started the next screen and
        // called finish.
        startOrReplaceScheduledJob();
    }

    public void init() {

        XLog.Log.i(SplashScreenActivity.class.getSimpleName(),"is user logged in: "+ sharedPrefs.isUserLoggedIn());

        Intent intent;
        // The logged-in flag is checked before the OTP flag, so a logged-in user goes Home even
        // when the OTP flag is also set.
        if(sharedPrefs.isUserLoggedIn()){
            intent = new Intent(SplashScreenActivity.this, HomeScreenActivity.class);
        } else {
            if(sharedPrefs.isOTPUser()){
                intent = new Intent(SplashScreenActivity.this, OTPPasswordActivity.class);
            }
            else {
                intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Finishing the splash keeps Back on the next screen from returning here.
        finish();
    }

    private void checkGpsStatus(){
        final LocationManager manager = (LocationManager) getSystemService(this.LOCATION_SERVICE);
        boolean hasGps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // No routing happens on this path; init waits until a later check finds GPS enabled.
        if(!hasGps){
            String title ="Alert!";
            new DialogGenerator(SplashScreenActivity.this, this).showSingleAlertDialog(title, "Please turn on your GPS!", R.layout.dialog_message);
        }

        else {
            init();
        }
    }

    @Override
    public void onPositiveClick(Dialog dialog) {
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, REQ_CODE);
    }

    @Override
    public void onNegativeClick(Dialog dialog) {

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Any return from settings, whatever the result, re-reads the provider, so a user who left
       // GPS off sees the alert again.
       checkGpsStatus();
    }

    private void startOrReplaceScheduledJob() {
        // Background resync and unsync jobs are scheduled only for a logged-in user; otherwise
        // nothing is scheduled here.
        if(FoMobSharedPrefs.getInstance().isUserLoggedIn()){
            JobHandler.scheduleResyncJob(this);
            JobHandler.scheduleUnsyncJob(this);
        }
    }
}
