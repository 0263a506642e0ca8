// Stand-in for the evlelio ad listener registry: keeps the listeners AdSdk adds. There are never
// ads, so nothing is reported to them.
package com.evlelio.sdk.ad;

import java.util.ArrayList;

public class AdStatusListenerHelper {

	private static final ArrayList<AdStatusListener> listeners = new ArrayList<AdStatusListener>();

	public static void addAdStatusListener(AdStatusListener listener) {
		listeners.add(listener);
	}

	public static void removeAdStatusListener(AdStatusListener listener) {
		listeners.remove(listener);
	}
}
