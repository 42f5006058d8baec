/*
 * Lists a fixed set of four built-in phrases and passes a tapped phrase to an optional listener.
 * Rows are created from one layout and bound by position. Each row stores its phrase as the view
 * tag, and the click handler reads that tag back before notifying the listener.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat.phrase;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷短语
 */
public class QuickPhraseAdapter extends RecyclerView.Adapter {

    /**
     * Static and shared by every adapter instance. The double-brace initializer creates an
     * anonymous ArrayList subclass that is filled once when the class loads.
     */
    private static final List<String> phrases = new ArrayList<String>() {{
        add("加个关注吧");
        add("快点一起玩吧");
        add("小哥哥你好");
        add("小姐姐你好");
    }};

    private OnPhraseClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PhraseHolder) holder, position);
    }

    public PhraseHolder createHolder(ViewGroup parent, int viewType) {
        return new PhraseHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.byx, parent, false));
    }

    public void bindHolder(PhraseHolder holder, int position) {
        String phrase = phrases.get(position);
        holder.bindText(phrase);
        // The tag and the click listener are set on every bind, so a recycled row always reports
        // the phrase it currently shows.
        holder.itemView.setTag(phrase);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击统计，出错不影响点击
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable ignored) {
                }
                String phrase = (String) v.getTag();
                // With a null listener, taps are only counted and nothing else happens.
                if (listener != null) {
                    listener.onPhraseClick(phrase);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return phrases.size();
    }

    public void setListener(OnPhraseClickListener listener) {
        this.listener = listener;
    }

    public interface OnPhraseClickListener {

        void onPhraseClick(String phrase);

    }
}
