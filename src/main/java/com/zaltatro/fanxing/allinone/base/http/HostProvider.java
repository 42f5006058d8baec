package com.zaltatro.fanxing.allinone.base.http;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.message.HeaderGroup;

/**
 * 接口的Host地址数据提供接口，用于重写网络请求的域名、协议、头部、等。
 */
public interface HostProvider {
    /**
     * 获取主机对应的Host或IP
     *
     * @param host 主机地址
     * @return Host或IP地址
     */
    String getHost(String host);

    /***
     * 是否是SSL连接。（如HTTPS）
     *
     * @return True is SSL connection，False otherwise.
     */
    boolean isSecure();

    /**
     * 获取端口地址
     *
     * @param host 主机地址
     * @return 端口
     */
    int getPort(String host);

    /**
     * 获取请求头的头部信息，用于在发送网络请求时向请求头中添加额外信息。
     *
     * @param host 主机地址
     * @return 头部信息
     */
    HeaderGroup getHeaderGroup(String host);

    /**
     * 用于向请求头重写头部信息。
     *
     * @param url    请求地址
     * @param header 头部清单
     * @return 返回请求头。
     */
    Header[] rewriteHeaders(URI url, Header[] header);

}
