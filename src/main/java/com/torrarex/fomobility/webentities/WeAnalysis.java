/*
 * Serializable holder for one analysis, with a plain getter and setter per field. WeBaseTo adds
 * id, version, error and audit names. The employee and geography are referenced by code strings,
 * not by nested objects.
 */
package com.torrarex.fomobility.webentities;

import java.io.Serializable;
import java.util.List;

/**
 * Analysis with its results, comments and the employee and geography it belongs to.
 */
public class WeAnalysis extends WeBaseTo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The list reference passes through unchanged, so later edits to the caller's list show here.
	 * It is null until set.
	 */
	private List<WeAnalysisResult> analysisResults;
	private String employeeCode;
	private String geographyCode;
	private String comments;

	public List<WeAnalysisResult> getAnalysisResults() {
		return analysisResults;
	}

	public void setAnalysisResults(List<WeAnalysisResult> analysisResults) {
		this.analysisResults = analysisResults;
	}

	public String getEmployeeCode() {
		return employeeCode;
	}

	public void setEmployeeCode(String employeeCode) {
		this.employeeCode = employeeCode;
	}

	public String getGeographyCode() {
		return geographyCode;
	}

	public void setGeographyCode(String geographyCode) {
		this.geographyCode = geographyCode;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

}
