// Stand-in for the evlelio ad receive state (there are never ads, so none is ever reported).
package com.evlelio.sdk.ad.data;

public enum AdReceiveState {
}
