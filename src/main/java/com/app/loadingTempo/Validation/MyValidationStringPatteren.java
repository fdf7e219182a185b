/*
 * Regex pattern strings shared by input checks.
 */
package com.app.loadingTempo.Validation;

public class MyValidationStringPatteren {
    public static String NAME_VALIDATOR = "[a-zA-Z]+";
    public static String FETCH_ALPHANUMERIC = "[^A-Za-z0-9 ]";
    /**
     * The lookahead keeps the final zero: "007" becomes "7", but "000" becomes "0".
     */
    public static String REPLACE_FIRST_ZERO="^0+(?!$)";
}
