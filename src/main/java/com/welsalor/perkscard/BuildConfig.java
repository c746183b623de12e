package com.welsalor.perkscard;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
