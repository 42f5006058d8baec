/*
 * Mutable display model for a titled, clickable entry, read through BookItemDisplay for its title,
 * icon visibility, checked state, margins and text size. Every setter returns this, so one model
 * can be configured in a single chain.
 */
package com.zaltatro.android.audiobook.categoryRec.viewmodel;

import android.view.View;

import com.zaltatro.android.audiobook.categoryRec.adapter.contract.BookItemDisplay;

public class BannerItemViewModel implements BookItemDisplay {
    private String title;
    private View.OnClickListener clickListener;

    /**
     * Starts checked, with zero margins and a hidden icon; the text size stays 0 until setTextSize
     * is called.
     */
    private boolean checked=true;
    private float topMargin =0, bottomMargin=0;
    private boolean iconVisable=false;

    public BannerItemViewModel setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }


    public BannerItemViewModel setTopMargin(float topMargin) {
        this.topMargin=topMargin;
        return this;
    }

    public BannerItemViewModel setBottomMargin(float bottomMargin) {
        this.bottomMargin=bottomMargin;
        return this;
    }

    public BannerItemViewModel setIconVisable(boolean iconVisable) {
        this.iconVisable=iconVisable;
        return this;
    }

    /** The title's text size, in sp. */
    private float textSize;

    public BannerItemViewModel setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public float getTextSize() {
        return textSize;
    }

    public BannerItemViewModel setTitle(String title) {
        this.title=title;
        return this;
    }

    /**
     * getClickListener hands the listener out as stored, so it is null if this setter never ran.
     */
    public BannerItemViewModel setClickListener(View.OnClickListener clickListener) {
        this.clickListener=clickListener;
        return this;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isIconVisible() {
        return iconVisable;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * Margins are returned exactly as stored, with no unit conversion here.
     */
    @Override
    public float getTopMargin() {
        return topMargin;
    }

    @Override
    public float getBottomMargin() {
        return bottomMargin;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
