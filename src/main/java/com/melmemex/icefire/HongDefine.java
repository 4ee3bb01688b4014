/*
 * Holds one compile-time flag, BUSING_ONESDK, set to false.
 */
package com.melmemex.icefire;

public class HongDefine {
    public static final boolean BUSING_ONESDK = false;
}
