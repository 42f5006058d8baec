/*
 * Screen that runs a multi-room party session: it shows the party name, members, a cover, volume
 * and effect controls, a playback bar, and a cached playlist dialog backed by PlaylistAdapter.
 * onCreate builds a MultiRoomOwnerPresenter from the "arg_party_number" argument, keeps it as both
 * the presenter and the EventBus callback sink, and registers with EventBus. onCreateView binds
 * views and listeners. onActivityCreated registers the playback broadcast receiver, shows a
 * loading dialog and calls presenter.start(). User input goes to the presenter, the presenter
 * answers through the ContractView methods, and onPlaylistLoaded creates the adapter that later
 * playlist code relies on. The finished flag lets teardown run once, and onDestroy unregisters
 * both event channels and calls finishParty.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.eq.EqSupport;
import com.zaltatro.android.app.eq.EqTraceEvents;
import com.zaltatro.android.app.eq.prefs.VirSurroundPrefs;
import com.zaltatro.android.app.eq.prefs.VirSurroundPrefsKey;
import com.zaltatro.android.app.eq.widget.GradientCircleImage;
import com.zaltatro.android.app.eq.widget.MoreMenuDialog;
import com.zaltatro.android.app.eq.widget.MultiRoomSelectedMusicBar;
import com.zaltatro.android.app.eq.widget.ToolTipView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.KGMusic;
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
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.IntentExtras;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGProgressDialog;
import com.zaltatro.framework.lifecycle.event.FragmentLifecycleEvent;
import com.zaltatro.framework.service.WrapperSlot;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Acts both as the presenter's view and as the shared click listener for the share, more,
 * add-music, previous, play/pause and next buttons, all of which end up in onViewClicked.
 */
@FragmentId(337323651)
public class MultiRoomOwnerFragment extends DelegateFragment implements MultiRoomContract2.ContractView, View.OnClickListener {
    private TextView partyNameText;
    private TextView countText;
    private Button inviteButton;
    private GradientCircleImage coverImage;
    private RecyclerView memberList;
    private TextView progressText;
    private SeekBar volumeBar;
    private Switch partySwitch;
    private RadioGroup channelGroup;
    private Switch modeSwitch;
    private RadioGroup modeGroup;

