package com.torrarex.android.simplyreliable.message.resthttp;

import android.util.Log;

import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.android.simplyreliable.db.Logger;
import com.torrarex.android.simplyreliable.exception.CreateMultipartGetMsgFileException;
import com.torrarex.android.simplyreliable.exception.PersistableMessageReadFailedException;
import com.torrarex.android.simplyreliable.message.BaseCallback;
import com.torrarex.android.simplyreliable.message.MultiPartGetMessageCallback;
import com.torrarex.android.simplyreliable.message.SimplyReliableMsgIntf;
import com.torrarex.android.simplyreliable.message.resthttp.exception.InvalidResponseCodeException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * GetMessage specialization to handle the download of a file from the server. It supports
 * the partial download and resume of the file download.
 * <p>
 */
public class MultiPartGetMessage extends GetMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = MultiPartGetMessage.class.getSimpleName();
    private static final String INVALID_FILE_PATH_ERR = "The File path passed cannot be null or empty";
    private static final String CREATE_FILE_ERR = "Unable to create the file for the artifact downloaded.";
    private static final String WRITE_FILE_ERR = "Unable to write to the file for the artifact downloaded.";
    public static final Object BYTES_RANGE = "bytes";
    public static final int BUFFER_SIZE = 4096;
    /**
     * Matches the -1 that InputStream.read returns once the stream is exhausted.
     */
    public static final int END_OF_STREAM = -1;
    private File multiPartFile;
    private String fullFilePath;

    /**
     * Resume state for the download. These fields travel with the serialized message, so a message
     * persisted after a failed read restarts from lastBytesDownloaded rather than byte zero. They
     * have to hold their values before executeServerCall runs for a resumed request.
     */
    private boolean downloadInfoRetrieved;
    private long contentLength;
    private boolean acceptByteRanges;
    private long lastBytesDownloaded;

    /**
     * Creates a GetMessage specifying the resource that wants to be fecth from the server.
     * It uses a listener observer callback to dispatch the event result of a success client call.
     *
     * @param resource     Reference to the resource this message wants to retrieve data from.
     * @param fullFilePath the path to the file where the complete stream will be saved.
     * @throws IllegalArgumentException if the file path passed is null or empty.
     */
    public MultiPartGetMessage(Resource resource, String fullFilePath) {
        super(resource);
        // Only null and the empty string are rejected; a blank path such as a single space passes.
        // The check runs after super, so the parent constructor has already run when it throws.
        // The other constructors apply the same rule.
        if (fullFilePath == null || fullFilePath.equals("")) {
            throw new IllegalArgumentException(INVALID_FILE_PATH_ERR);
        }
        this.fullFilePath = fullFilePath;
    }

    /**
     * Creates a GetMessage specifying the resource that wants to be fecth from the server and
     * a root URL for the message. It uses a listener observer callback to dispatch the event
     * result of a success client call.
     *
     * @param resource     Reference to the resource this message wants to retrieve data from.
     * @param fullFilePath the path to the file where the complete stream will be saved.
     * @param rootUrl      the root URL used for this message instead of the infra's root URL
     * @throws IllegalArgumentException if the file path passed is null or empty.
     */
    public MultiPartGetMessage(Resource resource, String fullFilePath, String rootUrl) {
        super(resource, rootUrl);
        if (fullFilePath == null || fullFilePath.equals("")) {
            throw new IllegalArgumentException(INVALID_FILE_PATH_ERR);
        }
        this.fullFilePath = fullFilePath;
    }

    /**
     * Creates a GetMessage specifying the resource that wants to be fetch from the server.
     * It uses an activity observer remote callback to dispatch the event result of a
     * success client call. This callback is preferred for async tasks calls and when the activity
     * that references the message is destroyed.
     *
     * @param resource     Reference to the resource this message wants to retrieve data from.
     * @param statusObs    Remote reference to the callback interface required when dispatching
     *                     the message result to the client.
     * @param fullFilePath the path to the file where the complete stream will be saved.
     * @throws IllegalArgumentException if the file path passed is null or empty.
     */
    public MultiPartGetMessage(Resource resource, SimplyReliableMsgIntf statusObs, String fullFilePath) {
        super(resource, null, statusObs);
        if (fullFilePath == null || fullFilePath.equals("")) {
            throw new IllegalArgumentException(INVALID_FILE_PATH_ERR);
        }
        this.fullFilePath = fullFilePath;
    }

    /**
     * Creates a GetMessage specifying the resource that wants to be fetch from the
     * server. It uses an activity observer remote callback to dispatch the event result of a
     * success client call. This callback is preferred for async tasks calls and when the activity
     * that references the message is destroyed.
     *
     * @param resource     Reference to the resource this message wants to retrieve data from.
     * @param callback     Remote reference to the callback interface required when dispatching
     *                     the message result to the client.
     * @param fullFilePath the path to the file where the complete stream will be saved.
     * @throws IllegalArgumentException if the file path passed is null or empty.
     */
    public MultiPartGetMessage(Resource resource, MultiPartGetMessageCallback callback,
                               String fullFilePath) {
        super(resource, null, callback);
        if (fullFilePath == null || fullFilePath.equals("")) {
            throw new IllegalArgumentException(INVALID_FILE_PATH_ERR);
        }
        this.fullFilePath = fullFilePath;
    }

    /**
     * Creates a GetMessage specifying the resource that wants to be fetch from the
     * server and a root URL for the message. It uses an activity observer remote
     * callback to dispatch the event result of a success client call. This callback is preferred
     * for async tasks calls and when the activity that references the message is destroyed.
     *
     * @param resource     Reference to the resource this message wants to retrieve data from.
     * @param callback     Remote reference to the callback interface required when dispatching
     *                     the message result to the client.
     * @param fullFilePath the path to the file where the complete stream will be saved.
     * @param rootUrl      the root URL used for this message instead of the infra's root URL
     * @throws IllegalArgumentException if the file path passed is null or empty.
     */
    public MultiPartGetMessage(Resource resource, MultiPartGetMessageCallback callback,
                               String fullFilePath, String rootUrl) {
        super(resource, null, callback, rootUrl);
        if (fullFilePath == null || fullFilePath.equals("")) {
            throw new IllegalArgumentException(INVALID_FILE_PATH_ERR);
        }
        this.fullFilePath = fullFilePath;
    }

    /**
     * Get the path where the downloaded file will be saved.
     *
     * @return the path where the downloaded file will be saved.
     */
    public String getFullFilePath() {
        return new String(this.fullFilePath);
    }

    /**
     * Check whether the info about the file to download has been already retrieved or not.
     *
     * @return true if the info has been already retrieved, false otherwise.
     */
    public boolean isDownloadInfoRetrieved() {
        return downloadInfoRetrieved;
    }

    /**
     * Sets whether the info about the file to download has been already retrieved or not.
     *
     * @param downloadInfoRetrieved true if the info has been already retrieved, false otherwise.
     */
    public void setDownloadInfoRetrieved(boolean downloadInfoRetrieved) {
        this.downloadInfoRetrieved = downloadInfoRetrieved;
    }

    /**
     * Gets the length of the content to download. This value will be set after the downloader
     * has retrieved the information about the file to download (with the description of the
     * length and ranges). Specially useful when we need to pause and resume the download.
     *
     * @return the length of the content to download
     */
    public long getContentLength() {
        return contentLength;
    }

    /**
     * Sets the length of the content to download. This value will be set after the downloader
     * has retrieved the information about the file to download (with the description of the
     * length and ranges). Specially useful when we need to pause and resume the download.
     *
     * @param contentLength the contentLength to set
     */
    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    /**
     * Check whether the server wants to accept partial get messages or not. Specially useful
     * when we need to pause and resume the download.
     *
     * @return true if the server wants to accept partial get messages, false otherwise.
     */
    public boolean isAcceptByteRanges() {
        return acceptByteRanges;
    }

    /**
     * Sets whether the server wants to accept partial get messages or not. Specially useful
     * when we need to pause and resume the download.
     *
     * @param acceptByteRanges true if the server wants to accept partial get messages, false otherwise.
     */
    public void setAcceptByteRanges(boolean acceptByteRanges) {
        this.acceptByteRanges = acceptByteRanges;
    }

    /**
     * Gets the last bytes downloaded when the download was finished/canceled. This value has to be
     * persisted when the download is not going to be finished. Specially useful when we need to
     * pause and resume the download.
     *
     * @return the last bytes downloaded
     */
    public long getLastBytesDownloaded() {
        return lastBytesDownloaded;
    }

    /**
     * Sets the last bytes that the download has obtained. Specially useful when we need to
     * pause and resume the download.
     *
     * @param lastBytesDownloaded the lastBytesDownloaded to set
     */
    public void setLastBytesDownloaded(long lastBytesDownloaded) {
        this.lastBytesDownloaded = lastBytesDownloaded;
    }

    /**
     * Executes the server call using the given HttpURLConnection object as the connection to the
     * server resource. When the call has been executed successfully it downloads the file to the
     * path used to contruct the message. It has the ability to download chunks of the file
     * instead of the complete file at once.
     *
     * @param httpConn connection to the server resource.
     * @throws IOException if an I/O error occurs
     * @throws CreateMultipartGetMsgFileException Failed to create the file where the response
     * from the get request will be dumped.
     */
    @Override
    public void executeServerCall(HttpURLConnection httpConn)
            throws IOException, CreateMultipartGetMsgFileException {
        // The Range value is inclusive at both ends. With 1000 bytes already stored and a
        // contentLength of 5000, the value is 1000-4999, which covers the 4000 missing bytes. It
        // must be added before getResponseCode, which sends the request, because HttpURLConnection
        // refuses new request properties once connected. When byte ranges are not accepted, no
        // Range header is sent.
        if (acceptByteRanges) {
            String byteRange = "bytes=" + lastBytesDownloaded + "-" + (contentLength - 1);
            httpConn.addRequestProperty("Range", byteRange);
        }
        statusCode = httpConn.getResponseCode();
        // Only 200 and 206 write to the file. Every other code, including 204, takes the
        // error-stream branch and leaves multiPartFile untouched.
        if (statusCode == HttpURLConnection.HTTP_OK
                || statusCode == HttpURLConnection.HTTP_PARTIAL) {
            // use 32KB buffer
            RandomAccessFile accessFile;

            try {
                // Mode rw creates the file when it is absent and keeps existing content, so a
                // resumed download writes next to bytes stored by an earlier attempt.
                accessFile = new RandomAccessFile(new File(fullFilePath), "rw");
            } catch (IOException ex) {
                throw new CreateMultipartGetMsgFileException(CREATE_FILE_ERR);
            }
            // Writing starts at the resume offset. For a fresh message this is 0, the start of the
            // file. A 200 carries the full body, so writing then starts again at 0.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                lastBytesDownloaded = 0;
            }
            accessFile.seek(lastBytesDownloaded);

            InputStream inputStream = httpConn.getInputStream();
            byte[] buffer = new byte[8 * BUFFER_SIZE];
            try {
                int bytesRead = -1;
                // The offset advances only after a chunk is written, so lastBytesDownloaded counts
                // bytes that reached the file. For example, two full reads take it from 0 to
                // 65536.
                while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != END_OF_STREAM) {
                    try {
                        accessFile.write(buffer, 0, bytesRead);
                        //Update the last bytes read
                        lastBytesDownloaded += bytesRead;

                    } catch (IOException ex) {
                        // write error to file
                        throw new CreateMultipartGetMsgFileException(WRITE_FILE_ERR);
                    }
                }
            } catch (IOException ex) {
                //error reading from the input stream, persist the msg to finish it later.
                try {
                    // Persisting the message saves lastBytesDownloaded so a later run can resume
                    // at that offset. A failed save is only printed, and the original read error
                    // is still rethrown below.
                    this.updateObject();
                } catch (PersistableMessageReadFailedException e) {
                    e.printStackTrace();
                }
                throw ex;
            } finally {
                // always make sure everything is closed,
                // no matter how download finished
                try {
                    // A close failure is logged and swallowed so it never replaces an exception
                    // already leaving the try block.
                    accessFile.close();
                } catch (IOException e) {
                    Log.i(TAG,
                            "Error in closing the file for the multipart get message");
                }
            }

            // Set only after the whole stream was written. After a read failure it keeps its
            // previous value, which is null on a fresh message, and that value is what the 200/206
            // handler passes to callbacks.
            multiPartFile = new File(fullFilePath);

        } else {
            //codes different from: 200(OK) or 206 (PARTIAL CONTENT)
            //Proceed to extract the raw response.
            ByteArrayOutputStream byteArrayOutputStream = null;

            try {
                InputStream inputStream = httpConn.getErrorStream();
                byte[] buffer = new byte[8 * BUFFER_SIZE];
                int bytesRead = -1;
                // getErrorStream returns null when the server sent no body; the raw response is
                // then left unset.
                if(inputStream != null) {
                    // use 32KB buffer
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != END_OF_STREAM) {
                        byteArrayOutputStream.write(buffer, 0, bytesRead);
                    }
                    // ByteArrayOutputStream.toString decodes with the platform default charset.
                    this.setRawResponse(byteArrayOutputStream.toString());
                    this.setRawResponseContentType(httpConn.getHeaderField("Content-Type"));
                }

            } catch (IOException e) {
                //error occurred reading the error stream from the response.
                //Do nothing, will handle this as a non-successful response.
            }finally {
                if(byteArrayOutputStream != null)
                    byteArrayOutputStream.close();
            }
        }
        // Runs after both branches, so the content type is recorded even when the error body could
        // not be read.
        this.setRawResponseContentType(httpConn.getHeaderField("Content-Type"));
    }

    /**
     * Method called when the thread worker of the messaging system has finished a server call and
     * it needs to notify the result back to the remote callbacks.
     * It notifies to the right namespace callback registered by the client and
     * it handles the correct response to sent to the client according the status result
     * receieved from the server.
     *
     * @return false if the callback reported missing objects, true otherwise.
     * @throws InvalidResponseCodeException If the response code from the HTTP method call is
     *                                      invalid.
     * @hide
     */
    @Override
    public boolean handleResponse() throws InvalidResponseCodeException {
        // 200 and 206 share one handler, which hands over the downloaded file, while 204 hands
        // over null. Any other code stored by executeServerCall ends in
        // InvalidResponseCodeException.
        switch (statusCode) {
            case HttpURLConnection.HTTP_OK:
                // fetches entire or partial resource successfully
            case HttpURLConnection.HTTP_PARTIAL:
            // fetches partial resource successfully
                return handleResponseStatusCodeOkOrPartial();
            case HttpURLConnection.HTTP_NO_CONTENT:
                return handleResponseStatusCodeNoContent();
            default:
                // unusual
                Logger.e(TAG, "Unknown status code - " + statusCode);
                throw new InvalidResponseCodeException(
                        "The response code returned by the server is invalid. Please check " +
                                "with the server response for this call",
                        statusCode);
        }

    }

    /**
     * Callbacks are tried in a fixed order: the namespace observer, the base callback, the
     * activity observer, then the observer SimplyReliableInfra holds for this message. Only the
     * first non-null one is notified. Returns false only when that callback reports a non-empty
     * map of missing objects, and true when no callback is found at all.
     */
    private boolean handleResponseStatusCodeNoContent(){
        // 204
        SimplyReliableMsgIntf namespaceObserver = getCallback();
        if (namespaceObserver != null) {
            @SuppressWarnings("unchecked")
            Map<String, Object> missingObjs = namespaceObserver
                    .handleOkResponse(this, null);
            if (missingObjs != null && !missingObjs.isEmpty()) {
                namespaceObserver.handleMissingObjects(missingObjs);
                return false;
            } else
                return true;
        }

        // The cast requires a MultiPartGetMessageCallback, the only kind isValidCallback accepts;
        // any other type stored here throws ClassCastException.
        MultiPartGetMessageCallback observer = (MultiPartGetMessageCallback) this
                .getBaseCallback();
        if (observer != null) {
            @SuppressWarnings("unchecked")
            Map<String, Object> missingObjs = observer.handleOkResponse(this,
                    null);
            if (missingObjs != null && !missingObjs.isEmpty()) {
                observer.handleMissingObjects(missingObjs);
                return false;
            } else
                return true;
        }

        SimplyReliableMsgIntf activityObserver = SimplyReliableInfra.getInstance()
                .getActivityObserverByMessage(this);
        if (activityObserver != null) {
            @SuppressWarnings("unchecked")
            Map<String, Object> missingObjs = activityObserver
                    .handleOkResponse(this, null);
            if (missingObjs != null && !missingObjs.isEmpty()) {
                activityObserver.handleMissingObjects(missingObjs);
                return false;
            } else
                return true;
        }
        @SuppressWarnings("rawtypes")
        MultiPartGetMessageCallback callback = (MultiPartGetMessageCallback)SimplyReliableInfra
                .getInstance().getObserverByMessage(this);
        if (callback != null) {
            @SuppressWarnings("unchecked")
            Map<String, Object> missingObjs = callback.handleOkResponse(this,
                    null);
            if (missingObjs != null && !missingObjs.isEmpty()) {
                callback.handleMissingObjects(missingObjs);
                return false;
            } else
                return true;
        }
        return true;

    }

    /**
     * Same lookup order and return rule as the 204 handler. Here the namespace and activity
     * observers receive the file through handleOKResponseMultipartMessage, while the typed
     * callbacks get it through handleOkResponse.
     */
    private boolean handleResponseStatusCodeOkOrPartial(){
        SimplyReliableMsgIntf namespaceObserver = this.getCallback();
        if (namespaceObserver != null) {
            @SuppressWarnings("unchecked")
            Map<String, Object> missingObjs = namespaceObserver
                    .handleOKResponseMultipartMessage(this, multiPartFile);
            if (missingObjs != null && !missingObjs.isEmpty()) {
                namespaceObserver.handleMissingObjects(missingObjs);
                return false;
            } else
                return true;
        }

        MultiPartGetMessageCallback observer = (MultiPartGetMessageCallback) this
                .getBaseCallback();
        if (observer != null) {
            @SuppressWarnings("unchecked")
            Map<String, Object> missingObjs = observer.handleOkResponse(this,
                    multiPartFile);
            if (missingObjs != null && !missingObjs.isEmpty()) {
                observer.handleMissingObjects(missingObjs);
                return false;
            } else
                return true;
        }

        SimplyReliableMsgIntf activityObserver = SimplyReliableInfra.getInstance()
                .getActivityObserverByMessage(this);
        if (activityObserver != null) {
            @SuppressWarnings("unchecked")
            Map<String, Object> missingObjs = activityObserver
                    .handleOKResponseMultipartMessage(this, multiPartFile);
            if (missingObjs != null && !missingObjs.isEmpty()) {
                activityObserver.handleMissingObjects(missingObjs);
                return false;
            } else
                return true;
        }
        @SuppressWarnings("rawtypes")
        MultiPartGetMessageCallback callback = (MultiPartGetMessageCallback) SimplyReliableInfra
                .getInstance().getObserverByMessage(this);
        if (callback != null) {
            @SuppressWarnings("unchecked")
            Map<String, Object> missingObjs = callback.handleOkResponse(this,
                    multiPartFile);
            if (missingObjs != null && !missingObjs.isEmpty()) {
                callback.handleMissingObjects(missingObjs);
                return false;
            } else
                return true;
        }
        return true;
    }

    /**
     * Checks if the provided callback is valid for this type of message. Depending on the nature
     * of this message implementation, different definitions have to implement to discriminate
     * whether the callback is valid.
     *
     * @param callback the callback to check
     * @return true if the callback is a MultiPartGetMessageCallback, false otherwise.
     */
    @Override
    public boolean isValidCallback(BaseCallback callback) {
        return (callback instanceof MultiPartGetMessageCallback);
    }
}
