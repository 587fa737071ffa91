/*
 * Static helpers that read a whole InputStream into a String and that build request URLs by plain
 * concatenation of a root, a resource and optional query parameters.
 */
package com.torrarex.android.simplyreliable.util;

import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.android.simplyreliable.message.resthttp.MultiPartGetMessage;
import com.torrarex.android.simplyreliable.message.resthttp.QueryParams;
import com.torrarex.android.simplyreliable.message.resthttp.Resource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReadUtil {
	
	public static String readStringFrom(InputStream inputStream) throws IOException {
		return readStringFrom(inputStream, SimplyReliableInfra.READ_BUFFER_SIZE);
	}
	
	public static String readStringFrom(InputStream inputStream, int bufferSize) throws IOException {
		if (inputStream == null)
			throw new NullPointerException("The inputstream passed cannot be null");
		
		// bufferSize sets both the array size and the maximum bytes per read call.
		byte[] buffer = new byte[bufferSize];
	    int bytesRead;
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();

	    try {
			// Reads until read returns END_OF_STREAM, appending exactly bytesRead bytes each time
			// so that a short final read adds no stale bytes. The input stream is left open for
			// the caller.
			while ((bytesRead = inputStream.read(buffer, 0, bufferSize)) != MultiPartGetMessage.END_OF_STREAM) {
		        baos.write(buffer, 0, bytesRead);
		    }
	    } finally {
	    	baos.close();
	    }
	    // ByteArrayOutputStream.toString() decodes with the platform default charset.
	    return baos.toString();
	}
	
	/**
	 * No separator is inserted between the root and the resource, so any slash has to come from
	 * one of the parts. A null resource adds nothing.
	 */
	public static String readStringFrom(String rootUrl, Resource resource) {
		StringBuilder resultStringBuilder = new StringBuilder();
	    resultStringBuilder.append(rootUrl);
		resultStringBuilder.append(resource != null ? resource.toString() : "");
		return resultStringBuilder.toString();
	}
	
	public static String readStringFrom(String rootUrl, Resource resource, QueryParams queryParams) {
		StringBuilder resultStringBuilder = new StringBuilder();
	    resultStringBuilder.append(rootUrl);
		resultStringBuilder.append(resource != null ? resource.toString() : "");
		// The "?" is added whenever queryParams is non-null, even if its text turns out to be
		// empty.
		resultStringBuilder.append(queryParams != null ? "?" : "");
		resultStringBuilder.append(queryParams != null ? queryParams.toString() : "");
		return resultStringBuilder.toString();
	}
}
