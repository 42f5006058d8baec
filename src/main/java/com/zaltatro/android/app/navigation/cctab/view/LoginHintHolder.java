/*
 * Displays a static login prompt row. Tapping the text is tracked and then opens the login screen
 * through NavigationUtils, passing the hosting fragment's context and a fixed label string.
 */
package com.zaltatro.android.app.navigation.cctab.view;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class LoginHintHolder extends KGRecyclerView.ViewHolder {

    private DelegateFragment fragment;
    private TextView loginText;

    public LoginHintHolder(View itemView, DelegateFragment fragment) {
        super(itemView);

        this.fragment = fragment;
        loginText = (TextView) itemView.findViewById(R.id.v_);
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                dispatchClick(v);
            }

            private void dispatchClick(View v) {
                // The fragment given to the constructor supplies the context used to start the
                // login screen.
                NavigationUtils.startLoginFragment(LoginHintHolder.this.fragment.getContext(), "其他");
            }
        });
    }

    /**
     * Nothing changes per position, because the text and click behavior are set once in the
     * constructor.
     */
    @Override
    public void refresh(Object o, int position) {

    }

    /**
     * 40dp converted to pixels for the screen density when the holder is created.
     */
    int loginPadding = DisplayUtil.dip2px(KGCommonApplication.getContext(), 40f);
}
