/*
 * Shows a web page and reads its text aloud, with a play button whose behavior changes as reading
 * progresses, plus voice and speed pickers. The page listener records the URL, host and processed
 * HTML text; each finished load resets playback on a WebReaderPresenter and arms the play button
 * with a ListenPlayState. The presenter calls back through the WebReaderView methods, and each one
 * replaces pendingAction with a state object that decides what the next play-button click does. A
 * single VoiceConfig, loaded from preferences, is shared with the presenter and updated in place
 * by the pickers.
 */
package com.zaltatro.android.netmusic.webreader;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.WebPageListener;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.netmusic.webreader.state.ContinueListenState;
import com.zaltatro.android.netmusic.webreader.state.ContinueListenTipState;
import com.zaltatro.android.netmusic.webreader.state.IdleListenState;
import com.zaltatro.android.netmusic.webreader.state.InitialListenState;
import com.zaltatro.android.netmusic.webreader.state.ListenPlayState;
import com.zaltatro.android.netmusic.webreader.state.ListenVoiceState;
import com.zaltatro.android.netmusic.webreader.state.PauseListenState;
import com.zaltatro.android.netmusic.webreader.state.ReaderButtonState;
import com.zaltatro.android.netmusic.webreader.view.PersonPopupWindow;
import com.zaltatro.android.netmusic.webreader.view.SpeedPopupWindow;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.button.AbsButtonState;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.net.MalformedURLException;
import java.net.URL;

@FragmentId(393697237)
public class WebReaderFragment extends KGFelxoWebFragment implements WebReaderView {
    private WebReaderPresenter presenter;
    private View loadingView;
    private View contentView;

    private KGCommonButton playButton;
    private KGCommonButton personButton;
    private KGCommonButton speedButton;
    private SpeedPopupWindow speedPopup;
    private PersonPopupWindow personPopup;
    private TextView titleView;
    /**
     * Holds the encoded URL of the loaded page; getPageUrl returns it and each statistics event
     * sends it.
     */
    private String pageTitle;
    /**
     * Host of the loaded URL, or "errorhost" when the URL cannot be parsed; sent under "kw" with
     * each statistics event.
     */
    private String pageHost;
    /**
     * Latest HTML text from onProcessHtml; it starts empty, so reading before any text is
     * processed hands the presenter an empty string.
     */
    private String pageContent = "";

    /**
     * State object that handles the play button's next click; each presenter callback replaces it
     * through setPendingAction.
     */
    private ReaderButtonState pendingAction;
    /**
     * Loaded at field initialization, before onViewCreated, so setPresenter can pass it to the
     * presenter and the buttons can show the saved choices.
     */
    private VoiceConfig voiceConfig = VoiceConfig.loadDefault();

    @Override
    public void bindPresenter(Object presenter) {
        // The cast throws ClassCastException if the object is not a WebReaderPresenter.
        setPresenter((WebReaderPresenter) presenter);
    }

