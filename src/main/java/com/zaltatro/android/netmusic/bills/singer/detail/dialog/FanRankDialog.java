/*
 * A centred dialog that welcomes the user as a numbered fan of a singer, with the singer's avatar
 * and rank. The constructor styles the views that the base dialog's layout provides. setData must
 * be called before the action button is used, because the button reads the stored singer id, name
 * and rank. Clicks are tracked first, then handled: close only dismisses the dialog, while the
 * action opens the singer page with the fan view and then dismisses.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.netmusic.bills.singer.main.display.SingerPageNavigator;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.base.BaseDialog;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.StringUtils;

public class FanRankDialog extends BaseDialog implements View.OnClickListener {

    public FanRankDialog(AbsFrameworkFragment frag) {
	    // The fragment reference is set only after the base constructor returns, so anything the
	    // base class does during construction cannot use it.
	    super(frag.getHostContext(), R.style.ew);
	    fragment = frag;
	    // Touches outside the dialog do not close it; only the close view or the action button do.
	    setCanceledOnTouchOutside(false);
	    initViews();
    }

    private View contentView;
    private View closeView;
    private View bottomView;

    private ImageView avatarView;
    private TextView welcomeText;
    private TextView rankText;
    private TextView actionButton;

    private long singerId;
    private String singerName;
    private int rank;

    /**
     * The views must already exist when this runs, so the layout from onCreateLayout has to be in
     * place once the base constructor returns. Backgrounds are built in code: a white card with
     * 10dp corners, a blue pill-shaped button with a 35dp radius, and a white oval behind the
     * avatar.
     */
    private void initViews() {
	    contentView = findViewById(R.id.j7t);
	    closeView = findViewById(R.id.j7s);
	    bottomView = findViewById(R.id.j7u);
	    avatarView = (ImageView) findViewById(R.id.j7v);
	    welcomeText = (TextView) findViewById(R.id.j7w);
	    rankText = (TextView) findViewById(R.id.j7x);
	    actionButton = (TextView) findViewById(R.id.j7y);

	    closeView.setOnClickListener(this);
	    actionButton.setOnClickListener(this);

	    int corner = DisplayUtil.dip2px(getContext(), 10);
	    GradientDrawable contentBg = new GradientDrawable();
	    contentBg.setColor(Color.WHITE);
	    contentBg.setCornerRadius(corner);
	    contentView.setBackgroundDrawable(contentBg);

	    GradientDrawable buttonBg = new GradientDrawable();
	    buttonBg.setColor(0xFF399EFF);
	    buttonBg.setCornerRadius(DisplayUtil.dip2px(getContext(), 35));
	    actionButton.setBackgroundDrawable(buttonBg);

	    GradientDrawable avatarBg = new GradientDrawable();
	    avatarBg.setColor(0xFFFFFFFF);
	    avatarBg.setShape(GradientDrawable.OVAL);
	    avatarView.setBackgroundDrawable(avatarBg);
    }

	public void setData(long singerId, String singerName, String singerAvatar, int rank) {
		this.singerId = singerId;
		this.singerName = singerName;
		this.rank = rank;

		// Glide ties the load to the fragment's lifecycle. The avatar URL is resized to 150 before
		// loading, and the placeholder shows until the image arrives.
		com.bumptech.glide.Glide.with(fragment).load(StringUtils.resizeImageUrl(singerAvatar, 150)).placeholder(R.drawable.c82).crossFade().into(avatarView);

		welcomeText.setText("欢迎你成为" + singerName + "的");

		String rankStr = String.valueOf(rank);
		SpannableString sp = new SpannableString("第" + rankStr + "位粉丝");
		// The spans cover the digits only: they start after the first character and end at the
		// length of that character plus the digits. Example: rank 12 gives "第12位粉丝", and both
		// spans cover indices 1 to 3, which is the "12".
		sp.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(getContext(), 16)), 1, (("第" + rankStr).length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#399eff")), 1, (("第" + rankStr).length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		rankText.setText(sp);
	}

	public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.j7s) {
            dismiss();
        } else if (id == R.id.j7y) {
            // This uses whatever setData stored; if setData was never called, singerId and rank
            // are 0 and singerName is null.
            SingerPageNavigator.openSingerLayerWithFans(fragment, singerId, singerName, rank);
			dismiss();
        }
    }

    @Override
    protected void configWindow(Context ctx) {
        // The translucent flags are added before the base configuration runs, and only from KitKat
        // on, where they exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        super.configWindow(ctx);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams wl = window.getAttributes();
        // The width is fixed at 265dp and the height fills the screen, so the layout centres the
        // card itself.
        wl.width = DisplayUtil.dip2px(ctx, 265);
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
    }

    @Override
    protected Bitmap getBackgroundBitmap(Bitmap screenshot, int x, int y, int width, int height) {
	    // The screenshot is ignored, so the area behind the card stays transparent.
	    return BitmapUtils.createColorBitmap(Color.TRANSPARENT);
    }

    @Override
    protected int onCreateLayout() {
        return R.layout.b_6;
    }

    @Override
    public void addOptionRow(DialogOption paramDialogOption) {
    }

    @Override
    public void onClick(View v) {
        try {
            // A failure in tracking is swallowed so the click is still handled.
            DataCollector.getInstance().trackView(v);
        } catch (Throwable e) {
        }
        onViewClick(v);
    }

	private AbsFrameworkFragment fragment;
}
