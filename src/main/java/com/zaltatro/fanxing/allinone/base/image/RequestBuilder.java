/*
 * Collects the options of one image load through chained setters and hands them to the image
 * engine. Calling into stores the target view, notifies the registered RequestListeners and reads
 * the request count from RequestManager. It then wraps the builder in a RequestState for the
 * engine's execute call. RequestState keeps a reference to the builder rather than a copy, so its
 * getters read the builder's current fields. A context must be set first with setContext, as
 * RequestManager.with does, because into throws for anything that is not a Context, Activity or
 * Fragment.
 */
package com.zaltatro.fanxing.allinone.base.image;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unused")
public class RequestBuilder {

    /**
     * May be a FragmentActivity, an Activity, a platform or support Fragment, or a plain Context;
     * attachLifecycle throws for anything else, including null.
     */
    private Object context;

    /**
     * Source of the image: load stores a URL string here, while setModel accepts any object.
     */
    private Object model;

    private Drawable placeholder;
    private int placeholderResId;

    private Drawable error;
    private int errorResId;

    private Drawable fallback;
    private int fallbackResId;

    private int[] sizes;

    private int priority;

    private boolean centerCrop;

    /**
     * Holds width then height; a new array is allocated on each setOverrideSize call, and the
     * field is null until then.
     */
    private int[] overrideSize;

    private ImageFilter transformation;

    private ImageView.ScaleType scaleType;

    private int cornerRadius;

    private boolean circleCrop;

    private boolean fadeIn;

    private boolean skipMemoryCache;

    private ImageView target;

    /**
     * Declared with the raw type, so setCallback can store callbacks of any result type.
     */
    private ResourceCallback callback;

    /**
     * Reset to 0 by each into call before the request is built.
     */
    private int retryCount;

    private List<ImageEffect> transformations;

    /**
     * Copied from RequestManager only while it is still 0, so the first non-zero value read stays
     * for the builder's lifetime.
     */
    private int requestCount;

    /**
     * Receives the RequestState through execute; whatever execute returns is passed back from
     * buildRequest and into.
     */
    private ImageConfig engine;

    public RequestBuilder(ImageConfig engine) {
        this.engine = engine;
    }

    public RequestBuilder setContext(Object context) {
        this.context = context;
        return this;
    }

    public RequestBuilder load(String url) {
        return setModel(url);
    }

    public RequestBuilder setModel(Object model) {
        this.model = model;
        return this;
    }

    public RequestBuilder setPlaceholderResId(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        return this;
    }

    public RequestBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public RequestBuilder setCenterCrop() {
        this.centerCrop = true;
        return this;
    }

    public RequestBuilder setOverrideSize(int width, int height) {
        this.overrideSize = new int[2];
        this.overrideSize[0] = width;
        this.overrideSize[1] = height;
        return this;
    }

    public RequestBuilder setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    /** Rounds the image's corners by the given radius in pixels; 0 leaves them square. */
    public RequestBuilder cornerRadius(int radiusPx) {
        this.cornerRadius = radiusPx;
        return this;
    }

    /** Crops the image to a circle (avatars). */
    public RequestBuilder circleCrop() {
        this.circleCrop = true;
        return this;
    }

    public <Result> RequestBuilder setCallback(ResourceCallback<Result> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Starts the load, and the returned object comes straight from the engine's execute call.
     * Calling into again on the same builder runs the listeners again and submits a new
     * RequestState.
     */
    public PopupMenuFactory into(ImageView target) {
        this.target = target;
        retryCount = 0;
        return buildRequest();
    }

    private PopupMenuFactory buildRequest() {
        // Listeners get this builder before the engine receives its RequestState.
        attachLifecycle();
        return engine.execute(new RequestState(this));
    }

    /**
     * Resolves a host Context from the stored context object. Activities are used directly, a
     * fragment gives its host activity, and any other Context is used as it is. Each non-null
     * listener then gets onRequest with this builder, in iteration order.
     */
    private void attachLifecycle() {
        Context hostContext;
        if (context instanceof FragmentActivity) {
            hostContext = (FragmentActivity) context;
        } else if (context instanceof Activity) {
            hostContext = (Activity) context;
        } else if (context instanceof Fragment) {
            hostContext = ((Fragment) context).getActivity();
        } else if (context instanceof android.support.v4.app.Fragment) {
            hostContext = ((android.support.v4.app.Fragment) context).getActivity();
        } else if (context instanceof Context) {
            hostContext = (Context) context;
        } else {
            // Also reached when context is null, since instanceof is false for null.
            throw new IllegalArgumentException("Invalid context.");
        }

        Iterator<RequestListener> listeners = RequestManager.getInstance(hostContext).getListeners();
        // getListeners returns null until a listener has been added.
        if (listeners != null) {
            while (listeners.hasNext()) {
                RequestListener listener = listeners.next();
                if (listener != null) {
                    listener.onRequest(this);
                }
            }
        }

        if (requestCount == 0) {
            requestCount = RequestManager.getInstance(hostContext).getRequestCount();
        }
    }

    public Object getModel() {
        return model;
    }

    public int[] getOverrideSize() {
        return overrideSize;
    }

    /**
     * The constructor is package-private, so only code in this package, here buildRequest, creates
     * states.
     */
    public static class RequestState {

        private RequestBuilder builder;

        RequestState(RequestBuilder builder) {
            this.builder = builder;
        }

        public Object getContext() {
            return builder.context;
        }

        public Object getModel() {
            return builder.model;
        }

        public int getPlaceholderResId() {
            return builder.placeholderResId;
        }

        public Drawable getPlaceholder() {
            return builder.placeholder;
        }

        public int getErrorResId() {
            return builder.errorResId;
        }

        public Drawable getError() {
            return builder.error;
        }

        public int getFallbackResId() {
            return builder.fallbackResId;
        }

        public Drawable getFallback() {
            return builder.fallback;
        }

        public int[] getSizes() {
            return builder.sizes;
        }

        public int getPriority() {
            return builder.priority;
        }

        public boolean isCenterCrop() {
            return builder.centerCrop;
        }

        public int[] getOverrideSize() {
            return builder.overrideSize;
        }

        public ImageFilter getTransformation() {
            return builder.transformation;
        }

        public ImageView.ScaleType getScaleType() {
            return builder.scaleType;
        }

        public int getCornerRadius() {
            return builder.cornerRadius;
        }

        public boolean isCircleCrop() {
            return builder.circleCrop;
        }

        public boolean isFadeIn() {
            return builder.fadeIn;
        }

        public boolean isSkipMemoryCache() {
            return builder.skipMemoryCache;
        }

        public ImageView getTarget() {
            return builder.target;
        }

        public ResourceCallback getCallback() {
            return builder.callback;
        }

        public List<ImageEffect> getTransformations() {
            return builder.transformations;
        }

        public int getRetryCount() {
            return builder.retryCount;
        }
    }
}
