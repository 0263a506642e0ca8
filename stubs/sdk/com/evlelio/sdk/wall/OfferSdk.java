// Stand-in for the evlelio offer wall: there are never offers, so showing the wall reports
// through the listener that none came (not successful, 0 offers).
package com.evlelio.sdk.wall;

import android.content.Context;

public class OfferSdk {

	private static String pid;
	private static OfferStatusListener listener;

	/** an empty or null id keeps the previous one */
	public static void setPublisherId(String input) {
		if (input != null && input.length() > 0) {
			pid = input;
		}
	}

	public static void setOfferStatusListener(OfferStatusListener l) {
		listener = l;
	}

	public static void showOfferWall(Context context, int type) {
		if (listener != null) {
			listener.onTotalOfferResultBack(false, 0);
		}
	}
}
