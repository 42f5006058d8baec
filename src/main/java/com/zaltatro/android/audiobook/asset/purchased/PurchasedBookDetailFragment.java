package com.zaltatro.android.audiobook.asset.purchased;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

/**
 * A bought book ("book_id"), under its name "book_name".
 */
public class PurchasedBookDetailFragment extends DelegateFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_page_title, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        String title = getArguments() == null ? null : getArguments().getString("book_name");
        if (TextUtils.isEmpty(title)) {
            getTitleDelegate().setTitle(R.string.screens_purchased_book);
        } else {
            getTitleDelegate().setTitle(title);
        }
    }
}
