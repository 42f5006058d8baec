/*
 * Drives the lead-singing recording screen: it fills a queue of recommended songs, picks a current
 * song, and gathers two asynchronous inputs for it, a segment (a list of at least four line
 * indices) and a lyric id. loadRecommendList fills songQueue from the presenter or from local
 * songs, and showNextSong rotates the queue. showCurrentSong then releases the old subjects,
 * records the play and starts loadSegItems and loadLyric, each of which emits into its own
 * PublishSubject. combineSegSources joins the two subjects with combineLatest, parses the lyric
 * file and calls setSegmentRange to play the chosen range. Every async callback compares ids with
 * currentSong and checks alive, so late replies for an earlier song are dropped.
 */
package com.zaltatro.segue.lead;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.report.ApmReporter;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.parser.LyricParser;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.record.helper.LyricTimeHelper;
import com.zaltatro.ktv.util.click.KtvLoginChecker;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;
import com.zaltatro.segue.entity.SegItemsBean;
import com.zaltatro.segue.entity.SegueRecommendList;
import com.zaltatro.segue.entity.SegueRecommendSong;
import com.zaltatro.segue.protocol.PlayRecordHelper;
import com.zaltatro.segue.protocol.SegItemsLoader;
import com.zaltatro.segue.protocol.SegueRecommendProtocol;
import com.zaltatro.segue.helper.LyricDataUtil;
import com.zaltatro.segue.helper.SongHelper;
import com.zaltatro.segue.model.SegueUpdateEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.subjects.PublishSubject;

/**
 * 伴奏录制-领唱页面delegate
 *
 */

public class LeadingSingDelegate extends SegueLyricDelegate implements View.OnClickListener{


    private SegueRecommendPresenter recommendLoader; // 推荐列表presenter，请求接口
    // 播放队列，换一首时，首次点击的歌曲、第一首
    private LinkedList<SegueRecommendSong> songQueue = new LinkedList<>();
    /**
     * The song whose lyric and segment are being loaded; callbacks compare their song id or krc id
     * with it to detect stale replies.
     */
    private SegueRecommendSong currentSong;
    private View changeButton; // 换一首按钮

    private TextView titleView; // 标题

    /**
     * Created lazily in showCurrentSong and reused for every later song.
     */
    private PlayRecordHelper playRecordHelper;
    private PublishSubject<Integer> lyricSubject; // 加载歌词信号源
    private PublishSubject<List<Integer>> segSubject; // 加载段落信号源
    /**
     * Subscription from combineLatest; releaseSubjects unsubscribes it before each new song and on
     * destroy.
     */
    private Subscription subscription;

    private LyricData lyricData; // 歌词判断段落，使用歌词存储

    /**
     * Set by setCurrentSong so that a later showNextSong only updates the change button and
     * returns; the change button click clears it.
     */
    private boolean changing;

    public LeadingSingDelegate(KtvBaseFragment fragment){
        super(fragment);
    }

    /**
     * showNextSong uses changeButton without a null check, so this must run before any song is
     * shown.
     */
    private void initViews(View view){
        titleView=(TextView) view.findViewById(R.id.ktv_song_title);
        setTitleMargin(true);
        changeButton=view.findViewById(R.id.ktv_change);
        changeButton.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);

