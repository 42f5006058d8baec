package com.zaltatro.android.app.flexowebview.uploadvideo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.flexowebview.KGFlexoWebActivity;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's videos (MediaStore) at least "minDuration" seconds long, newest first, and
 * lets the user tick up to "selectCount" of them (no limit when 0). The choice goes back as
 * "data_video", a JSON array of {path, video_name, extname, duration (s), size}: to the opener as
 * the result, or, with "jump_new_page", to the web page "jump_new_page_url" opened with it.
 */
public class WebViewSelectVideoActivity extends KGSwipeBackActivity {

    private final List<JSONObject> videos = new ArrayList<>();
    private ListView listView;
    private int selectCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        selectCount = intent.getIntExtra("selectCount", 0);
        int minDuration = intent.getIntExtra("minDuration", 0);
        String songName = intent.getStringExtra("songName");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(TextUtils.isEmpty(songName) ? "选择视频" : "选择视频 - " + songName);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 24, 0, 24);
        root.addView(title);

        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        TextView empty = new TextView(this);
        empty.setText("没有可选的视频");
        empty.setGravity(Gravity.CENTER);
        root.addView(empty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        listView.setEmptyView(empty);

        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        root.addView(done);
        setContentView(root);

        List<String> names = new ArrayList<>();
        for (JSONObject video : queryVideos(minDuration)) {
            videos.add(video);
            names.add(video.optString("video_name") + "  " + video.optLong("duration") + "s");
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectCount > 0 && listView.getCheckedItemCount() > selectCount) {
                    listView.setItemChecked(position, false);
                }
            }
        });
    }

    private void finishWithSelection() {
        JSONArray chosen = new JSONArray();
        for (int i = 0; i < videos.size(); i++) {
            if (listView.isItemChecked(i)) {
                chosen.put(videos.get(i));
            }
        }
        if (chosen.length() == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent.getBooleanExtra("jump_new_page", false)) {
            Intent page = new Intent(this, KGFlexoWebActivity.class);
            page.putExtra("web_url", intent.getStringExtra("jump_new_page_url"));
            page.putExtra("data_video", chosen.toString());
            startActivity(page);
        } else {
            Intent result = new Intent();
            result.putExtra("data_video", chosen.toString());
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private List<JSONObject> queryVideos(int minDurationSeconds) {
        List<JSONObject> list = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Video.Media.DURATION + ">=?", new String[]{String.valueOf(minDurationSeconds * 1000L)},
                    MediaStore.Video.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
                    continue;
                }
                String name = cursor.getString(1);
                if (TextUtils.isEmpty(name)) {
                    name = new File(path).getName();
                }
                int dot = name.lastIndexOf('.');
                JSONObject video = new JSONObject();
                video.put("path", path);
                video.put("video_name", dot > 0 ? name.substring(0, dot) : name);
                video.put("extname", dot > 0 ? name.substring(dot + 1) : "");
                video.put("duration", cursor.getLong(2) / 1000);
                video.put("size", cursor.getLong(3));
                list.add(video);
            }
        } catch (SecurityException | JSONException e) {
            DebugLog.printException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
