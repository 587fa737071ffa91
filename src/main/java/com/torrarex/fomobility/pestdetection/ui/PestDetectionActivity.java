/*
 * Lists the active crops from the local database, sorted by name and filterable from the search
 * box, and starts an image capture either for a chosen crop or with no crop. When the crop table
 * is empty, it starts the application's differential sync and learns the outcome through the
 * DifferentialListener callbacks, which toggle a spinner and reload the list. A capture request
 * stores the crop id, asks for camera and storage permissions on newer platforms, and opens the
 * upload options dialog only when the device is online. Images returned from the camera, gallery
 * or picker go to ResultActivity with the stored crop id. The photo list shared on the application
 * object is cleared on failure and on destroy.
 */
package com.torrarex.fomobility.pestdetection.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.db.PlantixCropMaster;
import com.torrarex.fomobility.dialogs.DialogGenerator;
import com.torrarex.fomobility.dialogs.FoDialogFragments;
import com.torrarex.fomobility.dialogs.PermissionConstant;
import com.torrarex.fomobility.imagehandler.ImageManager;
import com.torrarex.fomobility.intf.PermissionHandlerIntf;
import com.torrarex.fomobility.network.NetworkController;
import com.torrarex.fomobility.pestdetection.adapter.CropAdapter;
import com.torrarex.fomobility.pestdetection.intf.ImageHandlerIntf;
import com.torrarex.fomobility.services.DifferentialListener;
import com.torrarex.fomobility.utils.ExceptionUtil;
import com.torrarex.fomobility.utils.PermissionHandler;
import com.torrarex.fomobility.utils.ToastMaker;
import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PestDetectionActivity extends AppCompatActivity implements DifferentialListener, ImageHandlerIntf, PermissionHandlerIntf {
    private static final String TAG = PestDetectionActivity.class.getSimpleName();

    private TextView txtEmptyData;
    private TextView txtLabel;
    private Button btnAddImage;
    private RecyclerView recyclerView;
    private SearchView searchCrop;

    private FoMobilityApplication appContext;
    private Context context;
    private ImageManager imageManager;
    private ImageHandlerIntf imageHandlerIntf;

    private CropAdapter cropAdapter;
    private List<PlantixCropMaster> cropList;
    /**
     * Set when a capture or pick returns successfully; the next onResume reads it and resets it,
     * hiding the crop list for that one resume.
     */
    private boolean returnFromCamera;

    private ProgressDialog progressDialog;
    /**
     * Crop for the current capture, kept from onCaptureEvent until the result callbacks; it holds
     * -1 when the capture was started from the add image button.
     */
    private long cropId;

    /**
     * Request code for the multi-image picker result, whose images arrive in the selectedImages
     * extra.
     */
    public static final int REQUEST_CODE_PICKER = 51;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pest_detection_blank);
        context = this;
        imageHandlerIntf = this;
        appContext = (FoMobilityApplication) getApplicationContext();
        // Registers for sync callbacks on the shared application object; onDestroy unregisters it.
        appContext.setDifferentialListener(this);

        imageManager = new ImageManager(this);
        cropList = new ArrayList<>();
        // initViews must run before the list is loaded, because setCropList posts work that calls
        // into cropAdapter.
        initViews();
        checkForPlantixMaster();
    }

    /**
     * Starts a sync only when the database holds no active crops; the result arrives later through
     * onDifferentialSuccess or one of the onDifferentialFail overloads, and each of them hides the
     * spinner.
     */
    private void checkForPlantixMaster() {
        setCropList();
        if (cropList.isEmpty()) {
            try {
                // The spinner is shown before the sync starts, and it is hidden again if starting
                // the sync throws.
                showDialog(true);
                appContext.executeDifferential("differential_sync");
            } catch (SQLException e) {
                showDialog(false);
                ExceptionUtil.logException(e, true, SQLException.class, "Error while retrieving data");
            }
        }
    }

    /**
     * Queries the active crop rows on the calling thread and replaces cropList, then posts the
     * sorting and the adapter update to the UI thread. A caller that checks cropList.isEmpty()
     * right after this call sees the new list, though it may not be sorted yet.
     */
    private void setCropList() {
        try {
            BaseDAO baseDAO = new BaseDAO(FoMobilityApplication.getDatabase());
            cropList = baseDAO.getActiveModelList(PlantixCropMaster.class);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty result leaves the adapter showing whatever data it already had.
                    if (!cropList.isEmpty()) {
                        Collections.sort(cropList, new CropSorter());
                        cropAdapter.setData(cropList);
                    }
                }
            });
        } catch (SQLException e) {
            showDialog(false);
            ExceptionUtil.logException(e, true, SQLException.class, "Error while retrieving data");
        }
    }

    @Override
    public void onPermissionGranted() {
        showPhotoUploadDialog();
    }

    /**
     * Reached after permissions are granted, or directly on older platforms; when offline, only a
     * toast appears and no dialog opens.
     */
    private void showPhotoUploadDialog() {
        if (NetworkController.getInstance().isNetworkConnected()) {
            DialogGenerator dialogGenerator = new DialogGenerator(this);
            dialogGenerator.uploadPhotoOptionDialog(this, cropId);
        } else
            ToastMaker.getInstance().createToast("Please check internet connection.");
    }

    @Override
    public void onPermissionRejected() {
        Toast.makeText(this, "Permission denied", Toast.LENGTH_LONG).show();
    }

    /**
     * initialise the view.
     */
    private void initViews() {
        txtEmptyData = findViewById(R.id.txt_empty_data);
        txtLabel = findViewById(R.id.txt_label);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(FoMobilityApplication.getAppColor());
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.back));
        // The navigation button first collapses an expanded search box; only when the search is
        // already iconified does it act as back.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!searchCrop.isIconified())
                    searchCrop.setIconified(true);
                else
                    onBackPressed();
            }
        });
        btnAddImage = findViewById(R.id.btn_add_image);
        btnAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 marks a capture not tied to a listed crop, and that value travels on to the
                // upload dialog and to ResultActivity as the crop id.
                onCaptureEvent(-1);
            }
        });

        searchCrop = findViewById(R.id.search);
        searchCrop.setQueryHint("Search Crop");

        searchCrop.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke filters the adapter's rows; returning false leaves the
                // SearchView's default handling in place.
                cropAdapter.getFilter().filter(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter receives this activity as its ImageHandlerIntf, the same callback that the
        // add button uses.
        cropAdapter = new CropAdapter(cropList, context, imageHandlerIntf);
        recyclerView.setAdapter(cropAdapter);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        // The dialog is not cancelable, so the spinner stays until showDialog(false) is called.
        progressDialog.setCancelable(false);
    }

    @Override
    public void onCaptureEvent(long cropId) {
        this.cropId = cropId;
        // Runtime permissions apply above API 22; older platforms grant them at install time, so
        // the dialog opens directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            List<String> permissionList = new ArrayList<>();
            permissionList.add(Manifest.permission.CAMERA);
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The result comes back through onRequestPermissionsResult under this request code.
            PermissionHandler.onPermissionRequest(this, this, this, permissionList, PermissionConstant.CAMERA_AND_STORAGE_PERMISSION);
        } else
            showPhotoUploadDialog();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XLog.Log.i(TAG, "onActivityResult");
        // 11 and 12 are the camera capture request codes
        if (requestCode == ImageManager.REQUEST_GALLERY_IMAGE || requestCode == ImageManager.REQUEST_CAPTURE_IMAGE) {
            if (resultCode == RESULT_OK) {
                // Set before the image is processed, so the onResume that follows hides the list
                // while ResultActivity is launched.
                returnFromCamera = true;

                try {
                    // ImageManager turns the returned intent into a single image URI; a null URI
                    // counts as a failed capture and empties the shared photo list.
                    Uri uri = imageManager.onActivityResult(requestCode, resultCode, data);
                    if (uri != null) {
                        Intent intent = new Intent(this, ResultActivity.class);
                        intent.putExtra("pest_img", uri.toString());
                        intent.putExtra("crop id", cropId);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, "Error while capturing image.", Toast.LENGTH_LONG).show();
                        appContext.getPhotoUriList().clear();
                    }
                } catch (IOException e) {
                    // On any failure the flag is reset, so the list stays visible, and any photo
                    // paths collected so far are dropped.
                    returnFromCamera = false;
                    appContext.getPhotoUriList().clear();
                    ExceptionUtil.logException(e, true, IOException.class, "Fail to load Image");
                } catch (Exception e) {
                    returnFromCamera = false;
                    appContext.getPhotoUriList().clear();
                    ExceptionUtil.logException(e, true, Exception.class, "Fail to load Image");
                }
            }
        } else {
            // Picker results carry several images; their paths are added to the shared photo list,
            // and ResultActivity starts with only the crop id and no pest_img extra.
            if (requestCode == REQUEST_CODE_PICKER && resultCode == RESULT_OK && data != null) {
                returnFromCamera = true;

                ArrayList<Image> images = data.getParcelableArrayListExtra("selectedImages");
                for (Image image : images) {
                    appContext.addPhotoUriList(image.getPath());
                }
                startPestResultActivity();
            }
        }

    }

    private void startPestResultActivity() {
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("crop id", cropId);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so a flag set there is seen here once and then
        // reset; any later resume shows the list again.
        if (returnFromCamera) {
            recyclerView.setVisibility(View.GONE);
            returnFromCamera = false;
        } else
            recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDifferentialSuccess() {
        // Reloads from the database after the sync; if the list is still empty, the label is
        // hidden and the empty-data text is shown instead.
        setCropList();
        showDialog(false);
        if (cropList.isEmpty()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txtLabel.setVisibility(View.INVISIBLE);
                    txtEmptyData.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onDifferentialFail() {
        showDialog(false);
    }

    @Override
    public void onDifferentialFail(String message) {
        showDialog(false);
        FoDialogFragments.showErrorDialog(message, this);
    }

    @Override
    public void onDifferentialParseStart() {
        // Parsing of the sync data is reported separately, so the spinner is shown again here.
        showDialog(true);
    }

    @Override
    public void onDifferentialFail(Exception e) {
        showDialog(false);
    }

    /**
     * The toggle is posted to the UI thread, so the sync callbacks can call it from whichever
     * thread delivers them.
     */
    private void showDialog(final boolean visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visibility) progressDialog.show();
                else progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters first, so a sync that finishes later does not call back into this destroyed
        // screen; dismissing the dialog avoids leaking its window.
        appContext.setDifferentialListener(null);
        progressDialog.dismiss();
        // The photo list lives on the application object, so it is emptied here to keep this
        // screen's paths out of later captures.
        appContext.getPhotoUriList().clear();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Hands the expected request code, the grant results and this activity as the callback to
        // PermissionHandler.
        PermissionHandler.handlePermissionResponse(PermissionConstant.CAMERA_AND_STORAGE_PERMISSION, requestCode, grantResults, this);
    }

    /**
     * Orders crops by name regardless of case: plain compareTo would put "Banana" before "apple"
     * because uppercase letters have lower codes, while lowercasing both names gives apple, then
     * Banana.
     */
    class CropSorter implements Comparator<PlantixCropMaster> {

        @Override
        public int compare(PlantixCropMaster o1, PlantixCropMaster o2) {
            return o1.getCropName().toLowerCase().compareTo(o2.getCropName().toLowerCase());
        }
    }
}
