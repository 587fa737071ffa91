/*
 * Downloads the remote image of each stored employee and farmer that has a remote URL. It writes
 * each image into the app directory under a timestamp name and stores that name on the record.
 * Both lists are read first; each record is then fetched in turn on the IntentService worker
 * thread. Records are downloaded again even if they already hold a local name.
 */
package com.torrarex.fomobility.services;

import android.app.IntentService;
import android.content.Intent;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dao.CustomerDAO;
import com.torrarex.fomobility.db.Employee;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.Image;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GetEmployeeImageService extends IntentService {
    private static final String TAG = GetEmployeeImageService.class.getSimpleName();

    public GetEmployeeImageService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        CustomerDAO dao = new CustomerDAO(FoMobilityApplication.getDatabase());
        List<Employee> employeeList = null;
        List<Farmer> farmerList = null;
        try {
            // Both lists load before any download. If either query fails, nothing is downloaded.
            employeeList = dao.getAllModelList(Employee.class);
            farmerList = dao.getAllModelList(Farmer.class);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
            return;
        }
        XLog.Log.i(TAG, "Get Employee image from server");
        // Both lists are set at this point; a failed query returns above.
        for (Employee employee : employeeList) {
            // Records with no image or no remote URL are skipped.
            if (employee.getImage() != null && employee.getImage().getActualURL() != null)
                getImage(employee, dao);
        }
        XLog.Log.i(TAG, "Get Farmers image from server");
        for (Farmer farmer : farmerList) {
            if (farmer.getImage() != null && farmer.getImage().getActualURL() != null)
                getImage(farmer, dao);
        }


    }

    private void getImage(Employee employee, CustomerDAO dao) {
        // The name is the current time to the millisecond: 8 date digits, an underscore, then 9
        // time digits, 18 characters in all. The file path is the app directory plus this name,
        // and the same name is stored on the record.
        String uri = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.ENGLISH).format(new Date());
        String fileName = FoMobilityApplication.getDirectoryUri().getAbsolutePath() + "/" + uri;
        Image img = employee.getImage();
        // The image's remote URL is appended to the media endpoint.
        String url = "https://mobility.example/UniPowerAppServWeb/api/FOMobilityAppWebService/media/" + employee.getImage().getActualURL();
        try {
            downloadFile(url, fileName);
            XLog.Log.e(TAG, "Employee Image Downloaded");
        } catch (IOException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
            return;
        }
        // The record is updated only after the download succeeds, so it names the new file only
        // when that file exists.
        img.setActualURI(uri);
        employee.setImage(img);
        try {
            dao.updateEmployee(employee);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Same steps as the employee variant, but saved through updateFarmer.
     */
    private void getImage(Farmer farmer, CustomerDAO dao) {
        String uri = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.ENGLISH).format(new Date());
        String fileName = FoMobilityApplication.getDirectoryUri().getAbsolutePath() + "/" + uri;
        Image img = farmer.getImage();
        String url = "https://mobility.example/UniPowerAppServWeb/api/FOMobilityAppWebService/media/" + farmer.getImage().getActualURL();
        try {
            downloadFile(url, fileName);
            XLog.Log.e(TAG, "Farmer Image Downloaded");
        } catch (IOException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
            return;
        }
        img.setActualURI(uri);
        farmer.setImage(img);
        try {
            dao.updateFarmer(farmer);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Copies the stream in 2048-byte chunks until read returns -1. The nested finally closes the
     * output even if closing the input throws. Any IOException reaches the caller, which then
     * skips the database update.
     */
    private void downloadFile(String url, String filename) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new URL(url).openStream();
            out = new FileOutputStream(filename);
            byte[] buffer = new byte[2048];
            int n = 0;
            while (-1 != (n = in.read(buffer))) {
                out.write(buffer, 0, n);
            }
        } finally {
            try {
                if (in != null) in.close();
            } finally {
                if (out != null) out.close();
            }
        }
    }
}
