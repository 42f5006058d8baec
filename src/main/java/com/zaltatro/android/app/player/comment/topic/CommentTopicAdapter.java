/*
 * Backs a list view of comment topics with one flat list of rows, where each row's integer state
 * is also its view type: 0 search row, 1 hot-topic title, 2 and 4 topic rows, 3 song-topic title,
 * 5 load-more row. Callers feed rows through addSongTopics and addHotTopics, which drop topics
 * whose cover text was already added and record rows in the headerItems or hiddenItems groups so
 * that clearTopics can take them back out. The song-topic title collapses and expands its group by
 * removing or reinserting hiddenItems, and the load-more row reports clicks to the registered
 * listener. Keyword, header text, count and badge flag are plain fields read during binding, so
 * they take effect on the next getView.
 */
package com.zaltatro.android.app.player.comment.topic;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.comment.topic.model.TopicRecord;
import com.zaltatro.android.app.player.comment.topic.model.TopicStatus;
import com.zaltatro.android.app.player.comment.topic.highlight.KeywordHighlighter;
import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.interpolator.EaseInterpolator;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The grouping lists hold the same TopicStatus instances that sit in items, which is how
 * clearTopics and the collapse toggle find the rows to remove.
 */
public class CommentTopicAdapter extends BaseAdapter {

    /**
     * Read when highlighting topic titles, when choosing the hot-title text, and by
     * updateSearchItem to decide whether the search row stays.
     */
    private String searchKeyword = null;

    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Rows in display order; getCount, getItemViewType and getView all index into this list, so
     * each entry must be non-null with a state from 0 to 5, matching getViewTypeCount.
     */
    private ArrayList<TopicStatus> items = new ArrayList<>();
    /**
     * Cover strings of every topic already accepted by removeDuplicateTopics; clearTopics leaves
     * it intact and only clearShownTopicIds empties it.
     */
    private ArrayList<String> shownTopicIds = new ArrayList<>();
    /**
     * Invoked only from the load-more row's click handler in this class.
     */
    private OnTopicClickListener topicClickListener;


    //Search Item
    private TopicStatus searchItem = null;
    //热门话题标题
    private TopicStatus hotHeaderItem = null;
    //当前歌曲话题Item
    private TopicStatus songTopicItem = null;
    //当前歌曲话题加载更多Item
    private TopicStatus moreItem = null;
    //已经加载的热门话题
    private ArrayList<TopicStatus> headerItems = new ArrayList<>();
    //与歌曲匹配的话题的所有行，不包含可折叠的标题行
    private ArrayList<TopicStatus> hiddenItems = new ArrayList<>();

    //热门话题的Header Title
    private String headerText = null;
    //当前歌曲话题的标题
    private String songTitle = null;
    //话题数量
    private int topicCount;
    //为false时显示角标
    private boolean showBadge = true;

