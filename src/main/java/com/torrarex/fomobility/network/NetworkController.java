package com.torrarex.fomobility.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the app's one Volley request queue. initialize must run before getInstance; a later
 * initialize replaces the instance and its queue.
 */
public class NetworkController {

    private static NetworkController networkController;
    private final Context context;
    private final RequestQueue requestQueue;

    private NetworkController(Context context) {
        this.context = context.getApplicationContext();
        requestQueue = Volley.newRequestQueue(this.context);
    }

    public static void initialize(Context context) {
        networkController = new NetworkController(context);
    }

    public static NetworkController getInstance() {
        return networkController;
    }

    public void addToRequestQueue(Request<?> request) {
        requestQueue.add(request);
    }

    public void addToRequestQueue(Request<?> request, RetryPolicy retryPolicy) {
        request.setRetryPolicy(retryPolicy);
        requestQueue.add(request);
    }

    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Builds "?k1=v1&k2=v2" in the map's order, with the values URL-encoded as UTF-8. An empty map
     * gives "".
     */
    public static String getQueryParams(LinkedHashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.append(query.length() == 0 ? "?" : "&");
            query.append(param.getKey()).append("=").append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return query.toString();
    }
}
