package com.torrarex.android.simplyreliable.message;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

/**
 * Implemented by activities and other 'controller' objects that handle the
 * responses from the server. Classes implementing this interface should design
 * and implement the following: + Specify if the messages to the server is
 * guaranteed or not. SimplyReliable will queue up messages that are marked as
 * 'guaranteed' as required. + Handling and updating the UI from the response,
 * in a manner as suitable for the implementing class. + Specify what to do upon
 * connectivity error. The message that is sent to the server is preserved by
 * the Framework and can be passed to other modules if required. + Specify what
 * must be done in case there is an error response code received from the
 * server. + Specify how to send error messages from need to the user.
 */
@Deprecated
public interface SimplyReliableMsgIntf extends Serializable {

	/**
	 * Called by SimplyReliable to notify end user that the message represented by 'msg' 
	 * was successfully sent to the server. Additional parameters are passed for OnScreen 
	 * components. These additional objects are set on the message 'msg' and sent back to 
	 * the server. All of these parameters are marked as final, so that the method is to be
	 * implemented in a stateless fashion primary purpose of the method is to display content
	 * to the user from the response. <br><br>
	 * 
	 * In case some other 'serializable' or POJO object is needed to generate the next request,
	 * the reference to the object must be in the 'onscreen' objects that are returned by 
	 * the function. SimplyReliable will not be able to retrieve the object information and pass it in the
	 * subsequent call.
	 * 
	 * @param msg : The message representing the Server call.
	 * @param parsedResponse : Response retrieved from server call for non multi-part responses.
	 * @return : Map<String, Object> : objects that are needed to be persisted during the onScreen state for the class.
	 */
	public Map<String, Object> handleOkResponse(OutMessage msg, Object parsedResponse);

	/**
	 * Called by SimplyReliable to notify end user that the message represented
	 * by 'msg' was successfully sent to the server. The response is already
	 * parsed and is returned to the calling class, after a success request.
	 * Additional parameters are passed for OnScreen components. These
	 * additional objects are set on the message 'msg' and sent back to the
	 * server. All of these parameters are marked as final, so that the method
	 * is to be implemented in a stateless fashion primary purpose of the method
	 * is to display content to the user from the response.
	 * 
	 * @param msg : The message representing the Server call.
	 * @param tempDir : directory holding the multipart data of the response.
	 * @return : Map<String, Object> : objects that are needed to be persisted during the onScreen state for the class. 
	 */
	public Map<String, Object> handleOKResponseMultipartMessage(OutMessage msg, File tempDir);

	/**
	 * called if a request results in the resource being moved to the location
	 * supplied in the 'redirectionUrl'. This must be handled manually by the developer.
	 * 
	 * @param msg : The message representing the Server call.
	 * @param redirectionUrl : contains the redirect location
	 */
	public void handleRedirectionResponse(OutMessage msg, String redirectionUrl);

	/**
	 * called if any error response is received in the following scenario <br>
	 * <br>
	 * <ul>
	 * <li> Server returns an error response
	 * <li> Server returns an invalid response
	 * <li> Any other application level error occurs.
	 * </ul>
	 * <br>
	 * 
	 * @param msg : The message representing the Server call.
	 * @param contentType : content type of the raw response
	 * @param response : raw response from the server
	 * @param statusCode : HTTP status code returned by the server
	 */
	public void handleErrorResponse(OutMessage msg, String contentType, String response, int statusCode);

	/**
	 * called when there is an exception during the execution of the message.
	 * This includes the following: <br>
	 * <ul>
	 * <li>Network unavailable.
	 * <li>Server can't be connected
	 * <li>Server is unavailable (or) server is forbidden.
	 * </ul>
	 * 
	 * @param msg : The message representing the Server call.
	 */
	public void handleConnectivityError(OutMessage msg);

	/**
	 * 
	 * Will be called when the missing objects from
	 * {@link #handleOkResponse(OutMessage, Object)} is returned. During this method call,
	 * objects MUST be sent again to the server to be persisted and retried with the next call. 
	 * 
	 * @param missingObjects : the objects returned as missing
	 */
	public void handleMissingObjects(Map<String, Object> missingObjects);

}
