/*
 * Extends the message list adapter with chat behaviour: marking which messages display a
 * timestamp, placing a per-message popup menu near the tapped row, deleting and resending
 * messages, and a few empty hooks. Deletion removes the row from the in-memory list, tells an
 * optional DeleteListener, refreshes the view, and only then asks MsgChatManager to delete the
 * stored message, returning that result. The popup comes from ChatPopupWindow.getInstance with the
 * application context rather than the given context.
 */
package com.zaltatro.android.app.msgchat.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.android.app.msgchat.MsgChatManager;
import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.android.app.msgchat.card.ChatMsgMenuHelper;
import com.zaltatro.android.app.msgchat.ChatMsgSender;
import com.zaltatro.android.app.msgchat.widget.ChatPopupWindow;
import com.zaltatro.common.R;
import com.zaltatro.common.msgcenter.commonui.adapter.MsgListAdapter;
import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;

import java.util.List;

public abstract class BaseChatMsgAdapter<T extends MsgEntityBaseForUI> extends MsgListAdapter<T> implements ChatMsgListener<T> {

	public BaseChatMsgAdapter(Context context,long chatId) {
		super(context,chatId);
	}

	public BaseChatMsgAdapter(Context context) {
		super(context);
	}


  	/**
     * 处理消息的时间显示。
     */
    protected void markShowTime(List<T> mDatas2) {
    	// An empty list has no message to anchor the first timestamp, so nothing is marked.
    	if(mDatas2.size()<1){
    		return;
    	}
    	MsgEntityBaseForUI lastshowtimePlayer = null;
		// The first message always shows its time and becomes the reference. Each later message
		// runs judgeShowTime with that reference and its immediate predecessor, and becomes the
		// new reference whenever judgeShowTime returns true.
		MsgEntityBaseForUI chatMsgEntityForUI = mDatas2.get(0);
		lastshowtimePlayer = chatMsgEntityForUI;
		lastshowtimePlayer.setShowTime(true);
    	for (int i=1;i<mDatas2.size();i++) {
			chatMsgEntityForUI = mDatas2.get(i);
			if(chatMsgEntityForUI.judgeShowTime(lastshowtimePlayer, mDatas2.get(i-1))){
			   lastshowtimePlayer = chatMsgEntityForUI;
		    }
	    }
    }

    /**
     * 点击操作弹出框方法
     */
    public ChatPopupWindow showPopupMenu(View anchorParent, MsgEntityBaseForUI msg) {
        return showPopupWindow(context, anchorParent, msg, R.id.kg_chat_content_container);
    }

    /**
     * Returns null when msg is null or the row has no parent; otherwise it returns the popup even
     * if showForMessage declined to show it. anchorParent must contain both the containerId view
     * and the item title view.
     */
    public static ChatPopupWindow showPopupWindow(Context context, View anchorParent, MsgEntityBaseForUI msg, int containerId) {
        if(msg == null) return null;

        View anchor = anchorParent.findViewById(containerId);

        ChatPopupWindow chatPopupWindow = ChatPopupWindow.getInstance(context.getApplicationContext());

        boolean show = chatPopupWindow.showForMessage(msg);
        if (show) {
            // offsetX centres the popup over the anchor, and offsetY lifts it from below the
            // anchor to above it. For example, an anchor of 300×100 and content of 200×80 give
            // offsetX 50 and offsetY -180, which puts the popup's bottom at the anchor's top.
            int offsetX = anchor.getWidth() / 2 - chatPopupWindow.getContentWidth() / 2;
            int offsetY = -(anchor.getHeight() + chatPopupWindow.getContentHeight());
            View chatMsgItemTitle = anchorParent.findViewById(R.id.kg_chat_msg_item_title);
            View chatListView = (View) anchorParent.getParent();
            if (chatListView == null) return null;
            int listViewHeight = chatListView.getHeight();

            int chatResCardTitleHeight = chatMsgItemTitle.getVisibility() != View.GONE ? chatMsgItemTitle.getHeight() : 0;
            Rect outRect = new Rect();
            anchorParent.getHitRect(outRect);

            // There is room above while the row's top has scrolled no more than the title's height
            // above the list; a GONE title counts as 0. Otherwise the popup drops below the anchor
            // if the space under the row fits it: a list height of 1000, a row bottom of 900 and
            // content of 80 leave 100 ≥ 80. If it does not fit, the popup is centred on the list.
            if (outRect.top > 0 - chatResCardTitleHeight) {
                chatPopupWindow.showAsDropDown(anchor, offsetX, offsetY);
            } else {
                if (listViewHeight - outRect.bottom >= chatPopupWindow.getContentHeight()) {
                    chatPopupWindow.showAsDropDown(anchor, offsetX, 0);
                } else {
                    chatPopupWindow.showAtLocation(chatListView, Gravity.CENTER, 0, 0);
                }
            }
        }

        return chatPopupWindow;
    }

    public interface DeleteListener<T extends MsgEntityBaseForUI> {
        void onDeleted(T t);
    }

    private DeleteListener deleteListener;

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public boolean deleteItem(T data) {
        // The list, the listener and the view update before the stored deletion runs, so they
        // change whatever deleteMessage returns.
        removeData(data);
        if (null != deleteListener && null != data) {
            deleteListener.onDeleted(data);
        }
        notifyDataSetChanged();
        return MsgChatManager.getInstance().deleteMessage(data);
    }

    /**
     * 旧消息重发
     */
    @Override
    public void shareMessage(T msg) {
    	// msg must be a ChatMsgEntityForUI or the cast throws ClassCastException; targetId comes
    	// from the parent adapter.
    	ChatMsgSender.resendChatMsg((ChatMsgEntityForUI) msg, targetId);
        notifyDataSetChanged();
    }

    /** Adds a message to the end of the list; a chat's adapter may refuse it. */
    public void addItemIfAllowed(T data) {
        // As written here this always appends through addData.
        addData(data);
    }

    public void onImageClick(ImageView ivImg, ChatMsgEntityForUI msg) {
    }

    public void onImageState(ImageView ivImg, boolean start) {
    }

    public void onText(String post) {
    }

    /**
     * Returns null at this level, so callers must handle a missing helper.
     */
    public ChatMsgMenuHelper getPopupHelper() {
        return null;
    }
}