    /**
     * Fails fast on a null context because the inflater here and the blank fallback view in
     * getView both depend on it.
     */
    public CommentTopicAdapter(Context context) {
        if (context == null) {
            throw new NullPointerException("Context cannot be null");
        }
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setTopicClickListener(OnTopicClickListener topicClickListener) {
        this.topicClickListener = topicClickListener;
    }

    /**
     * The field is cleared only when the row is actually present in items; a searchItem missing
     * from the list stays assigned.
     */
    public void removeSearchItem() {
        if (searchItem != null && items.contains(searchItem)) {
            items.remove(searchItem);
            searchItem = null;
        }
    }

    /**
     * 设置一个Item当做搜索Item显示出来
     *
     * @param item
     */
    public void setSearchItem(TopicStatus item) {
        // Any previous search row is dropped first, so repeated calls replace the row instead of
        // stacking a second one.
        removeSearchItem();
        if (item == null) {
            return;
        }
        searchItem = item;
        // Index 0 keeps the search row above every title and topic row.
        items.add(0, searchItem);
    }

    public void updateSearchText(String keyword) {
        // An empty or null keyword removes the row; otherwise an existing row only gets the new
        // text, and a missing one is created with state 0 and inserted at the top.
        if (TextUtils.isEmpty(keyword)) {
            removeSearchItem();
            return;
        }
        if (searchItem == null) {
            // 0: 搜索
            setSearchItem(new TopicStatus().setState(0).setPayload(keyword));
        }
        // For a freshly created row this repeats the same payload; for an existing row it replaces
        // the text that buildSearchView shows.
        searchItem.setPayload(keyword);
    }

    /**
     * 设置关键字
     *
     * @param keyword
     */
    public void setKeyword(String keyword) {
        // Only stores the value: rows already bound keep their highlighting and title until
        // redrawn, and the search row is reconciled on the next addHotTopics.
        this.searchKeyword = keyword;
    }

    public void clearShownTopicIds() {
        // Clearing lets topics seen before pass removeDuplicateTopics again, for example when the
        // same topics are loaded after clearTopics.
        if (shownTopicIds != null) {
            shownTopicIds.clear();
        }
    }

    /**
     * Filters the caller's list in place: a topic whose cover is already in shownTopicIds is
     * removed, otherwise its cover is recorded, so duplicates within one batch are caught too;
     * covers [A, B, A] with A already shown leave only [B]. Null rows and rows without a
     * TopicRecord payload are kept.
     */
    protected void removeDuplicateTopics(List<TopicStatus> topicList) {
        if (null == topicList) {
            return;
        }
        if (topicList.size() > 0) {
            ArrayList<TopicStatus> duplicates = new ArrayList<>();
            for (TopicStatus item : topicList) {
                if (item == null) {
                    continue;
                }
                Object obj = item.getPayload();
                if (obj instanceof TopicRecord) {
                    TopicRecord topicRecord = (TopicRecord) obj;
                    // A null cover is tracked like any other value, so a second topic without a
                    // cover is treated as a duplicate.
                    if (shownTopicIds.contains(topicRecord.getCover())) {
                        duplicates.add(item);
                    } else {
                        shownTopicIds.add(topicRecord.getCover());
                    }
                }
            }
            if (duplicates.size() > 0) {
                topicList.removeAll(duplicates);
            }
        }
    }


    /**
     * 查找某个具体状态的索引
     *
     * @param state
     * @return
     */
    public int findItemPosition(int state) {
        // Returns the first row with the given state, skipping nulls, or -1 when nothing matches
        // or the list is empty.
        if (CollectionUtils.isNotEmpty(items)) {
            int n = items.size();
            for (int i = 0; i < n; i++) {
                TopicStatus item = items.get(i);
                if (item != null && item.getState() == state) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * 与歌曲匹配的话题
     *
     * @param topics
     * @param hasHeader 是否直接追加到列表末尾
     */
    public void addSongTopics(int total, List<TopicStatus> topics, boolean hasHeader) {
        // Empty input is rejected before deduplication; a batch that deduplication empties still
        // creates the title and load-more rows below.
        if (topics == null || topics.size() < 1) {
            return;
        }
        removeDuplicateTopics(topics);
        // The song-topic title is created once with payload true, meaning expanded, and kept out
        // of hiddenItems so collapsing never removes the title itself.
        if (songTopicItem == null) {
            // 3: 当前歌曲话题标题
            songTopicItem = new TopicStatus().setState(3);
            songTopicItem.setPayload(true);
            items.add(songTopicItem);
        }

        if (hasHeader) {
            items.addAll(topics);
        } else {
            /**
             * 当前已经有话题了，把新加载的Topic 添加放到已经存在的Topic的后面
             */
            int position = findItemPosition(5);
            // New topics go just before the visible load-more row; if that row exists but is
            // absent from items because the group is collapsed, nothing is inserted here and the
            // topics appear only through hiddenItems on the next expand.
            if (-1 != position) {
                items.addAll(position, topics);
            } else if (moreItem == null) {
                items.addAll(topics);
            }
        }
        // Keeps the load-more row last in hiddenItems: new topics are inserted before it, or
        // appended while it does not exist yet.
        hiddenItems.addAll(moreItem == null ? hiddenItems.size() : hiddenItems.indexOf(moreItem), topics);

        // The load-more row is created only with the first batch, so its payload reflects that
        // batch alone and later calls here do not change it.
        if (moreItem == null) {
            // 5: 加载更多
            moreItem = new TopicStatus().setState(5);
            // Compares total with the batch size after deduplication: total 12 with 5 topics gives
            // payload 0, rendered as "展开更多"; total 5 with 5 topics gives 2, which buildMoreView
            // hides.
            if (total <= topics.size()) {
                //状态隐藏掉
                moreItem.setPayload(2);
            } else {
                //展开更多
                moreItem.setPayload(0);
            }
            // Added to both lists so that collapsing removes it together with the topics and
            // expanding restores it after them.
            items.add(moreItem);
            hiddenItems.add(moreItem);
        }
    }

    /**
     * 热门话题
     *
     * @param topics
     */
    public void addHotTopics(List<TopicStatus> topics) {
        if (topics == null || topics.size() < 1) {
            return;
        }
        removeDuplicateTopics(topics);
        // The hot title is created once and stored in headerItems so clearTopics removes it along
        // with the hot topics.
        if (hotHeaderItem == null) {
            // 1: 热门话题标题
            hotHeaderItem = new TopicStatus().setState(1);
            items.add(hotHeaderItem);
            headerItems.add(hotHeaderItem);
        }
        items.addAll(topics);
        // Scans the whole items list rather than this batch, so a song topic whose cover equals
        // the keyword also removes the search row.
        updateSearchItem(items);
        headerItems.addAll(topics);
    }

    /**
     * The parameter shadows the headerItems field; here it receives the complete items list.
     */
    private void updateSearchItem(List<TopicStatus> headerItems) {
        if (headerItems == null || headerItems.size() < 1) {
            return;
        }
        boolean isEqualsKeyword = false;
        for (TopicStatus item : headerItems) {
            if (item == null) {
                continue;
            }
            Object obj = item.getPayload();
            if (obj instanceof TopicRecord) {
                TopicRecord topicRecord = (TopicRecord) obj;
                if (TextUtils.isEmpty(topicRecord.getCover())) {
                    continue;
                }
                // Compared ignoring case; with a null searchKeyword no cover matches, and
                // updateSearchText then removes the search row.
                if (topicRecord.getCover().equalsIgnoreCase(searchKeyword)) {
                    removeSearchItem();
                    isEqualsKeyword = true;
                    break;
                }
            }
        }
        if (!isEqualsKeyword) {
            updateSearchText(searchKeyword);
        }
    }

    /**
     * Removes both topic groups with their title rows but leaves the search row, the text fields
     * and shownTopicIds unchanged.
     */
    public void clearTopics() {
        if (headerItems != null && headerItems.size() > 0) {
            //移除已经加载的热门话题
            items.removeAll(headerItems);
            headerItems.clear();
            hotHeaderItem = null;
        }

        if (hiddenItems != null && hiddenItems.size() > 0) {
            // The song title is removed separately because it is not a member of hiddenItems;
            // while collapsed, removeAll finds no hidden rows in items.
            items.remove(songTopicItem);
            items.removeAll(hiddenItems);
            hiddenItems.clear();
            songTopicItem = null;
            moreItem = null;
        }
    }

    /**
     * Receives the clicked view and the load-more row's TopicStatus.
     */
    interface OnTopicClickListener {
        void onTopicClick(View view, TopicStatus item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getTopicItem(position);
    }


    public TopicStatus getTopicItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so a row's id shifts whenever rows are inserted or
        // removed above it.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = null;
        // The row's state is its view type, so the list only hands back a convertView built for
        // the same type; rows of states 1 and 3 share a layout but never exchange holders.
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                // 搜索
                result = buildSearchView(position, convertView, parent);
                break;
            case 1:
                // 热门话题标题
                result = buildHeaderView(position, convertView, parent);
                break;
            case 2:
            case 4:
                /**
                 * 类型2和4都显示为话题
                 */
                result = buildTopicView(position, convertView, parent);
                break;
            case 5:
                // 加载更多
                result = buildMoreView(position, convertView, parent);
                break;
            case 3:
                // 当前歌曲话题标题
                result = buildSongTopicView(position, convertView, parent);
                break;
            // Any unhandled state yields an empty placeholder view.
            default:
                result = new View(context);
                break;
        }
        return result;
    }

    /**
     * Shown in the hot title as "(n)", visible only when greater than zero.
     */
    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    /**
     * Inverted: false shows the badge on topic rows, true hides it.
     */
    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    private View buildSearchView(int position, View convertView, ViewGroup parent) {
        SearchViewHolder holder = null;
        View content;
        if (convertView == null) {
            holder = new SearchViewHolder();
            // Inflated without a parent, so layout params declared on the layout's root are not
            // applied.
            content = inflater.inflate(R.layout.cqz, null);
            holder.topicView = (StateTextView) content.findViewById(R.id.kzd);
            holder.actionView = (TextView) content.findViewById(R.id.fli);
            content.setTag(holder);
        } else {
            content = convertView;
            holder = (SearchViewHolder) content.getTag();
        }

        TopicStatus item = getTopicItem(position);
        Object obj = item.getPayload();
        if (obj != null) {
            String keyword = obj.toString();
            // The keyword is passed as both text and highlight term, so the whole text takes the
            // highlight color.
            holder.topicView.setText(KeywordHighlighter.highlightWithHeadlineColor(keyword, keyword));
        } else {
            holder.topicView.setText("");
        }
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return content;
    }

    private View buildMoreView(final int position, View convertView,
                               ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.bat, null);
            MoreViewHolder holder = new MoreViewHolder();
            holder.containerView = convertView.findViewById(R.id.jb0);
            holder.labelView = (TextView) convertView.findViewById(R.id.jb1);
            holder.arrowIcon = (SkinBasicTransIconBtn) convertView
                    .findViewById(R.id.jb2);
            convertView.setTag(holder);
        }
        MoreViewHolder holder = (MoreViewHolder) convertView.getTag();
        // Text size and icon tint are reapplied on every bind, so recycled rows get them as well.
        holder.labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        holder.arrowIcon.setSkinColorType(SkinColorType.BASIC_WIDGET);
        final TopicStatus item = getTopicItem(position);
        Object obj = item.getPayload();
        // Payload 2 hides the container, 1 shows "加载中" without the arrow, and 0 or any other
        // integer shows "展开更多" with the arrow; a non-Integer payload leaves the recycled view as
        // it was.
        if (obj instanceof Integer) {
            int state = (int) obj;
            switch (state) {
                case 2:
                    /**
                     * 2表示不再需要显示了
                     */
                    PlayerUtils.setViewsVisible(false, holder.containerView);
                    break;
                case 1:
                    PlayerUtils.setViewsVisible(true, holder.containerView);
                    PlayerUtils.setViewsVisible(false, holder.arrowIcon);
                    holder.labelView.setText("加载中");
                    break;
                case 0:
                default:
                    PlayerUtils.setViewsVisible(true, holder.containerView);
                    PlayerUtils.setViewsVisible(true, holder.arrowIcon);
                    holder.labelView.setText("展开更多");
                    break;
            }
        }
        holder.containerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The analytics call is wrapped so that any error it throws cannot stop the click
                // from reaching the listener.
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable t) {
                }
                dispatchClick(v);
            }

