/*
 * Sends a batch of songs to the music cloud add endpoint and turns the reply into an AddResult.
 * addMusic builds an AES-encrypted JSON body from the songs, creates a response handler with the
 * same key and IV and executes the request through NetworkManager. It then parses the decrypted
 * reply whatever the execute call did. Parsing fills the result's status and quota figures and
 * adds one item per returned song, each paired with the sent song at the same index and given a
 * CloudFileInfo from compareFiles.
 */
package com.zaltatro.android.musiccloud.collection;

import android.text.TextUtils;

import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.CloudFileInfo;
import com.zaltatro.android.musiccloud.MusicCloudChangedEvent;
import com.zaltatro.android.musiccloud.bean.CloudQuota;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddMusicRequest {

    /**
     * Both fields are replaced on each addMusic call; the handler reads the request's song list
     * while parsing, so the two must come from the same call.
     */
    AddResponseHandler handler;
    AddRequestBody request;

    public static class AddResultItem {
        
        public MusicCloudFile file;
        public CloudFileInfo diff;
        
    }
    
    public static class AddResult {

        public int status;
        public int errorCode;
        public CloudQuota spaceInfo = new CloudQuota();
        public ArrayList<AddResultItem> items = new ArrayList<AddResultItem>();
        public int responseCode;

    }

    /**
     * Execution errors are only logged; parseResponse runs afterwards in every case, and the
     * result reflects whatever body the handler holds.
     */
    public AddResult addMusic(ArrayList<MusicCloudFile> songsList) {
      AddResult result = new AddResult();
      request = new AddRequestBody(songsList);
      handler = new AddResponseHandler(request.aesKey, request.aesIv);
      try {
          NetworkManager.getInstance().execute(request, (ResponseHandler) handler);
      } catch( Exception e) {
          DebugLog.printException( e );
      }
      handler.parseResponse(result);
      return result;
  }

  private class AddRequestBody extends PostRequest {
      private ArrayList<MusicCloudFile> songs;

      public ArrayList<MusicCloudFile> getSongs() {
          return songs;
      }

      public AddRequestBody(ArrayList<MusicCloudFile> s) {
          super();
          songs = s;
      }

      /**
       * Builds one JSON object per song under data and adds list_ver from the daily upload count.
       * The text is then AES-encrypted as UTF-8 with the request's aesKey and aesIv; any exception
       * yields a null entity.
       */
      @Override
      public HttpEntity getPostRequestEntity() {
          JSONObject jb_1 = new JSONObject();
          JSONArray ja = new JSONArray();
          try {
              for (MusicCloudFile song : songs) {
                  JSONObject jb_2 = new JSONObject();
                  // name is built from the singer name, track name and extension in that order,
                  // and author_name carries the singer name.
                  final String trackName = song.getSingerName();
                  final String artistName = song.getTrackName();
                  final String ext = song.getExtName();

                  jb_2.put("name", MusicCloudHelper.buildFileName(trackName, artistName, ext));
                  jb_2.put("ext", ext);
                  jb_2.put("author_name", trackName);

                  jb_2.put("hash", song.getHash());

                  if (DebugLog.DEBUG)
                      DebugLog.debug("MusicCloudId3", "getPostRequestEntity fileHash: " + song.getHash() + " trackerName: " + song.getTrackName() + " hashValue: " + song.getHashValue());

                  // hash_std falls back to the plain hash when the song has no hash value.
                  if (!TextUtils.isEmpty(song.getHashValue())) {
                      jb_2.put("hash_std", song.getHashValue());
                  } else {
                      jb_2.put("hash_std", song.getHash());
                  }

                  jb_2.put("audio_id", song.getAudioId());
                  jb_2.put("bitrate", MusicCloudManager.adjustCount(true, (int) song.getBitrate()));
                  jb_2.put("album_audio_id", song.getAlbumAudioId());
                  jb_2.put("size", song.getSize());
                  jb_2.put("timelen", song.getDuration());
                  ja.put(jb_2);
              }
              jb_1.put("data", ja);
              jb_1.put("list_ver", MusicCloudManager.getInstance().getDailyUploadCount());

              if (DebugLog.DEBUG)
                  DebugLog.debug("devuser_mcloud", "musiccloud addmusic: " + jb_1.toString());
              byte[] array = AesCipher.encrypt(jb_1.toString(), "UTF-8", aesKey, aesIv);
              // The buffer starts at 16 bytes and grows to fit the ciphertext; the entity receives
              // exactly array.length bytes.
              ByteArrayBuffer buffer = new ByteArrayBuffer(16);
              buffer.append(array, 0, array.length);
              return new ByteArrayEntity(buffer.toByteArray());
          } catch (Exception e) {
              DebugLog.printException(e);
              return null;
          }
      }


      @Override
      public String getUrl() {
          return ConfigManager.getInstance().getConfig(ConfigKeys.MUSIC_CLOUD_ADD_URL);
      }

      @Override
      public String getRequestModuleName() {
          return "";
      }

      @Override
      public String getRequestType() {
          return "POST";
      }
  }

  private class AddResponseHandler extends ResponseCallback {

      private String responseBody;

      public AddResponseHandler( String aesKey, String aesIv ) {
          super(aesKey, aesIv);
      }

      /**
       * Takes the raw reply; a decryption failure is logged and leaves responseBody as it was.
       */
      @Override
      public void setContext(byte[] contentData) {
          try {
              responseBody = decrypt(contentData);
          } catch( Exception e) {
              DebugLog.printException( e );
          }
      }

      /**
       * responseCode gets the handler's status code before any parsing. A status other than 1
       * copies status and error_code and stops. With status 1, a missing data object or bad JSON
       * throws inside the try, and the result ends with status 0.
       */
      public void parseResponse(AddResult response) {

          response.responseCode = statusCode;
          try {
              if (DebugLog.isDebug()) {
                  DebugLog.info("MusicCloudManager", "add music result :" + responseBody);
              }

              JSONObject jsonObject = new JSONObject(
                      responseBody);

              if (DebugLog.DEBUG)
                  DebugLog.debug("devuser_mcloud", "add songs : "	+ responseBody);

              int status = jsonObject.optInt("status");
              int errorCode = jsonObject.optInt("error_code");

              if (status != 1) {
                  response.status = status;
                  response.errorCode = errorCode;
                  return;
              }

              response.status = status;
              JSONObject data = jsonObject.optJSONObject("data");
              int listVersion = data.optInt("list_ver");
              int listCount = data.optInt("list_count");
              long availSpace = data.optLong("availble_size");
              // used_size defaults to -1 when absent, while the other numbers default to 0.
              long used_size = data.optLong("used_size", -1);

              response.spaceInfo.setUsedSize(used_size);
              response.spaceInfo.setListVersion(listVersion);
              response.spaceInfo.setListCount(listCount);
              response.spaceInfo.setAvailableSize(availSpace);

              JSONObject type_size = data.optJSONObject("type_size");

              if (data.has("user_type")) {
                  int user_type = data.optInt("user_type");
                  response.spaceInfo.setUserType(user_type);
              }
              // The three type sizes are copied only when type_0 is present; type_1 and type_2
              // then default to 0 if missing.
              if (type_size != null && type_size.has("type_0")) {
                  long music = type_size.optLong("type_0");
                  long video = type_size.optLong("type_1");
                  long other = type_size.optLong("type_2");
                  response.spaceInfo.setMusicSize(music);
                  response.spaceInfo.setVideoSize(video);
                  response.spaceInfo.setOtherSize(other);
              }

              JSONArray jsonArray = data.optJSONArray("list");
              if (jsonArray != null && jsonArray.length() != 0) {

                  final int length = jsonArray.length();
                  final ArrayList<MusicCloudFile> oldList = request.getSongs();

                  // Null entries are skipped but still use up their index, so pairing stays
                  // positional: entry i is compared with the i-th song sent.
                  for (int i = 0; i < length; i++) {
                      JSONObject object = jsonArray
                              .optJSONObject(i);
                      if (object == null) {
                          continue;
                      }

                      final String name = object.optString("name");
                      final String filename = MusicCloudHelper.parseFileName(object.optString("name"));
                      final String ext = object.optString("ext");
                      final String author_name = object.optString("author_name");

                      MusicCloudFile newItem = new MusicCloudFile();
                      // Reply fields map onto the setters as written. kv_id goes to
                      // setLastModified, ext to both setExtName and setFileHash, and lower-cased
                      // hash to setRemotePath. setFileName gets the parsed name and setCloudName
                      // the raw name.
                      newItem.setLastModified(object.optInt("kv_id"));
                      newItem.setFileName(filename);
                      newItem.setCloudName(name);
                      newItem.setExtName(ext);
                      newItem.setFileHash(ext);
                      newItem.setRemotePath(object.optString("hash").toLowerCase());
                      newItem.setSingerName(author_name);
                      newItem.setHashValue(object.optString("hash_std").toLowerCase());
                      newItem.setAlbumAudioId(object.optLong("album_audio_id"));
                      newItem.setAudioId(object.optLong("audio_id"));

                      JSONObject albumInfo = object.optJSONObject("album_info");
                      if (albumInfo != null) {
                          newItem.setAlbumId(albumInfo.optLong("album_id"));
                          newItem.setAlbumName(albumInfo.optString("album_name"));
                      }

                      AddResultItem resultItem = new AddResultItem();
                      resultItem.file = newItem;
                      response.items.add(resultItem);

                      if (oldList != null) {
                          MusicCloudFile oldItem = oldList.get(i);
                          resultItem.diff = compareFiles(oldItem, newItem);
                      }
                  }
                  // Posted once per reply and only when the list is non-empty; an empty list still
                  // fills status and quota but announces nothing.
                  EventBus.getDefault().post(new MusicCloudChangedEvent());
              }


          } catch (Exception e) {
              DebugLog.printException(e);
              response.status = 0;
          }
      }

      @Override
      public NetworkResponseTypes.ResponseType getResponseType() {
          return NetworkResponseTypes.ResponseType.BYTES;
      }

      @Override
      public void getResponseData(Object data) {
          // Expects an AddResult; any other object throws ClassCastException before parsing.
          AddResult result = (AddResult) data;
          parseResponse( result );
      }

      @Override
      public void onHeaderException(int i, String s, int j, Header[] aheader) {

      }

      @Override
      public void onContentException(int i, String s, int j, byte[] abyte0) {

      }

  }

  /**
   * Returns null if either file is null. Track name, singer name and extension are compared, and
   * each counts as equal only when the old value is non-empty and matches; uploaded is true when
   * any of the three differs. Example: old and new both have track "A" and ext "mp3" but the old
   * singer is empty, so uploaded becomes true.
   */
  private CloudFileInfo compareFiles(MusicCloudFile oldItem, MusicCloudFile newItem) {
    if (oldItem == null || newItem == null) {
      return null;
    }
    String oldHash = oldItem.getTrackName();
    String oldTrackerName = oldItem.getSingerName();
    String oldFileFullName = oldItem.getExtName();
    String newHash = newItem.getTrackName();
    String newTrackerName = newItem.getSingerName();
    String newFileFullName = newItem.getExtName();
    boolean isEqualHash = !TextUtils.isEmpty(oldHash) && oldHash.equals(newHash);
    boolean isEqualTrackerName = !TextUtils.isEmpty(oldTrackerName) && oldTrackerName.equals(newTrackerName);
    boolean isEqualFileName = !TextUtils.isEmpty(oldFileFullName) && oldFileFullName.equals(newFileFullName);
    boolean isFileFileDifferent =
        !isEqualHash || !isEqualTrackerName || !isEqualFileName;
    // Most fields come from the sent file. fileSize and modifiedTime take the new item's album
    // audio id and audio id, and path prefers the old hash value over its hash.
    CloudFileInfo cloudFileInfo = new CloudFileInfo();
    cloudFileInfo.uploaded = isFileFileDifferent;
    cloudFileInfo.url = oldTrackerName;
    cloudFileInfo.hash = oldHash;
    cloudFileInfo.duration = oldItem.getAlbumAudioId();
    if (!TextUtils.isEmpty(oldItem.getHashValue())) {
      cloudFileInfo.path = oldItem.getHashValue();
    } else {
      cloudFileInfo.path = oldItem.getHash();
    }
    cloudFileInfo.trackId = oldItem.getAudioId();
    cloudFileInfo.fileName = oldItem.getExtName();
    cloudFileInfo.fileSize = newItem.getAlbumAudioId();
    cloudFileInfo.modifiedTime = newItem.getAudioId();
    return cloudFileInfo;
  }
}
