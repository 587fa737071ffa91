package com.torrarex.android.simplyreliable.message.resthttp;

import com.google.gson.Gson;
import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.android.simplyreliable.db.Logger;
import com.torrarex.android.simplyreliable.message.BaseCallback;
import com.torrarex.android.simplyreliable.message.PostMessageCallback;
import com.torrarex.android.simplyreliable.message.RedirectionCallback;
import com.torrarex.android.simplyreliable.message.SimplyReliableMsgIntf;
import com.torrarex.android.simplyreliable.message.StreamingResponseCallback;
import com.torrarex.android.simplyreliable.message.resthttp.exception.InvalidResponseCodeException;
import com.torrarex.android.simplyreliable.util.ReadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * PayLoadMessage specialization to handle the creation of a resource and possibly its
 * representation data on the server using the POST method.
 * <p/>
 * To create a new POST type of message implementation extend from this class
 * or instantiate a member of this class.
 */

public class PostMessage extends PayLoadMessage implements Serializable {

    private static final String TAG = PostMessage.class.getSimpleName();
    private static final long serialVersionUID = 1L;
    private static final String STRING_REP = "POST";
    /**
     * Object instance type for deserialization of the response by Gson.
     */
    private Type responseType;

    /**
     * Creates a PostMessage specifying the resource that wants to be created on the server.
     * It uses a namespace observer callback to dispatch the event result of a success client
     * call. Observer is implemented outside the namespace. So we pass an object that implements
     * the observer and this is used for notification.
     *
     * @param resourceIndicator A resource indicator pointing to a resource for the message.
     * @param messageBody       the HTTP request body associated with this message.
     * @param responseType      Reference to the responseType of the message that represents
     * the JSON response.
     * @param obs               The activity that wants to recieves messages from this message
     */
    public PostMessage(Resource resourceIndicator, Serializable messageBody, Type responseType,
                       SimplyReliableMsgIntf obs) {
        super(resourceIndicator, obs, messageBody);
        this.responseType = responseType;
    }

    /**
     * Creates a PostMessage specifying the resource that wants to be created
     * on the server. It uses a namespace observer callback to dispatch the
     * event result of a success client call. Observer is implemented outside
     * the namespace. So we pass an object that implements the observer and
     * this is used for notification.
     *
     * @param resourceIndicator A resource indicator pointing to a resource for the message.
     * @param messageBody       the HTTP request body associated with this message.
     * @param responseType      Reference to the responseType of the message that represents the
     * JSON response.
     * @param obs               The activity that wants to recieves messages from this message
     */
    public PostMessage(Resource resourceIndicator, Serializable messageBody, Type responseType,
                       PostMessageCallback obs) {
        super(resourceIndicator, obs, messageBody);
        this.responseType = responseType;
    }

    /**
     * Creates a PostMessage specifying the resource that wants to be created on the server.
     * It uses a namespace observer callback to dispatch the event result of a success client
     * call. Observer is implemented outside the namespace. So we pass an object that implements
     * the observer and this is used for notification.
     *
     * @param resourceIndicator A resource indicator pointing to a resource for the message.
     * @param messageBody       the HTTP request body associated with this message.
     * @param responseType      Reference to the responseType of the message that represents
     * the JSON response.
     * @param obs               The activity that wants to recieves messages from this message
     */
    public PostMessage(Resource resourceIndicator, Serializable messageBody, Type responseType,
                       StreamingResponseCallback obs) {
        super(resourceIndicator, obs, messageBody);
        this.responseType = responseType;
    }

    /**
     * Creates a PostMessage specifying the resource that wants to be created on the server.
     * It uses a namespace observer callback to dispatch the event result of a success client
     * call. Observer is implemented outside the namespace. So we pass an object that implements
     * the observer and this is used for notification.
     *
     * @param resourceIndicator A resource indicator pointing to a resource for the message.
     * @param messageBody       the HTTP request body associated with this message.
     * @param responseType      Reference to the responseType of the message that represents
     * the JSON response.
     * @param obs               The activity that wants to recieves messages from this message
     */
    public PostMessage(Resource resourceIndicator, Serializable messageBody, Type responseType,
                       RedirectionCallback obs) {
        super(resourceIndicator, obs, messageBody);
        this.responseType = responseType;
    }

