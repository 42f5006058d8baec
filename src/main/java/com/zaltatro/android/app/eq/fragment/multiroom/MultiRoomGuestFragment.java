/*
 * Guest-side page for joining a party by number and then following its playback. A keypad fills
 * the NumberCodeView, and a completed code goes to the presenter. The MultiRoomFragment events
 * arriving on EventBus are forwarded to the MultiRoomGuestPresenter built in onCreate, which calls
 * back view methods such as showSongInfo, setMode and reportProgress. The shared flags joined and
 * receiverRegistered decide what cleanupAndExit and onDestroy tear down. The presenter must be
 * bound in onCreate before onActivityCreated calls start, and every exit goes through
 * cleanupAndExit.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zaltatro.android.app.eq.EqTraceEvents;
import com.zaltatro.android.app.eq.widget.MultiRoomGuestWaveView;
import com.zaltatro.android.app.eq.widget.NumberCodeView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageIdHelper;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.musicfees2.MusicFeesListener;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGProgressDialog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

/**
 * 被控端页面
 */
@FragmentId(id = 386371952)
public class MultiRoomGuestFragment extends DelegateFragment implements MultiRoomContract4.Presenter, NumberCodeView.CompletedListener {

    /**
     * waitingView is hidden and connectedView shown once showSongInfo runs; nothing in this class
     * switches them back.
     */
    private View waitingView;
    private View connectedView;
    private NumberCodeView numberCodeView;

    private TextView songNameText;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar progressBar;
    private TextView calledNumberText;
    private TextView nicknameText;
    private ImageView avatarView;
    private TextView memberCountText;
    private RadioGroup modeGroup;
    private ImageView coverView;
    private TextView hostNameText;
    private TextView emptyPlayText;
    private TextView playStateText;

    private MultiRoomGuestWaveView waveView;
    private TextView rhythmLightText;
    private TextView soundSettingText;
    private View shareView;

    /**
     * Set through bindPresenter; after onCreate it is the same MultiRoomGuestPresenter object as
     * eventListener, so UI calls and EventBus events reach one instance unless setPresenter later
     * replaces this one.
     */
    private MultiRoomContract4.View2 presenter;
    private MultiRoomCallback eventListener;

    private MessageDialog inviteDialog;
    private MessageDialog errorDialog;
    private KGProgressDialog loadingDialog;

    /**
     * Becomes true in showSongInfo and is never reset here. It decides whether an incoming
     * MultiRoomItem opens the invite dialog or fills the keypad, and whether cleanupAndExit
     * unregisters the receiver and stops the wave.
     */
    private boolean joined;

    /**
     * Tracks registration so the receiver is unregistered at most once, whichever of
     * cleanupAndExit or onDestroy runs first.
     */
    private boolean receiverRegistered;

