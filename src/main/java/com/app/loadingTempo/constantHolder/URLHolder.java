/*
 * Static strings for server exchanges: JSON keys and status values, request tag names with their
 * section and area values, the app version name, and base addresses for web requests and uploaded
 * images.
 */
package com.app.loadingTempo.constantHolder;

public class URLHolder {
    /**
     * JSON_SUCCESS and JSON_FAIL hold status values, while the *_MESSAGE fields hold key names.
     */
    public static String JSON_SUCCESS = "success";
    public static String JSON_FAIL = "error";
    public static String ERROR_MESSAGE = "error_msg";
    public static String SUCCESS_MESSAGE = "success_msg";
    public static String TEMPO_SECTION_COMMON = "Common";
    public static String TEMPO_SECTION_DRIVER = "driver";
    public static String TEMPO_SECTION_CUSTOMER = "customer";
    public static String TEMPO_AREA = "dropanddown";
    public static String TAG_TEMPO_TAG = "tempo_tags";
    public static String TAG_TEMPO_SECTION = "tempo_section";
    public static String TAG_TEMPO_AREA = "tempo_area";
    public static String TAG_APP_VERSION = "app_version";
    public static String VERSION_NAME = "loading_tempo1.1.2";
    /**
     * Both base addresses end with a slash, so callers append path segments directly.
     */
    public static String LOADING_TEMPO_URL = "https://www.freight-app.example/web_access/";
    public static String IMAGE_URL = "https://www.freight-app.example/images/upload/";
}
