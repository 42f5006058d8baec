/*
 * Shows an about screen for the current mini-app. It reads an AppRouteEntity from the
 * "current_app_info" argument and fills the title, icon, name and description from it, with a
 * tinted back icon that finishes the page.
 */
package com.zaltatro.android.app.miniapp.main.page.inner;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;

@FragmentId(314227975)
@FragmentConfig(10)
public class InnerAboutPage extends DelegateFragment {
    private AppRouteEntity appInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here so it is ready in onViewCreated. The caller must supply it, as
        // InnerAbsPage.attachFragment does.
        appInfo = getArguments().getParcelable("current_app_info");
        return inflater.inflate(R.layout.bx6, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View titleBar = view.findViewById(R.id.kt0);
        // Pads the title bar for the status bar using its parent.
        DisplayUtils.adjustStatusBar(titleBar, getActivity(), titleBar.getParent());
        view.findViewById(R.id.ktp).setVisibility(View.GONE);
        TextView title = (TextView) view.findViewById(R.id.kty);
        ImageView badk = (ImageView) view.findViewById(R.id.ktx);
        badk.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.fm8));

        // The color filter goes on the drawable created just above, tinting the back icon with the
        // app color.
        badk.getDrawable().setColorFilter(SkinManager2.createColorFilter(getResources().getColor(R.color.az)));
        badk.setVisibility(View.VISIBLE);
        badk.setOnClickListener(v -> {
            // A tracking failure is swallowed so finish still runs.
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable ignored) {
            }
            finish();
        });
        ImageView icon = (ImageView) view.findViewById(R.id.ksz);
        TextView name = (TextView) view.findViewById(R.id.kt1);
        TextView desc = (TextView) view.findViewById(R.id.kt2);
        // Glide loads the icon asynchronously, tied to this fragment's lifecycle.
        com.bumptech.glide.Glide.with(this).load(appInfo.getIcon()).asBitmap().into(icon);
        // The title comes from a format string that takes the app name.
        title.setText(getString(com.zaltatro.common.R.string.miniapp_menu_about, appInfo.getName()));
        name.setText(appInfo.getName());
        desc.setText(appInfo.getDesc());
    }

    @Override
    public boolean hasMenu() {
        return false;
    }
}
