/*
 * Callbacks reporting a differential operation's success, its parse start, or failure in three
 * forms.
 */
package com.torrarex.fomobility.services;

public interface DifferentialListener {
    void onDifferentialSuccess();
    void onDifferentialFail(String message);
    void onDifferentialFail(Exception e);
    void onDifferentialFail();
    void onDifferentialParseStart();
}
