package com.zaltatro.common.network.netgate;

import java.util.List;

/**
 * What a host key resolves to: the hosts a request may go to and the headers it carries there.
 * The hosts are read as urlHosts when retrying and as protocolList when picking candidates; both
 * name the same list.
 */
public class HostKeyProtocolEntity {
    public List<HostEntry.HeaderParam> headers;
    public List<HostEntry.UrlHostEntity> urlHosts;
    public List<HostEntry.UrlHostEntity> protocolList;

    public HostKeyProtocolEntity(List<HostEntry.HeaderParam> headers, List<HostEntry.UrlHostEntity> urlHosts) {
        this.headers = headers;
        this.urlHosts = urlHosts;
        this.protocolList = urlHosts;
    }
}
