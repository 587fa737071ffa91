/*
 * Settings screen for the logged-in employee: it shows their name, village, contact and a coloured
 * progress bar, and offers password change, a call, an about dialog, logout, log upload, resync
 * and a profile photo change. onCreateView loads the employee by the id held in FoMobSharedPrefs
 * and wires every button. The password change, logout and resync buttons first ask SyncService
 * whether unsynced data exists. A photo change runs through the permission check, the image
 * selector, then onActivityResult, which shows the picture, saves its location in default shared
 * preferences and uploads it with SendImageSync; onResume reloads the saved picture. A log upload
 * is a SyncDatabasesZip task that reports back through onLogUploadStarted and onLogUploadFinished.
 */
package com.torrarex.fomobility.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.customui.RoundedImageView;
import com.torrarex.fomobility.dao.CustomerDAO;
import com.torrarex.fomobility.db.Employee;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.dialer.Dialer;
import com.torrarex.fomobility.dialogs.AlertDialogAction;
import com.torrarex.fomobility.dialogs.DialogGenerator;
import com.torrarex.fomobility.imagehandler.ImageManager;
import com.torrarex.fomobility.intf.PermissionHandlerIntf;
import com.torrarex.fomobility.services.CustomerService;
import com.torrarex.fomobility.services.SendImageService;
import com.torrarex.fomobility.services.SyncService;
import com.torrarex.fomobility.utils.DatabaseBackUpUtil;
import com.torrarex.fomobility.utils.FileManager;
import com.torrarex.fomobility.utils.PermissionHandler;
import com.torrarex.fomobility.utils.SyncDatabasesZip;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SettingsFragment extends Fragment implements PermissionHandlerIntf,SyncDatabasesZip.LoadingDialogInterface {

    private static final String TAG = SettingsFragment.class.getSimpleName();
    private static final String WARNING_TITLE = "Warning";
    private static final String ABOUT_US_TITLE = "About Us";
    /**
     * Request code handed to PermissionHandler when the photo is tapped and passed again in
     * onRequestPermissionsResult so the response can be matched.
     */
    private static final int TAKE_PICTURE = 1;

    private RoundedImageView photo;

    /**
     * Becomes true only once a picture has been picked; its string form is what gets stored under
     * the imageBool key.
     */
    private boolean isImageSet = false;

    private Button btnChangePassword;
    private Button btnCall;
    private Button btnAbout;
    private Button btnLogout;
    private Button btnBackup;
    private Button btnSendLogs;
    private Button btnResync;

    private Drawable progressRed;
    private Drawable progressYellow;
    private Drawable progressGreen;
    private ProgressBar progressBar;
    private TextView txtName;
    private TextView txtAddress;
    private TextView txtPhone;
    private TextView txtProgress;

    private Class nextClass;
    /**
     * A single Intent reused by the password change button, with its flags and target class set on
     * each click.
     */
    private Intent intent;
    private SyncService syncService;
    private Context appContext;
    private Activity activity;
    private Employee appOwner;
    private CustomerService customerService;
    private SharedPreferences.Editor editor;
    /**
     * Static, so every instance shares it; each onCreateView sets it again from the default shared
     * preferences.
     */
    private static SharedPreferences imageStore;
    /**
     * These three keys hold the picture's file name, a "true" flag and its directory in the
     * default shared preferences.
     */
    public final static String imageName = "IMAGE_NAME";
    public final static String imageBool = "IMAGE_BOOL";
    public final static String imageLocation = "IMAGE_LOCATION";
    private String imgPath = null;
    private String imgName = null;
    /**
     * Starts as an empty string rather than null, and getString also defaults to empty, so the
     * equals checks on it never see null.
     */
    private String imgBool ="";

    private ImageManager imageManager;

    /**
     * Formats the timestamp in the log archive name
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        final View view = inflater.inflate(R.layout.fragment_settings, container, false);

        //Initialize the image manager
        imageManager = new ImageManager(getActivity(),this);

        appContext = getActivity().getApplicationContext();
        imageStore = PreferenceManager.getDefaultSharedPreferences(appContext);

        //Get employee table details
        CustomerDAO customerDAO = new CustomerDAO(FoMobilityApplication.getDatabase());

        try {
            // On SQLException the error is logged and appOwner stays null.
            appOwner =  customerDAO.getModelById(FoMobSharedPrefs.getInstance().getEmployeeId(), Employee.class);
        } catch (SQLException e) {
            XLog.Log.e(TAG,e.getMessage(),e);
        }

        XLog.Log.e(TAG,""+appOwner.getResourceId());

        progressBar = (ProgressBar) view.findViewById(R.id.settings_progressBar);
        intent = new Intent();

        //linking button
        btnChangePassword = (Button) view.findViewById(R.id.btn_change_password);
        btnAbout = (Button) view.findViewById(R.id.btn_about);
        btnLogout = (Button) view.findViewById(R.id.btn_logout);
        btnCall =(Button) view.findViewById(R.id.btn_call_upl);
        btnSendLogs = (Button) view.findViewById(R.id.btn_send_logs);
        btnResync = (Button) view.findViewById(R.id.btn_resync);

        photo = (RoundedImageView) view.findViewById(R.id.img_photo);

        //retrieve image path from shared preferences
        imgBool=imageStore.getString(imageBool,"");
        // Path and name are read only when the stored flag is exactly "true", the value
        // onActivityResult writes.
        if(imgBool.equals("true"))
        {
            imgPath = imageStore.getString(imageLocation, "");
            imgName = imageStore.getString(imageName, "");
        }

        txtName = (TextView) view.findViewById(R.id.txt_name);
        txtAddress = (TextView) view.findViewById(R.id.txt_address);
        txtPhone = (TextView) view.findViewById(R.id.txt_number);
        txtProgress = (TextView) view.findViewById(R.id.txt_progress);

        customerService = new CustomerService(getActivity(),appOwner);

        //display name, village and phone no of logged in employee
        txtName.setText(appOwner.getName());
        txtAddress.setText(appOwner.getGeo().getGeographyName());
        txtPhone.setText(appOwner.getContact());

        progressRed = ContextCompat.getDrawable(activity,R.drawable.progress_horizontal_red);
        progressYellow = ContextCompat.getDrawable(activity,R.drawable.progress_horizontal_yellow);
        progressGreen = ContextCompat.getDrawable(activity,R.drawable.progress_horizontal_green);

        //Get the progress level to display in the progress bar
        int progressBarLevel = FortnightFragment.progressBarLevel;
        // The level gets a percent sign before it is formatted, so a level of 80 is shown as "80%"
        // inside the progress_message string.
        String progressMessage = String.format(getActivity().getResources().getString(R.string.progress_message), progressBarLevel + "%");
        //set progress bar message
        txtProgress.setText(progressMessage);
        //set progress bar color
        if (progressBarLevel < 75) {
            progressBar.setProgressDrawable(progressRed);
        } else if (progressBarLevel < 90) {
            progressBar.setProgressDrawable(progressYellow);
        } else {
            progressBar.setProgressDrawable(progressGreen);
        }
        progressBar.setProgress(progressBarLevel);

        syncService = new SyncService();

        btnChangePassword.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                nextClass = ChangePasswordActivity.class;
                // Unsynced data blocks the password change and shows a warning dialog instead.
                if(syncService.isDataUnSynced()){
                    showWarning();
                }else{
                    if(nextClass != null){
                        // NEW_TASK together with CLEAR_TOP starts ChangePasswordActivity and
                        // clears any activities above an existing instance of it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(v.getContext(),nextClass);
                        // The application records this screen's activity before the password
                        // screen starts.
                        FoMobilityApplication.setPreviousActivity(activity);
                        activity.startActivity(intent);
                    }
                }
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                new Dialer(getActivity()).showDialer("5550100199");
            }
        });

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<String> permissions = new ArrayList<String>();
                //Add the various permissions
                permissions.add(Manifest.permission.CAMERA);
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                //Perform the check
                PermissionHandler.onPermissionRequest(getContext(),SettingsFragment.this,SettingsFragment.this,permissions,TAKE_PICTURE);

            }
        });

        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAboutUs();
            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout is allowed only when nothing is left unsynced; otherwise a toast asks the
                // user to sync first.
                if(syncService.isDataUnSynced()){
                    Toast.makeText(activity, activity.getResources().getString(R.string.please_sync_data), Toast.LENGTH_SHORT).show();
                }else{
                    //set application logout
                    FoMobilityApplication.onLogout(activity);
                }
            }
        });

        btnSendLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zips the local database, the sync database and the shared preferences into a
                // timestamped archive in temp storage; passing this fragment as
                // LoadingDialogInterface routes the start and finish callbacks here.
                new SyncDatabasesZip(FileManager.localDbPath, FileManager.syncDbPath, FileManager.sharedPrefPath, FileManager.getTempStorageLocation() + "fo_" + formatter.format(new Date(System.currentTimeMillis())) + ".zip", SettingsFragment.this).execute();
            }
        });

        btnResync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resync starts only when there is unsynced data. The button is disabled against
                // repeated taps until onResume enables it again, and the database is backed up
                // before ResyncActivity opens.
                if(!syncService.isDataUnSynced()){
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_unsync_data), Toast.LENGTH_SHORT).show();
                }else{
                    btnResync.setEnabled(false);
                    DatabaseBackUpUtil.backupDatabase(getContext());
                    Intent intent = new Intent(activity, ResyncActivity.class);
                    activity.startActivity(intent);
                }
            }
        });

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        //Handle the permission request response
        PermissionHandler.handlePermissionResponse(TAKE_PICTURE,requestCode,grantResults,this);
    }

    @Override
    public void onResume() {

        // Rebuilds the saved picture from directory plus file name; imgPath ends in "/" as written
        // in onActivityResult, so simple concatenation gives the full path. A missing file leaves
        // the photo view unchanged.
        if (imgBool.equals("true")) {
            File imgFile = new File(imgPath + imgName);
            if (imgFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                photo.setImageBitmap(bitmap);
            }
        }
        // Re-enables the resync button that was disabled before ResyncActivity was started.
        btnResync.setEnabled(true);
        super.onResume();
    }

    /**
     * Handles the picked image: shows it, stores its path and sends it to the server in a separate thread.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The photo view is made clickable again on every result, including results where no image
        // was picked.
        photo.setEnabled(true);
        photo.setClickable(true);

        try {
            // The image manager turns the activity result into a Uri; null means no image was
            // picked, and then nothing else changes.
            Uri imageURI = imageManager.onActivityResult(requestCode,resultCode,data);
            XLog.Log.i(TAG,"----- imageURI " + imageURI);
            //An image was picked
            if(imageURI != null) {
                //Set the image to settings panel
                photo.setImageURI(imageURI);
                customerService.setImageToEmployee(imageURI);
                //Send the image to the server
                new SendImageSync().execute(imageURI);
                isImageSet = true;
                //Store the image path to shared preferences
                //Initialize shared preferences editor
                editor = imageStore.edit();
                // The directory is stored with a trailing "/" so that onResume can append the file
                // name directly.
                imgPath = FoMobilityApplication.getDirectoryUri().getPath() + "/";
                // The file name comes from the employee's image as it stands after
                // setImageToEmployee above.
                imgName = appOwner.getImage().getActualURI();
                // Stores "true", the exact value that onCreateView and onResume check before
                // loading the picture.
                imgBool = String.valueOf(isImageSet);
                editor.putString(imageLocation, imgPath);
                editor.putString(imageName, imgName);
                editor.putString(imageBool, imgBool);
                // apply writes the three values to disk in the background without blocking the UI
                // thread.
                editor.apply();
                Toast.makeText(appContext, "Profile picture updated successfully", Toast.LENGTH_SHORT).show();
            }

        }catch (IOException exception){
            // An IOException from the image manager or the customer service is only logged; the
            // photo view has already been re-enabled above.
            XLog.Log.e(TAG,exception.getMessage(),exception);
        }

    }

    /**
     * Uploads the picked photo off the main thread; only the first Uri passed to execute is used.
     */
    public class SendImageSync extends AsyncTask<Uri,Void,Void>{

        @Override
        protected Void doInBackground(Uri... params) {

            // The upload URL carries the employee's resource id as a path segment.
            String uploadUrl = "https://mobility.example/UniPowerAppServWeb/api/UniPowerAppWebService/v2/media/" + appOwner.getResourceId() + "/true";
            XLog.Log.e(TAG,"url: " + uploadUrl);
            //Generate the destination path
            String destinationLocation = FoMobilityApplication.getDirectoryUri().getPath() + "/" + params[0].getPath().substring(params[0].getPath().lastIndexOf("/")+1);
            SendImageService sendImageService = new SendImageService(uploadUrl,destinationLocation);
            sendImageService.sendImage();
            // The outcome of sendImage is not passed back; the task always returns null.
            return null;
        }
    }

    @Override
    public void onLogUploadStarted() {
        Toast.makeText(appContext, "Log upload started", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLogUploadFinished(Boolean success) {
        // A null result counts as a failure, as does false.
        if(success != null && success == true) {
            Toast.makeText(appContext, "Log upload finished successfully", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(appContext, "Log upload Error occurred", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * show warning through single alert dialog if data not sync but user try to change his password
     * */
    public void showWarning(){

        AlertDialogAction dialogAction = new AlertDialogAction();
        // Shows a single-button alert using the dialog_message layout.
        new DialogGenerator(getActivity(),dialogAction).showSingleAlertDialog(WARNING_TITLE,"Resync all data before password change...",R.layout.dialog_message);
    }


    /**
     * show About us dialog for logged in employee
     * */
    public void showAboutUs() {
        String aboutText="Unknown";
        try{

            // The username comes from FoMobSharedPrefs and falls back to an empty string.
            String name = (String) FoMobSharedPrefs.getInstance().get("username", "");
            aboutText = "Logged in employee : " + name +"\n";
            String version =  appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0 ).versionName;
            aboutText += "Version : " + version;
        }catch (PackageManager.NameNotFoundException nameNotFoundException){
            // If the package lookup fails, the dialog still opens showing only the employee line,
            // without the version.
            XLog.Log.e(TAG,nameNotFoundException.getMessage(),nameNotFoundException);
        }
        AlertDialogAction dialogAction = new AlertDialogAction();
        new DialogGenerator(getActivity(),dialogAction).showSingleAlertDialog(ABOUT_US_TITLE,aboutText,R.layout.dialog_message);
    }

    @Override
    public void onPermissionGranted() {
        // Opens the picture source chooser; the chosen picture comes back through
        // onActivityResult, where the image manager reads it.
        new DialogGenerator(getActivity()).imageSelector(imageManager);
    }

    @Override
    public void onPermissionRejected() {
        Toast.makeText(activity, "Permission denied" , Toast.LENGTH_LONG).show();
    }
}
