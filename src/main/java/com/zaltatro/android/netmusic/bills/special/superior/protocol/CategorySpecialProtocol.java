/*
 * Fetches one page of category playlists with a signed GET call. requestCategorySpecials keeps its
 * parameters in a field, fills the inherited params table, signs it, and passes it to
 * fetchSpecials together with header values from buildExtraParams. The nested converter reads the
 * kept parameters to turn the body into a CategorySpecialResult. A failed reply or an IOException
 * does not throw; it comes back as a result whose netApmData carries the error stat.
 */
package com.zaltatro.android.netmusic.bills.special.superior.protocol;

import c.a.a.i;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import c.f_2;
import c.s;
import c.t;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;
import com.zaltatro.android.netmusic.discovery.network.MvCategoryFetcher.CategoryRequestParams;
import com.zaltatro.android.netmusic.discovery.network.MvCategoryFetcher.CategoryResultParser;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

public class CategorySpecialProtocol extends SpecialRequestBase {
    private CategoryRequestParams categoryParams;
    
    public CategorySpecialResult requestCategorySpecials(CategoryRequestParams params) {
        // Stored first because the converter reads page, extraInfo and sort from this field when
        // it parses the body.
        this.categoryParams = params;
        t retrofit = new t.a_2().b("kugou")
                .a(new CategoryConverterFactory().newFactory())
                .a(i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.CATEGORY_SPECIAL_URL, "http://mobileservice.zaltatro.com/api/v5/category/special_v2")).a()
                .b();

        // These header values (client time, mid, dfid) are passed through the @HeaderMap argument
        // of fetchSpecials.
        Map<String, String> signature = buildExtraParams();
        if (params == null) {
            return null;
        }
        // These keys join clientver, appid and area_code, which the base initializer already
        // placed in the same table.
        this.params.put("categoryid", params.categoryId);
        this.params.put("page", params.page);
        this.params.put("pagesize", params.pageSize);
        // Overwrites the plat value set by the base initializer.
        this.params.put("plat", DisplayUtils.getPlatformName(KGApplication.getContext()));
        this.params.put("sort", params.sort);
        this.params.put("ugc", 1);
        this.params.put("req_multi", 1);
        // Optional keys are added only when set. A zero isSelected, or a false withTag or
        // withSong, leaves the key out of both the query and the signature.
        if (params.isSelected > 0) {
            this.params.put("is_selected", params.isSelected);
        }
        if (params.withTag) {
            this.params.put("withtag", 1);
        }
        if (params.withSong) {
            this.params.put("withsong", 1);
        }
        // Unlike the flags above, withrecommend is always sent.
        this.params.put("withrecommend", params.withRecommend);
        if (params.userId != 0) {
            this.params.put("userid", params.userId);
        }

        // Must follow every put above, because only keys present in params at this point are
        // covered by the signature.
        signParams();

        // Starts as an empty result so the failure paths still return an object carrying
        // netApmData. On success it is replaced by the parsed body.
        CategorySpecialResult errorResult = new CategorySpecialResult();

        CategoryApi categoryApi = retrofit.a(CategoryApi.class);
        try {
            s<CategorySpecialResult> result = categoryApi.fetchSpecials(signature, this.params).a();
            // Success needs both result.c() and a non-null result.d(). Otherwise the code is E2
            // when c() holds but the body is null, and E3 when c() is false. In both cases
            // result.a() is used as the message and the status code.
            if (result.c() && result.d() != null) {
                errorResult = result.d();
                if (errorResult != null) {
                    errorResult.netApmData = NetworkUtils.buildResponseStat(result);
                }
            } else {
                ApmRecord apmData = createApmRecord(result.c() ? "E2" : "E3", String.valueOf(result.a()));
                apmData.setStatusCode(result.a());
                apmData.setDetail("body is null ? " + String.valueOf(result.d() == null));
                errorResult.netApmData = apmData;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException is turned into an error stat rather than propagating to the caller.
            errorResult.netApmData = NetworkUtils.buildErrorStat(e);
        }

        return errorResult;
    }

    /**
     * The converter factory for this endpoint. It is an inner class so that its converter can read
     * the outer categoryParams.
     */
    public class CategoryConverterFactory extends f_2.a_2{
        
        public CategoryConverterFactory newFactory(){
            return new CategoryConverterFactory();
        }

        /**
         * Ignores the requested type and annotations and returns a converter that yields
         * CategorySpecialResult.
         */
        @Override
        public f_2<ResponseBody, CategorySpecialResult> a(final Type type, Annotation[] annotations, t retrofit) {

            return new f_2<ResponseBody, CategorySpecialResult>() {

                @Override
                public CategorySpecialResult a(ResponseBody value) throws IOException {
                    // Reads the whole body as text, then fills a fresh result with
                    // CategoryResultParser. The sort value is copied from the stored request
                    // parameters.
                    String json = value.string();
                    CategorySpecialResult result = new CategorySpecialResult();
                    CategoryResultParser.parse(json, result, categoryParams.page, categoryParams.extraInfo);
                    result.sort = categoryParams.sort;
                    return result;
                }
            };
        }
    }


    /**
     * Headers and query come entirely from the two maps passed in.
     */
    private interface CategoryApi {
        @retrofit2.http.GET
        c.b_2<CategorySpecialResult> fetchSpecials(@HeaderMap Map<String,String> header, @QueryMap Map<String,Object> map);
    }


}
