/*
 * Process-wide holder of the image engine config and of the RequestListeners that RequestBuilder
 * notifies on each into call. setConfig must run before with, which otherwise throws. getInstance
 * creates the single instance on first use and ignores its context argument.
 */
package com.zaltatro.fanxing.allinone.base.image;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RequestManager {

	/**
	 * Set by setConfig and shared by every builder that createBuilder makes.
	 */
	private static volatile ImageConfig config;

	private static volatile RequestManager instance;

	private List<RequestListener> listeners;

	private int requestCount;

	private RequestManager(Context context) {
	}

	public static void setConfig(BaseConfig2 config) {
        RequestManager.config = config;
    }

	/**
	 * Double-checked locking on the volatile field creates one instance for the whole process; the
	 * context passed in is never stored.
	 */
	public static RequestManager getInstance(Context context) {
		if (instance == null) {
			synchronized (RequestManager.class) {
				if (instance == null) {
					instance = new RequestManager(context);
				}
			}
		}
		return instance;
	}

	public synchronized void addListener(RequestListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<>();
		}
		listeners.add(listener);
	}

	/**
	 * Returns null, not an empty iterator, before the first addListener call.
	 */
	public synchronized Iterator<RequestListener> getListeners() {
		if (listeners != null) {
			return listeners.iterator();
		}
		return null;
	}

	public int getRequestCount() {
		return requestCount;
	}

    public static RequestBuilder with(Context context) {
        return createBuilder(context);
    }

    private static RequestBuilder createBuilder(Object context) {
        if (config == null) {
            throw new RuntimeException("Not initialized.");
        }
        RequestBuilder builder = new RequestBuilder(config);
        builder.setContext(context);
        return builder;
    }
}
