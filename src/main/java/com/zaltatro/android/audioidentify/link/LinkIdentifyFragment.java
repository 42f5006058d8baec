/*
 * Lets the user paste a short-video share link, sends the URL found in it to a link-identification
 * API, and opens a result screen with the songs that come back. On each resume it loads a list of
 * supported URL keywords, then may fill the input from the clipboard when the clipboard holds a
 * matching link not offered before. Tapping identify checks network, online mode, the input and a
 * keyword match, then shows a spinning icon with an elapsed-seconds counter and runs the request
 * on an IO thread, retrying in a second mode when needed. Results arrive on the main thread:
 * success saves history in the background and starts the result fragment, and every outcome is
 * reported to statistics. All Rx subscriptions share one manager, which is cleared along with the
 * counter and the animation when the view is destroyed.
 */
package com.zaltatro.android.audioidentify.link;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.audioidentify.AudioIdentifyResultFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGTransImageButton;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@com.zaltatro.common.base.FragmentId(id = 194581359)
public class LinkIdentifyFragment extends DelegateFragment {

    private EditText inputEdit;
    private View identifyButton;
    private ImageView loadingIcon;
    private TextView statusText;
    private ImageView clearButton;
    /**
     * True from the moment identifyLink starts a request until its success or error callback runs;
     * it blocks a second identify tap and decides whether leaving the screen is reported with the
     * back event.
     */
    private boolean identifying;
    /**
     * Wall-clock milliseconds taken when a request starts; reused as the saved results' timestamp
     * and as the base for the elapsed duration.
     */
    private long startTime;
    /**
     * Created on the main looper so its ticks can update statusText directly from handleMessage.
     */
    private CountdownHandler timerHandler;
    /**
     * Collects every Rx subscription started here so onDestroyView can cancel them all together.
     */
    private com.zaltatro.android.common.subscription.SubscriptionManager2 subscriptions;
    /**
     * Null until the keyword request succeeds with data; null makes each resume retry the load,
     * and a null or empty list lets startIdentify accept any URL.
     */
    private List<String> urlKeywords;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout supplies every view that onViewCreated looks up by id.
        return inflater.inflate(com.zaltatro.android.remix.R.layout.am9, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers for event bus delivery so that onEventMainThread can receive ResetViewsEvent.
        safeRegistEventBus();
        timerHandler = new CountdownHandler(android.os.Looper.getMainLooper(), this);
        subscriptions = com.zaltatro.android.common.subscription.SubscriptionManager2.create();

        inputEdit = (EditText) findViewById(com.zaltatro.android.remix.R.id.hoo);
        inputEdit.setBackground(createInputBackground());
        // Hint colour is the skin's title colour at half alpha, recomputed in onSkinAllChanged
        // when the skin changes.
        inputEdit.setHintTextColor(com.zaltatro.common.skinpro.utils.SkinColorUtils.withAlpha(
                com.zaltatro.common.skinpro.manager.SkinManager2.getInstance()
                        .getColor(com.zaltatro.common.skinpro.color.SkinColorType.TITLE_PRIMARY_COLOR), 0.5f));
        inputEdit.setHint("可识别短视频的音乐，打开短视频App，点击分享-复制链接，粘贴到输入框并点击识别");
        // The clear button is shown exactly when the field holds text; the watcher reads
        // clearButton only on a text change, and no change happens before clearButton is assigned
        // below.
        inputEdit.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
            }
        });

        loadingIcon = (ImageView) findViewById(com.zaltatro.android.remix.R.id.hor);
        clearButton = (ImageView) findViewById(com.zaltatro.android.remix.R.id.hop);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The click is logged first, inside a catch-all, so a logging failure never stops
                // the action that follows; the other two click handlers do the same.
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                // Emptying the text also hides the clear button through the text watcher.
                inputEdit.setText("");
            }
        });
        statusText = (TextView) findViewById(com.zaltatro.android.remix.R.id.hos);

        identifyButton = findViewById(com.zaltatro.android.remix.R.id.hoq);
        identifyButton.setBackground(createButtonBackground());
        identifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                // Taps are ignored while a request is running, or when ClickThrottle reports a
                // rapid repeat for the 1000 argument.
                if (!identifying && !com.zaltatro.fanxing.util.ClickThrottle.isRapidTap(1000)) {
                    startIdentify();
                }
            }
        });

        View backView = findViewById(com.zaltatro.android.remix.R.id.hon);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                finish();
            }
        });
    }

    /**
     * A ResetViewsEvent resets only the visuals. The identifying flag is left unchanged.
     */
    public void onEventMainThread(com.zaltatro.android.audioidentify.model.ResetViewsEvent event) {
        showIdleState();
    }

    /**
     * Fetches the supported-domain keyword list on an IO thread and handles it on the main thread.
     * Keywords are replaced, and the clipboard checked, only when the whole null-check chain on
     * the response passes; otherwise, or on error, urlKeywords keeps its value, so a null list is
     * fetched again on the next resume.
     */
    private void loadUrlKeywords() {
        rx.Subscription subscription = com.zaltatro.android.audioidentify.link.protocol.IdentifyLinkApi.getClipDomains()
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<c.s<com.zaltatro.android.audioidentify.link.protocol.IdentifyLinkUrlListEntity>>() {
                    @Override
                    public void call(
                            c.s<com.zaltatro.android.audioidentify.link.protocol.IdentifyLinkUrlListEntity> response) {
                        if (response != null && response.d() != null && response.d().getData() != null) {
                            urlKeywords = new ArrayList<>(response.d().getData());
                            // The clipboard check runs from here because, on a resume that loads
                            // keywords, it takes the place of the direct check.
                            checkClipboardLink();
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.e(throwable);
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Reads the clipboard text on the calling thread, then decides on an IO thread whether to fill
     * the input with it. Empty clipboard text starts no work.
     */
    private void checkClipboardLink() {
        final CharSequence clipText = com.zaltatro.android.app.clipboardcmd.ClipBoardCmdManager.getInstance()
                .getClipboardText();
        if (!TextUtils.isEmpty(clipText)) {
            rx.Subscription subscription = rx.Observable.just(clipText).subscribeOn(rx.schedulers.Schedulers.io()).map(
                    new rx.functions.Func1<CharSequence, Object>() {
                        @Override
                        public Object call(CharSequence charSequence) {
                            // The URL is searched for in the whole clipboard text, but on a match
                            // the full text, not just the URL, is returned for the input.
                            String url = extractUrl(clipText);
                            // Each supported link is offered from the clipboard only once
                            if (containsUrlKeyword(url)
                                    && !com.zaltatro.framework.database.history.LinkHistoryStore.isSaved(url)) {
                                com.zaltatro.framework.database.history.LinkHistoryStore.save(url);
                                return charSequence.toString();
                            }
                            return "";
                        }
                    }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Object>() {
                @Override
                public void call(Object url) {
                    // An empty string means nothing to offer, so the input keeps whatever the user
                    // typed.
                    if (!TextUtils.isEmpty((CharSequence) url)) {
                        inputEdit.setText((CharSequence) url);
                    }
                }
            }, new rx.functions.Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    DebugLog.e(throwable);
                }
            });
            subscriptions.add(subscription);
        }
    }

    private boolean containsUrlKeyword(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        for (String keyword : urlKeywords) {
            if (url.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first substring matched by the platform's WEB_URL pattern, or an empty string
     * when nothing matches, so surrounding share text is dropped and only the link is used.
     */
    private String extractUrl(CharSequence text) {
        java.util.regex.Matcher matcher = android.util.Patterns.WEB_URL.matcher(text);
        return matcher.find() ? matcher.group() : "";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving while a request is still running is reported as a back-key exit from link
        // identification.
        if (this.identifying) {
            com.zaltatro.common.statistics.report.StatisticsReporter.report(
                    new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(
                            getActivity(), com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.LINK_IDENTIFY_BACK)
                            .setFt("返回键")
                            .setFo("/搜索页/链接识曲"));
        }
        if (subscriptions != null) {
            // Cancelling the subscriptions keeps pending callbacks from touching views that no
            // longer exist.
            subscriptions.unsubscribeAll();
        }
        // Removes the queued tick so the handler stops re-posting itself.
        timerHandler.reset();
        // The animation is cleared the same way as in showIdleState.
        if (loadingIcon.getAnimation() != null) {
            loadingIcon.getAnimation().cancel();
            loadingIcon.setAnimation(null);
        }
    }

    /**
     * Reports the click, then stops at the first failing check, each with its own toast or tip: no
     * network, offline mode, empty trimmed input, no URL in the input, or a URL that matches no
     * keyword. Only input that passes every check switches the UI to identifying and starts the
     * request.
     */
    private void startIdentify() {
        com.zaltatro.common.statistics.report.StatisticsReporter.report(
                new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(
                        com.zaltatro.framework.statistics.easytrace.EasyTraceKeys.LINK_IDENTIFY_CLICK)
                        .setSource("/搜索页/链接识曲"));
        if (!com.zaltatro.common.utils.DisplayUtils.isNetworkAvailable(getContext())) {
            showToast(com.zaltatro.android.remix.R.string.c2a);
            return;
        }

        if (!com.zaltatro.android.app.process.EnvManager.isOnline()) {
            com.zaltatro.common.utils.DisplayUtils.showOfflineTip(getContext());
            return;
        }

        String inputText = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(inputText)) {
            ToastUtils.show(getApplicationContext(), "输入内容为空，请重新输入");
            return;
        }

        String url = extractUrl(inputText);
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(getApplicationContext(), "请先粘贴短视频链接哦");
            return;
        }

        if (urlKeywords != null && !urlKeywords.isEmpty() && !containsUrlKeyword(url)) {
            showUnsupportedToast();
            // The report carries the raw, untrimmed field text as kw.
            com.zaltatro.common.statistics.report.StatisticsReporter.report(
                    new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(
                            getActivity(),
                            com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.LINK_IDENTIFY_UNSUPPORTED_LINK)
                            .setFo("/搜索页/链接识曲")
                            .setIvar1("非后台识别")
                            .setIvarr2(
                                    com.zaltatro.android.audioidentify.helper.DeviceInfoUtils.getTraceIvar2(getContext()))
                            .setIvar3(
                                    com.zaltatro.android.audioidentify.helper.DeviceInfoUtils.getTraceIvar3(getContext()))
                            .setCustom("kw", inputEdit.getText().toString()));
            return;
        }

        // The UI switches before the request so the spinner and counter start with it.
        showIdentifyingState();
        identifyLink(url);
    }

    /**
     * Runs the mode-1 identify call synchronously on the caller's thread, here the IO thread of
     * identifyLink. An IOException is printed and becomes null, which the main-thread handler
     * treats as a failure. The songs in this response are not checked here.
     */
    private c.Response<String> requestFallbackResult(String url) {
        c.Call<String> apiCall = com.zaltatro.android.audioidentify.link.protocol.IdentifyLinkApi
                .identifyByUrl(url, 1);
        try {
            return apiCall.execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sets startTime and identifying before subscribing, since the callbacks and onDestroyView
     * read both. The map step makes blocking calls on an IO thread; onNext and onError run on the
     * main thread and both clear identifying.
     */
    private void identifyLink(String url) {
        com.zaltatro.common.statistics.report.StatisticsReporter.report(
                new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(
                        com.zaltatro.framework.statistics.easytrace.EasyTraceKeys.LINK_IDENTIFY_START)
                        .setSource("/搜索页/链接识曲"));
        startTime = System.currentTimeMillis();
        identifying = true;
        rx.Subscription subscription = rx.Observable.just(url).subscribeOn(rx.schedulers.Schedulers.io()).map(
                new rx.functions.Func1<String, c.Response<String>>() {
                    @Override
                    public c.Response<String> call(String url) {
                        // Tries mode 0 first and falls back to mode 1 when it fails or finds no songs
                        c.Call<String> apiCall = com.zaltatro.android.audioidentify.link.protocol.IdentifyLinkApi
                                .identifyByUrl(url, 0);
                        try {
                            c.Response<String> response = apiCall.execute();
                            // A missing response or body goes straight to the fallback without
                            // parsing.
                            if (response == null || response.body() == null) {
                                return requestFallbackResult(url);
                            }
                            com.zaltatro.framework.musichunter.fp2013.fingerprint.RecognizeResult result =
                                    new com.zaltatro.framework.musichunter.fp2013.fingerprint.RecognizeResult();
                            // The body is parsed here only to decide on the fallback; the main
                            // thread parses it again to build the results.
                            result.parse(response.body());
                            if (result.getInfo() == null || result.getInfo().getSongList() == null
                                    || result.getInfo().getSongList().isEmpty()) {
                                return requestFallbackResult(url);
                            }
                            // A mode-0 response is returned as is only when it has at least one
                            // song; a fallback response is passed on unchecked.
                            return response;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return requestFallbackResult(url);
                        }
                    }
                }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                new rx.functions.Action1<c.Response<String>>() {
                    @Override
                    public void call(c.Response<String> response) {
                        if (DebugLog.isDebug) {
                            DebugLog.d("LinkIdentify", "LinkIdentifyModel on next ");
                        }
                        // Cleared first, so every branch below leaves the identify button usable
                        // again.
                        identifying = false;
                        // A null response or body, such as a fallback that threw IOException,
                        // takes the failed branch; a body that parses to no songs is reported as
                        // no result instead.
                        if (response != null && response.body() != null) {
                            com.zaltatro.framework.musichunter.fp2013.fingerprint.RecognizeResult result =
                                    new com.zaltatro.framework.musichunter.fp2013.fingerprint.RecognizeResult();
                            result.parse(response.body());
                            if (result.getInfo() == null || result.getInfo().getSongList() == null
                                    || result.getInfo().getSongList().isEmpty()) {
                                showIdleState();
                                showUnsupportedToast();
                                com.zaltatro.common.statistics.report.StatisticsReporter.report(
                                        new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(
                                                getActivity(),
                                                com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.LINK_IDENTIFY_NO_RESULT)
                                                .setFo("/搜索页/链接识曲")
                                                .setIvar1("非后台识别")
                                                .setIvarr2(
                                                        com.zaltatro.android.audioidentify.helper.DeviceInfoUtils
                                                                .getTraceIvar2(getContext()))
                                                .setIvar3(
                                                        com.zaltatro.android.audioidentify.helper.DeviceInfoUtils
                                                                .getTraceIvar3(getContext()))
                                                .setCustom("kw", inputEdit.getText().toString()));
                                return;
                            }
                            ArrayList<com.zaltatro.android.common.entity.KGSong> songList = result.getInfo().getSongList();
                            // Every non-null song gets the same source path before it is saved and
                            // passed on.
                            markSongSource(songList);
                            // Elapsed milliseconds: 2350 ms is saved and passed on as 2.35
                            // seconds, while the statistics event below receives the raw 2350.
                            long duration = System.currentTimeMillis() - startTime;
                            // Saving runs on a background executor, so it does not delay opening
                            // the results.
                            saveIdentifyResults(songList, startTime, duration / 1000.0);
                            Bundle args = new Bundle();
                            args.putParcelableArrayList("key_song_list", songList);
                            args.putInt("key_tab_type", 0);
                            args.putLongArray("key_temp_offset", result.getInfo().getTempOffsets());
                            args.putDouble("key_identify_success_time", duration / 1000.0);
                            args.putLong("key_save_time_stamp", startTime);
                            args.putBoolean("key_is_guess_audio_result", result.getInfo().isGuessAudioResult());
                            args.putString("from_source", "/搜索页/链接识曲");
                            args.putString("key_original_source", "/搜索页/链接识曲");
                            startFragment(AudioIdentifyResultFragment.class, args, true);
                            // The list is known to be non-empty here, so index 0 exists.
                            String extInfo = songList.get(0).getExtInfo();
                            com.zaltatro.common.statistics.report.StatisticsReporter.report(
                                    new com.zaltatro.common.statistics.stat.event.LinkIdentifyStatEvent(
                                            com.zaltatro.common.app.KGCommonApplication.getContext(),
                                            duration,
                                            extInfo,
                                            com.zaltatro.common.statistics.trace.StatisticsKeys.LINK_IDENTIFY_TIME,
                                            "非后台识别"
                                    ).setSource("/搜索页/链接识曲")
                            );
                            com.zaltatro.common.statistics.report.StatisticsReporter.report(
                                    new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(
                                            getActivity(),
                                            com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.LINK_IDENTIFY_SUCCESS)
                                            .setFo("/搜索页/链接识曲")
                                            .setIvar1("非后台识别")
                                            .setIvarr2(
                                                    com.zaltatro.android.audioidentify.helper.DeviceInfoUtils
                                                            .getTraceIvar2(getContext()))
                                            .setIvar3(
                                                    com.zaltatro.android.audioidentify.helper.DeviceInfoUtils
                                                            .getTraceIvar3(getContext()))
                                            .setScidAlbumid(
                                                    com.zaltatro.android.audioidentify.helper.SongListUtils
                                                            .buildSongIndexList(result.getInfo().getSongList()))
                                            .setCustom("kw", inputEdit.getText().toString()));
                            // An extra event marks results with two or more songs.
                            if (result.getInfo().getSongList().size() >= 2) {
                                com.zaltatro.common.statistics.report.StatisticsReporter.report(
                                        new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(
                                                getActivity(),
                                                com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.IDENTIFY_MULTIPLE_RESULTS)
                                                .setIvarr2(
                                                        com.zaltatro.android.audioidentify.helper.DeviceInfoUtils
                                                                .getTraceIvar2(getContext()))
                                                .setIvar3(
                                                        com.zaltatro.android.audioidentify.helper.DeviceInfoUtils
                                                                .getTraceIvar3(getContext()))
                                                .setFo("/搜索页/链接识曲")
                                                .setCustom("kw", inputEdit.getText().toString()));
                            }
                        } else {
                            // Failed branch, taken when neither mode produced a usable response.
                            showIdleState();
                            showUnsupportedToast();
                            com.zaltatro.common.statistics.report.StatisticsReporter.report(
                                    new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(
                                            getActivity(),
                                            com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.LINK_IDENTIFY_FAILED)
                                            .setFo("/搜索页/链接识曲")
                                            .setIvar1("非后台识别")
                                            .setIvarr2(
                                                    com.zaltatro.android.audioidentify.helper.DeviceInfoUtils
                                                            .getTraceIvar2(getContext()))
                                            .setIvar3(
                                                    com.zaltatro.android.audioidentify.helper.DeviceInfoUtils
                                                            .getTraceIvar3(getContext()))
                                            .setCustom("kw", inputEdit.getText().toString()));
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any error raised in the pipeline ends here; it resets the same state as
                        // a failed response, but its report carries no kw.
                        DebugLog.e(throwable);
                        identifying = false;
                        showIdleState();
                        showUnsupportedToast();
                        com.zaltatro.common.statistics.report.StatisticsReporter.report(
                                new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(
                                        getActivity(),
                                        com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.LINK_IDENTIFY_FAILED)
                                        .setFo("/搜索页/链接识曲")
                                        .setIvar1("非后台识别")
                                        .setIvarr2(
                                                com.zaltatro.android.audioidentify.helper.DeviceInfoUtils
                                                        .getTraceIvar2(getContext()))
                                        .setIvar3(
                                                com.zaltatro.android.audioidentify.helper.DeviceInfoUtils
                                                        .getTraceIvar3(getContext())));
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posted through the input view, so the work runs on the main thread 300 ms after every
        // resume. While urlKeywords is still null, the keywords are fetched and the clipboard
        // check follows from that load; otherwise the clipboard is checked directly.
        inputEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (urlKeywords == null) {
                    loadUrlKeywords();
                } else {
                    checkClipboardLink();
                }
            }
        }, 300);
    }

    private void markSongSource(ArrayList<com.zaltatro.android.common.entity.KGSong> songList) {
        for (com.zaltatro.android.common.entity.KGSong song : songList) {
            // Null entries are skipped rather than failing the loop.
            if (song != null) {
                song.setSourcePath("/搜索页/链接识曲/听歌识曲");
            }
        }
    }

    /**
     * For each wrapper built from the songs, a matching existing record is deleted before the
     * insert, so a song identified again is stored once instead of twice. The startTime parameter
     * is captured by the task and is read after this method returns.
     */
    private void saveIdentifyResults(final ArrayList<com.zaltatro.android.common.entity.KGSong> songList,
            final long startTime, final double duration) {
        com.zaltatro.common.utils.BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<com.zaltatro.android.common.entity.MusicWrapper> wrapperList = com.zaltatro.android.common.entity.MusicWrapper
                        .fromSongs(songList, startTime, duration);
                for (com.zaltatro.android.common.entity.MusicWrapper wrapper : wrapperList) {
                    if (com.zaltatro.framework.database.GoHotConfig.containsRecord(wrapper)) {
                        com.zaltatro.framework.database.GoHotConfig.deleteRecord(wrapper);
                    }
                    com.zaltatro.framework.database.GoHotConfig.insertRecord(wrapper);
                }
            }
        });
    }

    /**
     * Spins the loading icon one full turn per second around its centre, repeating until
     * cancelled, and sets the identifying status text. Only the first counter tick is queued here,
     * one second ahead; the handler chains the rest.
     */
    private void showIdentifyingState() {
        loadingIcon.setVisibility(View.VISIBLE);
        RotateAnimation animation = new RotateAnimation(
                0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        loadingIcon.setAnimation(animation);

        statusText.setText(com.zaltatro.android.remix.R.string.cs4);
        // 10001 must match the code that handleMessage checks, or the counter never advances.
        timerHandler.sendEmptyMessageDelayed(10001, 1000);
    }

    private void showIdleState() {
        // Reset comes first, so no queued tick rewrites the status text after the idle text is
        // set.
        timerHandler.reset();

        if (loadingIcon.getAnimation() != null) {
            loadingIcon.getAnimation().cancel();
            loadingIcon.setAnimation(null);
        }
        loadingIcon.setVisibility(View.GONE);

        statusText.setText(com.zaltatro.android.remix.R.string.cs2);
    }

    private void showUnsupportedToast() {
        // The same toast serves unsupported links, empty results and request failures.
        ToastUtils.show(getApplicationContext(), "链接暂时无法识别，已上报分析");
    }

    /**
     * Round rectangle in the current skin's widget colour with a 20dp radius; the colour is read
     * once, so onSkinAllChanged rebuilds it.
     */
    private Drawable createButtonBackground() {
        return com.zaltatro.common.utils.DisplayUtil.createRoundRectDrawable(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance()
                        .getColor(com.zaltatro.common.skinpro.color.SkinColorType.COMMON_WIDGET),
                getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.common_20dp));
    }

    /**
     * Same shape helper for the input, in the skin's line colour with a 6dp radius.
     */
    private Drawable createInputBackground() {
        return com.zaltatro.common.utils.DisplayUtil.createRoundRectDrawable(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance()
                        .getColor(com.zaltatro.common.skinpro.color.SkinColorType.LINE),
                getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.common_6dp));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title delegate must be enabled and initialised before getTitleDelegate is used in
        // the steps below.
        enableTitleDelegate();

        initDelegates();
        getTitleDelegate().setSearchButtonVisible(false);
        getTitleDelegate().setMenuButtonVisible(false);
        getTitleDelegate().setRightIconVisible(true);

        ImageView helpIcon = getTitleDelegate().getRightIconButton();
        // The cast requires the icon's parent to give it margin layout params; the right margin
        // becomes 10dp converted to pixels.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) helpIcon.getLayoutParams();
        layoutParams.rightMargin = com.zaltatro.common.utils.DisplayUtil.dp2px(getContext(), 10f);
        helpIcon.setLayoutParams(layoutParams);
        helpIcon.setImageResource(com.zaltatro.common.R.drawable.svg_kg_common_btn_guide);
        getTitleDelegate().getRightIconButton()
                .setColorFilter(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.TITLE_PRIMARY_COLOR));
        // The help icon opens the tutorial page in a web fragment with no playing bar, then
        // reports the click.
        getTitleDelegate().setOnRightIconClickListener(new com.zaltatro.android.common.delegate.TitleDelegate.OnRightIconClickListener() {
            @Override
            public void onRightIconClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("web_url", "https://help.example/topic/link-identify.html");
                bundle.putString("web_title", "链接识曲教程");
                bundle.putBoolean("felxo_fragment_has_playing_bar", false);
                startFragment(KGFelxoWebFragment.class, bundle);
                com.zaltatro.common.statistics.report.StatisticsReporter.report(
                        new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(
                                com.zaltatro.framework.statistics.easytrace.EasyTraceKeys.LINK_IDENTIFY_TUTORIAL_CLICK)
                                .setSource("/搜索页/链接识曲"));
            }
        });
        getTitleDelegate().setTitle((CharSequence) "链接识曲");
    }

    @Override
    protected void onSkinAllChanged() {
        // Drawables and tint were built from skin colours at setup, so each is rebuilt here with
        // the new skin's colours, matching onViewCreated and onActivityCreated.
        super.onSkinAllChanged();
        getTitleDelegate().getRightIconButton()
                .setColorFilter(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.TITLE_PRIMARY_COLOR));
        identifyButton.setBackground(createButtonBackground());
        inputEdit.setBackground(createInputBackground());
        inputEdit.setHintTextColor(com.zaltatro.common.skinpro.utils.SkinColorUtils.withAlpha(
                com.zaltatro.common.skinpro.manager.SkinManager2.getInstance()
                        .getColor(com.zaltatro.common.skinpro.color.SkinColorType.TITLE_PRIMARY_COLOR), 0.5f));
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    private void updateCountdown(int seconds) {
        // The resource string is used as a format pattern with the seconds count as its only
        // argument, for example 3 after three ticks.
        String format = getResources().getString(com.zaltatro.android.remix.R.string.cs3);
        statusText.setText(String.format(format, seconds));
    }

    // Updates the elapsed seconds on the status text once a second while identifying
    private static class CountdownHandler extends android.os.Handler {
        /**
         * Ticks since the last reset; showIdentifyingState does not reset it, and relies on each
         * finished request having gone through showIdleState, which does.
         */
        private int seconds = 0;
        /**
         * Held weakly so queued messages do not keep a destroyed fragment in memory; once it is
         * collected, ticks stop re-posting.
         */
        private WeakReference<LinkIdentifyFragment> fragmentRef;

        public CountdownHandler(android.os.Looper looper, LinkIdentifyFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            LinkIdentifyFragment fragment = fragmentRef.get();
            // Each handled tick posts the next one, so a single initial message keeps the counter
            // running until reset removes the pending message.
            if (fragment != null && msg.what == 10001) {
                seconds++;
                fragment.updateCountdown(seconds);
                sendEmptyMessageDelayed(10001, 1000);
            }
        }

        public void reset() {
            seconds = 0;
            // Passing null removes every pending message and callback of this handler, which
            // breaks the re-post chain.
            removeCallbacksAndMessages(null);
        }
    }
}
