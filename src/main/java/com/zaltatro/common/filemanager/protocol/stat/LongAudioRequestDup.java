/*
 * Describes a GET request for the NetLongAudio module under ConfigKeys.NET_LONG_AUDIO, with no
 * body and the parent's query string. Both cacheability and whether execute sends anything come
 * from the constructor; a sending request is passed to the shared NetRequestManager.
 */
package com.zaltatro.common.filemanager.protocol.stat;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.network.NetConfig;
import com.zaltatro.common.network.manager.NetRequestManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;

import org.apache.http.HttpEntity;

public class LongAudioRequestDup extends AbstractNetRequest implements
		NetConfig.NetRequestDelegate {
	private boolean cacheable;
	private boolean skipSend;

	public LongAudioRequestDup(boolean down, boolean always) {
		cacheable = down;
		skipSend = always;
	}

	@Override
	public boolean isCacheable() {
		return cacheable;
	}

	@Override
	public String getRequestType() {
		return "GET";
	}

	@Override
	public void execute() throws Exception {
		// A true second constructor argument turns execute into a silent no-op, so the request
		// never reaches NetRequestManager.
		if (skipSend) {
			return;
		}
		NetRequestManager.getInstance()
				.send(this);
	}

	@Override
	public HttpEntity getPostRequestEntity() {
		return null;
	}

	@Override
	public String getGetRequestParams() {
		return super.getGetRequestParams();
	}

	@Override
	public String getRequestModuleName() {
		return "NetLongAudio";
	}

	@Override
	public ConfigKey getConfigKey() {
		return ConfigKeys.NET_LONG_AUDIO;
	}
}
