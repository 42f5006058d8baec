package com.zaltatro.framework.service.ipc.remote;

import android.os.Binder;

/**
 * Binder容器
 */
public interface BinderProvider {

	/**
	 * 获取Binder
	 * @param tag Binder标识
	 * @return tag对应的Binder
	 */
	public Binder getBinder(String tag);
	
}
