// Stand-in for the evlelio ad show animation type (only stored by AdSdk).
package com.evlelio.sdk.ad.data;

public enum AdShowAnimType {
}
