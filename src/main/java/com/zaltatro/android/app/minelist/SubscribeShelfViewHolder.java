/*
 * Header row showing a label with a count and one entry button that opens MyProgramMgrFragment.
 * The constructor finds both views and sets this holder as the button's listener. onClick tracks
 * the tap and passes it to handleClick.
 */
package com.zaltatro.android.app.minelist;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.program.nav.MyProgramMgrFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.widget.SkinBasicTransBtn;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class SubscribeShelfViewHolder extends KGRecyclerView.ViewHolder implements View.OnClickListener {
    private TextView titleText;
    private SkinBasicTransBtn entryButton;
    private DelegateFragment fragment;

    public SubscribeShelfViewHolder(View parent, DelegateFragment fragment) {
        super(parent);
        this.fragment = fragment;
        this.titleText = (TextView) parent.findViewById(R.id.iem);
        this.entryButton = (SkinBasicTransBtn) parent.findViewById(R.id.ien);
        this.entryButton.setColorAlpha(0.5f);
        this.entryButton.setOnClickListener(this);
    }

    /**
     * The label is a fixed prefix, a space and cardData.count; a count of 0 is still printed.
     */
    public void bind(ChildData cardData, int position) {
        titleText.setText("\u8ba2\u9605\u4e66\u67b6 " + cardData.count);
    }

    /**
     * Opens the manager page only when DisplayUtils.checkAvailable passes for the view's context;
     * otherwise the tap does nothing.
     */
    public void handleClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ien) {
            boolean isAvailable = DisplayUtils.checkAvailable(v.getContext());
            if (isAvailable) {
                fragment.startFragment(MyProgramMgrFragment.class, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

    /**
     * Adapter entry point; data must be a ChildData, or the cast throws.
     */
    @Override
    public void refresh(Object data, int position) {
        bind((ChildData) data, position);
    }
}
