/*
 * Adds nothing to WeBaseTo beyond its own serial version.
 */
package com.torrarex.fomobility.webentities;

public class WeRole extends WeBaseTo {

	private static final long serialVersionUID = 1L;
}
