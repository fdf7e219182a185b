/*
 * The record DriverManager writes to and reads back from SharedPreferences.
 */
package com.app.loadingTempo.Model;

public class DriverOperation {
    public int value;
    public String message;
    public String id;
}
