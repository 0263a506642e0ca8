// Stand-in for the evlelio ad show state: NO_AD is the failure reported when an ad is asked for.
package com.evlelio.sdk.ad.data;

public enum AdShowState {
	NO_AD
}