    /**
     * Creates a PostMessage specifying the resource that wants to be created on the server.
     * It uses a namespace observer callback to dispatch the event result of a success client
     * call. Observer is implemented outside the namespace. So we pass an object that implements
     * the observer and this is used for notification.
     *
     * @param resourceIndicator A resource indicator pointing to a resource for the message.
     * @param messageBody       the HTTP request body associated with this message.
     * @param responseType      Reference to the responseType of the message that represents
     * the JSON response.
     */
    public PostMessage(Resource resourceIndicator, Serializable messageBody, Type responseType) {
        super(resourceIndicator, messageBody);
        this.responseType = responseType;
    }

    /**
     * * Creates a Partial PostMessage that has an already instantiated
     * messageResource data member. This messages
     * needs to be provided with the type of observer message callback
     * to send message status back to the observer activity and
     * a resource indicator pointing to a resource for the message.
     *
     * @param responseType the Type of the message that represents the deserialized JSON response
     * @param obs          the observer which receives the response
     */
    public PostMessage(Type responseType, SimplyReliableMsgIntf obs) {
        super(obs);
        this.responseType = responseType;

    }

    /**
     * * Creates a Partial PostMessage that has an already instantiated messageResource data member.
     * This messages needs to be provided with a
     * resource indicator pointing to a resource for the message.
     *
     * @param responseType the Type of the message that represents the deserialized JSON response
     */
    public PostMessage(Type responseType) {
        super();
        this.responseType = responseType;
    }

    /**
     * Executes the server call using the given HttpURLConnection object as the connection to the
     * server resource. When the call has been executed successfully the name of the created
     * resource is stored. Then if there is a response message body this is saved as the
     * raw data response.
     *
     * @throws IOException if an I/O error occurs
     */
    @Override
    public void executeServerCall(HttpURLConnection httpConn) throws IOException {
        // setDoOutput has to be called before getOutputStream, and on a default connection it
        // makes HttpURLConnection send a POST. The Content-Type header must also be set before the
        // body stream opens, since request properties cannot be added once connected.
        httpConn.setDoOutput(true);
        // Mime type is application/json for POST and PUT
        // TODO: this is hardcoded to json. Use configurable
        httpConn.setRequestProperty("Content-Type", "application/json");

        String dataPayload = getJsonStringFromMessageBody();
        OutputStream os = httpConn.getOutputStream();
        // String.getBytes encodes the JSON text with the platform default charset.
        os.write(dataPayload.getBytes());
        os.flush();

        // The status is read only after the body is written and flushed, which completes the
        // exchange.
        statusCode = httpConn.getResponseCode();
        String response = null;
        // either 201 or 303 successful server responses
        if (statusCode == HttpURLConnection.HTTP_CREATED
                || statusCode == HttpURLConnection.HTTP_SEE_OTHER) {
            // reads server's response
            response = ReadUtil.readStringFrom(httpConn.getInputStream());

        } else {
            try {
                InputStream inputStream = httpConn.getErrorStream();
                // A null error stream means there is no error body, and response stays null.
                if (inputStream != null) {
                    response = ReadUtil.readStringFrom(inputStream);
                }
            } catch (IOException ex) {
                // the error stream could not be read, no response is kept
                response = null;
            }
        }

        Logger.d(TAG, "Response = " + response);

        // Get the location filed from the response header
        String redirectionLocation = httpConn.getHeaderField("Location");

        // The raw response may be null here. The Location header is read for every status code and
        // is null when absent; it is the value the 303 handler passes to redirection callbacks.
        setRawResponse(response);
        setRawResponseContentType(httpConn.getHeaderField("Content-Type"));
        this.setLocationRedirection(redirectionLocation);
    }