    /**
     * Registered only in showSongInfo and unregistered in cleanupAndExit when joined is true, or
     * in onDestroy if still registered. Each broadcast action is forwarded to one presenter call,
     * and logout leaves the page.
     */
    private BroadcastReceiver playStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DebugLog.enabled) {
                DebugLog.log("MultiRoomGuestFragment", "onReceive: action=" + action);
            }
            if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
                presenter.showNetworkError();
            } else if ("com.zaltatro.android.music.playbackcomplete".equals(action)
                    || "com.zaltatro.android.buffering_resume_play".equals(action)
                    || "com.zaltatro.android.cancel_buffering".equals(action)
                    || "com.zaltatro.android.play_buffering".equals(action)
                    || "com.zaltatro.android.music.startbuffer".equals(action)) {
                // These broadcasts carry no state, so the playing flag is read back from the
                // playback service and drives only the wave animation.
                boolean playing = PlaybackServiceUtil.isPlaying();
                setPlaying(playing);
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                presenter.refreshList();
            } else if ("com.zaltatro.android.music.meta.had.changed".equals(action)) {
                presenter.showLoading();
            } else if ("com.zaltatro.android.music.playbackend".equals(action)) {
                presenter.dismissLoading();
            } else if ("com.zaltatro.android.music.queuechanged".equals(action)
                    || "com.zaltatro.android.reload_queue".equals(action)) {
                presenter.showSearchResult();
            } else if ("com.zaltatro.android.ACTION_SEEK_BAR_PROGRESS_CHANGED".equals(action)) {
                presenter.showErrorTip();
            } else if ("com.zaltatro.android.user_logout".equals(action)) {
                // Logout leaves with animation through the same cleanup as the back key.
                exitPage(true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The source falls back to a fixed label both when there are no arguments and when the key
        // is missing or empty.
        String source = "";
        if (getArguments() != null) {
            source = getArguments().getString("key_party_from");
        }
        if (TextUtils.isEmpty(source)) {
            source = "一键派对页";
        }
        // The presenter gets this fragment as its view and is kept both as the event sink and as
        // the presenter.
        MultiRoomGuestPresenter guestPresenter = new MultiRoomGuestPresenter(this, source);
        eventListener = guestPresenter;
        bindPresenter(guestPresenter);

        // Paired with the unregister in onDestroy; EventBus dispatches to the onEvent and
        // onEventMainThread methods below by their parameter types.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ct8, container, false);
        waitingView = view.findViewById(R.id.mt8);
        connectedView = view.findViewById(R.id.mtl);
        numberCodeView = (NumberCodeView) view.findViewById(R.id.mt_);
        currentTimeText = (TextView) view.findViewById(R.id.mu2);
        totalTimeText = (TextView) view.findViewById(R.id.mu4);
        progressBar = (SeekBar) view.findViewById(R.id.mu3);
        songNameText = (TextView) view.findViewById(R.id.mu1);
        emptyPlayText = (TextView) view.findViewById(R.id.mu0);
        playStateText = (TextView) view.findViewById(R.id.mtz);
        nicknameText = (TextView) view.findViewById(R.id.mty);
        avatarView = (ImageView) view.findViewById(R.id.mtw);
        memberCountText = (TextView) view.findViewById(R.id.mtv);
        modeGroup = (RadioGroup) view.findViewById(R.id.mtn);
        calledNumberText = (TextView) view.findViewById(R.id.l95);
        waveView = (MultiRoomGuestWaveView) view.findViewById(R.id.mtm);
        coverView = (ImageView) view.findViewById(R.id.azk);
        hostNameText = (TextView) view.findViewById(R.id.e3b);
        rhythmLightText = (TextView) view.findViewById(R.id.mtt);
        soundSettingText = (TextView) view.findViewById(R.id.mtu);
        shareView = view.findViewById(R.id.hc0);
        shareView.setOnClickListener(new View.OnClickListener() {
            public void handleViewClick(View view) {
                // The share uses the party number from the displayed text, which is whatever
                // showSongInfo last wrote. With no song info, the id falls back to 0 and the title
                // and image to empty strings.
                String calledNumber = calledNumberText.getText().toString();

                StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.EVENT_16319)
                        .setIvar1(calledNumber)
                        .setSvar2("被控端"));

                Initiator initiator = Initiator.create(getPageKey());
                MultiRoomSongInfo songInfo = presenter.getSongInfo();
                MultiRoomSharePresenter.ShareParams params =
                        new MultiRoomSharePresenter.ShareParams(songInfo != null ? songInfo.getId() : 0,
                                songInfo != null ? songInfo.getTitle() : "",
                                songInfo !=null ? songInfo.getImageUrl() : "",
                                calledNumber,
                                false);
                new MultiRoomSharePresenter(params).share(getActivity(), initiator);
            }

            @Override
            public void onClick(View view) {
                // A failure in click tracking is swallowed, so the click itself is still handled.
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {}
                handleViewClick(view);
            }
        });

        // The last row holds 0 and delete; the rows above hold 1-9.
        TableLayout numberCodePad = (TableLayout) view.findViewById(R.id.b0k);
        int rowCount = numberCodePad.getChildCount();
        for (int i = 0; i < rowCount; i++) {
            TableRow row = (TableRow) numberCodePad.getChildAt(i);
            int columnCount = row.getChildCount();
            if (i == (rowCount - 1)) {
                // Column 0 of the last row gets no listener here; column 1 types 0 and column 2
                // deletes a digit.
                row.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                    public void handleViewClick(View view) {
                        numberCodeView.inputDigit(0);
                    }

                    @Override
                    public void onClick(View view) {
                        try {
                            DataCollector.getInstance().trackClick(view);
                        } catch (Throwable e) {}
                        handleViewClick(view);
                    }
                });
                row.getChildAt(2).setOnClickListener(new View.OnClickListener() {
                    public void handleViewClick(View view) {
                        numberCodeView.deleteDigit();
                    }

                    @Override
                    public void onClick(View view) {
                        try {
                            DataCollector.getInstance().trackClick(view);
                        } catch (Throwable e) {}
                        handleViewClick(view);
                    }
                });
            } else {
                for (int j = 0; j < columnCount; j++) {
                    // Copied into finals so each listener keeps its own row and column.
                    final int row1 = i;
                    final int column = j;
                    row.getChildAt(j).setOnClickListener(new View.OnClickListener() {
                        public void handleViewClick(View view) {
                            // Digits follow a phone keypad: row 0 column 0 gives 1, row 1 column 2
                            // gives 1*3+2+1 = 6, and row 2 column 2 gives 9.
                            int digit = row1 * 3 + column + 1;
                            numberCodeView.inputDigit(digit);
                        }

                        @Override
                        public void onClick(View view) {
                            try {
                                DataCollector.getInstance().trackClick(view);
                            } catch (Throwable e) {}
                            handleViewClick(view);
                        }
                    });
                }
            }
        }

        // A full code comes back through onCodeCompleted. The seek bar is disabled because it only
        // displays progress.
        numberCodeView.setCompletedListener(this);
        progressBar.setEnabled(false);
        songNameText.setSelected(true);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        enableTitleDelegate();

        initDelegates();
        getTitleDelegate().setBackVisible(false);
        getTitleDelegate().setRightVisible(false);
        getTitleDelegate().setBackgroundColor(getContext().getResources().getColor(R.color.a44));
        getTitleDelegate().setTitle((CharSequence) "加入派对");
        // The back arrow is hidden, but its listener still routes to exitPage, the same as the
        // hardware back key.
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                exitPage(true);
            }
        });

        // start runs only after the views and the title exist, because the presenter's callbacks
        // write into them.
        presenter.start();

        // A party number passed in the arguments is typed into the code view; a missing or empty
        // one leaves the keypad for manual entry.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String partyNumber = arguments.getString("key_party_number");
            if (TextUtils.isEmpty(partyNumber)) {
                return;
            }
            numberCodeView.setNumber(partyNumber);
        }
    }

    @Override
    public boolean canSlide() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public int getStatusBarActionType() {
        return 2;
    }

    @Override
    public MusicFeesListener getPageHost() {
        return getContext().getMusicFeesDelegate();
    }

    @Override
    public void setPresenter(MultiRoomContract4.View2 presenter) {
        // Both this and the onCreate path go through bindPresenter, so the presenter is stored in
        // one place.
        bindPresenter(presenter);
    }

    public void bindPresenter(MultiRoomContract4.View2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it runs the cleanup and finishes with animation instead of the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCodeCompleted(String number) {
        // The completed code is passed unchanged to the presenter.
        presenter.showRoomName(number);
    }

    /**
     * Each onEvent forwards one event's fields to the matching presenter callback; any event that
     * arrives before eventListener is set is dropped.
     */
    public void onEvent(MultiRoomFragment.CreateEvent event) {
        if (eventListener == null) {
            return;
        }

        eventListener.onUserJoined(event.partyId, event.type, event.data);
    }

    public void onEvent(MultiRoomFragment.JoinEvent event) {
        if (eventListener == null) {
            return;
        }

        eventListener.onMessage(event.clientId, event.type, event.data);
    }

    public void onEvent(MultiRoomFragment.QuitEvent event) {
        if (eventListener == null) {
            return;
        }

        eventListener.onUserLeft(event.clientId, event.type, event.data);
    }

    public void onEvent(MultiRoomFragment.PartyStatusEvent event) {
        if (eventListener == null) {
            return;
        }

        eventListener.onFlagsChanged(event.isDelete, event.masterOnline, event.masterQuitParty);
    }

    public void onEvent(MultiRoomFragment.ErrorEvent event) {
        if (eventListener == null) {
            return;
        }

        eventListener.onError(event.clientId, event.type, event.reason);
    }

    public void onEvent(MultiRoomFragment.InfoEvent event) {
        if (eventListener == null) {
            return;
        }

        eventListener.onSongUpdated(event.type, event.arg1, event.arg2, event.data, event.data2);
    }

    public void onEvent(MultiRoomFragment.SiteUpdateEvent event) {
        if (eventListener == null) {
            return;
        }

        eventListener.onProgress(event.clientId, event.site);
    }

    /**
     * Runs on the main thread because it touches views and dialogs. It is ignored unless this
     * fragment is on top, and also when the label equals the party number already shown. Before
     * joining, the label fills the keypad; after joining, the user is asked whether to switch
     * parties.
     */
    public void onEventMainThread(final MultiRoomItem item) {
        if (getCurrentFragment() != this) {
            return;
        }

        if (calledNumberText.getText() != null && item.label.equals(calledNumberText.getText().toString())) {
            return;
        }
        if (joined) {
            showInviteDialog(item.label);
        } else {
            numberCodeView.setNumber(item.label);
        }
    }

    /**
     * With exit false, only state is torn down, as before the error dialog, whose dismissal
     * finishes the page later. The invite dialog uses animate false when switching parties.
     */
    private void cleanupAndExit(boolean exit, boolean animate) {
        if (joined) {
            if (receiverRegistered) {
                BroadcastHelper.unregisterReceiver(playStateReceiver);
                receiverRegistered = false;
            }
            setPlaying(false);
        }

        // Runs on every path, passing whether a party had been joined, whether or not the page
        // finishes.
        presenter.setSharing(joined);

        if (exit) {
            if (animate) {
                finish();
            } else {
                finishWithoutAnimation();
            }
        }
    }

    private void exitPage(boolean exit) {
        cleanupAndExit(exit, true);
    }

    @Override
    public void setMode(int mode) {
        // Modes 0 to 4 map to radio buttons; any other value leaves both the radio group and the
        // label unchanged.
        int buttonId = getButtonIdForIndex(mode);
        if (buttonId == -1) {
            return;
        }
        modeGroup.check(buttonId);
        soundSettingText.setText("声道设置：" + EffectHelper.getLabel(mode));
    }

    @Override
    public void setVolume(int volume) {
        // The value passed in is shown as the joined member count.
        memberCountText.setText("已加入" + volume + "人");
    }

    @Override
    public void showSongInfo(String label, MultiRoomSongInfo songInfo) {
        // Clears any loading dialog left from joining. It then marks the page joined, which
        // changes invite and cleanup handling, and registers for the broadcasts handled in
        // playStateReceiver.
        hideLoadingDialog();
        joined = true;

        getTitleDelegate().setRightIcon(R.drawable.v1);
        getTitleDelegate().setTitle((CharSequence) "一键派对");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.music.playstatechanged");
        intentFilter.addAction("com.zaltatro.android.music.playbackcomplete");
        intentFilter.addAction("com.zaltatro.android.music.metachanged");
        intentFilter.addAction("com.zaltatro.android.music.meta.had.changed");

        intentFilter.addAction("com.zaltatro.android.buffering_resume_play");
        intentFilter.addAction("com.zaltatro.android.cancel_buffering");
        intentFilter.addAction("com.zaltatro.android.music.startbuffer");
        intentFilter.addAction("com.zaltatro.android.play_buffering");
        intentFilter.addAction("com.zaltatro.android.music.queuechanged");

        intentFilter.addAction("com.zaltatro.android.music.playbackend");
        intentFilter.addAction("com.zaltatro.android.reload_queue");
        intentFilter.addAction("com.zaltatro.android.ACTION_SEEK_BAR_PROGRESS_CHANGED");
        intentFilter.addAction("com.zaltatro.android.user_logout");
        BroadcastHelper.registerReceiver(playStateReceiver, intentFilter);
        receiverRegistered = true;

        waitingView.setVisibility(View.GONE);
        connectedView.setVisibility(View.VISIBLE);
        shareView.setVisibility(View.VISIBLE);

        // This label is the displayed party number read by share and by the duplicate check on
        // incoming invites. The host line and cover come from songInfo and are loaded by Glide
        // with a placeholder.
        calledNumberText.setText(label);
        hostNameText.setText(songInfo.getTitle());
        com.bumptech.glide.Glide.with(getContext()).load(songInfo.getImageUrl())
                .placeholder(R.drawable.euk).into(coverView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Always unregisters from EventBus, since onCreate always registered. The receiver is
        // unregistered only if cleanupAndExit has not already done so.
        EventBus.getDefault().unregister(this);

        if (receiverRegistered) {
            BroadcastHelper.unregisterReceiver(playStateReceiver);
            receiverRegistered = false;
        }

        presenter.release();
    }

    @Override
    public void showSongList(EffectHelper.EffectItem effectItem) {
        nicknameText.setText(effectItem.getTitle());
        com.bumptech.glide.Glide.with(getContext()).load(effectItem.getImageUrl())
                .placeholder(R.drawable.euk).into(avatarView);
    }

    @Override
    public void showWarning(String warningText) {
        // A null or empty warning hides the extra text and shows a fixed no-song placeholder;
        // otherwise the warning replaces the song name.
        if (TextUtils.isEmpty(warningText)) {
            emptyPlayText.setVisibility(View.GONE);
            songNameText.setText("暂无播放歌曲");
        } else {
            emptyPlayText.setVisibility(View.VISIBLE);
            songNameText.setText(warningText);
        }
    }

    @Override
    public void reportProgress(long current, long buffered, long total) {
        // Percentages out of 100: current 30000 with total 120000 gives 25. With total 0, the
        // float division yields NaN or infinity, which Math.round turns into 0 or
        // Integer.MAX_VALUE.
        int secondaryProgress = Math.round(((float) buffered) * 100 / total);
        int progress = Math.round(((float) current) * 100 / total);
        if (DebugLog.enabled) {
            DebugLog.log("MultiRoomGuestFragment", "updatePlayBar: currentTime=" + current +
                    ", bufferedTime=" + buffered +
                    ", totalTime=" + total);
        }
        // Times are milliseconds divided into seconds before formatting; 95500 becomes 95.5, and
        // the long cast truncates it to 95.
        currentTimeText.setText(DateUtils2.formatDuration(getContext(), (long) (current / 1000f)));
        totalTimeText.setText(DateUtils2.formatDuration(getContext(), (long) (total / 1000f)));
        progressBar.setProgress(progress);
        progressBar.setSecondaryProgress(secondaryProgress);
    }

    @Override
    public void setPlaying(boolean playing) {
        if (playing) {
            waveView.startAnimation();
        } else {
            waveView.stopAnimation();
        }
    }

    @Override
    public void setProgress(int status) {
        // Status 3 shows playing, 4 paused, 1 caching, 2 waiting and 5 stopped; any other code
        // clears the text.
        String progressText = status == 3 ? "播放中"
                : (status == 4 ?  "暂停"
                : (status == 1 ? "缓存中"
                : (status == 2 ?  "等待中"
                : (status == 5 ?  "停止"
                : ""))));
        playStateText.setText(progressText);
    }

    @Override
    public void onSearchRequested() {
        // Resets both bars and both time labels to the default seek time string.
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        currentTimeText.setText(com.zaltatro.common.R.string.player_seeker_time_def);
        totalTimeText.setText(com.zaltatro.common.R.string.player_seeker_time_def);
    }

    @Override
    public void setLoading(boolean loading) {
        showPartyEndedDialog();
    }

    @Override
    public void showTitle(String warning) {
        // Shows the text as a toast, then leaves with animation through the usual cleanup.
        ToastUtils.showToast(KGCommonApplication.getContext(), warning);
        exitPage(true);
    }

    @Override
    public void shareTo(String title, String message) {
        // A second call while the dialog is up is ignored, so its text is not replaced. Otherwise
        // the page is cleaned up without finishing, and the dialog's dismiss listener finishes it
        // later.
        if (errorDialog != null && errorDialog.isShowing()) {
            return;
        }

        exitPage(false);

        if (errorDialog == null) {
            createErrorDialog();
        }
        errorDialog.setTitle(title);
        errorDialog.setMessage(message);
        errorDialog.show();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The rhythm flash label reads on or off from the flag.
        rhythmLightText.setText("节奏闪光：" + (enabled ? "开" : "关"));
    }

    @Override
    public void showDialog(boolean show, DialogInterface.OnDismissListener listener) {
        if (show) {
            showLoadingDialog(listener);
        } else {
            hideLoadingDialog();
        }
    }

    /**
     * The dialog is built once, so the dismiss listener from the first call stays attached and
     * listeners passed later are not applied.
     */
    private void showLoadingDialog(final DialogInterface.OnDismissListener listener) {
        if (loadingDialog == null) {
            loadingDialog = new KGProgressDialog(getContext());
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setLoadingText(getString(R.string.d0p));
            loadingDialog.setOnDismissListener(listener);
            loadingDialog.setStyle(4);
            loadingDialog.setPageId(PageIdHelper.getPageId(this));
        }

        // Showing is skipped if the dialog is already visible, so repeated calls do not stack.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showPartyEndedDialog() {
        shareTo("派对已结束", "DJ已退出了派对");
    }

    private void createErrorDialog() {
        errorDialog = new MessageDialog(getContext());
        // Touching outside does not dismiss it; any dismissal, including the positive button,
        // finishes the fragment.
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setButtonMode(2);
        errorDialog.setButtonMode(1);
        errorDialog.setPositiveHint("确定");
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                MultiRoomGuestFragment.this.finish();
            }

        });
        errorDialog.setOnDialogClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                errorDialog.dismiss();
            }

            @Override
            public void onOptionClick(DialogOption option) {

            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    /**
     * The dialog is reused, but the click listener is replaced on each call so the positive button
     * uses the latest number. Accepting cleans up and finishes without animation, then reposts the
     * number on EventBus as a new MultiRoomItem with true.
     */
    private void showInviteDialog(final String number) {
        if (inviteDialog == null) {
            createInviteDialog();
        }
        inviteDialog.setMessage("你的好友邀你进入新派对：" + number);

        inviteDialog.setOnDialogClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                cleanupAndExit(true, false);

                EventBus.getDefault().post(new MultiRoomItem(number, true));
            }

            @Override
            public void onOptionClick(DialogOption option) {

            }

            @Override
            public void onNegativeClick() {

            }
        });
        inviteDialog.show();
    }

    private void createInviteDialog() {
        inviteDialog = new MessageDialog(getContext());
        inviteDialog.setCanceledOnTouchOutside(false);
        inviteDialog.setButtonMode(2);
        inviteDialog.setTitleVisible(false);
        inviteDialog.setPositiveHint("进入");
        inviteDialog.setNegativeHint("取消");
    }

    /**
     * Any index outside 0 to 4 returns -1, which setMode treats as no match.
     */
    private int getButtonIdForIndex(int index) {
        return index == 0 ? R.id.mtp
                : (index == 1 ? R.id.mtq
                : (index == 2 ? R.id.mtr
                : (index == 3 ? R.id.mts
                : (index == 4 ? R.id.mto
                : -1))));
    }
}
