/*
 * Runs a song list's multi-select edit mode. Tapping the play-all view enters the mode: the top
 * bar swaps to a select-all/count/cancel header, and a bottom action bar is added as a panel
 * window through the host's edit helper. The selection is kept as list positions plus a count of
 * fee songs, and every change redraws the title and the fee hint. changeMode moves between modes
 * 0, 1 and 2. Leaving mode 1 goes through performAction, which runs the chosen bulk action on the
 * selected songs in list order and then takes the bar down, while mode 2 hands the host's list to
 * EditModeSelection and back. When the configuration turns edit mode off, changeMode does nothing
 * and the container is hidden.
 */
package com.zaltatro.android.common.uikit.songlist.editmode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.SpannableString;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.dialog.BatchDialog;
import com.zaltatro.android.app.dialog.callback.ActionCallback;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.uikit.songlist.SongListCallbacks;
import com.zaltatro.android.common.widget.DisPatchTouchView;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.netmusic.search.SearchPlayManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager2;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 编辑模式管理.
 */
public class EditModeBar implements View.OnClickListener {

    /**
     * Created lazily by getHelper; it holds the list used while in mode 2 and answers span
     * lookups.
     */
    private EditModeSelection helper;
    private SongListDelegate host;

    private Context context;

    private FrameLayout container;

    private View topBar;
    private View playModeView;//播放模式图标
    private View playAllView;//从这里进入编辑模式

    private View editBar;

    private CheckBox selectAllCheck;
    private TextView selectedText;
    private View selectAllButton;
    private View cancelButton;

    /**
     * Inflated by initWindow and shown as the floating panel window; it holds the action buttons
     * and the fee hint, so initWindow must run before the constructor looks up views inside it.
     */
    private View rootView;
    private View contentView;
    /**
     * Gates changeMode, setContentView and container visibility; the constructor sets it from the
     * "uikit_attribute_showeditmode_layout" entry.
     */
    private boolean editEnabled;
    /**
     * Decides whether the fourth action button (moreButton) is visible each time the edit bar is
     * shown.
     */
    private boolean showDelete;

    private WindowManager.LayoutParams windowParams;

    /**
     * Positions into the host's music list. select appends without checking for an existing entry,
     * and deselect removes one matching value.
     */
    private ArrayList<Integer> selectedIndices = new ArrayList<Integer>();

    private View bottomBar;
    private View moreButton;

    private View feeHintView;
    private TextView feeHintText;

    /**
     * Number of selected songs that MusicFeeUtils reports as fee songs; select, deselect,
     * selectFirst and clearSelection update it together with selectedIndices, and updateTitle
     * reads it.
     */
    int feeCount = 0;

    /**
     * views.get(0) must be a FrameLayout that contains both the normal top bar and the edit-mode
     * header, because every later lookup searches inside it.
     */
    public EditModeBar(SongListDelegate host, HashMap<String, Integer> conf, List<View> views) {
        this.host = host;
        context = host.getFragment().getContext();

        container = (FrameLayout) views.get(0);

        // window
        initWindow();

        topBar = container.findViewById(R.id.y_);
        playAllView = topBar.findViewById(R.id.c3g);
        playModeView = topBar.findViewById(R.id.c3l);
        host.getFragment().enablePlayModeDelegate();
        host.getFragment().getPlayModeDelegate().bindPlayModeView(playModeView, host.getFragment().getSourcePath());
        // Enters edit mode (mode 0 to 1); a failure in click tracking is swallowed so it cannot
        // stop the mode change.
        playAllView.setOnClickListener(v -> {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable th) {
            }
            changeMode(1);
        });
        contentView = topBar;

