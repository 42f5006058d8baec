/*
 * Drives a search bar that switches between a collapsed view and an expanded search layout inside
 * a fragment. bind must run first. It finds the clear button, edit text and trans text view, hides
 * the layout, shows the collapsed view and wires all listeners. Tapping the collapsed view expands
 * the bar and reports onOpened. Tapping the trans text view collapses it after hiding the
 * keyboard. Each text change is stored, forwarded to the callback and decides whether the clear
 * button shows.
 */
package com.zaltatro.android.mymusic.playlist.postrecord.search;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.playlist.postrecord.widget.TNCAlphaSkinSearchEditText;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.widget.SkinBasicTransText;

public class SearchBarController {
    private final DelegateFragment fragment;

    private View clearButton;
    private TNCAlphaSkinSearchEditText searchEditText;
    private SkinBasicTransText transTextView;
    private View searchLayout;
    private View collapsedView;
    /**
     * Last text reported by the watcher; null until the first change.
     */
    private CharSequence currentText;

    /**
     * The text watcher calls this without a null check, so set it before any text change can
     * happen, including the reset in expandSearch.
     */
    private SearchCallback callback;

    /**
     * Throwables from click tracking are swallowed so that a failed report never blocks the rest
     * of the handler.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable ignored) {
            }

            searchEditText.setFocusable(true);
            searchEditText.requestFocus();
            searchEditText.findFocus();
        }
    };

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable ignored) {
            }

            // Clearing the text goes through the watcher, which reports an empty query and hides
            // the clear button.
            searchEditText.setText("");
        }
    };

    private View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable ignored) {
            }

            // onOpened fires only from this tap, not when expandSearch is called directly.
            expandSearch();
            if (callback != null) {
                callback.onOpened();
            }
        }
    };

    private View.OnClickListener collapseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable ignored) {
            }

            collapseSearch();
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Stored before updateClearButton runs, because that method reads currentText.
            currentText = charSequence;
            callback.onQueryChanged(charSequence);
            updateClearButton();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    public SearchBarController(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * searchView must contain the edit text, clear button and trans text child views; both
     * arguments must be non-null.
     */
    public void bind(View searchView, View collapsedView) {
        searchLayout = searchView;
        this.collapsedView = collapsedView;
        clearButton = searchLayout.findViewById(R.id.ddm);
        searchEditText = (TNCAlphaSkinSearchEditText) searchLayout.findViewById(R.id.a8e);
        transTextView = (SkinBasicTransText) searchLayout.findViewById(R.id.ddi);

        transTextView.setPressTrans(true);
        searchLayout.setVisibility(View.GONE);
        this.collapsedView.setVisibility(View.VISIBLE);

        this.collapsedView.setOnClickListener(expandClickListener);

        searchEditText.addTextChangedListener(textWatcher);
        searchEditText.setOnClickListener(editClickListener);

        clearButton.setOnClickListener(clearClickListener);
        transTextView.setOnClickListener(collapseClickListener);
    }

    public void clearFocus() {
        if (searchEditText != null) {
            searchEditText.clearFocus();
        }
    }

    /**
     * Needs bind to have run and the fragment's activity to be an AbsBaseActivity, or the cast
     * throws. The text is reset only when a callback is set, after onActiveChanged(true). The
     * reset reaches onQueryChanged only if the text actually changes.
     */
    public void expandSearch() {
        collapsedView.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);

        ((AbsBaseActivity) fragment.getActivity()).showSoftInput();
        searchEditText.setFocusable(true);
        searchEditText.requestFocus();
        searchEditText.findFocus();

        if (callback != null) {
            callback.onActiveChanged(true);
            searchEditText.setText("");
        }
    }

    /**
     * Hides the keyboard at once but swaps the views 200 ms later. The delayed task reports
     * onActiveChanged(false), then onClosed(true), then clears the text.
     */
    public void collapseSearch() {
        ((AbsBaseActivity) fragment.getActivity()).hideSoftInput();

        searchLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchLayout.setVisibility(View.GONE);
                collapsedView.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.onActiveChanged(false);
                    callback.onClosed(true);
                    searchEditText.setText("");
                }
            }
        }, 200L);
    }

    /**
     * Returns an empty string before the first text change.
     */
    public String getCurrentText() {
        if (currentText != null) {
            return currentText.toString();
        }
        return "";
    }

    /**
     * The button is visible only while the text is non-empty.
     */
    private void updateClearButton() {
        final String strText = getCurrentText();
        clearButton.setVisibility(TextUtils.isEmpty(strText) ? View.GONE : View.VISIBLE);
    }

    public void setCallback(SearchCallback callback) {
        this.callback = callback;
    }

    /**
     * collapseSearch always passes true to onClosed.
     */
    public interface SearchCallback {
        void onQueryChanged(CharSequence charSequence);
        void onActiveChanged(boolean isActive);
        void onClosed(boolean isForce);
        void onOpened();
    }
}
