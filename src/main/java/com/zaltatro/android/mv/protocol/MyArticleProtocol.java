/*
 * Loads one page of the current user's articles, filtered by review status. getMyArticles fills
 * the inherited params map with an encoded user string, paging values, a client time and device
 * ids, calls signParams, then issues the request. ArticleConverterFactory turns the JSON reply
 * into an ArticleListResult with a total, per-status counts and one ArticleBean per list entry.
 * The method returns an ArticleListResult in every case, left empty when the request throws an
 * IOException.
 */
package com.zaltatro.android.mv.protocol;

import android.text.TextUtils;

import c.a.a.i;
import retrofit2.http.QueryMap;
import c.f_2;
import c.s;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.netmusic.bills.special.superior.protocol.SpecialRequestBase;
import com.zaltatro.android.netmusic.discovery.ArticleListResult;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.ArticleBean;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的文章接口
 */
public class MyArticleProtocol extends SpecialRequestBase {

    /**
     * 我的文章
     *
     * @param checkStatus 审核状态
     * @param page        页数
     * @param pageSize    每页条数
     * @return 文章列表结果
     */
    public ArticleListResult getMyArticles(int checkStatus, int page, int pageSize) {
        // ArticleConverterFactory is an inner class, so building it needs this instance;
        // createConverterFactory then builds a second instance of the same factory, which is the
        // one registered.
        t retrofit = new t.a_2()
                .b("kugou")
                .a(new ArticleConverterFactory().createConverterFactory())
                .a(i.a())
                .a(NetworkUtils.getConfigUrl(AppConstants.MY_ARTICLE_URL, "https://articleapi.musicapp.example/api/v1/article/my_list"))
                .a()
                .b();
        long userId = UserPrefs.getValidUserId();
        String token = UserPrefs.getToken();
        //appId
        long appId = StringUtils.parseLong(ConfigManager.getInstance().getString(ConfigKeys.ARTICLE_APP_ID), 3166L);
        // appid falls back to 3166 when the config value does not parse. The three user fields are
        // joined query-style, such as "user_id=5&token=abc&appid=3166", and the bytes are encoded
        // with EncodeUtils into the user parameter.
        String userParams = "user_id=" + userId + "&token=" + token + "&appid=" + appId;
        params.put("user", EncodeUtils.encode(userParams.getBytes()));
        params.put("check_status", checkStatus);
        params.put("page", page);
        params.put("pagesize", pageSize);
        // clienttime is in whole seconds; for example 12345678 ms becomes "12345".
        params.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        String dfid = PreferenceManager2.getInstance().getDfid();
        // An empty dfid is sent as "-" and not left blank.
        if (TextUtils.isEmpty(dfid)) {
            dfid = "-";
        }
        params.put("dfid", dfid);
        // signParams is called only after every value above is in params, so any new value belongs
        // before this call.
        signParams();
        MyArticleApi api = retrofit.a(MyArticleApi.class);
        // result starts as an empty ArticleListResult and is replaced by the parsed one whenever
        // the response checks pass, whether or not isSuccess holds. Callers therefore check
        // isSuccess themselves.
        ArticleListResult result = new ArticleListResult();
        try {
            s<ArticleListResult> response = api.fetchMyArticles(params).a();
            if (response.c() && response.d() != null) {
                result = response.d();
                if (result.isSuccess()) {
                    return result;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public class ArticleConverterFactory extends f_2.a_2 {
        public ArticleConverterFactory createConverterFactory() {
            return new ArticleConverterFactory();
        }

        @Override
        public f_2<ResponseBody, ArticleListResult> a(Type type, Annotation[] annotations, t
                retrofit) {
            return new f_2<ResponseBody, ArticleListResult>() {
                @Override
                public ArticleListResult a(ResponseBody value) throws IOException {
                    // The body is read once as text; an empty body yields a result with only
                    // default fields.
                    String script = value.string();
                    ArticleListResult mArticleResult = new ArticleListResult();
                    if (!TextUtils.isEmpty(script)) {
                        try {
                            JSONObject jsonObj = new JSONObject(script);
                            // A missing status throws JSONException, caught below, which leaves
                            // the result at its defaults.
                            mArticleResult.status = jsonObj.getInt("status");
                            jsonObj.optString("error");
                            mArticleResult.errorCode = jsonObj.optInt("errcode");
                            // A failed status returns after status and errcode only, with no data
                            // parsed.
                            if (!mArticleResult.isSuccess()) {
                                return mArticleResult;
                            }
                            JSONObject dataObj = jsonObj.optJSONObject("data");
                            if (dataObj == null) {
                                return mArticleResult;
                            }
                            mArticleResult.total = dataObj.optInt("total");
                            // ArticleCount is an inner class of ArticleListResult, so a throwaway
                            // ArticleListResult is created just to construct it.
                            JSONObject countObj = dataObj.optJSONObject("count");
                            if (countObj != null) {
                                mArticleResult.count = new ArticleListResult().new ArticleCount();
                                mArticleResult.count.published = countObj.optInt("published");
                                mArticleResult.count.checking = countObj.optInt("checking");
                                mArticleResult.count.refused = countObj.optInt("refused");
                            }
                            JSONArray list = dataObj.optJSONArray("list");
                            // articles is assigned only when the list has entries; a JSONException
                            // partway through keeps the beans added so far.
                            if (list != null && list.length() > 0) {
                                mArticleResult.articles = new ArrayList<>();
                                for (int i = 0; i < list.length(); i++) {
                                    ArticleBean bean = new ArticleBean();
                                    JSONObject articleObj = list.getJSONObject(i);
                                    //id
                                    bean.id = articleObj.optInt("id");
                                    //审核状态
                                    bean.check_status = articleObj.optInt("check_status");
                                    //封面图
                                    bean.cover = articleObj.optString("cover");
                                    //点赞
                                    bean.likeCount = articleObj.optInt("like_count");
                                    //阅读数
                                    bean.readCount = articleObj.optInt("read_count");
                                    //评论数
                                    bean.commentCount = articleObj.optInt("comment_count");
                                    //审核未通过原因
                                    bean.refuseReason = articleObj.optString("refuse_reason");
                                    //标题
                                    bean.title = articleObj.optString("title");
                                    //文章链接
                                    bean.url = articleObj.optString("url");
                                    bean.passType = articleObj.optInt("pass_type");
                                    //发布时间
                                    bean.publish_time = articleObj.optString("publish_time");
                                    mArticleResult.articles.add(bean);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return mArticleResult;
                }
            };
        }
    }


    /**
     * Values are typed Object because params mixes ints for status and paging with strings.
     */
    public interface MyArticleApi {
        //我的文章
        @retrofit2.http.GET
        c.b_2<ArticleListResult> fetchMyArticles(@QueryMap Map<String, Object> params);
    }
}
