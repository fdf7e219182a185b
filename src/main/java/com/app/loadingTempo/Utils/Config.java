/*
 * Holds two public string constants, an SMS origin tag and an OTP delimiter.
 */
package com.app.loadingTempo.Utils;

public class Config {
    public static final String SMS_ORIGIN = "LDTMPO";
    public static final String OTP_DELIMITER = "OTP ";
}
