/*
 * Binds emotion items to grid cells. The item whose icon is the keyboard-delete drawable is
 * treated as a separate view type with its own layout, tinted with the skin's disabled-widget
 * colour at 30% opacity. Each cell's image carries its item as a tag, and a click reports that
 * item to the EmotionClickListener after click tracking.
 */
package com.zaltatro.android.app.msgchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.android.app.msgchat.bean.EmotionItem;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;

import java.util.ArrayList;

public class EmotionAdapter extends AbstractKGAdapter<EmotionItem> {
    protected LayoutInflater inflater;
    Context context;
    private EmotionClickListener listener;

    public EmotionAdapter(Context context, ArrayList<EmotionItem> list, EmotionClickListener listener) {
        super(list);
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Type 1 (delete) and type 0 (emotion) match getViewTypeCount of 2. A recycled convertView
        // therefore always belongs to the same type, and the layout inflated here fits the item
        // being bound.
        int type = getItemViewType(position);
        if (convertView == null) {
            if (type == 1) {
                convertView = createDeleteView(type);
            } else {
                convertView = inflater.inflate(R.layout.kg_chat_emotion_item, null);
            }
        }
        ImageView emotionImage = (ImageView) ViewHolderUtils.get(convertView, R.id.chat_emoticon_img);
        final EmotionItem item = getItem(position);
        emotionImage.setImageResource(item.iconRes);
        if (item.iconRes == R.drawable.kg_chat_keyboard_delete) {
            applyDisabledSkin(emotionImage);
        } else {
            emotionImage.setColorFilter(0); // #00000000 clear mask; SRC_ATOP
        }
        // The click reads the item back from this tag, so the listener receives whichever item was
        // most recently bound to this recycled view.
        emotionImage.setTag(item);
        emotionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tracking errors are swallowed so that a failing collector cannot stop the
                // selection from reaching the listener.
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                EmotionItem emotionItem = (EmotionItem) view.getTag();
                if (listener != null)
                    listener.onEmotionSelected(emotionItem);
            }
        });
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        EmotionItem item=getItem(position);
        if(item.iconRes== R.drawable.kg_chat_keyboard_delete){
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Subclasses can override this to supply another delete-cell layout. The view they return must
     * contain chat_emoticon_img, because getView looks it up.
     */
    protected View createDeleteView(int type) {
        return inflater.inflate(R.layout.kg_chat_emotion_item_for_skin, null);
    }

    protected void applyDisabledSkin(ImageView img) {
        if (img != null) {
            img.setColorFilter(SkinManager2.createColorFilter(SkinManager2.getInstance().getColor(
                    SkinColorType.BASIC_WIDGET_DISABLE)));
            img.setAlpha(0.3f);
        }
    }

    public interface EmotionClickListener {
        public void onEmotionSelected(EmotionItem item);
    }
}
