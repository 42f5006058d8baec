/*
 * Shows a list of AdItem entries in a dialog. Each row shows the singer name and starts a pulse
 * view. The constructor sizes the ListView from the entry count, and the adapter gives the last
 * row extra bottom margin only when the list is long enough to scroll. Clicks reach the caller
 * through OnLiveEntryClickListener. That listener is set with setOnLiveEntryClickListener after
 * construction, and the adapter keeps it for every row it binds.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.player.domain.live.entity.AdItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.base.BaseDialog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;

import java.util.List;

public class LiveEntryListDialog extends BaseDialog {

    /**
     * entries must be non-null, since its size drives the list height. The adapter is created
     * here, so it is never null afterwards.
     */
    public LiveEntryListDialog(Context context, List<AdItem> entries) {
        super(context);
        View view = getLayoutInflater().inflate(R.layout.brv, null);
        addBodyViews(new View[]{});
        entryList = (ListView) view.findViewById(R.id.x5);
        entryList.setClickable(true);
        entryAdapter = new LiveEntryAdapter(context);
        entryAdapter.setData(entries);
        entryList.setAdapter(entryAdapter);
        // Up to four rows, the height is 68dp per row plus a 28dp bottom gap. For example, 3
        // entries give 3*68+28 = 232dp, and 4 give 300dp.
        if (entries.size() <= 4) {
            entryList.getLayoutParams().height = DisplayUtil.dip2px(KGCommonApplication.getContext(), 68) * entries.size()
                    + DisplayUtil.dip2px(KGCommonApplication.getContext(), 28);
        } else {
            // Five or more rows are capped at 308dp, and the list scrolls. The 28dp gap then comes
            // from the last row's margin in getView.
            entryList.getLayoutParams().height = DisplayUtil.dip2px(KGCommonApplication.getContext(), 308);
        }

        setCanceledOnTouchOutside(true);
        setTitleVisible(false);
        goneBodyDivider();
        setupDialogStyle();
        configWindow(context);
    }

    private ListView entryList;
    private LiveEntryAdapter entryAdapter;

    /**
     * Call after construction. It only forwards the listener to the adapter.
     */
    public void setOnLiveEntryClickListener(OnLiveEntryClickListener clickListener) {
        if (entryAdapter != null) {
            entryAdapter.setItemClickListener(clickListener);
        }
    }

    /**
     * Receives the tapped row's root view and the AdItem bound at that position.
     */
    public interface OnLiveEntryClickListener {
        void onItemClick(View item, AdItem entry);
    }

    /**
     * Binds AdItem rows from the inherited mDatas list. Views are reused through a holder kept in
     * each row's tag.
     */
    public static class LiveEntryAdapter extends AbstractKGAdapter<AdItem> {
        private Context context;
        private OnLiveEntryClickListener itemClickListener;

        public void setItemClickListener(OnLiveEntryClickListener listener) {
            itemClickListener = listener;
        }

        public LiveEntryAdapter(Context context) {
            this.context = context;
        }

        /**
         * A recycled convertView keeps its holder in the tag, so the child views are looked up
         * only once per inflated row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LiveEntryViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.a0h, parent, false);
                viewHolder = new LiveEntryViewHolder(context, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (LiveEntryViewHolder) convertView.getTag();
            }
            final LiveEntryViewHolder finalViewHolder = viewHolder;
            // The click listener is replaced on every bind, so a recycled row reports its current
            // position and not the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A failure in click collection is swallowed so the item listener still runs.
                    try {
                        DataCollector.getInstance().collectClick(v);
                    } catch (Throwable e) {
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(finalViewHolder.itemView, getItem(position));
                    }
                }
            });

            // Matches the constructor's sizing. Only when there are more than four rows does the
            // last row get the 28dp bottom margin that the fixed-height list lacks.
            if (mDatas.size() > 4 && position == mDatas.size() - 1) {
                if (viewHolder.bottomLimitedFreeIcon.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    //最后一行底部加高
                    ((LinearLayout.LayoutParams) viewHolder.bottomLimitedFreeIcon.getLayoutParams()).bottomMargin
                            = DisplayUtil.dip2px(KGCommonApplication.getContext(), 28);
                }
            } else {
                // Recycled rows may still carry the 28dp margin from being the last row, so every
                // other row is reset to 0.
                if (viewHolder.bottomLimitedFreeIcon.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    //恢复为0
                    ((LinearLayout.LayoutParams) viewHolder.bottomLimitedFreeIcon.getLayoutParams()).bottomMargin
                            = 0;
                }
            }
            // Row text comes from singerName, and the pulse view is started on every bind.
            AdItem data = getItem(position);
            viewHolder.bottomFlagIcon.setText(data.singerName);
            viewHolder.bottomChargeIcon.start();
            return convertView;
        }

        /**
         * Holds the row root and the three child views found by id when the row is first inflated.
         */
        public static class LiveEntryViewHolder {
            public Context context;
            public View itemView;
            public View bottomLimitedFreeIcon;
            public TextView bottomFlagIcon;
            public LivePulseView bottomChargeIcon;

            public LiveEntryViewHolder(Context context, View root) {
                this.context = context;
                itemView = root;
                bottomLimitedFreeIcon = ViewHolderUtils.findView(itemView, R.id.gbm);
                bottomFlagIcon = (TextView) ViewHolderUtils.findView(itemView, com.zaltatro.common.R.id.tv_singer);
                bottomChargeIcon = (LivePulseView) ViewHolderUtils.findView(itemView, R.id.g11);
            }
        }
    }

}
