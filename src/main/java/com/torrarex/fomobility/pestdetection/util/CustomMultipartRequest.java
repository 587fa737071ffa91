/*
 * Sends a list of files and optional text fields as one multipart body through Volley, then parses
 * the reply as a JSON object. The constructor builds the whole multipart entity once, so the
 * content type given to Volley and the bytes written by getBody share the same boundary. Headers
 * come from the caller's map as given. A parsed reply goes to the listener passed in, and charset
 * or JSON failures become a ParseError for the error listener.
 */
package com.torrarex.fomobility.pestdetection.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.utils.ExceptionUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley request that sends files as a multipart body and parses a JSON response.
 */
public class CustomMultipartRequest extends Request<JSONObject> {

    private Context mContext;
    private final Response.Listener<JSONObject> mListener;
    /**
     * This builder is used only during construction; after build() is called, the fixed entity
     * held in mHttpEntity is what gets sent.
     */
    private MultipartEntityBuilder mEntityBuilder = MultipartEntityBuilder.create();
    private HttpEntity mHttpEntity;
    private final List<File> mFilePartData;
    private final Map<String, String> mStringPart;
    private final Map<String, String> mHeaderPart;

    public CustomMultipartRequest(
            int method,
            Context context,
            String url,
            Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener,
            List<File> filePartData,
            Map<String, String> stringPart,
            Map<String, String> headerPart) {
        super(method, url, errorListener);
        mListener = listener;
        mFilePartData = filePartData;
        mStringPart = stringPart;
        mHeaderPart = headerPart;
        mContext = context;
        mEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // Files are added before text fields, so they come first in the body. The file list must
        // not be null, while a null text map simply adds no fields.
        buildMultipartFileEntity();
        if (mStringPart != null) {
            buildMultipartTextEntity();
        }
        mHttpEntity = mEntityBuilder.build();
    }

    /**
     * Looks up a MIME type for a path, from the content resolver for content URIs and otherwise
     * from the lower-cased extension through MimeTypeMap. The result may be null when the
     * extension is not known.
     */
    public static String getMimeType(Context context, String url) {
        String ext;
        Uri uri = Uri.fromFile(new File(url));
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cR = context.getContentResolver();
            ext = cR.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            ext = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return ext;
    }

    private void buildMultipartFileEntity() {

        // Every file goes under the same part name, image, with its own file name and the MIME
        // type found for its path.
        for (File filePart : mFilePartData) {
            String ext;
            try {
                ext = getMimeType(mContext, filePart.toString());

                mEntityBuilder.addBinaryBody("image", filePart,ContentType.create(ext),filePart.getName());
                XLog.Log.e("CustomMultipartRequest",filePart.getName());
            } catch (Exception e) {
                ExceptionUtil.logException(e, true, Exception.class, "Fail to load image");
            }
        }
    }

    private void buildMultipartTextEntity() {
        for (Map.Entry<String, String> entry : mStringPart.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // An entry with a null key or a null value is skipped rather than sent.
            if (key != null && value != null) {
                mEntityBuilder.addTextBody(key, value);
            }
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaderPart;
    }

    @Override
    public String getBodyContentType() {
        // This value includes the boundary that was generated when the entity was built, so it
        // matches the body bytes.
        return mHttpEntity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The entity is written into memory in full. If writing fails, the bytes written up to
        // that point are still returned as the body.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            mHttpEntity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            ExceptionUtil.logException(e, true, IOException.class, "Fail to load image");
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            XLog.Log.e("sendimage",response.data.toString());

            // The charset comes from the response headers, and Volley's default is used when none
            // is given.
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            return Response.success(
                    new JSONObject(json),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }


}
