package com.torrarex.android.simplyreliable.message;

/**
 * Redirects are not followed automatically; the Location value is handed to this callback to act
 * on.
 */
public interface RedirectionCallback extends BaseCallback {

	/**
	 * called if a request results in the resource being moved to the location
	 * supplied in the 'redirectionUrl'. This must be handled manually by the developer.
	 * 
	 * @param msg : The message representing the Server call.
	 * @param redirectionUrl : contains the redirect location
	 */
	public void handleRedirectionResponse(OutMessage msg, String redirectionUrl);

}
