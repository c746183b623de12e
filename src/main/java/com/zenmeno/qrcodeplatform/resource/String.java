/*
 * Holds fixed English message texts as constants; the class name shadows java.lang.String, so its
 * own fields must spell out java.lang.String as their type.
 */
package com.zenmeno.qrcodeplatform.resource;

/**
 * String definitions used by the QRCode Platform
 */
public class String {

    public static final java.lang.String unsupported_code_type = "This code type is not supported";
    public static final java.lang.String button_ok = "OK";
    public static final java.lang.String error = "Error";
    public static final java.lang.String msg_camera_framework_bug = "There was a problem accessing this device's scanner";
    public static final java.lang.String msg_default_status = "Place barcode in window. Avoid shadows and glare";
}
