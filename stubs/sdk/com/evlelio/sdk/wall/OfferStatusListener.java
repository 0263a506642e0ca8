// Stand-in for the evlelio offer-wall callback (SettingActivity and TestWall implement it).
package com.evlelio.sdk.wall;

public interface OfferStatusListener {

	void onTotalOfferResultBack(boolean isSuccess, int point);
}
