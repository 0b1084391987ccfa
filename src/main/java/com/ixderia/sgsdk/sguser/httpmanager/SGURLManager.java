package com.ixderia.sgsdk.sguser.httpmanager;

/**
 * Serves the user-centre URLs. This build holds only the production table.
 */
public class SGURLManager {

    private static String mode = "prd";

    /** "stg" or "prd", from SGSDKManager.setDebug. */
    public static void initURLMgr(String urlMode) {
        mode = urlMode;
    }

    public static String getURL(String key) {
        return SGPRDURLManager.getURL(key);
    }
}