        // top edit bar
        editBar = container.findViewById(com.zaltatro.common.R.id.common_bar_edit_mode_header_bg);
        editBar.setVisibility(View.GONE);
        selectAllButton = editBar.findViewById(R.id.xn);
        selectAllCheck = (CheckBox) editBar.findViewById(R.id.gn);
        selectedText = (TextView) editBar.findViewById(R.id.zu);
        cancelButton = editBar.findViewById(R.id.c3d);
        // Works as a toggle. With 10 songs and 10 selected it clears the selection; with 7 of 10
        // selected it selects positions 0 to 9.
        selectAllButton.setOnClickListener(v -> {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable th) {
            }
            if (!isEditModeEnabled()) {
                return;
            }
            ArrayList<Integer> indices = getSelectedIndices();
            int total = getTotalCount();
            if (indices.size() == total) {
                clearSelection();
                host.getAdapter().notifyDataSetChanged();
            } else {
                // selectFirst walks this copy, so it reads a list separate from the host's own
                // list object.
                ArrayList<KGMusic> musicsCopy = new ArrayList<>(host.getMusicList());
                selectFirst(total, musicsCopy);
                host.getAdapter().notifyDataSetChanged();
            }
        });
        cancelButton.setOnClickListener(v -> {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable th) {
            }
            changeMode(0);
        });

        // The bottom bar background stacks three layers: opaque white, the skin headline colour at
        // alpha 0x42 and black at alpha 0x5b, so the top two tint and darken the white.
        ColorDrawable bgColorDrawable = new ColorDrawable();
        bgColorDrawable.setColor(0xffffffff);
        bgColorDrawable.setAlpha(0xff);

        ColorDrawable greenColor = new ColorDrawable();
        greenColor.setColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
        greenColor.setAlpha(0x42);
        ColorDrawable blackColor = new ColorDrawable();
        blackColor.setColor(0xff000000);
        blackColor.setAlpha(0x5b);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bgColorDrawable, greenColor, blackColor});
        rootView.setVisibility(View.GONE);
        // The four action buttons all go through onClick to handleClick; kw is also kept as
        // moreButton so showDelete can hide it.
        rootView.findViewById(R.id.mc).setOnClickListener(this);
        rootView.findViewById(R.id.ky).setOnClickListener(this);
        rootView.findViewById(R.id.ka).setOnClickListener(this);
        rootView.findViewById(R.id.kw).setOnClickListener(this);
        bottomBar = rootView.findViewById(R.id.mbt);
        bottomBar.setBackgroundDrawable(layerDrawable);
        moreButton = rootView.findViewById(R.id.kw);

        feeHintView = rootView.findViewById(R.id.mbr);
        feeHintText = (TextView) rootView.findViewById(R.id.mbs);

        // Read from configuration
        Integer itmp = conf.get("uikit_attribute_showeditmode_layout");
        // Only a value of exactly 1 turns the feature on; a missing key or any other value turns
        // it off. setEditModeEnabled already calls refreshState, so the call below runs it a
        // second time with the delete flag set.
        setEditModeEnabled(itmp != null && itmp == 1);
        itmp = conf.get("uikit_attribute_showeditmode_btndelete");
        showDelete = itmp != null && itmp == 1;
        refreshState();
    }

    /**
     * Inflates the panel with no parent and builds full-screen, bottom-gravity, translucent
     * panel-window params for later use by showBar.
     */
    private void initWindow() {
        LayoutInflater inflater = null;

        //初始化根View
        if (context instanceof Activity) {
            inflater = ((Activity) context).getLayoutInflater();
        } else {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        rootView = inflater.inflate(R.layout.cll, null);


        //初始化window params
        windowParams = new WindowManager.LayoutParams();
        // 屏幕位移坐标信息
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.gravity = Gravity.FILL_HORIZONTAL | Gravity.BOTTOM;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = R.style.ee;
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // 设置标题为空
        windowParams.setTitle("");
        // On SDK 19 and later the window also gets a translucent status bar and cutout mode; older
        // versions get only the touch and focus flags.
        if (DisplayUtils.getSdkVersion() >= 19) {
            windowParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | 32 | 8;
            PlayerUtils.enableCutoutModeOnParams(windowParams);
        } else {
            windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        // Marks the panel as not yet added so hideBar skips removeView until showBar has run.
        attached = false;

        touchView = (DisPatchTouchView) rootView.findViewById(R.id.fln);
        // When the context is an Activity, touches on this view are passed on to that activity.
        touchView.setEnableDipatch(true);
        if (context instanceof Activity) {
            touchView.setToDisPatchActivity((Activity) context);
        }
    }

    /**
     * Only removes the window and fires onEnd; mode, selection and the adapter's edit state stay
     * as they were.
     */
    public void hide() {
        hideBar();
    }

    private boolean attached;
    private SongListCallbacks.StateListener listener;
    private SongListCallbacks.BatchActionListener selectionListener;
    private View footerView;
    private DisPatchTouchView touchView;

    /**
     * Show bar.
     */
    private void showBar() {
        // 添加类别悬浮窗口
        host.getEditHelper().addView(rootView, windowParams);
        host.getTipHelper().onVisibilityChanged(false);
        attached = true;
        if (listener != null) {
            listener.onStart();
        }
        if (isEditModeEnabled()) {
            // A single spacer footer is reused across shows and sized to the fee-bar height, which
            // pads the end of the list by that amount.
            if (footerView == null) {
                footerView = new View(context);
            }
            host.getRecyclerView().addFooterView(footerView);
            ViewGroup.LayoutParams layoutParams = footerView.getLayoutParams();
            ((LinearLayout.LayoutParams) layoutParams).height = (int) KGCommonApplication.getContext().getResources().getDimension(com.zaltatro.common.R.dimen.edit_mode_foot_bar_fee_bar_height);
            footerView.requestLayout();
        }
    }

    /**
     * Hide bar.
     */
    private void hideBar() {
        // Guarded by attached, so a second call, or a call before showBar, does nothing.
        if (attached) {
            host.getEditHelper().removeView(rootView);
            host.getTipHelper().onVisibilityChanged(true);
            attached = false;
            if (listener != null) {
                listener.onEnd();
            }
            if (isEditModeEnabled()) {
                if (footerView != null) {
                    host.getRecyclerView().removeFooterView(footerView);
                }
            }
        }
    }

    /**
     * Returns to mode 0 through changeMode, which does nothing while the feature is off, and then
     * shows the container only when the feature is on.
     */
    private void refreshState() {
        changeMode(0);
        getContainer().setVisibility(isEditModeEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the content view.
     *
     * @param v the new content view
     */
    public void setContentView(View v) {
        // Replaces the current content view (at first the top bar) inside the container;
        // setEditBarVisible then hides and shows the new view in its place. A null view or a
        // disabled feature leaves everything unchanged.
        if (!isEditModeEnabled()) {
            return;
        }
        if (v != null) {
            container.removeView(contentView);
            contentView = v;
            contentView.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            p.gravity = Gravity.CENTER_VERTICAL;
            container.addView(contentView, p);
        }
    }

    /**
     * Handle click.
     *
     * @param v the v
     */
    public void handleClick(View v) {
        // Maps the four button ids to actions 1 to 4; while MusicFeeUtils reports clicks as
        // blocked, taps are ignored.
        if (MusicFeeUtils.isClickBlocked()) return;
        if (v.getId() == R.id.mc) {
            performAction(1);
        } else if (v.getId() == R.id.ky) {
            performAction(2);
        } else if (v.getId() == R.id.ka) {
            performAction(3);
        } else if (v.getId() == R.id.kw) {
            performAction(4);
        }
    }

    /**
     * Showing hides the activity's playing bar and swaps the normal header for the edit header;
     * hiding reverses this through the fragment delegate.
     */
    private void setEditBarVisible(boolean b) {
        if (b) {
            MediaActivity ma = (MediaActivity) host.getFragment().getActivity();
            if (ma != null) {
                ma.getPlayingBarLayer().setVisible(false);
            }
            contentView.setVisibility(View.GONE);
            editBar.setVisibility(View.VISIBLE);
            rootView.setVisibility(View.VISIBLE);
            moreButton.setVisibility(showDelete ? View.VISIBLE : View.GONE);

            // Y runs from 1 to 0 times the view's own height, so the panel slides up from below
            // over 300 ms.
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(300);
            rootView.startAnimation(animation);
            return;
        }
        host.getFragment().getDelegate().setPlayingBarVisible(true);

        contentView.setVisibility(View.VISIBLE);
        editBar.setVisibility(View.GONE);
        rootView.setVisibility(View.GONE);
    }

    /**
     * Gets the selected indices.
     *
     * @return the selected indices
     */
    public ArrayList<Integer> getSelectedIndices() {
        // Returns a copy, so performAction can sort the result without reordering the stored
        // selection.
        return new ArrayList<Integer>(selectedIndices);
    }

    /**
     * Clear selection.
     */
    public void clearSelection() {
        selectedIndices.clear();
        feeCount = 0;
        updateTitle(false);
    }

    /**
     * Select.
     *
     * @param index the index
     */
    public void select(int index, KGMusic music) {
        // The select-all box is always redrawn unchecked here, even when this tap completes the
        // whole list.
        selectedIndices.add(index);
        if (MusicFeeUtils.isFeeSong(FeeInfoFactory.buildFeeSongBeanAny(music))) feeCount++;
        updateTitle(false);
    }

    /**
     * Select all music.
     */
    public void selectFirst(int total, ArrayList<KGMusic> list) {
        selectedIndices.clear();
        feeCount = 0;

        // Assumes list holds at least total items; the select-all handler passes the size of that
        // same list.
        for (int i = 0; i < total; ++i) {
            selectedIndices.add(i);
            if (MusicFeeUtils.isFeeSong(FeeInfoFactory.buildFeeSongBeanAny(list.get(i)))) feeCount++;
        }
        updateTitle(true);
    }

    /**
     * Deselect.
     *
     * @param index the index
     */
    public void deselect(int index, KGMusic music) {
        // Boxing the value makes remove(Object) run, removing the entry equal to index;
        // remove(int) would drop whatever sits at that position.
        selectedIndices.remove(new Integer(index));
        if (MusicFeeUtils.isFeeSong(FeeInfoFactory.buildFeeSongBeanAny(music))) feeCount--;
        updateTitle(false);

    }

    /**
     * Checks if is selected.
     *
     * @param index the index
     * @return true, if is selected
     */
    public boolean isSelected(int index) {
        return selectedIndices.contains(index);
    }

    /**
     * Updates the title text.
     *
     * @param selectedAll
     */
    private void updateTitle(boolean selectedAll) {
        selectAllCheck.setChecked(selectedAll);

        // With 3 songs selected the base text reads "已选3首".
        String baseString = "已选" + selectedIndices.size() + "首";

        // Without an active music VIP and with fee songs selected, the fee count is added to the
        // title through R.string.ym and the hint bar is hidden. With VIP, the title stays plain
        // and the hint bar shows the count through R.string.yh on the widget skin colour at 10%
        // alpha.
        if (feeCount > 0 && !UserPrefs.isMusicVipActive()) {//没有vip时候，显示已选几首文案
            String suffixString = KGCommonApplication.getContext().getString(R.string.ym, feeCount);
            baseString = baseString + suffixString;
            feeHintView.setVisibility(View.GONE);
        }

        selectedText.setText(baseString);

        if (feeCount > 0 && UserPrefs.isMusicVipActive()) {//有vip情况下，显示收费飙数目提醒
            feeHintText.setBackgroundColor(SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET), 0.1f));
            feeHintText.setText(KGCommonApplication.getContext().getResources().getString(R.string.yh, feeCount));
            feeHintView.setVisibility(View.VISIBLE);
        } else if (feeCount <= 0) {
            feeHintView.setVisibility(View.GONE);
        }
    }

    /**
     * Return container.
     *
     * @return the container
     */
    public FrameLayout getContainer() {
        return container;
    }

    /**
     * 0 is the normal list, 1 is multi-select with the bottom panel, and 2 is the mode in which
     * removals go through EditModeSelection.
     */
    private int mode = 0;

    /**
     * Gets the mode.
     *
     * @return the mode
     */
    public int getMode() {
        return mode;
    }

    /**
     * Always reports success, so transitions in changeMode with no special handling count as
     * successful.
     */
    private boolean setMode(int m) {
        mode = m;
        return true;
    }

    /**
     * Change mode.
     *
     * @param newMode the new mode
     * @return true, if successful
     */
    public boolean changeMode(int newMode) {
        // Only four transitions have side effects: 0 to 1 enters, 1 to 0 leaves through
        // performAction(0), 0 to 2 hands the list to the helper, and 2 to 0 commits it back. Any
        // other pair, such as 1 to 2, just stores the new value.
        if (!isEditModeEnabled()) {
            return false;
        }
        if (newMode == 1 && mode == 0) {
            return enterMode();
        }
        if (newMode == 0 && mode == 1) {
            return performAction(0);
        }
        if (newMode == 2 && mode == 0) {
            return performFirstAction();
        }
        if (newMode == 0 && mode == 2) {
            return performCancelAction();
        }
        return setMode(newMode);
    }

    /**
     * Order: the window is added first, then rows switch to edit mode, then the old selection is
     * cleared and the title reset, and last the bar slides in.
     */
    private boolean enterMode() {
        showBar();
        host.getAdapter().setEditMode(true);
        clearSelection();
        setEditBarVisible(true);

        return setMode(1);
    }

    // action: 0 leave edit mode, 1 play, 2 download, 3 add to cloud, 4 batch action
    private boolean performAction(int action) {
        // Sorting makes the songs follow list order; a selection of {5, 2} gives musics =
        // [list[2], list[5]].
        ArrayList<Integer> action_indices = getSelectedIndices();
        DelegateFragment fragment = host.getFragment();

        if (action_indices.size() > 0) {
            ArrayList<KGMusic> list = host.getMusicList();
            Collections.sort(action_indices);
            KGMusic[] musics = new KGMusic[action_indices.size()];
            final ArrayList<KGMusic> selectedMusics = new ArrayList<>();
            final ArrayList<Integer> selected = action_indices;
            // Keyed by list position so notifyItemClick receives each song with its row.
            final SparseArray<KGMusic> musicSparseArray = new SparseArray<>();
            int index;
            for (int i = 0; i < musics.length; ++i) {
                index = action_indices.get(i);
                musics[i] = list.get(index);
                selectedMusics.add(musics[i]);
                musicSparseArray.put(index, musics[i]);
            }


            if (action == 1) {
                // Playback is queued only while the fragment is attached to an activity, which is
                // cast to MediaActivity for its fees delegate.
                if (fragment.getActivity() != null) {
                    com.zaltatro.framework.service.util.PlaybackServiceUtil.insertPlay(fragment.getContext(), musics, false,
                            Initiator.create(host.getFragment().getPageKey()), ((MediaActivity) fragment
                                    .getActivity()).getMusicFeesDelegate());
                }

                host.notifyItemClick(1, musicSparseArray);
            } else if (action == 2) {
                String savePath = DownloadPaths.getPath("/mixes/down_c/default/");
                DownloadTraceTypes.EasyTraceSourceType selectMode;
                // The all-songs check runs first, so selecting the only song of a one-song list
                // reports ALl, not Single.
                if (action_indices.size() == getTotalCount()) {
                    selectMode = DownloadTraceTypes.EasyTraceSourceType.ALl;
                } else if (action_indices.size() == 1) {
                    selectMode = DownloadTraceTypes.EasyTraceSourceType.Single;
                } else {
                    selectMode = DownloadTraceTypes.EasyTraceSourceType.Mutil;
                }
                DownloadTraceModel traceModel = new DownloadTraceModel();
                traceModel.setSelectMode(selectMode);
                traceModel.setChannel("其他");
                traceModel.setMediaType("单曲");
                traceModel.setExtraInfo("下载弹窗");
                traceModel.setItemType(action_indices.size());

                // The trace subtype and object name come from the first selected song in list
                // order.
                if (musics[0].getTraceInfo().getSubType() > 0)
                    traceModel.setSubType(musics[0].getTraceInfo().getSubType());
                traceModel.setObjectName(musics[0].getDisplayName());
                fragment.downloadMusicWithSelector(musics, savePath, traceModel);
            } else if (action == 3) {
                // Without a valid user this opens login and returns before the teardown below, so
                // edit mode and the selection are kept.
                if (!UserPrefs.hasValidUser()) {
                    FragmentLauncher.startLogin(fragment, "其他");
                    return false;
                }
                addToCloud(musics, fragment);
            } else if (action == 4) {
                if (selectionListener != null) {
                    // The mode is captured now because the teardown below sets mode to 0 as soon
                    // as the listener call returns; the confirm callback uses this value to choose
                    // how to remove the songs.
                    final int actionMode = mode;
                    selectionListener.onBatchAction(selectedMusics, selected, new BatchDialog() {
                        @Override
                        public void onConfirm(Intent intent) {
                            removeSelected(selectedMusics, selected, actionMode);
                        }

                        @Override
                        public void onCancel(Intent intent) {

                        }
                    });
                }
            }
        } else {
            // An empty selection is fine for action 0, which just leaves the mode; any other
            // action shows a toast and stays in edit mode.
            if (action != 0) {
                fragment.showToast(com.zaltatro.common.R.string.select_audio_to_moreselect);
                return false;
            }
        }
        // Every successful action ends the same way: clear the selection, take rows out of edit
        // mode, swap the headers back, remove the window and return to mode 0.
        clearSelection();
        host.getAdapter().setEditMode(false);
        setEditBarVisible(false);
        hideBar();
        return setMode(0);
    }

    private boolean performFirstAction() {
        // The helper takes the host's current list, which removeSelected in mode 2 then changes.
        getHelper().refreshList();
        return setMode(2);
    }

    private boolean performCancelAction() {
        // Hands the helper's list back to the host through appendMusics.
        getHelper().commitList();
        return setMode(0);
    }

    private int getTotalCount() {
        ArrayList<KGMusic> list = host.getMusicList();
        // A null music list counts as zero songs.
        return list == null ? 0 : list.size();
    }

    /**
     * Uses the same all/single/multi rule as download, registers the songs with SearchPlayManager
     * under the fragment's class name, then asks CloudPlaylistManager2 to add them with a fixed
     * -2L target and an empty callback.
     */
    private void addToCloud(KGMusic[] musics, DelegateFragment fragment) {
        DownloadTraceTypes.EasyTraceSourceType selectMode;

        if (musics.length == getTotalCount()) {
            selectMode = DownloadTraceTypes.EasyTraceSourceType.ALl;
        } else if (musics.length == 1) {
            selectMode = DownloadTraceTypes.EasyTraceSourceType.Single;
        } else {
            selectMode = DownloadTraceTypes.EasyTraceSourceType.Mutil;
        }
        CloudMusicModel modelset = new CloudMusicModel(true,
                true,
                null,
                fragment.getClass().getName(),
                false);
        modelset.setSource(selectMode);
        modelset.setKind("单曲");
        modelset.setArtistName(fragment.getCloudIdentifySourceName());
        modelset.setTimestamp(fragment.getCloudPlaylistId());

        SearchPlayManager.getInstance().addItem(new SearchPlayManager.SearchPlayItem(fragment.getClass().getName(), Arrays.asList(musics)));
        CloudPlaylistManager2.getInstance().addToCloud(fragment.getContext(), Initiator.create(fragment.getPageKey()), Arrays.asList(musics),
                -2L, new ActionCallback() {
                    @Override
                    public void onAction() {

                    }
                },
                modelset);
    }

    /**
     * Sets the listener.
     *
     * @param listener the new listener
     */
    public void setListener(SongListCallbacks.StateListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the selection listener.
     *
     * @param listener the new selection listener
     */
    public void setSelectionListener(SongListCallbacks.BatchActionListener listener) {
        selectionListener = listener;
    }

    /**
     * Sets the edits the mode enabled.
     *
     * @param enabled the new edits the mode enabled
     */
    public void setEditModeEnabled(boolean enabled) {
        // Turning the feature off first calls changeMode(0) while the flag is still on, so an
        // active edit session is torn down; after the flag drops, refreshState's changeMode call
        // does nothing.
        if (!enabled) {
            changeMode(0);
        }
        editEnabled = enabled;
        refreshState();
    }

    /**
     * Checks if is edits the mode enabled.
     *
     * @return true, if is edits the mode enabled
     */
    public boolean isEditModeEnabled() {
        return editEnabled;
    }


    private EditModeSelection getHelper() {
        if (helper == null) {
            helper = new EditModeSelection(host);
        }
        return helper;
    }

    public List<SpannableString> getSpans(long id) {
        return getHelper().getSpans(id);
    }


    /**
     * Removes the given songs after a confirmed batch action.
     *
     * @param musics  KGMusics 数组
     * @param indices 索引数组
     */
    void removeSelected(List<KGMusic> musics, List<Integer> indices) {
        // Uses whatever mode is current at call time, unlike the batch-dialog path, which passes
        // the mode captured when the button was tapped.
        removeSelected(musics, indices, getMode());
    }

    private void removeSelected(List<KGMusic> musics, List<Integer> indices, int currentMode) {
        // In mode 2 only the first song and first position are removed, through the helper.
        if (currentMode == 2) {
            getHelper().removeMusic(musics.get(0), indices.get(0));
        } else if (currentMode == 1) {
            // In mode 1 each song is removed from the host's list by equality and the list is
            // handed back through appendMusics; mode 0 removes nothing.
            ArrayList<KGMusic> lst = host.getMusicList();
            for (KGMusic inst : musics) {
                lst.remove(inst);
            }

            host.appendMusics(lst);
        }
    }

    /**
     * Every click goes through tracking, whose failures are ignored, before handleClick.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable th) {
        }
        handleClick(v);
    }


}
