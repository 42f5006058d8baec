/*
 * Lets the user report a wrong player photo: a fixed list of reasons is shown with one
 * radio-checked row, and a typed captcha must pass before anything is sent. On OK, submit checks
 * the captcha and then the network, queues an ErrorReportRequest on the background executor and
 * closes the dialog at once without waiting. The request takes its POST body from
 * buildRequestEntity, which reads selectedIndex and the current track when getPostRequestEntity is
 * asked for it. ReportCallback turns the server reply into an application-level message.
 * selectedIndex is the one value shared by the list, the adapter and the request.
 */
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
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.toast.ToastMaker;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SendPhotoErrorDialog extends BaseDialogActivity implements AdapterView.OnItemClickListener {
   private KGCaptcha captcha;
    private EditText input;
    private ListView listView;
    private ReasonAdapter adapter;
    /**
     * Index into reasons of the checked row. It starts at the first reason and is sent as
     * errorcode, so a report made without tapping a row sends 0.
     */
    private int selectedIndex = 0;
    /**
     * Order matters here: a row's position is the value sent as errorcode, so reordering or
     * inserting entries changes what the server receives.
     */
    private static final String[] reasons = {"无图片", "图片与歌曲不符", "图片不清晰/不美观"};

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cdg);
        setCommonTitle(com.zaltatro.common.R.string.player_menu_search_photo_item_wrong_photo);
        captcha = (KGCaptcha) findViewById(R.id.ol);
        // The captcha is refreshed only when the dialog opens. A wrong entry does not refresh it,
        // so the user retries against the same challenge.
        captcha.refresh();
        input = (EditText) findViewById(R.id.a87);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(true);
        // Row taps go through onItemClick, which records the tap and then updates selectedIndex.
        listView.setOnItemClickListener(this);
        adapter = new ReasonAdapter();
        listView.setAdapter(adapter);
    }

    protected void onOKButtonClick(View view) {
        submit();
    }

    /**
     * Stores the tapped position and asks the adapter to redraw, so the radio buttons follow the
     * new selection. The adapter keeps no check state of its own.
     */
    public void onReasonSelected(AdapterView<?> adapterView, View view, int position, long id) {
        selectedIndex = position;
        adapter.notifyDataSetChanged();
    }

    /**
     * The checks run in this order: empty code, then captcha mismatch, then network. Each failure
     * shows a message and leaves the dialog open for another try.
     */
    public void submit() {

        try {
            String code = input.getText().toString().trim();
            if (code.length() == 0) {
                ToastMaker.makeText(getBaseContext(), "请输入验证码", 1).show();
            } else if (!captcha.verify(code)) {
                ToastMaker.makeText(getBaseContext(), "验证码不正确，请重新输入", 1).show();
            } else {
                // Network is checked only after the captcha passes, so an offline user still has
                // to enter a valid code first.
                if (!DisplayUtils.isNetworkAvailable(this)) {
                    this.showToast(R.string.c2a);
                    return;
                }
                // The request runs on the background executor, and its outcome reaches only
                // ReportCallback. Exceptions thrown while starting it are logged, and the user is
                // told nothing.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    public void run() {
                        try {
                            RequestPackage request = new ErrorReportRequest();
                            BaseHttpCallback<Object> callback = new SendPhotoErrorDialog.ReportCallback();
                            NetworkManager.getInstance().request(request, callback);
                        } catch (Exception e) {
                            DebugLog.logException(e);
                        }
                    }
                });
                // The dialog closes as soon as the request is queued, so the result is never shown
                // here. ReportCallback reports it through KGApplication.showMsg instead.
                hideSoftInput();
                finish();
            }
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.log(e.getMessage());
            }
        }
    }

    /**
     * Builds the form body from the track playing at call time and the chosen reason, encoded as
     * UTF-8. For example, picking the second row sends errorcode=1. Returns null only if UTF-8
     * encoding throws.
     */
    public HttpEntity buildRequestEntity() {
        List<BasicNameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("cmd", "516"));
        pairs.add(new BasicNameValuePair("filename", PlaybackServiceUtil.getDisplayName()));
        pairs.add(new BasicNameValuePair("singer", PlaybackServiceUtil.getArtistName()));
        pairs.add(new BasicNameValuePair("hash", PlaybackServiceUtil.getCurrentHashvalue()));
        pairs.add(new BasicNameValuePair("imei", DisplayUtils.getImei(KGApplication.getContext())));
        pairs.add(new BasicNameValuePair("errorcode", selectedIndex + ""));

        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
            return entity;
        } catch (UnsupportedEncodingException e) {
            if (DebugLog.isDebug) {
                DebugLog.log(e.getMessage());
            }

            return null;
        }
    }

    /**
     * The tracking call is wrapped so that any Throwable from it cannot block the selection change
     * below.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        try {
            DataCollector.getInstance().onItemClick(adapterView, view, i, l);
        }catch (Throwable e) {}
        onReasonSelected(adapterView, view, i, l);
    }

    /**
     * Describes the upload: a POST whose body comes from buildRequestEntity and whose URL is the
     * config value under PHOTO_ERROR_REPORT_URL, with no query string and no extra headers.
     */
    class ErrorReportRequest extends RequestPackage {
        ErrorReportRequest() {
        }

        public HttpEntity getPostRequestEntity() {
            return SendPhotoErrorDialog.this.buildRequestEntity();
        }

        public String getUrl() {
            return ConfigManager.getInstance().getConfig(AppConstants.PHOTO_ERROR_REPORT_URL);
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

    /**
     * Treats status 0 as failure and any other status as success. An unparsable body or a missing
     * status gets the connectivity message, as does onContentException.
     */
    class ReportCallback extends BaseHttpCallback<Object> {
        ReportCallback() {
        }

        @Override
        public void setContext(byte[] data) {
            // Decoded with the platform default charset.
            this.responseText = new String(data);

            try {
                JSONObject json = new JSONObject(this.responseText);
                int status = json.getInt("status");
                if (status == 0) {
                    KGApplication.showMsg("提交失败");
                } else {
                    KGApplication.showMsg("提交成功");
                }
            } catch (Exception e) {
                KGApplication.showMsg("提交失败，请检查网络是否连接");
            }
        }

        @Override
        public void onContentException(int statusCode, String errorInfo, final int failedCount, byte[] responseData) {
            KGApplication.showMsg("提交失败，请检查网络是否连接");
        }
    }

    /**
     * Renders reasons as radio rows. The check state is taken from selectedIndex on every bind, so
     * recycled rows never keep a stale check.
     */
    class ReasonAdapter extends BaseAdapter {
        ReasonAdapter() {
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public Object getItem(int position) {
            return SendPhotoErrorDialog.reasons[position];
        }

        public int getCount() {
            return SendPhotoErrorDialog.reasons.length;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            SendPhotoErrorDialog.ReasonAdapter.ReasonViewHolder holder;
            View itemView;
            // A new row is inflated once and its views are cached in a holder stored as the tag.
            // Recycled rows reuse that holder without calling findViewById again.
            if (convertView == null) {
                holder = new SendPhotoErrorDialog.ReasonAdapter.ReasonViewHolder();
                itemView = SendPhotoErrorDialog.this.getLayoutInflater().inflate(R.layout.nh, null);
                holder.label = (TextView) itemView.findViewById(com.tencent.talvarix.R.id.text);
                holder.radio = (RadioButton) itemView.findViewById(com.zaltatro.common.R.id.radio);
                itemView.setTag(holder);
            } else {
                holder = (SendPhotoErrorDialog.ReasonAdapter.ReasonViewHolder) convertView.getTag();
                itemView = convertView;
            }

            String reason = (String) this.getItem(position);
            holder.label.setText(reason);
            if (position == SendPhotoErrorDialog.this.selectedIndex) {
                holder.radio.setChecked(true);
            } else {
                holder.radio.setChecked(false);
            }

            return itemView;
        }

        class ReasonViewHolder {
            TextView label;
            RadioButton radio;

            ReasonViewHolder() {
            }
        }
    }
}
