/*
 * Runs a page where the user creates a multi-room party or joins one, and connects the playback
 * service's party callbacks to that page. onCreate registers with the default EventBus, a login
 * broadcast receiver and the playback service's sync listener, and onDestroy undoes each of these.
 * Create and join taps go through EqSupport.checkAndRun, then a network check and a login check.
 * If the user is not logged in, the intended action is kept in pendingLoginAction and
 * pendingPartyNumber so loginReceiver can resume it. A create request sets isCreatingParty and
 * shows a progress dialog until the service reports a result or the user dismisses the dialog.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.entity.CommentInfo;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.eq.EqSupport;
import com.zaltatro.android.app.eq.EqTraceEvents;
import com.zaltatro.android.app.eq.comment.data.CommentRepository;
import com.zaltatro.android.app.eq.comment.event.CommentEvent;
import com.zaltatro.android.app.eq.util.EqItemStore;
import com.zaltatro.android.app.eq.prefs.VirSurroundPrefs;
import com.zaltatro.android.app.eq.prefs.VirSurroundPrefsKey;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.android.app.eq.widget.PointLoadingView;
import com.zaltatro.android.app.player.comment.CommentMusicPlayer;
import com.zaltatro.android.app.player.event.PlayLaunchEvent;
import com.zaltatro.android.app.player.event.playlistType;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageIdHelper;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.syncplayer.PartyListener;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.KGProgressDialog;
import com.zaltatro.framework.lifecycle.event.FragmentLifecycleEvent;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 创建派对/加入派对
 */
@FragmentId(id = 370039812)
public class MultiRoomFragment extends DelegateFragment implements View.OnClickListener {

    private View rootView;
    private View createLayout;
    private View tipView;
    private View joinHintView;
    private TextView messageView;
    private TextView countdownView;
    private View commentButton;
    private PointLoadingView loadingView;
    private KGProgressDialog progressDialog;
    /**
     * Party number to join once login succeeds. When null or empty, the guest page opens without a
     * number.
     */
    private String pendingPartyNumber;
    // 0: nothing pending, 1: create a party after login, 2: join a party after login
    private int pendingLoginAction = 0;
    /**
     * True from createParty until a create result is handled or the progress dialog is dismissed.
     * Both paths check it and clear it, so one request is settled at most once.
     */
    private boolean isCreatingParty;

    /**
     * Binder stub handed to the playback service. Each callback reposts its arguments as an event
     * object on the default EventBus. The two callbacks that touch views, the create result and
     * the info callback, reach the UI through runOnUiThread, because these callbacks may arrive
     * off the main thread.
     */
    private PartyListener playbackCallback = new PartyListener.Stub() {
        @Override
        public void onMessage(long partyId, int code, String arg) throws RemoteException {
            if (DebugLog.enabled)
                DebugLog.log("MultiRoomFragment", "onCreate: partyid=" + partyId + "" + code + ", data=" + arg);
            // The event is posted before local handling, so other subscribers see every create
            // result, even one this page ignores because no request is outstanding.
            EventBus.getDefault().post(new CreateEvent(partyId, code, arg));
            onCreatePartyResult(partyId, code, arg);
        }

        @Override
        public void onNotice(long uid, int clientCount, String str) throws RemoteException {
            if (DebugLog.enabled)
                DebugLog.log("MultiRoomFragment", "onJoin: clientid=" + uid + "" + clientCount + ", data=" + str);
            EventBus.getDefault().post(new JoinEvent(uid, clientCount, str));
        }

        @Override
        public void onStatus(long uid, int clientCount, String extra) throws RemoteException {
            if (DebugLog.enabled)
                DebugLog.log("MultiRoomFragment", "onQuit: clientid=" + uid + "" + clientCount + ", data=" + extra);
            // Only a status with a client count of zero is reposted; any other count is logged and
            // dropped.
            if (clientCount == 0)
                EventBus.getDefault().post(new QuitEvent(uid, clientCount, extra));
        }

        @Override
        public void onFlags(boolean isDelete, boolean isQuitMaster, boolean isMasterStatus) throws RemoteException {
            if (DebugLog.enabled)
                DebugLog.log("MultiRoomFragment", "onPartyStatusChang: isDelete=" + isDelete + ", masterQuitParty=" + isQuitMaster + ", masterOnline=" + isMasterStatus);
            EventBus.getDefault().post(new PartyStatusEvent(isDelete, isQuitMaster, isMasterStatus));
        }

        @Override
        public void onEvent(long uid, int operation, String stat) throws RemoteException {
            DebugLog.log("MultiRoomFragment", "onError: type=" + operation + ", reason=" + stat);
            EventBus.getDefault().post(new ErrorEvent(uid, operation, stat));
        }

        @Override
        public void onTimeUpdate(int action, long delta, long sequence) throws RemoteException {
            // Forwarded with null strings, so it also becomes an InfoEvent. In onPartyInfo the
            // type 11 branches need non-empty text, so this path never changes the page.
            onDetails(action, delta, sequence, null, null);
        }

        @Override
        public void onDetails(int action, long delta, long sequence, String response, String stat) throws RemoteException {
            DebugLog.log("MultiRoomFragment", "onInfo: type=" + action + ", arg1=" + delta + ", arg2=" + sequence + ", data=" + response + ", data2=" + stat);
            EventBus.getDefault().post(new InfoEvent(action, delta, sequence, response, stat));
            onPartyInfo(action, delta, sequence, response, stat);
        }

        @Override
        public void onToggle(long uid, int delta, boolean sequence) throws RemoteException {
            DebugLog.log("MultiRoomFragment", "onClientSiteUpdata: clientid=" + uid + ", site=" + delta + "" + sequence);
            // The boolean argument is logged but not carried in SiteUpdateEvent.
            EventBus.getDefault().post(new SiteUpdateEvent(uid, delta));
        }
    };

