/*
 * Route veto: returning true consumes the string id before launch.
 */
package com.zaltatro.fanxing.router;

import android.os.Bundle;

/**
 * 路由拦截工具
 */
public interface RouteInterceptor {

    boolean intercept(String id, Bundle bundle);

}
