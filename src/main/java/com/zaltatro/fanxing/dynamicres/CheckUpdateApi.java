/*
 * Asks the server whether the dynamic resource set has changed. queryUpdate passes a
 * GsonConverterFactory into the builder chain, gets a ConfigApi from that chain and calls
 * queryConfig with a query map holding a version entry, platform 1 and the caller's hash. The
 * reply arrives as a Result whose data is a ZipNode tree.
 */
package com.zaltatro.fanxing.dynamicres;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;
import com.zaltatro.common.network.ApiParams;

import java.util.List;
import java.util.Map;

import rx.Observable;

public class CheckUpdateApi {

  /**
   * 检查动态资源更新信息
   */
  public static Observable<Result> queryUpdate(String hashStr) {
    return new t.a_2()
        .b("Fanxing")
        .a(new String[]{"https://api.service.example/platform_business_service/static_config/queryConfig"})
        .a(retrofit2.converter.gson.GsonConverterFactory.create())
        .a(i.a()).b()
        .a(ConfigApi.class)
        .queryConfig(ApiParams.create().putVersion(new String[]{"version"}).putParamObject("platform", 1)
            .putParam("hash", hashStr).getParams());
  }

  interface ConfigApi {

    @GET
    Observable<Result> queryConfig(@QueryMap Map<String, String> params);
  }

  public static class Result implements INoProguard {

    public long code;
    public int serverTime;
    public String msg;
    public ZipNode data;
  }

  /**
   * Used at two levels: the top node's state and hashStr describe the whole set, and each
   * innerConfigList entry describes one package to fetch, by fileName, hashStr, fileUrl and
   * priority.
   */
  public static class ZipNode implements INoProguard {

    /**
     * dynamic_config_status_update = 1; //更新
     * dynamic_config_status_ok = 2; //无更新
     * dynamic_config_status_over_qps = 3; //QPS限制
     */
    public int state;
    public int platform;
    public int version;
    public String fileName;
    public long fileSize;
    public String fileUrl;
    public int priority;
    public String hashStr;

    public List<ZipNode> innerConfigList; // 需要更新的内部推送对象
  }
}
