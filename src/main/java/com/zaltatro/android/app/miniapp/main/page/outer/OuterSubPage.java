/*
 * Shows one sub page of the running mini app inside the container it inherits. It takes
 * "sub_page_url" from the arguments and drops one leading slash. It then resolves the address
 * against the app path of the current session's route entity: as a relative URL when that path
 * starts with "http", otherwise through MiniAppUtils.getLocalUrl. Finally it asks subPageContainer
 * to show the result. The page also gets a tinted close button and forwards resume events to the
 * container.
 */
package com.zaltatro.android.app.miniapp.main.page.outer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.MiniAppState;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;

import java.net.MalformedURLException;
import java.net.URL;

public class OuterSubPage extends OuterAbsPage {

	private String url;

	/**
	 * Empty hook for subclasses. onChanged casts its argument to MiniAppState, so any other type
	 * throws ClassCastException.
	 */
	public void onSubPageChanged(MiniAppState state) {
	}

	@Override
	public void onChanged(Object state) {
		onSubPageChanged((MiniAppState) state);
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateContentView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setStatusBarPlaceholderVisible(false);
		initCloseButton(view);

		url = getArguments().getString("sub_page_url");
		if (!TextUtils.isEmpty(url)) {
			// Makes the path relative, for example "/pages/a.html" becomes "pages/a.html", so URL
			// resolution keeps the app's base directory instead of the host root.
			if ((url.length() > 0) && url.startsWith("/")) {
				url = url.substring(1);
			}
		}
		final AppRouteEntity appRouteEntity = MiniAppManager.getInstance().getAppSession().getLaunchInfo().getRouteEntity();
		final String appPath = appRouteEntity.getAppPath();

		// Also matches "https". Resolving "pages/a.html" against a base ending in
		// "/app/index.html" replaces the last segment, giving ".../app/pages/a.html". If the base
		// is malformed, the stripped relative url is used as is.
		if (appPath.startsWith("http")) {
			try {
				url = new URL(new URL(appPath), url).toString();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		} else{
			url = MiniAppUtils.getLocalUrl(this, url, appRouteEntity);
		}

		if (DebugLog.isDebug) {
			DebugLog.log("kg_miniapp", "OuterSubPage url=" + url);
		}

		subPageContainer.showSubPage(getChildFragmentManager(), url);
		subPageContainer.showContentView();
	}

	@Override
	public void onPageResume() {
		super.onPageResume();
		// Forwarded so the hosted sub page learns it is visible again.
		subPageContainer.onFragmentResume();
	}

	private void initCloseButton(View view) {
		ImageView closeBtn = (ImageView) view.findViewById(R.id.ktx);
		// The close icon is decoded and given a skin color filter on its drawable before it is
		// shown.
		Bitmap close = BitmapFactory.decodeResource(this.getResources(), R.drawable.fm8);
		closeBtn.setImageBitmap(close);
		final int color = getResources().getColor(R.color.az);
		ColorFilter colorFilter = SkinManager2.createColorFilter(color);
		closeBtn.getDrawable().setColorFilter(colorFilter);
		closeBtn.setVisibility(View.VISIBLE);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			public void onCloseClick(View v) {
				if (pageController != null) {
					pageController.closePage();
				}
			}

			@Override
			public void onClick(View v) {
				try {
					DataCollector.getInstance().trackClick(v);
				} catch (Throwable e) {
					// click tracking must not block closing
				}
				onCloseClick(v);
			}
		});
	}
}
