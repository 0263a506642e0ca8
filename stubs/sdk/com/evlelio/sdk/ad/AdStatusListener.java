// Stand-in for the evlelio ad status callback (MainActivity and TestActivity implement it).
package com.evlelio.sdk.ad;

import com.evlelio.sdk.ad.data.AdReceiveState;
import com.evlelio.sdk.ad.data.AdShowState;

public interface AdStatusListener {

	void onReceiveAdSuccess(String adName);

	void onReceiveAdFailad(String adName, AdReceiveState receiveState);

	void onShowAdSuccess(String adName);

	void onShowAdFailed(String adName, AdShowState showState);

	void onClick(String adName);

	void onAdClosed(String adName);

	void onAdFullScreenShow(String adName);

	void onAdFullScreenClose(String adName);
}
