/*
 * Moves lyric contributor data between a view and background work. Each public method starts an
 * RxJava chain that does its network or database work on the io scheduler and delivers the result
 * or error to the LyricContributorView on the Android main thread. Upload counts are fetched one
 * author at a time, aggregate scores come straight from LyricScoreProtocol, and the user's own
 * scores merge the server reply with the local LyricScoreDao row. reportAndSaveContribution sends
 * a statistics event and then writes the ratings into that same local row, which
 * loadUserLyricScore later falls back on.
 */
package com.zaltatro.android.app.player.lyric.contributor;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.database.lyricscore.LyricScore;
import com.zaltatro.framework.database.lyricscore.LyricScoreDao;
import com.zaltatro.framework.lyric.protocol.LyricAuthorBean;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LyricContributorPresenter {

    /**
     * Receives every success and error callback, always on the main thread.
     */
    private LyricContributorView view;

    public LyricContributorPresenter(LyricContributorView view) {
        this.view = view;
    }

    /**
     * Fetches counts one after another on an io thread, keyed by the parsed author id. Only
     * authors whose reply reports success are put in the map, and a repeated author overwrites its
     * earlier entry. An empty list, all fetches failing, or any thrown error all end in
     * onUploadCountsEmpty.
     */
    public void loadUploadCounts(List<LyricContributor> contributorList) {
        Observable.<List<LyricContributor>>just(contributorList).subscribeOn(Schedulers.io()).map(new Func1<List<LyricContributor>, Map<Long, Integer>>() {
            @Override
            public Map<Long, Integer> call(List<LyricContributor> contributorList) {
                Map<Long, Integer> uploadCountsMap = new HashMap<>();
                for (LyricContributor lyricContributor : contributorList) {
                    // A non-numeric id or a null author throws here. The error action then reports
                    // the whole list as empty, not just that entry.
                    long authorId = Long.parseLong(lyricContributor.getAuthor().getAuthorId());
                    UploadCountFetcher uploadCountFetcher = new UploadCountFetcher();
                    // fetchUploadCount catches its own failures and returns a response whose
                    // status stays 0. isSuccess is then false, so that author is left out.
                    UploadCountFetcher.UploadCountResponse uploadCountResponse = uploadCountFetcher.fetchUploadCount(authorId);
                    if (uploadCountResponse.isSuccess())
                        uploadCountsMap.put(authorId, uploadCountResponse.total);
                }
                return uploadCountsMap;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Map<Long, Integer>>() {
            @Override
            public void call(Map<Long, Integer> uploadCountsMap) {
                if (uploadCountsMap.isEmpty())
                    view.onUploadCountsEmpty();
                else
                    view.onUploadCountsLoaded(uploadCountsMap);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.onUploadCountsEmpty();
            }
        });
    }

    /**
     * Passes the server result to the view unchanged. On failure it passes the throwable's
     * message, which may be null.
     */
    public void loadLyricScore(int lyricId, String hash) {
        LyricScoreProtocol.fetchLyricScore(lyricId, hash)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LyricScoreProtocol.LyricScoreResult>() {
                    @Override
                    public void call(LyricScoreProtocol.LyricScoreResult lyricScoreResult) {
                        view.onLyricScoreLoaded(lyricScoreResult);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.onLyricScoreError(throwable.getMessage());
                    }
                });
    }

    /**
     * Each of the three slots takes the server value when isValidScore accepts it, otherwise the
     * local row's value, otherwise -1. For example, suppose the reply has code 0, lyric 4 and
     * translation 0, and the local row has translation 3 and transliteration 2. Then the map
     * becomes {1:4, 2:3, 3:2}, assuming the server soramimi score is 0. A non-zero code skips the
     * server data and copies the local row wholesale.
     */
    public void loadUserLyricScore(int lyricId, String hash) {
        LyricScoreProtocol.fetchUserLyricScore(lyricId, UserPrefs.getValidUserId(), hash)
                .subscribeOn(Schedulers.io())
                .map(new Func1<LyricScoreProtocol.UserLyricScore, HashMap<Integer, Integer>>() {
                    @Override
                    public HashMap<Integer, Integer> call(LyricScoreProtocol.UserLyricScore userLyricScore) {
                        HashMap<Integer, Integer> userScoreMap = new HashMap<>();
                        // The local row is read inside map, so the database query runs on the io
                        // thread and not on the main thread.
                        LyricScore lyricScore = LyricScoreDao.queryScore(String.valueOf(UserPrefs.getValidUserId()), String.valueOf(lyricId));
                        int score = -1;
                        int trScore = -1;
                        int soScore = -1;
                        // With code 0 the data object is dereferenced. A null data throws, and the
                        // view gets onUserScoreError.
                        if (userLyricScore.getCode() == 0) {
                            if (isValidScore(userLyricScore.getData().getLyricScore()))
                                score = userLyricScore.getData().getLyricScore();
                            else if (lyricScore != null)
                                score = lyricScore.getLyricScore();

                            if (isValidScore(userLyricScore.getData().getTranslationScore()))
                                trScore = userLyricScore.getData().getTranslationScore();
                            else if (lyricScore != null)
                                trScore = lyricScore.getTranslationScore();

                            if (isValidScore(userLyricScore.getData().getSoramimiScore()))
                                soScore = userLyricScore.getData().getSoramimiScore();
                            else if (lyricScore != null)
                                soScore = lyricScore.getTransliterationScore();
                        } else if (lyricScore != null) {
                            score = lyricScore.getLyricScore();
                            trScore = lyricScore.getTranslationScore();
                            soScore = lyricScore.getTransliterationScore();
                        }
                        // keys: 1 lyric, 2 translation, 3 soramimi
                        userScoreMap.put(1, score);
                        userScoreMap.put(2, trScore);
                        userScoreMap.put(3, soScore);
                        return userScoreMap;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<HashMap<Integer, Integer>>() {
            @Override
            public void call(HashMap<Integer, Integer> scoreMap) {
                view.onUserScoreLoaded(scoreMap);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.onUserScoreError(throwable.getMessage());
            }
        });
    }

    /**
     * position must be a valid index into the list. The event records the selected contributor's
     * star text, its grouped type code, its author id and the kid value. Then the whole list is
     * saved, not only the selected entry.
     */
    public void reportAndSaveContribution(List<LyricContributor> contributorList, int position, int kid) {
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.LYRIC_CONTRIBUTOR_RATING).setSvar1(getStarText(contributorList.get(position).getTranslationScore()))
                .setSvar2(getContributionType(contributorList, position))
                .setIvar1(contributorList.get(position).getAuthor().getAuthorId()).setCustom("kid", String.valueOf(kid)));
        saveContributions(contributorList);
    }

    /**
     * Reads the lyric id from the first entry, so an empty list throws and ends in onSaveError.
     * Types 0, 1 and 4 fill the lyric slot, 2 fills translation and 3 fills transliteration; other
     * types are skipped, and a later entry in the same slot overwrites an earlier one. For
     * example, types [1,2] with ratings [4,5] and no stored row insert lyric 4, translation 5 and
     * transliteration -1.
     */
    private void saveContributions(final List<LyricContributor> contributions) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                String lyricId = String.valueOf(contributions.get(0).getLyricId());
                LyricScore lyricScore = LyricScoreDao.queryScore(String.valueOf(UserPrefs.getValidUserId()), lyricId);
                //新记录
                if (lyricScore == null) {
                    lyricScore = new LyricScore();
                    lyricScore.setLyricId(lyricId);
                    lyricScore.setUserId(String.valueOf(UserPrefs.getValidUserId()));
                    boolean hasLyric = false;
                    boolean hasTranslation = false;
                    boolean hasTransliteration = false;
                    for (int i = 0; i < contributions.size(); i++) {
                        int type = contributions.get(i).getAuthor().getLyricType();
                        if (type == 1 || type == 0 || type == 4) {
                            lyricScore.setLyricScore(contributions.get(i).getTranslationScore());
                            hasLyric = true;
                        } else if (type == 2) {
                            lyricScore.setTranslationScore(contributions.get(i).getTranslationScore());
                            hasTranslation = true;
                        } else if (type == 3) {
                            lyricScore.setTransliterationScore(contributions.get(i).getTranslationScore());
                            hasTransliteration = true;
                        }
                    }
                    if (!hasLyric)
                        lyricScore.setLyricScore(-1);
                    if (!hasTranslation)
                        lyricScore.setTranslationScore(-1);
                    if (!hasTransliteration)
                        lyricScore.setTransliterationScore(-1);
                    LyricScoreDao.insertScore(lyricScore);
                } else {
                    // An existing row is updated in place, so a slot with no matching entry keeps
                    // its stored value.
                    for (int i = 0; i < contributions.size(); i++) {
                        int type = contributions.get(i).getAuthor().getLyricType();
                        if (type == 1 || type == 0 || type == 4) {
                            lyricScore.setLyricScore(contributions.get(i).getTranslationScore());
                        } else if (type == 2) {
                            lyricScore.setTranslationScore(contributions.get(i).getTranslationScore());
                        } else if (type == 3) {
                            lyricScore.setTransliterationScore(contributions.get(i).getTranslationScore());
                        }
                    }
                    LyricScoreDao.updateScore(lyricScore);
                }
                // Emits true once after the insert or update, which triggers onSaveSuccess.
                subscriber.onNext(true);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                view.onSaveSuccess();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.onSaveError(throwable.getMessage());
            }
        });
    }

    /**
     * Both 0 and -1 count as no score, so a server value of 0 falls back to the local row.
     */
    private boolean isValidScore(int score) {
        return score != -1 && score != 0;
    }

    /**
     * For ratings 1 to 5 returns the number followed by a fixed suffix; any other value, such as 0
     * or -1, gives null.
     */
    public static String getStarText(int rating) {
        for (int i = 1; i < 6; i++) {
            if ((rating == i)) {
                return rating + "星";
            }
        }
        return null;
    }

    /**
     * Groups lyric types the same way as saveContributions: 0, 1 and 4 give "1", 2 gives "2", 3
     * gives "3", and any other type gives "0".
     */
    private String getContributionType(List<LyricContributor> contributorList, int position) {
        LyricAuthorBean bean = contributorList.get(position).getAuthor();
        String contributionType = "0";
        if (bean.getLyricType() == 1 || bean.getLyricType() == 0 || bean.getLyricType() == 4) {
            contributionType = "1";
        } else if (bean.getLyricType() == 2) {
            contributionType = "2";
        } else if (bean.getLyricType() == 3) {
            contributionType = "3";
        }
        return contributionType;
    }

    /**
     * Implemented by the screen. onUserScoreLoaded receives keys 1 to 3, and each value is -1 when
     * no score is known.
     */
    public interface LyricContributorView {

        void onLyricScoreLoaded(LyricScoreProtocol.LyricScoreResult result);

        void onLyricScoreError(String message);

        void onUploadCountsLoaded(Map<Long, Integer> uploadCounts);

        void onUploadCountsEmpty();

        void onUserScoreLoaded(HashMap<Integer, Integer> scores);

        void onUserScoreError(String message);

        void onSaveSuccess();

        void onSaveError(String message);
    }
}
