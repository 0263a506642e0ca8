// Stand-in for the evlelio ad settings that AdSdk writes; reset() puts them back to empty.
package com.evlelio.sdk.ad;

import com.evlelio.sdk.ad.data.AdClickAnimType;
import com.evlelio.sdk.ad.data.AdShowAnimType;

public class AdConfig {

	public static String strPID;
	public static boolean isAutoStartManager;
	public static boolean testMode;
	public static AdShowAnimType showAnimType;
	public static AdClickAnimType clickAnimType;
	public static boolean needInsertAd;
	public static boolean needStartAd;

	public static void reset() {
		strPID = null;
		isAutoStartManager = false;
		testMode = false;
		showAnimType = null;
		clickAnimType = null;
		needInsertAd = false;
		needStartAd = false;
	}
}
