/*
 * A dialog listing pick items in a list exactly tall enough for all rows, each showing an icon, a
 * title, an optional count and a check mark when selected. Tapping a row optionally saves the
 * item's type for currentId in CloudPlaylistPrefs, passes the type to the callback, and closes the
 * dialog. When checkCurrent is true, the selected row is read back from those prefs at bind time,
 * so the saved choice shows as checked the next time a dialog with the same id is opened. setItems
 * and setItemValues update the adapter's data later and refresh the list.
 */
package com.zaltatro.android.mymusic.playlist.widget;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.mymusic.CloudPlaylistPrefs;

import java.util.ArrayList;
import java.util.List;

public class TrackPickDialog extends BaseFragmentDialog {
    private View contentView;
    private KGRecyclerView recyclerView;
    private PickAdapter adapter;

    public TrackPickDialog(DelegateFragment fragment, ArrayList<PickItem> items,
                           boolean checkCurrent, long currentId, final PlaylistActions.TripleValueCallback callback) {
        super(fragment.getContext());
        contentView = getLayoutInflater().inflate(R.layout.b2z, null, false);
        recyclerView = (KGRecyclerView) contentView.findViewById(R.id.ivc);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                this.recyclerView.getLayoutParams();
        // The list height is the item count times the dialog row height, so, for example, 2 items
        // take two rows and the list never scrolls.
        params.height = items.size() * getContext().getResources().
                getDimensionPixelOffset(com.zaltatro.common.R.dimen.dialog8_row_height);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        adapter = new PickAdapter(fragment, items, checkCurrent, currentId);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {

            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable ignored) {
                }
                selectItem(parent, view, position, id);
            }

            // pickItem.songId was set to currentId when the row was bound, so the saved choice is
            // keyed by currentId.
            public void selectItem(KGRecyclerView parent, View view, int position, long id) {
                PickItem pickItem = adapter.getItem(position);
                if (checkCurrent) {
                    CloudPlaylistPrefs.getInstance().setSplitPlaylistCount(pickItem.songId, pickItem.type);
                }
                callback.onSelected(pickItem.type, checkCurrent, currentId);
                // The dialog closes only after the callback returns.
                TrackPickDialog.this.dismiss();
            }
        });
        initContentArea();
        setContentBody(contentView);
        // The close button is optional in this layout; if present, it is hidden, so closing
        // happens by tapping a row or through the base dialog.
        View closeBtn = findViewById(R.id.b63);
        if (closeBtn != null) {
            closeBtn.setVisibility(View.GONE);
        }
    }

    public void setItems(ArrayList<PickItem> list) {
        if (this.adapter != null) {
            this.adapter.setData(list);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only type 1 gets playlistCount and type 2 gets songsCount; items of any other type keep
     * their counts.
     */
    public void setItemValues(int songsCount, int playlistCount) {
        if (this.adapter != null) {
            for (PickItem item : this.adapter.getDatas()) {
                switch (item.type) {
                    case 1:
                        (item).count = playlistCount;
                        break;
                    case 2:
                        (item).count = songsCount;
                        break;
                }
            }
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected View createTitleArea() {
        return getLayoutInflater().inflate(R.layout.b31, null);
    }

    /**
     * checkable and songId are overwritten by the adapter on each bind, and selected is recomputed
     * from prefs when checkable is true.
     */
    public static class PickItem {
        public int iconRes;
        public int type;
        public int titleRes;
        public long count;
        public boolean selected;
        public boolean checkable;
        public long songId;

        public PickItem(int type, int iconRes, int titleRes, int count) {
            this.type = type;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.count = count;
        }
    }

    private class PickAdapter extends AbstractKGRecyclerAdapter<PickItem> {
        private DelegateFragment fragment;
        private LayoutInflater inflater;
        private boolean checkable;
        private long currentId;

        public PickAdapter(DelegateFragment fragment, List<PickItem> playlist, boolean checkable, long currentId) {
            this.fragment = fragment;
            inflater = fragment.getLayoutInflater();
            this.checkable = checkable;
            this.currentId = currentId;
            setData(playlist);
        }

        @Override
        public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup viewGroup, int position) {
            View view = inflater.inflate(R.layout.b30, null);
            ItemViewHolder vh = new ItemViewHolder(view);
            return vh;
        }

        /**
         * The adapter's flags are copied onto the item before binding, because bindItem reads them
         * from the item itself.
         */
        @Override
        public void onBoundViewHolder(KGRecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder != null) {
                PickItem pickItem = getItem(position);
                pickItem.checkable = checkable;
                pickItem.songId = currentId;
                viewHolder.refresh(pickItem, position);
            }
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }
    }

    public class ItemViewHolder extends KGRecyclerView.ViewHolder {
        private TextView titleView;
        private TextView countView;
        private ImageView iconView;
        private ImageView checkView;

        public ItemViewHolder(View view) {

            super(view);
            iconView = (ImageView) view.findViewById(com.tencent.talvarix.R.id.icon);
            checkView = (ImageView) view.findViewById(R.id.azc);
            titleView = (TextView) view.findViewById(com.tencent.talvarix.R.id.title);
            countView = (TextView) view.findViewById(R.id.ivd);
        }

        public void refresh(Object data, int position) {
            PickItem pickItem = (PickItem) data;
            bindItem(pickItem, position);
        }

        public void bindItem(PickItem pickItem, int position) {
            // When checkable, the row is selected if its type equals the value saved for songId;
            // otherwise the item's own selected flag stays as it was.
            pickItem.selected = pickItem.checkable ? pickItem.type == CloudPlaylistPrefs.getInstance()
                    .getSplitPlaylistCount(pickItem.songId) : pickItem.selected;
            Drawable drawable = contentView.getResources().getDrawable(pickItem.iconRes);
            drawable.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().
                    getColor(SkinColorType.COMMON_WIDGET)));
            iconView.setImageDrawable(drawable);
            checkView.setVisibility(pickItem.selected ? View.VISIBLE : View.GONE);
            titleView.setText(TrackPickDialog.this.mContext.getString(pickItem.titleRes));
            // A count of 0 shows as empty text; any other count shows as its number.
            countView.setText(String.valueOf(pickItem.count == 0 ? "" : pickItem.count));
            // Selected rows use the widget color for both title and count; other rows use the
            // primary text color.
            int color = pickItem.selected ? SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET) :
                    SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
            titleView.setTextColor(color);
            countView.setTextColor(color);
        }
    }
}
