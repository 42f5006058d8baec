/*
 * Base RecyclerView holder for chat message rows: subclasses bind a message id, a time and a
 * payload, and share a long-press menu helper. The helper shows a popup near the row with copy and
 * delete actions. Copy acts only for menu type 2; delete removes the message by its id through
 * ChatMsgListManager.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat.viewholder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.zaltatro.android.app.minigame.home.tab.msglist.chat.ChatMsgListManager;
import com.zaltatro.android.app.msgchat.widget.ChatPopupWindow;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.ToastUtils;

public abstract class BaseMsgHolder<T> extends RecyclerView.ViewHolder {

    public BaseMsgHolder(View itemView) {
        super(itemView);
    }

    /**
     * Called on each bind of a recycled holder, so a subclass sets or resets here every view it
     * touches.
     */
    public abstract void bindMsg(String msgId, long systemTime, T object);


    protected MenuShower menuShower = new MenuShower() {
        @Override
        public void showMenu(View view, int type, String msgId, String content) {
            // The popup is obtained through getInstance with the application context. Its click
            // listener is replaced on every call, so the latest msgId and content are the ones
            // acted on.
            ChatPopupWindow chatPopupWindow = ChatPopupWindow.getInstance(view.getContext().getApplicationContext());
            chatPopupWindow.showForType(type);
            chatPopupWindow.setOuterClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    int id = v.getId();
                    if (id == R.id.b30) {
                        if (type == 2) {
                            ClipboardManager clipboard
                                    = (ClipboardManager) v.getContext().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("kugou", content);
                            clipboard.setPrimaryClip(clip);
                            ToastUtils.showToast(v.getContext(), "已复制");
                        } else {
                            AppUtils.reportUnexpected();
                        }

                    } else if (id == R.id.b31) {
                        ChatMsgListManager.getInstance().removeMsg(msgId);
                    }

                }

                @Override
                public void onClick(View v) {
                    // Click-tracking failures are swallowed so the menu action still runs.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            });

            // x centres the popup over the row, and y lifts a drop-down above the row by the row
            // height plus the popup height. Example: a row 200 wide and 120 high with a popup 100
            // by 80 gives x 50 and y -200.
            int x = view.getWidth() / 2 - chatPopupWindow.getContentWidth() / 2;
            int y = -(view.getHeight() + chatPopupWindow.getContentHeight());


            View contentView = (View) view.getParent();
            // With no parent there is nothing to measure against, so no popup is shown, although
            // the listener is already set.
            if (contentView == null) {
                return;
            }
            int h = contentView.getHeight();


            // Above the item if it is not at the top, else below if there is room, else centered
            Rect rect = new Rect();
            view.getHitRect(rect);
            // The hit rect is in parent coordinates, and a row whose top is below the list top
            // gets the menu above it. Otherwise the menu drops below when the space left is at
            // least the popup height. Example: a list 1000 high, row bottom 900 and popup 150
            // leave 100, which falls to the centred case.
            if (rect.top > 0) {
                chatPopupWindow.showAsDropDown(view, x, y);
            } else {
                if (h - rect.bottom >= chatPopupWindow.getContentHeight()) {
                    chatPopupWindow.showAsDropDown(view, x, 0);
                } else {
                    chatPopupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
                }
            }
        }
    };

    interface MenuShower {
        void showMenu(View view, int type, String msgId, String content);
    }
}
