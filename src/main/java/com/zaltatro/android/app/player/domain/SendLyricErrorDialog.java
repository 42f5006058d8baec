package com.zaltatro.android.app.player.domain;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dialog.BaseDialogActivity;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.common.widget.KGCaptcha;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.toast.ToastMaker;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The player's lyric error report, beside the photo one: the user picks what is wrong with the
 * playing song's lyric, types the captcha, and the report is posted to the address that the
 * config key lyric_error_report_url gives (none by default).
 */
public class SendLyricErrorDialog extends BaseDialogActivity implements AdapterView.OnItemClickListener {
    private KGCaptcha captcha;
    private EditText input;
    private ReasonAdapter adapter;
    private int selectedIndex = 0;
    private static final String[] reasons = {"无歌词", "歌词与歌曲不符", "歌词不同步", "歌词有错别字"};

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cdg);
        setCommonTitle("歌词报错");
        captcha = (KGCaptcha) findViewById(R.id.ol);
        captcha.refresh();
        input = (EditText) findViewById(R.id.a87);
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        adapter = new ReasonAdapter();
        listView.setAdapter(adapter);
    }

    protected void onOKButtonClick(View view) {
        submit();
    }

    public void submit() {
        String code = input.getText().toString().trim();
        if (code.length() == 0) {
            ToastMaker.makeText(getBaseContext(), "请输入验证码", 1).show();
        } else if (!captcha.verify(code)) {
            ToastMaker.makeText(getBaseContext(), "验证码不正确，请重新输入", 1).show();
        } else if (!DisplayUtils.isNetworkAvailable(this)) {
            showToast(R.string.c2a);
        } else {
            final HttpEntity entity = buildRequestEntity();
            BackgroundExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    try {
                        NetworkManager.getInstance().request(new LyricErrorRequest(entity), new ReportCallback());
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                }
            });
            hideSoftInput();
            finish();
        }
    }

    /** The playing song and the chosen reason (its position in the list) as a form. */
    public HttpEntity buildRequestEntity() {
        List<BasicNameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("filename", PlaybackServiceUtil.getDisplayName()));
        pairs.add(new BasicNameValuePair("singer", PlaybackServiceUtil.getArtistName()));
        pairs.add(new BasicNameValuePair("hash", PlaybackServiceUtil.getCurrentHashvalue()));
        pairs.add(new BasicNameValuePair("errorcode", selectedIndex + ""));
        try {
            return new UrlEncodedFormEntity(pairs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        try {
            DataCollector.getInstance().onItemClick(adapterView, view, i, l);
        } catch (Throwable e) {
        }
        selectedIndex = i;
        adapter.notifyDataSetChanged();
    }

    static class LyricErrorRequest extends RequestPackage {
        private final HttpEntity entity;

        LyricErrorRequest(HttpEntity entity) {
            this.entity = entity;
        }

        public HttpEntity getPostRequestEntity() {
            return entity;
        }

        public String getUrl() {
            return ConfigManager.getInstance().getConfig(AppConstants.LYRIC_ERROR_REPORT_URL);
        }

        public String getGetRequestParams() {
            return null;
        }

        public Header[] getHttpHeaders() {
            return null;
        }

        public String getRequestModuleName() {
            return "Playback";
        }

        public String getRequestType() {
            return "POST";
        }
    }

    static class ReportCallback extends BaseHttpCallback<Object> {
        @Override
        public void setContext(byte[] data) {
            this.responseText = new String(data);
            try {
                int status = new JSONObject(this.responseText).getInt("status");
                KGApplication.showMsg(status == 0 ? "提交失败" : "提交成功");
            } catch (Exception e) {
                KGApplication.showMsg("提交失败，请检查网络是否连接");
            }
        }

        @Override
        public void onContentException(int statusCode, String errorInfo, final int failedCount, byte[] responseData) {
            KGApplication.showMsg("提交失败，请检查网络是否连接");
        }
    }

    class ReasonAdapter extends BaseAdapter {
        public long getItemId(int position) {
            return position;
        }

        public Object getItem(int position) {
            return reasons[position];
        }

        public int getCount() {
            return reasons.length;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.nh, null);
            }
            TextView label = (TextView) itemView.findViewById(com.tencent.talvarix.R.id.text);
            RadioButton radio = (RadioButton) itemView.findViewById(com.zaltatro.common.R.id.radio);
            label.setText(reasons[position]);
            radio.setChecked(position == selectedIndex);
            return itemView;
        }
    }
}
