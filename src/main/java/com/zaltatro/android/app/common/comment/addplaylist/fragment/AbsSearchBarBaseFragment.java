/*
 * Base for screens with a search bar that opens from a tappable entry view. The entry view shows
 * until it is clicked; then the edit bar replaces it, and a text watcher reports each keyword
 * change to the subclass. The abstract hooks decide what typing, the cancel button, and entering
 * or leaving the bar do. searchMode, set through setCancelState, picks the cancel action: 0 leaves
 * search mode, and 1 hides the keyboard and hands the current keyword to onModeChanged. Skin
 * changes recolour the rounded backgrounds and the hint.
 */
package com.zaltatro.android.app.common.comment.addplaylist.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinBasicTransText;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.common.widget.base.KugouEditText;

public abstract class AbsSearchBarBaseFragment extends DelegateFragment {

    /**
     * Read only by the cancel listener, which acts on 0 and 1; any other value makes the cancel
     * button do nothing.
     */
    protected int searchMode = 0;

    /**
     * Set only by the text watcher. It holds the last text seen while the watcher was attached and
     * is null before the first change.
     */
    protected CharSequence keyword;

    protected View searchEntryView, searchBarContainer;

    protected RelativeLayout searchBarLayout;

    protected TextView cancelText;

    protected KGTransImageButton clearButton;

    protected KugouEditText searchEditText;

    protected SkinBasicTransText cancelButton;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    public void initViews() {
        // The layout must contain both the entry view and the bar container; every later lookup
        // goes through one of them.
        searchBarContainer = findViewById(R.id.fby);
        searchEntryView = findViewById(R.id.hsm);
        clearButton = searchBarContainer.findViewById(R.id.ddm);
        searchEditText = searchBarContainer.findViewById(R.id.a8e);
        cancelButton = searchBarContainer.findViewById(R.id.ddi);

        cancelButton.setPressTrans(true);
        // Starts in mode 0, so the cancel button closes the bar until a subclass changes the mode.
        setCancelState("取消", 0);

        cancelText = searchEntryView.findViewById(R.id.j58);
        searchBarLayout = searchBarContainer.findViewById(R.id.ddn);
        // Begins with only the entry view visible; enterSearchMode and exitSearchMode swap the
        // two.
        searchBarContainer.setVisibility(View.GONE);
        searchEntryView.setVisibility(View.VISIBLE);
        searchEntryView.setOnClickListener(searchEntryListener);
        searchEditText.setOnClickListener(editFocusListener);
        clearButton.setOnClickListener(clearTextListener);
        cancelButton.setOnClickListener(cancelListener);
        applyRoundBackground(searchBarLayout, searchEntryView);
        setHintTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), 0.5f);
    }

    public void setCancelState(String text, int mode) {
        this.searchMode = mode;
        cancelButton.setText(text);
    }

    public void applyRoundBackground(View... views) {
        // The radius is in dp and is converted to pixels for each view. The fill is the skin's
        // primary text colour with alpha 0.04, and null views are skipped.
        float radius = 15.0F;
        if (views != null && views.length > 0) {
            for (View view : views) {
                if (view != null) {
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setCornerRadius(DisplayUtils.dip2px(getContext(), radius));
                    drawable.setColor(SkinColorUtils.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), 0.04f));
                    view.setBackgroundDrawable(drawable);
                }
            }
        }
    }

    public void setHintTextColor(int color, float alpha) {
        // initViews and onSkinAllChanged both pass the primary text colour with alpha factor 0.5.
        searchEditText.setHintTextColor(SkinColorUtils.applyAlpha(color, alpha));
    }

    protected abstract void onModeChanged(int mode, CharSequence text);

    protected abstract void onKeywordChanged(CharSequence text);

    protected abstract void onSearchModeChanged(boolean isSearchMode);

    protected abstract void onSearchEntered();

    public void setHint(String hint) {
        searchEditText.setHint(hint);
    }

    public void setSearchText(String keyword) {
        searchEditText.setText(keyword);
        // With the watcher attached, setting the text also reports it to onKeywordChanged before
        // the cursor moves to the end.
        searchEditText.setSelection(searchEditText.getText().length());
    }

    public void setCancelText(String text) {
        cancelText.setText(text);
    }

    public void enterSearchMode() {
        // The text is cleared last, after onSearchModeChanged(true). Because the entry click
        // attaches the watcher first, the cleared text reaches onKeywordChanged.
        searchEntryView.setVisibility(View.GONE);
        searchBarContainer.setVisibility(View.VISIBLE);
        showSoftInput();
        searchEditText.setFocusable(true);
        searchEditText.requestFocus();
        searchEditText.findFocus();
        onSearchModeChanged(true);
        searchEditText.setText("");
    }

    public void exitSearchMode() {
        hideSoftInput();
        searchBarContainer.setVisibility(View.GONE);
        searchEntryView.setVisibility(View.VISIBLE);
        onSearchModeChanged(false);
        onModeChanged(0, "");
        // The watcher is removed before the text is cleared, so the clearing does not reach
        // onKeywordChanged; the next entry click attaches it again.
        searchEditText.removeTextChangedListener(textWatcher);
        searchEditText.setText("");
    }

    public String getKeyword() {
        return keyword != null ? keyword.toString() : "";
    }

    private View.OnClickListener editFocusListener = new View.OnClickListener() {
        public void handleClick(View v) {
            searchEditText.setFocusable(true);
            searchEditText.requestFocus();
            searchEditText.findFocus();
        }

        @Override
        public void onClick(View v) {
            // A failure while tracking the click is swallowed, so handleClick still runs.
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            handleClick(v);
        }
    };

    private View.OnClickListener clearTextListener = new View.OnClickListener() {
        public void handleClick(View v) {
            // The cleared text goes through the watcher, which hides this button again.
            searchEditText.setText("");
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            handleClick(v);
        }
    };

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        public void handleClick(View v) {
            // Mode 0 closes the bar. Mode 1 keeps it open and passes the current keyword, which
            // may still be null, to onModeChanged as a submit.
            if (searchMode == 0) {
                exitSearchMode();
            } else if (searchMode == 1) {
                hideSoftInput();
                onModeChanged(1, keyword);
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
    };

    private View.OnClickListener searchEntryListener = new View.OnClickListener() {
        public void handleClick(View v) {
            // Attached here and removed in exitSearchMode. The entry view is hidden while the bar
            // is open, so this path cannot attach the watcher twice.
            searchEditText.addTextChangedListener(textWatcher);
            enterSearchMode();
            onSearchEntered();
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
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
            // Stores the text before calling the subclass, so getKeyword already returns it inside
            // onKeywordChanged; then the clear button is updated.
            keyword = s;
            onKeywordChanged(s);
            updateClearButton();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void updateClearButton() {
        // The clear button is visible only while the keyword is non-empty.
        clearButton.setVisibility(TextUtils.isEmpty(getKeyword()) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        applyRoundBackground(searchBarLayout, searchEntryView);
        setHintTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), 0.5f);
    }

    /**
     * Returns false when there is no network or the app is in offline mode, checking the device
     * first; with showMsg set, a toast or the offline tip names the failed check.
     */
    public boolean checkNetworkAvailable(boolean showMsg) {
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            if (showMsg) {
                ToastUtils.showToast(getContext(), R.string.c2a);
            }
            return false;
        }
        if (!EnvManager.isOnline()) {
            if (showMsg) {
                DisplayUtils.showOfflineTip(getContext());
            }
            return false;
        }
        return true;
    }

}