    private TextView songNameText;
    private TextView playbackHintText;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar progressBar;
    private ImageButton prevButton;
    private ImageButton playPauseButton;
    private ImageButton nextButton;
    private View sessionView;
    private MultiRoomAdapter userAdapter;
    /**
     * Set in onCreateView only when EqSupport reports support and the device runs API 21 or later;
     * it decides whether the session view and the channel radio group are shown at all.
     */
    private boolean multiRoomSupported;
    /**
     * Built lazily by confirmExit and reused for every back press.
     */
    private MessageDialog exitDialog;
    /**
     * Built once by showMusicListDialog and cached; the playlist count, empty view and list fields
     * below are assigned only while it is built.
     */
    private MoreMenuDialog musicListDialog;
    private ToolTipView tooltipView;
    private TextView playlistCountText;
    private View emptyView;
    private ListView playlistView;
    private MessageDialog disbandDialog;
    /**
     * Set by closeFragment and showDisbandDialog so stopSession and finishing happen once; while
     * it is true, onMessage shows no toast and later close or disband calls do nothing.
     */
    private boolean finished;
    /**
     * Null until onPlaylistLoaded runs. It is package-private so MultiRoomOwnerFragment$8 can
     * clear it. Some paths null-check it, but showMusicListDialog and setCoverBitmap use it
     * directly and need the playlist to have loaded first.
     */
    MultiRoomOwnerFragment.PlaylistAdapter playlistAdapter;
    /**
     * Package-private so the Observable sources MultiRoomOwnerFragment$3, $4 and $5 can call it;
     * assigned through bindPresenter from onCreate or setPresenter.
     */
    MultiRoomContract2.ContractPresenter presenter;
    /**
     * The same MultiRoomOwnerPresenter instance as presenter, seen through its MultiRoomCallback
     * side; every onEvent handler returns early while it is null.
     */
    private MultiRoomCallback eventSink;
    /**
     * Created on first use by showProgressDialog and reused afterwards.
     */
    private KGProgressDialog progressDialog;
    /**
     * Turning the party switch on first re-checks the radio button matching the service's current
     * flash style and only then calls setFlashOpen(true). Checking that radio fires
     * channelGroupListener, so setFlashStyle reaches the presenter before setFlashOpen. Turning it
     * off clears the channel group and closes the effect.
     */
    private CompoundButton.OnCheckedChangeListener playSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            try {
                // Tracking errors are swallowed so that a failure in data collection never blocks
                // the switch logic below.
                DataCollector.getCheckCollector().trackChecked(compoundButton, checked);
            } catch (Throwable ignored) {
            }
            if(checked) {
                // getChannelViewId gives 0 for any style other than 1 or 2, and then the
                // instanceof check below leaves the group untouched unless a RadioButton is found.
                int current = MultiRoomOwnerFragment.this.getChannelViewId(PlaybackServiceUtil.getFlashStyle());
                View child = MultiRoomOwnerFragment.this.channelGroup.findViewById(current);
                if(child != null && child instanceof RadioButton) {
                    RadioButton button = (RadioButton)child;
                    // Skipping an already checked button avoids firing channelGroupListener a
                    // second time.
                    if(!button.isChecked()) {
                        button.setChecked(true);
                    }
                }

                MultiRoomOwnerFragment.this.presenter.setFlashOpen(true);
            } else {
                // clearCheck makes the RadioGroup report the id -1; channelGroupListener's lookup
                // then finds no RadioButton, so it sends no style change.
                MultiRoomOwnerFragment.this.channelGroup.clearCheck();
                MultiRoomOwnerFragment.this.presenter.setFlashOpen(false);
            }
        }
    };
    /**
     * Unlike the party switch, setDjOpen is sent first and the matching radio button is restored
     * afterwards, so the presenter sees setDjOpen before modeGroupListener's setDjStyle.
     */
    private CompoundButton.OnCheckedChangeListener modeSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            try {
                DataCollector.getCheckCollector().trackChecked(compoundButton, checked);
            } catch (Throwable ignored) {
            }
            MultiRoomOwnerFragment.this.presenter.setDjOpen(checked);
            if(checked) {
                // getModeViewId yields 0 for styles outside 1 to 4; in that case no mode button is
                // re-checked.
                int current = MultiRoomOwnerFragment.this.getModeViewId(PlaybackServiceUtil.getDjStyle());
                View child = MultiRoomOwnerFragment.this.modeGroup.findViewById(current);
                if(child != null && child instanceof RadioButton) {
                    RadioButton button = (RadioButton)child;
                    if(!button.isChecked()) {
                        button.setChecked(true);
                    }
                }
            } else {
                MultiRoomOwnerFragment.this.modeGroup.clearCheck();
            }

        }
    };
    /**
     * Maps the checked channel button to a style number through getChannelIndex and sends it to
     * the presenter. Picking a channel while the party switch is off turns the switch on, which
     * re-enters playSwitchListener and calls setFlashOpen(true).
     */
    private RadioGroup.OnCheckedChangeListener channelGroupListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            try {
                DataCollector.getCheckCollector().trackRadioChecked(radioGroup, i);
            } catch (Throwable ignored) {
            }
            View child = radioGroup.findViewById(i);
            if(child != null && child instanceof RadioButton) {
                RadioButton button = (RadioButton)child;
                // The isChecked test filters out callbacks whose id no longer belongs to a checked
                // button, such as the -1 reported by clearCheck.
                if(button.isChecked()) {
                    MultiRoomOwnerFragment.this.presenter.setFlashStyle(MultiRoomOwnerFragment.this.getChannelIndex(i));
                    if(!MultiRoomOwnerFragment.this.partySwitch.isChecked()) {
                        MultiRoomOwnerFragment.this.partySwitch.setChecked(true);
                    }
                }
            }

        }
    };
    /**
     * Mirrors channelGroupListener for the mode buttons. The style comes from getModeIndex, and
     * choosing a mode while the mode switch is off turns the switch on through modeSwitchListener.
     */
    private RadioGroup.OnCheckedChangeListener modeGroupListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            try {
                DataCollector.getCheckCollector().trackRadioChecked(radioGroup, i);
            } catch (Throwable ignored) {
            }
            View child = radioGroup.findViewById(i);
            if(child != null && child instanceof RadioButton) {
                RadioButton button = (RadioButton)child;
                if(button.isChecked()) {
                    MultiRoomOwnerFragment.this.presenter.setDjStyle(MultiRoomOwnerFragment.this.getModeIndex(i));
                    if(!MultiRoomOwnerFragment.this.modeSwitch.isChecked()) {
                        MultiRoomOwnerFragment.this.modeSwitch.setChecked(true);
                    }
                }
            }

        }
    };
    /**
     * There is no fromUser test, so programmatic and user changes alike update the percent label
     * and call setVolume on each step. The presenter's refreshVolume runs only once, when a drag
     * ends.
     */
    private SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // For example, progress 35 shows "35%"; the value is shown as a percentage, as the
            // label text implies.
            MultiRoomOwnerFragment.this.progressText.setText(i + "%");
            MultiRoomOwnerFragment.this.presenter.setVolume(i);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            MultiRoomOwnerFragment.this.presenter.refreshVolume();
        }
    };
    /**
     * Seeks only on user changes, because updatePlayBar moves this bar programmatically and must
     * not loop back into seeking. commitSeek runs when the drag ends. The progress values are
     * percentages, as in updatePlayBar.
     */
    private SeekBar.OnSeekBarChangeListener progressChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if(b) {
                MultiRoomOwnerFragment.this.presenter.seekToPercent(i);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            MultiRoomOwnerFragment.this.presenter.commitSeek();
        }
    };
    /**
     * Registered in onActivityCreated for exactly the actions tested here and unregistered in
     * onDestroy; each action is turned into a presenter call or a direct view update.
     */
    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(DebugLog.isDebug) {
                DebugLog.debug("MultiRoomOwnerFragment", "onReceive: action=" + action);
            }

            if("com.zaltatro.android.music.playstatechanged".equals(action)) {
                MultiRoomOwnerFragment.this.presenter.onPlaybackStateChanged();
            } else if("com.zaltatro.android.music.playbackcomplete".equals(action) || "com.zaltatro.android.buffering_resume_play".equals(action) || "com.zaltatro.android.cancel_buffering".equals(action) || "com.zaltatro.android.play_buffering".equals(action) || "com.zaltatro.android.music.startbuffer".equals(action)) {
                boolean playing = PlaybackServiceUtil.isPlaying();
                MultiRoomOwnerFragment.this.updatePlayButton(playing);
            } else if("com.zaltatro.android.music.metachanged".equals(action)) {
                MultiRoomOwnerFragment.this.presenter.release();
            } else if("com.zaltatro.android.music.meta.had.changed".equals(action)) {
                MultiRoomOwnerFragment.this.presenter.onPlayChanged();
            } else if("com.zaltatro.android.music.playbackend".equals(action)) {
                MultiRoomOwnerFragment.this.presenter.onPause();
            } else if("com.zaltatro.android.music.queuechanged".equals(action) || "com.zaltatro.android.reload_queue".equals(action)) {
                // After a queue change the presenter rechecks the queue and, once the playlist
                // exists, the highlighted row is moved to the service's play position.
                MultiRoomOwnerFragment.this.presenter.checkQueue();
                if(MultiRoomOwnerFragment.this.playlistAdapter != null) {
                    int playPos = PlaybackServiceUtil.getPlayPos();
                    MultiRoomOwnerFragment.this.playlistAdapter.setPlayingIndex(playPos);
                }
            } else if("com.zaltatro.android.ACTION_SEEK_BAR_PROGRESS_CHANGED".equals(action)) {
                MultiRoomOwnerFragment.this.presenter.startProgressTimer();
            } else if("com.zaltatro.android.music.avatarchanged".equals(action)) {
                // Avatar changes are ignored until onPlaylistLoaded has created the adapter; after
                // that, the path from the "bar_avatar" extra goes to updateShareInfo.
                if(MultiRoomOwnerFragment.this.playlistAdapter == null) {
                    return;
                }

                String path = IntentExtras.getString(intent, "bar_avatar");
                if(DebugLog.isDebug) {
                    DebugLog.debug("MultiRoomOwnerFragment", "onReceive: notifyAvatarChanged hash=" + IntentExtras.getString(intent, "hash") + " curHashvalue=" + PlaybackServiceUtil.getPlayingHashvalue() + " avatarPath=" + path);
                }

                MultiRoomOwnerFragment.this.presenter.updateShareInfo(path, true);
            } else if("com.zaltatro.android.dj_flash_refresh".equals(action)) {
                // Reacts only when the service reports the flash effect closed. Unchecking the
                // switch fires playSwitchListener only if it was checked, and that listener clears
                // the channels and calls setFlashOpen(false) before applyEffects runs.
                if(!PlaybackServiceUtil.isFlashOpen()) {
                    MultiRoomOwnerFragment.this.partySwitch.setChecked(false);
                    MultiRoomOwnerFragment.this.presenter.applyEffects();
                }
            } else if("com.zaltatro.android.user_logout".equals(action)) {
                MultiRoomOwnerFragment.this.onUserLogout();
            }

        }
    };

    /**
     * The fragment must be started with an arguments bundle; getLong returns 0 when
     * "arg_party_number" is absent. EventBus registration here is paired with unregister in
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long party = this.getArguments().getLong("arg_party_number");
        MultiRoomOwnerPresenter ownerPresenter = new MultiRoomOwnerPresenter(this, party);
        this.eventSink = ownerPresenter;
        // Binding happens before any view exists, so every listener and callback set up later can
        // rely on presenter being non-null.
        this.bindPresenter(ownerPresenter);
        EventBus.getDefault().register(this);
    }

    /**
     * Inflates the layout, binds every view, attaches the listeners and sets up the member list
     * and the one-time tooltip. The returned view is the fragment's content.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cta, container, false);
        RelativeLayout rlContent = (RelativeLayout)view.findViewById(R.id.muk);
        this.partyNameText = (TextView)view.findViewById(R.id.mu8);
        this.countText = (TextView)view.findViewById(R.id.mtv);
        this.coverImage = (GradientCircleImage)view.findViewById(R.id.mu_);
        this.memberList = (RecyclerView)view.findViewById(R.id.mua);
        this.inviteButton = (Button)view.findViewById(R.id.mu9);
        this.progressText = (TextView)view.findViewById(R.id.mub);
        this.volumeBar = (SeekBar)view.findViewById(R.id.muc);
        this.partySwitch = (Switch)view.findViewById(R.id.mm_);
        this.channelGroup = (RadioGroup)view.findViewById(R.id.mma);
        this.modeSwitch = (Switch)view.findViewById(R.id.mmo);
        this.modeGroup = (RadioGroup)view.findViewById(R.id.muf);
        this.songNameText = (TextView)view.findViewById(R.id.mu1);
        this.playbackHintText = (TextView)view.findViewById(R.id.mu0);
        this.currentTimeText = (TextView)view.findViewById(R.id.mu2);
        this.totalTimeText = (TextView)view.findViewById(R.id.mu4);
        this.progressBar = (SeekBar)view.findViewById(R.id.mu3);
        this.prevButton = (ImageButton)view.findViewById(R.id.crc);
        this.playPauseButton = (ImageButton)view.findViewById(R.id.crd);
        this.nextButton = (ImageButton)view.findViewById(R.id.crb);
        this.sessionView = view.findViewById(R.id.mm6);
        View shareBtn = view.findViewById(R.id.hc0);
        shareBtn.setOnClickListener(this);
        View moreBtn = view.findViewById(R.id.mun);
        moreBtn.setOnClickListener(this);
        View addMusicBtn = view.findViewById(R.id.mum);
        addMusicBtn.setOnClickListener(this);
        this.prevButton.setOnClickListener(this);
        this.playPauseButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        this.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getClickCollector().trackClick(view);
                } catch (Throwable ignored) {
                }
                MultiRoomOwnerFragment.this.startFragment(MultiRoomChannelFragment.class, null);
            }
        });
        // Listeners are attached before any state is pushed into the widgets, so later
        // programmatic changes from presenter callbacks also fire them.
        this.partySwitch.setOnCheckedChangeListener(this.playSwitchListener);
        this.modeSwitch.setOnCheckedChangeListener(this.modeSwitchListener);
        this.channelGroup.setOnCheckedChangeListener(this.channelGroupListener);
        this.modeGroup.setOnCheckedChangeListener(this.modeGroupListener);
        this.volumeBar.setOnSeekBarChangeListener(this.volumeChangeListener);
        this.progressBar.setOnSeekBarChangeListener(this.progressChangeListener);
        this.multiRoomSupported = EqSupport.isSupported(this.getContext()) && Build.VERSION.SDK_INT >= 21;
        // 0 and 8 are View.VISIBLE and View.GONE.
        this.sessionView.setVisibility(this.multiRoomSupported?0:8);
        this.channelGroup.setVisibility(this.multiRoomSupported?0:8);
        // Selecting the song title lets a marquee-styled TextView scroll long names.
        this.songNameText.setSelected(true);
        // Orientation 0 is horizontal, so members are laid out in a single scrolling row.
        LinearLayoutManager mng = new LinearLayoutManager(this.getContext(), 0, false);
        this.memberList.setLayoutManager(mng);
        this.userAdapter = new MultiRoomAdapter();
        this.memberList.setAdapter(this.userAdapter);
        this.memberList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each member item gets a 5dp gap on its right side.
                outRect.right = DisplayUtils.dip2px(5.0F);
            }
        });
        // Shown only while the preference still reports the tooltip as needed; the first tap on
        // the add-music button marks it shown and removes it in onViewClicked.
        if(this.tooltipView == null && VirSurroundPrefs.getInstance(new VirSurroundPrefsKey()).needShow("multiroom_addmusic_tooltip")) {
            this.tooltipView = (new ToolTipView.Builder(this.getContext())).setText("", null).setGravity(2).setOffset(-DisplayUtils.dip2px(2.0F)).setAnchor(addMusicBtn, false).showIn(rlContent);
        }

        return view;
    }

    @Override
    public void setPresenter(MultiRoomContract2.ContractPresenter presenter) {
        this.bindPresenter(presenter);
    }

    /**
     * The title and Rx lifecycle delegates are enabled before initDelegates, and the title is
     * configured after it. The receiver is registered before presenter.start() so no playback
     * broadcast from the start-up is missed. A loading dialog stays up until onPlaylistLoaded
     * hides it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.enableTitleDelegate();
        this.enableRxLifeDelegate();
        this.initDelegates();
        this.getTitleDelegate().setRightButtonVisible(false);
        this.getTitleDelegate().setSkinEnabled(false);
        this.getTitleDelegate().setBackIcon(R.drawable.v1);
        this.getTitleDelegate().setTitle("");
        this.getTitleDelegate().setBackgroundColor(this.getContext().getResources().getColor(com.zaltatro.common.R.color.black_20));
        // The title's back arrow asks for confirmation instead of leaving, like the hardware back
        // key in onKeyDown.
        this.getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                MultiRoomOwnerFragment.this.confirmExit();
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.playstatechanged");
        filter.addAction("com.zaltatro.android.music.playbackcomplete");
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("com.zaltatro.android.music.meta.had.changed");
        filter.addAction("com.zaltatro.android.buffering_resume_play");
        filter.addAction("com.zaltatro.android.cancel_buffering");
        filter.addAction("com.zaltatro.android.music.startbuffer");
        filter.addAction("com.zaltatro.android.play_buffering");
        filter.addAction("com.zaltatro.android.music.queuechanged");
        filter.addAction("com.zaltatro.android.music.playbackend");
        filter.addAction("com.zaltatro.android.reload_queue");
        filter.addAction("com.zaltatro.android.music.avatarchanged");
        filter.addAction("com.zaltatro.android.dj_flash_refresh");
        filter.addAction("com.zaltatro.android.ACTION_SEEK_BAR_PROGRESS_CHANGED");
        filter.addAction("com.zaltatro.android.user_logout");
        BroadcastHelper.registerReceiver(this.playbackReceiver, filter);
        // The progress dialog is non-cancelable, so this key listener is the only way out while
        // loading: key code 4, KEYCODE_BACK, opens the exit confirmation and consumes the event.
        this.setLoadingVisible(true, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == 4) {
                    MultiRoomOwnerFragment.this.onBackKey();
                    return true;
                } else {
                    return false;
                }
            }
        });
        this.presenter.start();
    }

    /**
     * Dispatches the shared button clicks by view id. Transport buttons wrap a presenter call in
     * an Observable subscribed on the io scheduler, throttled to the first emission per second and
     * unsubscribed at the DESTROY lifecycle event. Share, add music and the playlist button report
     * a statistic and then open their target.
     */
    public void onViewClicked(View view) {
        switch(view.getId()) {
            case R.id.crb:
                // The ids map as crb to next via $5, crc to previous via $3 and crd to play/pause
                // via $4, matching the buttons bound in onCreateView.
                Observable.create(new MultiRoomOwnerFragment$5(this)).throttleFirst(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).compose(this.bindUntilEvent(FragmentLifecycleEvent.DESTROY)).subscribe();
                break;
            case R.id.crc:
                Observable.create(new MultiRoomOwnerFragment$3(this)).throttleFirst(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).compose(this.bindUntilEvent(FragmentLifecycleEvent.DESTROY)).subscribe();
                break;
            case R.id.crd:
                Observable.create(new MultiRoomOwnerFragment$4(this)).throttleFirst(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).compose(this.bindUntilEvent(FragmentLifecycleEvent.DESTROY)).subscribe();
                break;
            case R.id.hc0:
                // The party name on screen is used both as a statistics value and as the share
                // title.
                String partyName = this.partyNameText.getText().toString();
                StatisticsReporter.report((new EasyTraceTask(EqTraceEvents.SHARE_PARTY)).setIvar1(partyName).setSvar2(""));
                Initiator initiator = Initiator.create(this.getPageKey());
                // Owner id, title and image come from the presenter, so presenter.getOwner() must
                // be available by the time the user can tap share.
                MultiRoomSharePresenter.ShareParams params = new MultiRoomSharePresenter.ShareParams(this.presenter.getOwner().getId(), this.presenter.getOwner().getTitle(), this.presenter.getOwner().getImageUrl(), partyName, true);
                new MultiRoomSharePresenter(params).share(this.getActivity(), initiator);
                break;
            case R.id.mum:
                // The first tap after the tooltip appeared records it as shown, so it never
                // returns, and drops the reference.
                if(this.tooltipView != null) {
                    VirSurroundPrefs.getInstance(new VirSurroundPrefsKey()).markShown("multiroom_addmusic_tooltip");
                    this.tooltipView.dismiss();
                    this.tooltipView = null;
                }

                StatisticsReporter.report((new EasyTraceTask(EqTraceEvents.ADD_MUSIC)).setSvar2(""));
                this.startFragment(MultiRoomAddMusicFragment.class, (Bundle)null);
                break;
            case R.id.mun:
                StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.OPEN_PLAYLIST));
                this.showMusicListDialog();
                break;
            default:
                break;
        }

    }

    /**
     * Builds the dialog once and reuses it afterwards. The first build reads
     * playlistAdapter.getCount(), so it needs onPlaylistLoaded to have run. On each show the list
     * scrolls to the service's current play position.
     */
    private void showMusicListDialog() {
        if(this.musicListDialog == null) {
            this.musicListDialog = new MoreMenuDialog(this.getContext(), R.style.ay);
            this.musicListDialog.setCanceledOnTouchOutside(true);
            View layout = LayoutInflater.from(this.getContext()).inflate(R.layout.ctb, (ViewGroup)null);
            this.musicListDialog.setContentView(layout);
            layout.findViewById(R.id.dzm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getClickCollector().trackClick(view);
                    } catch (Throwable ignored) {
                    }
                    MultiRoomOwnerFragment.this.musicListDialog.dismiss();
                }
            });
            // Shared by three add buttons: it closes the dialog if it is open, reports ADD_MUSIC
            // and opens MultiRoomAddMusicFragment, the same target as the main add-music button.
            View.OnClickListener addListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getClickCollector().trackClick(view);
                    } catch (Throwable ignored) {
                    }
                    if(MultiRoomOwnerFragment.this.musicListDialog.isShowing()) {
                        MultiRoomOwnerFragment.this.musicListDialog.dismiss();
                    }

                    String svar2 = "";
                    switch(view.getId()) {
                        case R.id.mut:
                            svar2 = "";
                            break;
                        default:
                            break;
                    }

                    StatisticsReporter.report((new EasyTraceTask(EqTraceEvents.ADD_MUSIC)).setSvar2(svar2));
                    MultiRoomOwnerFragment.this.startFragment(MultiRoomAddMusicFragment.class, (Bundle)null);
                }
            };
            // The clear control uses the separate MultiRoomOwnerFragment$8 handler, which empties
            // both the adapter and the count line.
            layout.findViewById(R.id.mup).setOnClickListener(new MultiRoomOwnerFragment$8(this));
            layout.findViewById(R.id.mur).setOnClickListener(addListener);
            layout.findViewById(R.id.mus).setOnClickListener(addListener);
            layout.findViewById(R.id.mut).setOnClickListener(addListener);
            this.playlistCountText = (TextView)layout.findViewById(R.id.muo);
            this.emptyView = layout.findViewById(com.zaltatro.common.R.id.ll_empty);
            this.playlistView = (ListView)layout.findViewById(R.id.c39);
            // The count is filled in before the adapter is attached, so the empty view and list
            // visibility are right on first show.
            this.updatePlaylistCount(this.playlistAdapter.getCount());
            this.playlistView.setAdapter(this.playlistAdapter);
            // Share info is refreshed with the current avatar URL only when the dialog is first
            // built.
            this.presenter.updateShareInfo(AvatarIpcFacade.getAvatarUrl(), true);
        }

        if(!this.musicListDialog.isShowing()) {
            this.musicListDialog.show();
            int index = PlaybackServiceUtil.getPlayPos();
            this.playlistView.setSelection(index);
        }

    }

    /**
     * Does nothing until showMusicListDialog has created the dialog views. It formats the count
     * against the cap of 40 and shows either the empty view or the list; for example, count 0
     * shows the empty view and hides the list, and count 12 does the reverse.
     */
    final void updatePlaylistCount(int count) {
        if(this.musicListDialog == null) {
            return;
        }

        String text = this.getContext().getResources().getString(com.zaltatro.common.R.string.viper_multiroom_playlist_count, new Object[]{Integer.valueOf(count), Integer.valueOf(40)});
        this.playlistCountText.setText(text);
        this.emptyView.setVisibility(count == 0?0:8);
        this.playlistView.setVisibility(count == 0?8:0);
    }

    /**
     * Resets the member count label to 1 and loads the item's image into the cover through Glide,
     * with a placeholder until it arrives.
     */
    @Override
    public void showCoverImage(EffectHelper.EffectItem item) {
        this.setCountText(1);
        com.bumptech.glide.Glide.with(this.getContext()).load(item.getImageUrl()).placeholder(R.drawable.euk).into(this.coverImage);
    }

    @Override
    public void setPartyName(String name) {
        this.partyNameText.setText(name);
    }

    /**
     * Only states 1 and 2 change the views. State 1 shows the fixed no-song text, hides the hint
     * and locks the seek bar; state 2 shows the hint and unlocks seeking. Other states leave
     * everything as it was.
     */
    @Override
    public void onPlaybackStateChanged(int state) {
        switch(state) {
            case 1:
                this.songNameText.setText("暂无播放歌曲");
                this.playbackHintText.setVisibility(View.GONE);
                this.progressBar.setEnabled(false);
                break;
            case 2:
                this.playbackHintText.setVisibility(View.VISIBLE);
                this.progressBar.setEnabled(true);
        }

    }

    @Override
    public void setMembers(List<EffectHelper.EffectItem> data, boolean refresh) {
        this.userAdapter.setItems(data, refresh);
    }

    @Override
    public void setCountText(int update) {
        // The int is turned into a String by concatenation, because setText(int) would treat it as
        // a resource id.
        this.countText.setText("" + update + "");
    }

    /**
     * Times are in milliseconds and both bars take percentages. For example, current 30000,
     * buffered 60000 and total 240000 give progress Math.round(12.5) = 13 and secondary progress
     * 25, with labels formatted from 30 and 240 seconds. With total 0 the float division gives NaN
     * or infinity, and Math.round maps NaN to 0 and positive infinity to Integer.MAX_VALUE.
     */
    @Override
    public void updatePlayBar(long currentTime, long bufferedTime, long totalTime) {
        int bufferedProgress = Math.round(100.0F * (float)bufferedTime / (float)totalTime);
        int progress = Math.round(100.0F * (float)currentTime / (float)totalTime);
        String timeDesc = DateUtils2.formatDuration(this.getContext(), (long)((float)currentTime / 1000.0F));
        if(DebugLog.isDebug) {
            DebugLog.debug("MultiRoomOwnerFragment", "updatePlayBar: currentTime=" + currentTime + ", bufferedTime=" + bufferedTime + ", totalTime=" + totalTime + ", currentTimeStr=" + timeDesc);
        }

        this.currentTimeText.setText(timeDesc);
        this.totalTimeText.setText(DateUtils2.formatDuration(this.getContext(), (long)((float)totalTime / 1000.0F)));
        this.progressBar.setProgress(progress);
        this.progressBar.setSecondaryProgress(bufferedProgress);
    }

    @Override
    public void updatePlayButton(boolean isPlaying) {
        // Chooses between two drawables by the playing flag; the receiver calls this directly for
        // buffering and completion actions.
        this.playPauseButton.setImageDrawable(this.getResources().getDrawable(isPlaying?R.drawable.ddf:R.drawable.ddg));
    }

    /**
     * Needs playlistAdapter to exist. The bitmap is only stored; without refresh the playing row
     * shows it the next time that row is bound.
     */
    @Override
    public void setCoverBitmap(Bitmap bitmap, boolean refresh) {
        this.playlistAdapter.setCoverBitmap(bitmap);
        if(refresh) {
            this.playlistAdapter.notifyDataSetChanged();
        }

    }

    /**
     * A negative play position leaves the title and the highlighted row unchanged; otherwise the
     * title shows the service's display name, and the list follows once it exists.
     */
    @Override
    public void onSongChanged() {
        int index = PlaybackServiceUtil.getPlayPos();
        if(index >= 0) {
            this.songNameText.setText(PlaybackServiceUtil.getDisplayName());
            if(this.playlistAdapter != null) {
                this.playlistAdapter.setPlayingIndex(index);
            }

        }
    }

    @Override
    public void updateCurrentTime(long currentTime) {
        // Milliseconds are converted to whole seconds before formatting, as in updatePlayBar.
        this.currentTimeText.setText(DateUtils2.formatDuration(this.getContext(), (long)((float)currentTime / 1000.0F)));
    }

    /**
     * Both bars go to 0 and both time labels show the default seeker text.
     */
    @Override
    public void resetPlayBar() {
        this.progressBar.setProgress(0);
        this.progressBar.setSecondaryProgress(0);
        this.currentTimeText.setText(com.zaltatro.common.R.string.player_seeker_time_def);
        this.totalTimeText.setText(com.zaltatro.common.R.string.player_seeker_time_def);
    }

    /**
     * The toast is skipped once the screen is finishing. When exit is set, the screen closes
     * through the same path as logout.
     */
    @Override
    public void onMessage(String message, boolean exit) {
        if(!this.finished) {
            ToastUtils.show(this.getContext(), message);
        }

        if(exit) {
            this.onUserLogout();
        }

    }

    /**
     * Reached from the logout broadcast, the exit confirmation and onMessage with exit; it always
     * closes with the animated finish().
     */
    private void onUserLogout() {
        this.closeFragment(true);
    }

    /**
     * Runs once, guarded by finished: dialogs are dismissed and the session stopped before the
     * flag is set. disband true uses finish(), and false, from an accepted invite, uses
     * finishWithoutAnimation().
     */
    private void closeFragment(boolean disband) {
        if(!this.finished) {
            this.dismissDialogs();
            this.presenter.stopSession();
            this.finished = true;
            if(disband) {
                this.finish();
            } else {
                this.finishWithoutAnimation();
            }

        }
    }

    /**
     * The disband dialog is not dismissed here, because showDisbandDialog calls this just before
     * showing it.
     */
    private void dismissDialogs() {
        if(this.exitDialog != null && this.exitDialog.isShowing()) {
            this.exitDialog.dismiss();
        }

        if(this.musicListDialog != null && this.musicListDialog.isShowing()) {
            this.musicListDialog.dismiss();
        }

        this.dismissProgressDialog();
    }

    public void onBackKey() {
        this.confirmExit();
    }

    /**
     * Click tracking errors are swallowed so every click still reaches onViewClicked.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getClickCollector().trackClick(v);
        } catch (Throwable ignored) {
        }
        this.onViewClicked(v);
    }

    /**
     * This page turns off swipe-back, the menu and the shared playing bar.
     */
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

    /**
     * Does the same teardown as closeFragment but keeps the screen open until the dialog is
     * dismissed, and that dismissal finishes it. Because finished is set here, any later disband,
     * close or exit request does nothing, and a close that already ran stops this dialog from
     * appearing.
     */
    @Override
    public void showDisbandDialog(String title, String content) {
        if(!this.finished) {
            if(this.disbandDialog == null || !this.disbandDialog.isShowing()) {
                this.dismissDialogs();
                this.presenter.stopSession();
                this.finished = true;
                if(this.disbandDialog == null) {
                    this.createDisbandDialog();
                }

                this.disbandDialog.setTitle(title);
                this.disbandDialog.setMessage(content);
                this.disbandDialog.show();
            }
        }
    }

    /**
     * Touching outside does not close the dialog. Any dismissal, including the positive button,
     * calls finish() through the dismiss listener, so the screen always ends once the dialog goes
     * away.
     */
    private void createDisbandDialog() {
        this.disbandDialog = new MessageDialog(this.getContext());
        this.disbandDialog.setCanceledOnTouchOutside(false);
        this.disbandDialog.setButtonMode(2);
        this.disbandDialog.setButtonMode(1);
        this.disbandDialog.setPositiveHint("");
        this.disbandDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MultiRoomOwnerFragment.this.finish();
            }
        });
        this.disbandDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                MultiRoomOwnerFragment.this.disbandDialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
    }

    /**
     * Shows or hides the loading dialog; the key listener matters only the first time it is shown.
     */
    private void setLoadingVisible(boolean visible, DialogInterface.OnKeyListener onKeyListener) {
        if(visible) {
            this.showProgressDialog(onKeyListener);
        } else {
            this.dismissProgressDialog();
        }

    }

    /**
     * Hides loading and replaces playlistAdapter with one over the loaded tracks, highlighting the
     * service's play position. Tapping the playing row toggles playback. Tapping another row
     * clears the share info and plays the whole adapter list from that row.
     */
    @Override
    public void onPlaylistLoaded(List<KGMusicWrapper> data) {
        this.setLoadingVisible(false, (DialogInterface.OnKeyListener)null);
        this.playlistAdapter = new MultiRoomOwnerFragment.PlaylistAdapter(data, PlaybackServiceUtil.getPlayPos(), new MultiRoomOwnerFragment.ItemActionListener() {
            @Override
            public void onPlayItem(int position, boolean isPlaying) {
                if(isPlaying) {
                    MultiRoomOwnerFragment.this.presenter.togglePlayback();
                } else {
                    MultiRoomOwnerFragment.this.presenter.updateShareInfo("", false);
                    PlaybackServiceUtil.playAll(MultiRoomOwnerFragment.this.getContext(), MultiRoomOwnerFragment.this.playlistAdapter.toTrackArray(), position, -2L, true, MultiRoomOwnerFragment.this.getMusicFeesDelegate2());
                }

            }

            // By the time this runs, getView has already removed the row from the adapter. The
            // service queue drops the same single index on a background thread, since removeTracks
            // takes an inclusive range and (index, index) removes one track.
            @Override
            public void onRemoveItem(final int index, boolean isPlaying) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        PlaybackServiceUtil.removeTracks(index, index);
                    }
                });
                // Removing the playing track clears the share info, as picking another track in
                // onPlayItem does.
                if(isPlaying) {
                    MultiRoomOwnerFragment.this.presenter.updateShareInfo("", false);
                }

                MultiRoomOwnerFragment.this.updatePlaylistCount(MultiRoomOwnerFragment.this.playlistAdapter.getCount());
            }
        });
    }

    /**
     * The dialog is created once, and the key listener is attached only then, so listeners passed
     * on later calls are ignored. It is shown only if not already visible.
     */
    private void showProgressDialog(DialogInterface.OnKeyListener keyListener) {
        if(this.progressDialog == null) {
            this.progressDialog = new KGProgressDialog(this.getContext());
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setLoadingText(this.getString(R.string.d0p));
            this.progressDialog.setOnKeyListener(keyListener);
            this.progressDialog.setLoadingType(4);
            this.progressDialog.setPageId(PageIdHelper.getPageId(this));
        }

        if(!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }

    }

    public void dismissProgressDialog() {
        if(this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

    }

    @Override
    public MusicFeesListener getMusicFeesDelegate2() {
        return this.getContext().getMusicFeesDelegate();
    }

    /**
     * EventBus delivers this on the main thread. With a non-empty service queue the picked songs
     * are appended, and both queue and list are trimmed from the front to stay within 40. With an
     * empty queue, playback starts at the first picked song.
     */
    public void onEventMainThread(MultiRoomSelectedMusicBar.SelectedEvent event) {
        if(event.musics != null && !event.musics.isEmpty()) {
            KGMusicWrapper[] musics = WrapperSlot.createWrappers((KGMusic[])event.musics.toArray(new KGMusic[0]), Initiator.create(this.getPageKey()));
            KGMusicWrapper[] playlist = PlaybackServiceUtil.getQueueWrapper();
            if(playlist != null && playlist.length != 0) {
                PlaybackServiceUtil.enqueueAfterFees(musics, true);
                if(this.playlistAdapter != null) {
                    List trackList = Arrays.asList(musics);
                    // For example, 35 listed plus 10 picked gives 45, an overflow of 5. The
                    // service drops indices 0 to 4 inclusive, and removeTrackRange(0, 5) drops the
                    // same five, because its end is exclusive.
                    int totalSize = this.playlistAdapter.getCount() + trackList.size();
                    // The queue keeps at most 40 tracks; the oldest ones are dropped.
                    if(totalSize > 40) {
                        final int overflowSize = totalSize - 40;
                        BackgroundExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                PlaybackServiceUtil.removeTracks(0, overflowSize - 1);
                            }
                        });
                        // If the overflow exceeds the current list size, for example 10 listed and
                        // 45 picked, the range check fails and nothing is removed from the list.
                        // removeTrackRange does not notify, but addTracks right after it does.
                        this.playlistAdapter.removeTrackRange(0, overflowSize);
                    }

                    this.playlistAdapter.addTracks(trackList);
                    this.updatePlaylistCount(this.playlistAdapter.getCount());
                }
            } else {
                // With no existing queue nothing is trimmed. The picked songs become the whole
                // queue, and the list gets them only if it already exists.
                PlaybackServiceUtil.playAll(KGCommonApplication.getContext(), musics, 0, -3L, false, this.getMusicFeesDelegate2());
                if(this.playlistAdapter != null) {
                    List trackList = Arrays.asList(musics);
                    this.playlistAdapter.addTracks(trackList);
                    this.updatePlaylistCount(this.playlistAdapter.getCount());
                }
            }
        }

    }

    /**
     * Ignored unless this fragment is the one in front, and ignored for the party already shown,
     * whose name matches the label.
     */
    public void onEventMainThread(MultiRoomItem item) {
        if(this.getCurrentFragment() != this) {
            return;
        }

        if(item.label.equals(this.partyNameText.getText().toString())) {
            return;
        }

        this.showInviteDialog(item.label);
    }

    /**
     * A new dialog is built for each invite and cannot be closed by an outside touch. Accepting
     * closes this screen without animation first, then posts a MultiRoomItem for the label with
     * the flag set to true. Declining does nothing here.
     */
    private void showInviteDialog(final String label) {
        MessageDialog dialog = new MessageDialog(this.getContext());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButtonMode(2);
        dialog.setTitleVisible(false);
        dialog.setPositiveHint("");
        dialog.setNegativeHint("");
        dialog.setMessage("你的好友邀你进入新派对：" + label);
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                MultiRoomOwnerFragment.this.closeFragment(false);
                EventBus.getDefault().post(new MultiRoomItem(label, true));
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
     * These onEvent handlers, unlike onEventMainThread, run on the posting thread under greenrobot
     * EventBus. Each forwards the event fields to eventSink, or drops the event while eventSink is
     * null.
     */
    public void onEvent(MultiRoomFragment.CreateEvent event) {
        if(this.eventSink == null) {
            return;
        }

        this.eventSink.onUserJoined(event.partyId, event.type, event.data);
    }

    public void onEvent(MultiRoomFragment.JoinEvent event) {
        if(this.eventSink == null) {
            return;
        }

        this.eventSink.onMessage(event.clientId, event.type, event.data);
    }

    public void onEvent(MultiRoomFragment.QuitEvent event) {
        if(this.eventSink == null) {
            return;
        }

        this.eventSink.onUserLeft(event.clientId, event.type, event.data);
    }

    public void onEvent(MultiRoomFragment.PartyStatusEvent event) {
        if(this.eventSink == null) {
            return;
        }

        this.eventSink.onFlagsChanged(event.isDelete, event.masterQuitParty, event.masterOnline);
    }

    public void onEvent(MultiRoomFragment.ErrorEvent event) {
        if(this.eventSink == null) {
            return;
        }

        this.eventSink.onError(event.clientId, event.type, event.reason);
    }

    public void onEvent(MultiRoomFragment.InfoEvent event) {
        if(this.eventSink == null) {
            return;
        }

        this.eventSink.onSongUpdated(event.type, event.arg1, event.arg2, event.data, event.data2);
    }

    public void onEvent(MultiRoomFragment.SiteUpdateEvent event) {
        if(this.eventSink == null) {
            return;
        }

        this.eventSink.onProgress(event.clientId, event.site);
    }

    /**
     * The only place presenter is assigned; onCreate and setPresenter both come through here.
     */
    public void bindPresenter(MultiRoomContract2.ContractPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Unregisters from EventBus and the broadcast helper, then calls finishParty. finishParty runs
     * even when closeFragment or showDisbandDialog has already stopped the session.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        BroadcastHelper.unregisterReceiver(this.playbackReceiver);
        this.presenter.finishParty();
    }

    /**
     * Builds the confirmation dialog on first use, then shows the same instance each time.
     */
    private void confirmExit() {
        if(this.exitDialog == null) {
            this.createExitDialog();
        }

        this.exitDialog.show();
    }

    /**
     * Only a positive answer ends the party, through onUserLogout; the negative button performs no
     * action of its own.
     */
    private void createExitDialog() {
        this.exitDialog = new MessageDialog(this.getContext());
        this.exitDialog.setCanceledOnTouchOutside(false);
        this.exitDialog.setButtonMode(2);
        this.exitDialog.setTitle("确认退出派对吗？");
        this.exitDialog.setPositiveHint("");
        this.exitDialog.setNegativeHint("");
        this.exitDialog.setMessage("你是派对DJ，退出后派对将结束");
        this.exitDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                MultiRoomOwnerFragment.this.onUserLogout();
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK: it is consumed and turned into the exit confirmation, while
        // every other key goes to the default handling.
        if(keyCode == 4) {
            this.confirmExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Maps a channel button id to the style number sent to the presenter: mud gives 1, mue gives
     * 2, and any other id, including -1 from a cleared group, gives 0. getChannelViewId is its
     * inverse for 1 and 2.
     */
    private int getChannelIndex(int viewId) {
        int channel;
        switch(viewId) {
            case R.id.mud:
                channel = 1;
                break;
            case R.id.mue:
                channel = 2;
                break;
            default:
                channel = 0;
                break;
        }

        return channel;
    }

    /**
     * Returns 0 for channel 0 or any unknown value; callers then find no RadioButton and leave the
     * group as it is.
     */
    private int getChannelViewId(int channel) {
        if(channel != 0) {
            if(channel == 1) {
                return R.id.mud;
            }
            if(channel == 2) {
                return R.id.mue;
            }
        }

        return 0;
    }

    /**
     * Maps mode button ids to style numbers: mug gives 4, muh gives 2, mui gives 1, muj gives 3,
     * anything else gives 0. getModeViewId reverses each of the four, so a round trip such as
     * getModeViewId(getModeIndex(muh)) returns muh.
     */
    private int getModeIndex(int viewId) {
        int mode;
        switch(viewId) {
            case R.id.mug:
                mode = 4;
                break;
            case R.id.muh:
                mode = 2;
                break;
            case R.id.mui:
                mode = 1;
                break;
            case R.id.muj:
                mode = 3;
                break;
            default:
                mode = 0;
                break;
        }

        return mode;
    }

    /**
     * Returns 0 for mode 0 or any value outside 1 to 4, so no mode button is restored.
     */
    private int getModeViewId(int mode) {
        if(mode != 0) {
            if(mode == 1) {
                return R.id.mui;
            }
            if(mode == 2) {
                return R.id.muh;
            }
            if(mode == 3) {
                return R.id.muj;
            }
            if(mode == 4) {
                return R.id.mug;
            }
        }

        return 0;
    }

    /**
     * View holder stored as the row view's tag, so recycled rows skip their findViewById lookups.
     */
    private static class ItemHolder {
        public TextView partyNameView;
        public ImageView playingIcon;
        public ImageView removeButton;
        public TextView songNameView;
        public TextView artistView;

        public ItemHolder(View view) {
            this.partyNameView = (TextView)view.findViewById(R.id.muw);
            this.playingIcon = (ImageView)view.findViewById(R.id.hci);
            this.removeButton = (ImageView)view.findViewById(R.id.mux);
            this.songNameView = (TextView)view.findViewById(R.id.muy);
            this.artistView = (TextView)view.findViewById(R.id.mrx);
        }
    }

    /**
     * Both callbacks receive the row position and whether that row was the playing one when it was
     * last bound.
     */
    private interface ItemActionListener {
        void onPlayItem(int position, boolean isPlaying);

        void onRemoveItem(int position, boolean isPlaying);
    }

    /**
     * List adapter for the playlist dialog. It keeps the tracks, the index of the playing row, and
     * a cover bitmap drawn on that row. Every mutator except removeTrackRange and setCoverBitmap
     * calls notifyDataSetChanged, and row actions go out through the ItemActionListener.
     */
    static class PlaylistAdapter extends BaseAdapter {
        private List<KGMusicWrapper> tracks;
        private Bitmap cover;
        private MultiRoomOwnerFragment.ItemActionListener listener;
        private int playingIndex;

        @Override
        public Object getItem(int position) {
            return this.getTrack(position);
        }

        /**
         * Keeps the given list by reference, so addTracks and clearTracks change the caller's list
         * until removeTrackRange swaps in a new ArrayList.
         */
        PlaylistAdapter(List<KGMusicWrapper> tracks, int playingIndex, MultiRoomOwnerFragment.ItemActionListener listener) {
            this.tracks = tracks;
            this.playingIndex = playingIndex;
            this.listener = listener;
        }

        /**
         * Redraws the whole list so the highlight moves to the new row.
         */
        public void setPlayingIndex(int newIndex) {
            this.playingIndex = newIndex;
            this.notifyDataSetChanged();
        }

        public void addTracks(List<KGMusicWrapper> tracks) {
            this.tracks.addAll(tracks);
            this.notifyDataSetChanged();
        }

        public void clearTracks() {
            this.tracks.clear();
            this.notifyDataSetChanged();
        }

        /**
         * Removes the half-open range [from, to) by copying the survivors into a new list. With 10
         * tracks, (0, 3) keeps 7 and returns true, while (3, 3) or (0, 11) is rejected with false.
         * The list is not notified; callers must redraw it.
         */
        public boolean removeTrackRange(int from, int to) {
            if(from >= 0 && from < this.getCount() && from < to && to <= this.getCount()) {
                List left = new ArrayList();

                for(int i = 0; i < this.tracks.size(); ++i) {
                    if(i < from || i >= to) {
                        left.add(this.tracks.get(i));
                    }
                }

                this.tracks = left;
                return true;
            } else {
                return false;
            }
        }

        public void setCoverBitmap(Bitmap bitmap) {
            this.cover = bitmap;
        }

        /**
         * Returns null rather than an empty array when there are no tracks.
         */
        public KGMusicWrapper[] toTrackArray() {
            if(this.tracks != null && this.tracks.size() > 0) {
                KGMusicWrapper[] queue = this.tracks.toArray(new KGMusicWrapper[0]);
                return queue;
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            return this.tracks == null?0:this.tracks.size();
        }

        /**
         * There is no range check beyond the null list, so an out-of-range index throws from
         * List.get.
         */
        public KGMusicWrapper getTrack(int index) {
            return this.tracks == null?null:this.tracks.get(index);
        }

        @Override
        public long getItemId(int position) {
            return (long)position;
        }

        /**
         * Reuses convertView and its holder when the list offers one. A missing track returns the
         * view unfilled. Otherwise it fills the song and artist, highlights the playing row, and
         * reattaches the row and remove listeners with this binding's position.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            MultiRoomOwnerFragment.ItemHolder result;
            if(convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ctf, parent, false);
                result = new MultiRoomOwnerFragment.ItemHolder(convertView);
                convertView.setTag(result);
            } else {
                result = (MultiRoomOwnerFragment.ItemHolder)convertView.getTag();
            }

            KGMusicWrapper track = this.getTrack(position);
            if(track == null) {
                return convertView;
            } else {
                // Captured per binding so both click listeners report the playing state the row
                // showed when it was drawn.
                final boolean current = this.playingIndex == position;
                result.songNameView.setText(track.getSongName());
                result.artistView.setText(track.getSingerName());
                result.partyNameView.setVisibility(current?8:0);
                int selectColor = Color.parseColor("");
                int gray = parent.getContext().getResources().getColor(com.zaltatro.common.R.color.white_40alpha);
                // -1 is the color int for opaque white, used for the song name on rows that are
                // not playing.
                result.songNameView.setTextColor(current?selectColor:-1);
                result.artistView.setTextColor(current?selectColor:gray);
                // The cover replaces the index number only on the playing row and only while the
                // bitmap exists and has not been recycled; every other case shows the formatted
                // number.
                if(current && this.cover != null && !this.cover.isRecycled()) {
                    result.playingIcon.setImageBitmap(this.cover);
                    result.playingIcon.setVisibility(View.VISIBLE);
                    result.partyNameView.setVisibility(View.GONE);
                } else {
                    result.partyNameView.setText(this.formatIndex(position));
                    result.partyNameView.setVisibility(View.VISIBLE);
                    result.playingIcon.setVisibility(View.GONE);
                }

                result.removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            DataCollector.getClickCollector().trackClick(view);
                        } catch (Throwable ignored) {
                        }
                        // The position was captured at bind time, so it is checked against the
                        // current size before removal. The adapter shrinks and notifies before
                        // onRemoveItem runs, so that callback already sees the new count.
                        if(position >= 0 && position < PlaylistAdapter.this.tracks.size()) {
                            PlaylistAdapter.this.tracks.remove(position);
                            PlaylistAdapter.this.notifyDataSetChanged();
                            if(PlaylistAdapter.this.listener != null) {
                                PlaylistAdapter.this.listener.onRemoveItem(position, current);
                            }

                        }
                    }
                });
                // Tapping anywhere on the row reports a play request for this position.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getClickCollector().trackClick(v);
                        } catch (Throwable ignored) {
                        }
                        if(PlaylistAdapter.this.listener != null) {
                            PlaylistAdapter.this.listener.onPlayItem(position, current);
                        }

                    }
                });
                return convertView;
            }
        }

        // Zero-padded, 1-based position; the width follows the digit count of the list size.
        private String formatIndex(int index) {
            // The width starts as the digit count of the list size and shrinks for small indices.
            // With 150 tracks, length is 3: index 50 gives 3 - 2 = 1, raised to the minimum of 2,
            // while index 120 keeps 3. With 1500 tracks, index 500 gives 4 - 1 = 3.
            int length = String.valueOf(this.getCount()).length();
            if(index <= 98 && length >= 3) {
                length -= 2;
                length = length < 2?2:length;
            } else if(index <= 998 && length >= 4) {
                --length;
            }

            String format = "%0" + length + "";
            return String.format(format, new Object[]{Integer.valueOf(index + 1)});
        }
    }
}
