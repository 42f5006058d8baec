/*
 * Shows the periods handed in by the caller as a list in a dialog and reports the row the user
 * taps. The constructor stores the list, picks the row whose id matches the current id, builds the
 * dialog's header and list body, and binds a PeriodAdapter to the list. Tapping a row moves the
 * adapter's highlight and passes that period to the listener. The picker does not close the dialog
 * after a pick; the caller decides when to call dismiss. show and dismiss work on the dialog built
 * in the constructor.
 */
package com.zaltatro.android.netmusic.bills.special.superior.ui.header;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.entity.PlaylistWithGlobal;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.msgcenter.activity.adapter.BaseMessageAdapter;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

/**
 * 刊期选择弹窗
 * - 数据由外部传入；点击后通过回调通知外部切换
 */
public class PeriodPicker {

    public interface OnPeriodSelectListener {
        void onPeriodSelected(PlaylistWithGlobal.MultiGlobal period);
    }

    private Activity activity;
    private BaseFragmentDialog dialog;
    private ListView listView;
    private PeriodAdapter adapter;
    /**
     * Height in pixels given to the list when there are more periods than fit on screen; the
     * constructor sets it to a whole number of 45dp rows plus 25dp.
     */
    private int listHeight = 0;
    /**
     * Number of 45dp rows that fit in 55% of the screen height. setupList compares the period
     * count against it.
     */
    private int visibleCount;
    /**
     * Row highlighted when the list is first bound. Row clicks update only the adapter's copy of
     * this value.
     */
    private int selectedIndex = 0;

    private List<PlaylistWithGlobal.MultiGlobal> periods;
    public OnPeriodSelectListener listener;

    public PeriodPicker(Activity activity, List<PlaylistWithGlobal.MultiGlobal> periods, String currentGlobalType) {
        this.activity = activity;
        // Worked example: a 2000px screen at 3x density gives 2000*55/100 = 1100. With 45dp =
        // 135px that is 1100/135 = 8 rows, so listHeight = 8*135 + 75 = 1155. The integer division
        // drops the partial row, so the list ends on a row boundary.
        listHeight = DisplayUtils.getScreenHeight(activity) * 55 / 100;
        visibleCount = listHeight / DisplayUtils.dpToPx(45.0f);
        listHeight = visibleCount * DisplayUtils.dpToPx(45.0f) + DisplayUtils.dpToPx(25.0f);
        this.periods = periods;
        // This call comes before setupList, so the adapter is still null here. Only selectedIndex
        // is stored, and setupList hands it to the adapter.
        selectPeriodById(currentGlobalType);
        dialog = new BaseFragmentDialog(activity);
        dialog.setTitleView(createHeaderView());
        dialog.setBodyView(createListView());
        // A pick is made by tapping a row, so the dialog shows no button bar.
        dialog.goneButtonArea();
        // Must run after createListView, because it binds to the listView field that
        // createListView assigns.
        setupList();
    }

    /**
     * 按期数ID选中对应期数
     */
    public void selectPeriodById(String globalCollectionId) {
        // An empty list or an empty id keeps the current selection. If no id matches,
        // selectedIndex keeps its old value, which is 0 on first use.
        if (!CollectionUtils.isEmpty(periods) && !TextUtils.isEmpty(globalCollectionId)) {
            for (int i = 0; i < periods.size(); i++) {
                PlaylistWithGlobal.MultiGlobal p = periods.get(i);
                if (TextUtils.equals(globalCollectionId, p.global_collection_id)) {
                    selectedIndex = i;
                    break;
                }
            }
            // When called after construction, this repaints the rows so the new highlight shows at
            // once.
            if (adapter != null) {
                adapter.setSelectedIndex(selectedIndex);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private View createHeaderView() {
        View headerView = LayoutInflater.from(activity).inflate(R.layout.hq, null);
        TextView textView = headerView.findViewById(R.id.yt);
        textView.setText("期数选择");
        return headerView;
    }

    private View createListView() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.aqt, null);
        listView = contentView.findViewById(R.id.hzg);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable r) {
                }
                // Positions outside the periods list are ignored, so no highlight or callback
                // happens for them.
                if (position < 0 || position >= periods.size()) {
                    return;
                }
                // Only the adapter's highlight changes here, and the dialog stays open.
                adapter.setSelectedIndex(position);
                adapter.notifyDataSetChanged();

                if (listener != null) {
                    listener.onPeriodSelected(periods.get(position));
                }
            }
        });
        return contentView;
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setupList() {
        adapter = new PeriodAdapter(activity);
        adapter.setData(periods);
        adapter.setSelectedIndex(selectedIndex);

        listView.setAdapter(adapter);

        // The list gets a fixed height only when there are more rows than visibleCount; with fewer
        // rows it keeps the size from its layout.
        if (periods.size() > visibleCount) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, listHeight);
            listView.setLayoutParams(params);
        }
    }

    public void setOnPeriodSelectListener(OnPeriodSelectListener listener) {
        this.listener = listener;
    }

    public void dismiss() {
        if (dialog == null) {
            return;
        }

        dialog.dismiss();
    }

    public void show() {
        if (dialog == null) {
            return;
        }

        dialog.show();
    }

    /**
     * Binds one row per period and colours the selected row apart from the rest. Its selectedIndex
     * is separate from the picker's field.
     */
    class PeriodAdapter extends BaseMessageAdapter<PlaylistWithGlobal.MultiGlobal> {

        private Context context;
        private int selectedIndex;

        public PeriodAdapter(Activity activity) {
            super(activity);
            this.context = activity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.aqs, parent, false);
            }
            TextView titleView = (TextView) ViewHolderUtils.get(convertView, R.id.cic);

            TextView sortView = (TextView) ViewHolderUtils.get(convertView, com.zaltatro.common.R.id.sort);

            PlaylistWithGlobal.MultiGlobal period = getItem(position);

            // The sort number is wrapped in fixed text before and after it to form the row's
            // period label.
            sortView.setText("第" + period.sort + "期");

            // The title falls back from title to periodical_date; if both are empty the row shows
            // an empty title.
            String title = "";

            if (!TextUtils.isEmpty(period.title)) {
                title = period.title;
            } else if (!TextUtils.isEmpty(period.periodical_date)) {
                title = period.periodical_date;
            }

            titleView.setText(title);

            // Colours are read from the skin each time a row is bound, so rows bound after a skin
            // change use the new colours.
            int primaryColor = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
            int secondaryColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);

            if (position == selectedIndex) {
                sortView.setTextColor(primaryColor);
                titleView.setTextColor(primaryColor);
            } else {
                sortView.setTextColor(secondaryColor);
                titleView.setTextColor(secondaryColor);
            }

            return convertView;
        }

        public void setSelectedIndex(int position) {
            this.selectedIndex = position;
        }
    }
}
