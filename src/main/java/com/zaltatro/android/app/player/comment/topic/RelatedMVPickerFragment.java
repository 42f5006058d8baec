/*
 * Searches MVs to attach to a topic post, with a search box above one container whose child
 * fragment switches between three views. Empty text shows RelatedFavMVListFragment, typed text
 * shows FuzzySearchingMediaFragment, and a submitted search shows MediaMVResultFragment with the
 * keyword stored in TopicSearchManager. Children report a pick as a ShareEvent, and this fragment
 * re-posts the request tagged with the caller's key_from value and closes. It listens on the
 * default EventBus from onViewCreated until onDestroyView, and answers a type 2 TopicSearchEvent
 * by running that keyword as a search.
 */
package com.zaltatro.android.app.player.comment.topic;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.android.app.player.comment.topic.highlight.TopicSearchManager;
import com.zaltatro.android.app.player.comment.topic.model.ShareEvent;
import com.zaltatro.android.app.player.comment.topic.model.TopicResetEvent;
import com.zaltatro.android.app.player.comment.topic.model.TopicSearchEvent;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.KGAutoCompleteTextView;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.core.util.ToastUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import de.greenrobot.event.EventBus;

/**
 * 话题发布 选择MV
 */
@FragmentId(id = 424559582)
public class RelatedMVPickerFragment extends DelegateFragment {
    /**
     * Each child fragment is created once on first use and reused on every later switch.
     */
    private Fragment mvPreviewFragment = null;
    private Fragment resultFragment = null;
    private Fragment fuzzyFragment = null;
    private EditText searchEdit = null;
    private View clearButton = null;
    /**
     * Stays true until the first onFragmentResume, so the keyboard pops up only once.
     */
    private boolean firstResume = true;
    /**
     * Set just before a programmatic setText so that the TextWatcher skips the fuzzy page for that
     * one change.
     */
    private boolean keywordFromEvent = false;

    /**
     * Opens the picker from another DelegateFragment, with topic_keyword and key_from carried in
     * the arguments. key_from later comes back as the payload of the picked request.
     */
    public static void start(DelegateFragment fragment, String topicKeyword, int from) {
        Bundle bundle = new Bundle();
        bundle.putString("topic_keyword", topicKeyword);
        bundle.putInt("key_from", from);
        fragment.startFragment(RelatedMVPickerFragment.class, bundle);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.so, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: bindListeners needs searchEdit and clearButton from initSearchBox, and
        // registering last means TopicSearchEvent handling finds searchEdit already set.
        initSearchBox();
        initDefaultPreview();
        bindListeners();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadContent();
    }

