// Stand-in for the AMap location: a fix from Android's LocationManager, with error code 0.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private final AMapException exception = new AMapException(0);

	public AMapLocation(Location location) {
		super(location);
	}

	public AMapException getAMapException() {
		return exception;
	}
}
