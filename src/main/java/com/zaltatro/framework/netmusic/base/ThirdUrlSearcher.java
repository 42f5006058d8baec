/*
 * Looks up a title and URL for a search keyword through a GET request and returns them in a
 * ThirdUrlResult. search builds a ThirdUrlProtocol whose query parameters include device and
 * channel details. It registers one ThirdUrlCallback on the shared NetworkManager as both
 * request-state listener and response handler, then parses the body that callback collected. The
 * callback keeps the body as a UTF-8 string, records start and end timestamps and accepts every
 * status code, URL and header set. It also posts a statistics event when a body arrives or a
 * content error occurs.
 */
package com.zaltatro.framework.netmusic.base;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetConfig;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.RequestStateListener;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.framework.netmusic.entity.ThirdUrlResult;
import com.zaltatro.framework.statistics.tracker.RequestHeaderBuilder;
import com.zaltatro.framework.statistics.kpi.ThirdUrlStatEvent;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class ThirdUrlSearcher
{
  private Context context;
  
  public ThirdUrlSearcher(Context context)
  {
    this.context = context;
  }
  
  /**
   * Never returns null: if the request throws, the new result is returned without being parsed.
   */
  public ThirdUrlResult search(String keyword)
  {
    ThirdUrlProtocol protocol = new ThirdUrlProtocol(keyword);
    ThirdUrlCallback callback = new ThirdUrlCallback();
    ThirdUrlResult result = new ThirdUrlResult();
    RequestHeaderBuilder rhb = new RequestHeaderBuilder(context);
    NetworkManager nm = NetworkManager.getInstance();
    try
    {
      // The same callback serves for state events and as handler, so its timestamps and body
      // belong to this one request.
      nm.setRequestListener(callback);
      nm.setRequestStatistics(rhb.build());
      nm.request(protocol, (ResponseHandler) callback);
    }
    catch (Exception localException)
    {
      return result;
    }
    callback.parseResponse(result);
    return result;
  }
  
  public class ThirdUrlCallback
    implements NetConfig.ResponseChecker, ResponseHandler, RequestStateListener
  {
    private int code;
    private String response;
    public long endTime;
    public long startTime;
    
    public ThirdUrlCallback()
    {}
    
    @Override
    public void getResponseData(Object responseData)
    {
      parseResponse((ThirdUrlResult)responseData);
    }
    
    /**
     * Success needs a non-empty body whose status is 1. The first pass sets the flag and the
     * second reads data.title and data.url. An exception in the second pass is swallowed, so
     * success can stay true while title or url is unset.
     */
    public void parseResponse(ThirdUrlResult result)
    {
      if ((result == null) || (TextUtils.isEmpty(response)))
      {
        result.setSuccess(false);
        return;
      }
      try
      {
        JSONObject jo = new JSONObject(response);
        int status = jo.getInt("status");
        if (1 != status)
        {
          result.setSuccess(false);
          return;
        }
        result.setSuccess(true);
      }
      catch (Exception e)
      {
        result.setSuccess(false);
        return;
      }
      try
      {
        JSONObject jo = new JSONObject(response);
        int status = jo.getInt("status");
        if (1 != status)
        {
        	result.setSuccess(false);
        	return;
        }
        // t1 and t2 only time the data extraction, in milliseconds, for the debug log.
        long t1 = System.currentTimeMillis();
        JSONObject data = jo.getJSONObject("data");
        result.setTitle(data.getString("title"));
        result.setUrl(data.getString("url"));
        long t2 = System.currentTimeMillis();
        if (DebugLog.isDebug) {
          DebugLog.debug("search", "数据解析：" + (t2 - t1));
        }
      }
      catch (Exception e) {}
    }
    
    @Override
    public void setContext(byte[] responseBody)
    {
      try
      {
    	// A decoding failure leaves response unchanged, and the statistics event below is posted
    	// either way.
    	response = new String(responseBody, "UTF-8");
      }
      catch (UnsupportedEncodingException e) {}
      StatisticsManager.postEvent(new ThirdUrlStatEvent(KGApplication.getContext(), 1));
    }
    
    @Override
    public NetworkResponseTypes.ResponseType getResponseType()
    {
      return NetworkResponseTypes.ResponseType.BYTE_ARRAY;
    }
    
    @Override
    public void onContentException(int errorCode, String error, int size, byte[] responseBody)
    {
      StatisticsManager.postEvent(new ThirdUrlStatEvent(KGApplication.getContext(), 2));
    }
    
    @Override
    public void onHeaderException(int errorCode, String error, int size, Header[] headers) {}
    
    @Override
    public void onRequest()
    {
      // startTime is set when the request starts, but endTime only on a 200 or 206 response, so
      // for other codes endTime keeps its earlier value or zero.
      this.startTime = System.currentTimeMillis();
    }
    
    @Override
    public void onReadStart() {}
    
    @Override
    public void onResponse(int code)
    {
      if ((code == 200) || (code == 206)) {
        this.endTime = System.currentTimeMillis();
      }
    }
    
    @Override
    public void onReadEnd() {}
    
    @Override
    public void onStop() {}
    
    @Override
    public boolean acceptStatusCode(int returncode)
    {
      // Every status code is stored and accepted, so success is decided only by the status field
      // in the body.
      setCode(returncode);
      return true;
    }
    
    public void setCode(int code)
    {
      this.code = code;
    }
    
    @Override
    public boolean acceptUrl(String contentType)
    {
      return true;
    }
    
    @Override
    public boolean acceptHeaders(Header[] headers)
    {
      return true;
    }
  }
  
  public class ThirdUrlProtocol
    extends AbstractNetRequest
  {
    public ThirdUrlProtocol(String word)
    {
      // Each value goes into the inherited dragIcon table, and Hashtable throws
      // NullPointerException if any value, such as the IMEI or channel id, is null. Only the
      // keyword is encoded here; the other values are stored as given.
      int launchVersion = DisplayUtils.getVersionCode(ThirdUrlSearcher.this.context);
      String strPlat = DisplayUtils.getPlatformName(ThirdUrlSearcher.this.context);
      String strChID = DisplayUtils.getChannelId(ThirdUrlSearcher.this.context);
      String imei = DisplayUtils.getImei(ThirdUrlSearcher.this.context);
      this.dragIcon = new Hashtable(4);
      this.dragIcon.put("keyword", EncodeUtils.encode(word, "UTF-8"));
      this.dragIcon.put("plat", strPlat);
      this.dragIcon.put("version", launchVersion);
      this.dragIcon.put("channel", strChID);
      this.dragIcon.put("imei", imei);
    }
    
	@Override
	public ConfigKey getConfigKey() 
	{
      return AppConstants.SEARCH_THIRD_URL;
    }

	@Override
	public String getRequestModuleName() 
	{
      return "GetSearchThirdUrlProtocol";
    }
    
    @Override
    public String getRequestType() 
    {
        return "GET";
    }

	@Override
	public HttpEntity getPostRequestEntity() 
	{
		// A GET request has no body, so this returns null.
		return null;
	}
  }
}
