/*
 * Volley JSON object request whose headers come entirely from AuthTokenUtil.getHeaderForVolley.
 * Both constructors pass straight to JsonObjectRequest. The form without a method lets Volley use
 * GET when the body is null and POST otherwise.
 */
package com.torrarex.fomobility.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torrarex.fomobility.utils.AuthTokenUtil;

import java.util.Map;

import org.json.JSONObject;

public class AuthHeaderJsonObjectRequest extends JsonObjectRequest {
  public AuthHeaderJsonObjectRequest(String url, JSONObject jsonRequest,
      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    super(url, jsonRequest, listener, errorListener);
  }

  public AuthHeaderJsonObjectRequest(int method, String url, JSONObject jsonRequest,
      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    super(method, url, jsonRequest, listener, errorListener);
  }

  /**
   * Volley calls this while building the request, and the returned map is sent as it is, with
   * nothing merged from the superclass.
   */
  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    return AuthTokenUtil.getHeaderForVolley();
  }
}
