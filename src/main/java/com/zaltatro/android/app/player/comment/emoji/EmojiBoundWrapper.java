package com.zaltatro.android.app.player.comment.emoji;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.android.app.msgchat.adapter.EmotionAdapter;
import com.zaltatro.android.app.msgchat.bean.EmotionItem;

import java.io.File;
import java.util.ArrayList;

/**
 * The emoji board under the comment input: a row of the user's emoji faces above a grid of
 * emotions; a tap on either goes to the listener.
 */
public class EmojiBoundWrapper extends LinearLayout {

    /** Hears the taps on the board. */
    public interface Listener {
        void onEmotionClick(EmotionItem emotion);

        void onEmojiFaceClick(EmojiFaceEntity emojiFaceEntity);
    }

    private final ArrayList<EmotionItem> emotions = new ArrayList<>();
    private final LinearLayout facesRow;
    private final GridView emotionGrid;
    private Listener listener;

    public EmojiBoundWrapper(Context context) {
        this(context, null);
    }

    public EmojiBoundWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        HorizontalScrollView facesScroll = new HorizontalScrollView(context);
        facesRow = new LinearLayout(context);
        facesScroll.addView(facesRow);
        addView(facesScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        emotionGrid = new GridView(context);
        emotionGrid.setNumColumns(7);
        emotionGrid.setAdapter(new EmotionAdapter(context, emotions, new EmotionAdapter.EmotionClickListener() {
            @Override
            public void onEmotionSelected(EmotionItem item) {
                if (listener != null) {
                    listener.onEmotionClick(item);
                }
            }
        }));
        addView(emotionGrid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Adds a face to the faces row, showing its picture once it is on the device. */
    public void addEmojiFace(final EmojiFaceEntity face) {
        if (face == null) {
            return;
        }
        ImageView view = new ImageView(getContext());
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        if (face.isDownloaded() && face.getPathToShow() != null) {
            view.setImageURI(Uri.fromFile(new File(face.getPathToShow())));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmojiFaceClick(face);
                }
            }
        });
        facesRow.addView(view, new LayoutParams(size, size));
    }
}
