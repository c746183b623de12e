package com.zenmeno.qrcodeplatform;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
