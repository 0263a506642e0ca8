// Stand-in for the evlelio ad click animation type (only stored by AdSdk).
package com.evlelio.sdk.ad.data;

public enum AdClickAnimType {
}
