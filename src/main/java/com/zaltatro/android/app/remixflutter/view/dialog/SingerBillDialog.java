/*
 * Lists a singer's bills in a vertical RecyclerView inside an untitled dialog and reports the
 * tapped one to OnBillSelectedListener. The constructor stores the list and calls initList, which
 * sizes the list and attaches the adapter. initList uses recyclerView, which onCreateBodyViews
 * assigns, so that body must already be built when the constructor body runs. Tapping a row tracks
 * the click, passes the bill on, and dismisses.
 */
package com.zaltatro.android.app.remixflutter.view.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.netmusic.bills.singer.entity.SingerBill;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.base.BaseDialog;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

/**
 * 选择歌手的歌单
 */
public class SingerBillDialog extends BaseDialog implements View.OnClickListener {

    private final Activity activity;
    private List<SingerBill> bills;
    private RecyclerView recyclerView;
    /**
     * Package-level so the adapter's click handler can read it; with a null listener, taps neither
     * report nor dismiss.
     */
    OnBillSelectedListener listener;

    public SingerBillDialog(Activity activity, OnBillSelectedListener listener, List<SingerBill> bills) {
        super(activity);
        setTitleVisible(false);
        this.activity = activity;
        this.listener = listener;
        this.bills = bills;
        initList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goneBottomDivider();
        goneTitleDivider();
        findViewById(R.id.b63).setVisibility(View.GONE);
    }

    public interface OnBillSelectedListener {
        void onBillSelected(SingerBill bill);
    }

    /**
     * Returns early when CollectionUtils reports bills as not non-empty, leaving the list without
     * an adapter or adjusted height.
     */
    private void initList() {
        if (!CollectionUtils.isNotEmpty(bills)) {
            return;
        }
        adjustHeight(bills.size());
        BillAdapter billAdapter = new BillAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(billAdapter);
    }

    /**
     * Height is 48dp per row, capped at 300dp. For example, 5 bills give 240dp, while 8 bills
     * would give 384dp and are capped to 300dp. Each factor is converted to pixels before
     * multiplying.
     */
    private void adjustHeight(int size) {

        int maxHeight = DisplayUtil.dip2px(activity, 300.0F);//最大高度
        int height = size * DisplayUtil.dip2px(activity, 48.0F);//默认高度
        if (height >= maxHeight) {
            height = maxHeight;
        }

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                height);
        recyclerView.setLayoutParams(p);
    }

    private class BillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BillViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.c_t, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            BillViewHolder billViewHolder = (BillViewHolder) holder;
            // Cover URLs carry a {size} placeholder that is replaced with 100 before Glide loads
            // them; the fgz drawable shows until the image arrives.
            String url = bills.get(position).coverUrl;
            url = url.replace("{size}", "100");
            com.bumptech.glide.Glide.with(activity).load(url).placeholder(R.drawable.fgz)
                    .into(billViewHolder.avatarView);
            billViewHolder.titleView.setText(bills.get(position).name);
            // A new click listener is attached on every bind, replacing the one from the holder's
            // previous position, so each tap uses the position captured for this bind.
            billViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onItemClick(View v) {
                    if (listener != null) {
                        listener.onBillSelected(bills.get(position));
                        dismiss();
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onClick(v);
                    } catch (Throwable unused) {
                    }
                    onItemClick(v);
                }
            });
        }

        @Override
        public int getItemCount() {
            return bills.size();
        }

        private class BillViewHolder extends RecyclerView.ViewHolder {

            CircleImageView avatarView;
            TextView titleView;

            public BillViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.lo9);
                avatarView = (CircleImageView) itemView.findViewById(R.id.lo8);
            }
        }
    }

    /**
     * Inflates the body and keeps its RecyclerView so that initList and adjustHeight can size and
     * fill it.
     */
    @Override
    protected View[] onCreateBodyViews() {
        View root = getLayoutInflater().inflate(R.layout.cal, null);
        recyclerView = (RecyclerView) root.findViewById(R.id.lrj);
        return new View[]{root};
    }

    @Override
    public void onClick(View v) {

    }
}
