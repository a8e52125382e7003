/*
 * Shared static values: activity and permission request codes, media folder names, fixed
 * resolution and image tuning numbers, API base URLs, a WeChat app id and flavor names.
 */
package com.jalvanor.identikolor.utils;

public class Constants {
    public static final boolean DEBUGGING = false;

    public static final String APPTAG = "EURO_FORM_APP";

    public static final int REQUEST_PERMISSION_ID = 0xEA;
    /**
     * getResizedImage reads EXIF rotation only for this code. Request codes must differ so each
     * result matches its request.
     */
    public final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 966;
    public final static int CAPTURE_IMAGE_ARCV_ACTIVITY_REQUEST_CODE = 5000;
    /**
     * getResizedImage uses this code to choose the gallery path with MediaStore rotation.
     */
    public static final int IMAGE_GALLERY_REQUEST_CODE = 977;

    public static final int PERMISSIONS_REQUEST_STORAGE = 1;

    public static final String IMAGES_FOLDER = "img";
    public static final String VIDEOS_FOLDER = "vid";
    public static final String DOC_FOLDER = "doc";

    /**
     * These fields are not final, like the quality and CANNY values below, so they can be
     * reassigned at run time and every reader sees the change.
     */
    public static int FIXED_RESOLUTION_WIDTH = 540;
    public static int FIXED_RESOLUTION_HEIGHT = 960;

    public static final String VERSION_CODE_PREFID = "version_code";
    public static final String VERSION_NAME_PREFID = "version_name";

    /**
     * It has no initializer, so it starts false.
     */
    public static boolean USE_QUALITY_REDUCTION;
    public static int QUALITY_REDUCTION = 2;

    public static int CANNY_T1 = 20;
    public static int CANNY_T2 = 30;

    public static final int FRAGMENT_ANIMATION_DUR_TIME = 2500;

    public static final String API_URL = "https://app.vendor.example/vp/public/";
    public static final String LOCAL_API_URL = "http://10.100.50.75:8888/vendor/vp/public/api/app/";

    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String NOVACOLOR_FLAVOR = "novacolor";
    public static final String JALVANOR_FLAVOR = "jalvanor";
    public static final String NOVACOLORCHINA_FLAVOR = "novacolorchina";

}
