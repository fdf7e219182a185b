/*
 * Process-wide static values: fixed intent action strings and a splash delay, plus slots that
 * screens write and later read, such as the OTP code, the chosen state and city, the driver ID and
 * OTP contact details.
 */
package com.app.loadingTempo.constantHolder;

public class ConstantHolder {
    public static int SPLASH_DELAY = 3000;
    public static String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static String DISPLAY_MESSAGE_ACTION = "com.app.loadingTempo.DISPLAY_MESSAGE";
    public static String DISPLAY_MESSAGE_DRIVER = "com.app.loadingTempo.DISPLAY_DRIVER";
    public static final String EXTRA_MESSAGE = "message";
    public static String OTP_CODE;
    public static String SELECTED_STATE;
    public static String SELECTED_CITY;
    public static int OTP_TYPE = 0;
    public static String DRIVER_ID;
    public static String OTP_ZIP_CODE;
    public static String OTP_PHONE;
}
