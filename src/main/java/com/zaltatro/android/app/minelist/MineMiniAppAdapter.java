/*
 * Supplies the cells for the horizontal mini-app row: a fixed spacer at position 0 followed by one
 * icon-and-name cell for each bean in the list. getCount adds one for the spacer, getItemType
 * marks position 0 as type 0, and onBoundViewHolder binds only type-1 cells, using index position
 * minus one. The list comes in through setData and is held by reference, and the click handler in
 * the row's holder reads it back through getData. Item cells load their icons with Glide and
 * shorten long names before showing them.
 */
package com.zaltatro.android.app.minelist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.playlist.MineMiniAppManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.List;

public class MineMiniAppAdapter extends KGRecyclerView.Adapter {

    private DelegateFragment fragment;
    private List<MineMiniAppManager.MineMiniDataBean> data;
    /**
     * Taken from the fragment once in the constructor and used for inflation, the header view and
     * Glide, so the fragment must already have a context when the adapter is built.
     */
    private Context context;


    public MineMiniAppAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getContext();
    }

    private MineMiniAppManager.MineMiniDataBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // Type 0 only ever comes from position 0, see getItemType.
        if (viewType == 0) {
            return new HeaderViewHolder(createHeaderView(context));
        }
        return new ItemViewHolder(
                LayoutInflater.from(context).inflate(R.layout.apr, null));
    }

    private View createHeaderView(Context context) {
        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        // The header is an empty view 10dp wide and 85dp tall; it works as a leading gap before
        // the first icon.
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(KGApplication.getContext(), 10.0F),
                DisplayUtils.dpToPx(KGApplication.getContext(), 85.0F)));
        return headerLayout;
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        // The header holder has nothing to bind, so only type-1 positions are refreshed; position
        // 1 shows data index 0.
        if (holder != null && getItemType(position) == 1) {
            int positionData = position - 1;
            holder.refresh(getItem(positionData), positionData);
        }
    }

    @Override
    public int getCount() {
        // One extra slot for the header; an empty list still shows the spacer alone.
        return data.size() + 1;
    }

    public void setData(List<MineMiniAppManager.MineMiniDataBean> data) {
        this.data = data;
    }

    public List<MineMiniAppManager.MineMiniDataBean> getData() {
        return data;
    }

    @Override
    public int getItemType(int position) {
        return position == 0 ? 0 : 1;
    }

    public class HeaderViewHolder extends KGRecyclerView.ViewHolder {


        public HeaderViewHolder(View itemView) {
            super(itemView);

        }
    }

    public class ItemViewHolder extends KGRecyclerView.ViewHolder {

        private CircleImageView icon;
        private TextView name;


        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = (CircleImageView) itemView.findViewById(R.id.h24);
            name = (TextView) itemView.findViewById(R.id.h25);
        }


        /**
         * Id "68" always shows a bundled drawable; other ids load their icon URL, with a
         * placeholder drawable shown until it arrives.
         */
        public void bindItem(MineMiniAppManager.MineMiniDataBean data, int posiiton) {
            super.refresh(data, posiiton);
            if ("68".equals(data.id)) {
                Glide.with(context)
                        .load(R.drawable.cey)
                        .into(icon);
            } else {
                com.bumptech.glide.Glide.with(context).load(data.icon).placeholder(R.drawable.cex).into(icon);
            }

            // With an empty or null name the TextView is left as it was, so a recycled cell can
            // still show the previous item's name.
            if (!TextUtils.isEmpty(data.name)) {
                // Names longer than four characters are cut to four and get an ellipsis, for
                // example "ABCDEFG" becomes "ABCD...". The result is written back into the bean,
                // and running it again gives the same text because the first four characters do
                // not change.
                if (data.name.length() > 4) {
                    data.name = data.name.substring(0, 4) + "...";
                }
                name.setText(data.name);
            }
        }

        @Override
        public void refresh(Object data, int position) {
            bindItem((MineMiniAppManager.MineMiniDataBean) data,
                    position);
        }
    }
}
