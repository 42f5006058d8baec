/*
 * Backs a topic picker list by holding a flat list of typed TopicItem rows and drawing each one as
 * a hot, searched or previously posted topic. Callers append rows through setItems. A single
 * pending row, built from a raw topic string by addSearchItem, sits at index 0 unless a hot row or
 * a fetched search row already carries the same topic. setPendingVisible resets the list to at
 * most that pending row, and setKeyword sets the text highlighted in search and hot titles. Each
 * view type has its own row builder with a holder cached in the view tag.
 */
package com.zaltatro.android.app.minigame.post;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.minigame.post.api.HotTopicEntity;
import com.zaltatro.android.app.minigame.post.api.PostedTopicEntity;
import com.zaltatro.android.app.minigame.post.api.SearchTopicEntity;
import com.zaltatro.android.app.player.comment.topic.highlight.KeywordHighlighter;
import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends BaseAdapter {

    /** 热门话题 */
    static final int VIEW_TYPE_HOT_TOPIC = 0;
    /** 搜索的话题 */
    static final int VIEW_TYPE_SEARCH_TOPIC = 1;
    /** 动过态的话题 */
    static final int VIEW_TYPE_POSTED_TOPIC = 2;

    /**
     * Text highlighted in search and hot titles; it stays null until setKeyword is called and is
     * passed as-is to the highlighter.
     */
    private String keyword = null;
    private Context context = null;
    private LayoutInflater inflater = null;

    /**
     * Rows in display order; every position in getView, getItem, getItemViewType and getItemId
     * indexes straight into this list.
     */
    private ArrayList<TopicItem> items = new ArrayList<>();

    /**
     * The row built for a typed topic. The field can stay set while the row is absent from items,
     * for example after a duplicate hit, setItems or setPendingVisible(false), so addSearchItem
     * can still update its data.
     */
    private TopicItem pendingItem = null;

    @Override
    public Object getItem(int i) {
        // Delegates to getItemAt, so an out-of-range position throws just as ArrayList.get does.
        return getItemAt(i);
    }

    public TopicAdapter(Context context) {
        // A null context is rejected up front because the inflater, Glide and the blank fallback
        // View in getView all need it.
        if (context == null) {
            throw new NullPointerException("Context cannot be null");
        }
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void clearPendingItem() {
        // The pending row is removed and forgotten only while it is in the list; if it is held but
        // not listed, the field is left set.
        if (pendingItem != null && items.contains(pendingItem)) {
            items.remove(pendingItem);
            pendingItem = null;
        }
    }

    /**
     * Drops any listed pending row, then inserts item at index 0 unless a hot row already shows
     * pendingTopic; a null item only clears.
     */
    public void addPendingItem(String pendingTopic, TopicItem item) {
        clearPendingItem();
        if (item == null) {
            return;
        }
        // The item is stored before the duplicate check, so even a suppressed item stays pending
        // and can be updated later by addSearchItem.
        this.pendingItem = item;

        /* 防止重复 */
        for (TopicItem topicItem : items) {
            // Only hot rows holding ListBean data are compared, and the match is exact, so "#abc#"
            // and "abc" count as different topics.
            if (topicItem.getType() == VIEW_TYPE_HOT_TOPIC) {
                Object data = topicItem.getData();
                if (data instanceof HotTopicEntity.DataBean.ListBean) {
                    HotTopicEntity.DataBean.ListBean topic = (HotTopicEntity.DataBean.ListBean) data;
                    if (TextUtils.equals(topic.getTopic(), pendingTopic)) {
                        return;
                    }
                }
            }
        }

        items.add(0, pendingItem);
    }

    void addSearchItem(String topic) {
        // Turns a raw topic into a pending search row, so "abc" becomes data with topic "#abc#"
        // and num -1; empty input removes the pending row instead.
        if (TextUtils.isEmpty(topic)) {
            clearPendingItem();
            return;
        }
        SearchTopicEntity.DataBean data = new SearchTopicEntity.DataBean();
        // A negative count makes the row show no count once it is no longer pending.
        data.setNum(-1);
        data.setTopic(String.format("#%s#", topic));

        // Only the first call creates the row. Later calls reuse it and just swap its data below,
        // so the topic updates in place without re-checking the hot rows.
        if (pendingItem == null) {
            addPendingItem(data.getTopic(), new TopicItem()
                    .setType(VIEW_TYPE_SEARCH_TOPIC)
                    .setData(data)
                    .setPending(true));
        }

        // The list holds this same object, so the new topic is drawn on the next bind without
        // touching the list.
        pendingItem.setData(data);
    }

    void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * 追加数据；若其中已有与待定话题相同的搜索话题，则移除待定项
     */
    void setItems(List<TopicItem> items) {
        // Null or empty input is ignored and leaves the pending row where it is.
        if (items == null || items.size() < 1) {
            return;
        }
        /* 查找之前添加的这个item是否在这个数据中 */
        if (pendingItem != null) {
            Object data = pendingItem.getData();
            if (data instanceof SearchTopicEntity.DataBean) {
                SearchTopicEntity.DataBean origin = (SearchTopicEntity.DataBean) data;
                String topic = origin.getTopic();

                for (TopicItem topicItem : items) {
                    if (topicItem.getType() == VIEW_TYPE_SEARCH_TOPIC) {
                        Object itemData = topicItem.getData();
                        if (itemData instanceof SearchTopicEntity.DataBean) {
                            SearchTopicEntity.DataBean d = (SearchTopicEntity.DataBean) itemData;
                            if (TextUtils.equals(d.getTopic(), topic)) {
                                this.items.remove(pendingItem);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // New rows go after any rows already present, including a pending row at index 0.
        this.items.addAll(items);
    }

    public void setPendingVisible(boolean pendingVisible) {
        // Every row is dropped first; the pending row is put back alone only when pendingVisible
        // is true and one exists.
        this.items.clear();
        if (pendingVisible && pendingItem != null) {
            this.items.add(pendingItem);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public TopicItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);

        switch (viewType) {
            case VIEW_TYPE_HOT_TOPIC:
                return getHotTopicView(position, convertView, parent);
            case VIEW_TYPE_SEARCH_TOPIC:
                return getSearchTopicView(position, convertView, parent);
            case VIEW_TYPE_POSTED_TOPIC:
                return getPostedTopicView(position, convertView, parent);
        }

        // A row whose type is none of the three constants gets a blank View.
        return new View(context);
    }

    /**
     * Binds a search row with extra always hidden. A pending row shows the fixed pending label.
     * Otherwise num >= 0 is formatted into the count label (12 gives "12" plus the suffix), and a
     * negative num, such as the -1 from addSearchItem, shows nothing.
     */
    private View getSearchTopicView(int position, View convertView, ViewGroup parent) {
        View container;
        TopicViewHolder holder = null;

        // Fresh rows inflate the layout and cache their child views in a holder; a recycled
        // convertView comes back for the same view type, so its tag is this holder type.
        if (convertView == null) {
            holder = new TopicViewHolder();

            container = inflater.inflate(R.layout.bym, null);

            holder.title = (StateTextView) container.findViewById(R.id.kzd);
            holder.status = (TextView) container.findViewById(R.id.kze);
            holder.extra = (TextView) container.findViewById(R.id.fli);

            container.setTag(holder);
        } else {
            container = convertView;
            holder = (TopicViewHolder) container.getTag();
        }

        holder.extra.setVisibility(View.GONE);

        TopicItem topicItem = getItemAt(position);
        boolean isPending = topicItem.pending;

        Object data = topicItem.getData();
        if (data instanceof SearchTopicEntity.DataBean) {
            SearchTopicEntity.DataBean topic = (SearchTopicEntity.DataBean) data;
            String title = topic.getTopic();
            int num = topic.getNum();

            // Parts of the title that match keyword are highlighted.
            holder.title.setText(KeywordHighlighter.highlightWithDefaultColor(title, keyword));

            if (isPending) {
                holder.status.setText("新话题");
            } else {
                if (num >= 0) {
                    holder.status.setText(String.format("%d条动态", num));
                } else {
                    holder.status.setText("");
                }
            }
        } else {
            // Other data types blank the recycled texts so stale content is not shown.
            holder.title.setText("");
            holder.status.setText("");
        }

        return container;
    }

    /**
     * Uses the same layout and status rules as search rows, but shows the title without keyword
     * highlighting.
     */
    private View getPostedTopicView(int position, View convertView, ViewGroup parent) {
        View container;
        TopicViewHolder holder = null;

        if (convertView == null) {
            holder = new TopicViewHolder();

            container = inflater.inflate(R.layout.bym, null);

            holder.title = (StateTextView) container.findViewById(R.id.kzd);
            holder.status = (TextView) container.findViewById(R.id.kze);
            holder.extra = (TextView) container.findViewById(R.id.fli);

            container.setTag(holder);
        } else {
            container = convertView;
            holder = (TopicViewHolder) container.getTag();
        }

        holder.extra.setVisibility(View.GONE);

        TopicItem topicItem = getItemAt(position);
        boolean isPending = topicItem.pending;

        Object data = topicItem.getData();
        if (data instanceof PostedTopicEntity.DataBean.UserTopicBean) {
            PostedTopicEntity.DataBean.UserTopicBean topic = (PostedTopicEntity.DataBean.UserTopicBean) data;
            String title = topic.getTopic();
            int num = topic.getNum();

            holder.title.setText(title);

            if (isPending) {
                holder.status.setText("新话题");
            } else {
                if (num >= 0) {
                    holder.status.setText(String.format("%d条动态", num));
                } else {
                    holder.status.setText("");
                }
            }
        } else {
            holder.title.setText("");
            holder.status.setText("");
        }

        return container;
    }

    /**
     * Binds a hot row: Glide loads the cover with a placeholder, an empty title falls back to a
     * string resource and is highlighted against keyword, and the content text goes below.
     */
    private View getHotTopicView(int position, View convertView, ViewGroup parent) {
        View container;
        HotTopicViewHolder holder;

        if (convertView == null) {
            holder = new HotTopicViewHolder();
            container = inflater.inflate(R.layout.byo, null);
            holder.cover = (ImageView) container.findViewById(R.id.ayf);
            holder.title = (StateTextView) container.findViewById(R.id.kzf);
            holder.content = (TextView) container.findViewById(R.id.kzg);

            container.setTag(holder);
        } else {
            container = convertView;
            holder = (HotTopicViewHolder) container.getTag();
        }

        TopicItem topicItem = getItemAt(position);
        Object data = topicItem.getData();
        if (data instanceof HotTopicEntity.DataBean.ListBean) {
            HotTopicEntity.DataBean.ListBean topic = (HotTopicEntity.DataBean.ListBean) data;
            Glide.with(context)
                    .load(topic.getPic())
                    .placeholder(R.drawable.e5e)
                    .into(holder.cover);
            String title = TextUtils.isEmpty(topic.getTopic()) ?
                    KGApplication.getContext().getString(R.string.ct5) :
                    topic.getTopic();
            holder.title.setText(KeywordHighlighter.highlightWithDefaultColor(title, keyword));
            holder.content.setText(topic.getContent());
        }

        return container;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is read straight from the row, so a row with an unknown type makes getView fall
        // back to a blank View.
        return items.get(position).getType();
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so they shift whenever a pending row is inserted at index 0.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // This must cover every type value a row can hold, and three matches the three constants.
        return 3;
    }

    private static class TopicViewHolder {
        private StateTextView title;
        private TextView status, extra;
    }

    private static class HotTopicViewHolder {
        private ImageView cover;
        private StateTextView title;
        private TextView content;
    }

    /**
     * One list row: type picks the view builder, data must be the matching entity class to be
     * bound, and pending switches the status to the fixed label. The setters return this so calls
     * can be chained.
     */
    public static class TopicItem {
        private int type;
        private Object data;
        private boolean pending;

        public int getType() {
            return type;
        }

        public TopicItem setPending(boolean pending) {
            this.pending = pending;
            return this;
        }

        public TopicItem setType(int type) {
            this.type = type;
            return this;
        }

        public Object getData() {
            return data;
        }

        public TopicItem setData(Object data) {
            this.data = data;
            return this;
        }

    }
}
