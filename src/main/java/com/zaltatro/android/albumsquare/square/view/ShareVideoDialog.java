/*
 * Share sheet for an album video: five channel buttons share it, a collect button posts a delete
 * event, and a close button dismisses. createBodyViews fills the view fields, and the constructors
 * then style those views and route every button click to onClick. onClick tracks the click and
 * hands it to onViewClicked. A share that passes its checks increments the entity's share count,
 * posts AlbumVideoEvent on the default EventBus and sends a statistics event. onViewClicked
 * dismisses the dialog afterwards, except on the early returns of the more and collect branches.
 */
package com.zaltatro.android.albumsquare.square.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.albumsquare.square.entity.AlbumVideoEntity;
import com.zaltatro.android.albumsquare.square.event.AlbumDeleteVideoEvent;
import com.zaltatro.android.albumsquare.square.event.AlbumVideoEvent;
import com.zaltatro.android.albumsquare.square.util.AlbumSquareUtil;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.base.BaseDialog;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

public class ShareVideoDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleView;
    private View weiboButton;
    private View wechatButton;
    private View momentsButton;
    private View qzoneButton;
    private View qqButton;
    private ImageButton collectButton;
    private ImageButton moreButton;
    private TextView collectedLabel;
    private LinearLayout container;
    private final Activity activity;
    private final AlbumVideoEntity videoEntity;
    private final int sourceType;
    private final boolean collected;
    private AlbumSquareUtil.DownloadListener2 callback;

    @Deprecated
    public ShareVideoDialog(Activity activity, AlbumVideoEntity videoEntity, int songType, boolean collected, AlbumSquareUtil.DownloadListener2 callback) {
        super(activity);
        setTitleVisible(false);
        this.activity = activity;
        this.videoEntity = videoEntity;
        this.sourceType = songType;
        this.collected = collected;
        this.callback = callback;
        // setupViews dereferences fields that createBodyViews assigns, so that hook must have run
        // inside super(activity).
        setupViews();
    }

    public ShareVideoDialog(Activity activity, AlbumVideoEntity videoEntity, int songType, boolean collected) {
        super(activity);
        setTitleVisible(false);
        this.activity = activity;
        this.videoEntity = videoEntity;
        this.sourceType = songType;
        this.collected = collected;
        setupViews();
    }

    private void setupViews() {
        container.setBackgroundColor(Color.WHITE);
        titleView.setTextColor(Color.BLACK);

        moreButton.setColorFilter(Color.parseColor("#888888"));
        collectButton.setColorFilter(Color.parseColor("#888888"));

        // The button and the label both show only when collected is true; the label's condition is
        // the same test written negated.
        collectButton.setVisibility(collected ? View.VISIBLE : View.GONE);
        collectedLabel.setVisibility(!collected ? View.GONE : View.VISIBLE);

        wechatButton.setOnClickListener(this);
        momentsButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        qzoneButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupButtonArea();
        setupContentArea();
        findViewById(R.id.b63).setVisibility(View.GONE);
    }

    @Override
    protected View[] createBodyViews() {
        View contentView = getLayoutInflater().inflate(R.layout.bj, null);
        container = (LinearLayout) contentView.findViewById(R.id.er1);
        titleView = (TextView) contentView.findViewById(R.id.eri);
        wechatButton = contentView.findViewById(R.id.er9);
        momentsButton = contentView.findViewById(R.id.er7);
        qqButton = contentView.findViewById(R.id.er5);
        qzoneButton = contentView.findViewById(R.id.era);
        weiboButton = contentView.findViewById(R.id.erc);
        moreButton = (ImageButton) contentView.findViewById(R.id.ere);
        collectButton = (ImageButton) contentView.findViewById(R.id.erg);
        collectedLabel = (TextView) contentView.findViewById(R.id.erh);
        // The close button swallows any tracking failure, so the dialog is dismissed even when
        // tracking throws.
        contentView.findViewById(R.id.kt).setOnClickListener(new View.OnClickListener() {
            public void dismissDialog(View v) {
                ShareVideoDialog.this.dismiss();
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {

                }
                dismissDialog(view);
            }
        });
        return new View[]{contentView};
    }

    private void shareVideo(String str) {
        // The share needs an activity, an entity and a non-empty article_id; otherwise nothing
        // happens here, but onViewClicked still closes the dialog.
        if ((this.activity != null) && (this.videoEntity != null) && (!TextUtils.isEmpty(this.videoEntity.article_id))) {
            // When offline, a toast is shown and the method returns before any counting, event or
            // statistics.
            if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
                return;
            }
            // The channel name chosen in onViewClicked is passed through unchanged.
            AlbumSquareUtil.shareVideo(this.activity, this.videoEntity, this.videoEntity.cover, str, 4);
            // The count is raised on the shared entity before the event is posted, so subscribers
            // receive the updated number. This happens as soon as the share call returns.
            this.videoEntity.share_num++;
            EventBus.getDefault().post(new AlbumVideoEvent(this.videoEntity));
            StatisticsReporter.send(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.ALBUM_VIDEO_SHARE).setIvar1(this.videoEntity.article_id));
        }

    }

    public void onViewClicked(View view) {
        // Each of the five channel ids maps to its own channel string for shareVideo.
        switch (view.getId()) {
            case R.id.er5: {
                shareVideo("qq");
                break;
            }
            case R.id.er7: {
                shareVideo("moments");
                break;
            }
            case R.id.er9: {
                shareVideo("wechat");
                break;
            }
            case R.id.era: {
                shareVideo("qzone");
                break;
            }
            case R.id.erc: {
                shareVideo("weibo");
                break;
            }
            // The more button only checks the network: offline it shows a toast and keeps the
            // dialog open, and online it just falls through to dismiss.
            case R.id.ere: {
                if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                    ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
                    return;
                }
                break;
            }
            // Collect checks the network first and then login. A user who is not logged in is sent
            // to the login screen and the dialog stays open; otherwise AlbumDeleteVideoEvent
            // carries the entity to subscribers.
            case R.id.erg: {
                if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                    ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
                    return;
                }
                if (!UserPrefs.isLoggedIn()) {
                    NavigationUtils.startLoginFragment(this.activity, "其他");
                    return;
                }
                EventBus.getDefault().post(new AlbumDeleteVideoEvent(this.videoEntity));
                break;
            }
        }
        // This is also reached after a share attempt that stopped early for being offline or
        // lacking an article_id.
        dismiss();
    }

    @Override
    public void onClick(View view) {
        try {
            // Any Throwable from tracking is ignored, so tracking can never block the click from
            // being handled.
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {

        }
        onViewClicked(view);
    }
}
