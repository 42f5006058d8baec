/*
 * Base for the voice commands in this package. It passes the semantic result to VoiceCommand and
 * keeps the raw JSON for subclasses to read through getJson. It supplies defaults that subclasses
 * override: the command is final, the reply falls back to "好的", and execute does nothing and
 * returns 1. It also offers loadFavoriteSongs, which configures a MyMusicLoader and returns its
 * song list.
 */
package com.zaltatro.android.voicehelper.command2;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.mymusic.MyMusicLoader;
import com.zaltatro.android.voicehelper.command.VoiceCommand;
import com.zaltatro.android.voicehelper.model.SemanticResult;
import com.zaltatro.common.app.KGCommonApplication;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseCommand extends VoiceCommand {

    /**
     * 是否占用音频
     */
    public boolean pausesPlayback;
    /**
     * Raw command JSON as received; VolumeCommand reads its "args" array from here.
     */
    private JSONObject json;

    public BaseCommand(SemanticResult semanticResult, JSONObject json) {
        super(semanticResult);
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    @Override
    public boolean isFinal() {
        return true;
    }

    @Override
    public String getReply() {
        String reply = super.getReply();
        // A null or empty reply from the semantic result becomes the generic acknowledgement, so
        // callers always get a non-empty string.
        return TextUtils.isEmpty(reply) ? "好的" : reply;
    }

    @Override
    public int execute(Context context) {
        return 1;
    }


    public List<KGSong> loadFavoriteSongs() {
        MyMusicHelper myMusicHelper = MyMusicHelper.getInstance();
        myMusicHelper.init(KGCommonApplication.getContext());
        MyMusicLoader.Query query = new MyMusicLoader.Query();
        myMusicHelper.configure(query, myMusicHelper.getDefaultList());
        MyMusicLoader myMusicLoader = new MyMusicLoader(KGCommonApplication.getContext(), "");

        // Upload data is read by reflection. If the class or a method is missing, or a call
        // throws, the stack trace is printed and loading goes on without setEnabled(true) and
        // without the lists being set.
        try {
            // 通过反射读取上传数据
            Class<?> clz = Class.forName("com.zaltatro.android.app.personalfm.UploadDataPresenterProxy");
            Object obj = clz.newInstance();
            Method getClientPlayListJSONArray = clz.getMethod("getClientPlayListJSONArray");
            JSONArray clientPlaylist = (JSONArray) getClientPlayListJSONArray.invoke(obj);
            Method getRecommendSourceJSONArray = clz.getMethod("getRecommendSourceJSONArray");
            JSONArray recommendSource = (JSONArray) getRecommendSourceJSONArray.invoke(obj);
            Method getBlackSingerIdJSONArray = clz.getMethod("getBlackSingerIdJSONArray");
            JSONArray blackList = (JSONArray) getBlackSingerIdJSONArray.invoke(obj);
            // The three arrays are applied only when the client playlist is non-empty; the
            // recommend source and blacklist arrays may still be null at this point.
            if (clientPlaylist != null && clientPlaylist.length() > 0) {
                myMusicLoader.setEnabled(true);
                myMusicLoader.setPlayLists(clientPlaylist);
                myMusicLoader.setRecommendSources(recommendSource);
                myMusicLoader.setBlackSingers(blackList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyMusicLoader.Result result = myMusicLoader.load(query);
        // The list is returned only for status 1 with non-null songs. Every other outcome yields
        // null, so callers must check.
        if (result.status == 1) {
            if (result.songs != null) {
                return result.songs.getSongList();

            }
        }

        return null;
    }
}
