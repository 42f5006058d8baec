/*
 * Persists recommendation responses for several audiobook pages as JSON strings in RecCache, reads
 * them back, and checks whether a response is recent enough to show. Each save serializes the
 * entity with Gson on an RxJava io thread and writes it under a fixed key, or a key plus tagId, so
 * the save returns before the write happens. Each get reads the same key synchronously and parses
 * it, returning null when nothing is stored or parsing fails. Freshness checks compare the
 * entity's current_time, in seconds, with the device clock. The ad cache stores a raw JSON array
 * string without Gson.
 */
package com.zaltatro.android.audiobook.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.audiobook.categoryRec.entity.BookCatrgoricalRecEntity;
import com.zaltatro.android.audiobook.categoryRec.entity.BookPartitionRecEntity;
import com.zaltatro.android.audiobook.entity.AudioBookTingTabRecEntitiy;
import com.zaltatro.android.audiobook.entity.AudioBookYuekuRecommendEntity;
import com.zaltatro.android.audiobook.entity.AudioFreeClassifyRecEntity;
import com.zaltatro.android.audiobook.entity.AudioRecVipDataEntity;
import com.zaltatro.android.audiobook.entity.AudiobookRecPartionsModel;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.entity.RadioTabMainEntity;
import com.zaltatro.android.audiobook.rec.cache.RecCache;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;

import org.json.JSONArray;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 推荐缓存 ( 包含 听听tab/分类/精品/发现 等页)
 */
public class BookRecCache {

    /**
     * 保存，获取 听听tab 缓存的推荐
     */
    public void saveTingTabRec(AudioBookTingTabRecEntitiy data) {
        // Serialization and the cache write run on Schedulers.io(), so the caller returns at once;
        // the subscription is not kept and cannot be cancelled, and a getTingTabRec call made
        // right after may still read the previous value.
        Observable.just(data)
                .subscribeOn(Schedulers.io())
                .map(new Func1<AudioBookTingTabRecEntitiy, String>() {
                    @Override
                    public String call(AudioBookTingTabRecEntitiy data) {
                        Gson gson = new Gson();
                        // With null data Gson writes the text "null", which passes the empty
                        // filter and is stored; getTingTabRec then parses it back to null.
                        return gson.toJson(data);
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        // Only drops an empty serialization; it does not check whether the entity
                        // holds any recommendations.
                        return !TextUtils.isEmpty(s);
                    }
                })
                .subscribe(new Action1<String>() {
                               @Override
                               public void call(String s) {
                                   // Overwrites any earlier value under this key; getTingTabRec
                                   // reads the same key, so the two strings must stay identical.
                                   RecCache.putRecCache("cacheLocalBookRec", s);
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Serialization or write failures are only printed and never reach
                                // the caller.
                                throwable.printStackTrace();
                            }
                        });
    }

