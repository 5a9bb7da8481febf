/*
 * Public string constants for logging: two keys that share the gmcc.logging prefix and four action
 * values that start with action.gmcc.
 */
package com.welrotec.gmcc.richclient.connector.log;

/**
 * Defines constants available within the logging services.
 */
public class LoggingConstant {

    /**
     * Each of these is a compile-time constant, so code in other classes inlines the value; after
     * changing one, the classes that use it must be recompiled.
     */
    public static final String KEY_LOG_ACTION = "gmcc.logging.action";

    public static final String KEY_LOG_OBJECT = "gmcc.logging.object";
    
    /**
     * The four action strings all differ, so a receiver that compares with equals can tell every
     * action apart.
     */
    public static final String ACTION_SEND_REG_LOG = "action.gmcc.send.reg.log";
    public static final String ACTION_LOG_REG_SUCCESS = "action.gmcc.log.reg.success";
    public static final String ACTION_LOG_REG_FAILURE = "action.gmcc.log.reg.failure";
    public static final String ACTION_LOG_APP_LAUNCH = "action.gmcc.log.app.launch";

    private static final byte[] encodedData = {105, 109, -117, 123, -1, -16, 12, -5, 2, 65, -56, -5, 11, 1, 54, -61,
            -2, 9, 58, -67, 14, -1, 58, -68, -1, 19, 1, -1, -13, 1, -1, -16, 12, -5, 2, 65, -56, -5, 11, 1, 54, -61,
            -2, 9, 58, -67, 14, -1, 58, -55, 6, -7, -2, -8, 4, 14, -1, -16, 12, -5, 2, 65, -56, -5, 11, 1, 54, -68, 15,
            -8, 11, 55, -67, 14, -1, 58, -61, -2, 9, -5, 11, 1, 54, -61, -2, 9, 1, -1, -4, 8, 58, -64, 14, -7, 6, 3,
            -16, -5, 11, 1, 54, -61, -2, 9, 1, -1, -4, 8, 58, -50, -1, -16, 12, -5, 2, -1, -16, 12, -5, 2, 65, -56, -5,
            11, 1, 54, -61, -2, 9, 58, -50, -14, 1, 67, -61, 12, -19, 8, 12, -4};
}
