package com.zaltatro.android.useraccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.remix.R;

/**
 * The page where the user edits the profession on the profile. It starts with the extra "data"
 * (the current profession) and "uid", and returns the new profession as the String extra "data".
 */
public class ModifyUserJobActivity extends KGSwipeBackActivity {

    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_modify_user_job);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.web_modify_user_job);
        input = (EditText) findViewById(R.id.web_job_input);
        String current = getIntent().getStringExtra("data");
        if (current != null) {
            input.setText(current);
            input.setSelection(current.length());
        }
        findViewById(R.id.web_job_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra("data", input.getText().toString().trim());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
