/*
 * Shows a web page in a WebView and reads its text aloud through AIWebReaderPresenter, with a
 * bottom control bar for play, voice and speed. When load progress first passes 25, a script
 * fetched from scriptUrl is run in the page. The page then answers through superCalled with code
 * 917 and a JSON body whose domStr is stored in htmlContent and handed to the presenter. The
 * presenter reports back through the AIWebReaderView callbacks, and the player callbacks also run.
 * Both swap pendingAction, the state object the play button delegates to. The playCompleted flag
 * is shared between these callbacks so that the pause following a completion is ignored.
 */
package com.zaltatro.android.aiRead.make.webreader;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.aiRead.delegate.FinishEvent;
import com.zaltatro.android.aiRead.make.AIReadRecordFragment;
import com.zaltatro.android.aiRead.make.AiReadPreferences;
import com.zaltatro.android.aiRead.make.EasyTraceReporter;
import com.zaltatro.android.aiRead.playmgr.PlayerCallback;
import com.zaltatro.android.aiRead.playmgr.PlayerCallbackAdapter;
import com.zaltatro.android.aiRead.util.UrlTextUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.AbsBaseFlexoWebFragment;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.PageListener;
import com.zaltatro.android.app.minelist.MineListItem;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.web.compat.WebViewCompat;
import com.zaltatro.common.widget.button.AbsButtonState;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.database.program.AIReadRecordDao;
import com.zaltatro.framework.database.audiobook.AIReadRecordBean;
import com.zaltatro.framework.service.util.PlaybackInfo;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * AI网页朗读，浮层播放器界面
 */
@FragmentId(447247981)
public class AIWebReaderFragment extends KGFelxoWebFragment implements AIWebReaderView {

    // 网页内容
    private String htmlContent = "";
    /**
     * Current voice and speed choice. setPresenter hands it to the presenter, each popup opens
     * with it as the selection, and it is passed to startPlayback after every accepted change.
     */
    private VoiceConfig speechData = VoiceConfig.createDefault();
    private AIWebReaderPresenter presenter;
    /**
     * State object that the play button delegates each tap to. View callbacks and player callbacks
     * replace it; a null value makes taps do nothing.
     */
    private VoiceButtonState pendingAction;
    /**
     * Set true only by onCompletion so that the pause event reported afterwards does not switch
     * the button to the resume state. Most other events clear it.
     */
    private boolean playCompleted = false;
    /**
     * Keeps script injection to once per page load. It is cleared whenever load progress is
     * reported at 25 or below.
     */
    private boolean jsInjected;
    /**
     * True once the page has finished loading or failed. Together with an empty htmlContent, it
     * means the injected script never delivered content, which reportInjectionFailure reports.
     */
    private boolean injectionReceived = false;
    /**
     * Filled by the instance initializer at the end of the class, before any lifecycle method
     * runs, so loadScript can rely on it.
     */
    private String scriptUrl;
    private Subscription scriptSubscription;

    // 格式化结果
    private Subscription htmlSubscription;
    // 语速
    private SpeedPopupWindow speedPopup;
    // 语音
    private PersonPopupWindow voicePopup;
    // 关联播放列表的数据
    private AIReadRecordBean recordBean;
    /**
     * Container id from the arguments, 0 when absent. Only a FinishEvent carrying the same id
     * closes this fragment.
     */
    private int fromContainer;
    // 控制浮层
    private View bottomBar;
    private View controlPanel;
    private KGCommonButton playButton;
    private KGCommonButton voiceButton;
    private KGCommonButton speedButton;
    private TextView statusText;

