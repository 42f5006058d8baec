/*
 * Abstract base for banner cells on the search page; it keeps the fragment and contract delegate
 * given at construction plus an optional event listener. Subclasses must supply expose and the two
 * description strings, while the click, show, hide, recycle and skin hooks do nothing unless
 * overridden.
 */
package com.zaltatro.android.netmusic.search.banner;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.SearchPageContract;
import com.zaltatro.common.skinpro.widget.SkinAware;

public abstract class BannerItemView extends FrameLayout implements SkinAware {

    protected SearchPageContract delegate;

    protected SearchMainFragment fragment;

    protected BannerItemListener eventListener;

    public BannerItemView(Context context, SearchMainFragment fragment, SearchPageContract delegate){
        super(context);
        this.fragment = fragment;
        this.delegate = delegate;
    }

    public abstract void expose();

    public abstract String getBannerExposeDescStr();

    public abstract String getBannerClickDescStr();

    public void onBannerClick(){

    }

    public void onShow(){

    }

    public void onHide(){

    }

    public void onRecycle(){

    }

    public void setBannerViewEventListener(BannerItemListener listener){
        this.eventListener = listener;
    }

    /**
     * Null or empty input gives "". Otherwise every ':' and '#' becomes '-', so "a:b#c" becomes
     * "a-b-c".
     */
    public static String sanitizeDesc(String desc){
        if(TextUtils.isEmpty(desc)){
            return "";
        }
        return desc.replace(":", "-").replace("#", "-");
    }

    @Override
    public void updateSkin() {

    }
}
