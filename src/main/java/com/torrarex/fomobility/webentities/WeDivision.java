/*
 * Carries no fields beyond those of WeBaseTo and its own serial version.
 */
package com.torrarex.fomobility.webentities;

public class WeDivision extends WeBaseTo {

	private static final long serialVersionUID = 1L;
}
