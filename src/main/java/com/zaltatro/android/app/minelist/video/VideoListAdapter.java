/*
 * Backs a list of video cards built either from a flow list of video beans or from a list of MV
 * entries, preferring the flow list whenever it has items. Each card gets a half-screen-width 16:9
 * cover slot, text lines and a more-button that opens a shared menu dialog. In upload mode
 * (viewMode 0) the card also shows a publish or review status and the menu is shorter. Covers load
 * through Glide, tagged with their URL so that late results for a reused row are dropped. Covers
 * far from 16:9 get a blurred copy, computed on an io thread, behind them. initMoreDialog must run
 * before any more-button is tapped, and the tapped item stays readable through getSelectedItem.
 */
package com.zaltatro.android.app.minelist.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 视频列表adapter
 */
public class VideoListAdapter extends BaseAdapter {

    /**
     * Click handler shared by every row root. It reads the item from the root's tag, which getView
     * sets just before attaching it.
     */
    private View.OnClickListener itemClickListener;
    private Context context;
    private List<BaseFlowBean> flowList;
    private List<MV> mvList;
    private ListMoreDialog.ListMoreAdapter moreDialogAdapter;
    private ListMoreDialog moreDialog;
    /**
     * Item whose more-button was tapped last, kept so the menu click handler can fetch it through
     * getSelectedItem after the dialog closes.
     */
    private Object selectedItem;
    /**
     * One params object is computed once and shared by the cover and blur views of every row, so
     * all covers have the same size.
     */
    private RelativeLayout.LayoutParams coverParams;
    /** 0:上传模式 */
    private int viewMode;
    /** 是上传列表模式 */
    private boolean isUploadMode() {
        return viewMode == 0;
    }

