package com.zaltatro.android.app.msgchat;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.adapter.ChatMoreAdapter;
import com.zaltatro.android.app.msgchat.bean.ChatMoreItem;
import com.zaltatro.android.app.msgchat.bean.ItemInfo;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.kuqun.kuqunchat.entities.AtUser;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.useraccount.utils.SegueInfoCallback;
import com.zaltatro.ktv.android.protocol.segue.SegueProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * The input bar under a chat's message list: a text field with its send button, and a "more"
 * button that opens the bar's menu (its {@link ItemInfo} entries). It tells its
 * {@link ChatInputListener} what the user does; the page collapses it when the list is touched.
 */
public class ChatInputBar {

    /** What the chat page does for the bar. */
    public interface ChatInputListener {
        /** The user sent the text, with the users it mentions. */
        void onSendText(String content, ArrayList<AtUser> atArray);

        /** The menu's "song" entry (1): pick a song to share. */
        void onShareSongClick();

        /** The menu's "K-song work" entry (6): pick a work to share. */
        void onShareKtvClick();

        /** The menu's "game" entry (7): invite the other user to a game. */
        void openMiniGameInvite();

        void onSoftInputShow();

        void onSoftInputHide();

        /** Whether the user may send now; the page tells why not. */
        boolean canSend();

        /** The bar went back to its closed state. */
        void onInputBarReset();
    }

    private final DelegateFragment fragment;
    private final View inputView;
    private final EditText editText;
    private final View sendButton;
    private final GridView menuView;
    private final List<ItemInfo> menuItems;
    private final boolean groupMode;
    private ChatInputListener listener;
    private SegueInfoCallback<SegueProtocol.SegueInfo> segueCallback;
    private long targetUserId;
    private boolean inputEnabled = true;

    /**
     * Builds the bar in container (a view group of the page); groupMode marks a group chat, whose
     * text may mention its members.
     */
    public ChatInputBar(DelegateFragment fragment, View container, List<ItemInfo> menuItems, boolean groupMode) {
        this.fragment = fragment;
        this.menuItems = menuItems == null ? new ArrayList<ItemInfo>() : menuItems;
        this.groupMode = groupMode;
        Context context = container.getContext();
        inputView = LayoutInflater.from(context).inflate(R.layout.chat_input_bar, (ViewGroup) container, false);
        ((ViewGroup) container).addView(inputView);
        editText = (EditText) inputView.findViewById(R.id.chat_input_edit);
        sendButton = inputView.findViewById(R.id.chat_input_send);
        menuView = (GridView) inputView.findViewById(R.id.chat_input_menu);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    send();
                    return true;
                }
                return false;
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    menuView.setVisibility(View.GONE);
                    if (listener != null) {
                        listener.onSoftInputShow();
                    }
                }
            }
        });
        inputView.findViewById(R.id.chat_input_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuView.getVisibility() == View.VISIBLE) {
                    collapse();
                } else {
                    hideInputMethod();
                    menuView.setVisibility(View.VISIBLE);
                }
            }
        });
        ArrayList<ChatMoreItem> cells = new ArrayList<>();
        for (ItemInfo item : this.menuItems) {
            cells.add(new ChatMoreItem(item.iconRes, item.text));
        }
        menuView.setAdapter(new ChatMoreAdapter(context, cells, new ChatMoreAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ChatMoreItem cell) {
                for (ItemInfo item : ChatInputBar.this.menuItems) {
                    if (TextUtils.equals(item.text, cell.text)) {
                        onMenuItemClick(item);
                        return;
                    }
                }
            }
        }));
    }

    private void onMenuItemClick(ItemInfo item) {
        collapse();
        if (listener == null || !inputEnabled) {
            return;
        }
        if (item.id == 1) {
            listener.onShareSongClick();
        } else if (item.id == 6) {
            listener.onShareKtvClick();
        } else if (item.id == 7) {
            listener.openMiniGameInvite();
        }
    }

    private void send() {
        if (listener == null || !inputEnabled || !listener.canSend()) {
            return;
        }
        listener.onSendText(editText.getText().toString(), new ArrayList<AtUser>());
    }

    public void setListener(ChatInputListener listener) {
        this.listener = listener;
    }

    /** The other user of the chat. */
    public void setTargetUserId(long targetUserId) {
        this.targetUserId = targetUserId;
    }

    public long getTargetUserId() {
        return targetUserId;
    }

    /** Hears the song the user picks to sing on from. */
    public void setSegueCallback(SegueInfoCallback<SegueProtocol.SegueInfo> segueCallback) {
        this.segueCallback = segueCallback;
    }

    /** The user picked a song to sing on from: the page hears it. */
    public void onSegueSelected(SegueProtocol.SegueInfo info) {
        if (segueCallback != null && info != null) {
            segueCallback.onResult(info);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    /** The bar's whole view. */
    public View getInputView() {
        return inputView;
    }

    public void clearInput() {
        editText.setText("");
    }

    public void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        if (listener != null) {
            listener.onSoftInputHide();
        }
    }

    /** Closes the menu. */
    public void hidePopup() {
        menuView.setVisibility(View.GONE);
    }

    /** Closes the keyboard and the menu. */
    public void collapse() {
        boolean open = menuView.getVisibility() == View.VISIBLE || editText.hasFocus();
        hideInputMethod();
        hidePopup();
        editText.clearFocus();
        if (open && listener != null) {
            listener.onInputBarReset();
        }
    }

    /** Collapses the bar and drops its focus, as before a dialog. */
    public void closeInput() {
        collapse();
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
        editText.setEnabled(enabled);
        sendButton.setEnabled(enabled);
    }

    /** The back key closes an open menu first; true when it did. */
    public boolean handleBack() {
        if (menuView.getVisibility() == View.VISIBLE) {
            collapse();
            return true;
        }
        return false;
    }

    public boolean isGroupMode() {
        return groupMode;
    }
}
