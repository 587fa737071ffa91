package com.torrarex.android.simplyreliable.message.resthttp;

import android.util.Log;

import com.torrarex.android.simplyreliable.SimplyReliableInfra;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * This class represents the components of a REST resource path relative to the rootUrl, e.g.
 * /{resourceName}/{resourceId}/{childResourceName}/{childResourceId}/...
 * Each resource has a name (urlRepresentation) and an optional Id ("" if not present).
 * Nested resources are chained through the child resource.
 */
public class Resource implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private static final String TAG = Resource.class.getSimpleName();
	/**
	 * The empty id means "no id segment"; toString() skips both null and "" ids.
	 */
	public static final String NO_RESOURCE_ID = "";
	private static final String INVALID_RES_ERROR_MSG = "The REST resource name should be a valid string";
	private static final String URL_REG_EX = "(http|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\()!+#\\[\\]]*[\\w\\-\\@?^=%&amp;/~\\+()!#\\[\\]])?";
	
	private static final int MAX_LENGTH = 2000;
	
	private String urlRepresentation;
	private String resourceId; // can be "" if not present
	private Resource childResource;

	public Resource(String urlRepresentation) {
		if (urlRepresentation == null || urlRepresentation.equals(""))
			throw new IllegalArgumentException(INVALID_RES_ERROR_MSG);

		this.urlRepresentation = urlRepresentation;
		this.resourceId = NO_RESOURCE_ID;
	}

	public Resource(String urlRepresentation, String resourceId) {
		if (urlRepresentation == null || urlRepresentation.equals(""))
			throw new IllegalArgumentException(INVALID_RES_ERROR_MSG);

		this.urlRepresentation = urlRepresentation;
		this.resourceId = resourceId;

	}

	public String getUrlRepresentation() {
		return urlRepresentation;
	}

	public String getResourceId() {
		return resourceId;
	}

	public Resource getChildResource() {
		return childResource;
	}

	public void setChildResource(Resource childResource) {
		this.childResource = childResource;
	}

	@Override
	public String toString() {
		// A name of "?" gets no leading slash, so a query string joins the path directly. For
		// example, users/42 with child repos renders "/users/42/repos".
		StringBuilder builder = new StringBuilder();
		if (urlRepresentation == null) {
			return builder.toString();
		}
		// append '/'
		if (!urlRepresentation.equals("?")) {
			builder.append("/");
		}
		// append the resource urlRepresentation.
		builder.append(this.urlRepresentation);

		// append the resource Id if there is one
		if (resourceId != null && !resourceId.equals("")) {
			builder.append("/"); // appending '/' for the resource Id
			builder.append(this.resourceId);
		}

		if (getChildResource() != null) {
			builder.append(getChildResource().toString());
		}

		return builder.toString();
	}
	
	public static Resource buildResource(String url) {
		/*
		 * {rootUrl}/users/{userId}/repos
		 * Resource : { name = users, id = {userId}, child => { name = repos, id = _}
		 */
		Resource resource = null;
		if(url == null) {
			return resource;
		}
		
		// A url is rejected here only when it is both longer than MAX_LENGTH and does not match
		// URL_REG_EX.
		if(url.length() > MAX_LENGTH && !match(URL_REG_EX, url)) {
			return null;
		}
		
		String rootUrl = SimplyReliableInfra.getInstance().getRootUrl();
		// remove the rootUrl from the given url
		String restUrl;
		try {
			// A url shorter than the root plus one character ends up in the catch and returns
			// null. A url exactly that long leaves "", and new Resource("") throws
			// IllegalArgumentException.
			restUrl = url.substring(rootUrl.length() + 1); // 1 for '/' after the root address.
		}
		catch(IndexOutOfBoundsException ioe) {
			Log.e(TAG, "The url should have length greater than the rootUrl");
			return resource;
		}
		
		// split drops trailing empty segments. An empty segment from "//" throws when used as a
		// name and counts as no id when used as an id.
		String[] items = restUrl.split("/");
		Resource lastResource = null;
		
		int index = 0;
		while(index < items.length) {
			String resourceName = items[index];
			index++;
			if(index < items.length) {
				// id
				String resourceId = items[index];
				if(resource == null) {
					resource = new Resource(resourceName, resourceId);
				}
				else {
					// lastResource is still null for the second pair, so that pair goes directly
					// under the root resource.
					if(lastResource != null) {
						lastResource.setChildResource(new Resource(resourceName, resourceId));
						lastResource = lastResource.getChildResource();
					}
					else {
						 resource.setChildResource(new Resource(resourceName, resourceId));
						 lastResource = resource.getChildResource();
					}
				}
				index++;
			}
			else {
				if(lastResource != null) {
					lastResource.setChildResource(new Resource(resourceName));
				}
				else if(resource != null) {
					resource.setChildResource(new Resource(resourceName));
				}
				else {
					resource = new Resource(resourceName);
				}
			}
		}
		return resource;
	}
	
	public static Resource buildResource(String url, LinkedHashMap<String, String> queryParams) {
		
		Resource resource = buildResource(url);
		if (resource == null) {
			return resource;
		}
		String queryParamsStr = getQueryParams(queryParams);
		// urlRepresentation becomes the full rendered path (without its leading slash) plus the
		// query string; the id and child are folded into it.
		resource.urlRepresentation = resource.toString().substring(1) + queryParamsStr;
		resource.resourceId = NO_RESOURCE_ID;
		resource.childResource = null;
		
		return resource;
	}
	
	private static String getQueryParams(LinkedHashMap<String, String> queryParams) {
		StringBuilder qPs = new StringBuilder();
		
		// An empty map yields "?" alone. Keys keep insertion order; values are URL-encoded, keys
		// are not.
		qPs.append("?");
		
		Set<String> keys = queryParams.keySet();
		int index = 0;
		for(String key : keys) {
			String value = queryParams.get(key);
			qPs.append(key);
			qPs.append("=");
			qPs.append(URLEncoder.encode(value));
			if(index < keys.size() - 1) {
				qPs.append("&");
			}
			index++;
		}
		
		return qPs.toString();
	}
	
	private static boolean match(String pattern, String input) {
		
		if(pattern == null || input == null) {
			return false;
		}
		// matches() requires the whole input to fit the pattern, ignoring case.
		Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		java.util.regex.Matcher m = p.matcher(input);
		return m.matches();
	}
}