    @Override
    public void onDestroyView() {
        setFixInputManagerLeakEnable(false);
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (firstResume) {
            // 首次显示时延迟弹出软键盘并聚焦搜索框
            new SafeHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftInput();
                    searchEdit.requestFocus();
                }
            }, 300);
            firstResume = false;
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // searchEdit is null until initSearchBox runs, and initSearchBox also calls this method
        // once to apply the current skin.
        if (searchEdit != null) {
            // The cast requires the layout's search_edit to be a KGAutoCompleteTextView.
            KGAutoCompleteTextView editText = (KGAutoCompleteTextView) searchEdit;
            Drawable d = getResources().getDrawable(R.drawable.crl);
            // mutate gives this drawable its own state, so the color filter and alpha do not
            // change other users of the same resource.
            d.mutate();
            SkinManager2.getInstance();
            d.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET)));
            // The icon is drawn at 12 by 12 dp and at alpha 153 of 255, about 60 percent opacity.
            d.setBounds(0, 0, DisplayUtils.dipToPx(12.0F), DisplayUtils.dipToPx(12.0F));
            d.setAlpha(153);
            editText.setCompoundDrawables(d, null, null,
                    null);
            editText.setCompoundDrawablePadding(DisplayUtils.dipToPx(10.0F));
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(DisplayUtils.dipToPx(15.0F));
            int bagColor = MusicZoneUtils.getSearchBoxColor();
            drawable.setColor(bagColor);
            searchEdit.setBackground(drawable);
            searchEdit.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
            int colorAph = CommentSkinColors.getSkinColorWithAlpha(SkinColorType.TITLE_PRIMARY_COLOR,127);
            searchEdit.setHintTextColor(colorAph);
            ImageView backBtn = (ImageView) findViewById(R.id.z3);
            backBtn.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
        }
    }
    private void loadContent() {
        initBaseViews();
        initDelegates();
    }

    private void initSearchBox() {
        searchEdit = (EditText) findViewById(com.zaltatro.common.R.id.search_edit);
        searchEdit.setHint("搜索视频");
        clearButton = findViewById(com.zaltatro.common.R.id.search_text_clear_button);
        onSkinAllChanged();
    }

    private void initDefaultPreview() {
        showMvPreview();
    }

    private void bindListeners() {
        View cancelButton = findViewById(com.zaltatro.common.R.id.search_main_text);
        // This button submits the search, the same as the keyboard's search action below.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onSearchClick(View view) {
                doSearch();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {}
                onSearchClick(v);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // One or more characters show the fuzzy page and the clear button, and broadcast
                // the keyword as a type 3 TopicSearchEvent. This fragment's own handler ignores
                // type 3, so the broadcast does not loop back. Empty text returns to the favorites
                // preview.
                if (s != null && s.length() >= 1) {
                    String keyword = s.toString();
                    showFuzzySearch(keyword);
                    clearButton.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new TopicSearchEvent().setKeyword(keyword).setType(3));

                } else {
                    showMvPreview();
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClearClick(View view) {
                // setText runs afterTextChanged with empty text, which restores the preview and
                // hides this button before the reset event goes out.
                searchEdit.setText("");
                EventBus.getDefault().post(new TopicResetEvent());
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {}
                onClearClick(v);
            }
        });
    }

    public void onEventMainThread(TopicSearchEvent event) {
        // For type 2, keywordFromEvent is set and setText fires afterTextChanged. showFuzzySearch
        // then sees the flag, clears it and returns, and doSearch shows the results page directly.
        if (event.getType() == 2) {
            keywordFromEvent = true;
            searchEdit.setText(event.getKeyword());
            searchEdit.setSelection(searchEdit.getText().length());
            doSearch();
        }
    }

    public void showFuzzySearch(String keyword) {
        if (keywordFromEvent) {
            keywordFromEvent = false;
            return;
        }
        if (fuzzyFragment == null) {
            fuzzyFragment = Fragment.instantiate(getContext(), FuzzySearchingMediaFragment.class.getName());
        }
        Bundle bundle = new Bundle();
        bundle.putString("key_keyword", keyword);
        // Arguments are written only while the fragment is not yet added; later keywords are not
        // written into its arguments.
        if (!fuzzyFragment.isAdded()) {
            fuzzyFragment.setArguments(bundle);
        }
        // The replace runs only when the fuzzy page is not showing, so typing further characters
        // does not commit it again.
        if (!fuzzyFragment.isVisible()) {
            getChildFragmentManager().beginTransaction().replace(R.id.fun, fuzzyFragment).commit();
        }
    }

    public void showMvPreview() {
        if (mvPreviewFragment == null) {
            mvPreviewFragment = Fragment.instantiate(getContext(), RelatedFavMVListFragment.class.getName());
        }
        // Unlike the fuzzy page, the preview is replaced in on every call, even when it is already
        // showing.
        getChildFragmentManager().beginTransaction().replace(R.id.fun, mvPreviewFragment).commit();
    }
    public void onEventMainThread(ShareEvent event) {
        Object source = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // key_from is the int put in by start, read back boxed by bundle.get.
            source = bundle.get("key_from");
        }
        // The request is re-posted with the caller's request code (null without arguments) as its
        // payload, which the caller matches against its own, before the picker closes.
        EventBus.getDefault().post(event.getRequest().setPayload(source));
        finish();
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    public void doSearch() {
        if (!EnvManager.isOnline()) {
            DisplayUtils.showNoNetworkToast(getContext());
            return;
        }

        String input = searchEdit.getText().toString();
        // Empty and whitespace-only input get the same toast: "  " passes isEmpty, trims to "" and
        // stops at the length check, while " mv " is searched as "mv".
        if (TextUtils.isEmpty(input)) {
            ToastUtils.showLongWithGravity(getContext(), R.string.ctg, 16);
            return;
        }
        input = input.trim();
        if (input.length() < 1) {
            ToastUtils.showLongWithGravity(getContext(), R.string.ctg, 16);
            return;
        }

        DisplayUtils.hideSoftInput(getActivity());

        if (resultFragment == null) {
            resultFragment = Fragment.instantiate(getContext(), MediaMVResultFragment.class.getName());
            // The result page gets this fragment's arguments, including key_from and
            // topic_keyword.
            resultFragment.setArguments(getArguments());
            resultFragment.setUserVisibleHint(true);
        }

        // The reset is posted before the new keyword is stored and before the result page is
        // committed.
        EventBus.getDefault().post(new TopicResetEvent());

        // The trimmed keyword goes into the shared TopicSearchManager rather than into arguments,
        // because the result fragment is reused across searches and its arguments are set only
        // once.
        TopicSearchManager.getInstance().setKeyword(input);
        getChildFragmentManager().beginTransaction().replace(R.id.fun, resultFragment).commit();
    }
}
