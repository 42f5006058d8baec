/*
 * Shows a row of category tabs from a list of ClassifyMoreHolder entries in a RecyclerView and
 * styles each tab by the current sort mode. Binding sets each row's text, tag and click,
 * long-click and touch listeners. Each listener first passes the event to the data collector and
 * then reports to the OnTabItemListener. setSortMode later reads the tag set during binding to
 * restyle the rows already on screen without a rebind. The list is held by reference and replaced
 * through setChannelItems.
 */
package com.zaltatro.android.app.fanxing.classify.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.classify.entity.ClassifyMoreHolder;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

/**
 * Tab 列表 RecyclerView 适配器
 */
public class CategoryTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Kept so setSortMode can walk the child views currently attached. It may be null; then only
     * later binds pick up a mode change.
     */
    private RecyclerView recyclerView;
    private List<ClassifyMoreHolder> channelItems;
    /**
     * 1 means sort mode; any other value, including the default 0, means navigation mode (see
     * applyTabStyle).
     */
    private int sortMode = 0;

    private OnTabItemListener listener;

    /** Tab 长按/点击/触摸回调 */
    public interface OnTabItemListener {
        void onItemLongClick(View v, int position, ClassifyMoreHolder item);
        void onItemClick(View v, int position, ClassifyMoreHolder item);
        void onItemTouch(View v, int position, ClassifyMoreHolder item, MotionEvent ev);
    }

    public CategoryTabAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    /**
     * 设置模式，并刷新当前已显示 Tab 的样式
     */
    public void setSortMode(int sortMode) {
        // Only the children currently laid out are restyled here; rows bound later read the new
        // mode in bind. Children whose tag is not a ClassifyMoreHolder, such as rows cleared in
        // bind, are skipped.
        this.sortMode = sortMode;
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = this.recyclerView.getChildAt(i);
                if (child != null && child.getTag() instanceof ClassifyMoreHolder) {
                    applyTabStyle(child.findViewById(R.id.gci), (ClassifyMoreHolder) child.getTag());
                }
            }
        }
    }

    public void setOnTabItemListener(OnTabItemListener listener) {
        this.listener = listener;
    }

    public void setChannelItems(List<ClassifyMoreHolder> items) {
        // Stores the list by reference and does not notify the adapter, so the caller has to
        // trigger a refresh before the RecyclerView shows the new items.
        this.channelItems = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTabViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTabViewHolder((TabViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created.
        return channelItems == null ? 0 : channelItems.size();
    }

    /**
     * Picks background and alpha from sortMode and the item's fixed flag. In sort mode a fixed tab
     * gets vz at alpha 0.6 and a movable one gets vy at alpha 1; in any other mode every tab gets
     * vz at alpha 1. For example, with sortMode 1 and isFixed() true the tab is drawn at 60%
     * opacity. It reads holder.classifyMore without a check; bind only calls it after testing that
     * field for null.
     */
    private void applyTabStyle(View view, ClassifyMoreHolder holder) {
        DebugLog.debug("setChildViewStyle", "cname:" + holder.classifyMore.getcName());
        // 1 为排序模式，其他为导航模式
        if (this.sortMode == 1) {
            if (holder.classifyMore.isFixed()) {
                view.setBackgroundResource(R.drawable.vz);
                view.setAlpha(0.6f);
                DebugLog.debug("setChildViewStyle", "cname:" + holder.classifyMore.getcName() + " SORT_MODE fixed textView.setAlpha(0.6f);");
            } else {
                view.setBackgroundResource(R.drawable.vy);
                view.setAlpha(1f);
                DebugLog.debug("setChildViewStyle", "cname:" + holder.classifyMore.getcName() + " SORT_MODE textView.setAlpha(1f);");
            }
        } else {
            view.setBackgroundResource(R.drawable.vz);
            view.setAlpha(1f);
            DebugLog.debug("setChildViewStyle", "cname:" + holder.classifyMore.getcName() + " NAVI_MODE textView.setAlpha(1f);");
        }
    }

    /** Tab ViewHolder */
    public class TabViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        /**
         * Copies of the last bind arguments; the listeners below capture the bind parameters
         * directly rather than reading these fields.
         */
        public int position;
        public ClassifyMoreHolder item;

        public TabViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.gci);
        }

        public void bind(ClassifyMoreHolder item, int position) {
            this.item = item;
            this.position = position;
            // Without a classifyMore entity, text, tag and listeners are cleared for this bind.
            if(item == null || item.classifyMore == null){
                nameView.setText(null);
                itemView.setTag(null);
                itemView.setOnLongClickListener(null);
                itemView.setOnClickListener(null);
                itemView.setOnTouchListener(null);
                return;
            }

            nameView.setText(item.classifyMore.getcName());
            // setSortMode uses this tag to find and restyle the row later, so it must be set
            // whenever the row shows an entity.
            itemView.setTag(item);

            applyTabStyle(nameView, item);

            // 长按
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean handleLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(v, position, item);
                    }
                    // Returning false leaves the long click unconsumed, so the view may still
                    // deliver a click after it.
                    return false;
                }


                @Override
                public boolean onLongClick(View v) {
                    // Errors of any kind from tracking are swallowed, so the tab callback below
                    // still runs.
                    try {
                        com.zaltatro.common.datacollect.DataCollector.getInstance().trackLongClick(v);
                    } catch (Throwable e) {
                    }
                    return handleLongClick(v);
                }
            });

            // 点击
            itemView.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position, item);
                    }
                }

                @Override
                public void onClick(View v) {
                    // Same pattern as the long click: tracking failures are ignored and the click
                    // always reaches handleClick.
                    try {
                        com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            });

            // 触摸
            itemView.setOnTouchListener(new View.OnTouchListener() {
                public boolean handleTouch(View v, MotionEvent event) {
                    if (listener != null) {
                        listener.onItemTouch(v, position, item, event);
                    }
                    // Returning false lets the view keep processing the event, so click and
                    // long-click detection still work alongside onItemTouch.
                    return false;
                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        com.zaltatro.common.datacollect.DataCollector.getInstance().trackTouch(v, event);
                    } catch (Throwable e) {
                    }
                    return handleTouch(v, event);
                }
            });
        }
    }

    public TabViewHolder createTabViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.a0y, parent, false);
        return new TabViewHolder(view);
    }

    public void bindTabViewHolder(TabViewHolder holder, int position) {
        // Without a list there is nothing to bind; getItemCount reports 0 in that case.
        if (channelItems == null) {
            return;
        }
        ClassifyMoreHolder tabItemEntity = channelItems.get(position);
        // A null entry is only logged, and holder.bind is skipped for it.
        if (tabItemEntity != null) {
            holder.bind(tabItemEntity, position);
        } else {
            DebugLog.debug("setChildViewStyle", "tabItemEntity == null =========================================");
        }
    }

}
