/*
 * Shows search-history keywords as chips in a flow layout that can be folded and unfolded, under a
 * header with edit, done and clear buttons. A presenter is bound through bindPresenter or
 * setPresenter, which attaches this view. setExpanded must then be called: it inflates the flow
 * layout and asks the presenter to load history, which comes back through showHistory. Rendering
 * and editing both write into that layout, so they need it to exist. Keyword taps go to the
 * OnHistoryItemOperateListener, while delete and clear requests go to the presenter.
 */
package com.zaltatro.android.netmusic.search.history;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.android.netmusic.search.widget.ExpandFlowLayout;
import com.zaltatro.android.netmusic.search.widget.HistoryItemLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinBasicTransText;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGTransImageView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class SearchHistoryView extends FrameLayout implements View.OnClickListener,SearchHistoryView2{
    /**
     * Chosen layout variant: true uses the expanded chip layout with 15dp header padding, false
     * the collapsed one with 18dp.
     */
    private boolean expanded;

    /**
     * Host callbacks. onHistoryWordClick receives a tapped keyword. onHistoryOperate fires after
     * any delete and when edit mode is entered. hideInputIfFocused fires on any touch of a chip's
     * text.
     */
    public interface OnHistoryItemOperateListener {
        void onHistoryWordClick(String keyword);
        void onHistoryOperate();
        void hideInputIfFocused();
    }

    private SearchHistoryPresenter presenter;
    private OnHistoryItemOperateListener operateListener;
    /**
     * Null until setExpanded inflates it, and reassigned each time setExpanded runs.
     */
    private ExpandFlowLayout historyFlowLayout;
    private TextView clearButton;
    private View editButton;
    private TextView doneButton;
    private View headerView;
    private LinearLayout historyContainer;
    /**
     * Recreated on every non-empty render and null before the first one.
     */
    private KGTransImageView foldButton;

    /**
     * Casts without checking, so any other type throws ClassCastException.
     */
    @Override
    public void bindPresenter(Object presenter) {
        setPresenter((SearchHistoryPresenter) presenter);
    }

    public SearchHistoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchHistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs from the constructor, so the header buttons exist before any presenter or listener is
     * set. All three buttons route through this view's onClick. The flow layout is not created
     * here.
     */
    private void initView() {
        inflate(getContext(), R.layout.am4, this);
        historyContainer = (LinearLayout) findViewById(R.id.hoc);
        headerView = findViewById(R.id.hod);
        TextView title = (TextView) findViewById(R.id.hoe);
        title.getPaint().setFakeBoldText(true);
        clearButton = (TextView) findViewById(R.id.hof);
        doneButton = (TextView) findViewById(R.id.hog);
        editButton = findViewById(R.id.hoh);
        clearButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    @Override
    public void showHistory(String[] history) {
        renderHistory(history);
    }

    /**
     * Attaches this view to the presenter straight away, so a null argument throws
     * NullPointerException.
     */
    public void setPresenter(SearchHistoryPresenter presenter) {
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    public void setOnHistoryItemOperateListener(OnHistoryItemOperateListener listener) {
        this.operateListener = listener;
    }
    /** While the history loads, its clear and edit buttons can't be used. */
    public void setLoading(boolean loading) {
        if (clearButton != null) {
            clearButton.setEnabled(!loading);
        }
        if (editButton != null) {
            editButton.setEnabled(!loading);
        }
    }

    /**
     * Needs a presenter already set, because it ends with loadHistory. The layout is inflated
     * first so the history the presenter delivers has a container to render into.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if(this.expanded) {
            applyExpandedLayout();
        } else {
            applyCollapsedLayout();
        }
        presenter.loadHistory();
    }

    private void applyCollapsedLayout() {
        headerView.setPadding(DisplayUtils.dp(18.0F), 0, 0, 0);
        // Inflated with attachToRoot false and then added, so historyContainer supplies the layout
        // params.
        historyFlowLayout = (ExpandFlowLayout) LayoutInflater.from(getContext()).inflate(R.layout.am5, historyContainer, false);
        historyContainer.addView(historyFlowLayout);
    }

    private void applyExpandedLayout() {
        headerView.setPadding(DisplayUtils.dp(15.0F), 0, 0, 0);
        historyFlowLayout = (ExpandFlowLayout) LayoutInflater.from(getContext()).inflate(R.layout.am6, historyContainer, false);
        historyContainer.addView(historyFlowLayout);
    }

    /**
     * Dispatches by view id. A chip's delete button removes that entry. The header buttons open
     * the clear confirmation, leave edit mode or enter edit mode.
     */
    public void handleClick(View v) {
        int id = v.getId();
        if (id == R.id.khv) {
            deleteHistoryItem(v);
        } else if (id == R.id.hof) {
            confirmClearHistory();
        } else if (id == R.id.hog) {
            setEditMode(false);
        } else if (id == R.id.hoh) {
            setEditMode(true);
        }
    }

    /**
     * Expects the view's tag to be a Pair of the chip view and its keyword; the chip is removed
     * from the layout before the presenter is told. With no tag or no presenter nothing is
     * removed, but onHistoryOperate still fires.
     */
    public void deleteHistoryItem(View v) {
        if (presenter != null) {
            Pair<View, String> pair = (Pair<View, String>) v.getTag();
            if (pair != null) {
                String keyword = pair.second;
                historyFlowLayout.removeView(pair.first);
                presenter.deleteHistory(keyword);
                presenter.deleteHistory(keyword);
            }
        }
        if (operateListener != null) {
            operateListener.onHistoryOperate();
        }
    }
    /**
     * Null or empty history hides the whole view and returns before any chips are touched.
     * Otherwise every chip and a new fold button are rebuilt from scratch.
     */
    private void renderHistory(String[] history) {
        if (history == null || history.length == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        if (historyFlowLayout != null) {
            historyFlowLayout.removeAllViews();
        }
        for (String h : history) {
            addHistoryItem(h);
        }

        // The fold button sits in a WRAP_CONTENT RelativeLayout that is handed to the flow layout
        // as its expand view, so the button's margins apply inside that wrapper.
        RelativeLayout expandView = new RelativeLayout(getContext());
        expandView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        foldButton = new KGTransImageView(getContext());
        foldButton.setImageResource(R.drawable.cbi);
        foldButton.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        foldButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        foldButton.setBackground(getFoldButtonStateDrawable());

        // The button is 28dp square with 4dp right and top margins; the 14dp corner radius of its
        // background makes it a circle.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DisplayUtils.dpToPx(getContext(), 28.0f),
                DisplayUtils.dpToPx(getContext(), 28.0f));
        params.rightMargin = DisplayUtils.dpToPx(getContext(), 4.0f);
        params.topMargin = DisplayUtils.dpToPx(getContext(), 4.0f);
        foldButton.setLayoutParams(params);

        foldButton.setOnClickListener(new View.OnClickListener() {
            // The trace label is read before toggling, so it names the action being taken: the
            // first label when the layout is currently expanded. The icon then follows the new
            // state, cas when expanded and cbi when folded.
            public void handleFoldClick(View v) {
                SearchTraceReporter.traceEvent(
                        new EasyTraceTask(EasyTraceKeys.SEARCH_HISTORY_FOLD_CLICK)
                                .setSvar1(historyFlowLayout.isExpand() ? "收起" : "展开")
                );
                historyFlowLayout.setExpand(!historyFlowLayout.isExpand());
                foldButton.setImageResource(historyFlowLayout.isExpand() ?
                        R.drawable.cas : R.drawable.cbi);
            }

            @Override
            public void onClick(View v) {
                // Click-tracking failures are swallowed so they cannot stop the fold toggle.
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                }catch (Throwable tb){}
                handleFoldClick(v);
            }
        });

        // The starting icon matches whatever expand state the flow layout already holds.
        foldButton.setImageResource(historyFlowLayout.isExpand() ?
                R.drawable.cas : R.drawable.cbi);
        expandView.addView(foldButton);
        historyFlowLayout.setExpandView(expandView);
    }

    /**
     * Fills a 14dp-radius shape with the skin's primary text color at alpha 10 out of 255, which
     * gives a faint tint. The color is read once, at render time.
     */
    private Drawable getFoldButtonStateDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DisplayUtils.dpToPx(getContext(), 14f));
        drawable.setColor(Color.TRANSPARENT);

        // 设置颜色
        int pressedColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        drawable.setColor(pressedColor);
        drawable.setAlpha(10);
        return drawable;
    }

    /**
     * Shared by every chip's text view. The keyword is read from the view tag as a String, so a
     * tag of any other type throws. When offline it only shows a toast; an empty keyword or a
     * missing listener is ignored.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void handleItemClick(View v) {
            if (!EnvManager.isOnline()) {
                DisplayUtils.showNoNetworkToast(getContext());
                return;
            }
            String keyword = (String) v.getTag();
            if (!TextUtils.isEmpty(keyword) && operateListener != null) {
                operateListener.onHistoryWordClick(keyword);
            }
        }

        @Override
        public void onClick(View v) {
            try {
                com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
            }catch (Throwable tb){}
            handleItemClick(v);
        }
    };

    /**
     * Requires historyFlowLayout to exist. The touch handler returns false, so after asking to
     * hide the keyboard the touch still reaches the click listener. Delete-button clicks go
     * through this view's onClick.
     */
    private void addHistoryItem(String keyword) {
        HistoryItemLayout item = new HistoryItemLayout(getContext(), keyword);
        item.getTextView().setOnClickListener(itemClickListener);
        item.getTextView().setOnTouchListener(new View.OnTouchListener() {
            public boolean handleTouch(View v, MotionEvent event) {
                if (operateListener != null) {
                    operateListener.hideInputIfFocused();
                }
                return false;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackTouch(v,event);
                }catch (Throwable tb){}
                return handleTouch(v, event);
            }
        });
        item.getDeleteBtn().setOnClickListener(this);
        historyFlowLayout.addView(item);
    }

    /**
     * Current edit state; setEditMode ignores any request that matches it.
     */
    private boolean editMode = false;

    /**
     * Does nothing when already in the requested state. Entering edit mode notifies
     * onHistoryOperate even when the flow layout is missing, and in that case editMode stays
     * unchanged.
     */
    public void setEditMode(boolean enabled) {
        if ((enabled && editMode) || (!editMode && !enabled)) {
            return;
        }
        if (enabled && operateListener != null) {
            operateListener.onHistoryOperate();
        }
        if (historyFlowLayout == null) {
            return;
        }
        editMode = enabled;
        historyFlowLayout.setEditMode(enabled);
        // Leaving edit mode always sets the fold icon to cas, whatever the layout's expand state
        // is.
        if (!enabled && foldButton != null) {
            foldButton.setImageResource(R.drawable.cas);
        }
        // Only HistoryItemLayout children change; any other child is left as it is.
        int itemCount = historyFlowLayout.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View child = historyFlowLayout.getChildAt(i);
            if (child instanceof HistoryItemLayout) {
                HistoryItemLayout item = (HistoryItemLayout) child;
                SkinBasicTransText textView = item.getTextView();
                if (textView != null) {
                    textView.setPressTrans(!enabled);
                    // In edit mode the chip text has no click handler and no press effect, and its
                    // delete button is shown instead.
                    textView.setOnClickListener(enabled ? null : itemClickListener);
                }
                View deleteBtn = item.getDeleteBtn();
                if (deleteBtn != null) {
                    deleteBtn.setVisibility(enabled ? VISIBLE : GONE);
                }
            }
        }
        // Edit is shown only outside edit mode, and done and clear only inside it.
        editButton.setVisibility(enabled ? GONE : VISIBLE);
        doneButton.setVisibility(enabled ? VISIBLE : GONE);
        clearButton.setVisibility(enabled ? VISIBLE : GONE);
    }

    /**
     * History is cleared only from the positive button. The presenter must be set by then, or that
     * callback throws NullPointerException.
     */
    private void confirmClearHistory() {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setMessage("确定清空搜索历史？");
        dialog.setTitleVisible(false);
        dialog.setButtonMode(2);
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                presenter.clearHistory();
            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        dialog.show();
    }

    /**
     * Re-tints the existing chips and the fold icon with the current skin, and does nothing until
     * a flow layout exists.
     */
    public void refreshSkin() {
        if (historyFlowLayout != null) {
            int itemCount = historyFlowLayout.getChildCount();
            for (int i = 0; i < itemCount; i++) {
                View child = historyFlowLayout.getChildAt(i);
                if (child instanceof HistoryItemLayout) {
                    ((HistoryItemLayout) child).refreshSkin();
                }
            }
            if (foldButton != null) {
                foldButton.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            }
        }
    }

    /**
     * Entry point for the header buttons and the chip delete buttons. Tracking errors are
     * swallowed before dispatching by id.
     */
    @Override
    public void onClick(View v) {
        try{
            com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
        }catch (Throwable tb) {}
        handleClick(v);
    }
}
