/*
 * Declares the two score requests, the Gson-mapped response beans, and static methods that build
 * and start each request. Each fetch method reads its base URL from ConfigManager under its own
 * key, obtains a LyricScoreApi service, and passes one query map built by ApiParams.
 * LyricScoreResult carries aggregate float scores and evaluation counts for a lyric.
 * UserLyricScore carries one user's integer scores. Both wrap their payload in a code, msg and
 * data envelope. The presenter decides which threads the returned Observables run on.
 */
package com.zaltatro.android.app.player.lyric.contributor;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.prefs.PreferenceManager2;

import java.util.Map;

import rx.Observable;

public class LyricScoreProtocol {

    /**
     * Every request parameter, including the signature, travels in the query map, so the methods
     * take nothing else.
     */
    public interface LyricScoreApi {
        @GET
        Observable<LyricScoreResult> getLyricScore(@QueryMap Map<String, String> map);

        @GET
        Observable<UserLyricScore> getUserLyricScore(@QueryMap Map<String, String> map);
    }

    /**
     * Envelope for the aggregate score of one lyric. data may be absent, which toString guards
     * against.
     */
    public static class LyricScoreResult implements INotObfuscateEntity {

        private int code;
        private String msg;
        private DataBean data;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public DataBean getData() {
            return data;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        @Override
        public String toString() {
            // Prints only the lyric and translation fields of the data; the soramimi values are
            // not shown.
            return "code " + code + " msg " + msg + "data " + (data == null ? "null" : data.lyric_id + "|" + data.lyric_score + "|" + data.translation_score + "|" +
            data.amount_of_lyric_evaluation + "|" + data.amount_of_translation_evaluation);
        }

        /**
         * Field names are snake_case because Gson matches JSON keys to field names, while the
         * accessors use camel-case names. For example, getLyricScoreNum returns
         * amount_of_lyric_evaluation.
         */
        public static class DataBean implements INotObfuscateEntity {

            private int lyric_id;
            private float lyric_score;
            private float translation_score;
            private int amount_of_lyric_evaluation;
            private int amount_of_translation_evaluation;
            /**
             * The soramimi score and count are read and written only through the getLyricSoramimi
             * accessors below.
             */
            private float soramimi_score;
            private int amount_of_soramimi_evaluation;

            public int getLyricId() {
                return lyric_id;
            }

            public float getLyricScore() {
                return lyric_score;
            }

            public float getLyricTranslationScore() {
                return translation_score;
            }

            public int getLyricScoreNum() {
                return amount_of_lyric_evaluation;
            }

            public int getLyricTranslationScoreNum() {
                return amount_of_translation_evaluation;
            }

            public void setLyricId(int lyric_id) {
                this.lyric_id = lyric_id;
            }

            public void setLyricScore(float lyric_score) {
                this.lyric_score = lyric_score;
            }

            public void setLyricTranslationScore(float translation_score) {
                this.translation_score = translation_score;
            }

            public void setLyricScoreNum(int amount_of_lyric_evaluation) {
                this.amount_of_lyric_evaluation = amount_of_lyric_evaluation;
            }

            public void setLyricTranslationScoreNum(int amount_of_translation_evaluation) {
                this.amount_of_translation_evaluation = amount_of_translation_evaluation;
            }

            public void setLyricSoramimiScore(float soramimi_score) {
                this.soramimi_score = soramimi_score;
            }

            public float getLyricSoramimiScore() {
                return soramimi_score;
            }

            public void setLyricSoramimiScoreNum(int amount_of_soramimi_evaluation) {
                this.amount_of_soramimi_evaluation = amount_of_soramimi_evaluation;
            }

            public int getLyricSoramimiScoreNum() {
                return amount_of_soramimi_evaluation;
            }
        }
    }

    /**
     * Envelope for one user's own scores. The presenter treats code 0 as a usable reply and only
     * then reads data.
     */
    public static class UserLyricScore implements INotObfuscateEntity {