    @Override
    public void onViewCreated(View cehtView, Bundle savedInstanceState) {
        super.onViewCreated(cehtView, savedInstanceState);

        // The presenter is created and wired before any button or page listener can call into it.
        setPresenter(new WebReaderPresenter());


        loadingView = findViewById(R.id.fqn);

        contentView = findViewById(R.id.fqp);
        playButton = (KGCommonButton) findViewById(R.id.hhf);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    DataCollector.getInstance().collect(v);
                }catch (Throwable throwable){}
                handleClick(v);
            }

            public void handleClick(View v) {
                // A click while no state is set does nothing.
                if (pendingAction != null) {
                    pendingAction.onClick();
                }
            }
        });

        personButton = (KGCommonButton) findViewById(R.id.hhe);
        // The person and speed labels contain line breaks, so these buttons are switched out of
        // single-line mode.
        personButton.setButtonState(new OutlineButtonState());
        personButton.setText(voiceConfig.getPerson().getDescription());
        personButton.setSingleLine(false);
        personButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    DataCollector.getInstance().collect(v);
                }catch (Throwable throwable){}
                handleClick(v);
            }

            public void handleClick(View v) {
                showPersonPicker();
            }
        });

        speedButton = (KGCommonButton) findViewById(R.id.hhg);
        speedButton.setText(voiceConfig.getSpeed().getLabel());
        speedButton.setButtonState(new OutlineButtonState());
        speedButton.setSingleLine(false);
        speedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    DataCollector.getInstance().collect(v);
                }catch (Throwable throwable){}
                handleClick(v);
            }

            public void handleClick(View v) {
                showSpeedPicker();
            }
        });

        titleView = (TextView) this.findViewById(R.id.hhc);

        // The page listener is installed first; the button starts in InitialListenState until
        // onLoadFinished switches it to ListenPlayState.
        loadWebPage();
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        pendingAction = new InitialListenState(this);

    }

    private void showSpeedPicker() {
        // A new popup is built on each open with the current speed preselected, and kept in a
        // field so showEndState can dismiss it.
        speedPopup = new SpeedPopupWindow(this.getContext(), voiceConfig.getSpeed());

        speedPopup.setListener(new SpeedPopupWindow.SpeedSelectListener() {
            @Override
            public void onItemSelected(int i, VoiceConfig.SpeedOption item) {
                // The event records old and new names, for example "1x:1.5x", and is sent even
                // when the change is then refused for lack of network.
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.WEB_READER_SPEED_SELECTED)
                        .setCustom("kw", pageHost)
                        .setAbsSvar3(pageTitle)
                        .setSvar1(voiceConfig.getSpeed().getName() + ":" + item.getName()));
                // When offline, neither the saved index nor the config changes; isNetworkAvailable
                // has already told the user why.
                if (isNetworkAvailable()) {
                    PreferenceManager2.getInstance().setWebReaderSpeedIndex(i);

                    voiceConfig.setSpeed(item);
                    speedButton.setText(item.getLabel());
                    // The presenter receives the same VoiceConfig object, now changed in place.
                    presenter.resume(voiceConfig);
                }
            }
        });
        speedPopup.showAbove(speedButton);
    }

    private void showPersonPicker() {
        personPopup = new PersonPopupWindow(this.getContext(), voiceConfig.getPerson());

        personPopup.setListener(new PersonPopupWindow.PersonSelectListener() {
            @Override
            public void onItemSelected(int i, VoiceConfig.VoicePerson item) {
                // Same pattern as the speed picker: the old and new person names are reported
                // before the network check.
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.WEB_READER_PERSON_SELECTED)
                        .setCustom("kw", pageHost)
                        .setAbsSvar3(pageTitle)
                        .setSvar1(voiceConfig.getPerson().getName() + ":" + item.getName()));
                if (isNetworkAvailable()) {
                    PreferenceManager2.getInstance().setWebReaderPersonIndex(i);

                    voiceConfig.setPerson(item);
                    personButton.setText(item.getDescription());
                    presenter.resume(voiceConfig);
                }
            }
        });
        personPopup.showAbove(personButton);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching ends the presenter's link to this view once the view is gone.
        presenter.detachView();
    }

    @Override
    protected void onSuperCall(int i) {
    }

    @Override
    public String superCalled(int i) {
        return "";
    }

    @Override
    public String superCalled(int i, String s) {
        return "";
    }


    private void loadWebPage() {
        setPageListener(new WebPageListener() {
            @Override
            public void onLoadStart(String url) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("WebReaderFragment", "onLoadStart:" + url);
                }
            }

            @Override
            public void onLoadFinished(String url) {
                // pageTitle gets the encoded URL and pageHost its host; a malformed URL sets the
                // host to "errorhost" so statistics still carry a value.
                pageTitle = EncodeUtils.encode(url);
                try {
                    URL url0 = new URL(url);
                    pageHost = url0.getHost();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    pageHost = "errorhost";
                }

                loadingView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                if (DebugLog.isDebug) {
                    DebugLog.debug("WebReaderFragment", "onLoadFinished:" + url);
                }
                // Each finished load resets playback and re-arms the play button, so reading
                // starts over for every newly loaded page.
                presenter.resetPlayback();
                setPendingAction(new ListenPlayState(WebReaderFragment.this));

                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.WEB_READER_PAGE_LOADED)
                        .setCustom("kw", pageHost)
                        .setAbsSvar3(pageTitle));
            }

            @Override
            public void onLoadError(String msg) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("WebReaderFragment", "onLoadError:" + msg);
                }
                ToastUtils.show(getContext(), "网页加载失败");
            }

            @Override
            public void onProcessHtml(String content, String url, boolean isFinish) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("WebReaderFragment", "onProcessHtml：" + content + "/url=" + url);
                }
                // Each call overwrites the text, so whatever arrived last is what playPageContent
                // passes to the presenter.
                pageContent = content;
            }
        });
    }

    public KGCommonButton getPlayButton() {
        return this.playButton;
    }

    public KGCommonButton getPersonButton() {
        return this.personButton;
    }

    public KGCommonButton initFloatInput() {
        return this.speedButton;
    }

    public String getPageHost() {
        return pageHost;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Links the presenter to this view and passes it the current voiceConfig; both onViewCreated
     * and bindPresenter go through here.
     */
    public void setPresenter(WebReaderPresenter presenter) {
        this.presenter = presenter;
        this.presenter.setView(this);
        this.presenter.setParams(voiceConfig);
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }


    @Override
    public void resetPlayState() {
        // Shows a progress dialog with a waiting message; hideLoading dismisses it.
        showProgressDialog(false, "语音合成中，请稍候");
    }

    @Override
    public void startPlayback() {
    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.show(this.getContext(), msg);
    }

    @Override
    public void showLoading() {
        // Does not show a spinner; it only parks the play button in IdleListenState.
        setPendingAction(new IdleListenState(this));
    }

    @Override
    public void showRetryButton() {
        setPendingAction(new ListenPlayState(this));
    }

    @Override
    public void showVoiceError(String message) {
        // The message is handed to ContinueListenTipState along with this view.
        setPendingAction(new ContinueListenTipState(this, message));
    }
 
    @Override
    public void showPlayingState() {
        // Pauses the playback service before arming PauseListenState, so music from the service
        // stops while the page is being read.
        PlaybackServiceUtil.pause();
        setPendingAction(new PauseListenState(this));
    }

    @Override
    public void showPausedState() {
        setPendingAction(new ContinueListenState(this));
    }

    @Override
    public void showEndState() {
        // Closes any open picker when reading ends, then arms ListenVoiceState and reports the end
        // event with host and encoded URL.
        if (personPopup != null && personPopup.isShowing()) {
            personPopup.dismiss();
        }
        if (speedPopup != null && speedPopup.isShowing()) {
            speedPopup.dismiss();
        }
        setPendingAction(new ListenVoiceState(this));
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.WEB_READER_READ_END)
                .setCustom("kw", pageHost)
                .setAbsSvar3(pageTitle));
    }

    @Override
    public String getArticleContent() {
        return pageContent;
    }

    @Override
    public String getPageUrl() {
        return pageTitle;
    }

    /**
     * Two checks, each returning false: no connection shows a toast, and a connection while
     * EnvManager.isOnline() is false shows the offline dialog. Callers use it as a guard, and it
     * also tells the user the reason.
     */
    @Override
    public boolean isNetworkAvailable() {
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showToast(R.string.c2a);
            return false;
        } else {
            if (!EnvManager.isOnline()) {
                DisplayUtils.showOfflineDialog(getContext());
                return false;
            }
        }
        return true;
    }

    public void playPageContent() {
        presenter.loadArticle(pageContent);
    }

    public void stopReading() {
        presenter.setPlaying(false);
    }

    public void resumeReading() {
        presenter.setPlaying(true);
    }

    public void onVoiceButtonClick() {
        // The presenter is stopped only when the network check passes.
        if (isNetworkAvailable()) {
            presenter.stop();
        }
    }

    public void setPendingAction(ReaderButtonState pendingAction) {
        this.pendingAction = pendingAction;
    }

    public void pauseReading() {
        presenter.restart();
    }

    /**
     * Outline look for the person and speed buttons: a 0.5dp semi-transparent grey stroke, rounded
     * corners, a transparent fill (color 0) and grey text.
     */
    private class OutlineButtonState extends AbsButtonState {

        @Override
        public Drawable createBackground() {
            GradientDrawable gd = new GradientDrawable();
            gd.setStroke(DisplayUtils.dip2px(getContext(), 0.5f),
                    Color.parseColor("#4B666666"));
            gd.setCornerRadius(this.getResources()
                    .getDimensionPixelSize(R.dimen.o0));
            gd.setColor(0);
            return gd;
        }

        @Override
        public int getTextColor() {
            return Color.parseColor("#FF666666");
        }
    }

}
