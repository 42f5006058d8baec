/*
 * Renders each gift-record row of a list, reusing inflated rows through a ViewHolder kept in the
 * view's tag. getView hands off to bindView, which picks one of two layouts per record:
 * interactType 1 shows only the interaction text and a time taken from an epoch-seconds string,
 * while any other value shows sender, gift icon, amount and beans with a time parsed from a
 * "yyyy-MM-dd HH:mm:ss" string. Both layouts load the sender avatar as a circle and route its
 * clicks to the listener stored by setGiftClickListener. Counts of 100000 or more are shortened by
 * formatCount and formatWithUnit.
 */
package com.zaltatro.android.app.minigame.achievement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.app.minigame.achievement.api.GameReceiveGiftRecordEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.fanxing.core.common.utils.DateUtils2;
import com.zaltatro.glide.CircleTransformation;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GiftRecordAdapter extends AbstractKGAdapter<GameReceiveGiftRecordEntity.DataBean.RecordListBean> {

	private LayoutInflater inflater = null;
	/**
	 * Kept for the Glide loads in bindView; the inflater is built from the same context.
	 */
	private Context context = null;
	private OnGiftClickListener listener;

	public GiftRecordAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}

	private View bindView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		// A new row stores its holder in the tag, so a recycled row skips the findViewById
		// lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.bxz, null);
			holder.timeText = view.findViewById(R.id.kwt);
			holder.senderText = view.findViewById(R.id.kws);
			holder.giftIcon = view.findViewById(R.id.kwu);
			holder.avatar = view.findViewById(R.id.kwr);
			holder.amountText = view.findViewById(R.id.kwv);
			holder.beansText = view.findViewById(R.id.kx4);
			holder.interactText = view.findViewById(R.id.kx5);
			holder.badgeIcon = view.findViewById(R.id.kx3);
			view.setTag(holder);
		} else {
			// Every convertView is expected to come from this adapter's layout, since its tag is
			// cast straight to ViewHolder.
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		final GameReceiveGiftRecordEntity.DataBean.RecordListBean record = getItem(position);
		// Interaction rows hide every gift field, because a recycled row may still show them from
		// a gift record.
		if (record.getInteractType() == 1) {
			holder.interactText.setText(record.getInteractContent());
			holder.interactText.setVisibility(View.VISIBLE);
			holder.senderText.setVisibility(View.GONE);
			holder.amountText.setVisibility(View.GONE);
			holder.giftIcon.setVisibility(View.GONE);
			holder.beansText.setVisibility(View.GONE);
			holder.badgeIcon.setVisibility(View.GONE);

			try {
				// The interaction time is epoch seconds, so "60" becomes 60000 ms; any parse or
				// format failure skips setting the time.
				long timeStampSec = Long.parseLong(record.getTime());
				long timeStampMillis = timeStampSec * 1000;
				if (com.zaltatro.common.utils.DateUtils2.isToday(timeStampMillis)) {
					holder.timeText.setText(DateUtils2.formatDateWithPattern(new Date(timeStampMillis), "HH:mm"));
				} else {
					holder.timeText.setText(DateUtils2.formatMonthDay(timeStampMillis));
				}
			} catch (Exception ex) {
			}
		} else {
			holder.interactText.setVisibility(View.GONE);
			holder.senderText.setVisibility(View.VISIBLE);
			holder.amountText.setVisibility(View.VISIBLE);
			holder.giftIcon.setVisibility(View.VISIBLE);
			holder.beansText.setVisibility(View.VISIBLE);

			holder.senderText.setText(record.getUser_name() + " 赠送");
			holder.beansText.setText("+" + formatCount(record.getGift_beans()));
			holder.amountText.setText("x" + formatCount(record.getGift_amount()));

			Glide.with(context).load(record.getGift_icon_url()).placeholder(R.drawable.f83).into(holder.giftIcon);

			// Gift time
			long time = parseTimeMillis(record.getTime());
			// Three tiers: today gives "HH:mm", another day this year gives month-day, and any
			// other year gives "yyyy-MM-dd". The year check takes the raw string, while the day
			// check takes the parsed millis.
			if (DateUtils2.isSameYearAsNow(record.getTime())) {
				if (com.zaltatro.common.utils.DateUtils2.isToday(time)) {
					holder.timeText.setText(DateUtils2.formatDateWithPattern(new Date(time), "HH:mm"));
				} else {
					holder.timeText.setText(DateUtils2.formatMonthDay(time));
				}
			} else {
				holder.timeText.setText(DateUtils2.formatDateWithPattern(new Date(time), "yyyy-MM-dd"));
			}
		}
		// Avatar
		Glide.with(context).load(record.getUser_img()).placeholder(R.drawable.euk).bitmapTransform(new BitmapTransformation[]{new CircleTransformation(context)}).into(holder.avatar);
		// A new listener is set on each bind and captures the final record, so a recycled row
		// reports the record it currently shows.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			public void handleClick(View v) {
				// The listener field is read at click time, so it can be set after rows are bound;
				// while it is null, clicks are only tracked.
				if (listener != null) {
					listener.onGiftClick(record);
				}
			}

			@Override
			public void onClick(View v) {
				// Report the click for data collection; failures are ignored
				try {
					// Tracking runs before the listener, and any Throwable it throws is swallowed
					// so that handleClick still runs.
					DataCollector.getInstance().trackClick(v);
				} catch (Throwable e) {
				}
				handleClick(v);
			}
		});
		return view;
	}

	/**
	 * A new formatter is built on each call; text that does not match the pattern yields 0.
	 */
	private long parseTimeMillis(String time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long result = 0;
		try {
			result = simpleDateFormat.parse(time).getTime();
		} catch (ParseException e) {
		}
		return result;
	}

	/**
	 * For example, 99999 stays "99999", while 123456 becomes 12.3456 and is shown as "12.3万".
	 */
	private String formatCount(int count) {
		if (count < 100000) {
			return String.valueOf(count);
		}
		return formatWithUnit(count / 10000f, "万");
	}

	private String formatWithUnit(float count, String unit) {
		NumberFormat formatter = NumberFormat.getNumberInstance();
		formatter.setMaximumFractionDigits(1);
		// DOWN truncates rather than rounds, so 12.39 is shown as 12.3. Grouping follows the
		// default locale.
		formatter.setRoundingMode(RoundingMode.DOWN);
		return formatter.format(count) + unit;
	}


	private static class ViewHolder {
		private TextView senderText;
		private ImageView giftIcon;
		private TextView timeText;
		private ImageView avatar;
		private TextView amountText;
		private TextView beansText;

		private ImageView badgeIcon;
		private TextView interactText;
	}

	public void setGiftClickListener(final OnGiftClickListener listener) {
		this.listener = listener;
	}

	/**
	 * The listener receives the full record whose avatar was clicked.
	 */
	public interface OnGiftClickListener {

		void onGiftClick(final GameReceiveGiftRecordEntity.DataBean.RecordListBean record);
	}
}
