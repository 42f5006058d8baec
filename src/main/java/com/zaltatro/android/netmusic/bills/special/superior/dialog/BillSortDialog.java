/*
 * Builds a sort dialog with three options and marks the one that matches the current sort type. A
 * tap calls the matching SortListener method and then closes the dialog. The sort type is fixed at
 * construction and is read only to choose which indicator and option text are shown as selected.
 */
package com.zaltatro.android.netmusic.bills.special.superior.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.widget.SkinBaseCommonText;

public class BillSortDialog extends BaseFragmentDialog implements View.OnClickListener {
    private SortListener listener;
    private TextView titleView = (TextView) getTitleArea().findViewById(R.id.we);
    private View bodyView;

    /**
     * Set once in the constructor; only the values 0, 4 and 5 match an option.
     */
    private int sortType;

    public BillSortDialog(Context context, int sortType, SortListener listener) {
        super(context);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        // The body is inflated before highlightSortButton and bindOption, which both look up views
        // in it.
        bodyView = getLayoutInflater().inflate(R.layout.bbt, null);
        addBodyViews(new View[]{bodyView});


        this.listener = listener;
        this.sortType = sortType;

        // Sort type 0 marks jd0, 5 marks jd6 and 4 marks jd3. For example, type 4 shows indicator
        // jd5 and selects the text of jd3.
        highlightSortButton();

        bindOption(bodyView, R.id.jd0, sortType == 0);
        bindOption(bodyView, R.id.jd6, sortType == 5);
        bindOption(bodyView, R.id.jd3, sortType == 4);

        setTitleText("排序方式");
    }

    // Sort types 4 and 5 have their own indicator; every other type uses the first one.
    public void highlightSortButton() {
        ImageButton indicatorView = null;

        switch (sortType) {
            default:
                indicatorView = (ImageButton) bodyView.findViewById(R.id.jd2);
                break;
            case 5:
                indicatorView = (ImageButton) bodyView.findViewById(R.id.jd8);
                break;
            case 4:
                indicatorView = (ImageButton) bodyView.findViewById(R.id.jd5);
                break;
        }

        if (indicatorView != null) {
            indicatorView.setVisibility(View.VISIBLE);
            indicatorView.setSelected(true);
        }
    }

    /**
     * Registers the click and, when the first child is a SkinBaseCommonText, sets its selected
     * state. Other children are left as they are.
     */
    private void bindOption(View holder, int resId, boolean select) {
        RelativeLayout layout = (RelativeLayout) holder.findViewById(resId);
        layout.setOnClickListener(this);
        if (layout.getChildCount() > 0) {
            View itemText = layout.getChildAt(0);
            if (itemText != null  && itemText instanceof SkinBaseCommonText) {
                ((SkinBaseCommonText) itemText).setViewSelected(select);
            }
        }
    }

    /**
     * Options map to callbacks by id: jd0 first, jd6 second, jd3 third. Any tap closes the dialog,
     * even with no listener, so the shown selection is never updated in place.
     */
    public void handleClick(View view) {
        if (listener != null) {
            int id = view.getId();

            switch (id) {
                case R.id.jd0:
                    listener.onFirstOption();
                    break;
                case R.id.jd6:
                    listener.onSecondOption();
                    break;
                case R.id.jd3:
                    listener.onThirdOption();
                    break;
            }
        }
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    protected View createTitleArea() {
        return getLayoutInflater().inflate(R.layout.gb, null);
    }

    public void setTitleText(CharSequence s) {
        titleView.setText(s);
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
            // click tracking must never keep the click from being handled
        }
        handleClick(v);
    }

    public interface SortListener {
        public void onFirstOption();
        public void onSecondOption();
        public void onThirdOption();
    }
}
