/*
 * Footer for song lists that inflates its layout into itself and keeps references to the footer
 * container, the loading indicator and the loading text. Every constructor passes on to the
 * three-argument one, which builds the view.
 */
package com.zaltatro.android.common.uikit.statusview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.widget.XCommonLoadingLayout;

public class UIKitSongListFooterView extends FrameLayout {

    private View footerView;
    private View footerLayout;
    private XCommonLoadingLayout loadingLayout;
    private TextView loadingText;

    public UIKitSongListFooterView(Context context) {
        this(context, null);
    }

    public UIKitSongListFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIKitSongListFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with a non-null root attaches the layout to this view and returns that root,
        // so footerView is this view itself and the lookups below search its new children.
        this.footerView = LayoutInflater.from(this.getContext()).inflate(R.layout.uikit_songlist_footer_view,this);
        this.footerLayout = footerView.findViewById(R.id.uikit_songlist_footer_layout);
        this.loadingLayout = (XCommonLoadingLayout) footerView.findViewById(R.id.uikit_songlist_footer_loading);
        this.loadingText = (TextView) footerView.findViewById(R.id.uikit_songlist_footer_loading_text);
    }


}
