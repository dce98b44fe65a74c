/*
 * Holds process-wide settings as mostly static fields: update URLs, license and site strings set
 * at runtime, feature flags, numeric message codes and time spans in milliseconds.
 */
package com.solrelia.smartmedic.core;

public final class Constants {
    public static boolean DUALdebug = false;
    public static boolean autoUpdate = false;
    public static boolean enabledFlag = false;
    public static final String APP_NAME = "SmartMedic";
    public static String COM_UPDATE_URL = "https://download.updates.example/VACCINE/COM/";
    public static String PAT_UPDATE_URL = "https://download.updates.example/VACCINE/PAT/";
    public static final int CK_REMOTE = 1250;
    public static final int CK_SP_RM_FLAG_NAME = 1;
    public static final int CK_SP_RM_OP = 0;
    public static final int CK_SP_RM_PACKAGES = 2;
    public static final int CK_SP_RM_PROCESS = 4;
    public static String dual_cloud_license = "";
    public static String dual_license = "";
    public static String licenseCode = "";
    public static String license_key = "";
    public static final String LOG_TAG = "mvaccine";
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000.
     */
    public static final long ONE_DAY = 86400000;
    /**
     * Seven days: 7 × 86,400,000 = 604,800,000 ms.
     */
    public static final long ONE_WEEK = 604800000;
    public static final int RT_EXIT_APP = 1200;
    public static final int RT_INTERNAL_ALL = 3;
    public static final int RT_INTERNAL_FILE = 1;
    public static final int RT_INTERNAL_MNT = 2;
    public static final int RT_YES = 1220;
    /**
     * Equal to ROOTING_YES_OR_NO, just as RT_EXIT_APP equals ROOTING_EXIT_APP and RT_YES equals
     * ROOTING_YES, so a switch on the value cannot tell the RT_ and ROOTING_ codes apart.
     */
    public static final int RT_YES_OR_NO = 1210;
    public static final int SCAN_STOP = 1230;
    public static String UPDATE_PATH = "tag";
    public static String UPDATE_SERVER = "tag";
    public static boolean hasUpdate = false;
    public static int testDNS_join_time = 15000;
    public static boolean fullScan = false;
    public static boolean IS_PRELOAD = false;
    public static String ENG_UPDATE_URL = "https://download.updates.example/VACCINE/ENG/";
    public static String site_id = "";
    public static String hostName = "";

    public static final int VERSION_MVC_CORE = 2308;

    public static boolean useProxy = false;
    public static boolean showLog = false;
    public static final int V_DB_FAIL = 1240;
    public static final int ROOTING_YES_OR_NO = 1210;
    public static final int ROOTING_EXIT_APP = 1200;
    public static final int ROOTING_YES = 1220;
    public static final int EMPTY_VIRUS = 1000;
    public static final int EXIST_VIRUS_CASE1 = 1010;
    public static final int EXIST_VIRUS_CASE2 = 1100;
    public static String product_version = "";
    public static boolean debug = false;
    public static boolean testMode = false;

    /**
     * Unlike the other fields, these three URLs are instance fields, so they are read through a
     * Constants object rather than the class.
     */
    public String comMirrorUrl = "http://dn.mirror.example/VACCINE/COM/";
    public String patMirrorUrl = "http://dn.mirror.example/VACCINE/PAT/";
    public String engMirrorUrl = "http://dn.mirror.example/VACCINE/ENG/";
}
