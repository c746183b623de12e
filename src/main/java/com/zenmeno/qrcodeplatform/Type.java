/*
 * Content types a platform result can declare, with NONE used for anything else.
 */
package com.zenmeno.qrcodeplatform;

public enum Type {
    JSON,
    HTML,
    XML,
    NONE
}
