/*
 * Lets the user pick a crop ratio for one album photo and saves the crop through
 * AlbumDraftManager. onViewCreated reads the image index, binds the views, decodes the photo into
 * AlbumCropImageView and highlights the option matching the stored cover ratio. Each ratio tap
 * stores a new cover ratio on AlbumDraftManager, resizes the crop box and sets ratioChanged. The
 * confirm tap writes the crop config either to all images or to this one. saveCrop then renders
 * the crops on an IO thread and, back on the main thread, posts a RatioState event and closes the
 * page.
 */
package com.zaltatro.android.albumsquare.square.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.albumsquare.AlbumDraftManager;
import com.zaltatro.android.albumsquare.square.entity.AlbumImageEntry;
import com.zaltatro.android.albumsquare.square.event.RatioState;
import com.zaltatro.android.albumsquare.square.view.AlbumCropImageView;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.fanxing.util.ClickThrottle;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 840648911)
public class AlbumContentCropPhotoFragment extends AlbumContentSptFragment implements View.OnClickListener {
    private AlbumCropImageView cropView;
    private TextView originalText;
    private ImageView originalIcon;
    private TextView squareText;
    private ImageView squareIcon;
    private TextView ratio43Text;
    private ImageView ratio43IconView;
    private TextView ratio34Text;
    private ImageView ratio34Icon;
    private ImageView cropRatioIcon;
    private ImageView ratio43Icon;
    private LinearLayout ratioBar;
    private RelativeLayout topBar;
    /**
     * Width of the crop box, set in loadImage from the screen width via DisplayUtil.pxToDp minus
     * 36. Every ratio option derives the box height from it, so it stays 0 if loadImage returns
     * early.
     */
    private int cropSize;
    /**
     * Stays empty unless loadImage clamped the photo's ratio; the original-ratio option shows a
     * toast only when it holds text.
     */
    private String ratioHint = "";
    private int imageIndex;
    /**
     * Photo width divided by height, clamped to the range 0.75 to 2.0; the original-ratio option
     * uses this value.
     */
    private float aspectRatio;
    /**
     * Set by any ratio tap and never cleared in this class. It decides whether confirm applies the
     * config to all images and which render call saveCrop makes.
     */
    private boolean ratioChanged;
    /**
     * Carried in the RatioState event: true when only this image's config was applied, false when
     * the new ratio was applied to all images.
     */
    private boolean savedAsCopy;
    /**
     * Created in onFragmentInit and cleared in onDestroyView, so a render still running when the
     * view is destroyed is unsubscribed and its callbacks don't run against dead views.
     */
    protected SubscriptionManager2 subscriptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        this.subscriptions = SubscriptionManager2.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.imageIndex = getArguments().getInt("key_image_index");
        // Views are bound before loadImage and syncRatioSelection because both call into cropView
        // or the option views, and would hit null fields otherwise.
        initViews();
        loadImage();
        syncRatioSelection();
    }

    private void loadImage() {
        AlbumImageEntry entry = (AlbumImageEntry) getArguments().getParcelable("key_image_entry");
        getArguments().getBoolean("key_image_recover");
        // With no entry or no path, the crop view gets no drawable, and aspectRatio and cropSize
        // stay 0.
        if (entry == null) {
            return;
        }
        String im = entry.getPath();
        if (TextUtils.isEmpty(im)) {
            return;
        }
        // Only the image size is read here; a missing result or a zero dimension aborts with a
        // toast before any ratio is computed.
        BitmapFactory.Options options = BitmapUtils.getBitmapOptions(im);
        if (options == null || options.outWidth == 0 || options.outHeight == 0) {
            ToastUtils.show(getContext(), "图片格式出错");
            return;
        }
        // Example: 4000x1000 gives 4.0, clamped to 2.0 with hint g3; 1000x2000 gives 0.5, raised
        // to 0.75 with hint g4; 3000x2000 gives 1.5, kept as is, and ratioHint stays empty.
        this.aspectRatio = (float) options.outWidth / options.outHeight;
        // Clamp the original ratio to the supported range
        if (this.aspectRatio >= 2.0f) {
            this.aspectRatio = 2.0f;
            this.ratioHint = getResources().getString(R.string.g3);
        } else if (this.aspectRatio < 0.75f) {
            this.aspectRatio = 0.75f;
            this.ratioHint = getResources().getString(R.string.g4);
        }
        // Example: if pxToDp turns the screen width into 360, cropSize is 324.
        this.cropSize = DisplayUtil.pxToDp(getContext(), DisplayUtil.getScreenWidth(getContext())) - 36;
        // A cover ratio of 0 means none has been stored yet; any other value presets the crop view
        // before the drawable is set.
        if (AlbumDraftManager.getInstance().getCoverRatio() != 0.0f) {
            this.cropView.setAllRatio(AlbumDraftManager.getInstance().getCoverRatio());
        }
        // The saved crop rectangle is restored only when the entry has a config, the config has
        // bounds, and isRestoreRect is true.
        if (!(entry.getConfig() == null || entry.getConfig().getBounds() == null || !entry.isRestoreRect())) {
            this.cropView.setRecoverRect(entry.getConfig().getBounds());
        }
        Bitmap bmp = BitmapUtils.decodeBitmap(im, DisplayUtils.getScreenWidth(KGCommonApplication.getContext()), DisplayUtils.getScreenHeight(KGCommonApplication.getContext()), false);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bmp);
        this.cropView.setDrawable(drawable);
    }

    private void syncRatioSelection() {
        // Exact float equality works because onRatioClick stores these same literals. Any other
        // value, including 0 or a clamped original ratio, selects the original option. An original
        // ratio of exactly 1.0 stored through the original option shows square as selected.
        float ratio = AlbumDraftManager.getInstance().getCoverRatio();
        if (ratio == 1.0f) {
            selectSquareRatio();
        } else if (ratio == 1.3333334f) {
            select43Ratio();
        } else if (ratio == 0.75f) {
            select34Ratio();
        } else {
            selectOriginalRatio();
        }
    }

    private void initViews() {
        this.cropView = (AlbumCropImageView) findViewById(R.id.eub);
        this.originalText = (TextView) findViewById(R.id.eue);
        this.originalText.setOnClickListener(this);
        this.originalIcon = (ImageView) findViewById(R.id.eud);
        this.originalIcon.setOnClickListener(this);
        this.squareText = (TextView) findViewById(R.id.eui);
        this.squareText.setOnClickListener(this);
        this.squareIcon = (ImageView) findViewById(R.id.euh);
        this.squareIcon.setOnClickListener(this);
        this.ratio43Text = (TextView) findViewById(R.id.euk);
        this.ratio43Text.setOnClickListener(this);
        this.ratio43IconView = (ImageView) findViewById(R.id.euj);
        this.ratio43IconView.setOnClickListener(this);
        this.ratio34Text = (TextView) findViewById(R.id.eug);
        this.ratio34Text.setOnClickListener(this);
        this.ratio34Icon = (ImageView) findViewById(R.id.euf);
        this.ratio34Icon.setOnClickListener(this);
        this.cropRatioIcon = (ImageView) findViewById(R.id.eul);
        this.cropRatioIcon.setOnClickListener(this);
        this.ratio43Icon = (ImageView) findViewById(R.id.eum);
        this.ratio43Icon.setOnClickListener(this);
        this.topBar = (RelativeLayout) findViewById(R.id.eua);
        this.ratioBar = (LinearLayout) findViewById(R.id.euc);
        DisplayUtils.adjustForStatusBar(this.topBar, getContext());
    }

    /**
     * Each select method marks one option's text and icon as selected and clears the other three
     * pairs, so exactly one option appears chosen.
     */
    private void selectOriginalRatio() {
        this.originalText.setSelected(true);
        this.squareText.setSelected(false);
        this.ratio43Text.setSelected(false);
        this.ratio34Text.setSelected(false);
        this.originalIcon.setSelected(true);
        this.squareIcon.setSelected(false);
        this.ratio43IconView.setSelected(false);
        this.ratio34Icon.setSelected(false);
    }

    private void selectSquareRatio() {
        this.originalText.setSelected(false);
        this.squareText.setSelected(true);
        this.ratio43Text.setSelected(false);
        this.ratio34Text.setSelected(false);
        this.originalIcon.setSelected(false);
        this.squareIcon.setSelected(true);
        this.ratio43IconView.setSelected(false);
        this.ratio34Icon.setSelected(false);
    }

    private void select43Ratio() {
        this.originalText.setSelected(false);
        this.squareText.setSelected(false);
        this.ratio43Text.setSelected(true);
        this.ratio34Text.setSelected(false);
        this.originalIcon.setSelected(false);
        this.squareIcon.setSelected(false);
        this.ratio43IconView.setSelected(true);
        this.ratio34Icon.setSelected(false);
    }

    private void select34Ratio() {
        this.originalText.setSelected(false);
        this.squareText.setSelected(false);
        this.ratio43Text.setSelected(false);
        this.ratio34Text.setSelected(true);
        this.originalIcon.setSelected(false);
        this.squareIcon.setSelected(false);
        this.ratio43IconView.setSelected(false);
        this.ratio34Icon.setSelected(true);
    }

    public void onRatioClick(View v) {
        // Taps that ClickThrottle.isRapidTap(500) reports as rapid are dropped before any state
        // changes.
        if (ClickThrottle.isRapidTap(500)) {
            return;
        }
        // Each option's text and icon share a case. Every ratio case stores the cover ratio, sizes
        // the crop box to cropSize wide and cropSize divided by the ratio tall, and selects that
        // option. Example with cropSize 324: 3:4 gives 432 tall, square 324, 4:3 243, and an
        // original ratio of 1.5 gives 216.
        switch (v.getId()) {
            case R.id.eud:
            case R.id.eue:
                if (!TextUtils.isEmpty(this.ratioHint)) {
                    showToast(this.ratioHint);
                }
                AlbumDraftManager.getInstance().setCoverRatio(this.aspectRatio);
                // The cast truncates: cropSize 324 at ratio 1.7 gives 190.58, so the height is
                // 190.
                this.cropView.setCropSize(this.cropSize, (int) (this.cropSize / this.aspectRatio));
                this.ratioChanged = true;
                selectOriginalRatio();
                return;
            case R.id.euf:
            case R.id.eug:
                AlbumDraftManager.getInstance().setCoverRatio(0.75f);
                this.cropView.setCropSize(this.cropSize, (int) (this.cropSize / 0.75f));
                this.ratioChanged = true;
                select34Ratio();
                return;
            case R.id.euh:
            case R.id.eui:
                AlbumDraftManager.getInstance().setCoverRatio(1.0f);
                AlbumCropImageView albumCropImageView = this.cropView;
                int i = this.cropSize;
                albumCropImageView.setCropSize(i, i);
                this.ratioChanged = true;
                selectSquareRatio();
                return;
            case R.id.euj:
            case R.id.euk:
                AlbumDraftManager.getInstance().setCoverRatio(1.3333334f);
                int width = this.cropSize;
                // Integer math: 324 * 3 / 4 = 243. Multiplying first keeps the fraction until the
                // final division.
                int height2 = (width * 3) / 4;
                this.cropView.setCropSize(width, height2);
                this.ratioChanged = true;
                select43Ratio();
                return;
            case R.id.eul:
                // Closes the page without writing any config or rendering.
                finish();
                return;
            case R.id.eum:
                // After a ratio change, the config goes to every image and rendering starts from
                // imageIndex. Otherwise only this image's config is applied and rendered.
                if (this.ratioChanged) {
                    AlbumDraftManager.getInstance().applyConfigToAll(this.cropView.getCropConfig());
                    this.savedAsCopy = false;
                } else {
                    AlbumDraftManager.getInstance().applyConfig(this.cropView.getCropConfig(), this.imageIndex);
                    this.savedAsCopy = true;
                }
                saveCrop();
                return;
            default:
                return;
        }
    }

    private void saveCrop() {
        // The progress dialog is dismissed on both the success path and the error path below.
        showProgressDialog();
        // Observable.just("") only starts the chain. subscribeOn moves the rendering to an IO
        // thread, and its null result is passed downstream unchanged.
        this.subscriptions.add(Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, Object>() {
            @Override
            public Object call(String s) {
                if (AlbumContentCropPhotoFragment.this.ratioChanged) {
                    AlbumDraftManager.getInstance().renderCropBitmapsFrom(AlbumContentCropPhotoFragment.this.imageIndex);
                    return null;
                }
                AlbumDraftManager.getInstance().renderCrop(AlbumContentCropPhotoFragment.this.imageIndex);
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Object, Object>() {
            @Override
            public Object call(Object p) {
                // Runs on the main thread after rendering. The event carries the stored cover
                // ratio and savedAsCopy, and the page closes only after a successful render.
                EventBus.getDefault().post(new RatioState(AlbumDraftManager.getInstance().getCoverRatio(), AlbumContentCropPhotoFragment.this.savedAsCopy));
                AlbumContentCropPhotoFragment.this.dismissProgressDialog();
                AlbumContentCropPhotoFragment.this.finish();
                return null;
            }
        }).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure the page stays open with the chosen ratio still selected, and only a
                // toast is shown.
                DebugLog.logException(throwable);
                AlbumContentCropPhotoFragment.this.dismissProgressDialog();
                ToastUtils.show(AlbumContentCropPhotoFragment.this.getContext(), "暂不支持超大图片");
            }
        }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.subscriptions != null) {
            this.subscriptions.clear();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The light status bar is set in both resume callbacks, so it is reapplied whichever one
        // the host calls.
        StatusBarUtils.setLightStatusBar(getActivity(), true);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatusBarUtils.setLightStatusBar(getActivity(), true);
    }

    @Override
    public boolean canSlide() {
        return false;
    }

    @Override
    String getPageName() {
        return "图片裁剪页";
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Tracking failures are swallowed so they never stop the ratio handling that follows.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable th) {
        }
        onRatioClick(v);
    }
}
