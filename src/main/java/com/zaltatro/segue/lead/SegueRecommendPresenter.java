/*
 * Fills a horizontal tag strip with recommendation entries and builds the local-song payload for a
 * recommendation request. loadSingerEntrance fetches categories and singers. A null or failed
 * first attempt retries once with firstTime false and tag type 0, and a second failure hides the
 * layout. A successful reply adds up to five categories, then singers until ten tags in total,
 * shuffles them and hands them to the adapter. loadLocalSongs maps up to 20 shuffled local songs
 * to ClientLocalSongs on the io scheduler and sends them as JSON through SegueRecommendProtocol
 * with the caller's callback. initView must run first, since the callbacks use recommendLayout and
 * tagAdapter.
 */
package com.zaltatro.segue.lead;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.google.gson.Gson;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.view.KgDataRecylerView;
import com.zaltatro.dto.sing.song.newsongs.ClassifyDetailInfo;
import com.zaltatro.dto.sing.song.newsongs.SingerEntranceList;
import com.zaltatro.dto.sing.song.newsongs.SingerTypeInfo;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.singer.SingerEntranceProtocol;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.segue.adapter.SegueRecommendTagAdapter;
import com.zaltatro.segue.entity.ClientLocalSongs;
import com.zaltatro.segue.protocol.SegueRecommendProtocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SegueRecommendPresenter {
    private KgDataRecylerView recommendGrid;
    private View recommendLayout;
    public List<SongInfo> localSongs;
    private Activity activity;
    private SegueRecommendTagAdapter tagAdapter;
    /**
     * Shared with the adapter. This class only appends to it and never clears it, so a second
     * successful load adds to the tags already there.
     */
    private ArrayList<ClassifyDetailInfo> tagList = new ArrayList<>();

    public SegueRecommendPresenter(Activity activity) {
        this.activity = activity;
    }

    public void initView(View root) {
        this.recommendLayout = root.findViewById(R.id.ktv_recommend_layout);
        this.recommendGrid = (KgDataRecylerView)root.findViewById(R.id.ktv_recommend_grid);
        this.tagAdapter = new SegueRecommendTagAdapter(this.activity, R.layout.ktv_segue_recommend_tag, this.tagList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
        // 0 is LinearLayoutManager.HORIZONTAL, which gives the tags a single scrolling row.
        layoutManager.setOrientation(0);
        this.recommendGrid.setLayoutManager(layoutManager);
        this.recommendGrid.setAdapter(this.tagAdapter);
    }

    public void loadSingerEntrance(final boolean firstTime, int tagType) {
        SingerEntranceProtocol singerEntranceApi = new SingerEntranceProtocol(this.activity);
        singerEntranceApi.request(firstTime, tagType, new SingerEntranceProtocol.Callback(){

            @Override
            public void onSuccess(Object object) {
                this.handleSingerEntrance((SingerEntranceList)object);
            }

            public void handleSingerEntrance(SingerEntranceList entranceList) {
                // Only a first attempt retries, and the retry passes firstTime false, so there is
                // at most one retry. A null reply on that retry hides the layout.
                if (entranceList == null && firstTime) {
                    SegueRecommendPresenter.this.loadSingerEntrance(false, 0);
                } else {
                    if (entranceList == null) {
                        SegueRecommendPresenter.this.recommendLayout.setVisibility(View.GONE);
                        return;
                    }
                    SegueRecommendPresenter.this.recommendLayout.setVisibility(View.VISIBLE);
                    ArrayList<ClassifyDetailInfo> typeList = entranceList.getTypeList();
                    // Categories are capped at five: a reply with 8 types adds only the first 5.
                    if (typeList.size() <= 5) {
                        SegueRecommendPresenter.this.tagList.addAll(typeList);
                    } else {
                        SegueRecommendPresenter.this.tagList.addAll(typeList.subList(0, 5));
                    }
                    // The user's own singers come before hot singers. They take the free slots
                    // first, and a hot singer with the same id is skipped.
                    ArrayList<SingerTypeInfo> singers = new ArrayList<SingerTypeInfo>();
                    singers.addAll(entranceList.getMySingerList());
                    singers.addAll(entranceList.getHotSingerList());
                    SegueRecommendPresenter.this.addSingerTags(singers);
                    // The shuffle runs after merging, so categories and singers come out in mixed
                    // random order.
                    Collections.shuffle(SegueRecommendPresenter.this.tagList);
                    SegueRecommendPresenter.this.tagAdapter.setList(SegueRecommendPresenter.this.tagList);
                }
            }

            @Override
            public void onFail(int errorCode, String msg, ProtocolError error) {
                if (firstTime) {
                    SegueRecommendPresenter.this.loadSingerEntrance(false, 0);
                } else {
                    SegueRecommendPresenter.this.recommendLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Skips any singer whose id is already in tagList and goes on with later singers. It
     * also stops once tagList reaches 10 entries; for example, 5 categories leave room for 5
     * singers.
     */
    private void addSingerTags(ArrayList<SingerTypeInfo> singers) {
        if (!CollectionUtils.isNotEmpty(singers)) {
            return;
        }
        // Each singer is checked against every entry already in tagList, categories included, by
        // singer id.
        for (SingerTypeInfo singer : singers) {
            boolean exist = false;
            for (ClassifyDetailInfo oldInfo : this.tagList) {
                if (oldInfo.getSingerId() == singer.getSingerId()) {
                    exist = true;
                    break;
                }
            }
            if (exist) {
                continue;
            }
            ClassifyDetailInfo classifyDetailInfo = new ClassifyDetailInfo();
            classifyDetailInfo.setSingerId(singer.getSingerId());
            classifyDetailInfo.setTagName(singer.getSingerName());
            this.tagList.add(classifyDetailInfo);
            if (this.tagList.size() >= 10) {
                return;
            }
        }
    }

    public void loadLocalSongs(final SegueRecommendProtocol.RecommendCallback callback) {
        // The first action gets the collected list on the main thread and starts the request from
        // there. On error the second only prints the stack trace, and the callback is never
        // called.
        this.buildLocalSongsObservable().subscribe(new Action1(){

            @Override
            public void call(Object object) {
                this.saveLocalSongs((List<ClientLocalSongs>)object);
            }

            public void saveLocalSongs(List<ClientLocalSongs> localSongsList) {
                Gson gson = new Gson();
                String localSongsJson = gson.toJson(localSongsList);
                SegueRecommendProtocol apiService = new SegueRecommendProtocol(SegueRecommendPresenter.this.activity);
                apiService.request(localSongsJson, callback);
            }
        }, new Action1(){

            @Override
            public void call(Object object) {
                this.logError((Throwable)object);
            }

            public void logError(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    private Observable<List<ClientLocalSongs>> buildLocalSongsObservable() {
        // flatMap puts off reading localSongs until subscription, and that read then runs on the
        // io scheduler.
        return Observable.just("").flatMap(new Func1<String, Observable<ClientLocalSongs>>(){

            @Override
            public Observable<ClientLocalSongs> call(String s) {
                // A null list is replaced with an empty one, which ends up as an empty JSON array.
                // An existing list is shuffled in place, so the public field's order changes for
                // any other reader.
                if (SegueRecommendPresenter.this.localSongs == null) {
                    SegueRecommendPresenter.this.localSongs = new ArrayList<>();
                } else {
                    Collections.shuffle(SegueRecommendPresenter.this.localSongs);
                }
                return Observable.from(SegueRecommendPresenter.this.localSongs).filter(new Func1<SongInfo, Boolean>(){

                    @Override
                    public Boolean call(SongInfo songInfo) {
                        // Only non-null songs with a positive getKrcId pass.
                        return songInfo != null && songInfo.getKrcId() > 0;
                    }
                }).map(new Func1<SongInfo, ClientLocalSongs>(){

                    @Override
                    public ClientLocalSongs call(SongInfo songInfo) {
                        ClientLocalSongs clientLocalSongs = new ClientLocalSongs();
                        clientLocalSongs.setHashKey(songInfo.getHashKey());
                        clientLocalSongs.setSongId(songInfo.getSongId());
                        clientLocalSongs.setSongName(songInfo.getSongName());
                        clientLocalSongs.setViewSingerName(songInfo.getSingerName());
                        return clientLocalSongs;
                    }
                }).take(20).subscribeOn(Schedulers.io());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).toList();
    }

}
