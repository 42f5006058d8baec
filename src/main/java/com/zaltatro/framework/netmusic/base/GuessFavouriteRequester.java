/*
 * Fetches a paged list of recommended songs for a file name by posting a signed form request and
 * turning the JSON reply into a GuessFavouriteResult. request builds a GuessRequestProtocol and
 * runs it through the shared NetworkManager with a GuessFavouriteCallback as handler. It then has
 * that callback parse the body it received into a fresh result. The callback posts a statistics
 * event when a body arrives or a content error occurs, and request reports any thrown exception
 * through a ClassficationStatHelper before returning null. The NetworkRequest2 of the latest
 * dispatch is kept for getRequester.
 */
package com.zaltatro.framework.netmusic.base;

import android.content.Context;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.SongHashUtil;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.error.ExceptionCodeUtil;
import com.zaltatro.common.network.NetConfig;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkRequest2;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.common.entity.FileNameInfo;
import com.zaltatro.framework.netmusic.bills.entity.GuessFavouriteResult;
import com.zaltatro.framework.statistics.tracker.ClassficationStatHelper;
import com.zaltatro.framework.statistics.tracker.ErrorType;
import com.zaltatro.framework.statistics.kpi.GuessStatEvent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuessFavouriteRequester
{
  private Context context;
  private String source;
  private final String tag = "GuessFavoutiteProtocol";
  private NetworkRequest2 requester;
  
  public GuessFavouriteRequester(Context context, String source)
  {
    this.source = source;
    this.context = context;
  }
    
  /**
   * Returns the parsed result, whose success flag reports a server-side or parse failure, or null
   * when the network call itself throws, so callers must handle both outcomes. page and pageSize
   * are sent and signed as given, with no range check.
   */
  public GuessFavouriteResult request(String fileName, int page, int pageSize)
  {
    GuessRequestProtocol protocol = new GuessRequestProtocol(fileName, page, pageSize);
    GuessFavouriteCallback handler = new GuessFavouriteCallback();
    GuessFavouriteResult result = new GuessFavouriteResult();
    
    ClassficationStatHelper csHelper = new ClassficationStatHelper(context);
    try
    {
      NetworkManager nm = NetworkManager.getInstance();
      // Statistics headers are set on the singleton before request is called, so they apply to
      // this dispatch.
      nm.setRequestStatistics(csHelper.getHeaderBuilder());
      nm.request(protocol, (ResponseHandler) handler);
      if (DebugLog.isDebug) {
        DebugLog.debug("libdev", "手机示例乐库");
      }
      // Read right after request so it captures this dispatch; if request throws, the field keeps
      // its previous value.
      requester = nm.getCurrentRequest();
      // Must follow request, because the callback parses the body it was handed during that call.
      // Parse errors are caught inside parseResponse and never reach the catch below.
      handler.parseResponse(result);
      return result;
    }
    catch (Exception e)
    {
      // Only failures from the request or its setup arrive here; the exception code and text are
      // packed as JSON into the error report.
      csHelper.setErrorType(ErrorType.REQUEST_ERROR);
      JSONObject json = new JSONObject();
      try
      {
        json.put("ExpCode", ExceptionCodeUtil.getCode(e));
        json.put("ExpContent", e.toString());
      }
      catch (JSONException e1)
      {
        e1.printStackTrace();
      }
      csHelper.setErrorContent(json.toString());
      csHelper.setHeaderBuilder(csHelper.getHeaderBuilder().withParams(null));
      csHelper.report();
    }
    return null;
  }
  
  /**
   * Null until a request call gets past dispatch; after that, the request captured by the latest
   * such call.
   */
  public NetworkRequest2 getRequester()
  {
    return this.requester;
  }
  
  /**
   * Passes the raw body to the base class in setContext, and parseResponse then reads the
   * inherited indicatorView text. It posts a statistics event with code 1 when a body arrives and
   * code 2 on a content exception.
   */
  public class GuessFavouriteCallback extends BaseHttpCallback implements NetConfig.ContentCallback
  {
	
	@Override
	public void getResponseData(Object responseData)
    {
      parseResponse((GuessFavouriteResult)responseData);
    }
    
    @Override
    public void setContext(byte[] responseBody)
    {
      super.setContext(responseBody);
      StatisticsManager.postEvent(new GuessStatEvent(KGApplication.getContext(), 1));
    }
    
    /**
     * Leaves a null result untouched. Status 1 sets success, the record count and the song list,
     * while any other status sets failure with the server's error text. Any exception, including a
     * missing required key in any one song, sets failure with a fixed message and leaves the song
     * list unset, so songs already parsed are dropped.
     */
    public void parseResponse(GuessFavouriteResult result)
    {
      if (result != null)
      {
        JSONObject jo = null;
        
        try
        {
          jo = new JSONObject(indicatorView);
          if (jo.getString("status") == null)
          {
            result.setSuccess(false);
            return;
          }
          if ("1".equalsIgnoreCase(jo.getString("status")))
          {
            result.setSuccess(true);
            result.setRecordCount(jo.getInt("recordcount"));
            
            ArrayList<KGSong> songs = new ArrayList(0);
            JSONArray songsJson = jo.getJSONArray("data");
            int iCount = songsJson.length();
            for (int j = 0; j < iCount; j++)
            {
              JSONObject songJson = songsJson.getJSONObject(j);
              com.zaltatro.android.common.entity.KGSong song = new com.zaltatro.android.common.entity.KGSong(source);
              
              // Singer and song names come from splitting the normalized filename, not from
              // separate JSON fields.
              FileNameInfo fileInfo = SongHashUtil.parseFileName(StringUtils.normalize(songJson.getString("filename")));
              song.setSingerName(fileInfo.getSingerName());
              song.setSongName(fileInfo.getSongName());
              song.setSize(songJson.getLong("size"));
              song.setHash(songJson.getString("hash"));
              // Every song parsed here gets the same fixed source id 300 and song type 1.
              song.setSourceId(300);
              song.setBitrate(songJson.getInt("bitrate"));
              song.setM4aSize(songJson.getInt("m4asize"));
              song.setExtName(songJson.getString("extname"));
              // timelength is scaled by 1000, so a value of 240 becomes a duration of 240000.
              song.setDuration(songJson.getLong("timelength") * 1000L);
              song.setSongType(1);
              song.setHqHash(songJson.getString("320hash"));
              song.setHqSize(songJson.getInt("320size"));
              // These fields are optional: the first missing key skips the setters after it in
              // this block, yet the song is still added. For example, a reply without mvhash also
              // leaves the SQ hash, SQ size and fee type unset.
              try
              {
                song.setMvHash(songJson.getString("mvhash"));
                song.setSqHash(songJson.getString("sqhash"));
                song.setSqSize(songJson.getInt("sqsize"));
                song.setFeeType(songJson.getInt("feetype"));
              }
              catch (Exception e) {}
              // Privileges are set only if all three keys are present; otherwise a trace line is
              // logged and the song is added without them.
              try
              {
                song.setPrivileges(songJson.getInt("privilege"), songJson.getInt("320privilege"), songJson.getInt("sqprivilege"));
                
                DebugLog.trace("privdev", new StringBuilder().append("privilege:").append(songJson.getInt("privilege")).append("320privilege:").append(songJson.getInt("320privilege")).append("sqprivilege:").append(songJson.getInt("sqprivilege")).toString());
              }
              catch (Exception localException2)
              {
                DebugLog.trace("privdev", "privilege:" + GuessFavouriteRequester.class.getName());
              }   
              songs.add(song);
            }
            result.setSongs(songs);
          }
          else
          {
            result.setSuccess(false);
            result.setErrorMessage(jo.getString("error"));
          }
        }
        catch (Exception e)
        {
          result.setSuccess(false);
          result.setErrorMessage("未知错误");
        }
      }
    }
    
    @Override
    public void onContentException(int errorCode, String error, int size, byte[] responseBody)
    {
      StatisticsManager.postEvent(new GuessStatEvent(KGApplication.getContext(), 2));
    }
  }
  
  /**
   * Builds the POST form. The signing key is computed once in the constructor, so the uid,
   * filename, page and pagesize fields always carry the same values that were signed.
   */
  public class GuessRequestProtocol
    extends AbstractNetRequest
    implements NetConfig.PostRequest
  {
	/**
	 * 歌曲名称
	 */
    private String fileName = null;
    /**
     * 第几页
     */
    private int page = 1;
    /**
     * 每页返回的文件数
     */
    private int pageSize = 20;
    /**
     * 计算出的对应参数
     */
    private String key = null;
    /**
     * 用户id
     */
    private long userId = 0L;
    
    /**
     * userId is read once here, so a change of user after construction is not reflected in this
     * request.
     */
    public GuessRequestProtocol(String fileName, int page, int pageSize)
    {
      this.fileName = fileName;
      this.page = page;
      this.pageSize = pageSize;
      this.userId = UserPrefs.getValidUserId();
      Md5Utils md5Util = new Md5Utils();
      // The key is the MD5 of fileName, userId, page and pageSize joined with no separators,
      // followed by a fixed salt. For example, file "a", user 0, page 1 and size 20 hash as
      // "a0120" plus the salt. A null fileName contributes "null", matching the form field below.
      this.key = md5Util.getMd5(new StringBuilder().append(fileName).append(String.valueOf(userId)).append(String.valueOf(page)).append(String.valueOf(pageSize)).append("YOUR_SIGN_SALT").toString(), "UTF-8");
    }
    
    @Override
    public HttpEntity getPostRequestEntity()
    {
      ArrayList nvps = new ArrayList(5);
      nvps.add(new BasicNameValuePair("cmd", "306"));
      nvps.add(new BasicNameValuePair("uid", String.valueOf(this.userId)));
      nvps.add(new BasicNameValuePair("filename", String.valueOf(this.fileName)));
      nvps.add(new BasicNameValuePair("page", String.valueOf(this.page)));
      nvps.add(new BasicNameValuePair("pagesize", String.valueOf(this.pageSize)));
      nvps.add(new BasicNameValuePair("key", this.key));
      try
      {
        return new UrlEncodedFormEntity(nvps, "UTF-8");
      }
      catch (UnsupportedEncodingException localUnsupportedEncodingException) {}
      // Reached only if UTF-8 is unsupported, and the request then has no body.
      return null;
    }
    
	@Override
	public ConfigKey getConfigKey() 
	{
      return AppConstants.GUESS_FAVOURITE;
    }

	@Override
	public String getRequestModuleName() 
	{
      return "NetMusic";
    }
    
    @Override
    public String getRequestType() 
    {
        return "POST";
    }
  }
}