    /**
     * Carries onMessage's arguments. type holds the result code that onCreatePartyResult switches
     * on, for example 0 for a created party.
     */
    public static class CreateEvent {
        public long partyId;
        public int type;
        public String data;

        public CreateEvent(long partyId, int type, String data) {
            this.partyId = partyId;
            this.type = type;
            this.data = data;
        }
    }

    /**
     * Built from onNotice as (uid, clientCount, str), so type holds the client count reported by
     * the service, not a kind code.
     */
    public static class JoinEvent {
        public long clientId;
        public int type;
        public String data;

        public JoinEvent(long clientId, int type, String data) {
            this.clientId = clientId;
            this.type = type;
            this.data = data;
        }
    }

    /**
     * Posted only when onStatus reports a client count of zero, so type is 0 in every QuitEvent
     * this page creates.
     */
    public static class QuitEvent {
        public long clientId;
        public int type;
        public String data;

        public QuitEvent(long clientId, int type, String data) {
            this.clientId = clientId;
            this.type = type;
            this.data = data;
        }
    }

    /**
     * Mirrors the three flags of onFlags in the same order.
     */
    public static class PartyStatusEvent {
        public boolean isDelete;
        public boolean masterQuitParty;
        public boolean masterOnline;

        public PartyStatusEvent(boolean isDelete, boolean masterQuitParty, boolean masterOnline) {
            this.isDelete = isDelete;
            this.masterQuitParty = masterQuitParty;
            this.masterOnline = masterOnline;
        }
    }

    /**
     * Built from onEvent, so type holds the operation value and reason holds the status text.
     */
    public static class ErrorEvent {
        public long clientId;
        public int type;
        public String reason;

        public ErrorEvent(long clientId, int type, String reason) {
            this.clientId = clientId;
            this.type = type;
            this.reason = reason;
        }
    }

    /**
     * Field for field copy of onDetails' arguments. onTimeUpdate also produces these, with data
     * and data2 null.
     */
    public static class InfoEvent {
        public int type;
        public long arg1;
        public long arg2;
        public String data;
        public String data2;

        public InfoEvent(int type, long arg1, long arg2, String data, String data2) {
            this.type = type;
            this.arg1 = arg1;
            this.arg2 = arg2;
            this.data = data;
            this.data2 = data2;
        }
    }

    /**
     * Carries only the client id and the int site value from onToggle.
     */
    public static class SiteUpdateEvent {
        public long clientId;
        public int site;