    /**
     * Returns null when the key is missing or empty, or when the stored JSON no longer fits the
     * entity class and Gson throws, so callers must handle null.
     */
    public AudioBookTingTabRecEntitiy getTingTabRec() {
        String json = RecCache.getRecCache("cacheLocalBookRec");
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(json, AudioBookTingTabRecEntitiy.class);
            } catch (Exception e) {
                // A corrupt entry is logged but left in the cache, so every later read fails the
                // same way until a save overwrites it.
                DebugLog.e(e);
            }
        }
        return null;
    }

    /**
     * 保存，获取 有声精品 缓存的推荐
     */
    public void saveVipBookRec(AudioRecVipDataEntity data) {
        // Same background save as saveTingTabRec, under the key that getVipBookRec reads.
        Observable.just(data)
                .subscribeOn(Schedulers.io())
                .map(new Func1<AudioRecVipDataEntity, String>() {
                    @Override
                    public String call(AudioRecVipDataEntity data) {
                        Gson gson = new Gson();
                        return gson.toJson(data);
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .subscribe(new Action1<String>() {
                               @Override
                               public void call(String s) {
                                   // Uses a different key from savePartionsBookRec even though
                                   // both take AudioRecVipDataEntity, so the two caches never
                                   // overwrite each other.
                                   RecCache.putRecCache("cacheLocalVipBookRec", s);
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
    }

    /**
     * Reads what saveVipBookRec wrote; null on a miss or a parse failure.
     */
    public AudioRecVipDataEntity getVipBookRec() {
        String json = RecCache.getRecCache("cacheLocalVipBookRec");
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(json, AudioRecVipDataEntity.class);
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
        return null;
    }

    /**
     * 保存，获取 分类 缓存的推荐
     */
    public void saveClassifyBookRec(AudioFreeClassifyRecEntity data) {
        // Same background save, under the key read by getClassifyBookRec.
        Observable.just(data)
                .subscribeOn(Schedulers.io())
                .map(new Func1<AudioFreeClassifyRecEntity, String>() {
                    @Override
                    public String call(AudioFreeClassifyRecEntity data) {
                        Gson gson = new Gson();
                        return gson.toJson(data);
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .subscribe(new Action1<String>() {
                               @Override
                               public void call(String s) {
                                   RecCache.putRecCache("cacheLocalClassifyBookRec", s);
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
    }

    /**
     * Null when nothing was saved yet, when the async write has not finished, or when parsing
     * fails.
     */
    public AudioFreeClassifyRecEntity getClassifyBookRec() {
        String json = RecCache.getRecCache("cacheLocalClassifyBookRec");
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(json, AudioFreeClassifyRecEntity.class);
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
        return null;
    }

    /**
     * 获取顶部 tab rec 的缓存
     */
    public RadioTabMainEntity getTopTabRec() {
        // Reads the key written by saveTopTabRec; the result can be passed to isTopTabRecFresh,
        // which also accepts null.
        String json = RecCache.getRecCache("cacheTopTabRec");
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(json, RadioTabMainEntity.class);
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
        return null;
    }

    /**
     * 保存 顶部 tab rec 的缓存
     */
    public void saveTopTabRec(RadioTabMainEntity data) {
        // Stored asynchronously under cacheTopTabRec; nothing is written if the serialized text is
        // empty.
        Observable.just(data)
                .subscribeOn(Schedulers.io())
                .map(new Func1<RadioTabMainEntity, String>() {
                    @Override
                    public String call(RadioTabMainEntity data) {
                        Gson gson = new Gson();
                        return gson.toJson(data);
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .subscribe(new Action1<String>() {
                               @Override
                               public void call(String s) {
                                   RecCache.putRecCache("cacheTopTabRec", s);
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
    }

    /**
     * Takes the same entity type as saveVipBookRec but writes cacheLocalPartionsBookRec, read back
     * by getPartionsBookRec.
     */
    public void savePartionsBookRec(AudioRecVipDataEntity data) {
        Observable.just(data)
                .subscribeOn(Schedulers.io())
                .map(new Func1<AudioRecVipDataEntity, String>() {
                    @Override
                    public String call(AudioRecVipDataEntity data) {
                        Gson gson = new Gson();
                        return gson.toJson(data);
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .subscribe(new Action1<String>() {
                               @Override
                               public void call(String s) {
                                   RecCache.putRecCache("cacheLocalPartionsBookRec", s);
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
    }

    /**
     * Null on a miss or a parse failure, as with the other getters.
     */
    public AudioRecVipDataEntity getPartionsBookRec() {
        String json = RecCache.getRecCache("cacheLocalPartionsBookRec");
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(json, AudioRecVipDataEntity.class);
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
        return null;
    }

    /**
     * Same background save, but failures here are discarded without printing.
     */
    public void saveBookDiscoveryRec(AudioBookYuekuRecommendEntity data) {
        Observable.just(data)
                .subscribeOn(Schedulers.io())
                .map(new Func1<AudioBookYuekuRecommendEntity, String>() {
                    @Override
                    public String call(AudioBookYuekuRecommendEntity data) {
                        Gson gson = new Gson();
                        return gson.toJson(data);
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .subscribe(new Action1<String>() {
                               @Override
                               public void call(String s) {
                                   RecCache.putRecCache("cacheBookDiscoveryRec", s);
                               }
                           }
                        , new Action1<Throwable>() {
                            // The handler is empty, so a failed serialization or write leaves no
                            // trace.
                            @Override
                            public void call(Throwable throwable) {
                            }
                        });
    }

    /**
     * Reads the key written by saveBookDiscoveryRec; null on a miss or a parse failure.
     */
    public AudioBookYuekuRecommendEntity getBookDiscoveryRec() {
        String json = RecCache.getRecCache("cacheBookDiscoveryRec");
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(json, AudioBookYuekuRecommendEntity.class);
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
        return null;
    }


    /**
     * 保存推荐
     */
    public void saveBookRec(AudiobookRecPartionsModel data) {
        // Writes cacheBookRec on an io thread; as with saveBookDiscoveryRec, errors are dropped
        // silently.
        Observable.just(data)
                .subscribeOn(Schedulers.io())
                .map(new Func1<AudiobookRecPartionsModel, String>() {
                    @Override
                    public String call(AudiobookRecPartionsModel data) {
                        Gson gson = new Gson();
                        return gson.toJson(data);
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .subscribe(new Action1<String>() {
                               @Override
                               public void call(String s) {
                                   RecCache.putRecCache("cacheBookRec", s);
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                            }
                        });
    }


    /**
     * 获取推荐
     */
    public AudiobookRecPartionsModel getBookRec() {
        // The result is what isRecStale and isPartitionsTagsFresh are written to examine.
        String json = RecCache.getRecCache("cacheBookRec");
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(json, AudiobookRecPartionsModel.class);
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
        return null;
    }

    /**
     * 保存&获取 广告位的缓存
     */
    public void saveBookAd(JSONArray jsonArray) {
        // Runs synchronously on the caller's thread, unlike the Gson-based saves; a null array
        // throws NullPointerException here, and an empty array still serializes to "[]", which is
        // not empty and gets stored.
        String str = jsonArray.toString();
        if (TextUtils.isEmpty(str)) return;
        RecCache.putRecCache("cacheBookAd", str);
    }

    public String getBookAd() {
        // Returns the stored text as is, null or empty when nothing was saved; callers parse it
        // themselves.
        String json = RecCache.getRecCache("cacheBookAd");
        return json;
    }

    // 判断缓存是否新鲜: 下面几个方法都是依靠 data 不为空，且 current_time 在 2小时内
    public boolean isPartitionRecFresh(BookPartitionRecEntity entity) {
        // Requires a non-empty data list, so an empty list counts as not fresh even with a recent
        // timestamp.
        if (entity == null || entity.getData() == null || !CollectionUtils.isNotEmpty(entity.getData()))
            return false;
        // Example: now 10000 s and current_time 3000 s gives a 7000 s gap, under 7200, so the
        // entry is fresh.
        return isWithinTwoHours(entity.getCurrent_time());
    }

    public boolean isCategoryRecFresh(BookCatrgoricalRecEntity entity) {
        if (entity == null || entity.getData() == null || !CollectionUtils.isNotEmpty(entity.getData()))
            return false;
        return isWithinTwoHours(entity.getCurrent_time());
    }

    public boolean isVipRecFresh(AudioRecVipDataEntity entity) {
        if (entity == null || entity.getData() == null || !CollectionUtils.isNotEmpty(entity.getData()))
            return false;
        return isWithinTwoHours(entity.getCurrent_time());
    }

    public boolean isClassifyRecFresh(AudioFreeClassifyRecEntity entity) {
        if (entity == null || entity.getData() == null || !CollectionUtils.isNotEmpty(entity.getData()))
            return false;
        return isWithinTwoHours(entity.getCurrent_time());
    }

    public boolean isTopTabRecFresh(RadioTabMainEntity entity) {
        if (entity == null || entity.getData() == null || !CollectionUtils.isNotEmpty(entity.getData()))
            return false;
        return isWithinTwoHours(entity.getCurrent_time());
    }

    /**
     * 分区推荐: 首个分区需有标签，且 current_time 在 1小时内
     */
    public boolean isPartitionsTagsFresh(AudiobookRecPartionsModel entity) {
        // Checks the partitions list inside data rather than data itself being non-empty.
        if (entity == null || entity.getData() == null || !CollectionUtils.isNotEmpty(entity.getData().getPartitions()))
            return false;
		// Only the first partition is inspected, and it must be a ProgramPartitionsContentBean or
		// the cast throws ClassCastException.
		Object arr1 = entity.getData().getPartitions().get(0);
		if (((ProgramPartitionsContentBean) arr1).getFirstTags() == null) {
			return false;
		}

        // The window is 60 * 60L = 3600 s; a current_time 1000 s off now passes, while one 3600 s
        // off fails.
        return isWithinWindow(entity.getData().getCurrent_time(), 60 * 60L);
    }

    /**
     * 判断 current_time 在合理 2小时内
     */
    private boolean isWithinTwoHours(long current_time) {
        long now = nowSeconds();
        // Math.abs makes a timestamp ahead of the device clock count like one behind it, so a skew
        // in either direction within the window still passes.
        long seconds = Math.abs(now - current_time);

        int hours = 2;
        // 2 * 60 * 60L = 7200 s with a strict bound, so a gap of exactly 7200 s is not fresh.
        return seconds < hours * 60 * 60L;
    }

    /**
     * General form of isWithinTwoHours with a window given in seconds, using the same absolute gap
     * and strict bound.
     */
    private boolean isWithinWindow(long current_time, long seconds) {
        long now = nowSeconds();
        long absSec = Math.abs(now - current_time);
        return absSec < seconds;
    }

    /**
     * 缓存为空或 current_time 超过 2小时 即视为过期
     */
    public boolean isRecStale(AudiobookRecPartionsModel ret) {
        // A null model or null data counts as stale; partitions and tags are not examined here.
        if (ret == null || ret.getData() == null) return true;
        long responseTime = ret.getData().getCurrent_time();
        // Uses greater-than, so a gap of exactly 7200 s is not stale here, while isWithinTwoHours
        // also reports that gap as not fresh.
        if (Math.abs(nowSeconds() - responseTime) > 60 * 60 * 2L) return true;
        return false;
    }

    // 当前时间，单位秒
    private long nowSeconds() {
        // Integer division drops the milliseconds, so every current_time must be in Unix seconds;
        // a millisecond value would be far from now and fail every check.
        return System.currentTimeMillis() / 1000L;
    }


    // 分区推荐 缓存，按 tagId 区分
    public void savePartitionRec(BookPartitionRecEntity data, String tagId) {
        // Same background save, with the key built from tagId so each tag has its own entry.
        Observable.just(data)
                .subscribeOn(Schedulers.io())
                .map(new Func1<BookPartitionRecEntity, String>() {
                    @Override
                    public String call(BookPartitionRecEntity data) {
                        Gson gson = new Gson();
                        return gson.toJson(data);
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .subscribe(new Action1<String>() {
                               @Override
                               public void call(String s) {
                                   // String concatenation turns a null tagId into a key ending in
                                   // "_null", so all null-tag saves share one entry;
                                   // getPartitionRec must build the identical key.
                                   RecCache.putRecCache("cacheCategoryPartionsRec_" + tagId, s);
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
    }

    /**
     * Pass the same tagId used in savePartitionRec, or the lookup misses and returns null.
     */
    public BookPartitionRecEntity getPartitionRec(String tagId) {
        String json = RecCache.getRecCache("cacheCategoryPartionsRec_" + tagId);
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(json, BookPartitionRecEntity.class);
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
        return null;
    }

    // 分类推荐 缓存，按 tagId 区分
    public void saveCategoryRec(BookCatrgoricalRecEntity data, String tagId) {
        // Uses the prefix cacheCategoryRecRec_, separate from the partition prefix, so equal
        // tagIds in the two caches do not collide.
        Observable.just(data)
                .subscribeOn(Schedulers.io())
                .map(new Func1<BookCatrgoricalRecEntity, String>() {
                    @Override
                    public String call(BookCatrgoricalRecEntity data) {
                        Gson gson = new Gson();
                        return gson.toJson(data);
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .subscribe(new Action1<String>() {
                               @Override
                               public void call(String s) {
                                   RecCache.putRecCache("cacheCategoryRecRec_" + tagId, s);
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
    }

    public BookCatrgoricalRecEntity getCategoryRec(String tagId) {
        // Must match the key built in saveCategoryRec; null on a miss or a parse failure.
        String json = RecCache.getRecCache("cacheCategoryRecRec_" + tagId);
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(json, BookCatrgoricalRecEntity.class);
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
        return null;
    }


}
