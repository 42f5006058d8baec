/*
 * Shows a grid of items with a joined count and lets the user pick each item's audio channel. A
 * DeviceSyncPresenter is bound in onCreate and started in onActivityCreated, and showPage and
 * showItems are the view callbacks that fill the count text and the grid. Tapping a grid item
 * opens a dialog with a five-option list for items of type 1 and a four-option list otherwise.
 * Picking an option forwards the row and the chosen channel code to the presenter and redraws the
 * grid. The presenter is released in onDestroy.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.List;

@FragmentId(value = 837337119)
public class MultiRoomChannelFragment extends DelegateFragment implements MultiRoomContract.MultiRoomView {

    private TextView countText;
    /**
     * Set by onCreate or by setPresenter, whichever runs last. onActivityCreated calls start on
     * it, so a presenter must be bound before then.
     */
    private MultiRoomContract.ItemListener presenter;
    private RecyclerView recyclerView;
    private RoomListAdapter adapter;
    private RoomListAdapter.OnItemSelectListener channelClickListener = new RoomListAdapter.OnItemSelectListener() {
        @Override
        public void onItemSelected(int index, int value) {
            // Item 0 can be changed without a connected playback service. Any other item needs a
            // connection; without one only a toast is shown and no dialog opens.
            if (index != 0 && !PlaybackServiceUtil.isServiceConnected()) {
                showToast("服务已断开，请检查网络");
                return;
            }
            showChannelPicker(index, value);
        }
    };

    @Override
    public void setPresenter(MultiRoomContract.ItemListener presenter) {
        bindPresenter(presenter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindPresenter(new DeviceSyncPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ct4, container, false);
        countText = ((TextView) view.findViewById(R.id.dzy));
        recyclerView = (RecyclerView) view.findViewById(R.id.c39);
        final int rowCount = 4;
        GridLayoutManager layout = new GridLayoutManager(getContext(), rowCount);
        recyclerView.setLayoutManager(layout);
        // Adds 30dp below every grid item on top of the default offsets.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = DisplayUtils.dipToPx(30.0F);
            }
        });
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        enableRxLifeDelegate();
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setTitle((CharSequence) "声道设置");
        getTitleDelegate().setBackgroundColor(getContext().getResources().getColor(R.color.a44));
        // Called last, after the title and Rx-lifecycle delegates are set up.
        presenter.start();
    }

    @Override
    public void showPage(int count) {
        countText.setText("已加入" + count + "人");
    }


    @Override
    public void showItems(List<EffectHelper.EffectItem> items) {
        // Builds a fresh adapter on each call, so every update replaces the whole list while the
        // same channel listener is kept.
        this.adapter = new RoomListAdapter(items, channelClickListener);
        this.recyclerView.setAdapter(adapter);
    }

    /**
     * row indexes the grid adapter and channelCode is the item's current channel value. The list
     * position to check is derived from the code, and each tap sends the chosen code, not the
     * position, to the presenter.
     */
    private void showChannelPicker(final int row, int channelCode) {
        final boolean isDual = this.adapter.getItem(row).getType() == 1;
        final com.zaltatro.android.app.eq.widget.MultiRoomDialog dialog = new com.zaltatro.android.app.eq.widget.MultiRoomDialog(getContext(), R.style.ay);
        dialog.setCanceledOnTouchOutside(true);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.ct2, null);
        dialog.setContentView(contentView);
        contentView.findViewById(R.id.dzm).setOnClickListener(new View.OnClickListener() {
            public void dismissDialog(View v) {
                dialog.dismiss();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // tracking failures are ignored
                }
                dismissDialog(v);
            }
        });
        ListView listView = (ListView) contentView.findViewById(R.id.c39);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        int selectedIndex;
        int[] channelCodes;
        // the list position of the current channel depends on the option set shown
        if (isDual) {
            // Positions map to codes 4, 2, 0, 1, 3, and toDualChannelCode inverts this: code 1
            // gives position 3, whose code is 1. Codes outside 0 to 3, such as 4, land on position
            // 0, whose code is 4.
            channelCodes = new int[]{4, 2, 0, 1, 3};
            selectedIndex = toDualChannelCode(channelCode);
        } else {
            // Positions map to codes 2, 0, 1, 3, and toSingleChannelCode inverts this after
            // EffectHelper.normalizeIndex: code 2 gives position 0, whose code is 2. Values
            // outside 0 to 3 also land on position 0.
            channelCodes = new int[]{2, 0, 1, 3};
            selectedIndex = toSingleChannelCode(EffectHelper.normalizeIndex(channelCode));
        }
        ChannelAdapter adapter = new ChannelAdapter(channelCodes);
        listView.setAdapter(adapter);
        // In single-choice mode ListView calls setChecked on Checkable row views, and that is how
        // ChannelItemView marks the current channel.
        listView.setItemChecked(selectedIndex, true);
        // Final copy for the listener below, where the click parameter named adapter would
        // otherwise hide this local.
        final ChannelAdapter capturedAdapter = adapter;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapter, View view, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(adapter, view, position, id);
                } catch (Throwable e) {
                    // tracking failures are ignored
                }
                int code = capturedAdapter.getChannelCode(position);
                presenter.onItemChanged(row, code);
                // Rebinds the grid after the presenter update. The dialog is not dismissed here;
                // it closes through its close view or an outside touch.
                MultiRoomChannelFragment.this.adapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }


    public void bindPresenter(MultiRoomContract.ItemListener presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases whichever presenter is bound and skips the call when none is set.
        if (this.presenter != null) {
            presenter.release();
        }
    }

    @Override
    public int getStatusBarActionType() {
        return 2;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * Returns a position in the four-option list, not a channel code; see the example above the
     * four-option array.
     */
    private int toSingleChannelCode(int channel) {
        int code;
        switch (channel) {
            case 0:
                code = 1;
                break;
            case 1:
                code = 2;
                break;
            case 2:
                code = 0;
                break;
            case 3:
                code = 3;
                break;
            default:
                code = 0;
        }
        return code;
    }

    /**
     * Returns a position in the five-option list, not a channel code; see the example above the
     * five-option array.
     */
    private int toDualChannelCode(int channel) {
        int code;
        switch (channel) {
            case 0:
                code = 2;
                break;
            case 1:
                code = 3;
                break;
            case 2:
                code = 1;
                break;
            case 3:
                code = 4;
                break;
            default:
                code = 0;
        }
        return code;
    }

    /**
     * Backs the dialog list with a fixed array of channel codes. The position is both the item id
     * and the index into the array.
     */
    private static class ChannelAdapter extends BaseAdapter {

        private int[] channelCodes;

        public ChannelAdapter(int[] channelCodes) {
            this.channelCodes = channelCodes;
        }

        @Override
        public int getCount() {
            return channelCodes.length;
        }

        public Integer getChannelCode(int position) {
            return channelCodes[position];
        }

        @Override
        public Object getItem(int position) {
            return getChannelCode(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new row on every call instead of reusing convertView, so each row starts
            // unchecked before ListView applies the checked state.
            ChannelItemView view = new ChannelItemView(parent.getContext());
            int code = getChannelCode(position);
            String label = EffectHelper.getLabel(code);
            view.titleView.setText(label);
            return view;
        }
    }

    /**
     * Row view that reports its checked state through Checkable so that ListView choice mode can
     * drive it.
     */
    private static class ChannelItemView extends RelativeLayout implements Checkable {

        private boolean checked;
        private TextView titleView;
        private ImageView iconView;

        public ChannelItemView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.ct3, this);
            titleView = (TextView) findViewById(R.id.dzj);
            iconView = (ImageView) findViewById(R.id.mss);
        }

        @Override
        public void setChecked(boolean checked) {
            // Does nothing when the state is unchanged. Because checked starts false, a new row
            // keeps its layout's look until it is first checked.
            if (this.checked == checked) return;
            this.checked = checked;
            if (checked) {
                titleView.setTextColor(Color.parseColor("#b69dff"));
                iconView.setImageResource(R.drawable.e_g);
            } else {
                titleView.setTextColor(Color.WHITE);
                iconView.setImageDrawable(null);
            }
        }

        @Override
        public boolean isChecked() {
            return this.checked;
        }

        @Override
        public void toggle() {
            this.setChecked(!checked);
        }
    }
}