    /**
     * Method called when the thread worker of the messaging system has finished a server call and
     * it needs to notify the result back to the remote callbacks.
     * It notifies to the right namespace callback registered by the client and
     * it handles the correct response to sent to the client according the status result recieved
     * from the server.
     *
     * @return false if the callback reported missing objects, true otherwise.
     * @throws InvalidResponseCodeException If the response code from the HTTP method call is
     *                                      invalid.
     * @hide
     */
    @Override
    public boolean handleResponse() throws InvalidResponseCodeException {
        // 201, 204 and 303 are the only accepted codes. Anything else, even another 2xx such as
        // 200, throws InvalidResponseCodeException.
        switch (statusCode) {
            case HttpURLConnection.HTTP_CREATED:
                // creates resource successfully
                return handleResponseStatusCodeCreated();
            case HttpURLConnection.HTTP_NO_CONTENT:
                return handleResponseStatusCodeNoContent();
            case HttpURLConnection.HTTP_SEE_OTHER:
                // resource redirection created resource
                return handleResponseStatusCodeSeeOther();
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
     * The body is parsed once, before dispatch, so whichever callback is chosen sees the same
     * object. Without a responseType the callbacks get null. Gson returns null for a null raw
     * response and throws its unchecked JsonSyntaxException on malformed JSON, which leaves this
     * method before any callback runs.
     */
    private boolean handleResponseStatusCodeCreated() {
        SimplyReliableMsgIntf namespaceObserver = this.getCallback();
        Gson gson = new Gson();
        Object responseBodyObject = null;
        if (this.responseType != null) {
            responseBodyObject = gson
                    .fromJson(this.getRawResponse(), this.responseType);
        }

        // Callbacks are tried in order: the namespace observer, the base callback, the activity
        // observer, then the observer SimplyReliableInfra holds for this message. Only the first
        // non-null one is told. False is returned only for a non-empty missing-objects map.
        if (namespaceObserver != null) {
            @SuppressWarnings("unchecked")
            Map<String, Object> missingObjs = namespaceObserver
                    .handleOkResponse(this, responseBodyObject);
            if (missingObjs != null && !missingObjs.isEmpty()) {
                namespaceObserver.handleMissingObjects(missingObjs);
                return false;
            } else {
                return true;
            }
        }

        // The base callback is used here only when it implements PostMessageCallback; a callback
        // that is only a RedirectionCallback is skipped.
        PostMessageCallback observer = this.getBaseCallback() instanceof PostMessageCallback
                ? (PostMessageCallback) this.getBaseCallback() : null;
        if (observer != null) {
            @SuppressWarnings("unchecked")
            Map<String, Object> missingObjs = observer
                    .handleOkResponse(this, responseBodyObject);
            if (missingObjs != null && !missingObjs.isEmpty()) {
                observer.handleMissingObjects(missingObjs);
                return false;
            } else {
                return true;
            }
        }

        SimplyReliableMsgIntf activityObserver = SimplyReliableInfra
                .getInstance().getActivityObserverByMessage(this);
        if (activityObserver != null) {
            @SuppressWarnings("unchecked")
            Map<String, Object> missingObjs = activityObserver
                    .handleOkResponse(this, responseBodyObject);
            if (missingObjs != null && !missingObjs.isEmpty()) {
                activityObserver.handleMissingObjects(missingObjs);
                return false;
            } else {
                return true;
            }
        }

        BaseCallback baseCallback = SimplyReliableInfra.getInstance().getObserverByMessage(this);

        if (baseCallback instanceof PostMessageCallback) {
            PostMessageCallback postMessageCallback = (PostMessageCallback) baseCallback;
            @SuppressWarnings("unchecked")
            Map<String, Object> missingObjs = postMessageCallback
                    .handleOkResponse(this, responseBodyObject);
            if (missingObjs != null && !missingObjs.isEmpty()) {
                baseCallback.handleMissingObjects(missingObjs);
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Redirection uses the same lookup order but never checks missing objects and always returns
     * true. The location passed on is the Location header stored by executeServerCall, which may
     * be null.
     */
    private boolean handleResponseStatusCodeSeeOther() {
        SimplyReliableMsgIntf namespaceObserver = this.getCallback();
        if (namespaceObserver != null) {
            namespaceObserver.handleRedirectionResponse(this, this.getLocationRedirection());
        } else {
            // On a 303 the base callback is used only when it implements RedirectionCallback.
            BaseCallback observer = this.getBaseCallback();
            if (observer instanceof RedirectionCallback) {
                ((RedirectionCallback) observer).handleRedirectionResponse(
                        this, this.getLocationRedirection());
            } else {
                SimplyReliableMsgIntf activityObserver = SimplyReliableInfra.getInstance()
                        .getActivityObserverByMessage(this);
                if (activityObserver != null) {
                    activityObserver.handleRedirectionResponse(this, this
                            .getLocationRedirection());
                } else {
                    BaseCallback callback = SimplyReliableInfra.getInstance()
                            .getObserverByMessage(this);
                    if (callback instanceof RedirectionCallback) {
                        RedirectionCallback redirectionCallback = (RedirectionCallback) callback;
                        redirectionCallback.handleRedirectionResponse(this, this
                                .getLocationRedirection());
                    }
                }
            }
        }
        return true;
    }

    /**
     * Same lookup order and return rule as the 201 handler, with null as the response object
     * because nothing is parsed for a 204.
     */
    private boolean handleResponseStatusCodeNoContent() {
        SimplyReliableMsgIntf namespaceObserver = this.getCallback();
        if (namespaceObserver != null) {
            @SuppressWarnings("unchecked")
            Map<String, Object> missingObjs = namespaceObserver
                    .handleOkResponse(this, null);
            if (missingObjs != null && !missingObjs.isEmpty()) {
                namespaceObserver.handleMissingObjects(missingObjs);
                return false;
            } else {
                return true;
            }
        }

        PostMessageCallback observer = this.getBaseCallback() instanceof PostMessageCallback
                ? (PostMessageCallback) this.getBaseCallback() : null;
        if (observer != null) {
            @SuppressWarnings("unchecked")
            Map<String, Object> missingObjs = observer
                    .handleOkResponse(this, null);
            if (missingObjs != null && !missingObjs.isEmpty()) {
                observer.handleMissingObjects(missingObjs);
                return false;
            } else {
                return true;
            }
        }

        SimplyReliableMsgIntf activityObserver = SimplyReliableInfra
                .getInstance().getActivityObserverByMessage(this);
        if (activityObserver != null) {
            @SuppressWarnings("unchecked")
            Map<String, Object> missingObjs = activityObserver
                    .handleOkResponse(this, null);
            if (missingObjs != null && !missingObjs.isEmpty()) {
                activityObserver.handleMissingObjects(missingObjs);
                return false;
            } else {
                return true;
            }
        }

        BaseCallback baseCallback = SimplyReliableInfra.getInstance().getObserverByMessage(this);

        if (baseCallback instanceof PostMessageCallback) {
            @SuppressWarnings("unchecked")
            Map<String, Object> missingObjs = ((PostMessageCallback) baseCallback)
                    .handleOkResponse(this, null);
            if (missingObjs != null && !missingObjs.isEmpty()) {
                baseCallback.handleMissingObjects(missingObjs);
                return false;
            } else {
                return true;
            }

        }
        return true;
    }

    /**
     * Checks if the provided callback is valid for this type of message. Depending on the nature
     * of this message implementation, different definitions have to implement to discriminate
     * whether the callback is valid.
     *
     * @param callback the callback to check
     * @return true if the callback is a PostMessageCallback or a RedirectionCallback, false otherwise.
     */
    @Override
    public boolean isValidCallback(BaseCallback callback) {
        return (callback instanceof PostMessageCallback)
                || (callback instanceof RedirectionCallback);
    }

    @Override
    public String getRequestMethod() {
        return STRING_REP;
    }
}