    VideoListAdapter(Context context, int viewMode) {
        this.context = context;
        this.viewMode = viewMode;
        // Half of the screen width left after 40dp. With a 1080px screen and dip2px(40) returning
        // 120, this gives (1080-120)/2 = 480px wide and 480*9/16 = 270px high.
        int coverWidth = (DisplayUtils.getScreenWidth(this.context) - DisplayUtils.dip2px(40.0f)) / 2;
        int coverHeight = coverWidth * 9 / 16;
        coverParams = new RelativeLayout.LayoutParams(coverWidth, coverHeight);
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Must be called before any more-button click, because showMoreDialog uses both fields without
     * a null check.
     */
    void initMoreDialog(ListMoreDialog.MenuItemClickListener menuItemClickListener) {
        moreDialogAdapter = new ListMoreDialog.ListMoreAdapter(menuItemClickListener);
        moreDialog = new ListMoreDialog(context, moreDialogAdapter);
    }

    /** 列表初始化调用接口 */
    public void setFlowList(List<BaseFlowBean> flowList) {
        this.flowList = flowList;
    }

    /** 加载更多的调用接口 */
    void addFlowList(List<BaseFlowBean> flowList) {
        // An empty or null page is ignored, so the current list is kept.
        if (CollectionUtils.isEmpty(flowList)) {
            return;
        }

        // With nothing loaded yet, the passed list object itself is adopted, so later pages are
        // appended into that same object.
        if (CollectionUtils.isEmpty(this.flowList)) {
            this.flowList = flowList;
            return;
        }

        this.flowList.addAll(flowList);
    }

    public List<BaseFlowBean> getFlowList() {
        return flowList;
    }

    void setMvList(List<MV> mvList) {
        this.mvList = mvList;
    }

    /** 加载更多的调用接口 */
    void addMvList(List<MV> mvList) {
        // Same rules as addFlowList, applied to the MV list.
        if (CollectionUtils.isEmpty(mvList)) {
            return;
        }

        if (CollectionUtils.isEmpty(this.mvList)) {
            this.mvList = mvList;
            return;
        }

        this.mvList.addAll(mvList);
    }

    public List<MV> getMvList() {
        return mvList;
    }

    @Override
    public int getCount() {
        // The flow list wins. The MV list is counted only while the flow list is null or empty,
        // and getItem follows the same choice so positions match.
        if (CollectionUtils.isNotEmpty(flowList)) {
            return flowList.size();
        }

        if (CollectionUtils.isNotEmpty(mvList)) {
            return mvList.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (CollectionUtils.isNotEmpty(flowList)) {
            return flowList.get(position);
        }
        if (CollectionUtils.isNotEmpty(mvList)) {
            return mvList.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Children are looked up once per inflated view and cached in a ViewHolder stored as
            // the view's tag. Recycled views reuse it below.
            convertView = LayoutInflater.from(context).inflate(R.layout.aqd, null);
            holder = new ViewHolder();
            holder.root = convertView.findViewById(R.id.hya);
            holder.coverImage = convertView.findViewById(R.id.hyc);
            holder.titleText = convertView.findViewById(R.id.hye);
            holder.subtitleText = convertView.findViewById(R.id.hyg);
            holder.authorText = convertView.findViewById(R.id.hyi);
            holder.toggleButton = convertView.findViewById(R.id.hyh);
            holder.blurBackground = convertView.findViewById(R.id.hyb);
            // The scale type is set only when the view is inflated. viewMode never changes after
            // construction, so reused views keep the right value.
            holder.coverImage.setScaleType(isUploadMode() ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP);

            // 发布状态相关view
            holder.uploadContainer = convertView.findViewById(R.id.hyj);
            holder.uploadIcon = convertView.findViewById(R.id.hyk);
            holder.statusText = convertView.findViewById(R.id.hyl);
            holder.failIcon = convertView.findViewById(R.id.hym);

            holder.toggleButton.setColorAlpha(0.6f);
            holder.toggleButton.setPressAlpha(0.3f);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.coverImage.setLayoutParams(coverParams);
        holder.blurBackground.setLayoutParams(coverParams);

        String cover = "";
        String bottomText = "";
        String author = "";
        Object item = null;

        // A flow item is read as a VideoBean, while an MV item takes its texts from genre and song
        // name, prefixed with "by ". If neither matches, the cover, texts and author all stay
        // empty.
        if (getItem(position) instanceof BaseFlowBean) {
            item = getItem(position);
            VideoBean videoBean = (VideoBean) getItem(position);
            cover = videoBean.coverUrl;
            bottomText = videoBean.title;
            long count = videoBean.count;
            author = videoBean.author;
        } else if (getItem(position) instanceof MV) {
            item = getItem(position);
            MV mv = (MV) getItem(position);
            cover = mv.getCoverUrl();
            bottomText = mv.getGenre();
            long count = !TextUtils.isEmpty(mv.getExtraInfo()) ? Long.parseLong(mv.getExtraInfo()) : 0;
            author = "by " + mv.getSongName();
        }

        // The URL is turned into a resized-image URL before loading. The arguments 2 and false are
        // passed through as they stand.
        cover = DisplayUtils.getResizedImageUrl(context, cover, 2, false);
        loadCover(cover, holder);

        holder.subtitleText.setText(bottomText);

        // The author line shows only outside upload mode and only when there is an author.
        holder.authorText.setVisibility(!TextUtils.isEmpty(author) && !isUploadMode() ? View.VISIBLE : View.GONE);
        holder.authorText.setText(author);

        // Upload mode expects every item to be a VideoBean. Items already on the server show their
        // review state from check_status, while local items show their upload state from
        // uploadStatus.
        if (isUploadMode()) {
            // 上传模式, 有发布状态
            holder.uploadContainer.setVisibility(View.VISIBLE);
            VideoBean bean = (VideoBean) getItem(position);
            if (bean.isNetBean) {
                holder.uploadIcon.setVisibility(View.GONE);
                holder.failIcon.setVisibility(View.GONE);
                // Codes 0 and 1 both show the pending-review text, 2 shows published and 3 shows
                // the failure icon with a rejected text. Any other code leaves the status text
                // from the previous binding of this row.
                if (bean.check_status == 0) {
                    DebugLog.logDebug("dev-ugc","setUploadStatus SUCCESS");
                    holder.statusText.setText("审核中...");
                } else if (bean.check_status == 1) {
                    //待审核
                    holder.statusText.setText("审核中...");
                } else if (bean.check_status == 2) {
                    //审核成功
                    holder.statusText.setText("已发布");
                } else if (bean.check_status == 3) {
                    //审核失败
                    holder.failIcon.setVisibility(View.VISIBLE);
                    holder.statusText.setText("审核未通过");
                }
            } else {
                holder.uploadIcon.setVisibility(View.GONE);
                holder.failIcon.setVisibility(View.GONE);
                //发布成功
                if (bean.uploadStatus == 3) {
                    DebugLog.logDebug("dev-ugc","setUploadStatus SUCCESS");
                    bean.isNetBean = true;
                    holder.statusText.setText("审核中...");
                }
                else if (bean.uploadStatus == 2 || bean.uploadStatus == 4) {
                    holder.statusText.setText("发布中");
                }
                //发布失败
                else if (bean.uploadStatus == 1) {
                    holder.uploadIcon.clearAnimation();
                    holder.failIcon.setVisibility(View.VISIBLE);
                    holder.statusText.setText("发布失败");
                }
            }
        } else {
            holder.uploadContainer.setVisibility(View.GONE);
        }

        holder.toggleButton.setVisibility(View.VISIBLE);

        // The loop values are copied into finals so the click listener sees this binding's item
        // and texts rather than a later rebinding's.
        final Object finalItem = item;
        final String finalAuthor = author;
        final ViewHolder finalHolder = holder;
        final String finalBottomText = bottomText;
        holder.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A failure in click tracking is swallowed so that it can't stop the dialog
                    // from opening.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignore) { }

                showMoreDialog(v);
            }

            private void showMoreDialog(View v) {
                // Stored before showing the dialog so a menu choice applies to this row's item.
                selectedItem = finalItem;

                moreDialogAdapter.setMenu(createMenu(context, finalItem));
                moreDialogAdapter.notifyDataSetChanged();
                if (!TextUtils.isEmpty(finalAuthor)) {
                    moreDialog.setSubTitleText(finalAuthor);
                } else {
                    // Without an author, as in upload mode, the dialog subtitle falls back to the
                    // row's current status text.
                    moreDialog.setSubTitleText(finalHolder.statusText.getText());
                }
                moreDialog.setTitleText(finalBottomText);
                moreDialog.show();
            }
        });
        // The item is stored on the root under a keyed tag, so the shared itemClickListener can
        // tell which row was tapped.
        holder.root.setTag(R.id.a0p, item);
        holder.root.setOnClickListener(itemClickListener);
        return convertView;
    }

