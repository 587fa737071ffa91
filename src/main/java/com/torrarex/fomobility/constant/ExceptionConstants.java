/*
 * User-facing error texts for failure cases, plus three HTTP status codes, each paired with its
 * own message.
 */
package com.torrarex.fomobility.constant;

public interface ExceptionConstants {

    String SOME_ERROR_OCCURRED = "Some error occurred please try again later";
    String TIME_EXCEPTION = "Timeout error occurred";
    String LOGIN_PROCESS_HAS_BEEN_INTERRUPTED = "Login process has been interrupted";
    String INTERRUPTED_EXCEPTION = "Process has been Interrupted";
    /**
     * EXECUTION_EXCEPTION and GCM_ERROR carry identical text, so a user cannot tell these two
     * failures apart from the message alone.
     */
    String EXECUTION_EXCEPTION = "Problem while connecting server";
    String UNSUPPORTED_ENCODING_EXCEPTION = "Error while creating image URL";
    String CONN_ERROR = "Connection error occurred";
    String NO_INTERNET_CONNECTION = "No internet connection";
    String IMG_LOADING_ERROR = "Fail to load Image";
    String SQL_EXCEPTION = "Error while retrieving data";
    String DATA_SYNC_PROCESS_HAS_BEEN_INTERRUPTED = "Data sync process has been interrupted";
    String NETWORK_CONNECTION_TIME_OUT_OCCURRED = "Network connection time out occurred";
    String JSON_EXCEPTION = "Data parsing error";
    String GCM_ERROR = "Problem while connecting server";

    /**
     * Each CODE_ value is a numeric HTTP status, and the ERROR_ constant right after it holds its
     * text; for example, 404 goes with failed to get response from server.
     */
    int CODE_404 = 404;
    String ERROR_404 = "failed to get response from server";

    int CODE_400 = 400;
    String ERROR_400 = "Failed to send image request to server";

    int CODE_500 = 500;
    String ERROR_500 = "Some error occured at server";


}
