package com.zaltatro.common.share.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.zaltatro.common.R;

import java.io.File;

/**
 * The Weibo share dialog used when the Weibo app is missing: shows the text (editable) and the
 * picture that the share got as "text" and "filePath", and sends them through the Weibo SDK,
 * which falls back to its web share. The result closes the dialog.
 */
public class CommonShareDialogActivity extends Activity implements WbShareCallback {

    private WbShareHandler shareHandler;
    private EditText textView;
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_share_dialog_activity);
        textView = (EditText) findViewById(R.id.common_share_dialog_text);
        ImageView imageView = (ImageView) findViewById(R.id.common_share_dialog_image);

        Intent intent = getIntent();
        textView.setText(intent.getStringExtra("text"));
        filePath = intent.getStringExtra("filePath");
        if (hasPicture()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
        } else {
            imageView.setVisibility(View.GONE);
        }

        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();

        findViewById(R.id.common_share_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.common_share_dialog_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private boolean hasPicture() {
        return !TextUtils.isEmpty(filePath) && new File(filePath).isFile();
    }

    private void send() {
        WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = textView.getText().toString();
        message.textObject = textObject;
        if (hasPicture()) {
            ImageObject imageObject = new ImageObject();
            imageObject.imagePath = filePath;
            message.imageObject = imageObject;
        }
        shareHandler.shareMessage(message, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        shareHandler.doResultIntent(intent, this);
    }

    @Override
    public void onWbShareSuccess() {
        Toast.makeText(this, R.string.common_share_dialog_success, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onWbShareCancel() {
        finish();
    }

    @Override
    public void onWbShareFail() {
        Toast.makeText(this, R.string.common_share_dialog_fail, Toast.LENGTH_SHORT).show();
        finish();
    }
}