    private Menu createMenu(Context context, Object data) {
        // Returns null when no Menu could be created, and that null is passed straight to the
        // dialog adapter.
        Menu menu = DataChecks.newMenu(context);
        if (menu == null) {
            return null;
        }

        if (isUploadMode()) {
            // Menu order starts at 1. A failed local upload gets a re-upload entry first, pushing
            // the remaining entry to order 2.
            int order = 1;

            if (data instanceof VideoBean) {
                VideoBean bean = (VideoBean) data;
                if (!bean.isNetBean && bean.uploadStatus == 1) {
                    // 上传失败的才有重新上传
                    menu.add(Menu.NONE, com.zaltatro.common.R.id.pop_rightmenu_reupload, order++, com.zaltatro.common.R
                            .string.pop_rightmenu_reupload).setIcon(R.drawable.c7);
                }
            }
            menu.add(Menu.NONE, R.id.cz3, order, R.string.c9p).setIcon(R.drawable.bt);
        } else {
            // 其他需要分享收藏的列表
            menu.add(Menu.NONE, R.id.cz4, 1, R.string.c9q).setIcon(R.drawable.bu);
            menu.add(Menu.NONE, R.id.czr, 2, R.string.c_f).setIcon(R.drawable.ca);
            menu.add(Menu.NONE, R.id.cz3, 3, R.string.c9p).setIcon(R.drawable.bt);
        }

        return menu;
    }

