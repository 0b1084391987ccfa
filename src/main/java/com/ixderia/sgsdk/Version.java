/*
 * Holds the SDK version string as a compile-time constant.
 */
package com.ixderia.sgsdk;

public class Version {

    public static final String VER = "1.1.6";

}
