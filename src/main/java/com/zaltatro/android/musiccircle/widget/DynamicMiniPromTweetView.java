/*
 * Shows a promotion card with a name, a description and a cover image, and swallows taps on its
 * own background so they do not reach the parent. initView inflates the layout, then paints a
 * white pill behind the entry view and a translucent top-rounded panel behind bgView. setTweet
 * writes the text at once and shows a placeholder cover. It then loads the icon as a bitmap
 * through Glide. The async callbacks compare the tweet hash they captured with the field, so a
 * reused view ignores results meant for an earlier tweet. A non-empty icon URL is also loaded as a
 * blurred cover into badgeView.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.widget.CommonCornerLinearLayout;
import com.zaltatro.android.musiccircle.bean.DynamicMiniProTweet;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.MusicCircleBean;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.utils.UserCenterImageUtils;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DynamicMiniPromTweetView extends CommonCornerLinearLayout
{

    private TextView nameView;
    private TextView descView;

    private ImageView coverView;

    private ImageView badgeView;

    private ImageView bgView;

    /**
     * Async callbacks capture a copy of this value and drop their result if it has changed since,
     * meaning the view was rebound; two tweets with equal hash codes cannot be told apart.
     */
    private int tweetHash; //当前显示内容的hash值

    private TextView entryView;


    /**
     * Only the XML-inflation constructors exist, and both run initView so the child references are
     * set before any setter is called.
     */
    public DynamicMiniPromTweetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DynamicMiniPromTweetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the children become direct children of this layout; the
        // findViewById calls below depend on that.
        LayoutInflater.from(getContext()).inflate(R.layout.cnr,  this, true);
        badgeView=findViewById(R.id.mgd);
        bgView=findViewById(R.id.mge);
        coverView =  findViewById(R.id.mgf);
        nameView = findViewById(R.id.mgg);
        descView = findViewById(R.id.mgh);

        entryView=findViewById(R.id.mgi);

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.WHITE);
        shape.setCornerRadius(DisplayUtils.dip2px(13.0F));
        entryView.setBackground(shape);
        GradientDrawable bg=new GradientDrawable();
        int r = DisplayUtils.dip2px(6.0F);
        // The radii come in (x, y) pairs ordered top-left, top-right, bottom-right, bottom-left,
        // so only the top corners are rounded by 6dp; the alpha 0x4D is 77/255, about 30% black.
        bg.setCornerRadii(new float[]{r,r,r,r,0,0,0,0});
        bg.setColor(0x4D000000);
        bgView.setBackground(bg);

        //拦截点击，不向外传递
        setOnClickListener(new OnClickListener() {
            // Any listener, even an empty one, makes the view clickable, and that is what consumes
            // the tap.
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Replaces any listener set earlier on the entry view.
     */
    public void setOnMiniPromEntryClickListener(OnClickListener listener){
        entryView.setOnClickListener(listener);
    }

    /**
     * Both views share one listener and carry the same bean under tag h1n, so the listener can
     * read the item from whichever view was tapped.
     */
    public void setItemClickListener(OnClickListener listener, MusicCircleBean content){
        coverView.setOnClickListener(listener);
        bgView.setOnClickListener(listener);
        coverView.setTag(R.id.h1n,content);
        bgView.setTag(R.id.h1n,content);
    }

    /**
     * A null tweet changes nothing, so the previous content and hash stay, and any pending load
     * for the previous tweet still applies.
     */
    public void setTweet(DynamicMiniProTweet tweet){
        if(tweet==null)return;

        this.tweetHash=tweet.hashCode();
        // This final copy is what the anonymous callbacks compare against; the field itself moves
        // on with the next setTweet.
        final int hashSnapshot = tweetHash;

        nameView.setText(tweet.getName());

        // Null or empty descriptions fall back to a string resource.
        if (TextUtils.isEmpty(tweet.getDesc()))
            descView.setText(getContext().getString(R.string.b2n));
        else
            descView.setText(tweet.getDesc());

        // Reset synchronously so that a recycled view does not keep showing the previous tweet's
        // cover while the new one loads.
        coverView.setImageResource(R.drawable.dwp);


        final String iconUrl = tweet.getIcon();

        // The callbacks read the view through this reference and stop as soon as it has been
        // cleared.
        final WeakReference<DynamicMiniPromTweetView> viewRef =
                new WeakReference<DynamicMiniPromTweetView>(this);

        //加载封面，并生成模糊的背景图
        com.bumptech.glide.Glide.with(getContext()).load(iconUrl).asBitmap()
                .placeholder(R.drawable.dwp)
                .into(new com.bumptech.glide.request.target.SimpleTarget() {
                                      @Override
                                      public void onResourceReady(Object src, com.bumptech.glide.request.animation.GlideAnimation anim) {
                                          // The target is raw-typed, so the resource arrives as
                                          // Object and is cast back; asBitmap makes it a Bitmap.
                                          onBitmapLoaded((Bitmap) src, anim);
                                      }

                                      public void onBitmapLoaded(Bitmap source,
                                                                 com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                          DynamicMiniPromTweetView view = viewRef.get();
                                          if (view == null) return;
                                          //item已经复用, 不为当前tweet动态更新
                                          if (view.tweetHash != hashSnapshot) return;


                                          // On a null bitmap the placeholder stays.
                                          if(source!=null)
                                              view.coverView.setImageBitmap(source);

                                          // With a URL, the blurred image is fetched again by URL
                                          // through the helper and lands in badgeView, not bgView.
                                          if (!TextUtils.isEmpty(iconUrl)) {
                                              UserCenterImageUtils.loadBlurredCover(com.bumptech.glide.Glide.with(getContext()),
                                                      iconUrl,R.drawable.abc,view.badgeView);
                                          }
                                          else {
                                              // Without a URL, the decoded bitmap is blurred
                                              // instead: the first observeOn moves the map step
                                              // onto the io scheduler, and the second brings the
                                              // result back to the main thread.
                                              Observable.just(source)
                                                      .observeOn(Schedulers.io())
                                                      .map(new Func1<Bitmap, Bitmap>() {
                                                          @Override
                                                          public Bitmap call(Bitmap src) {
                                                              return blur(src);
                                                          }

                                                          public Bitmap blur(Bitmap src) {
                                                              try {
                                                                  // An OutOfMemoryError while blurring becomes a null
                                                                  // result instead of a crash, so the subscriber can
                                                                  // receive null.
                                                                  return BitmapUtil.blur(src, 20, false);
                                                              } catch (OutOfMemoryError oom) {
                                                                  return null;
                                                              }
                                                          }
                                                      })
                                                      .observeOn(AndroidSchedulers.mainThread())
                                                      .subscribe(new Action1<Bitmap>() {
                                                          @Override
                                                          public void call(Bitmap bitmap) {
                                                              onBlurred(bitmap);
                                                          }

                                                          public void onBlurred(Bitmap bitmap) {
                                                              DynamicMiniPromTweetView view = viewRef.get();
                                                              if (view == null) return;
                                                              //item已经复用, 不为当前tweet动态更新
                                                              if (view.tweetHash != hashSnapshot) return;
                                                          }
                                                      }, new Action1<Throwable>() {
                                                          @Override
                                                          public void call(Throwable throwable) {
                                                              onError(throwable);
                                                          }

                                                          // Errors from the blur chain are only logged;
                                                          // nothing on screen changes.
                                                          public void onError(Throwable e) {
                                                              DebugLog.e(e);
                                                          }
                                                      });
                                          }
                                      }
                                  }
                );
    }
}
