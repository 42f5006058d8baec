/*
 * Shows a screen where the user names a new playlist, can mark it private and can open a
 * song-import menu, then creates the playlist through the cloud playlist manager. onViewCreated
 * reads the caller's arguments, wires the views and the title TextWatcher, applies skin colours
 * and focuses the title once the fragment has started. createPlaylist checks the trimmed title
 * against existing playlists on an IO thread. Back on the main thread it rejects an empty or
 * duplicate name, or starts the upload. The fragment stays registered on EventBus from
 * onViewCreated to onDestroyView, and a matching playlist event replaces it with that playlist's
 * list screen.
 */
package com.zaltatro.android.musiczone;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.base.KugouEditText;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistOfflineDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@com.zaltatro.common.base.FragmentId(id = 923340312)
public class CreatePlaylistFragment extends DelegateFragment implements View.OnClickListener {

    /**
     * Title input, also read by createPlaylist, which trims its text before using it.
     */
    private KugouEditText titleEditText;
    private String playlistName;
    private CloudMusicModel cloudModel;
    private Initiator initiator;
    private String successTips;
    private int playlistType;
    private String fromSource;
    private LinearLayout addSongsLayout;
    private View divider;
    private ImageView privacyIcon;
    private LinearLayout privacyLayout;
    /**
     * Starts false, so a new playlist is public until the privacy row is tapped; it picks the
     * privacy icon and is passed to the upload operation.
     */
    private boolean isPrivate;
    /**
     * Colour filters built by applySkinColors and read by updatePrivacyIcon, so they stay null
     * until applySkinColors has run.
     */
    private ColorFilter commonWidgetColorFilter;
    private ColorFilter secondaryColorFilter;
    /**
     * Built on first use by showPrivateDialog and reused afterwards.
     */
    private MessageDialog privateDialog;
    /**
     * Reset before every edit and set only when afterTextChanged cuts input, so the limit toast
     * follows only an edit that was trimmed.
     */
    private boolean limitExceeded;
    private ImageView privateInfoIcon;
    /**
     * Focus-and-keyboard pipeline started in onViewCreated and unsubscribed in onDestroyView,
     * together with the EventBus unregistration.
     */
    private rx.Subscription initSubscription;
    private int hintColor;
    /**
     * Caps the title at 30 characters by removing the characters just entered before the cursor,
     * keeping text on both sides of them.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            limitExceeded = false;
            if (DebugLog.isDebug) {
                DebugLog.log("playlist_edt", "before: "
                        + charSequence.toString());
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(editable.length() == 0){
                // A cleared field gets a fainter hint, at 30% alpha of the secondary text colour,
                // than the 50% set by applySkinColors.
                int emptyHintColor = SkinManager2.getInstance().getAlphaColor(SkinColorType.SECONDARY_TEXT, 0.3f);
                titleEditText.setHintTextColor(emptyHintColor);
            }
            if (editable.length() > 30) {
                if (DebugLog.isDebug) {
                    DebugLog.log("playlist_edt", "after: " + editable.toString());
                }
                // Detached while trimming, because editable.delete would otherwise call this
                // watcher again from inside itself.
                titleEditText.removeTextChangedListener(textWatcher);
                String str = editable.toString();
                int textLength = str.length();
                if (textLength > 30) {
                    // cut the characters typed beyond the 30 character limit
                    int position = titleEditText.getSelectionStart();
                    // Start of the span to cut, which is the overflow ending at the cursor.
                    // Example: 33 characters with the cursor at 20 gives to = 20 - 3 = 17, so
                    // characters 17 to 19 are removed and 30 remain.
                    int to = position - (textLength - 30);
                    // Deletion happens only when the overflow fits before the cursor: with 35
                    // characters and the cursor at 2, to is -3 and nothing is cut.
                    if (to >= 0 && position > to) {
                        editable.delete(to, position);
                    }
                    // After any cut the cursor moves to the end of the text.
                    titleEditText.setSelection(editable.length());
                    limitExceeded = true;
                }
                // Reattached before the toast, so later typing is checked again.
                titleEditText.addTextChangedListener(textWatcher);
                if (limitExceeded) {
                    showToast("输入字数超过限制");
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // The layout must contain every view id looked up in onViewCreated, since most of those
        // lookups are used without null checks.
        return inflater.inflate(com.zaltatro.android.remix.R.layout.kx, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate();
        initDelegates();

        // Lets onEventMainThread receive playlist events; it is paired with the unregister in
        // onDestroyView.
        de.greenrobot.event.EventBus.getDefault().register(this);
        getTitleDelegate().setTitle((CharSequence) "新建歌单");
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setRightText((CharSequence) "完成");
        getTitleDelegate().setRightTextVisible(true);
        // The title's back action runs createPlaylist rather than only leaving the screen.
        getTitleDelegate().setTitleBackClickListener(new com.zaltatro.android.common.delegate.TitleDelegate.TitleBackClickListener() {
            @Override
            public void onTitleBackClick(View v) {
                createPlaylist();
            }
        });

        // getArguments() must be non-null. cloudmode must also be present, because createPlaylist
        // calls methods on cloudModel without a null check.
        playlistName = getArguments().getString("name");
        cloudModel = getArguments().getParcelable("cloudmode");
        initiator = getArguments().getParcelable("initiator");
        successTips = getArguments().getString("successTips");
        playlistType = getArguments().getInt("type");
        fromSource = getArguments().getString("fo");

        titleEditText = view.findViewById(com.tencent.talvarix.R.id.title);
        // The watcher is added before a preset name is set, so that name also goes through the
        // 30-character check.
        titleEditText.addTextChangedListener(textWatcher);

        if (!TextUtils.isEmpty(playlistName)) {
            titleEditText.setText(playlistName);
        }
        divider = view.findViewById(com.zaltatro.android.remix.R.id.fcm);
        addSongsLayout = view.findViewById(com.zaltatro.android.remix.R.id.fcr);
        addSongsLayout.setOnClickListener(this);
        privacyLayout = view.findViewById(com.zaltatro.android.remix.R.id.fcn);
        privacyLayout.setOnClickListener(this);
        privacyIcon = view.findViewById(com.zaltatro.android.remix.R.id.fco);
        privateInfoIcon = view.findViewById(com.zaltatro.android.remix.R.id.fcq);
        privateInfoIcon.setOnClickListener(this);
        // Runs after titleEditText and divider are found, since it colours both. It also runs
        // before updatePrivacyIcon, which needs the filters it builds.
        applySkinColors();
        updatePrivacyIcon();

        // once the fragment has started, focus the title field and show the soft keyboard
        initSubscription = rx.Observable.just(null)
                .subscribeOn(Schedulers.computation())
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object o) {
                        // waitForFragmentFirstStart is called off the main thread, and focusing
                        // continues on the main thread only after it returns.
                        waitForFragmentFirstStart();
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // A further 200 ms delay before the field takes focus and the soft
                        // keyboard is shown.
                        titleEditText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                titleEditText.requestFocus();
                                titleEditText.setFocusable(true);
                                titleEditText.setFocusableInTouchMode(true);
                                titleEditText.findFocus();
                                com.zaltatro.common.utils.DisplayUtils.showSoftInput(getActivity(), titleEditText);
                            }
                        }, 200);
                    }
                });
    }

    /**
     * Dispatches clicks from the three views registered in onViewCreated; any other id is ignored.
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case com.zaltatro.android.remix.R.id.fcn:
                // Toggles privacy and refreshes the icon at once; the flag itself is read only
                // when the playlist is created.
                isPrivate = !isPrivate;
                updatePrivacyIcon();
                break;
            case com.zaltatro.android.remix.R.id.fcr:
                // The keyboard is hidden before the import menu opens.
                hideSoftInput();
                com.zaltatro.android.mymusic.playlist.PlaylistActions.showImportMenu(this,1,true);
                break;
            case com.zaltatro.android.remix.R.id.fcq:
                showPrivateDialog();
                break;
            default:
                break;
        }
    }

    private void showPrivateDialog() {
        // Configured only on the first show; later calls reuse the same dialog and message.
        if (privateDialog == null){
            privateDialog = new MessageDialog(getContext());
            privateDialog.setTitleVisible(false);
            privateDialog.setMessage(getString(com.zaltatro.common.R.string.kg_playlist_private_dialog_message));
            privateDialog.getmText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            privateDialog.getmText().setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
            // 1 is Gravity.CENTER_HORIZONTAL, so the message text is centred horizontally.
            privateDialog.getmText().setGravity(1);
            privateDialog.setButtonMode(1);
            privateDialog.setPositiveHint("我知道了");
        }

        privateDialog.show();
    }

    /**
     * Reads the current skin colours into the privacy icon filters, the hint colour and the faint
     * 2% alpha backgrounds of the title and divider. It runs again from onSkinAllChanged, so a
     * theme switch recolours all of them.
     */
    private void applySkinColors() {
        secondaryColorFilter = SkinManager2.getColorFilter(SkinManager2.getInstance()
                .getColor(SkinColorType.SECONDARY_TEXT));
        commonWidgetColorFilter = SkinManager2.getColorFilter(SkinManager2.getInstance()
                .getColor(SkinColorType.COMMON_WIDGET));
        hintColor = SkinColorUtils.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT) , 0.5f);
        titleEditText.setHintTextColor(hintColor);

        titleEditText.setBackgroundColor(SkinColorUtils.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), 0.02F));
        divider.setBackgroundColor(SkinColorUtils.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), 0.02F));
    }

    private void updatePrivacyIcon() {
        // The private state uses one drawable tinted with the common widget colour, and the public
        // state another tinted with the secondary text colour.
        Drawable d = getResources().getDrawable(
                isPrivate ? com.zaltatro.android.remix.R.drawable.dwh : com.zaltatro.android.remix.R.drawable.dwj);
        d.setColorFilter(isPrivate ? commonWidgetColorFilter : secondaryColorFilter);
        // The drawable is still built and tinted when privacyIcon is null; only the assignment is
        // skipped.
        if (privacyIcon != null) {
            privacyIcon.setImageDrawable(d);
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Rebuilds the filters first and then reapplies them to the icon, in the same order as
        // onViewCreated.
        applySkinColors();
        updatePrivacyIcon();
    }

    private void createPlaylist() {

        // playlist type: 2 when a user id is present, otherwise 1
        final int type = com.zaltatro.common.environment.UserPrefs.getValidUserId() != 0 ? 2 : 1;
        // Trimmed, so a whitespace-only title counts as empty below and surrounding spaces are not
        // stored.
        final String title = titleEditText.getText().toString().trim();

        rx.Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        // Runs on the IO thread and matches on both title and type, so the same
                        // name under the other type is not a duplicate.
                        return KGPlayListDao.hasPlaylistWithName(title, type);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean previous) {
                        boolean result = false;
                        // An empty title shows a toast and creates nothing. The subscriber then
                        // receives false and leaves the soft keyboard as it is.
                        if (TextUtils.isEmpty(title)) {
                            CustomToast.showIconToast(
                                    getContext(),
                                    -1,
                                    com.zaltatro.android.remix.R.string.amh, 0)
                                    .show();
                            return false;
                        }
                        // Null-safe check, so only a true result from the DAO blocks creation.
                        if (previous != null && previous) {
                            showToast("歌单名称已存在");
                            return false;
                        }
                        // Set before the upload, so the manager receives the model already marked
                        // downloaded and, below, not visible.
                        cloudModel.setDownloaded(true);
                        PlaylistOfflineDao.PlaylistOperate operate = new PlaylistOfflineDao.PlaylistOperate();
                        operate.setPrivate(isPrivate);
                        if (!TextUtils.isEmpty(title)) {
                            cloudModel.setVisible(false);
                            // An empty song list is passed, so the playlist is created with no
                            // songs.
                            CloudPlaylistManager.getInstance().uploadSongsToPlaylist(
                                    getActivity(),
                                    initiator,
                                    new ArrayList<>(),
                                    title,
                                    successTips,
                                    cloudModel,
                                    operate,
                                    ((AbsBaseActivity) getActivity()).getMusicFeesDelegate());

                            //创建歌单统计
                            if(isPrivate){//私密歌单
                                // Only private creations are reported, tagged with the source
                                // passed in the fo argument.
                                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.CREATE_PRIVATE_PLAYLIST).setSvar1(fromSource));
                            }
                            result = true;
                        } else {
                            CustomToast.showIconToast(
                                    getActivity(),
                                    -1,
                                    com.zaltatro.android.remix.R.string.amh, 0)
                                    .show();
                        }
                        return result;
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean created) {
                        // The soft keyboard is hidden only when creation was started.
                        if (created) {
                            hideSoftInput();
                        }
                    }
                });
    }

    /**
     * Called by EventBus on the main thread. Only a pair with a playlist, a cloud tool and a tool
     * code of 2 replaces this screen with the playlist's list fragment; any other event is
     * ignored.
     */
    public void onEventMainThread(com.zaltatro.framework.mymusic.PlaylistCloudPair playlistCloudPair) {
        if (playlistCloudPair != null && playlistCloudPair.getPlaylist() != null && playlistCloudPair.getCloudTool() != null && playlistCloudPair.getCloudTool().getCode() == 2) {
            replaceFragment(
                    MyCloudMusicListFragment.class,
                    com.zaltatro.android.mymusic.playlist.PlaylistActions.buildPlaylistBundle(playlistCloudPair.getPlaylist()));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the EventBus registration and the focus pipeline that onViewCreated started.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        RxUtils.unsubscribe(initSubscription);
    }

    /**
     * Both this override and hasPlayingBar return false, so this screen shows neither a menu nor
     * the playing bar.
     */
    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Data collection runs before handleClick on every click.
        try {
            com.zaltatro.common.datacollect.DataCollector.getInstance().collect(v);
        } catch (Throwable e) {
            // click tracking must not affect click handling
        }
        handleClick(v);
    }
}