            public void dispatchClick(View v) {
                if (topicClickListener != null) {
                    topicClickListener.onTopicClick(v, item);
                }
            }
        });
        return convertView;
    }

    private View buildSongTopicView(final int position, View convertView, ViewGroup parent) {
        View content;
        HeaderViewHolder holder = null;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            content = inflater.inflate(R.layout.cr0, null);
            holder.titleView = (TextView) content.findViewById(R.id.dxl);
            holder.countView = (TextView) content.findViewById(R.id.fke);
            holder.arrowView = (ImageView) content.findViewById(R.id.i6_);
            content.setTag(holder);
        } else {
            content = convertView;
            holder = (HeaderViewHolder) content.getTag();
        }

        // Falls back to a fixed title when no song title has been set; the count is always hidden
        // and the arrow always shown for this row.
        if (!TextUtils.isEmpty(songTitle)) {
            holder.titleView.setText(songTitle);
        } else {
            holder.titleView.setText("当前歌曲话题");
        }
        PlayerUtils.setViewsVisible(false, holder.countView);
        PlayerUtils.setViewsVisible(true, holder.arrowView);
        final TopicStatus item = getTopicItem(position);
        // A missing or non-Boolean payload counts as expanded.
        boolean isExpand = true;
        if (item.getPayload() instanceof Boolean) {
            isExpand = (Boolean) item.getPayload();
        }
        // The holder animates the arrow only when its remembered state differs from this row's
        // state, otherwise it snaps to the matching rotation.
        holder.setExpanded(isExpand);
        // Captured so the toggle flips from the state shown at bind time.
        final boolean expandedState = isExpand;
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable t) {
                }
                toggleExpanded(v);
            }

            public void toggleExpanded(View v) {
                /**
                 * 切换展开状态
                 */
                item.setPayload(!expandedState);
                if (CollectionUtils.isNotEmpty(hiddenItems)) {
                    // containsAll picks the direction: with rows [search, title, t1, t2, more] and
                    // the title at position 1, a click removes t1, t2 and more; the next click
                    // reinserts them at position 2. The payload flips even when hiddenItems is
                    // empty, but only a list change triggers a refresh.
                    if (items.containsAll(hiddenItems)) {
                        /*
                        移除
                         */
                        items.removeAll(hiddenItems);
                    } else {
                       /*
                       添加
                        */
                        items.addAll(position + 1, hiddenItems);
                    }
                    notifyDataSetChanged();
                }
            }
        });
        return content;
    }


    /**
     * Uses the same layout as the song title but binds no arrow; the title reads "搜索结果" while a
     * keyword is set, else headerText, else "热门话题".
     */
    private View buildHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder = null;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.cr0, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.dxl);
            holder.countView = (TextView) convertView.findViewById(R.id.fke);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        if (!TextUtils.isEmpty(searchKeyword)) {
            holder.titleView.setText("搜索结果");
        } else if (!TextUtils.isEmpty(headerText)) {
            holder.titleView.setText(headerText);
        } else {
            holder.titleView.setText("热门话题");
        }
        PlayerUtils.setViewsVisible(topicCount > 0, holder.countView);
        // The text is set even when hidden, so the view is current once the count becomes
        // positive.
        holder.countView.setText("(" + topicCount + ")");
        return convertView;
    }

    private View buildTopicView(final int position, View convertView, ViewGroup parent) {
        CommentTopicViewHolder holder = null;
        View content;
        if (convertView == null) {
            holder = new CommentTopicViewHolder();
            content = inflater.inflate(R.layout.cr1, null);
            holder.titleView = (TextView) content.findViewById(R.id.mnt);
            holder.initialsView = (TextView) content.findViewById(R.id.mnr);
            holder.commentCountView = (TextView) content.findViewById(R.id.mnu);
            holder.readCountView = (TextView) content.findViewById(R.id.mnw);
            holder.avatarView = (ImageView) content.findViewById(R.id.mnq);
            holder.coverView = (ImageView) content.findViewById(R.id.mns);
            holder.badgeView = (ImageView) content.findViewById(R.id.mnx);
            holder.dividerView = content.findViewById(R.id.mnv);
            content.setTag(holder);
        } else {
            content = convertView;
            holder = (CommentTopicViewHolder) content.getTag();
        }
        Object model = getTopicItem(position).getPayload();
        // Rows without a TopicRecord payload return without rebinding, so a recycled view keeps
        // the previous row's content.
        if (model == null || !(model instanceof TopicRecord)) {
            return content;
        }
        final TopicRecord record = (TopicRecord) model;
        // With an empty getName(), a bundled drawable fills the avatar and the first two
        // characters of the cover are overlaid, for example "Jazz" becomes "Ja"; a null or empty
        // cover is set as is.
        if (TextUtils.isEmpty(record.getName())) {
            com.bumptech.glide.Glide.with(context)
                    .load(Integer.valueOf(R.drawable.exj))
                    .asBitmap()
                    .into(holder.avatarView);
            PlayerUtils.setViewsVisible(true, holder.initialsView);
            int length = record.getCover() == null ? 0 : Math.min(2, record.getCover().length());
            if (length > 0) {
                holder.initialsView.setText(record.getCover().substring(0, length));
            } else {
                holder.initialsView.setText(record.getCover());
            }
        } else {
            // Otherwise getName() is loaded as the avatar image with a placeholder, and the
            // initials are hidden.
            com.bumptech.glide.Glide.with(context)
                    .load(record.getName())
                    .asBitmap()
                    .placeholder(R.drawable.c_v)
                    .into(holder.avatarView);
            PlayerUtils.setViewsVisible(false, holder.initialsView);
        }

        // A topic without cover text shows a string resource instead, and matches of searchKeyword
        // in the title are highlighted.
        String topicKw = TextUtils.isEmpty(record.getCover())
                ? KGApplication.getContext().getString(R.string.ct5)
                : record.getCover();
        holder.titleView.setText(KeywordHighlighter.highlightWithHeadlineColor(topicKw, searchKeyword));
        holder.commentCountView.setText("讨论:" + StringUtils.formatCount(record.getSize()));
        holder.readCountView.setText("阅读:" + StringUtils.formatCount(record.getTotal()));

        if (!TextUtils.isEmpty(record.getLabel())) {
            final CommentTopicViewHolder holderRef = holder;
            // The label is stored as the view's tag before the asynchronous load starts, for the
            // check in the callback.
            holder.coverView.setTag(record.getLabel());
            com.bumptech.glide.Glide.with(KGApplication.getContext())
                    .load(record.getLabel())
                    .asBitmap()
                    .into(new com.bumptech.glide.request.target.SimpleTarget() {
                        public void setBitmap(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                            // When the row has been rebound to another record before the bitmap
                            // arrives, the tag no longer matches and the bitmap is dropped; until
                            // then the view keeps its previous visibility.
                            if (!record.getLabel().equals(holderRef.coverView.getTag())) {
                                return;
                            }
                            holderRef.coverView.setVisibility(View.VISIBLE);
                            holderRef.coverView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation animation) {
                            setBitmap((Bitmap) resource, animation);
                        }
                    });
        } else {
            // A null tag also makes any pending load for an earlier record on this row discard its
            // bitmap.
            holder.coverView.setTag(null);
            holder.coverView.setVisibility(View.GONE);
        }

        holder.badgeView.setVisibility(!showBadge ? View.VISIBLE : View.GONE);
        SkinManager.getInstance();
        // The badge tint is the basic widget color at 60% alpha and the divider is the line color
        // at 10% alpha, both read from the current skin on every bind.
        holder.badgeView.setColorFilter(SkinManager.getColorFilter(SkinColorUtils.withAlpha(SkinManager.getInstance()
                .getColor(SkinColorType.BASIC_WIDGET), 0.6f)));
        holder.dividerView.setBackgroundColor(SkinColorUtils.withAlpha(SkinManager.getInstance()
                .getColor(SkinColorType.LINE), 0.1f));
        return content;
    }

    @Override
    public int getItemViewType(int position) {
        // The state is returned unchanged, so it must lie in 0 to 5 for the six types declared
        // below.
        return items.get(position).getState();
    }

    @Override
    public int getViewTypeCount() {
        return 6;
    }

    private static class CommentTopicViewHolder {
        private TextView titleView;
        private TextView commentCountView;
        private TextView readCountView;
        private TextView initialsView;
        private ImageView avatarView;
        private ImageView coverView;
        private ImageView badgeView;
        private View dividerView;
    }

    private static class SearchViewHolder {
        private StateTextView topicView;
        private TextView actionView;
    }

    static class MoreViewHolder {
        View containerView;
        TextView labelView;
        SkinBasicTransIconBtn arrowIcon;
    }

    private static class HeaderViewHolder {
        private TextView titleView;
        private TextView countView;
        private ImageView arrowView;
        boolean expanded;

        /**
         * Expanded maps to rotation 0 and collapsed to -180; a change animates from the current
         * rotation over 320 ms, while an unchanged state sets the rotation directly so a recycled
         * row matches its data.
         */
        public void setExpanded(boolean state) {
            if (state != this.expanded) {
                this.expanded = state;
                ObjectAnimator animator;
                if (expanded) {
                    animator = ObjectAnimator.ofFloat(arrowView, "rotation", arrowView.getRotation(), 0);
                } else {
                    animator = ObjectAnimator.ofFloat(arrowView, "rotation", arrowView.getRotation(), -180);
                }
                animator.setDuration(320);
                animator.setInterpolator(new EaseInterpolator());
                animator.start();
            } else {
                this.arrowView.setRotation(expanded ? 0 : -180);
            }
        }
    }
}
