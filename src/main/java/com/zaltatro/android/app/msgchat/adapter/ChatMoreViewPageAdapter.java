/*
 * Builds the pages of the chat's "more" panel. It splits the static icon and title arrays, read in
 * parallel, into pages of up to eight items, and each page is a GridView. Each grid's
 * ChatMoreAdapter reports clicks back here, and they are forwarded to the listener given at
 * construction. Every page view is inflated once in the constructor and reused afterwards:
 * instantiateItem attaches the stored view and destroyItem only detaches it.
 */
package com.zaltatro.android.app.msgchat.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zaltatro.android.app.msgchat.bean.ChatMoreItem;
import com.zaltatro.common.R;

import java.util.ArrayList;

public class ChatMoreViewPageAdapter extends PagerAdapter implements ChatMoreAdapter.ItemClickListener {

    public static int[] iconResIds = {R.drawable.icon_chat_send_song, R.drawable.chat_lead_sing,
            R.drawable.chat_k_song, R.drawable.icon_invite_game};

    public static String[] titles = {"分享歌曲", "领唱", "K歌作品", "小游戏"};
    protected Context context;
    private ArrayList<View> pageViews;
    private final ChatMoreAdapter.ItemClickListener listener;

    public ChatMoreViewPageAdapter(Context context, ChatMoreAdapter.ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        pageViews = new ArrayList<>(getCount());
        for (int i = 0; i < getCount(); i++) {
            View itemGridView = LayoutInflater.from(this.context).inflate(R.layout.kg_chat_more_gridview, null);

            GridView gridView = (GridView) itemGridView.findViewById(R.id.kg_chat_more_gridview);
            ArrayList<ChatMoreItem> list = new ArrayList<>();
            // each page holds up to 8 items
            for (int j = 0; j < 8; j++) {
                // Page i takes indices 8i to 8i+7 and stops at the end of iconResIds. titles must
                // be at least as long as iconResIds, or titles[index] throws.
                int index = 8 * i + j;
                if (index < 0) {
                    break;
                }
                if (index >= iconResIds.length) {
                    break;
                }

                ChatMoreItem item = new ChatMoreItem(iconResIds[index], titles[index]);
                list.add(item);
            }
            // createGridAdapter is called from the constructor, so an override runs before the
            // subclass's own fields are initialised.
            ChatMoreAdapter adapter = createGridAdapter(list);
            gridView.setAdapter(adapter);
            pageViews.add(itemGridView);
        }
    }

    protected ChatMoreAdapter createGridAdapter(ArrayList<ChatMoreItem> list) {
        return new ChatMoreAdapter(context, list, this);
    }

    @Override
    public int getCount() {
        // Computes the ceiling of length/8. Four items give 0 + 1 = 1 page, 16 give exactly 2, and
        // 17 give 3.
        int count = iconResIds.length / 8;
        if (iconResIds.length % 8 == 0) {
            return count;
        } else {
            return 1 + count;
        }

    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageView = pageViews.get(position);
        container.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View pageView = pageViews.get(position);
        container.removeView(pageView);
    }

    @Override
    public void onItemClick(ChatMoreItem item) {
        if (listener != null)
            listener.onItemClick(item);
    }

}
