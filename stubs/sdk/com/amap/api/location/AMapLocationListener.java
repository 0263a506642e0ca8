// Stand-in for the AMap location callback: receives the fixes LocationManagerProxy hands on.
package com.amap.api.location;

public interface AMapLocationListener {

	void onLocationChanged(AMapLocation location);
}