        private int code;
        private String msg;
        private DataBean data;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public DataBean getData() {
            return data;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return "code " + code + " msg " + msg + "data " + (data == null ? "null" : data.lyric_id + "|" + data.user_id + "|" + data.lyric_score + "|" +
            data.translation_score);
        }

        /**
         * Scores are ints here, unlike the float aggregates. A key missing from the JSON leaves
         * its field at 0, which isValidScore in the presenter treats as no score.
         */
        public static class DataBean implements INotObfuscateEntity {

            private int lyric_id;
            private long user_id;
            private int lyric_score;
            private int translation_score;
            private int soramimi_score;

            public void setLyricId(int lyric_id) {
                this.lyric_id = lyric_id;
            }

            public void setUserId(long user_id) {
                this.user_id = user_id;
            }

            public void setLyricScore(int lyric_score) {
                this.lyric_score = lyric_score;
            }

            public void setTranslationScore(int translation_score) {
                this.translation_score = translation_score;
            }

            public int getLyricId() {
                return lyric_id;
            }

            public long getUserId() {
                return user_id;
            }

            public int getLyricScore() {
                return lyric_score;
            }

            public int getTranslationScore() {
                return translation_score;
            }

            public void setSoramimiScore(int soramimi_score) {
                this.soramimi_score = soramimi_score;
            }

            public int getSoramimiScore() {
                return soramimi_score;
            }
        }
    }

    /**
     * A new service instance is built on every call from the configured URL. signCurrent comes
     * after every parameter and just before toMap, so any new parameter belongs above it.
     */
    public static Observable<LyricScoreResult> fetchLyricScore(int lyricId, String hash) {
        // The base URL is looked up on every call, so a config change applies to the next request.
        String hostUrl = ConfigManager.getInstance().getString(AppConstants.LYRIC_SCORE_URL);
        t retrofit = new t.a_2().a(i.a()).a(hostUrl).a(retrofit2.converter.gson.GsonConverterFactory.create()).a().b();
        LyricScoreApi api = retrofit.a(LyricScoreApi.class);
        // The ApiParams helpers add appid, clientver, clienttime and mid under the given key
        // names. uuid and dfid come from PreferenceManager2, and lyric_id is added as an object
        // because it is an int.
        return api.getLyricScore(ApiParams.create()
                                          .addAppId(new String[]{"appid"})
                                          .addClientVersion(new String[]{"clientver"})
                                          .addClientTime("clienttime")
                                          .addMid("mid")
                                          .putParam("uuid", PreferenceManager2.getInstance().getUuid())
                                          .putParam("dfid", PreferenceManager2.getInstance().getDfid())
                                          .putParamObject("lyric_id", lyricId)
                                          .putParam("hash", hash)
                                          .signCurrent()
                                          .toMap());
    }

    /**
     * Same parameters as fetchLyricScore plus user_id, with signCurrent again as the last step
     * before toMap.
     */
    public static Observable<UserLyricScore> fetchUserLyricScore(int lyricId, long userId, String hash) {
        // Uses a separate config key from fetchLyricScore, so the two requests can point to
        // different hosts.
        String hostUrl = ConfigManager.getInstance().getString(AppConstants.USER_LYRIC_SCORE_URL);
        t retrofit = new t.a_2().a(i.a()).a(hostUrl).a(retrofit2.converter.gson.GsonConverterFactory.create()).a().b();
        LyricScoreApi api = retrofit.a(LyricScoreApi.class);
        return api.getUserLyricScore(ApiParams.create()
                                             .addAppId(new String[]{"appid"})
                                             .addClientVersion(new String[]{"clientver"})
                                             .addClientTime("clienttime")
                                             .addMid("mid")
                                             .putParam("uuid", PreferenceManager2.getInstance().getUuid())
                                             .putParam("dfid", PreferenceManager2.getInstance().getDfid())
                                             .putParamObject("lyric_id", lyricId)
                                             .putParamObject("user_id", userId)
                                             .putParam("hash", hash)
                                             .signCurrent()
                                             .toMap());
    }
}
