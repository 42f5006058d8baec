/*
 * Lets a type receive WeChat SDK requests and responses through IWXAPIEventHandler.
 */
package com.zaltatro.android.remix.wxapi;

import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public interface WXEventCallback extends IWXAPIEventHandler {}
