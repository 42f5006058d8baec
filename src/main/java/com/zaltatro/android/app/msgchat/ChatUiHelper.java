package com.zaltatro.android.app.msgchat;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.zaltatro.android.app.msgchat.widget.EmotionInputFilter;
import com.zaltatro.android.kuqun.kuqunchat.KuqunChatListener;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * Ties a chat's text field to the page: the emotion filter on what is typed or pasted into it,
 * and its colours, which follow the skin. The page's picture and file panel answers through the
 * listener.
 */
public class ChatUiHelper {

    private final ChatFragment fragment;
    private final View rootView;
    private final KuqunChatListener listener;
    private final EmotionInputFilter emotionFilter = new EmotionInputFilter();
    private EditText editText;

    public ChatUiHelper(ChatFragment fragment, View rootView, KuqunChatListener listener) {
        this.fragment = fragment;
        this.rootView = rootView;
        this.listener = listener;
    }

    public KuqunChatListener getListener() {
        return listener;
    }

    /** Takes the page's text field; mode 1 filters the emotion codes typed into it. */
    public void bind(EditText editText, int mode) {
        this.editText = editText;
        emotionFilter.setEnabled(mode == 1);
        InputFilter[] filters = editText.getFilters();
        InputFilter[] withEmotion = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, withEmotion, 0, filters.length);
        withEmotion[filters.length] = emotionFilter;
        editText.setFilters(withEmotion);
        updateSkin();
    }

    /** The skin changed: the text field takes its colours. */
    public void updateSkin() {
        if (editText == null) {
            return;
        }
        editText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        editText.setHintTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
    }
}
