package com.zaltatro.common.useraccount.utils;

import com.zaltatro.common.useraccount.entity.VerifyCodeParams;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.BackgroundExecutor;

import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The picture code that the server asks for before it texts a code again (error 30709): the
 * picture of a fresh key (setting check_code_image_url, key as a query), the field for what it
 * shows, and a line for the server's complaint. A tap on the picture asks for a new one.
 */
public class SmsCheckDialog extends BaseFragmentDialog {
    static final ConfigKey CHECK_CODE_IMAGE_URL = new ConfigKey("check_code_image_url");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageView codeImage;
    private EditText codeInput;
    private TextView errorText;
    private String codeKey;
    private String type = "";
    private volatile boolean destroyed;

    public SmsCheckDialog(Context context) {
        super(context);
        setTitle("请输入图中的验证码");
        setTitleVisible(true);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        codeImage = new ImageView(context);
        codeImage.setMinimumHeight(dp(48));
        codeImage.setBackgroundColor(Color.LTGRAY);
        codeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCode();
            }
        });
        codeInput = new EditText(context);
        codeInput.setTextColor(TEXT_COLOR);
        codeInput.setHint("验证码");
        errorText = new TextView(context);
        errorText.setTextColor(0xFFFF5252);
        errorText.setVisibility(View.GONE);
        body.addView(codeImage);
        body.addView(codeInput);
        body.addView(errorText);
        setBodyView(body);
        refreshCode();
    }

    /** The dialog of a picture code that a refused sign-in asks for: its pictures are of that check's type. */
    public SmsCheckDialog(Context context, com.zaltatro.common.useraccount.api.CheckCodeProtocol.CheckCodeInfo info) {
        this(context);
        if (info != null) {
            setType(info.type);
            refreshCode();
        }
    }

    private int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /** What the picture code is asked for ("SmsCheckCode": a sign-in code by text); sent with the key. */
    public void setType(String type) {
        this.type = type == null ? "" : type;
    }

    public boolean isInputValid() {
        if (TextUtils.isEmpty(getInputCode())) {
            showError("请输入验证码");
            return false;
        }
        return true;
    }

    public String getInputCode() {
        return codeInput.getText().toString().trim();
    }

    /** The typed code with the key of the picture it answers, as the sign-in sends them. */
    public VerifyCodeParams getVerifyParams() {
        return new VerifyCodeParams(getCodeKey(), getInputCode(), null);
    }

    public String getCodeKey() {
        return codeKey;
    }

    public void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /** A new key and its picture; what was typed is cleared. */
    public void refreshCode() {
        codeKey = UUID.randomUUID().toString().replace("-", "");
        codeInput.setText("");
        final String key = codeKey;
        final String base = NetworkUtils.getKeyValuesOrDefault(CHECK_CODE_IMAGE_URL, "")[0];
        if (TextUtils.isEmpty(base)) {
            return;
        }
        final String url = base + (base.contains("?") ? "&" : "?") + "key=" + key + "&type=" + type;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                    if (response.isSuccessful() && response.body() != null) {
                        byte[] bytes = response.body().bytes();
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                    response.close();
                } catch (Exception ignored) {
                    // no picture: the user can tap for another
                }
                final Bitmap image = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed && key.equals(codeKey) && image != null) {
                            codeImage.setImageBitmap(image);
                        }
                    }
                });
            }
        });
    }

    public void destroy() {
        destroyed = true;
        if (isShowing()) {
            dismiss();
        }
    }
}
