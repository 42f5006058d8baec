package com.zaltatro.android.app.msgchat.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.zaltatro.android.app.msgchat.bean.EmotionItem;
import com.zaltatro.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a chat's emoticon keyboard: each page a grid of up to 20 emoticons and the delete
 * key. A tap puts the emoticon into the input at its cursor; the delete key deletes as the
 * keyboard's delete does. The app holds no emoticon set, so the keyboard has one page with the
 * delete key. With skinDeleteKey the delete key is drawn in the skin's disabled colour.
 */
public class ChatEmoticonViewPageAdapter extends PagerAdapter {
    private static final int PAGE_SIZE = 20;
    private static final int COLUMNS = 7;

    private final Context context;
    private final EditText input;
    private final boolean skinDeleteKey;
    private final List<ArrayList<EmotionItem>> pages = new ArrayList<>();

    public ChatEmoticonViewPageAdapter(Context context, EditText input, boolean skinDeleteKey) {
        this.context = context;
        this.input = input;
        this.skinDeleteKey = skinDeleteKey;
        List<EmotionItem> emoticons = new ArrayList<>();
        int start = 0;
        do {
            ArrayList<EmotionItem> page = new ArrayList<>(emoticons.subList(start, Math.min(start + PAGE_SIZE, emoticons.size())));
            page.add(new EmotionItem(R.drawable.kg_chat_keyboard_delete));
            pages.add(page);
            start += PAGE_SIZE;
        } while (start < emoticons.size());
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView grid = new GridView(context);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(new EmotionAdapter(context, pages.get(position), new EmotionAdapter.EmotionClickListener() {
            @Override
            public void onEmotionSelected(EmotionItem item) {
                onEmoticonClick(item);
            }
        }) {
            @Override
            protected View createDeleteView(int type) {
                return skinDeleteKey ? super.createDeleteView(type) : inflater.inflate(R.layout.kg_chat_emotion_item, null);
            }

            @Override
            protected void applyDisabledSkin(ImageView img) {
                if (skinDeleteKey) {
                    super.applyDisabledSkin(img);
                }
            }
        });
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void onEmoticonClick(EmotionItem item) {
        if (input == null || item == null) {
            return;
        }
        if (item.iconRes == R.drawable.kg_chat_keyboard_delete) {
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            return;
        }
        Editable text = input.getText();
        int at = Math.max(input.getSelectionStart(), 0);
        text.insert(at, " ");
        text.setSpan(new ImageSpan(context, item.iconRes), at, at + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