        initViews(view);
        showLoading();
    }

    /**
     * The presenter is created once and reused; the callback below decides the first song once
     * local songs arrive.
     */
    public void loadRecommendList(View headerView){
        if(recommendLoader==null){
            recommendLoader=new SegueRecommendPresenter(context);
        }
        recommendLoader.initView(headerView);
        recommendLoader.loadLocalSongs(new SegueRecommendProtocol.RecommendCallback<SegueRecommendList>() {
            @Override
            public void onSuccess(SegueRecommendList result) {
                // The queue is replaced on every result, even when a song is already showing; the
                // early return only skips choosing a new song.
                songQueue=new LinkedList<>(result.getList());
                if(currentSong!=null){
                    return;
                }
                if(CollectionUtils.isNotEmpty(songQueue)){
                    // Drop entries without song info or hash key; for example, three songs with
                    // one missing hash key leave two.
                    Iterator<SegueRecommendSong> iterator=songQueue.iterator();
                    while(iterator.hasNext()){
                        SegueRecommendSong song=iterator.next();
                        if(song.getSongInfo()==null||TextUtils.isEmpty(song.getHashKey())){
                            iterator.remove();
                        }
                    }
                    // If filtering removed every entry, fall back to local songs with a known krc
                    // id.
                    if(songQueue.size()>0){
                        showNextSong();
                    }else{
                        refillSongQueue();
                    }
                }else{
                    refillSongQueue();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage,
                                             ProtocolError error) {
                // A failure only falls back to local songs when nothing has been selected yet.
                if(currentSong!=null){
                    return;
                }
                refillSongQueue();
            }
        });
        recommendLoader.loadSingerEntrance(true, 0);
    }

    // 显示下一首歌曲
    private void showNextSong(){
        // The current song is appended back to the queue, so a single entry would only repeat
        // itself; the button shows only with two or more.
        if(songQueue.size()<=1){
            changeButton.setVisibility(View.GONE);
        }else{
            changeButton.setVisibility(View.VISIBLE);
        }
        if(changing){
            return;
        }
        if(CollectionUtils.isNotEmpty(songQueue)){
            // Reset per-song playback state before switching.
            unusedText2 = "";
            unusedFlag = false;
            isPlaying = false;
            // Take the head and re-append it to the tail, which rotates the queue: [A,B,C] gives
            // current A and queue [B,C,A], so the next click gives B. Null entries are skipped
            // while any entries remain.
            do {
                currentSong = songQueue.pollFirst();
                setSongInfo(currentSong.getSongInfo());
            }while(currentSong== null && songQueue.size() != 0);
            if(currentSong !=null){
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_KTV_SEGUE_LEAD_RECORD,"para",""+ currentSong.getSongId());
                songQueue.add(currentSong);
            }
            // Other subscribers are notified of the switch before loading starts.
            EventBus.getDefault().post(new SegueUpdateEvent());
            showCurrentSong();
        }
    }

    /**
     * Selects a song directly without adding it to songQueue; the next change click resumes the
     * queue's rotation.
     */
    public void setCurrentSong(SegueRecommendSong currentSong){
        changing = true;
        unusedText2 = "";
        unusedFlag = false;
        isPlaying = false;
        this.currentSong = currentSong;
        setSongInfo(this.currentSong.getSongInfo());
        showCurrentSong();
    }

    /**
     * Appends only local songs with a positive krc id. If none qualify and the queue stays empty,
     * showNextSong only hides the button and the loading state stays.
     */
    private void refillSongQueue(){
        if(CollectionUtils.isNotEmpty(recommendLoader.localSongs)){
            for(SongInfo song:recommendLoader.localSongs){
                if(song.getKrcId()<=0){
                    continue;
                }
                songQueue.add(toRecommendSong(song));
            }
        }
        showNextSong();
    }

    // 加载段落items
    private void loadSegItems(final int krcId, final int songId){
        // Nothing is loaded for an unknown krc id or for a song that is no longer current.
        if(currentSong==null||krcId==0||songId != currentSong.getSongId()){
            return;
        }
        // A fresh subject per call; combineSegSources subscribes to whichever instance is current
        // when it runs.
        segSubject=PublishSubject.create();
        // 推荐列表返回
        if(currentSong.getKrcId()==krcId&&CollectionUtils.isNotEmpty(currentSong.getSegItems())){
            Random random=new Random();
            List<Integer> segItems=null;
            List<SegItemsBean> idsList=currentSong.getSegItems();
            // Pick random entries and remove any with fewer than four items, until a valid one is
            // found or one entry is left. Sizes [2,5,3]: picking index 0 removes it, picking the 3
            // removes it, and the loop stops with [5], which is then taken. This removal changes
            // the song's own list.
            while((segItems==null||segItems.size()<4)&&idsList.size()>1){
                // 随机4句段落
                int position=random.nextInt(idsList.size());
                segItems=idsList.get(position).getSegItem();
                if(segItems==null|| segItems.size()<4){ // 接口数据不合法过滤
                    idsList.remove(position);
                }
            }
            // With one entry left, that entry is used without the random pick; the size check
            // below still rejects it if it is too short.
            if(idsList.size()==1){
                segItems = idsList.get(0).getSegItem();
            }
            if(segItems!=null&&segItems.size()>=4){
                segSubject.onNext(segItems);
                segSubject.onCompleted();
                return;
            }
        }
        // 段落信息请求接口
        SegItemsLoader segItemsLoader=new SegItemsLoader(context);
        // No usable segments came with the song, so the server is asked for them by krc id.
        segItemsLoader.request(krcId, new SegItemsLoader.SegItemsCallback<List<List<Integer>>>() {

            @Override
            public void onSuccess(List<List<Integer>> result) {
                if(segSubject==null||!alive||currentSong==null||krcId!=currentSong.getKrcId()){// 异步返回、已经在处理新的歌曲
                    return;
                }
                // 服务端返回数据合法
                if(CollectionUtils.isNotEmpty(result)){
                    Random random=new Random();
                    List<Integer> segItems=null;
                    // Same random pick and filtering as above, applied to the server's list.
                    while((segItems==null||segItems.size()<4)&&result.size()>1){
                        // 随机4句段落
                        int position=random.nextInt(result.size());
                        segItems=result.get(position);
                        if(segItems==null||segItems.size()<4){// 接口数据不合法过滤
                            result.remove(position);
                        }
                    }
                    if(result.size()==1){
                        segItems = result.get(0);
                    }
                    if(segItems!=null&&segItems.size()>=4){
                        segSubject.onNext(segItems);
                        segSubject.onCompleted();
                    }else{ // 随机段落失败后处理
                        // No server entry had four items, so segments are built from the local
                        // lyric file.
                        loadLocalLyric(krcId, songId);
                    }

                }
                // 服务端数据非法、本地检查
                else{
                    loadLocalLyric(krcId, songId);
                }
            }
            // 段落信息加载出错
            @Override
            public void onFail(int errorCode, String errorMessage,
                                             ProtocolError error) {
                // 返回数据异常、本地检查
                if(alive&&currentSong!=null&&krcId==currentSong.getKrcId()){
                    loadLocalLyric(krcId, songId);
                }
            }
        });
    }

    // 本地歌词文件是否存在，存在则验证
    private void loadLocalLyric(int krcId,int songId) {
        // 验证本地歌词
        String path = SongHelper.getLyricPath(String.valueOf(krcId));
        LyricInfo lyricOrTone = new LyricParser().parse(path);
        // 本地歌词存在，没段落信息
        if(lyricOrTone!=null && lyricOrTone.lyricData!=null){
            LyricData localLyricData = LyricDataUtil.stripCreditLines(lyricOrTone.lyricData);
            lyricController.setLyricData(localLyricData);

            List<SegItemsBean> segs = LyricTimeHelper.buildSegments(localLyricData);
            List<Integer> segItems = null;
            if(CollectionUtils.isNotEmpty(segs)){
                segItems = segs.get(new Random().nextInt(segs.size())).getSegItem();
            }
            // The staleness check comes after parsing, so a stale call still sets lyric data on
            // the controller but emits nothing.
            if(segSubject==null||!alive||currentSong==null||songId!=currentSong.getSongId()){// 异步返回、已经在处理新的歌曲
                return;
            }
            // Storing the built segments lets a later loadSegItems for this song pick from them
            // without calling the server.
            currentSong.setSegItems(segs);
            if(segItems!=null&&segItems.size()>=4){
                segSubject.onNext(segItems);
                segSubject.onCompleted();
            }else{
                // 随机段落失败
                isPlaying = false;
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_KTV_SEGUE_LEAD_RECORD,"para2",""+krcId);
                ApmReporter.reportError(ApmDataEnum.APM_KTV_SEGUE_LEAD_RECORD, "02", 2, true);
                Throwable throwable = new Throwable(context.getString(R.string.ktv_not_support_segue_tip));
                segSubject.onError(throwable);
                segSubject.onCompleted();
            }
        }else{
            if(segSubject!=null){
                // No local lyric: an empty list tells the combine step to build segments itself
                // from the lyric it loads.
                segSubject.onNext(new ArrayList<Integer>());
                segSubject.onCompleted();
            }
        }
    }

    // 加载歌词，请求锁歌接口、歌词
    private void loadLyric(final SegueRecommendSong song, boolean isLimitSong){
        // A song without song info cannot be loaded; no subject is created in that case.
        if(song==null||song.getSongInfo() == null) {
            return;
        }
        setTipText(context.getResources().getString(R.string.ktv_segue_loading_lyric_tip));
        // Each call replaces lyricSubject, so callbacks for earlier calls see a different subject.
        lyricSubject=PublishSubject.create();
        // Songs with a token use the download request with that token; others go through the
        // lookup below.
        if(isLimitSong){
            SongHelper.requestDownloadLyric(context, SongHelper.buildLyricInfo(song.getHashKey(), song.getSongId(), String.valueOf(song.getKrcId()), song.getAdjust()), song.getToken(), new SongHelper.LyricCallback() {
                @Override
                public void onLyricReady(String path,
                                         String previewHqstart) {
                    if(lyricSubject==null||!alive||currentSong==null||song.getSongId()!=currentSong.getSongId()){// 异步返回、已经在处理新的歌曲
                        return;
                    }
                    // Songs on this path already carry their adjust value, so it is used directly
                    // as the play offset.
                    playOffset = song.getAdjust();
                    // The second callback value is parsed as an int (0 if unparseable). The
                    // combine step uses it (the lyric id text, unusedText3) to find the lyric file.
                    lyricSubject.onNext(CommonUtil.parseIntOrDefault(previewHqstart, 0));
                    lyricSubject.onCompleted();

                }

                @Override
                public void onError(int errorCode) {
                    if (DebugLog.isDebug) {
                        DebugLog.debug("LeadingSingDelegate", "getLyricFail:" + errorCode);
                    }
                    // The no-network toast is shown before the staleness check, so it also appears
                    // for replies about an earlier song.
                    if(!NetworkUtils.isNetworkAvailable(context)){
                        ToastUtils.show(context, context.getString(R.string.ktv_no_network));
                    }
                    if(lyricSubject==null||!alive||currentSong==null||song.getSongId()!=currentSong.getSongId()){// 异步返回、已经在处理新的歌曲
                        return;
                    }
                    ApmReporter2.getInstance().putString(ApmDataEnum.APM_KTV_SEGUE_LEAD_RECORD,"para1","error:"+errorCode);
                    ApmReporter2.getInstance().putString(ApmDataEnum.APM_KTV_SEGUE_LEAD_RECORD,"para2",""+song.getKrcId());
                    ApmReporter.reportError(ApmDataEnum.APM_KTV_SEGUE_LEAD_RECORD, "01", 3, true);
                    Throwable throwable = new Throwable(context.getString(R.string.ktv_segue_not_found_lyric_tip));
                    lyricSubject.onError(throwable);
                    lyricSubject.onCompleted();
                }
            });
        } else {
            // The second callback value is parsed as the krc id; zero means no usable lyric was
            // found.
            SongHelper.getLyric(context, song.getSongId(), song.getSingerName(), song.getSongName(), song.getPlayTime(), song.getHashKey(), -1, new SongHelper.LyricCallback() {
                @Override
                public void onLyricReady(String path,
                                         String previewHqstart) {
                    if(lyricSubject==null||!alive||currentSong==null||song.getSongId()!=currentSong.getSongId()){// 异步返回、已经在处理新的歌曲
                        return;
                    }
                    int krcId = CommonUtil.parseIntOrDefault(previewHqstart, 0);
                    if(krcId==0){
                        ApmReporter.reportError(ApmDataEnum.APM_KTV_SEGUE_LEAD_RECORD, "01", 1, true);
                        Throwable throwable = new Throwable(context.getString(R.string.ktv_segue_not_found_lyric_tip));
                        lyricSubject.onError(throwable);
                        lyricSubject.onCompleted();
                        // With an unknown krc id, showCurrentSong started no combine step, so one
                        // is started here; a PublishSubject that has already terminated passes its
                        // error to a late subscriber, which then shows the tip.
                        if(song.getKrcId()==0){
                            // 歌词加载失败
                            combineSegSources();
                        }
                        return;
                    }
                    // The offset comes from the cached adjust for this lyric rather than from the
                    // song.
                    playOffset = SongHelper.getCachedAdjust(context, previewHqstart, song.getSongId());
                    // First time the krc id is known: store it and the offset on the song, start
                    // segment loading, then subscribe. The subscription exists before the lyric id
                    // is emitted below, so combineLatest receives that value.
                    if(song.getKrcId()==0){
                        song.setKrcId(krcId);
                        song.setAdjust(playOffset);
                        loadSegItems(krcId, song.getSongId());
                        combineSegSources();
                    }
                    lyricSubject.onNext(krcId);
                    lyricSubject.onCompleted();
                }
                @Override
                public void onError(int errorCode) {
                    if (DebugLog.isDebug) {
                        DebugLog.debug("LeadingSingDelegate", "getLyricFail:" + errorCode);
                    }
                    if(!NetworkUtils.isNetworkAvailable(context)){
                        ToastUtils.show(context, context.getString(R.string.ktv_no_network));
                    }
                    if(lyricSubject==null||!alive||currentSong==null||song.getSongId()!=currentSong.getSongId()){
                        return;
                    }
                    ApmReporter2.getInstance().putString(ApmDataEnum.APM_KTV_SEGUE_LEAD_RECORD,"para1","error:"+errorCode);
                    ApmReporter2.getInstance().putString(ApmDataEnum.APM_KTV_SEGUE_LEAD_RECORD,"para2",""+song.getKrcId());
                    ApmReporter.reportError(ApmDataEnum.APM_KTV_SEGUE_LEAD_RECORD, "01", 4, true);
                    Throwable throwable = new Throwable(context.getString(R.string.ktv_segue_not_found_lyric_tip));
                    lyricSubject.onError(throwable);
                    lyricSubject.onCompleted();
                    // Same reason as above: without a combine step the error would reach no
                    // subscriber.
                    if(song.getKrcId()==0){
                        // 歌词加载失败
                        combineSegSources();
                    }
                }
            });
        }
    }

    private void showCurrentSong(){
        showLoading();
        // With no song, only a prompt to choose an accompaniment is shown.
        if (currentSong == null || currentSong.getSongInfo() == null) {
            showTip("选择伴奏后点击录制");
            return;
        }
        // 释放
        releaseSubjects();
        titleView.setText("《" + currentSong.getSongName() + "》" + "- " + currentSong.getSingerName());
        if(playRecordHelper==null){
            playRecordHelper=new PlayRecordHelper(context);
        }
        playRecordHelper.record(currentSong.getSongId());
        // Without a krc id, segments cannot be requested yet; loadLyric learns the id and starts
        // them itself.
        if(currentSong.getKrcId()==0){
            loadLyric(currentSong, false);
        }else{
            // Both loaders create their subjects before combineSegSources subscribes; in the other
            // order combine would subscribe to subjects that the loaders then replace.
            loadSegItems(currentSong.getKrcId(), currentSong.getSongId());
            loadLyric(currentSong, !TextUtils.isEmpty(currentSong.getToken()));
            combineSegSources();
        }
    }

    // 合并段落与歌词两个信号源
    private void combineSegSources(){
        // Missing subjects are created so combineLatest always has two sources.
        if(segSubject==null){
            segSubject=PublishSubject.create();
        }
        if(lyricSubject==null){
            lyricSubject=PublishSubject.create();
        }
        subscription= Observable.combineLatest(segSubject, lyricSubject, new Func2<List<Integer>, Integer, List<Integer>>() {
            @Override
            public List<Integer> call(List<Integer> segItems,
                                                 Integer krcId) {
                // Stores the lyric id as text for the subscriber below. A non-empty segment list
                // from the shown emitters always has at least four entries, so subList keeps the
                // first four; an empty list passes through unchanged.
                unusedText3 = String.valueOf(krcId);
                return CollectionUtils.isNotEmpty(segItems)? segItems.subList(0, 4) :segItems;
            }
        }).subscribe(new Action1<List<Integer>>() {
            @Override
            public void call(List<Integer> segs) {
                // The lyric file path is derived from the id stored by the combine function.
                String lyricPath = SongHelper.getLyricPath(String.valueOf(unusedText3));
                LyricInfo lyricOrTone = new LyricParser().parse(lyricPath);
                if(lyricOrTone==null){
                    ApmReporter2.getInstance().putString(ApmDataEnum.APM_KTV_SEGUE_LEAD_RECORD,"para2",""+unusedText3);
                    ApmReporter.reportError(ApmDataEnum.APM_KTV_SEGUE_LEAD_RECORD, "01", 2, true);
                    showTip("加载歌词失败");
                    return;
                }
                // A parsed file that is not a lyric has its cached copy deleted, so it is not read
                // again.
                if(!lyricOrTone.notLyric){// 区分歌词、音调非歌词（需删除缓存）
                    isPlaying = true;
                    if(lyricOrTone.lyricData !=null){
                        lyricData = LyricDataUtil.stripCreditLines(lyricOrTone.lyricData);
                        lyricController.setLyricData(lyricData);
                    }
                    // 服务端段落信息非法
                    if(CollectionUtils.isEmpty(segs)){
                        List<SegItemsBean> segList = LyricTimeHelper.buildSegments(lyricData);
                        if(CollectionUtils.isNotEmpty(segList)){
                            segs = segList.get(new Random().nextInt(segList.size())).getSegItem();
                        }
                        if(CollectionUtils.isEmpty(segs)){
                            // 随机段落失败
                            ApmReporter2.getInstance().putString(ApmDataEnum.APM_KTV_SEGUE_LEAD_RECORD,"para2",""+ unusedText3);
                            ApmReporter.reportError(ApmDataEnum.APM_KTV_SEGUE_LEAD_RECORD, "02", 1, true);
                            showTip(context.getString(R.string.ktv_not_support_segue_tip));
                            return;
                        }
                    }

                    // Playback starts only once both the lyric and a segment of at least four
                    // lines are known.
                    setSegmentRange(segs);
                    showLyric();
                }else{
                    FileUtils2.deleteFile(lyricPath);
                    showTip("加载歌词失败");
                }
            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {
                // The message is the text each loader put into its error, so it is shown directly
                // as the tip.
                throwable.printStackTrace();
                showTip(throwable.getMessage());
            }
        });
    }

    private void releaseSubjects(){
        // Unsubscribing first keeps the completions below from reaching the old subscriber;
        // nulling the subjects makes pending callbacks' null checks return.
        if(subscription!=null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
        // 释放
        if(segSubject!=null){
            segSubject.onCompleted();
            segSubject=null;
        }
        if(lyricSubject!=null){
            lyricSubject.onCompleted();
            lyricSubject=null;
        }
    }

    @Override
    public void setSegmentRange(List<Integer> segItems) {
        super.setSegmentRange(segItems);
        // The stop time (unusedNumber) is 500 after the segment end. Example: endTime 30000 gives 30500.
        endOffset=startTime-clampedStartTime;
        unusedNumber =endTime+500;
        // The view shows only the segment, and the controller seeks to its start before starting.
        lyricView.setRange(startTime, endTime);
        lyricController.setCurrentTime(startTime);
        lyricController.start();
    }


    public void handleChangeClick(View view) {
        int id = view.getId();
        // Clicks less than 700 ms after the previous one are ignored.
        if(KtvLoginChecker.isFastClick(700)){
            return;
        }
        if(id == R.id.ktv_change){ // 切换歌曲
            // Clearing the flag lets showNextSong rotate the queue even after a direct
            // setCurrentSong.
            changing = false;
            showNextSong();
            return;
        }
    }

    public SegueRecommendSong getCurrentSong(){
        return currentSong;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the subjects also makes pending loader callbacks return at their null checks.
        releaseSubjects();
    }

    /**
     * Showing the button follows the same rule as showNextSong: hidden unless at least two songs
     * are queued.
     */
    public void setChangeVisible(boolean isVisible){
        if(changeButton!=null){
            if(isVisible){
                if(songQueue.size()<=1){
                    changeButton.setVisibility(View.GONE);
                }else{
                    changeButton.setVisibility(View.VISIBLE);
                }
            }else{
                changeButton.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The top margin is 40 dp when large, otherwise 20 dp; setting the params again applies the
     * change.
     */
    public void setTitleMargin(boolean large){
        if(titleView !=null && titleView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
            if(large){
                ((ViewGroup.MarginLayoutParams)titleView.getLayoutParams()).topMargin = DisplayUtil.dip2px(context,40.0f);
            }else{
                ((ViewGroup.MarginLayoutParams)titleView.getLayoutParams()).topMargin = DisplayUtil.dip2px(context,20.0f);
            }
            titleView.setLayoutParams(titleView.getLayoutParams());
        }
    }

    @Override
    public boolean shouldUseFixedDelay() {
        return false;
    }

    @Override
    public void onClick(View view) {
        try {
            // A tracking failure is swallowed so that click handling below still runs.
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable t) {
        }
        handleChangeClick(view);
    }
}