    // 播放回调
    private final PlayerCallback playerCallback = new PlayerCallbackAdapter() {
        @Override
        public void onPrepared(PlaybackInfo track) {
            super.onPrepared(track);
            setPlayCompleted(false);
        }

        // Marks playback completed before asking the presenter to resume, so the onPause check
        // further down sees the flag set.
        @Override
        public void onCompletion(PlaybackInfo track) {
            super.onCompletion(track);
            setPlayCompleted(true);
            presenter.resumePlayback();
            if (DebugLog.isDebug) {
                DebugLog.debug("AIWebReaderFragment", "===onCompletion====isPlayCompleted:::" + playCompleted);
            }
        }

        @Override
        public void onPlay(PlaybackInfo track) {
            super.onPlay(track);
            setPlayCompleted(false);
            if (DebugLog.isDebug) {
                DebugLog.debug("AIWebReaderFragment", "===onPlay====");
            }
            // The hideLoading call and the button-state change run through
            // ThreadUtils.runOnMainThread rather than directly in the callback.
            ThreadUtils.runOnMainThread(() -> {
                hideLoading();
                setPendingAction(new PauseReadState(AIWebReaderFragment.this));
            });
        }

        @Override
        public void onPause(PlaybackInfo track) {
            super.onPause(track);
            ThreadUtils.runOnMainThread(() -> {
                if (DebugLog.isDebug) {
                    DebugLog.debug("AIWebReaderFragment", "===onPause====isPlayCompleted:::" + playCompleted);
                }
                // A pause that follows a completion only consumes the flag and leaves the button
                // state as it is. Any other pause offers the resume state.
                if (isPlayCompleted()) {
                    setPlayCompleted(false);
                    return;
                }

                setPendingAction(new ResumeReadState(AIWebReaderFragment.this));
            });
        }

        @Override
        public void onError(PlaybackInfo track, int what, int extra) {
            super.onError(track, what, extra);
            setPlayCompleted(false);
            if (DebugLog.isDebug) {
                DebugLog.debug("AIWebReaderFragment", "===onError====");
            }
            // A player error clears the completion flag and pauses playback through the presenter.
            presenter.pausePlayback();
        }

        @Override
        public void onDataSourceChange(PlaybackInfo track, int what, int extra) {
            super.onDataSourceChange(track, what, extra);
            ThreadUtils.runOnMainThread(() -> {
                if (DebugLog.isDebug) {
                    DebugLog.debug("AIWebReaderFragment", "===onDataSourceChange====");
                }
                setPlayCompleted(false);
            });
        }
    };

    @Override
    public void bindPresenter(Object T) {
        // The argument is cast directly, so anything other than an AIWebReaderPresenter throws
        // ClassCastException.
        setPresenter((AIWebReaderPresenter) T);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, recordBean stays null and fromContainer stays 0, so saveRecord will
        // create a new record.
        if (getArguments() != null) {
            recordBean = getArguments().getParcelable("key.radio.record_title_data");
            fromContainer = getArguments().getInt("key.from.container", 0);
        }
        // Registration is needed for the onEventMainThread handlers. Any exception it throws is
        // swallowed so creation continues.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created here, which must happen before any method that calls presenter
        // (onDetach, popups, clicks). setPresenter also attaches the view and passes speechData.
        setPresenter(new AIWebReaderPresenter(playerCallback, new WeakReference<>(this)));
        bottomBar = findViewById(R.id.fqr);
        controlPanel = findViewById(R.id.fqq);
        playButton = (KGCommonButton) findViewById(R.id.hh4);
        voiceButton = (KGCommonButton) findViewById(R.id.hh3);
        speedButton = (KGCommonButton) findViewById(R.id.hh5);
        statusText = (TextView) findViewById(R.id.hh1);
        bottomBar.setVisibility(View.VISIBLE);
        controlPanel.setVisibility(View.VISIBLE);
        // Playback stays disabled until the page delivers its content through handleContentEvent.
        pendingAction = new ReadyDisabledState(this);
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                reportInjectionFailure();
                finish();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindButtons and initTitle use the views looked up in onViewCreated, so they must run
        // after it.
        bindButtons();
        initTitle();
        setupWebView();
        // injectionReceived follows the page lifecycle: it is reset when a page starts and set
        // when that page loads or fails.
        setPageListener(new PageListener() {
            @Override
            public void onPageStarted(String url) {
                injectionReceived = false;
            }

            @Override
            public void onPageLoaded(String url) {
                injectionReceived = true;
            }

            @Override
            public void onPageError(String errorUrl) {
                injectionReceived = true;
            }

            @Override
            public void onUrlChanged(String oldUrl, String currentUrl, boolean isSamePage) {
            }
        });
    }

