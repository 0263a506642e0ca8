package com.brirozo.hk;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
