/*
 * Holds the user-facing error texts shown when a request, lookup or form step fails. Every field
 * is a public static String that other classes read directly, so no instance is ever created.
 */
package com.app.loadingTempo.Validation;

public class LoadingTempoErrorMessage {
    /**
     * Messages from here to REGISTRATION_ERROR follow one pattern, "Error in <action>. Try
     * again!", naming the screen action that failed.
     */
    public static String CHANGE_PASSWORD="Error in changing password. Try again!";
    public static String LOCATION_UPDATION="Error in location updation. Try again!";
    public static String SERVICE_FETCHING="Error in fetching services. Try again!";
    public static String VEHICLE_ERROR="Error in fetching vehicle type. Try again!";
    public static String STATE_ERROR="Error in fetching state. Try again!";
    public static String CITY_ERROR="Error in fetching city. Try again!";
    public static String SERVICE_AREA_ERROR="Error in fetching service area. Try again!";
    public static String REG_STEP2_COMPLETION="Error in registration completion. Try again!";
    public static String IMAGE_ERROR="Error in taking the image. Try again!";
    public static String CATEGORY_ERROR="Error in fetching vehicle category. Try again!";
    public static String CALCULATE_PRICE_ERROR="Error in calculating price. Try again!";
    public static String REQUEST_QUOTE_ERROR="Error in making your request. Try again!";
    public static String FIND_DISCOUNT_ERROR="Error in finding discount. Try again!";
    public static String PAYMENT_ERROR="Error in payment method submission. Try again!";
    public static String FEEDBACK_ERROR="Error in feedback submission. Try again!";
    public static String OTP_ERROR="Error in verification. Try again!";
    public static String RESEND_OTP_ERROR="Error in resending OTP. Try again!";
    /**
     * The fields are not final, so an assignment anywhere in the app changes the text for every
     * later reader.
     */
    public static String DRIVER_SERVICE_FETCH_ERROR = "Error in fetching driver service. Try again!";
    public static String ADDRESS_FETCH_ERROR = "Error in fetching address at this position. Try again!";
    public static String PUSH_NOTIFICATION_ERROR = "Error in getting push notification. Try again!";
    public static String FORGOT_PASSWORD_ERROR = "Error in submitting your request. Try again!";
    public static String LOGIN_ERROR = "Error in login to your account. Try again!";
    public static String SERVER_ERROR = "Error in fetching data from server. Try again!";
    public static String REGISTRATION_ERROR="Error in registering your account. Try again!";
    /**
     * The next six texts describe transport, server, parsing or authentication failures rather
     * than a named action. They are short and carry no "Try again!" suffix.
     */
    public static String SLOW_INTERNET_ERROR = "No internet Access or Too Slow.";
    public static String SLOW_SERVER_ERROR = "Server too slow.";
    public static String TIMEOUT_ERROR = "Request timeout.";
    public static String NETWORK_ERROR = "Network error";
    public static String PARSER_ERROR = "Error in parsing the data";
    public static String AUTHENTICATION_ERROR = "Authentication fail.";
    /**
     * This is the only driver-specific message apart from DRIVER_SERVICE_FETCH_ERROR. It keeps the
     * action-message pattern.
     */
    public static String DRIVER_SIGN_UP_ERROR="Error in driver sign up. Try again!";
}
