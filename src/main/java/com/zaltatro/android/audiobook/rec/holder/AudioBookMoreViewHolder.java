/*
 * Binds a footer row of the recommendation list. The row has a "more" button, which is shown or
 * removed according to the item's show-more flag, and a spacer whose top and bottom margins come
 * from the item in dp. A tap on the button goes through onClick, which offers the view to
 * DataCollector and ignores any throwable from it. onMoreClick then opens the AI radio category
 * page and records a trace event.
 */
package com.zaltatro.android.audiobook.rec.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.RadioHeaderItem;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class AudioBookMoreViewHolder extends AudioBookBaseViewHolder{

	public TextView moreText;
	public View moreButton;
	private View spacer;
	private RadioHeaderItem footerData;

	public AudioBookMoreViewHolder(View itemView, DelegateFragment fragment) {
		super(itemView, fragment);
		moreText = (TextView) this.findView(R.id.gnb);
		moreButton = this.findView(R.id.en_);
		spacer = this.findView(R.id.gna);
		// The holder is the button's listener, so taps arrive in onClick, which forwards to
		// onMoreClick.
		moreButton.setOnClickListener(this);
	}

	@Override
	public void bind(RadioItem item, int position) {
		super.bind(item, position);
		// The cast requires the adapter to bind a RadioHeaderItem to this holder; any other
		// RadioItem throws ClassCastException.
		footerData = (RadioHeaderItem) item;
		if (footerData.isShowMore()) {
			showMoreButton();
		} else {
			hideMoreButton();
		}

		// The cast requires the spacer's parent to be a LinearLayout. Both margins are set on
		// every bind, so a recycled holder never keeps the previous item's spacing.
		LinearLayout.LayoutParams spacerParams = (LinearLayout.LayoutParams) spacer.getLayoutParams();
		spacerParams.bottomMargin = DisplayUtil.dip2px(KGCommonApplication.getContext(), footerData.getBottomMargin());
		spacerParams.topMargin = DisplayUtil.dip2px(KGCommonApplication.getContext(), footerData.getTopMargin());
		// Setting the edited params back on the spacer makes it lay out again with the new
		// margins.
		spacer.setLayoutParams(spacerParams);
	}

	public void onMoreClick(View v) {
		// The base class click handling runs before navigation and tracing.
		super.onClick(v);
		AudioBookNavigator.openAiRadioCategory(fragment);
		StatisticsReporter.trace(EasyTraceKeys.RADIO_MORE_CLICK);
	}

	private void showMoreButton() {
		moreButton.setVisibility(View.VISIBLE);
	}

	private void hideMoreButton() {
		// GONE rather than INVISIBLE, so a hidden button also gives up its space in the row.
		moreButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		try {
			DataCollector.getInstance().collect(v);
		} catch (Throwable t) {
		}
		onMoreClick(v);
	}

}
