/*
 * Implements FAWebSettings over the platform WebSettings that OriginalWebView passes in when it
 * first builds its settings wrapper. Each method forwards to the matching WebSettings call only
 * when the wrapped object is non-null. With null settings, every setter does nothing and
 * getUserAgent returns an empty string instead of null.
 */
package com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.impl.original;

import android.webkit.WebSettings;

import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebSettings;

public class OriginalWebSettings implements FAWebSettings{

    private WebSettings webSettings;
    /**
     * Package-private, so instances are created only from this package, as OriginalWebView does.
     */
    OriginalWebSettings(WebSettings settings) {
        this.webSettings = settings;
    }

    @Override
    public void setSupportZoom(boolean support) {
        if(webSettings != null) {
            webSettings.setSupportZoom(support);
        }
    }

    @Override
    public void setAllowFileAccess(boolean allow) {
        if(webSettings != null) {
            webSettings.setAllowFileAccess(allow);
        }
    }

    @Override
    public void setLoadWithOverviewMode(boolean overview) {
        if(webSettings != null) {
            webSettings.setLoadWithOverviewMode(overview);
        }
    }

    @Override
    public void setSavePassword(boolean save) {
        if(webSettings != null) {
            webSettings.setSavePassword(save);
        }
    }

    @Override
    public String getUserAgent() {
        if(webSettings != null) {
            return webSettings.getUserAgentString();
        }
        return "";
    }

    @Override
    public void setUserAgent(String userAgent) {
        if(webSettings != null) {
            webSettings.setUserAgentString(userAgent);
        }
    }

    @Override
    public void setUseWideViewPort(boolean use) {
        if(webSettings != null) {
            webSettings.setUseWideViewPort(use);
        }
    }

    @Override
    public void setLayoutAlgorithm(LayoutAlgorithm la) {
        if(webSettings != null) {
            // la must be non-null, because name() is called on it. The name is looked up in
            // WebSettings.LayoutAlgorithm, so SINGLE_COLUMN maps to
            // WebSettings.LayoutAlgorithm.SINGLE_COLUMN; valueOf throws IllegalArgumentException
            // if no constant has that name.
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.valueOf(la.name()));
        }
    }

    @Override
    public void setCacheMode(int cacheMode) {
        if(webSettings != null) {
            // The value is passed unchecked, so it must be one of the WebSettings cache-mode
            // constants such as LOAD_DEFAULT.
            webSettings.setCacheMode(cacheMode);
        }
    }

    @Override
    public synchronized void setJavaScriptCanOpenWindowsAutomatically(boolean obj) {
        if(webSettings != null) {
            webSettings.setJavaScriptCanOpenWindowsAutomatically(obj);
        }
    }



    @Deprecated
    @Override
    public void setJavaScriptEnabled(boolean flag) {
        // Any Throwable from the platform call is caught and printed, so the caller continues
        // whether or not the setting took effect.
        try{
            if(webSettings != null) {
                webSettings.setJavaScriptEnabled(flag);
            }
        }catch(Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void setDomStorageEnabled(boolean flag) {
        if (webSettings != null) {
            webSettings.setDomStorageEnabled(flag);
        }
    }

}
