/*
 * Drives a RecyclerView of user entries that can instead show a single empty, refresh-button or
 * loading row, plus an optional footer. The show flags and the footer flag decide both
 * getItemCount and getItemViewType, which must agree. In a status state the list is one row of
 * that state; otherwise it is the items, with the footer at index items.size(). Item rows use
 * LayoutParams built once in initResources, in one of two layouts picked by viewMode. A click on
 * an item row reaches onClick, which reads the position stored as the row's tag and passes it to
 * the ItemClickListener.
 */
package com.zaltatro.android.userCenter.newest.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.android.userCenter.newest.TimeFormatter;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.android.userCenter.newest.entity.UserInfoDetail;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class NewestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private List<UserInfoDetail> items;
    private LayoutInflater inflater;
    private Context context;
    private Drawable articleNoteIcon;
    /**
     * The layout parameter objects below are created once in initResources, and each instance is
     * shared by every row it is set on.
     */
    private RelativeLayout.LayoutParams videoParams;

    private RelativeLayout.LayoutParams detailParams;
    private RelativeLayout.LayoutParams rightParams;
    private RelativeLayout.LayoutParams dividerParams;
    private RelativeLayout.LayoutParams squareParams;

    /**
     * The setters for these flags don't notify, so a change appears only at the next notify call,
     * such as from setItems or mergeItems; getItemViewType sets their precedence.
     */
    private boolean showFooter;
    private boolean showEmpty = false;
    private boolean showRefresh = false;
    private boolean showProgress = false;
    /**
     * 1 selects the wide-cover layout and the first empty text, 2 the square-cover layout; any
     * other value binds item rows with neither layout.
     */
    private int viewMode;

    public interface ItemClickListener {
        void onItemClick(View view, int pos);
        void onRefresh();
    }
    private ItemClickListener clickListener;

    public NewestAdapter(Context context) {
        this.items = new ArrayList<>();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        initResources();
    }

    private void initResources() {
        articleNoteIcon = context.getResources().getDrawable(R.drawable.kg_newest_usercenter_articlenote_ic);
        Drawable temp = articleNoteIcon;
        // The icon is tinted with the skin's primary text colour and uses its own minimum size as
        // bounds.
        temp.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT)));
        temp.setBounds(0, 0, temp.getMinimumWidth(), temp.getMinimumHeight());

        // Sizes pass through DisplayUtils.a from the listed values; -1 is MATCH_PARENT, so the
        // detail, right and divider params fill the parent's width.
        videoParams = new RelativeLayout.LayoutParams(DisplayUtils.a(context, 133.0f), DisplayUtils.a(context, 75.0f));
        videoParams.topMargin = DisplayUtils.a(context, 2.0f);

        detailParams = new RelativeLayout.LayoutParams(-1, DisplayUtils.a(context, 75.0f));
        detailParams.topMargin = DisplayUtils.a(context, 2.0f);

        squareParams = new RelativeLayout.LayoutParams(DisplayUtils.a(context, 84.0f), DisplayUtils.a(context, 84.0f));
        squareParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        squareParams.topMargin = DisplayUtils.a(context, 2.0f);

        rightParams = new RelativeLayout.LayoutParams(-1, DisplayUtils.a(context, 84.0f));
        rightParams.topMargin = DisplayUtils.a(context, 2.0f);

        // The divider spans the view with id ij7, which ItemHolder holds as rightLayout, sits just
        // below it, and is inset by the left and bottom margins.
        dividerParams = new RelativeLayout.LayoutParams(-1, DisplayUtils.a(context, 0.5f));
        dividerParams.addRule(RelativeLayout.ALIGN_LEFT, com.zaltatro.android.remix.R.id.ij7);
        dividerParams.addRule(RelativeLayout.ALIGN_RIGHT, com.zaltatro.android.remix.R.id.ij7);
        dividerParams.addRule(RelativeLayout.BELOW, com.zaltatro.android.remix.R.id.ij7);
        dividerParams.leftMargin = DisplayUtils.a(context, 12.0f);
        dividerParams.bottomMargin = DisplayUtils.a(context, 12.0f);
    }

    public void setViewMode(int modeCode) {
        this.viewMode = modeCode;
    }

    public void setShowEmpty(boolean show) {
        this.showEmpty = show;
    }

    public void setShowRefresh(boolean show) {
        this.showRefresh = show;
    }

    public void setShowProgress(boolean show) {
        this.showProgress = show;
    }

    public List<UserInfoDetail> getItems() {
        return items;
    }

    /**
     * The caller's list itself becomes the backing list, so later changes the caller makes to it
     * show up at the next notify.
     */
    public void setItems(List<UserInfoDetail> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Matches each new entry to existing ones by userId. With cover false every matching entry is
     * replaced; with cover true the existing entries are kept. Entries with no match are appended
     * in their original order. Example: items [A(1), B(2)] with newItems [B'(2), C(3)] give [A,
     * B', C] when cover is false and [A, B, C] when it is true.
     */
    public void mergeItems(List<UserInfoDetail> newItems, boolean cover) {
        if (!CollectionUtils.a(newItems)) {
            // A null backing list, which setItems(null) can leave, is replaced so that new entries
            // can be added.
            if (items == null) {
                items = new ArrayList<>();
            }
            List<UserInfoDetail> addedItems = new ArrayList<>();
            for (UserInfoDetail newItem : newItems) {
                boolean found = false;
                // The scan doesn't stop at the first match, so every entry with that userId is
                // replaced. Two new entries that share a userId absent from the list are both
                // appended, because only the existing list is searched.
                for (int i = 0; i < items.size(); i++) {
                    UserInfoDetail item = items.get(i);
                    if (item.userId == newItem.userId) {
                        if (!cover) {
                            items.set(i, newItem);
                        }
                        found = true;
                    }
                }
                if (!found) {
                    addedItems.add(newItem);
                }
            }
            // Status flags are cleared only when something was appended; a merge that only
            // replaces entries leaves an empty, refresh or loading row in place.
            if (!CollectionUtils.a(addedItems)) {
                items.addAll(addedItems);
                showEmpty = false;
                showRefresh = false;
                showProgress = false;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * The footer sits at index items.size(), one past the last item, so that is the position
     * reported as inserted or removed.
     */
    public void setFooterVisible(boolean isShow) {
        if (isShow) {
            showFooter = true;
            notifyItemInserted(items.size());
        } else {
            showFooter = false;
            notifyItemRemoved(items.size());
        }
    }

    /**
     * Empty wins over refresh, and refresh over progress; any of them makes every position that
     * type, which matches the count of one from getItemCount. Otherwise the last position is the
     * footer when shown. For example, 3 items with the footer give a count of 4, position 3 is
     * type 1 and positions 0 to 2 are type 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (showEmpty) {
            return 4;
        }
        if (showRefresh) {
            return 3;
        }
        if (showProgress) {
            return 5;
        }
        if (showFooter && position == getItemCount() - 1) {
            return 1;
        }
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new FooterHolder(inflater.inflate(com.zaltatro.android.remix.R.layout.bt9, parent, false));
        } else if (viewType == 4) {
            return new EmptyHolder(inflater.inflate(R.layout.kg_ucenter_empty_layout, parent, false));
        } else if (viewType == 5) {
            return new LoadingHolder(inflater.inflate(R.layout.kg_ucenter_loading_layout, parent, false));
        } else if (viewType == 3) {
            return new RefreshHolder(inflater.inflate(R.layout.refresh_layout, parent, false));
        } else {
            View itemView = inflater.inflate(com.zaltatro.android.remix.R.layout.ayo, parent, false);
            ItemHolder holder = new ItemHolder(itemView);
            // Only item rows get a click listener, and that listener is this adapter.
            itemView.setOnClickListener(this);
            return holder;
        }
    }

    @Override
    public int getItemCount() {
        if (showEmpty || showRefresh || showProgress) {
            return 1;
        } else if (showFooter) {
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 2) {
            // dispatchItemClick reads this position tag back when the row is clicked.
            holder.itemView.setTag(position);
            ItemHolder itemHolder = (ItemHolder) holder;
            UserInfoDetail item = items.get(position);
            itemHolder.tagText.setVisibility(View.GONE);
            // Mode 1 puts the wide cover on the left with the detail block to its right. The title
            // shows TimeFormatter.format(item.vipType) and item.city is loaded as the cover. When
            // item.isVerified is above zero it becomes the play count text; otherwise that text is
            // cleared.
            if (viewMode == 1) {
                itemHolder.subtitle.setText(item.nickname);
                itemHolder.title.setText(TimeFormatter.format(item.vipType));
                Glide.with(context).load(item.city).placeholder(com.zaltatro.android.remix.R.drawable.f0m).into(itemHolder.cover);
                if (item.isVerified > 0) {
                    String playCount = SkinDrawableFactory.formatPlayCount(item.isVerified);
                    itemHolder.playCount.setText(playCount);
                } else {
                    itemHolder.playCount.setText("");
                }
                itemHolder.cover.setLayoutParams(videoParams);
                itemHolder.coverMask.setLayoutParams(videoParams);
                detailParams.addRule(RelativeLayout.RIGHT_OF, com.zaltatro.android.remix.R.id.ij3);
                itemHolder.rightLayout.setLayoutParams(detailParams);
                itemHolder.rightLayout.setPadding(DisplayUtils.a(context, 10.0f), 0, DisplayUtils.a(context, 15.0f), 0);
            } else if (viewMode == 2) {
                itemHolder.subtitle.setText(item.nickname);
                Glide.with(context).load(item.city).placeholder(com.zaltatro.android.remix.R.drawable.f0f).into(itemHolder.cover);
                if (item.isVerified > 0) {
                    String playCount = SkinDrawableFactory.formatPlayCount(item.isVerified);
                    itemHolder.playCount.setText(playCount);
                } else {
                    itemHolder.playCount.setText("");
                }
                itemHolder.title.setVisibility(View.GONE);
                itemHolder.leftLayout.setVisibility(View.GONE);
                itemHolder.cover.setLayoutParams(squareParams);
                itemHolder.coverMask.setLayoutParams(squareParams);
                rightParams.addRule(RelativeLayout.LEFT_OF, com.zaltatro.android.remix.R.id.ij3);
                itemHolder.rightLayout.setLayoutParams(rightParams);
                itemHolder.rightLayout.setPadding(DisplayUtils.a(context, 10.0f), 0, DisplayUtils.a(context, 15.0f), 0);
            }
        } else if (getItemViewType(position) == 4) {
            EmptyHolder emptyHolder = (EmptyHolder) holder;
            // Mode 1 gets the first empty message, and every other mode gets the second.
            if (viewMode == 1) {
                emptyHolder.emptyText.setText("还没有发布过视频");
            } else {
                emptyHolder.emptyText.setText("还没有发布过文章");
            }
        } else if (getItemViewType(position) == 3) {
            RefreshHolder refreshHolder = (RefreshHolder) holder;
            // A new listener is set on each bind. It first passes the view to DataCollector.a().a
            // and discards any Throwable so the refresh still runs, then calls onRefresh only when
            // a listener is set.
            refreshHolder.refreshButton.setOnClickListener(new View.OnClickListener() {
                public void onRefreshClick(View v) {
                    if (clickListener != null) {
                        clickListener.onRefresh();
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.a().a(v);
                    } catch (Throwable e) {
                    }
                    onRefreshClick(v);
                }
            });
        }
    }

    class EmptyHolder extends RecyclerView.ViewHolder {
        private TextView emptyText;

        public EmptyHolder(View itemView) {
            super(itemView);
            this.emptyText = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.dus);
        }
    }

    class RefreshHolder extends RecyclerView.ViewHolder {
        private Button refreshButton;

        public RefreshHolder(View itemView) {
            super(itemView);
            this.refreshButton = (Button) itemView.findViewById(com.zaltatro.android.remix.R.id.ml);
        }
    }

    class LoadingHolder extends RecyclerView.ViewHolder {
        public LoadingHolder(View itemView) {
            super(itemView);
        }
    }

    class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * cover has id ij3, the anchor of the RIGHT_OF and LEFT_OF rules in onBindViewHolder, and
     * rightLayout has id ij7, the anchor of dividerParams.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;
        TextView subtitle;
        TextView tagText;
        TextView playCount;

        LinearLayout leftLayout;
        LinearLayout rightLayout;
        View coverMask;
        View bottomLine;

        public ItemHolder(View itemView) {
            super(itemView);
            this.cover = (ImageView) itemView.findViewById(com.zaltatro.android.remix.R.id.ij3);
            this.title = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.ij6);
            this.subtitle = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.ij8);
            this.tagText = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.ij9);
            this.playCount = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.ij_);
            this.leftLayout = (LinearLayout) itemView.findViewById(com.zaltatro.android.remix.R.id.ij5);
            this.rightLayout = (LinearLayout) itemView.findViewById(com.zaltatro.android.remix.R.id.ij7);
            this.coverMask = itemView.findViewById(com.zaltatro.android.remix.R.id.ij4);
            this.bottomLine = itemView.findViewById(R.id.kg_ucenter_bottom_line);
        }
    }

    /**
     * The cast relies on the tag that onBindViewHolder stores on item rows as an Integer; the
     * position is the one from the last bind.
     */
    public void dispatchItemClick(View itemView) {
        if (clickListener != null) {
            clickListener.onItemClick(itemView, (Integer) itemView.getTag());
        }
    }

    public void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Any Throwable from DataCollector is dropped, so the item click is always dispatched.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.a().a(v);
        } catch (Throwable e) {
        }
        dispatchItemClick(v);
    }
}
