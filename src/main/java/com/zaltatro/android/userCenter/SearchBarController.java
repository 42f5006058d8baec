/*
 * Drives a search header and a floating bar that take turns on screen. Tapping the bar shows the
 * header with keyboard and focus, and the cancel button hides it again. Typing stores keyword,
 * forwards it to the listener and toggles the clear button. bind must run before show, hide,
 * setHint or the visibility helpers, since they use the views it finds. The text watcher calls the
 * listener without a null check, so set one before the text can change.
 */
package com.zaltatro.android.userCenter;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.widget.base.KugouEditText;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class SearchBarController {
    private View clearButton;
    private KugouEditText searchEdit;
    private View headerView;
    private View footerView;
    private DelegateFragment fragment;
    private CharSequence keyword;
    private SearchBarController.SearchListener listener;
    private int source;
    /**
     * Emptying the text fires the watcher, which forwards an empty keyword and hides the clear
     * button.
     */
    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        public void handleClick(View v) {
            searchEdit.setText("");
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getClickCollector().collect(v);
            } catch (Throwable e) {
                // ignore data collection errors
            }
            handleClick(v);
        }
    };
    /**
     * Shows the header before telling the listener; the trace report is sent only when source is
     * 0.
     */
    private View.OnClickListener showClickListener = new View.OnClickListener() {
        public void handleClick(View v) {
            show();
            if (listener != null) {
                listener.onSearchShown();
            }

            if (source == 0) {
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SEARCH_BAR_CLICK));
            }

        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getClickCollector().collect(v);
            } catch (Throwable e) {
                // ignore data collection errors
            }
            handleClick(v);
        }
    };
    /**
     * Cancel sends the same trace key as opening.
     */
    private View.OnClickListener hideClickListener = new View.OnClickListener() {
        public void handleClick(View v) {
            hide();
            if (source == 0) {
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SEARCH_BAR_CLICK));
            }

        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getClickCollector().collect(v);
            } catch (Throwable e) {
                // ignore data collection errors
            }
            handleClick(v);
        }
    };
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // keyword stays null until the first change; getKeyword turns that into an empty
            // string.
            keyword = s;
            listener.onKeywordChanged(s);
            updateClearButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public SearchBarController(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The clear button is found in header, not floatHeader; the bar starts hidden until
     * updateVisibility shows it.
     */
    public void bind(View header, View floatHeader) {
        this.headerView = header;
        this.footerView = floatHeader;
        this.clearButton = header.findViewById(R.id.ddm);
        this.searchEdit = (KugouEditText) this.headerView.findViewById(R.id.a8e);
        this.footerView.setVisibility(View.GONE);
        this.headerView.findViewById(R.id.b0l).setVisibility(View.GONE);
        this.footerView.setOnClickListener(this.showClickListener);
        this.searchEdit.addTextChangedListener(this.textWatcher);
        this.clearButton.setOnClickListener(this.clearClickListener);
        View cancelButton = this.headerView.findViewById(R.id.ddi);
        cancelButton.setOnClickListener(this.hideClickListener);
    }

    public void setHint(String text) {
        this.searchEdit.setHint(text);
    }

    /**
     * With a listener set, the text is cleared after the visibility callback, and the watcher then
     * sends the listener an empty keyword.
     */
    public void show() {
        this.footerView.setVisibility(View.GONE);
        this.headerView.setVisibility(View.VISIBLE);
        ((AbsBaseActivity) this.fragment.getActivity()).showSoftInput();
        this.searchEdit.setFocusable(true);
        this.searchEdit.requestFocus();
        this.searchEdit.findFocus();
        if (this.listener != null) {
            this.listener.onSearchVisibilityChanged(true);
            this.searchEdit.setText("");
        }

    }

    /**
     * The keyboard is hidden before the swap. With a listener set, clearing the text afterwards
     * resets keyword to empty through the watcher.
     */
    public void hide() {
        ((AbsBaseActivity) this.fragment.getActivity()).hideSoftInput();
        this.headerView.setVisibility(View.GONE);
        this.footerView.setVisibility(View.VISIBLE);
        if (this.listener != null) {
            this.listener.onSearchVisibilityChanged(false);
            this.listener.onSearchHidden();
            this.searchEdit.setText("");
        }

    }

    public String getKeyword() {
        return this.keyword != null ? this.keyword.toString() : "";
    }

    private void updateClearButton() {
        // Visible only for a non-empty keyword, so "a" shows it and "" hides it.
        this.clearButton.setVisibility(TextUtils.isEmpty(this.getKeyword()) ? View.GONE : View.VISIBLE);
    }

    /**
     * The bar shows only when the adapter has rows and the header is hidden; an empty adapter
     * always hides it.
     */
    public void updateVisibility(BaseAdapter adapter) {
        this.footerView.setVisibility(this.shouldShow(adapter) ? View.VISIBLE : View.GONE);
    }

    public void hideFooter() {
        this.footerView.setVisibility(View.GONE);
    }

    private boolean shouldShow(BaseAdapter adapter) {
        return !adapter.isEmpty() && this.headerView.getVisibility() == View.GONE;
    }

    public void setListener(SearchBarController.SearchListener listener) {
        this.listener = listener;
    }

    /**
     * Re-sends the stored keyword, which is null if nothing has been typed yet; a listener must be
     * set.
     */
    public void notifyKeywordChanged() {
        this.listener.onKeywordChanged(this.keyword);
        this.updateClearButton();
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * Callbacks from the controller; onKeywordChanged fires on each text change, including the
     * clears done by show, hide and the clear button.
     */
    public interface SearchListener {
        void onKeywordChanged(CharSequence keyword);

        void onSearchVisibilityChanged(boolean visible);

        void onSearchHidden();

        void onSearchShown();
    }
}
