/*
 * Shows a prompt for an interrupted download, built from a JSON string that holds an app name and
 * a package name. The constructor stores the JSON and sizes the window, and onCreate fills the
 * title, the tip and the icon. Clicks are tracked in onClick and then handled in handleClick. On
 * Wi-Fi the continue button starts the download through WebviewDownloadManager and closes the
 * dialog. On other networks the JSON goes to the registered DownloadCallback and the dialog stays
 * open.
 */
package com.zaltatro.android.app.minigame;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.download.WebviewDownloadManager;
import com.zaltatro.android.app.minigame.utils.GameDownloadCache;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.utils.DisplayUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ContinueDownloadDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleView;
    private TextView tipView;
    private ImageView iconView;

    public ContinueDownloadDialog(Context context, String info) {
        super(context, R.style.ew);
        // The JSON is stored at construction, before onCreate runs, because initViews and
        // startDownload both read it later.
        this.infoJson = info;
        setupWindow(context);
        // Touches outside do not close the dialog, so the close button and the back key are what
        // clear the cached JSON.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mm);
        initViews();
        TextView download = (TextView) findViewById(R.id.fh3);
        download.setText("继续下载");
        ImageView cancel = (ImageView) findViewById(R.id.fgy);
        download.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.fh1);
        tipView = (TextView) findViewById(R.id.fh2);
        iconView = (ImageView) findViewById(R.id.fh0);
        // A null JSON leaves the title, tip and icon at their layout defaults. Malformed JSON is
        // caught and logged with the same result, and optString gives empty strings for missing
        // keys.
        if(this.infoJson != null) {
            try {
                JSONObject jSONObject = new JSONObject(this.infoJson);
                String appName = jSONObject.optString("appName");
                String pkgName = jSONObject.optString("pkgName");
                String url = findPkgUrl(pkgName);
                // The icon loads only when the config has an entry for this package; otherwise the
                // layout's own image stays.
                if(url != null) {
                    com.bumptech.glide.Glide.with(getContext()).load(url).placeholder(R.drawable.byu).into(iconView);
                }
                titleView.setText(appName + "下载中断");
                tipView.setText("请继续下载");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // The config value is a comma separated list of "url~packageName" pairs
    private String findPkgUrl(String pkgName) {
        // An empty package name returns null at once. Example: "a.png~p.one, b.png~p.two" loses
        // its spaces and splits into two entries, so "p.two" returns "b.png". An entry that does
        // not split into exactly two parts, such as "x~y~z" or "x~", is skipped, and the first
        // match wins.
        if(!TextUtils.isEmpty(pkgName)) {
            ConfigManager configManager = ConfigManager.getInstance();
            String urlMapStr = configManager.getConfig(AppConstants.APP_ICON_URLS);
            if(TextUtils.isEmpty(urlMapStr)) {
                return null;
            }
            String str = urlMapStr.replaceAll(" ", "");
            if(TextUtils.isEmpty(str)) {
                return null;
            }
            String[] strs = str.split(",");
            for(String action: strs) {
                if(action != null && action.length() > 0 && action.contains("~")) {
                    String[] st = action.split("~");
                    if(st != null && st.length ==2) {
                        String url = st[0];
                        String pkg = st[1];
                        if(pkgName.equals(pkg)) {
                            return url;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Makes the window full width, with a side padding taken from resources, and lets its height
     * follow the content. The constructor calls this before any content view is set.
     */
    protected void setupWindow(Context context) {
        Window window = getWindow();
        int padding = context.getResources().getDimensionPixelSize(R.dimen.cj);
        window.getDecorView().setPadding(padding, 0, padding, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    public void handleClick(View view) {
        if (view.getId() == R.id.fh3) {//继续下载
            // Only on Wi-Fi does the dialog start the download itself and close. On other networks
            // the raw JSON goes to the callback, and with no callback set the click does nothing.
            if(DisplayUtils.isWifi(KGCommonApplication.getContext())){
                startDownload();
                dismiss();
            }else {
                if(listener != null) {
                    listener.onDownloadRequested(infoJson);
                }
            }

        } else if (view.getId() == R.id.fgy) {
            GameDownloadCache.getInstance().clearDownloadJson();
            dismiss();
        }
    }

    private void startDownload() {
        if(!TextUtils.isEmpty(this.infoJson)) {
            WebviewDownloadManager.getInstance().checkDownload(this.infoJson);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back acts like the close button, and the key event is still passed to the base class
            // after the dismiss.
            GameDownloadCache.getInstance().clearDownloadJson();
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showDialog() {
        super.show();
    }

    private String infoJson;
    private DownloadCallback listener;

    public void setListener(DownloadCallback listener) {
        this.listener = listener;
    }

    public interface DownloadCallback {
        void onDownloadRequested(String info);
    }

    @Override
    public void show() {
        showDialog();
        // Any Throwable from tracking is swallowed, so showing the dialog never depends on the
        // data collector.
        try {
            DataCollector.getInstance().trackDialogShow(this);
        } catch (Throwable th) {
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Click tracking runs first and its failures are ignored, so handleClick still runs.
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable th) {
        }
        handleClick(view);
    }
}
