/*
 * Shows a blurred copy of the bitmap in CoverBitmapHolder.cover together with five share buttons.
 * bindViews wires everything once the view exists and fixes the share title, content, link and
 * image, taking title, content and link from ConfigManager when set and falling back to built-in
 * values otherwise. Each share click records a SHARE_CLICK statistic labelled with its channel,
 * then hands the same values to that channel's helper. The hb_ button and the back key both leave
 * through openMyVideoPage, which opens MyVideoMainFragment and hides this page a second later.
 */
package com.zaltatro.android.netmusic.discovery.video;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.video.upload.CoverBitmapHolder;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.wxapi.WeiXinShareHelper;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.share.qq.ImageShareHelper;
import com.zaltatro.framework.share.qq.QQShareSender;
import com.zaltatro.framework.share.qq.ShareToQQ;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 284417997)
public class VideoSoundEffectsCompleteFragment extends DelegateFragment {

    private ImageView posterView;//封面
    private View wechatButton;
    private View momentsButton;
    private View qqButton;
    private View qzoneButton;
    private View weiboButton;
    /**
     * Package-private share values, set once in bindViews and read later by the click listeners,
     * in two cases from BackgroundExecutor threads.
     */
    String shareTitle;
    String shareContent;
    String shareUrl;
    String shareImageUrl;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.ag8, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        posterView = (ImageView) view.findViewById(R.id.a0p);
        wechatButton = (view.findViewById(R.id.hbm));
        momentsButton = (view.findViewById(R.id.hbn));
        qqButton = (view.findViewById(R.id.hbo));
        qzoneButton = (view.findViewById(R.id.hbp));
        weiboButton = (view.findViewById(R.id.hbq));
        // Runs before the listeners are set; the blur happens on an IO thread and fills posterView
        // later, or leaves it unchanged if blurring fails.
        loadBlurredCover(CoverBitmapHolder.cover, posterView);
        findViewById(R.id.hb_).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // click tracking failures are ignored
                }
                openMyVideoPage();
            }
        });
        shareTitle = "室友一晚上没睡";
        shareContent = "居然都在听这个";
        // The config value holds title and content joined by a double underscore: "A__B" gives
        // title A and content B, "A__B__C" ignores C, and "A" or "A__" splits into a single part
        // and keeps both defaults.
        String shareTitleContent = ConfigManager.getInstance().getString(AppConstants.SHARE_TITLE_KEY);
        if (!TextUtils.isEmpty(shareTitleContent)) {
            String[] spts = shareTitleContent.split("__");
            if (spts.length > 1) {
                shareTitle = spts[0];
                shareContent = spts[1];
            }
        }
        String urlConfig = ConfigManager.getInstance().getString(AppConstants.SHARE_URL_KEY);
        // A non-empty configured link replaces the built-in one; the image link has no config
        // override.
        if (!TextUtils.isEmpty(urlConfig)) {
            shareUrl = urlConfig;
        } else {
            shareUrl = "https://activity.musicapp.example/vo-activity/4e905de0-b9d8-11ea-b194-a3e4478790d5/index.html";
        }

        shareImageUrl = "https://webfile.musicapp.example/01039c7b5a40019061063282e0ce787b.png";
        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                    // click tracking failures are ignored
                }
                // For wechatButton and momentsButton both the statistic and the share call run on
                // BackgroundExecutor, while qqButton, qzoneButton and weiboButton do that work
                // directly in the click handler.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        EasyTraceTask etTask = new EasyTraceTask(EasyTraceKeys.SHARE_CLICK);
                        etTask.setSvar1("微信");
                        StatisticsReporter.report(etTask);
                        WeiXinShareHelper weiXinShareHelper = new WeiXinShareHelper(getContext());
                        weiXinShareHelper.shareToChannelWithFlag(getActivity(), "music", false,
                                shareTitle, shareContent, shareImageUrl,
                                shareUrl, false);
                    }
                });
            }
        });
        momentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                    // click tracking failures are ignored
                }
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        EasyTraceTask etTask = new EasyTraceTask(EasyTraceKeys.SHARE_CLICK);
                        etTask.setSvar1("朋友圈");
                        StatisticsReporter.report(etTask);
                        WeiXinShareHelper weiXinShareHelper = new WeiXinShareHelper(getContext());
                        // Differs from the wechatButton call only in the third argument, true
                        // instead of false, and in passing an empty image link instead of
                        // shareImageUrl.
                        weiXinShareHelper.shareToChannelWithFlag(getActivity(), "music", true,
                                shareTitle, shareContent, "",
                                shareUrl, false);
                    }
                });
            }
        });
        qqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                    // click tracking failures are ignored
                }
                EasyTraceTask etTask = new EasyTraceTask(EasyTraceKeys.SHARE_CLICK);
                etTask.setSvar1("QQ好友");
                StatisticsReporter.report(etTask);
                // The same four values go into ShareCustomContent here and for qzoneButton, which
                // sends it through QQShareSender instead of ShareToQQ.
                ShareCustomContent mShareContent = new ShareCustomContent();
                mShareContent.setTitle(shareTitle);
                mShareContent.setContent(shareContent);
                mShareContent.setTargetUrl(shareUrl);
                mShareContent.setImageUrl(shareImageUrl);
                (new ShareToQQ(getActivity())).shareCustomContent(mShareContent);
            }
        });
        qzoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                    // click tracking failures are ignored
                }
                EasyTraceTask etTask = new EasyTraceTask(EasyTraceKeys.SHARE_CLICK);
                etTask.setSvar1("QQ空间");
                StatisticsReporter.report(etTask);
                ShareCustomContent mShareContent = new ShareCustomContent();
                mShareContent.setTitle(shareTitle);
                mShareContent.setContent(shareContent);
                mShareContent.setTargetUrl(shareUrl);
                mShareContent.setImageUrl(shareImageUrl);
                new QQShareSender(getActivity()).shareCustomContent(mShareContent);
            }
        });
        weiboButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                    // click tracking failures are ignored
                }
                EasyTraceTask etTask = new EasyTraceTask(EasyTraceKeys.SHARE_CLICK);
                etTask.setSvar1("新浪微博");
                StatisticsReporter.report(etTask);
                new ImageShareHelper(getActivity()).shareContent(getActivity(), shareTitle, shareContent, shareImageUrl, shareUrl);
            }
        });
    }

    /**
     * Passes the current user id, this fragment's own dynamic_entry_dynamic_type argument (0 if
     * absent) and jump_from=true to MyVideoMainFragment. This page is not closed; after 1000 ms
     * its root view is made fully transparent, and the null check covers the view being destroyed
     * within that second. The Handler binds to the calling thread, which for both callers is the
     * UI thread.
     */
    private void openMyVideoPage(){
        Bundle bundle = new Bundle();
        bundle.putLong("userid", UserPrefs.getValidUserId());
        bundle.putInt("dynamic_entry_dynamic_type", getArguments().getInt("dynamic_entry_dynamic_type", 0));
        bundle.putBoolean("jump_from", true);
        startFragment(MyVideoMainFragment.class, bundle);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View pageView = getView();
                if (pageView != null) {
                    pageView.setAlpha(0);
                }
            }
        }, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so it leads to openMyVideoPage instead of the
        // default back handling; other keys go to the parent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            openMyVideoPage();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean canSlide() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * Shrinks the cover to one eighth on each side on an IO thread, e.g. 1080 x 1920 becomes 135 x
     * 240, then passes the small copy to BlurUtils.blur with the value 15.
     */
    private void loadBlurredCover(final Bitmap source, final ImageView view) {
        Observable.just(source)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap call(Bitmap bitmap) {
                        // source and bitmap are the same object. A null cover throws on getWidth
                        // and ends in the error action below. A side under 8 px scales to 0, which
                        // createScaledBitmap rejects, so that also ends there.
                        return BlurUtils.blur(
                                KGApplication.getContext(),
                                Bitmap.createScaledBitmap(
                                        source,
                                        bitmap.getWidth() / 8,
                                        bitmap.getHeight() / 8,
                                        true
                                )
                                , 15
                        );
                    }
                })
                .filter(new Func1<Bitmap, Boolean>() {
                    @Override
                    public Boolean call(Bitmap bitmap) {
                        // Drops a null or recycled blur result, so posterView keeps its layout
                        // image.
                        return bitmap != null && !bitmap.isRecycled();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        view.setImageBitmap(bitmap);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are printed only in debug builds; either way the poster keeps
                        // whatever the layout gave it.
                        if (DebugLog.DEBUG) {
                            throwable.printStackTrace();
                        }
                    }
                });
    }
}