    Object getSelectedItem() {
        return selectedItem;
    }

    private void loadCover(final String url, final ViewHolder holder) {
        // The placeholder is shown only when the row is being reused for a different URL.
        // Rebinding the same URL keeps the current image and doesn't flicker.
        if (holder.coverImage.getTag() instanceof String) {
            if (!TextUtils.equals((String) holder.coverImage.getTag(), url)) {
                holder.coverImage.setImageResource(com.zaltatro.common.R.drawable.kg_video_list_default_cover);
            }
        }
        // The URL tag marks which request this row currently wants. Both the Glide callback and
        // the blur step compare against it before drawing.
        holder.coverImage.setTag(url);
        holder.blurBackground.setTag(url);

        com.bumptech.glide.Glide.with(context).load(url).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation animation) {
                setCover((Bitmap) resource, animation);
            }

            public void setCover(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }

                // A result for a URL the row no longer shows is dropped, so a reused row doesn't
                // get another item's cover.
                if (holder.coverImage.getTag() instanceof String) {
                    if (!TextUtils.equals((String) holder.coverImage.getTag(), url)) {
                        return;
                    }
                }
                // For example, 640x360 gives 1.78, which is within 0.2 of 16:9, so the blur is
                // hidden. 500x500 gives 1.0, 0.78 away, so the blur is shown.
                float whRate = (float) bitmap.getWidth() / bitmap.getHeight();
                holder.coverImage.setImageBitmap(bitmap);
                // 非 16:9 的封面加模糊背景
                if (Math.abs(whRate - 1.7777778f) > 0.2f) {
                    holder.blurBackground.setVisibility(View.VISIBLE);
                    applyBlurBackground(bitmap, holder.blurBackground);
                } else {
                    // INVISIBLE rather than GONE, so the view keeps its place in the layout.
                    holder.blurBackground.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                holder.coverImage.setImageResource(com.zaltatro.common.R.drawable.kg_video_list_default_cover);
            }
        });
    }

    private void applyBlurBackground(final Bitmap source, final ImageView view) {
        // The tag captured now is compared by identity when the blur arrives. A new loadCover call
        // on this view sets a new tag object and cancels the display.
        final Object requestTag = view.getTag();
        rx.Observable.just(source).subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object bitmap) {
                return blurBitmap((Bitmap) bitmap);
            }

            public Bitmap blurBitmap(final Bitmap bitmap) {
                // The source is shrunk to one eighth per side before blurring with radius 15. For
                // example, 640x360 becomes 80x45, which keeps the blur cheap on the io thread.
                return BlurUtils.blur(KGApplication.getContext(), Bitmap.createScaledBitmap(source, bitmap.getWidth()
                        / 8, bitmap.getHeight() / 8, true), 15);
            }
        }).filter(new rx.functions.Func1() {
            @Override
            public Object call(Object bitmap) {
                return isUsable((Bitmap) bitmap);
            }

            public Boolean isUsable(Bitmap bitmap) {
                // Null or recycled results are filtered out before they reach the main thread.
                return bitmap != null && !bitmap.isRecycled();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object bitmap) {
                showBlur((Bitmap) bitmap);
            }

            public void showBlur(final Bitmap bitmap) {
                if (view.getTag() != requestTag) {
                    return;
                }
                view.setImageBitmap(bitmap);
            }
        }, new rx.functions.Action1() {
            @Override
            public void call(Object throwable) {
                logError((Throwable) throwable);
            }

            public void logError(Throwable e) {
                // Blur errors are printed only in debug builds and are otherwise ignored, which
                // leaves the blur view's previous image.
                if (DebugLog.isDebug) {
                    e.printStackTrace();
                }
            }
        });
    }

    private class ViewHolder {
        ImageView coverImage;
        TextView titleText;
        TextView subtitleText;
        TextView authorText;
        SongItemToggleBtn toggleButton;
        ImageView blurBackground;

        View root;

        View uploadContainer;
        ImageView uploadIcon;
        TextView statusText;
        View failIcon;
    }
}
