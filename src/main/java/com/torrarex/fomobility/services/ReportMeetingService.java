/*
 * Builds per-village, per-product and per-demo meeting tallies for reports from the local
 * database. The constructor wires three DAOs to the application's shared OrmLite helper. The
 * village and product reports pass the current zero-based Calendar.MONTH and year to the DAOs and
 * count meetings by BeatPlanType into MeetingReport objects. The demo report walks a date-bounded
 * cursor and adds follow-up counts per meeting. SQL failures are logged: the demo report then
 * returns null, while the other two return whatever they gathered up to that point.
 */
package com.torrarex.fomobility.services;

import android.database.Cursor;

import com.elvishew.xlog.XLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.BeatPlanType;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.dao.FollowUpDAO;
import com.torrarex.fomobility.dao.GeoDAO;
import com.torrarex.fomobility.dao.MeetingDAO;
import com.torrarex.fomobility.db.Geo;
import com.torrarex.fomobility.db.Meeting;
import com.torrarex.fomobility.db.Product;
import com.torrarex.fomobility.ui.classes.DemoReportObject;
import com.torrarex.fomobility.ui.classes.MeetingReport;
import com.torrarex.fomobility.webentities.WeDate;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportMeetingService {
    private static final String TAG = ReportMeetingService.class.getSimpleName();
    OrmLiteSqliteOpenHelper dbHelper;
    private MeetingDAO meetingDAO;
    private GeoDAO geoDao;
    /**
     * Reloaded on every getAdapterDataForVillage call and read only inside that method.
     */
    private List<Meeting> meetings;
    private List<Geo> villages;
    private BaseDAO abstractDAO;

    public ReportMeetingService() {
        dbHelper = FoMobilityApplication.getDatabase();
        meetingDAO = new MeetingDAO(dbHelper);
        geoDao = new GeoDAO(dbHelper);
        abstractDAO = new BaseDAO(dbHelper);
    }

    /**
     * Maps each village to its meeting counts by type, keeping the village list's order. For every
     * village it scans all of this month's meetings and reloads each meeting's Geo by id, so the
     * work is villages times meetings lookups. A meeting counts for a village when the two geo
     * codes match ignoring case.
     */
    public LinkedHashMap<Geo, MeetingReport> getAdapterDataForVillage() {
        LinkedHashMap<Geo, MeetingReport> stringReportTypeMap = new LinkedHashMap();
        final Calendar calendar = Calendar.getInstance();
        MeetingReport meetingReport;
        try {
            villages=geoDao.getVillageList();
            meetings=meetingDAO.getMeetings(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
            // Null lists give an empty map rather than a failure.
            if(villages==null || meetings==null)
                return stringReportTypeMap;
            XLog.Log.e("Meeting condition",""+meetings.size());
            XLog.Log.e("GEO condition",""+villages.size());

            for(Geo village:villages){
                meetingReport =new MeetingReport();
                for(Meeting meeting:meetings){
                    Geo geo=null;
                    // A failed lookup for one meeting is logged and leaves geo null; the
                    // NullPointerException catch below then skips that meeting instead of ending
                    // the whole report.
                    try {
                        if(meeting.getVillage()!=null)
                            geo =geoDao.getModelById(meeting.getVillage().getId(), Geo.class);
                    }catch(SQLException e){
                        XLog.Log.e(TAG,e.getMessage(),e );
                    }
                    try {
                    if(geo.getGeoCode().equalsIgnoreCase(village.getGeoCode())){
                        XLog.Log.e("BeatPlanType",BeatPlanType.valueOf(meeting.getMeetingType()).toString());
                        // valueOf requires the stored meeting type to be exactly the name of a
                        // BeatPlanType constant.
                        meetingReport.increaseCountOfType(BeatPlanType.valueOf(meeting.getMeetingType()));
                    }
                    }catch(NullPointerException ex){
                        XLog.Log.e(TAG,"getAdapterDataForVillage: "+ex.getMessage(), ex);
                    }

                    }
                // Active villages always appear; inactive ones appear only when hasDoneWork
                // reports counted meetings.
                if(village.isActive() || meetingReport.hasDoneWork())
                stringReportTypeMap.put(village,meetingReport);
            }
        } catch (SQLException e) {
            XLog.Log.e(TAG, "Sql Exception", e);
        }


        return stringReportTypeMap;
    }

    /**
     * Counts this month's meetings per product and type. Every active product is pre-registered
     * with an empty report, so products without meetings still appear, in the name order from
     * getActiveProductList. Each cursor row (id_product, meeting_type) then increments its
     * product's report.
     */
    public Map<Long, MeetingReport> getProductwiseReportMap() {
        final Calendar calendar = Calendar.getInstance();
        Map<Long, MeetingReport> productWiseReportMap = new LinkedHashMap<>();
        Cursor cursor = meetingDAO.getProductwiseMeetingCursor(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
        try {
            //Pre- registering product ids and meeting report objects with product ids
            List<Product> products = getActiveProductList();
            for (Product product : products) {
                MeetingReport meeting = new MeetingReport();
                productWiseReportMap.put(product.getId(),meeting);
            }

            while (cursor.moveToNext()) {
                MeetingReport meeting = productWiseReportMap.get(cursor.getLong(cursor.getColumnIndexOrThrow("id_product")));
                meeting.increaseCountOfType(BeatPlanType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("meeting_type"))));

            }
        } catch (SQLException e) {
            XLog.Log.e("SQL Exception :", e.getMessage(), e);
        } finally {
            cursor.close();
        }
        return productWiseReportMap;
    }

    /**
     * Sorts the active products in place by name, ignoring case. SQLException passes to the
     * caller.
     */
    public List<Product> getActiveProductList() throws SQLException {
        List<Product> products = abstractDAO.getActiveModelList(Product.class);
        Collections.sort(products, new Comparator<Product>() {
            @Override
            public int compare(Product product, Product t1) {
               return product.getName().compareToIgnoreCase(t1.getName());
            }
        });
        return products;
    }

    /**
     * Keeps the input order. A repeated id keeps its first position but takes the later name.
     */
    public Map<Long,String> getProductNamesMap(List<Product> products){
        Map<Long,String> productNamesMap=new LinkedHashMap<>();
        for (Product product : products) {
            productNamesMap.put(product.getId(),product.getName());
        }
        return productNamesMap;
    }

    /**
     * Builds one DemoReportObject per product seen in the demo-meeting cursor for the given dates.
     * For example, a product with three rows gets three increaseDemoCount calls, and each of those
     * three meetings' follow-up counts is passed to increaseFollowUpCount.
     */
    public List<DemoReportObject> getDemoWiseReportData(WeDate startDate, WeDate endDate) {
        final Calendar calendar = Calendar.getInstance();
        Map<Long, DemoReportObject> productWiseReportMap = new HashMap<>();

        Cursor cursor = null;
        try {
            FollowUpDAO followUpDAO=new FollowUpDAO(dbHelper);
            cursor = meetingDAO.getProductwiseDemoMeetingCursor(startDate, endDate);
            XLog.Log.e(TAG, "cursor size :" + cursor.getCount());

            while (cursor.moveToNext()) {
                DemoReportObject demoReportObject;
                long productId= cursor.getLong(cursor.getColumnIndexOrThrow("id_product"));
                // The product row is loaded from the database only on its first cursor row and
                // reused afterwards.
                if(!productWiseReportMap.containsKey(productId)){
                    Product product=abstractDAO.getModelById(productId,Product.class);
                    demoReportObject=new DemoReportObject(product);
                    productWiseReportMap.put(productId,demoReportObject);
                }else{
                    demoReportObject=productWiseReportMap.get(productId);
                }
                long meetingId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                demoReportObject.increaseDemoCount();

                // This is one follow-up query per cursor row.
                int followUpCount = followUpDAO.getFollowUpCountByMeetingId(meetingId);
                demoReportObject.increaseFollowUpCount(followUpCount);
            }

        } catch (SQLException ex) {
            XLog.Log.e(TAG, ex.getMessage(), ex);
            // A SQL error yields null rather than a partial list, and the finally block still
            // closes the cursor.
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // HashMap values come in no set order, hence the sort by product name.
        List<DemoReportObject> list=new ArrayList<DemoReportObject>(productWiseReportMap.values());
        // Sort the list alphabetically on the product name...
        Collections.sort(list,new Comparator<DemoReportObject>() {
            @Override
            public int compare(DemoReportObject demoReportObject, DemoReportObject t1) {
                return demoReportObject.getProduct().getName().compareToIgnoreCase(t1.getProduct().getName());
            }
        });

        return list;
    }
}
