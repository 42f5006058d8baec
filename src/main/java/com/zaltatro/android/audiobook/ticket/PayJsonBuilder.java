/*
 * Static helpers that turn pay parameters, chapter pay-info lists and play-queue items into the
 * JSON objects and arrays sent with purchase requests, plus a price-limit check, a price sum and a
 * song count. The goods arrays and the subject-plus-goods objects share the field names id, hash,
 * price, name, album_id and type. The methods differ in which fields are present and where the ids
 * come from. Every builder catches JSONException, prints it and returns whatever it had built so
 * far instead of failing.
 */
package com.zaltatro.android.audiobook.ticket;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.audiobook.detail.pay.AudioBookPayApi;
import com.zaltatro.android.audiobook.programselect.ProgramSelectHelper;
import com.zaltatro.android.audiobook.helper.AudioBookLocalFeeUtils;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.musicfees.audiobook.AudioBookSelectListPayInfoEntity;
import com.zaltatro.framework.musicfees.audiobook.AudioBookWholePriceEntity;
import com.zaltatro.framework.musicfees.task.ProgramPayParams;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付费请求 JSON 构建器。
 */
public class PayJsonBuilder {

    /**
     * total_fee is filled from the flag argument, not from a price, while direct_pay is fixed at 1
     * and apptype at player.
     */
    public static JSONObject buildPayParams(int payType, int flag) {
        JSONObject params = new JSONObject();
        try {
            params.put("paymethod", payType);
            params.put("direct_pay", 1);
            params.put("total_fee", flag);
            params.put("apptype", "player");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Single-element goods array for the current program, with its own id, price and display name
     * and the album id it belongs to.
     */
    public static JSONArray buildSongGoodsJson(ProgramPayParams params) {
        JSONArray array = new JSONArray();
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", params.getCurrentId());
            obj.put("hash", params.getCurrentHash());
            obj.put("price", params.getPrice());
            obj.put("name", params.getDisplayName());
            obj.put("album_id", params.getAlbumId());
            obj.put("type", "audio");
            array.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Both id and album_id carry the album id and name is an empty string; unlike
     * buildAlbumPayJson, this keeps the current hash.
     */
    public static JSONArray buildAlbumGoodsJson(ProgramPayParams params) {
        JSONArray array = new JSONArray();
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", "album");
            obj.put("id", params.getAlbumId());
            obj.put("name", "");
            obj.put("hash", params.getCurrentHash());
            obj.put("album_id", params.getAlbumId());
            array.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Whole-purchase entry: id and album_audio_id are fixed at 0, and the three whole_buy fields
     * come from sale, each falling back to 0 when sale is null.
     */
    public static JSONArray buildSingleGoodsJson(ProgramPayParams params, AudioBookWholePriceEntity.DataBean sale) {
        JSONArray array = new JSONArray();
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", "audio");
            obj.put("id", 0);
            obj.put("album_audio_id", 0);
            obj.put("hash", params.getCurrentHash());
            obj.put("album_id", params.getAlbumId());
            obj.put("whole_buy_price", sale == null ? 0 : sale.getWhole_buy_price());
            obj.put("whole_buy_num", sale == null ? 0 : sale.getWhole_buy_num());
            obj.put("whole_buy_ver", sale == null ? Integer.valueOf(0) : sale.getWhole_buy_ver());
            array.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Wraps the same item that buildSongGoodsJson produces in a goods array, under a purchase
     * subject.
     */
    public static JSONObject buildSongPayJson(ProgramPayParams params) {
        JSONObject json = new JSONObject();
        try {
            json.put("subject", "示例应用-单曲购买");
            JSONArray goods = new JSONArray();

            JSONObject item = new JSONObject();
            item.put("id", params.getCurrentId());
            item.put("hash", params.getCurrentHash());
            item.put("price", params.getPrice());
            item.put("name", params.getDisplayName());
            item.put("album_id", params.getAlbumId());
            item.put("type", "audio");

            goods.put(item);
            json.put("goods", goods);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Unlike buildAlbumGoodsJson, the hash here is 0 and no name field is written.
     */
    public static JSONObject buildAlbumPayJson(ProgramPayParams params) {
        JSONObject json = new JSONObject();
        try {
            json.put("subject", "示例应用-专辑购买");
            JSONArray goods = new JSONArray();

            JSONObject item = new JSONObject();
            item.put("type", "album");
            item.put("id", params.getAlbumId());
            item.put("hash", 0);

            item.put("album_id", params.getAlbumId());

            goods.put(item);
            json.put("goods", goods);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Same whole-purchase item as buildSingleGoodsJson, except that hash is 0 instead of the
     * current hash; it is wrapped with a subject.
     */
    public static JSONObject buildSinglePayJson(ProgramPayParams params, AudioBookWholePriceEntity.DataBean sale) {
        JSONObject json = new JSONObject();
        try {
            json.put("subject", "示例应用-单曲购买");
            JSONArray goods = new JSONArray();

            JSONObject item = new JSONObject();
            item.put("type", "audio");
            item.put("id", 0);
            item.put("album_audio_id", 0);
            item.put("hash", 0);
            item.put("album_id", params.getAlbumId());

            item.put("whole_buy_price", sale == null ? 0 : sale.getWhole_buy_price());
            item.put("whole_buy_num", sale == null ? 0 : sale.getWhole_buy_num());
            item.put("whole_buy_ver", sale == null ? Integer.valueOf(0) : sale.getWhole_buy_ver());

            goods.put(item);
            json.put("goods", goods);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Each entry takes its id from album_audio_id and its album_id from the argument, not from the
     * entry. list must be non-null, and an exception in the middle of the loop leaves only the
     * entries put before it.
     */
    public static JSONArray buildBatchAlbumGoodsJson(List<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> list, int albumId) {
        JSONArray array = new JSONArray();
        try {
            for (AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo info : list) {
                JSONObject obj = new JSONObject();
                obj.put("id", info.getAlbum_audio_id());
                obj.put("hash", info.getHash());
                obj.put("price", info.getPrice());
                obj.put("name", info.getFilename());
                obj.put("album_id", albumId);
                obj.put("type", "audio");
                array.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * 构建多个单曲的 subject+goods JSON。
     */
    public static JSONObject buildBatchSongPayJson(List<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> list, int albumId) {
        JSONObject json = new JSONObject();
        try {
            json.put("subject", "示例应用-单曲购买");
            JSONArray goods = new JSONArray();
            for (AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo info : list) {
                JSONObject item = new JSONObject();
                // Here the id comes from the privilege info rather than album_audio_id, so every
                // entry needs a non-null privilege info.
                item.put("id", info.getPrivilege_info().getId());
                item.put("hash", info.getHash());
                item.put("price", info.getPrice());
                item.put("name", info.getFilename());
                item.put("album_id", albumId);
                item.put("type", "audio");
                goods.put(item);
            }
            json.put("goods", goods);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Lighter goods array without price or album_id, using album_audio_id as the id.
     */
    public static JSONArray buildAudioGoodsJson(List<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> list) {
        JSONArray array = new JSONArray();
        try {
            for (AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo info : list) {
                JSONObject obj = new JSONObject();
                obj.put("id", info.getAlbum_audio_id());
                obj.put("type", "audio");
                obj.put("hash", info.getHash());
                obj.put("name", info.getFilename());
                array.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    // 不携带 price/album_id
    public static JSONArray buildSingleAudioJson(ProgramPayParams params) {
        JSONArray array = new JSONArray();
        try {
            JSONObject obj = new JSONObject();
            // id is fixed at 0, and the current program id goes into album_audio_id instead.
            obj.put("id", 0);
            obj.put("album_audio_id", params.getCurrentId());
            obj.put("hash", params.getCurrentHash());
            obj.put("name", params.getDisplayName());
            obj.put("type", "audio");
            array.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Queue items without a fee task are skipped, so the array can be shorter than songs; for
     * example, three items where the second has no fee task give two entries.
     */
    public static JSONArray buildSongsGoodsJson(List<QueueItem<KGSong>> songs, int albumId) {
        JSONArray array = new JSONArray();
        try {
            for (QueueItem<KGSong> queueItem : songs) {
                SongInfo2 feeTask = queueItem.getFeeTask();
                if (feeTask == null) {
                    continue;
                }
                JSONObject obj = new JSONObject();
                obj.put("id", AudioBookLocalFeeUtils.getSongId(queueItem));
                obj.put("hash", feeTask.getHash());
                obj.put("price", feeTask.getPrice());
                obj.put("name", feeTask.getName());
                obj.put("album_id", albumId);
                obj.put("type", "audio");
                array.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    public static JSONObject buildSongPayJsonList(List<QueueItem<KGSong>> list, int albumId) {
        JSONObject json = new JSONObject();
        try {
            json.put("subject", "示例应用-单曲购买");
            JSONArray goods = new JSONArray();
            for (QueueItem<KGSong> item : list) {
                // Unlike buildSongsGoodsJson, this does not skip items, so every queue item must
                // carry a fee task.
                SongInfo2 song = item.getFeeTask();
                JSONObject goodItem = new JSONObject();
                goodItem.put("id", AudioBookLocalFeeUtils.getSongId(item));
                goodItem.put("hash", song.getHash());
                goodItem.put("price", song.getPrice());
                goodItem.put("name", song.getName());
                // A positive albumId is written for every item; zero or a negative value makes
                // each item use its own id from PurchaseUtils.getItemId.
                goodItem.put("album_id", albumId > 0 ? albumId : PurchaseUtils.getItemId(song));
                goodItem.put("type", "audio");
                goods.put(goodItem);
            }
            json.put("goods", goods);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONArray buildSongJson(QueueItem<KGSong> queueItem) {
        JSONArray array = new JSONArray();

        KGSong song = queueItem.getItem();
        SongInfo2 feeTask = queueItem.getFeeTask();
        // Returns null rather than an empty array when the queue item lacks its song or its fee
        // task, so callers have to check for null.
        if (song == null || feeTask == null) {
            return null;
        }

        String songName = feeTask.getName();
        // Only the name has a fallback; the hash is taken from the fee task as it is.
        String hash = feeTask.getHash();
        if (TextUtils.isEmpty(songName)) {
            // An empty fee-task name falls back to the song's display name.
            songName = song.getDisplayName();
        }
        long songId = AudioBookLocalFeeUtils.getSongId(queueItem);

        try {
            JSONObject obj = new JSONObject();
            obj.put("id", songId);
            obj.put("hash", hash);
            obj.put("name", songName);
            obj.put("type", "audio");
            array.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    // 不含 price 与 album_id 字段
    public static JSONArray buildSongsJsonNoPrice(List<QueueItem<KGSong>> songs) {
        JSONArray array = new JSONArray();
        try {
            for (QueueItem<KGSong> queueItem : songs) {
                // There is no null check here, so every queue item must carry a fee task.
                SongInfo2 feeTask = queueItem.getFeeTask();
                JSONObject obj = new JSONObject();
                obj.put("id", AudioBookLocalFeeUtils.getSongId(queueItem));
                obj.put("type", "audio");
                obj.put("hash", feeTask.getHash());
                obj.put("name", feeTask.getName());
                array.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * 价格（分）不超过环境中记录的金额（元）时返回 true；否则交给 AudioBookPayApi 处理并返回 false。
     */
    public static boolean checkPriceLimit(Context context, int price) {
        // The stored value is parsed as yuan and scaled to fen, and the cast drops any fraction.
        // For example, "12.5" gives 1250, so a price of 1250 passes and 1251 is passed to
        // handleOverPrice as 12.51. A value that does not parse makes parseDouble throw
        // NumberFormatException out of this method.
        int limit = (int) (Double.parseDouble(UserPrefs.getVipCardExpire()) * 100.0);
        if (price <= limit) {
            return true;
        }
        AudioBookPayApi.handleOverPrice(context, ((double) price) / 100.0);
        return false;
    }

    public static int sumPrice(List<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> list) {
        // A null or empty list gives 0; otherwise the prices are added into an int, so prices 100
        // and 250 give 350.
        if (!CollectionUtils.isNotEmpty(list)) {
            return 0;
        }
        int sum = 0;
        for (AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo info : list) {
            sum += info.getPrice();
        }
        return sum;
    }

    public static int countSongs(List<QueueItem<KGSong>> list) {
        return ProgramSelectHelper.getCount(list);
    }

}
