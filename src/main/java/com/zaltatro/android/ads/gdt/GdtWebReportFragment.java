/*
 * Web container that reports landing-page events through WebReporter when the opening arguments
 * carry a report url. Without one, webReporter stays null and every hook only calls its
 * superclass. onAttach reads the landing url, report url and click start time from the arguments,
 * and the page and lifecycle hooks each report a fixed event code.
 */
package com.zaltatro.android.ads.gdt;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.utils.DebugLog;
import com.qq.e.tg.WebReporter;

import java.util.Locale;

/**
 * 带落地页上报功能的Web容器
 */
@FragmentId(id = 593412934)
public class GdtWebReportFragment extends KGFelxoWebFragment {

	private final String tag = "GdtFelxoWebFragment";

	protected WebReporter webReporter;// 跳转链接上报类
	protected String landingUrl;// 广告边跳落地页

	public GdtWebReportFragment() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The arguments must be set before attach. The click start time falls back to the current
		// time when its key is missing.
		landingUrl = getArguments().getString("web_url");
		String reportUrl = getArguments().getString("EXTRA_GDT_WEB_REPORT_URL");// 上报使用的url
		long clickStartTime = getArguments().getLong("EXTRA_GDT_CLICK_START_TIME", System.currentTimeMillis());

		if (!TextUtils.isEmpty(reportUrl)) {
			webReporter = new WebReporter(getContext(), "YOUR_GDT_APP_ID", reportUrl, clickStartTime);
		}

		if (DebugLog.isDebug) {
			DebugLog.debug(tag, String.format(Locale.CHINA, "curLandingUrl:%s", landingUrl));
			DebugLog.debug(tag, String.format(Locale.CHINA, "webReportUrl:%s", reportUrl));
		}
	}

	@Override
	protected void notifyPageStarted(String pageUrl) {
		super.notifyPageStarted(pageUrl);
		// Page start and load finish report the url of the page itself, while error, pause,
		// destroy and back report the landing url read at attach.
		if (webReporter != null)
			webReporter.report(pageUrl, 1);
	}

	@Override
	protected void onLoadFinished(String url) {
		super.onLoadFinished(url);
		if (webReporter != null)
			webReporter.report(url, 2);
	}

	@Override
	protected void notifyPageError(String pageUrl) {
		super.notifyPageError(pageUrl);
		if (webReporter != null)
			webReporter.report(landingUrl, 3);
	}

	@Override
	public void onFragmentPause() {
		super.onFragmentPause();
		// Fragment-level pause and Activity-level pause both report code 11.
		if (webReporter != null)
			webReporter.report(landingUrl, 11);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webReporter != null)
			webReporter.report(landingUrl, 11);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webReporter != null)
			webReporter.report(landingUrl, 12);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webReporter != null)
				webReporter.report(landingUrl, 10);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getTitleDelegate().getTitleView().setSingleLine(true);// 只显示一行
	}
}
