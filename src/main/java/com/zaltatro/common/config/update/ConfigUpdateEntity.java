/*
 * Gson target for one config fetch reply, holding a status, an error code and text, and the data
 * block; fetchUpdate reads only data, and toString nests the data's own text.
 */
package com.zaltatro.common.config.update;

import com.google.gson.annotations.SerializedName;

/**
 * 服务端配置拉取请求，返回结果封装基类
 */
public class ConfigUpdateEntity {

    @SerializedName("status")
    public int status;

    @SerializedName("errcode")
    public int errcode;

    @SerializedName("error")
    public String error;

    @SerializedName("data")
    public ConfigUpdateData data;

    @Override
    public String toString() {
        return "KGConfigUpdateEntity{" +
                "status=" + status +
                ", errcode=" + errcode +
                ", error='" + error + '\'' +
                ", data=" + data +
                '}';
    }
}
