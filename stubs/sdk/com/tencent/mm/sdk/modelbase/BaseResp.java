// Stand-in for the WeChat SDK response type, only a parameter type of IWXAPIEventHandler here.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
}
