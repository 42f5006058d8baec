/*
 * Shows a full-screen popup whose side panel slides in from the right and offers tag lists for
 * five local-music filters (language, quality, year, rhythm, genre), keyed by filter ids 1 to 5.
 * Construction fills each list from the local music groups and the saved preference tag, and
 * records that saved tag per id in a shared map. List callbacks and the reset button then update
 * that map. Confirm slides the panel out, writes every tracked tag to preferences, applies the
 * filter or stores the select-all state, refreshes the music list and notifies the listener. Close
 * only slides out, so pending choices are dropped. A one-shot pre-draw listener starts the
 * slide-in once the panel has a width.
 */
package com.zaltatro.android.mymusic.localmusic.filter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.localmusic.LocalMusicController;
import com.zaltatro.android.mymusic.localmusic.LocalMusicDataManager;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.common.widget.roundedimageview.RoundedDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 本地音乐筛选弹窗
 */
public class MusicFilterPopup extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    private LayoutInflater inflater;
    private View contentView;
    private FilterChangeListener listener;

    private View panelView;
    private View checkBoxLayout, selectAllView, tipView;
    private View resetView;
    private TextView resetText;
    private View confirmView;
    private TextView confirmText;
    private SkinCustomCheckbox checkBox;
    /**
     * Tip dialog, built on first use and reused by every later showTipDialog call.
     */
    private MessageDialog confirmDialog;
    private View bottomView;
    private View closeView;
    private LocalMusicFilterSelectList languageList;
    private LocalMusicFilterSelectList qualityList;
    private LocalMusicFilterSelectList yearList;
    private LocalMusicFilterSelectList rhythmList;
    private LocalMusicFilterSelectList genreList;

    /**
     * Watches the content view for its first pre-draw; destroyed inside the listener and again in
     * dismiss.
     */
    private ViewTreeObserverRegister preDrawRegister;
    /**
     * Both sets are replaced in initAnimators; the hide set is then shared by every animateDismiss
     * call.
     */
    private AnimatorSet showAnimator = new AnimatorSet();
    private AnimatorSet hideAnimator = new AnimatorSet();


    /**
     * The whole window is built here, so the popup is ready to show once construction returns.
     */
    public MusicFilterPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        initWindow();
    }

    private void initWindow() {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.btm, null);
        initViews();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 0 turns off the window's own transition, so only the panel's translation animators are
        // seen.
        setAnimationStyle(0);
        // A non-null background lets outside touches and the back key dismiss the window on older
        // platform versions.
        setBackgroundDrawable(new BitmapDrawable());
        // With clipping off and both sizes MATCH_PARENT, the window can reach under the navigation
        // bar; initButtons pads the bottom bar by that bar's height.
        setClippingEnabled(false);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private void initViews() {
        languageList = (LocalMusicFilterSelectList) contentView.findViewById(R.id.kjs);
        // Ids 1 to 5 are the keys used by selectedTags, buildTagList, applyTagList and persistTag;
        // setupFilterLists sets them again.
        languageList.setFilterType(1);
        languageList.setFilterItemListener(new TagSelectListener());

        qualityList = (LocalMusicFilterSelectList) contentView.findViewById(R.id.kjw);
        qualityList.setFilterType(2);
        qualityList.setFilterItemListener(new TagSelectListener());

        yearList = (LocalMusicFilterSelectList) contentView.findViewById(R.id.kju);
        yearList.setFilterType(3);
        yearList.setFilterItemListener(new TagSelectListener());

        genreList = (LocalMusicFilterSelectList) contentView.findViewById(R.id.kjt);
        genreList.setFilterType(5);
        genreList.setFilterItemListener(new TagSelectListener());

        rhythmList = (LocalMusicFilterSelectList) contentView.findViewById(R.id.kjv);
        rhythmList.setFilterType(4);
        rhythmList.setFilterItemListener(new TagSelectListener());

        panelView = contentView.findViewById(R.id.kjq);

        closeView = contentView.findViewById(R.id.hsu);
        closeView.setOnClickListener(this);
        // handleClick has no case for the panel's id, so panel clicks only reach the data
        // collector and do nothing else.
        panelView.setOnClickListener(this);
        selectAllView = contentView.findViewById(R.id.kjz);
        selectAllView.setOnClickListener(this);
        checkBoxLayout = contentView.findViewById(com.zaltatro.common.R.id.checkBox_layout);
        checkBoxLayout.setOnClickListener(this);

        tipView = contentView.findViewById(R.id.fcq);
        tipView.setOnClickListener(this);

        checkBox = (SkinCustomCheckbox) contentView.findViewById(R.id.qa);

        // The order below matters: setupFilterLists ends in updateButtons, which needs the
        // checkbox views found above.
        applyPanelBackground();

        initButtons();
        // preDrawListener is a field initializer, so it already exists when the constructor
        // reaches this call.
        initAnimators();
        setupFilterLists();
    }

    private void applyPanelBackground() {
        RoundedDrawable bmp = null;
        // Without a skin dialog bitmap, scaleBitmap returns null and the panel keeps its layout
        // background.
        Bitmap bitmap = scaleBitmap(SkinManager2.getInstance().getBitmap(SkinResourceType.DIALOG));
        if (bitmap != null) {
            bmp = new RoundedDrawable(bitmap);
            float radius = DisplayUtil.dpToPx(activity, 16.0f);
            // Only the first and last of the four radii are 16 dp; the other two corners stay
            // square.
            bmp.setCornerRadius(radius, 0.0f, 0.0f, radius);
            bmp.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        if (bmp != null) {
            panelView.setBackground(bmp);
        }
    }

    /**
     * The horizontal factor is the target width divided by the bitmap width; the other two factors
     * are 1.0. Example: a 1080 px screen at density 3 gives 1080 - 210 = 870, so a 435 px wide
     * bitmap gets 870 / 435 = 2.0.
     */
    protected Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        float dialogWidth = DisplayUtils.getScreenSize(activity)[0] - DisplayUtil.dpToPx(activity, 70.0f);
        return BitmapUtil.scale(bitmap, dialogWidth / bitmap.getWidth(), 1.0f, 1.0f);
    }

    private void initAnimators() {
        preDrawRegister = new ViewTreeObserverRegister();
        preDrawRegister.observe(contentView, preDrawListener);

        showAnimator = new AnimatorSet();
        hideAnimator = new AnimatorSet();
    }

    public void setFilterChangeListener(FilterChangeListener listener) {
        this.listener = listener;
    }

    public interface FilterChangeListener {
        void onFilterChanged(boolean changed, int changeCount);
    }

    /**
     * Forwards each list's selection to the popup; one instance is created per list.
     */
    private class TagSelectListener implements LocalMusicFilterSelectList.FilterItemListener {
        @Override
        public void onTagSelected(boolean isEmpty, String tag, int filterId) {
            MusicFilterPopup.this.onTagSelected(isEmpty, tag, filterId);
        }
    }

    /**
     * Current choice per filter id, where an empty string means none. ConcurrentHashMap rejects
     * nulls, so an empty string stands for no selection.
     */
    private Map<Integer, String> selectedTags;

    /**
     * True when the map is missing or empty, or when every value is empty; any non-empty tag makes
     * it false.
     */
    private boolean isSelectionEmpty() {
        if (selectedTags == null || selectedTags.isEmpty()) return true;
        for (String v : selectedTags.values()) {
            if (!TextUtils.isEmpty(v)) return false;
        }
        return true;
    }

    /**
     * Replaces the selection map, so calling this again discards unconfirmed choices and reloads
     * the saved tags.
     */
    public void setupFilterLists() {
        selectedTags = new ConcurrentHashMap<>();

        languageList.setFilterType(1);
        languageList.setTagListTitle("语言");
        languageList.setTagList(buildTagList(1));

        qualityList.setFilterType(2);
        qualityList.setTagListTitle("音质");
        qualityList.setTagList(buildTagList(2));

        yearList.setFilterType(3);
        yearList.setTagListTitle("发行年份");
        yearList.setTagList(buildTagList(3));

        rhythmList.setFilterType(4);
        rhythmList.setTagListTitle("节奏");
        rhythmList.setTagList(buildTagList(4));

        genreList.setFilterType(5);
        genreList.setTagListTitle("流派");
        genreList.setTagList(buildTagList(5));

        // true makes updateButtons restore the saved select-all state when a saved tag exists.
        updateButtons(true);
    }

    /**
     * Builds the items for one list: the saved tag is marked selected and always listed, even when
     * no song is currently in that group. Example: saved year "2019" with groups "2020" and "2021"
     * gives 2019 (selected), 2020, 2021. For ids 1 to 4 the names also go through applyTagList.
     */
    private List<LocalMusicFilterSelectList.TagItem> buildTagList(int filterId) {
        List<LocalMusicFilterSelectList.TagItem> result = new ArrayList<>();
        List<String> names = new ArrayList<>();
        String selected = "";
        Map<String, List<LocalMusic>> dataMap = null;

        switch (filterId) {
            case 1:
                selected = PreferenceManager2.getInstance().getLanguageTag();
                dataMap = getLanguageMap();
                break;
            case 2:
                selected = PreferenceManager2.getInstance().getQualityTag();
                dataMap = getQualityMap();
                break;
            case 3:
                selected = PreferenceManager2.getInstance().getYearTag();
                dataMap = getYearMap();
                break;
            case 4:
                selected = PreferenceManager2.getInstance().getRhythmTag();
                dataMap = getRhythmMap();
                break;
            // Genres are ranked by song count, and only the list picked from those counts is
            // shown.
            case 5: {
                selected = PreferenceManager2.getInstance().getGenreTag();
                List<Pair<String, Integer>> genreCounts = new ArrayList<>();
                Map<String, List<LocalMusic>> genreMap = getGenreMap();
                for (Map.Entry<String, List<LocalMusic>> entry : genreMap.entrySet()) {
                    genreCounts.add(new Pair<>(entry.getKey(), entry.getValue().size()));
                }
                List<String> topGenres = LocalMusicHelper.pickTopGenres(genreCounts);
                // A saved genre outside the top list is put first so the user can still see and
                // clear it.
                if (!TextUtils.isEmpty(selected) && (topGenres == null || !topGenres.contains(selected))) {
                    names.add(selected);
                }
                if (topGenres != null && !topGenres.isEmpty()) {
                    names.addAll(topGenres);
                }
                break;
            }
        }

        if (dataMap != null) {
            // Same rule for ids 1 to 4: a saved tag missing from the groups is listed first.
            if (!TextUtils.isEmpty(selected) && !dataMap.containsKey(selected)) {
                names.add(selected);
            }
            // Names then follow the map's own iteration order.
            for (Map.Entry<String, List<LocalMusic>> entry : dataMap.entrySet()) {
                names.add(entry.getKey());
            }
            applyTagList(names, filterId);
        }

        // Seeds the selection with the saved tag, so confirming without touching a list writes the
        // same value back.
        selectedTags.put(filterId, selected);

        if (!names.isEmpty()) {
            for (String name : names) {
                LocalMusicFilterSelectList.TagItem tag = new LocalMusicFilterSelectList.TagItem();
                // Each name is listed once, so at most one item per list starts selected; an empty
                // saved tag selects none.
                if (name.equals(selected)) {
                    tag.selected = true;
                }
                tag.name = name;
                result.add(tag);
            }
        }
        return result;
    }

    /**
     * Id 5 has no case, so the genre names are not stored here.
     */
    private void applyTagList(List<String> list, int filterId) {
        switch (filterId) {
            case 1:
                LocalMusicHelper.saveLanguageTags(list);
                break;
            case 2:
                LocalMusicHelper.saveQualityTags(list);
                break;
            case 3:
                LocalMusicHelper.saveYearTags(list);
                break;
            case 4:
                LocalMusicHelper.saveRhythmTags(list);
                break;
        }
    }

    private Map<String, List<LocalMusic>> getLanguageMap() {
        return LocalMusicDataManager.getInstance().getLanguageGroups();
    }

    private Map<String, List<LocalMusic>> getQualityMap() {
        return LocalMusicDataManager.getInstance().getQualityGroups();
    }

    private Map<String, List<LocalMusic>> getYearMap() {
        return LocalMusicDataManager.getInstance().getYearGroups();
    }

    private Map<String, List<LocalMusic>> getRhythmMap() {
        return LocalMusicDataManager.getInstance().getRhythmGroups();
    }

    private Map<String, List<LocalMusic>> getGenreMap() {
        return LocalMusicDataManager.getInstance().getGenreGroups();
    }

    /**
     * Close and confirm both animate the panel out; only confirm (kk4) persists the choices.
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.hsu:
                animateDismiss(false);
                break;
            case R.id.kjz:
            case com.zaltatro.common.R.id.checkBox_layout:
                checkBox.toggle();
                // The tip dialog opens automatically on the first toggle only; the flag keeps
                // later toggles quiet.
                if (!PreferenceManager2.getInstance().isTipShown()) {
                    PreferenceManager2.getInstance().setTipShown(true);
                    showTipDialog();
                }
                break;
            case R.id.fcq:
                showTipDialog();
                break;
            case R.id.kk2:
                resetFilters();
                break;
            case R.id.kk4:
                animateDismiss(true);
                break;
        }
    }

    private void showTipDialog() {
        if (confirmDialog == null) {
            confirmDialog = new MessageDialog(activity);
            confirmDialog.setTitleVisible(false);
            confirmDialog.setMessage("下次进入本地音乐将保持展示筛选歌曲。");
            confirmDialog.setButtonMode(1);
            confirmDialog.setPositiveHint("知道了");
        }
        // Guards against stacking a second show when the tip is tapped while it is open.
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    private void animateDismiss(final boolean isConfirm) {
        // A second tap during the slide-out is ignored, so the end actions run once.
        if (hideAnimator.isRunning()) return;

        View panel = panelView;
        // Moves the panel right by its own width, which takes it fully off screen.
        ObjectAnimator slideOut = ObjectAnimator.ofFloat(panel, "translationX", 0.0f, panel.getWidth());
        hideAnimator.setDuration(300);
        hideAnimator.play(slideOut);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isConfirm) {
                    // Despite its name, this call also writes every tracked tag to preferences
                    // before the branch below.
                    boolean empty = isAllTagsEmpty();
                    if (empty) {
                        // With no tag left, the filter state is applied and the select-all flag is
                        // not stored.
                        commitFilter();
                    } else {
                        PreferenceManager2.getInstance().setSelectAllChecked(checkBox.isChecked());
                    }
                    // The listener gets 2 when all tags are empty and 1 otherwise.
                    notifyResult(empty ? 2 : 1);
                }
                // Runs for both close and confirm, after the panel is off screen.
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        hideAnimator.start();
    }

    private void notifyResult(int changeCount) {
        // Refreshes the music list before the listener is told; the listener always receives
        // changed = true.
        LocalMusicController.getInstance().refreshList();
        if (listener != null) {
            listener.onFilterChanged(true, changeCount);
        }
    }

    @Override
    public void dismiss() {
        // Also stops the pre-draw listener if the window is dismissed before its first pre-draw.
        if (preDrawRegister != null) {
            preDrawRegister.destroy();
        }
        super.dismiss();
    }

    private void onTagSelected(boolean isEmpty, String tag, int filterId) {
        // Deselecting a tag stores an empty string, because the map cannot hold null.
        selectedTags.put(filterId, isEmpty ? "" : tag);
        // false keeps the current checkbox state instead of reloading it from preferences.
        updateButtons(false);
    }

    private void commitFilter() {
        FilterStateHelper.apply();
        updateButtons(false);
    }

    /**
     * Writes one tag to its preference, then records it with FilterStateHelper only when it is not
     * empty. Ids outside 1 to 5 write nothing, but a non-empty tag is still recorded.
     */
    private void persistTag(int filterId, String tag) {
        switch (filterId) {
            case 1:
                PreferenceManager2.getInstance().setLanguageTag(tag);
                break;
            case 2:
                PreferenceManager2.getInstance().setQualityTag(tag);
                break;
            case 3:
                PreferenceManager2.getInstance().setYearTag(tag);
                break;
            case 4:
                PreferenceManager2.getInstance().setRhythmTag(tag);
                break;
            case 5:
                PreferenceManager2.getInstance().setGenreTag(tag);
                break;
        }
        if (!TextUtils.isEmpty(tag)) {
            FilterStateHelper.record(activity, filterId, tag);
        }
    }

    /**
     * Returns true at once for an empty map, without persisting anything. Otherwise it walks every
     * entry, persisting each one, and does not stop at the first non-empty tag.
     */
    private boolean isAllTagsEmpty() {
        if (selectedTags.isEmpty()) return true;
        boolean empty = true;
        for (Map.Entry<Integer, String> entry : selectedTags.entrySet()) {
            String tag = entry.getValue();
            if (!TextUtils.isEmpty(tag)) {
                empty = false;
            }
            persistTag(entry.getKey(), tag);
        }
        return empty;
    }

    private void resetFilters() {
        selectedTags.clear();
        languageList.reset();
        qualityList.reset();
        yearList.reset();
        rhythmList.reset();
        genreList.reset();
        checkBox.setChecked(false);
        isAllTagsEmpty();
        // Putting an empty tag under all five ids makes a later confirm clear every saved filter
        // preference.
        for (int id = 1; id <= 5; id++) {
            selectedTags.put(id, "");
        }
        // With every tag empty, this unchecks the checkbox and dims and disables the select-all
        // controls.
        updateButtons(false);
    }

    private void initButtons() {
        resetView = contentView.findViewById(R.id.kk2);
        resetText = (TextView) contentView.findViewById(R.id.kk3);
        confirmView = contentView.findViewById(R.id.kk4);
        confirmText = (TextView) contentView.findViewById(R.id.kk5);

        GradientDrawable resetBg = new GradientDrawable();
        resetBg.setCornerRadius(DisplayUtil.dpToPx(activity, 13.5f));
        // Reset is an outlined pill with a 1 dp line-colored border; confirm below is filled with
        // the widget color, both with 13.5 dp corners.
        resetBg.setStroke(DisplayUtil.dpToPx(activity, 1.0f),
                SkinManager2.getInstance().getColor(SkinColorType.LINE));
        resetView.setBackground(resetBg);
        resetView.setOnClickListener(this);

        GradientDrawable confirmBg = new GradientDrawable();
        confirmBg.setCornerRadius(DisplayUtil.dpToPx(activity, 13.5f));
        confirmBg.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        confirmView.setBackground(confirmBg);
        confirmView.setOnClickListener(this);

        bottomView = contentView.findViewById(R.id.kjy);
        int navHeight = DisplayUtils.getNavigationBarHeight(activity);
        // Lifts the bottom bar above the navigation bar, which the unclipped full-screen window
        // covers.
        bottomView.setPadding(0, 0, 0, navHeight);
    }

    /**
     * With no tag selected, the checkbox is forced off and both select-all controls are set to 30%
     * alpha and made unclickable. Otherwise they are enabled, and only on first setup is the
     * checkbox restored from preferences.
     */
    private void updateButtons(boolean isInit) {
        if (isSelectionEmpty()) {
            checkBox.setChecked(false);
            checkBoxLayout.setClickable(false);
            checkBoxLayout.setAlpha(0.3f);
            selectAllView.setClickable(false);
            selectAllView.setAlpha(0.3f);
        } else {
            checkBoxLayout.setClickable(true);
            checkBoxLayout.setAlpha(1.0f);
            selectAllView.setClickable(true);
            selectAllView.setAlpha(1.0f);
            if (isInit) {
                checkBox.setChecked(PreferenceManager2.getInstance().isSelectAllSaved());
            }
        }
    }

    /**
     * Runs on the first frame, when the panel width is known, and slides the panel in from its own
     * width to 0.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (!showAnimator.isRunning()) {
                ObjectAnimator slideIn = ObjectAnimator.ofFloat(panelView, "translationX", panelView.getWidth(), 0.0f);
                showAnimator.setDuration(300);
                showAnimator.play(slideIn);
                showAnimator.start();
            }
            // Removing the listener here keeps the slide-in from restarting on later frames.
            preDrawRegister.destroy();
            // Returning false cancels this frame, so the panel is never drawn at rest before the
            // animation moves it off screen.
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        // A failure in click reporting is swallowed so the click is still handled below.
        try {
            DataCollector.getInstance().collect(v);
        } catch (Throwable ignored) {
        }
        handleClick(v);
    }
}
