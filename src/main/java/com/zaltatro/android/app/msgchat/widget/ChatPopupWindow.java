/*
 * A singleton long-press popup menu for chat messages, offering Copy and Delete items with a
 * separator line between them. The constructor inflates the layout once and wires both items to
 * one shared click listener. That listener passes the clicked view to DataCollector, dismisses the
 * popup, then forwards the view to the outer listener. Before showing, callers choose the visible
 * items with showForMessage or showForType; each first hides all three views and then shows a
 * subset. getContentWidth and getContentHeight measure the inflated layout lazily so the caller
 * can position the window.
 */
package com.zaltatro.android.app.msgchat.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;

/**
 * 对话功能长按消息的弹出菜单
 */
public class ChatPopupWindow extends PopupWindow {

    /**
     * Created by the first getInstance call; later calls return this same instance whatever
     * context they pass, so the window keeps the first context.
     */
    private static ChatPopupWindow sInstance;
    private Context mContext;
    /**
     * Cached measured sizes; 0 means not measured yet, and they are filled on demand by
     * getContentWidth and getContentHeight.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    private View contentView;
    private View popupView;
    private TextView deleteView;
    private TextView copyView;
    private View segmentLine;
    /**
     * May be null; when set, it receives the clicked item view after the popup has already
     * dismissed itself.
     */
    private View.OnClickListener outerClickListener;

    public static ChatPopupWindow getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ChatPopupWindow(context);
        }
        return sInstance;
    }

    private ChatPopupWindow(Context context) {
        super(context);
        mContext = context;
        contentView = LayoutInflater.from(mContext).inflate(R.layout.kg_chat_popup_layout, null);
        popupView = contentView.findViewById(R.id.kg_chat_popup_view);

        deleteView = (TextView) contentView.findViewById(R.id.kg_chat_popup_delete);
        deleteView.setOnClickListener(itemClickListener);

        copyView = (TextView) contentView.findViewById(R.id.kg_chat_popup_copy);
        copyView.setOnClickListener(itemClickListener);

        segmentLine = contentView.findViewById(R.id.kg_chat_popup_segment_line);

        setContentView(contentView);

        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background combined with focusable and outside-touchable lets a tap outside
        // the window dismiss it.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        setInputMethodMode(INPUT_METHOD_NEEDED);
    }

    public void setOuterClickListener(View.OnClickListener outerClickListener) {
        this.outerClickListener = outerClickListener;
    }

    /**
     * Measures with UNSPECIFIED specs once and then returns the cached value, so later visibility
     * changes made by showForMessage or showForType do not change the result.
     */
    public int getContentHeight() {
        if (mHeight <= 0) {
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            mHeight = contentView.getMeasuredHeight();
        }
        return mHeight;
    }

    /**
     * Cached the same way as the height, so the width reflects whichever items were visible at the
     * first call.
     */
    public int getContentWidth() {
        if (mWidth <= 0) {
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            mWidth = contentView.getMeasuredWidth();
        }
        return mWidth;
    }

    /**
     * Shared by both menu items; the clicked view itself tells the outer listener which item was
     * pressed.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        private void handleClick(View view) {
            // Dismissing first means the outer listener always sees the popup already closed.
            dismiss();
            if (outerClickListener != null) {
                outerClickListener.onClick(view);
            }
        }

        @Override
        public void onClick(View view) {
            try {
                // Any failure while collecting is swallowed, so the menu still dismisses and
                // forwards the click.
                DataCollector.getInstance().collect(view);
            } catch (Throwable e) {
            }
            handleClick(view);
        }
    };

    /**
     * Returns whether any item ended up visible. Type 201 always shows Copy, and adds the line and
     * Delete only for send states 0, 2 or 3; for example, type 201 with state 1 gives Copy alone
     * and returns true. Other types show only Delete, and only when the send state is not 1; with
     * state 1 everything stays hidden and false is returned, so the caller can skip showing.
     */
    public boolean showForMessage(MsgEntityBaseForUI msg) {
        int type = msg.msgtype;
        int role = msg.getSendState();
        // All three views are reset first because the shared instance still carries the visibility
        // from the previous message.
        hideCopy();
        hideDelete();
        hideSegmentLine();
        switch (type) {
            case 201:// 只有此类型显示"复制"
                showCopy();
                if (role == 2 || role ==
                        3 || role == 0) {
                    showSegmentLine();
                    showDelete();
                }
                return true;
            default:
                if (role != 1) {
                    showDelete();
                    return true;
                }
        }
        return false;
    }

    /**
     * Unlike showForMessage, this never leaves the menu empty: type 2 shows Copy, line and Delete,
     * and any other type shows Delete only.
     */
    public void showForType(int type) {
        hideCopy();
        hideDelete();
        hideSegmentLine();
        switch (type) {
            case 2:
                showCopy();
                showSegmentLine();
                showDelete();
                break;
            default:
                showDelete();
                break;
        }
    }

    /**
     * 显示"删除"按钮
     */
    private void showDelete() {
        deleteView.setVisibility(View.VISIBLE);
    }


    /**
     * 隐藏"删除"按钮
     */
    private void hideDelete() {
        deleteView.setVisibility(View.GONE);
    }
    /**
     * 显示"复制"按钮
     */
    private void showCopy() {
        copyView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏"复制"按钮
     */
    private void hideCopy() {
        copyView.setVisibility(View.GONE);
    }

    /**
     * 显示分隔线
     */
    private void showSegmentLine() {
        segmentLine.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏分隔线
     */
    private void hideSegmentLine() {
        segmentLine.setVisibility(View.GONE);
    }

}
