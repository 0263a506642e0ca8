// Stand-in for the AMap location manager: hands the request on to Android's LocationManager
// ("lbs" = its network provider, plus GPS when enabled) and passes each fix on as an AMapLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;

public class LocationManagerProxy {

	private final LocationManager manager;
	private AMapLocationListener listener;
	private long minTime;
	private float minDistance;
	private final ArrayList<LocationListener> forwarders = new ArrayList<LocationListener>();
	private LocationListener gps;

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		this.listener = listener;
		this.minTime = minTime;
		this.minDistance = minDistance;
		// In this stub, "lbs" turns into Android's network provider, while in the AMap SDK "lbs"
		// means AMap's own network location service.
		forward("lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider);
	}

	public void setGpsEnable(boolean enable) {
		if (enable && gps == null && listener != null) {
			gps = forward(LocationManager.GPS_PROVIDER);
		} else if (!enable && gps != null) {
			manager.removeUpdates(gps);
			forwarders.remove(gps);
			gps = null;
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		if (listener != this.listener) {
			return;
		}
		for (LocationListener l : forwarders) {
			manager.removeUpdates(l);
		}
		forwarders.clear();
		gps = null;
		this.listener = null;
	}

	public void destory() {
		removeUpdates(listener);
	}

	private LocationListener forward(String provider) {
		final AMapLocationListener target = listener;
		LocationListener l = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				target.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		forwarders.add(l);
		manager.requestLocationUpdates(provider, minTime, minDistance, l);
		return l;
	}
}