    private void bindButtons() {
        playButton.setOnClickListener(new View.OnClickListener() {
            // Clears the completion flag before delegating, so the player callback that follows
            // starts from a clean state.
            public void onPlayClick(View view) {
                if (pendingAction != null) {
                    setPlayCompleted(false);
                    pendingAction.performAction();
                }
            }

            @Override
            public void onClick(View view) {
                // Click statistics are recorded first. Any failure there is ignored so the tap
                // still takes effect.
                try {
                    DataCollector.getInstance().recordClick(view);
                } catch (Throwable throwable) {
                }
                onPlayClick(view);
            }
        });

        voiceButton.setOnClickListener(new View.OnClickListener() {
            public void onVoiceClick(View view) {
                showVoicePopup();
                // The tapped button is dimmed while its popup is open. The popup's dismiss
                // listener restores full opacity.
                voiceButton.setAlpha(0.4f);
                speedButton.setAlpha(1f);
                EasyTraceReporter.report(EasyTraceKeys.AI_READ_VOICE_BUTTON_CLICK);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().recordClick(v);
                } catch (Throwable e) {
                }
                onVoiceClick(v);
            }
        });

        speedButton.setOnClickListener(new View.OnClickListener() {
            public void onSpeedClick(View view) {
                showSpeedPopup();
                voiceButton.setAlpha(1f);
                speedButton.setAlpha(0.4f);
                EasyTraceReporter.report(EasyTraceKeys.AI_READ_SPEED_BUTTON_CLICK);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().recordClick(v);
                } catch (Throwable e) {
                }
                onSpeedClick(v);
            }
        });

        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener() {
            @Override
            public void onTitleClick(View v) {
                // Pauses reading before the recent-records fragment is opened.
                openRecordList();
                startFragmentFromRecent(AIReadRecordFragment.class, null);
            }
        });
    }

    private void initTitle() {
        getTitleDelegate().setMenuVisible(true);
        voiceButton.setButtonState(new OutlineButtonState());
        voiceButton.setText(speechData.getPerson().getDescription());
        voiceButton.setSingleLine(false);
        speedButton.setText(speechData.getSpeed().getLabel());
        speedButton.setButtonState(new OutlineButtonState());
        speedButton.setSingleLine(false);
        pendingAction = new ReadyDisabledState(this);
        getTitleDelegate().setRightVisible(true);
        getTitleDelegate().setTitle("最近朗读");
        // Makes the right title button as wide as its text, with left padding, and colors it from
        // the current skin.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getTitleDelegate().getRightButton()
                .getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        getTitleDelegate().getRightButton().setLayoutParams(layoutParams);
        getTitleDelegate().getRightButton().setPadding(DisplayUtils.dp2px(15.0f), 0, 0, 0);
        getTitleDelegate().getRightTextView().setTextColor(SkinManager2.getInstance()
                .getColor(SkinColorType.COMMON_WIDGET));
        // The title button stays disabled until content is ready, an error page appears, or a
        // MineListItem of type 8 arrives.
        setTitleButtonEnabled(false);
        layoutAboveBottomBar();
    }

    private void setTitleButtonEnabled(boolean enabled) {
        if (enabled) {
            getTitleDelegate().getRightButton().setEnabled(true);
            getTitleDelegate().getRightButton().setAlpha(1.0f);
        } else {
            getTitleDelegate().getRightButton().setEnabled(false);
            getTitleDelegate().getRightButton().setAlpha(0.3f);
        }
    }

    private void layoutAboveBottomBar() {
        // Assumes the content view sits in a RelativeLayout. It is placed above the bottom bar so
        // the bar never covers page content.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentView
                .getLayoutParams();
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.fqr);
        mContentView.setLayoutParams(layoutParams);
    }

    private void openRecordList() {
        if (presenter != null) {
            pauseSpeaking();
        }
    }

    private void showSpeedPopup() {
        // A new popup is built on every tap, starting from the speed currently held in speechData.
        speedPopup = new SpeedPopupWindow(getContext(), speechData.getSpeed());
        speedPopup.setOnSpeedChangeListener(new SpeedPopupWindow.OnSpeedChangeListener() {
            @Override
            public void onSpeedChanged(VoiceConfig.SpeedConfig config) {
                // When isNetworkAvailable fails, it has already shown a toast or opened network
                // settings. The choice is then dropped and nothing is saved.
                if (isNetworkAvailable()) {
                    AiReadPreferences.getInstance().setReaderSpeed(getSpeedValue(config));
                    speechData.setSpeed(config);
                    speedButton.setText(config.getLabel());
                    setPlayCompleted(false);
                    // The chosen level is saved as the reader speed, and playback restarts with
                    // the new config for the same cacheTag page.
                    presenter.startPlayback(speechData, cacheTag);
                }
            }
        });
        speedPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                speedButton.setAlpha(1f);
            }
        });
        speedPopup.showAbove(speedButton);
    }

    private int getSpeedValue(VoiceConfig.SpeedConfig config) {
        return config.getLevel();
    }

    private void showVoicePopup() {
        // Like the speed popup, but the selected index is what gets saved to the preferences.
        voicePopup = new PersonPopupWindow(getContext(), speechData.getPerson());
        voicePopup.setOnPersonSelectListener(new PersonPopupWindow.OnPersonSelectListener() {
            @Override
            public void onPersonSelected(int which, VoiceConfig.PersonConfig person) {
                if (isNetworkAvailable()) {
                    AiReadPreferences.getInstance().setPersonIndex(which);
                    speechData.setPerson(person);
                    setPlayCompleted(false);
                    voiceButton.setText(person.getDescription());
                    presenter.startPlayback(speechData, cacheTag);
                }
            }
        });
        voicePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                voiceButton.setAlpha(1f);
            }
        });
        voicePopup.showAbove(voiceButton);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismisses any progress dialog and detaches this view from the presenter when the
        // fragment leaves its activity.
        hideLoading();
        presenter.detachView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters events, drops pending script and content work, and clears the page listener
        // so no late callbacks reach a destroyed view.
        EventBus.getDefault().unregister(this);
        SubscriptionUtils.unsubscribeAll(htmlSubscription);
        SubscriptionUtils.unsubscribeAll(scriptSubscription);
        setPageListener((PageListener) null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Hardware back is consumed here: it reports a missing injection callback if needed
            // and then finishes. Other keys go to the parent.
            reportInjectionFailure();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void reportInjectionFailure() {
        // Reports only when the page has finished or failed but no content arrived. The host is
        // parsed after ensuring an http prefix on cacheTag, and any exception skips the report.
        if (TextUtils.isEmpty(htmlContent) && injectionReceived) {
            try {
                String ensuredUrl = UrlTextUtils.ensureHttpPrefix(cacheTag);
                Uri uri = Uri.parse(ensuredUrl);
                EasyTraceReporter.reportSvar1To3(
                        EasyTraceKeys.AI_READ_WEB_INJECT_NO_CALLBACK,
                        UrlTextUtils.escapeParams(cacheTag),
                        uri.getHost(),
                        "网页注入没有收到回调"
                );
            } catch (Exception ignore) {
            }
        }
    }

    private void setPlayCompleted(boolean isCompleted) {
        this.playCompleted = isCompleted;
    }

    private boolean isPlayCompleted() {
        return playCompleted;
    }

    /**
     * 网页内容监听事件
     *
     * @param code webview 返回的code
     * @param json 当前网页的dom内容
     */
    @Override
    public String superCalled(int code, String json) {
        if (DebugLog.isDebug) {
            DebugLog.debug("TAG", "-----superCalled code::: \n" + code);
        }
        // Only code 917 carries page content. Every code, 917 included, is still passed to the
        // parent, whose return value is returned.
        if (code == 917) {
            handleContentEvent(json);
        }
        return super.superCalled(code, json);
    }

    private void handleContentEvent(final String json) {
        // Drops any earlier content parse still running so a stale page cannot start reading after
        // a newer one.
        SubscriptionUtils.unsubscribeAll(htmlSubscription);
        htmlSubscription = Observable
                .create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        try {
                            // Parsing runs on the io scheduler. Invalid JSON, or JSON without
                            // domStr, emits nothing, so no reading starts. htmlContent is set
                            // before emission, even if the fragment is no longer alive.
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.has("domStr")) {
                                htmlContent = jsonObject.getString("domStr");
                                if (DebugLog.isDebug) {
                                    DebugLog.verbose("TAG", "-----event-----htmlContent::: \n" + htmlContent);
                                }
                                subscriber.onNext(htmlContent);
                                subscriber.onCompleted();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String content) {
                        // Back on the main thread, empty content or a dead fragment is ignored.
                        // Otherwise the presenter is reset, kept disabled while it loads the new
                        // text, and the button is set to StartReadState.
                        if (!TextUtils.isEmpty(content) && isAlive()) {
                            presenter.resetAndClear();
                            presenter.setPlaybackEnabled(false);
                            startSpeakingHtml();
                            setPendingAction(new StartReadState(AIWebReaderFragment.this));
                        }
                    }
                });
    }

    private void setupWebView() {
        // Removes the JavaScript interface from webView and installs ProgressWebChromeClient,
        // whose progress hook drives script injection.
        WebViewCompat.removeJavascriptInterface(webView);
        webView.setWebChromeClient(new ProgressWebChromeClient("external",
                AbsBaseFlexoWebFragment.JavaWebExternal.class));
    }

    /**
     * html注入脚本
     */
    private void loadScript() {
        SubscriptionUtils.unsubscribeAll(scriptSubscription);
        // Downloads the script text on the io scheduler and emits it once, or emits an empty
        // string if opening the URL fails.
        scriptSubscription = Observable
                .create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        try {
                            InputStream inputStream = new URL(scriptUrl)
                                    .openStream();
                            int readBytes = 0;
                            byte[] buffer = new byte[1024];
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            while (true) {
                                try {
                                    // Reads in 1024-byte chunks. For example, a 2500-byte script
                                    // reads 1024, 1024 and 452 bytes, then end of stream ends the
                                    // loop.
                                    readBytes = inputStream.read(buffer);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    subscriber.onNext("");
                                    subscriber.onCompleted();
                                    readBytes = 0;
                                }
                                if (readBytes <= 0) {
                                    try {
                                        inputStream.close();
                                    } catch (IOException ignore) {
                                    }
                                    // The collected bytes are decoded with the platform default
                                    // charset and emitted as one string.
                                    subscriber.onNext(bos.toString());
                                    subscriber.onCompleted();
                                    break;
                                }
                                bos.write(buffer, 0, readBytes);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            subscriber.onNext("");
                            subscriber.onCompleted();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String jsContent) {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("TAG", "======jsContent====:::" + jsContent);
                        }
                        if (!TextUtils.isEmpty(jsContent)) {
                            // Non-empty script text is executed in the current page through a
                            // javascript: URL. An empty result injects nothing.
                            webView.loadUrl("javascript:" + jsContent);
                        }
                    }
                });
    }

    @Override
    protected void onErrorPageShown() {
        super.onErrorPageShown();
        // On an error page, the title button is enabled so the record list is still reachable.
        setTitleButtonEnabled(true);
    }

    public KGCommonButton getPlayButton() {
        return playButton;
    }

    public KGCommonButton getVoiceButton() {
        return voiceButton;
    }

    public KGCommonButton initFloatInput() {
        return speedButton;
    }

    public TextView getStatusText() {
        return statusText;
    }

    /**
     * Called from onViewCreated and bindPresenter. Each call attaches this view and passes the
     * current speechData to the new presenter.
     */
    public void setPresenter(AIWebReaderPresenter presenter) {
        this.presenter = presenter;
        this.presenter.attachView(this);
        this.presenter.setCurrentArticle(speechData);
    }

    @Override
    public void onTitleChanged(String text) {
    }

    // 显示语音合成中的加载提示
    @Override
    public void resetPlayerUi() {
        showProgressDialog(false, "语音合成中，请稍候");
    }

    // 隐藏弹窗
    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void showToast2(String message) {
        ToastUtils.show(getContext(), message);
    }

    // 显示Loading
    @Override
    public void showLoading() {
        setPlayCompleted(false);
        // Disables the play button while the presenter prepares the text.
        setPendingAction(new LoadingDisabledState(this));
        if (DebugLog.isDebug) {
            DebugLog.debug("TAG", "======onWebPageStartGetSentence======");
        }
    }

    @Override
    public void onContentReady() {
        setPlayCompleted(false);
        // Saves or refreshes the reading record, then posts a MineListItem of type 7 and enables
        // the title button.
        saveRecord();
        EventBus.getDefault().post(new MineListItem(7));
        // 可用标题栏播放列表
        setTitleButtonEnabled(true);
        if (DebugLog.isDebug) {
            DebugLog.debug("TAG", "====onWebPageGetSentenceSuccess======" + Thread.currentThread().getName());
        }
    }

    // 状态切换为：开始朗读
    @Override
    public void showRetryButton() {
        setPlayCompleted(false);
        setPendingAction(new StartReadState(this));
        setTitleButtonEnabled(true);
        if (DebugLog.isDebug) {
            DebugLog.debug("TAG", "====onWebPageGetSentenceFail=====");
        }
    }

    @Override
    public void showSpeechError(String errorMessage) {
        if (DebugLog.isDebug) {
            DebugLog.debug("TAG", "====onWebPageVoiceGetFail=====");
        }
        setPlayCompleted(false);
        // The error message is handed to ErrorReadState, which controls what the next tap does.
        setPendingAction(new ErrorReadState(this, errorMessage));
    }

    @Override
    public void onPlaybackStopped() {
        if (DebugLog.isDebug) {
            DebugLog.debug("TAG", "====onWebPageVoicePausePlay=====" + Thread.currentThread().getName());
        }
        setPlayCompleted(false);
    }

    @Override
    public void onPlaybackStarted() {
        if (DebugLog.isDebug) {
            DebugLog.debug("TAG", "====onWebPageVoiceStartPlay=====" + Thread.currentThread().getName());
        }
        setPlayCompleted(false);
    }

    @Override
    public void onPlayCompleted() {
        // Closes any open voice or speed popup before switching the button to FloatReadState.
        if (voicePopup != null && voicePopup.isShowing()) {
            voicePopup.dismiss();
        }
        if (speedPopup != null && speedPopup.isShowing()) {
            speedPopup.dismiss();
        }
        setPlayCompleted(false);
        setPendingAction(new FloatReadState(this));
        if (DebugLog.isDebug) {
            DebugLog.debug("TAG", "======onWebPagePlayAllEnd========" + Thread.currentThread().getName());
        }
    }

    private void saveRecord() {
        // 保存播放记录
        if (hasRecordBean()) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    AIReadRecordDao.updateDateByContent(recordBean.getContent(), System.currentTimeMillis());
                    EventBus.getDefault().post(new MineListItem(5));
                }
            });
        } else {
            AIReadRecordBean readRecordBean = new AIReadRecordBean();
            readRecordBean.setContent(cacheTag);
            readRecordBean.setTitle(TextUtils.isEmpty(mTitle) ? cacheTag : mTitle);
            readRecordBean.setDataTime(System.currentTimeMillis());
            readRecordBean.setStatus(1);
            AIReadRecordDao.saveRecord(readRecordBean);
        }
    }

    private boolean hasRecordBean() {
        return recordBean != null;
    }

    @Override
    public String getArticleUrl() {
        // Returns the page content extracted through the injected script, not an address. It is
        // empty until code 917 arrives.
        return htmlContent;
    }

    @Override
    public boolean isNetworkAvailable() {
        // No connectivity shows a toast. A connection with EnvManager reporting offline opens
        // network settings instead. Either case returns false.
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showToast(R.string.c2a);
            return false;
        } else if (!EnvManager.isOnline()) {
            DisplayUtils.openNetworkSettings(this.getContext());
            return false;
        }

        return true;
    }

    @Override
    public void loadUrl(String url) {
        execLoadUrl(url, false);
    }

    public void startSpeakingHtml() {
        // Sends the extracted page text together with cacheTag to the presenter for loading.
        presenter.loadArticle(htmlContent, cacheTag);
    }

    public void pauseSpeaking() {
        presenter.setPlaybackEnabled(false);
    }

    public void resumeSpeaking() {
        presenter.setPlaybackEnabled(true);
    }

    public void startPlayback() {
        // resetState runs only when the network check passes.
        if (isNetworkAvailable())
            presenter.resetState();
    }

    public void setPendingAction(VoiceButtonState action) {
        this.pendingAction = action;
    }

    public void skipNext() {
        presenter.stopAll();
    }

    @Override
    public void onNewBundle(Bundle bundle) {
        // A reused fragment re-reads its arguments only when the bundle is non-null, then resets
        // the presenter, rebinds the buttons and title, and returns to ReadyDisabledState.
        super.onNewBundle(bundle);
        if (bundle != null) {
            recordBean = bundle.getParcelable("key.radio.record_title_data");
            fromContainer = bundle.getInt("key.from.container", 0);
        }
        presenter.resetAndClear();
        bindButtons();
        initTitle();
        bottomBar.setVisibility(View.VISIBLE);
        controlPanel.setVisibility(View.VISIBLE);
        pendingAction = new ReadyDisabledState(this);
    }

    public void onEventMainThread(FinishEvent event) {
        // Events for other containers are ignored, so only the matching container id closes this
        // fragment.
        if (fromContainer != event.containerId) {
            return;
        }
        finish(true);
    }

    public void onEventMainThread(MineListItem event) {
        // A MineListItem of type 8 enables the title button; any other type is ignored.
        if (event != null && event.getType() == 8) {
            setTitleButtonEnabled(true);
        }
    }

    /**
     * Button look for the voice and speed buttons: transparent fill, a 0.5dp outline, corner
     * radius from resources, and a fixed text color.
     */
    private class OutlineButtonState extends AbsButtonState {

        @Override
        public Drawable getBackgroundDrawable() {
            GradientDrawable normal = new GradientDrawable();
            normal.setStroke(DisplayUtils.dp2px(AIWebReaderFragment.this.getContext(), 0.5f),
                    Color.parseColor("#4B666666"));
            normal.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.o0));
            normal.setColor(0x00000000);
            return normal;
        }

        @Override
        public int getTextColor() {
            return Color.parseColor("#FF666666");
        }


    }

    class ProgressWebChromeClient extends FlexoWebChromeClient {

        public ProgressWebChromeClient(String externalName, Class javaExternalCls) {
            super(externalName, javaExternalCls);
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // 进度不超过25时重置标记，超过后只注入一次脚本
            if (newProgress <= 25) {
                jsInjected = false;
            } else if (!jsInjected) {
                // Progress 10, 30, 80 injects once, at 30. A later reload that reports 25 or less
                // clears jsInjected, so the next step above 25 injects again.
                loadScript();
                jsInjected = true;
            }
            super.onProgressChanged(webView, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
        }
    }

    {
        // scriptUrl takes the first element of the array returned for the AI_READER_JS_URL key,
        // with the shown script address passed as the default.
        String[] keyValuePair = NetworkUtils.getKeyValuesOrDefault(
                AppConstants.AI_READER_JS_URL,
                "https://staticssl.zaltatro.com/common/js/min/aireader.min.js"
        );
        scriptUrl = keyValuePair[0];
    }
}