        public SiteUpdateEvent(long clientId, int site) {
            this.clientId = clientId;
            this.site = site;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets the onEventMainThread methods below receive CommentEvent and
        // MultiRoomItem posts. onDestroy unregisters.
        EventBus.getDefault().register(this);
        IntentFilter intentFilter = new IntentFilter("com.zaltatro.android.user_login_success");
        intentFilter.addAction("action_login_activity_cancel");
        // One receiver handles both login success and login cancel, and resumes or drops the
        // pending action.
        BroadcastHelper.register(loginReceiver, intentFilter);

        // The listener is set before binding. onDestroy clears it and unbinds, so callbacks stop
        // with the page.
        PlaybackServiceUtil.setSyncListener(playbackCallback);
        PlaybackServiceUtil.bindPlaybackService();
        PlaybackServiceUtil.setMode(1);
        PlaybackServiceUtil.setMode(3);

        // These prefs keys are one-shot flags. Each is removed when found, so its follow-up event
        // is posted at most once per stored flag.
        if (VirSurroundPrefs.of(new VirSurroundPrefsKey()).contains("multiroom_player")) {
            VirSurroundPrefs.of(new VirSurroundPrefsKey()).remove("multiroom_player");
            EventBus.getDefault().post(new PlayLaunchEvent());
        }
        // This flag is only cleared, and no event follows.
        if (VirSurroundPrefs.of(new VirSurroundPrefsKey()).contains("multiroom_viper_dialog")) {
            VirSurroundPrefs.of(new VirSurroundPrefsKey()).remove("multiroom_viper_dialog");
        }

        if (VirSurroundPrefs.of(new VirSurroundPrefsKey()).contains("multiroom_listenslide")) {
            VirSurroundPrefs.of(new VirSurroundPrefsKey()).remove("multiroom_listenslide");
            EventBus.getDefault().post(new playlistType());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are cached here because setupViews, the callbacks and the countdown update use
        // them later.
        rootView = inflater.inflate(R.layout.ct7, container, false);
        createLayout = rootView.findViewById(R.id.mt5);
        loadingView = rootView.findViewById(R.id.mt6);
        tipView = rootView.findViewById(R.id.mt0);
        joinHintView = rootView.findViewById(R.id.mt2);
        messageView = rootView.findViewById(R.id.mt1);
        countdownView = rootView.findViewById(R.id.ijk);
        commentButton = rootView.findViewById(R.id.lol);
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Click collection failures are swallowed so that reporting can never stop the
                // navigation that follows.
                try {
                    DataCollector.getInstance().collectClick(view);
                } catch (Throwable ignored) {
                }
                StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.MULTIROOM_COMMENT_CLICK));
                // The comment list page opens with a media bundle built from null and empty
                // values, plus empty child, generator and entry fields.
                Bundle bundle = CommentMusicPlayer.createMediaBundle(null, "", "");
                bundle.putString("request_children_id", "");
                bundle.putString("request_children_name", "");
                bundle.putString("cmt_code_generator", "");
                bundle.putString("entry_name", "");
                startFragment(MultiRoomCommentListFragment.class, bundle);
            }
        });
        rootView.findViewById(R.id.mt3).setOnClickListener(this);
        rootView.findViewById(R.id.mt4).setOnClickListener(this);
        // The video entry does nothing without a network. On a connection that needs mobile data
        // confirmation, it opens the video page only from the dialog's confirm click.
        rootView.findViewById(R.id.msz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable ignored) {
                }
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    return;
                }
                if (DisplayUtils.needMobileNetworkConfirm(getContext())) {
                    DisplayUtils.showMobileNetworkDialog(getContext(), "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().collectClick(v);
                            } catch (Throwable ignored) {
                            }
                            openVideoFragment();
                        }
                    });
                } else {
                    openVideoFragment();
                }
            }
        });
        TextView qrCode = rootView.findViewById(R.id.mmw);
        String qrcodeStr = "点这里看看！";
        SpannableString spannableString = new SpannableString(qrcodeStr);
        // The span range 0 to 3 is end-exclusive, so only the first three characters are coloured
        // and underlined.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("")), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        qrCode.setText(spannableString);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments must not be null here. A party number in the arguments sends the user
        // straight toward the guest page for that number.
        final String s = getArguments().getString("key_party_number");
        if (!TextUtils.isEmpty(s)) {
            EqSupport.checkAndRun(getContext(), new Runnable() {
                @Override
                public void run() {
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        return;
                    }
                    if (!UserPrefs.hasValidUser()) {
                        // Without login, the number is kept with action 2 so loginReceiver opens
                        // the guest page for it after a login success.
                        pendingLoginAction = 2;
                        pendingPartyNumber = s;
                        KGSystemUtil.startLoginFragment(getContext(), false, "");
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("key_party_number", s);
                    bundle.putString("key_party_from", "");
                    startFragment(MultiRoomGuestFragment.class, bundle, false);
                }
            }, new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupViews runs first so the page starts in its default layout before the title and the
        // comment entry are set.
        setupViews();
        enableRxLifeDelegate();
        initDelegates();
        getTitleDelegate().setBackVisible(false);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitleColor(Color.parseColor(""));
        getTitleDelegate().setTitle((CharSequence) "");
        // Called after enableRxLifeDelegate and initDelegates, because its subscription is bound
        // to the DESTROY lifecycle event through bindUntilEvent.
        refreshCommentEntry();
    }

    /** The page's first state: the create and join choices shown, the loading dots and the join tip hidden. */
    private void setupViews() {
        createLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        joinHintView.setVisibility(View.VISIBLE);
    }

    /**
     * Any playing audio is paused before the video page opens.
     */
    final void openVideoFragment() {
        if (PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause();
        }
        Bundle arguments = new Bundle();
        arguments.putString("arg_multiroom_video_from", "");
        startFragment(MultiRoomVideoFragment.class, arguments);
    }

    /**
     * Shows or hides the comment button from a config switch, then loads the party number that
     * drives the countdown text.
     */
    private void refreshCommentEntry() {
        boolean visible = true;
        try {
            String cntCmtSwitch = ConfigManager.getInstance().getString(AppConstants.MULTIROOM_COMMENT_SWITCH);
            // An empty value, "true" in any case, or "1" shows the entry. For example, "false" or
            // "0" hides it. A config read failure leaves it visible.
            visible = TextUtils.isEmpty(cntCmtSwitch) || "true".equalsIgnoreCase(cntCmtSwitch) || "1".equals(cntCmtSwitch);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        commentButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        // When hidden, no query runs and the countdown view keeps its layout state.
        if (!visible) return;
        // The repository is queried on the io scheduler. The first comment's partyNumber becomes
        // the count, or 0 when the list is null or empty. The value is delivered on the main
        // thread to updateCountdown.
        Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                CommentRepository repository = new CommentRepository();
                ArrayList<CommentInfo> comments = repository.query("");
                long count = 0;
                if (comments != null && comments.size() > 0) {
                    CommentInfo commentInfo = comments.get(0);
                    count = commentInfo.partyNumber;
                }
                subscriber.onNext(count);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(FragmentLifecycleEvent.DESTROY)).subscribe(new Action1<Long>() {
            @Override
            public void call(Long count) {
                handleResult(count);
            }

            public void handleResult(Long result) {
                updateCountdown(result);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                handleError(throwable);
            }

            // Errors are swallowed, which leaves the countdown view as it was.
            public void handleError(Throwable t) {
            }
        });
    }

    /**
     * Only events whose tag matches are applied. Their party number replaces the countdown the
     * same way the startup query does.
     */
    public void onEventMainThread(CommentEvent event) {
        if (!"".equals(event.getTag())) return;
        updateCountdown(event.getPartyNumber());
    }

    public void onEventMainThread(final MultiRoomItem item) {
        // A checked item is handled even when another fragment is on top. An unchecked item is
        // handled only while this page is current.
        if (!item.checked && getCurrentFragment() != this) return;
        if (item.checked) {
            // A checked item opens the guest page after a 50 ms delay. It checks only the network,
            // skipping checkAndRun and the login check.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("key_party_number", item.label);
                    bundle.putString("key_party_from", "");
                    startFragment(MultiRoomGuestFragment.class, bundle);
                }
            }, 50);
        } else {
            // An unchecked item goes through the same checks as a party number from arguments.
            // Without login, the item's label is kept for loginReceiver.
            EqSupport.checkAndRun(getContext(), new Runnable() {
                @Override
                public void run() {
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        return;
                    }
                    if (!UserPrefs.hasValidUser()) {
                        pendingLoginAction = 2;
                        pendingPartyNumber = item.label;
                        KGSystemUtil.startLoginFragment(getContext(), false, "");
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("key_party_number", item.label);
                    bundle.putString("key_party_from", "");
                    startFragment(MultiRoomGuestFragment.class, bundle);
                }
            }, new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * A positive number shows the formatted countdown. Zero or a negative number hides the view,
     * for example the 0 from an empty comment query.
     */
    private void updateCountdown(long partyNumber) {
        if (partyNumber > 0) {
            countdownView.setVisibility(View.VISIBLE);
            countdownView.setText(EqItemStore.formatCountdown(partyNumber));
        } else {
            countdownView.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a create result on the UI thread. A result that arrives after the user has
     * cancelled, or a second result for the same request, finds the flag false and does nothing.
     */
    private void onCreatePartyResult(final long partyId, final int code, final String errorMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isCreatingParty) {
                    // The flag is cleared before dismissing, so the dialog's dismiss listener
                    // returns early and does not cancel a request that has already finished.
                    isCreatingParty = false;
                    dismissProgressDialog();
                    if (code == 0) {
                        Bundle bundle = new Bundle();
                        // Code 0 opens the owner page, with the service's party id passed as the
                        // party number.
                        bundle.putLong("arg_party_number", partyId);
                        startFragment(MultiRoomOwnerFragment.class, bundle);
                    } else if (code == 3) {
                        showToast("");
                    } else if (code == 4) {
                        showToast("创建派对失败");
                    } else if (code == 60031) {
                        showToast("派对排队中，请稍后创建");
                    } else if (code == 60001) {
                        showToast("创建派对失败，请求参数无效");
                    } else if (code == 60033 || code == 60034) {
                        showToast(errorMsg);
                    } else {
                        showToast("创建派对失败");
                    }
                }
            }
        });
    }

    /**
     * Only info type 11 changes the page. arg1 picks between a blocking message dialog (1) and an
     * inline tip (3).
     */
    private void onPartyInfo(final int type, final long arg1, final long arg2, final String response, String stat) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type == 11) {
                    if (arg1 == 1L && !TextUtils.isEmpty(response)) {
                        AbsFrameworkFragment fragment = getCurrentFragment();
                        // The dialog is shown only while a MultiRoomFragment is the current
                        // fragment, so it does not pop over other pages.
                        if (fragment == null || !(fragment instanceof MultiRoomFragment))
                            return;
                        MessageDialog dialog = new MessageDialog(getContext());
                        // The dialog cannot be cancelled, so its positive button is the only way
                        // out, and it closes this page.
                        dialog.setCancelable(false);
                        dialog.setButtonMode(1);
                        dialog.setTitle("");
                        dialog.setPositiveHint("");
                        dialog.setDialogWidth(DisplayUtils.dipToPx(380.0F));
                        dialog.setMessage(response);
                        dialog.setOnDialogClickListener(new DialogClickListener(){

                            @Override
                            public void onPositiveClick() {
                                finish();
                            }

                            @Override
                            public void onNegativeClick() {

                            }

                            @Override
                            public void onOptionClick(DialogOption dialogOption) {

                            }
                        });
                        dialog.show();
                    } else if (arg1 == 3L) {
                        // Empty tip text is ignored. Otherwise the tip replaces the join hint and
                        // fades in. onDestroy clears this animation.
                        String hint = response;
                        if (TextUtils.isEmpty(hint)) return;
                        messageView.setText(hint);
                        tipView.setVisibility(View.VISIBLE);
                        joinHintView.setVisibility(View.GONE);
                        Animation anim = AnimationUtils.loadAnimation(getContext(), com.zaltatro.common.R.anim.fade_in);
                        tipView.startAnimation(anim);
                    }
                }
            }
        });
    }

    /**
     * Button taps run dispatchButtonClick only when checkAndRun runs its first runnable. The
     * second runnable does nothing.
     */
    public void handleViewClick(final View view) {
        EqSupport.checkAndRun(getContext(), new Runnable() {
            @Override
            public void run() {
                dispatchButtonClick(view.getId());
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * The network check comes first and the trace report second, so a tap reports even when it
     * then stops for login. Without login, the intended action is stored and the login page opens.
     */
    final void dispatchButtonClick(int id) {
        switch (id) {
            case R.id.mt3:
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    return;
                }
                StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.MULTIROOM_CREATE_CLICK));
                if (!UserPrefs.hasValidUser()) {
                    pendingLoginAction = 1;
                    KGSystemUtil.startLoginFragment(getContext(), false, "");
                    return;
                }
                // A logged-in create tap sends the request immediately. The result comes back
                // through onMessage.
                createParty();
                break;
            case R.id.mt4:
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    return;
                }
                StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.MULTIROOM_JOIN_CLICK));
                if (!UserPrefs.hasValidUser()) {
                    pendingLoginAction = 2;
                    KGSystemUtil.startLoginFragment(getContext(), false, "");
                    return;
                }
                // A join tap opens the guest page with no arguments, so no party number is preset.
                startFragment(MultiRoomGuestFragment.class, null);
                break;
        }
    }

    /**
     * The flag is set before the dialog and the request, so that a result arriving quickly is
     * accepted by onCreatePartyResult.
     */
    private void createParty() {
        isCreatingParty = true;
        showProgressDialog();
        long uid = UserPrefs.getValidUserId();
        String nic = UserPrefs.getNickname();
        if (TextUtils.isEmpty(nic))
            nic = PreferenceManager2.getInstance().getDefaultNickname();
        String icon = UserPrefs.getUserPic();
        DebugLog.log("MultiRoomFragment", "innerCreateParty uid=" + uid + ", nickname=" + nic + ", icon=" + icon);
        PlaybackServiceUtil.createParty(uid, nic, icon, 0L);
    }

    /**
     * The dialog is built once and reused. Back can cancel it, but touching outside cannot.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new KGProgressDialog(getContext());
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setLoadingText(getString(R.string.d0p));
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // A dismiss while the flag is still true means the user backed out. The flag
                    // is cleared and the pending create is cancelled in the service. After a
                    // handled result the flag is already false, so nothing is cancelled.
                    if (!isCreatingParty) return;
                    isCreatingParty = false;
                    PlaybackServiceUtil.cancelCreateParty();
                    if (DebugLog.enabled)
                        DebugLog.log("MultiRoomFragment", "create cancel");
                }
            });
            progressDialog.setStyle(4);
            progressDialog.setPageId(PageIdHelper.getPageId(this));
        }
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    /**
     * Safe to call before the dialog exists or after it has closed.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes onCreate's registrations and stops the tip animation. After this, the service has
        // no listener and the receiver and EventBus deliver nothing to this page.
        tipView.clearAnimation();
        PlaybackServiceUtil.setSyncListener(null);
        PlaybackServiceUtil.unbindPlaybackService();
        BroadcastHelper.unregister(loginReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Page chrome settings: status bar action type 2, with no fake navigation bar, menu or playing
     * bar.
     */
    @Override
    public int getStatusBarActionType() {
        return 2;
    }

    @Override
    public boolean hasFakeNavigationBar() {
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

    /**
     * Used by the two buttons registered in onCreateView. Click collection errors are ignored
     * before the guarded dispatch.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable ignored) {
        }
        handleViewClick(v);
    }
    
    /**
     * Resumes the action stored when login was required. For example, joining item "123" while
     * logged out stores action 2 and "123". A login success then opens the guest page for "123"
     * and clears both.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zaltatro.android.user_login_success".equals(intent.getAction())) {
                // If no valid user exists despite the success broadcast, the pending action is
                // kept for a later broadcast.
                if (!UserPrefs.hasValidUser())
                    return;
                if (pendingLoginAction == 1) {
                    createParty();
                } else if (pendingLoginAction == 2) {
                    if (TextUtils.isEmpty(pendingPartyNumber)) {
                        startFragment(MultiRoomGuestFragment.class, null);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("key_party_number", pendingPartyNumber);
                        bundle.putString("key_party_from", "");
                        startFragment(MultiRoomGuestFragment.class, bundle);
                        pendingPartyNumber = null;
                    }
                }
                // Reset after each handled success, so a later login broadcast does not repeat the
                // action.
                pendingLoginAction = 0;
            } else if ("action_login_activity_cancel".equals(intent.getAction())) {
                // A cancelled login drops the pending action and number.
                pendingPartyNumber = null;
                pendingLoginAction = 0;
            }
        }
    };
}
