package com.zaltatro.android.app.player.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.recommend.data.SnapChatData;

/**
 * The snap-chat entry of the player's recommend area: a row that opens snap chat, with a login
 * entry and the live (fanxing) entry beside it; hidden until its content is shown.
 */
public class SnapChatView extends LinearLayout {

    public interface ClickListener {
        void onSnapChatClick(View view);

        void onLoginClick(View view);

        void onFanxingClick(View view);
    }

    private ClickListener clickListener;
    private SnapChatData.Item data;
    private TextView stateView;
    private boolean contentShown;
    private boolean multiLoading;

    public SnapChatView(Context context) {
        this(context, null);
    }

    public SnapChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /** Builds the entries; runs before the other methods. */
    public void init() {
        removeAllViews();
        addEntry("偶遇", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onSnapChatClick(v);
                }
            }
        });
        addEntry("登录", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onLoginClick(v);
                }
            }
        });
        addEntry("直播", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onFanxingClick(v);
                }
            }
        });
        stateView = new TextView(getContext());
        stateView.setVisibility(GONE);
        addView(stateView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    private void addEntry(String text, OnClickListener listener) {
        TextView entry = new TextView(getContext());
        entry.setText(text);
        entry.setGravity(Gravity.CENTER);
        entry.setOnClickListener(listener);
        addView(entry, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /** The entry shown; null until content is shown. */
    public SnapChatData.Item getData() {
        return data;
    }

    public void showLoading() {
        if (stateView != null) {
            stateView.setText("加载中");
            stateView.setVisibility(VISIBLE);
        }
    }

    /** Shows the entry. */
    public void showContent() {
        if (data == null) {
            data = new SnapChatData.Item();
        }
        if (stateView != null) {
            stateView.setVisibility(GONE);
        }
        contentShown = true;
        setVisibility(VISIBLE);
    }

    public boolean hasContent() {
        return data != null;
    }

    public boolean isContentShown() {
        return contentShown;
    }

    /** Hides the entry and drops it. */
    public void hide() {
        data = null;
        contentShown = false;
        setVisibility(GONE);
    }

    public void setMultiLoading(boolean multiLoading) {
        this.multiLoading = multiLoading;
    }
}
