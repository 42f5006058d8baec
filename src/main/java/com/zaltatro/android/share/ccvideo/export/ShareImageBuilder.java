/*
 * Builds a shareable poster image for a song video and writes it as a JPEG to a fixed storage
 * path. Each public chain is an RxJava pipeline: it optionally fetches author info, loads the
 * cover with Glide, gets a QR bitmap (a shortened share link encoded with ZXing, or a mini-program
 * code from the server), inflates and draws a layout, then saves the result. Work moves between
 * threads: network and QR steps on the io scheduler, Glide and view drawing on the main thread,
 * and the file write back on io. The fields cache links, bitmaps and the author across calls.
 * Build the instance, subscribe to createShareImage or createShareImageWithAuthor, read
 * getImageSize after success, and call release when finished.
 */
package com.zaltatro.android.share.ccvideo.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.zaltatro.android.app.eq.util.EqItemStore;
import com.zaltatro.android.share.ccvideo.entity.AuthorInfo;
import com.zaltatro.android.share.ccvideo.protocol.LongVideoAuthorRequest;
import com.zaltatro.android.share.ccvideo.protocol.MiniProQRCodeRequest;
import com.zaltatro.android.sharelyric.entity.MiniProQRCodeResult;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.useraccount.utils.UserAccountUrlUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.dto.sing.opus.ShortLinkData;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.link.ShareLinkBuilder;
import com.zaltatro.ktv.android.protocol.opus.ShortLinkProtocol;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Holds per-share state that the Rx steps read and write, so one instance should serve one song
 * share at a time.
 */
public class ShareImageBuilder {
    private Context context;
    /**
     * Width and height of the last saved image, written by the save steps just before saving;
     * stays {0, 0} until a non-null image reaches a save step.
     */
    private int[] imageSize = new int[2];
    /**
     * 1 selects the mini-program layout in composeShareImage, and any other value selects the link
     * layout; the constructor overwrites this default.
     */
    private int layoutType = 2;
    /**
     * Cached link QR code; getLinkQrBitmap returns it instead of encoding again, so it must be
     * cleared to force a new code.
     */
    private Bitmap linkQrBitmap;
    /**
     * Kept only so release can unsubscribe the link QR prefetch.
     */
    private Subscription linkSubscription;
    private Bitmap placeholderBitmap;
    /**
     * Set by the Glide callback in loadCoverImage; both layouts fall back to a placeholder when it
     * is null.
     */
    private Bitmap coverBitmap;
    /**
     * Cached mini-program QR code, filled by the prefetch, by the server response or by
     * getMiniProShareImage, and returned first by getMiniProQrBitmap.
     */
    private Bitmap miniProQrBitmap;
    /**
     * Kept only so release can unsubscribe the mini-program QR prefetch.
     */
    private Subscription miniProSubscription;
    private ShareSong song;
    /**
     * Holds the shortened link only; a raw link is never stored here, so a failed shortening is
     * retried on the next request.
     */
    private String shareLink;
    /**
     * Supplies the nickname shown on the poster; the author-fetching chains reset it first so a
     * previous author is not shown.
     */
    private AuthorInfo author;
    /**
     * Mini-program link cached once ShareLinkBuilder returns status 0 with a non-empty link.
     */
    private String miniProLink;

    /**
     * Only stores its arguments; no loading happens until a load or create method is subscribed.
     */
    public ShareImageBuilder(Context context, ShareSong song, int layoutType) {
        this.context = context;
        this.song = song;
        this.layoutType = layoutType;
    }

    /**
     * Prefetches the mini-program QR so that a later getMiniProQrBitmap call finds it in
     * miniProQrBitmap and skips the network; only onNext is handled, and errors are not consumed
     * here.
     */
    public void loadMiniProQrCode() {
        miniProSubscription = getMiniProQrBitmap(false).subscribe(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                setMiniProQrBitmap(bitmap);
            }

            public void setMiniProQrBitmap(Bitmap bitmap) {
                miniProQrBitmap = bitmap;
            }
        });
    }

    /**
     * Prefetches the link QR into linkQrBitmap, so getLinkShareImage can reuse it; only onNext is
     * handled.
     */
    public void loadLinkQrCode() {
        linkSubscription = getLinkQrBitmap(false).subscribe(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                setLinkQrBitmap(bitmap);
            }

            public void setLinkQrBitmap(Bitmap bitmap) {
                linkQrBitmap = bitmap;
            }
        });
    }

    /**
     * Emits exactly one Boolean per subscription: true when Glide delivered a bitmap, which is
     * stored in coverBitmap, and false when the bitmap is null or the load fails. The "" item is
     * only a trigger; observeOn moves the flatMap to the main thread, so the Glide request starts
     * there.
     */
    private Observable<Boolean> loadCoverImage(final String coverUrl) {
        return Observable.just("")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<String, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(String s) {
                        return loadCover(s);
                    }

                    public Observable<Boolean> loadCover(String s) {
                        return Observable.create(new Observable.OnSubscribe<Boolean>() {
                            @Override
                            public void call(Subscriber<? super Boolean> subscriber) {
                                subscribeCover(subscriber);
                            }

                            public void subscribeCover(final Subscriber<? super Boolean> subscriber) {
                                if (DebugLog.isDebug) {
                                    DebugLog.log("CCShareImage", "obtain cover coverUrl = " + coverUrl);
                                }
                                // Requests a 975 by 1440 bitmap and skips Glide's disk cache, so
                                // each call fetches the cover again.
                                Glide.with(context).load(coverUrl)
                                        .asBitmap()
                                        .placeholder(com.zaltatro.common.R.drawable.bg_player_cc_tab_empty)
                                        .override(975, 1440)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                                                onCoverLoaded(resource, animation);
                                            }

                                            public void onCoverLoaded(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                                                if (DebugLog.isDebug) {
                                                    DebugLog.log("CCShareImage", "obtain cover bitmap = " + bitmap);
                                                }
                                                // A non-null bitmap replaces coverBitmap; a null one
                                                // leaves any earlier cover in place but reports
                                                // false.
                                                if (bitmap != null) {
                                                    coverBitmap = bitmap;
                                                    subscriber.onNext(true);
                                                } else {
                                                    subscriber.onNext(false);
                                                }
                                                // Completing after the single item lets the flatMap
                                                // in the calling chain finish and move on.
                                                subscriber.onCompleted();
                                            }

                                            @Override
                                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                super.onLoadFailed(e, errorDrawable);
                                                if (DebugLog.isDebug) {
                                                    DebugLog.log("CCShareImage", "obtain cover fail");
                                                }
                                                // Failure is reported as false rather than onError,
                                                // so the chain continues;
                                                // getLinkShareImageWithAuthor then skips the QR
                                                // step, while the other chains ignore the flag.
                                                subscriber.onNext(false);
                                                subscriber.onCompleted();
                                            }
                                        });
                            }
                        });
                    }
                });
    }

    /**
     * Picks the chain by share type: 0 builds the mini-program image, 3, 4 or 5 build the link
     * image after fetching the author, and any other type emits true at once without building an
     * image. For example, shareType 4 runs getLinkShareImageWithAuthor with the same author id,
     * source, cover URL and origin.
     */
    public Observable<Boolean> createShareImage(int shareType, String authorId, final String source, String shortShareUrl, final String coverUrl, int ccVideoFrom) {
        if (shareType == 0) {
            return getMiniProShareImage(authorId, source, coverUrl, ccVideoFrom);
        } else if (shareType == 3 || shareType == 4 || shareType == 5) {
            return getLinkShareImageWithAuthor(authorId, source, coverUrl, ccVideoFrom);
        } else {
            return Observable.just(true);
        }
    }

    /**
     * Uses the caller's author instead of fetching one, then runs the link chain, which reuses any
     * cached link QR.
     */
    public Observable<Boolean> createShareImageWithAuthor(int shareType, final String coverUrl, AuthorInfo author) {
        this.author = author;
        return getLinkShareImage(coverUrl);
    }

    /**
     * Requests author info on the io scheduler and emits one item. A failed request emits null
     * rather than an error, so downstream steps still run and the poster is drawn without an
     * author name.
     */
    public Observable<AuthorInfo> fetchAuthorInfo(String authorId, final String source, final int ccVideoFrom) {
        return Observable.just(authorId)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<AuthorInfo>>() {
                    @Override
                    public Observable<AuthorInfo> call(String s) {
                        return fetchAuthor(s);
                    }

                    public Observable<AuthorInfo> fetchAuthor(final String authorId) {
                        return Observable.create(new Observable.OnSubscribe<AuthorInfo>() {
                            @Override
                            public void call(Subscriber<? super AuthorInfo> subscriber) {
                                subscribeAuthor(subscriber);
                            }

                            public void subscribeAuthor(final Subscriber<? super AuthorInfo> subscriber) {
                                // The callback bridges the request into the Observable, and each
                                // outcome ends with onCompleted so the flatMap can proceed.
                                new LongVideoAuthorRequest(KGCommonApplication.getContext()).requestAuthorInfo(authorId, source, ccVideoFrom, new DataCallback<AuthorInfo>(AuthorInfo.class) {
                                    @Override
                                    public void success(AuthorInfo result, long decodeTime) {
                                        deliver(result, decodeTime);
                                    }

                                    public void deliver(AuthorInfo result, long decodeTime) {
                                        subscriber.onNext(result);
                                        subscriber.onCompleted();
                                    }

                                    @Override
                                    public void fail(int errorCode, String errorMessage, ErrorType errorType) {
                                        subscriber.onNext(null);
                                        subscriber.onCompleted();
                                    }
                                });
                            }
                        });
                    }
                });
    }

    /**
     * Runs author fetch, cover load and mini-program QR in order, then composes on the main thread
     * and saves on io. It emits true only when a QR bitmap was obtained, composed and written; any
     * null along the way ends with false.
     */
    public Observable<Boolean> getMiniProShareImage(String authorId, final String source, final String coverUrl, int ccVideoFrom) {
        // Clears the previous author so a failed fetch leaves no stale nickname on the new image.
        this.author = null;
        return fetchAuthorInfo(authorId, source, ccVideoFrom).flatMap(new Func1<AuthorInfo, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(AuthorInfo authorInfo) {
                return setAuthor(authorInfo);
            }

            public Observable<Boolean> setAuthor(AuthorInfo result) {
                author = result;
                return loadCoverImage(coverUrl);
            }
        }).flatMap(new Func1<Boolean, Observable<Bitmap>>() {
            @Override
            public Observable<Bitmap> call(Boolean aBoolean) {
                return loadCoverBitmap(aBoolean);
            }

            // The cover flag is ignored, so a failed cover still yields an image; the layout then
            // shows its placeholder.
            public Observable<Bitmap> loadCoverBitmap(Boolean flag) {
                return getMiniProQrBitmap(false);
            }
        }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Bitmap, Bitmap>() {
            @Override
            public Bitmap call(Bitmap bitmap) {
                return composeMiniPro(bitmap);
            }

            // Runs on the main thread because of the preceding observeOn, which inflating and
            // drawing views needs; the QR is cached before composing.
            public Bitmap composeMiniPro(Bitmap qrBitmap) {
                miniProQrBitmap = qrBitmap;
                return composeShareImage(qrBitmap);
            }
        }).observeOn(Schedulers.io()).map(new Func1<Bitmap, Boolean>() {
            @Override
            public Boolean call(Bitmap bitmap) {
                return saveResult(bitmap);
            }

            // Runs on io. The size is read before saving because saveShareImage recycles the
            // bitmap; a null image skips the save and reports false.
            public Boolean saveResult(Bitmap shareImage) {
                boolean save = false;
                if (shareImage != null) {
                    imageSize[0] = shareImage.getWidth();
                    imageSize[1] = shareImage.getHeight();
                    save = saveShareImage(shareImage);
                }
                if (DebugLog.isDebug) {
                    DebugLog.log("CCShareImage", "getMiniProShareImage " + (save ? "success" : "fail"));
                }
                return save;
            }
        });
    }

    /**
     * Clears the cached QR and author so a new code and author are used; a cached short link in
     * shareLink is still reused. Unlike the other chains, a failed cover stops the QR step, and
     * the chain emits false.
     */
    public Observable<Boolean> getLinkShareImageWithAuthor(String authorId, final String source, final String coverUrl, int ccVideoFrom) {
        linkQrBitmap = null;
        author = null;
        return fetchAuthorInfo(authorId, source, ccVideoFrom).flatMap(new Func1<AuthorInfo, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(AuthorInfo authorInfo) {
                return setAuthor(authorInfo);
            }

            public Observable<Boolean> setAuthor(final AuthorInfo result) {
                author = result;
                return loadCoverImage(coverUrl);
            }
        }).flatMap(new Func1<Boolean, Observable<Bitmap>>() {
            @Override
            public Observable<Bitmap> call(Boolean aBoolean) {
                return loadCoverBitmap(aBoolean);
            }

            // A false flag sends a null bitmap on, which composeLink passes through as null and
            // saveResult turns into false.
            public Observable<Bitmap> loadCoverBitmap(Boolean flag) {
                if (flag) {
                    return getLinkQrBitmap(false);
                }
                return Observable.just((Bitmap) null);
            }
        }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Bitmap, Bitmap>() {
            @Override
            public Bitmap call(Bitmap bitmap) {
                return composeLink(bitmap);
            }

            // Stores and composes only a real QR bitmap; a null one ends as a null image.
            public Bitmap composeLink(Bitmap qrBitmap) {
                if (qrBitmap != null) {
                    linkQrBitmap = qrBitmap;
                    return composeShareImage(qrBitmap);
                }
                return null;
            }
        }).observeOn(Schedulers.io()).map(new Func1<Bitmap, Boolean>() {
            @Override
            public Boolean call(Bitmap bitmap) {
                return saveResult(bitmap);
            }

            // Same size capture and save as the mini-program chain, for the link poster.
            public Boolean saveResult(Bitmap shareImage) {
                boolean save = false;
                if (shareImage != null) {
                    imageSize[0] = shareImage.getWidth();
                    imageSize[1] = shareImage.getHeight();
                    save = saveShareImage(shareImage);
                }
                if (DebugLog.isDebug) {
                    DebugLog.log("CCShareImage", "getLinkShareImage " + (save ? "success" : "fail"));
                }
                return save;
            }
        });
    }

    /**
     * Keeps the current author and any cached link QR, loads the cover, then composes on the main
     * thread and saves on io; a failed cover does not stop it.
     */
    public Observable<Boolean> getLinkShareImage(final String coverUrl) {
        return loadCoverImage(coverUrl).flatMap(new Func1<Boolean, Observable<Bitmap>>() {
            @Override
            public Observable<Bitmap> call(Boolean aBoolean) {
                return loadCoverBitmap(aBoolean);
            }

            public Observable<Bitmap> loadCoverBitmap(Boolean flag) {
                // The cover flag is ignored here; composeShareImage draws the layout's fallback
                // cover when coverBitmap is null.
                return getLinkQrBitmap(false);
            }
        }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Bitmap, Bitmap>() {
            @Override
            public Bitmap call(Bitmap bitmap) {
                return composeLink(bitmap);
            }

            public Bitmap composeLink(Bitmap qrBitmap) {
                // A null QR is stored as null and makes composeShareImage return null, so the
                // chain emits false.
                linkQrBitmap = qrBitmap;
                return composeShareImage(qrBitmap);
            }
        }).observeOn(Schedulers.io()).map(new Func1<Bitmap, Boolean>() {
            @Override
            public Boolean call(Bitmap bitmap) {
                return saveResult(bitmap);
            }

            // Reads width and height first, since the save recycles the bitmap.
            public Boolean saveResult(Bitmap shareImage) {
                boolean save = false;
                if (shareImage != null) {
                    imageSize[0] = shareImage.getWidth();
                    imageSize[1] = shareImage.getHeight();
                    save = saveShareImage(shareImage);
                }
                if (DebugLog.isDebug) {
                    DebugLog.log("CCShareImage", "getLinkShareImage " + (save ? "success" : "fail"));
                }
                return save;
            }
        });
    }

    /**
     * Writes the bitmap as JPEG at quality 50 to the fixed share-image path and returns what
     * compress reported. Any throwable is logged and gives false; the stream is closed on both
     * paths, and the input bitmap is recycled after a compress call, so callers must not use it
     * afterwards.
     */
    private boolean saveShareImage(Bitmap shareImage) {
        if (DebugLog.isDebug) {
            DebugLog.log("CCShareImage", "saveShareImage bitmap = " + shareImage);
        }
        FileOutputStream fileOutputStream = null;
        boolean saved = false;

        try {
            // Creates the parent directories and removes an old file first, so the new image
            // replaces it.
            File file = new LocalFile(StoragePaths.ccVideoShareImage);
            FileUtils2.createParentDirs(file);
            if (file.exists()) {
                FileUtils2.deleteFile(file, 0);
            }

            fileOutputStream = new FileOutputStream(StoragePaths.ccVideoShareImage);
            boolean compressed = shareImage.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
            // Recycling frees the pixel memory right after encoding; width and height were read by
            // the caller beforehand.
            shareImage.recycle();
            saved = compressed;
        } catch (Throwable e) {
            try {
                if (DebugLog.isDebug) {
                    DebugLog.log("CCShareImage", "saveShareImage fail");
                }
                System.out.println("创建图片---->出现异常");
                DebugLog.printException(e);
            } finally {
                // On failure the stream is closed here, and the early return skips the normal
                // close below.
                CursorUtils.closeQuietly(fileOutputStream);
            }
            saved = false;
            return saved;
        }
        CursorUtils.closeQuietly(fileOutputStream);

        return saved;
    }

    /**
     * Returns null for a null QR, which callers turn into a failed save. Otherwise it builds the
     * layout chosen by layoutType, which arrives already measured and laid out, and draws it into
     * a new ARGB_8888 bitmap of the measured size.
     */
    private Bitmap composeShareImage(Bitmap qrBitmap) {
        View layout = null;
        if (qrBitmap == null) {
            return null;
        }
        if (layoutType == 1) {
            layout = createMiniProView(qrBitmap);
        } else {
            layout = createLinkView(qrBitmap);
        }
        // The measured width and height come from the measure call in the create view methods;
        // without it they would be zero and createBitmap would fail.
        Bitmap viewBitmap = Bitmap.createBitmap(layout.getMeasuredWidth(), layout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(viewBitmap);
        layout.draw(canvas);
        return viewBitmap;
    }

    /**
     * Fills the mini-program layout from coverBitmap, song, QR and author, then measures and lays
     * it out for off-screen drawing. The placeholder view is only made invisible when a cover
     * exists, so it keeps its space, and the author row is shown only when a nickname exists;
     * otherwise its layout default stays.
     */
    private View createMiniProView(Bitmap qrBitmap) {
        View resultLayout = LayoutInflater.from(KGCommonApplication.getContext()).inflate(com.zaltatro.android.remix.R.layout.cj0, null);
        ImageView albumImgView = (ImageView) resultLayout.findViewById(com.zaltatro.android.remix.R.id.m84);
        TextView songNameText = (TextView) resultLayout.findViewById(com.zaltatro.android.remix.R.id.m8f);
        TextView singerNameText = (TextView) resultLayout.findViewById(com.zaltatro.android.remix.R.id.m8h);
        ImageView longPressQrCode = (ImageView) resultLayout.findViewById(com.zaltatro.android.remix.R.id.m8j);
        View authorbg = resultLayout.findViewById(com.zaltatro.android.remix.R.id.m8d);
        TextView authorName = (TextView) resultLayout.findViewById(com.zaltatro.android.remix.R.id.m8e);
        View placeholder = resultLayout.findViewById(com.zaltatro.android.remix.R.id.f_0);

        if (coverBitmap != null) {
            albumImgView.setImageBitmap(coverBitmap);
            placeholder.setVisibility(View.INVISIBLE);
        } else {
            placeholder.setVisibility(View.VISIBLE);
        }
        //歌曲名
        if (song != null && !TextUtils.isEmpty(song.songName)) {
            songNameText.setText(song.songName);
        } else {
            songNameText.setText("");
        }
        //歌手名
        if (song != null && !TextUtils.isEmpty(song.singerName)) {
            singerNameText.setText(song.singerName);
        } else {
            singerNameText.setText("");
        }
        //二维码
        if (qrBitmap != null) {
            longPressQrCode.setImageBitmap(qrBitmap);
        }
        //主播信息
        if (author != null && !TextUtils.isEmpty(author.nickName)) {
            authorbg.setVisibility(View.VISIBLE);
            authorName.setText(author.nickName);
        }

        // UNSPECIFIED lets the layout take its natural size, and the layout call then positions
        // the children; drawing without it would put every child at zero size.
        resultLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        if (DebugLog.isDebug) {
            DebugLog.log("CCShareImage", "after measurePlayerLayout width = " + resultLayout.getMeasuredWidth() + " height = " + resultLayout.getMeasuredHeight());
        }
        resultLayout.layout(0, 0, resultLayout.getMeasuredWidth(), resultLayout.getMeasuredHeight());
        return resultLayout;
    }

    /**
     * Fills the link layout the same way, falling back to the same drawable that Glide used as its
     * placeholder. Without a nickname the author row is made invisible, keeping its space so the
     * layout does not shift.
     */
    private View createLinkView(Bitmap qrBitmap) {
        View resultLayout = LayoutInflater.from(KGCommonApplication.getContext()).inflate(com.zaltatro.android.remix.R.layout.ciz, null);
        ImageView mAlbumImgView = (ImageView) resultLayout.findViewById(com.zaltatro.android.remix.R.id.m84);
        TextView mSongNameText = (TextView) resultLayout.findViewById(com.zaltatro.android.remix.R.id.m86);
        TextView mSingerNameText = (TextView) resultLayout.findViewById(com.zaltatro.android.remix.R.id.m89);
        View mAuthorbg = resultLayout.findViewById(com.zaltatro.android.remix.R.id.m88);
        TextView mAuthorName = (TextView) resultLayout.findViewById(com.zaltatro.android.remix.R.id.m8_);
        ImageView mLongPressQrCode = (ImageView) resultLayout.findViewById(com.zaltatro.android.remix.R.id.m8a);

        if (coverBitmap != null) {
            mAlbumImgView.setImageBitmap(coverBitmap);
        } else {
            mAlbumImgView.setImageResource(com.zaltatro.common.R.drawable.bg_player_cc_tab_empty);
        }

        //歌曲名
        if (song != null && !TextUtils.isEmpty(song.songName)) {
            mSongNameText.setText(song.songName);
        } else {
            mSongNameText.setText("");
        }
        //歌手名
        if (song != null && !TextUtils.isEmpty(song.singerName)) {
            mSingerNameText.setText(song.singerName);
        } else {
            mSingerNameText.setText("");
        }
        //主播名
        if (author != null && !TextUtils.isEmpty(author.nickName)) {
            mAuthorName.setText(author.nickName);
            mAuthorbg.setVisibility(View.VISIBLE);
        } else {
            mAuthorName.setText("");
            mAuthorbg.setVisibility(View.INVISIBLE);
        }
        //二维码
        if (qrBitmap != null) {
            mLongPressQrCode.setImageBitmap(qrBitmap);
        }
        // Same measure and layout pass as the mini-program view, needed before composeShareImage
        // can size its bitmap.
        resultLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        if (DebugLog.isDebug) {
            DebugLog.log("CCShareImage", "after measureOtherLayout width = " + resultLayout.getMeasuredWidth() + " height = " + resultLayout.getMeasuredHeight());
        }
        resultLayout.layout(0, 0, resultLayout.getMeasuredWidth(), resultLayout.getMeasuredHeight());
        return resultLayout;
    }

    /**
     * 生成分享链接二维码
     */
    public Observable<Bitmap> getLinkQrBitmap(final boolean radiusBg) {
        // Both steps run on the io scheduler. First it resolves the link: the cached short link,
        // otherwise a raw link from buildShareUrl sent to the shortening protocol, with the raw
        // link used when shortening yields nothing. Then it returns linkQrBitmap when cached, or
        // encodes the link with createQrBitmap.
        return Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        return loadShareUrl(s);
                    }

                    public String loadShareUrl(String s) {
                        if (!TextUtils.isEmpty(shareLink)) {
                            return shareLink;
                        }

                        String rawLink = buildShareUrl();
                        if (DebugLog.isDebug) {
                            DebugLog.log("CCShareImage", "orignal link = " + rawLink);
                        }
                        ShortLinkProtocol shortUrlProtocol = new ShortLinkProtocol(KGCommonApplication.getContext());
                        ShortLinkData shortLinkData = shortUrlProtocol.shortenUrl(rawLink);
                        // Only a non-empty shortened result is cached, so an empty reply falls
                        // back to the raw link and is retried on the next call.
                        if (shortLinkData != null && !TextUtils.isEmpty(shortLinkData.getData())) {
                            shareLink = shortLinkData.getData();
                            return shareLink;
                        }
                        return rawLink;
                    }
                }).map(new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String shareLink) {
                        return makeLinkQrBitmap(shareLink);
                    }

                    public Bitmap makeLinkQrBitmap(String shareLink) {
                        if (DebugLog.isDebug) {
                            DebugLog.log("CCShareImage", "obtain sharelink = " + shareLink + "  mLinkQRCodeBitmap = " + linkQrBitmap);
                        }
                        // A cached bitmap wins over encoding, so callers clear linkQrBitmap when
                        // they need a code for a new link.
                        if (linkQrBitmap != null) {
                            return linkQrBitmap;
                        }
                        Bitmap qrBitmap = createQrBitmap(shareLink, radiusBg);
                        if (DebugLog.isDebug) {
                            DebugLog.log("CCShareImage", "obtain sharelink qrbitmap= " + qrBitmap);
                        }
                        return qrBitmap;
                    }
                });
    }

    /**
     * Puts hash, mixid and song into a JSON object and adds lvidstr and firstVideoId only when
     * they are non-empty; for example, an empty longVideoIdStr leaves that key out. The JSON text
     * is encoded with EncodeUtils and appended as the json query parameter of a fixed page
     * address; a JSONException is printed and the partly built object is still used.
     */
    private String buildShareUrl() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hash", song.hashValue);
            jsonObject.put("mixid", song.mixId);
            jsonObject.put("song", song.displayName);
            if (!TextUtils.isEmpty(song.longVideoIdStr)) {
                jsonObject.put("lvidstr", song.longVideoIdStr);
            }
            if (!TextUtils.isEmpty(song.firstVideoId)) {
                jsonObject.put("firstVideoId", song.firstVideoId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json_string = "&json=" + EncodeUtils.encode(jsonObject.toString());
        return "https://activity.example/vo-activity/index.html?type=1&target=app" + json_string;
    }

    /**
     * 下载小程序二维码
     */
    private Observable<Bitmap> getMiniProQrBitmap(final boolean radiusBg) {
        // Runs on the io scheduler. It first resolves a mini-program link through
        // ShareLinkBuilder, caching it on success and giving null otherwise. It then returns the
        // cached bitmap, or tries a server-made code when mixId is positive, or encodes the link
        // itself; a null or empty link yields a null bitmap.
        return Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        return loadMiniProLink(s);
                    }

                    public String loadMiniProLink(String s) {
                        if (!TextUtils.isEmpty(miniProLink)) {
                            return miniProLink;
                        }
                        if (song != null) {
                            ShareLinkBuilder linkBuilder = new ShareLinkBuilder();
                            // The song name is encoded before being passed, alongside the hash,
                            // extra parameter, a fixed channel name and the current user id.
                            ShareLinkBuilder.ShareParam shareParam = linkBuilder.buildShareLink(EncodeUtils.encode(song.displayName), song.hashValue, song.extraParam, "wechat_group", CurrentUserIdProvider.getUserId());
                            if (shareParam.status == 0 && !TextUtils.isEmpty(shareParam.link)) {
                                miniProLink = shareParam.link;
                                return miniProLink;
                            }
                        }
                        return null;
                    }
                }).map(new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String link) {
                        return makeMiniProQrBitmap(link);
                    }

                    public Bitmap makeMiniProQrBitmap(String link) {
                        if (DebugLog.isDebug) {
                            DebugLog.log("CCShareImage", "orignal minipro link = " + link + "  mMiniProQRCodeBitmap = " + miniProQrBitmap);
                        }

                        if (miniProQrBitmap != null) {
                            return miniProQrBitmap;
                        }
                        if (!TextUtils.isEmpty(link)) {
                            // Only songs with a positive mixId ask the server for a code; others
                            // go straight to local encoding of the link.
                            if (song.mixId > 0) {
                                MiniProQRCodeRequest request = new MiniProQRCodeRequest(song.mixId + "", song.longVideoIdStr, song.firstVideoId);
                                request.requestQrCode()
                                        .subscribe(new Action1<MiniProQRCodeResult>() {
                                            @Override
                                            public void call(MiniProQRCodeResult miniProQRCodeResult) {
                                                deliverMiniProQrCode(miniProQRCodeResult);
                                            }

                                            public void deliverMiniProQrCode(MiniProQRCodeResult result) {
                                                if (result != null && !TextUtils.isEmpty(result.getPicbin())) {
                                                    String base64 = result.getPicbin();
                                                    // The payload may come with a data-URI prefix; for
                                                    // example, in "data:image/png;base64,AAAA" the
                                                    // marker starts at index 14, and adding its 8
                                                    // characters gives 22, where the payload begins.
                                                    int index = base64.indexOf(";base64,");
                                                    if (index >= 0) {
                                                        index += 8;
                                                        base64 = base64.substring(index, base64.length());
                                                    }
                                                    // The payload is turned into bytes and decoded by
                                                    // BitmapFactory, which leaves miniProQrBitmap null
                                                    // when the bytes are not an image.
                                                    byte[] bytes = UserAccountUrlUtils.decode(base64);
                                                    miniProQrBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                                }
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                printError(throwable);
                                            }

                                            public void printError(Throwable throwable) {
                                                throwable.printStackTrace();
                                            }
                                        });
                                // The server code is used only if the request's callback has
                                // stored it by this point; otherwise the method falls through to
                                // encoding the link locally.
                                if (miniProQrBitmap != null) {
                                    if (DebugLog.isDebug) {
                                        DebugLog.log("CCShareImage", "obtain minipro bitmap = " + miniProQrBitmap);
                                    }

                                    return miniProQrBitmap;
                                }
                            }
                            // Local fallback: encodes the mini-program link itself as a QR code.
                            Bitmap qrBitmap = createQrBitmap(link, radiusBg);
                            if (DebugLog.isDebug) {
                                DebugLog.log("CCShareImage", "obtain minipro by link bitmap = " + miniProQrBitmap);
                            }
                            return qrBitmap;
                        }
                        return null;
                    }
                });
    }


    /**
     * 生成二维码
     */
    public Bitmap createQrBitmap(String link, boolean radiusBg) {
        // Encodes the link with ZXing into a square of 54 dp converted to pixels, so a density of
        // 3.0 gives 162 px, with UTF-8 text, a one-module margin and error correction level H.
        // Each module becomes the foreground or background color from resources, and the result
        // goes through EqItemStore.drawQrBackground with the radiusBg flag. Any exception during
        // encoding or drawing returns null.
        Context context = KGCommonApplication.getContext();
        int resultColor = context.getResources().getColor(com.zaltatro.common.R.color.kg_share_lyric_portrait_qr_force);
        int bgColor = context.getResources().getColor(com.zaltatro.common.R.color.kg_share_lyric_portrait_qr_bg);
        int qrSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, context.getResources().getDisplayMetrics());
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 1);
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix matrix = (new QRCodeWriter()).encode(link, BarcodeFormat.QR_CODE, qrSize, qrSize, hints);
            int[] pixels = new int[qrSize * qrSize];

            // Fills pixels row by row: index y * qrSize + x, so with qrSize 162 the module at x 5,
            // y 2 lands at index 329.
            for (int y = 0; y < qrSize; ++y) {
                for (int x = 0; x < qrSize; ++x) {
                    if (matrix.get(x, y)) {
                        pixels[y * qrSize + x] = resultColor;
                    } else {
                        pixels[y * qrSize + x] = bgColor;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(qrSize, qrSize, Bitmap.Config.ARGB_8888);
            // A stride of qrSize copies each row of the array into one row of the bitmap.
            bitmap.setPixels(pixels, 0, qrSize, 0, 0, qrSize, qrSize);
            Bitmap modified = EqItemStore.drawQrBackground(bitmap, resultColor, radiusBg);
            // The source bitmap is recycled and the helper's returned bitmap is what callers
            // receive.
            bitmap.recycle();
            bitmap = modified;
            return bitmap;

        } catch (Exception e) {
            DebugLog.printException(e);
            return null;
        }
    }

    /**
     * Returns the field itself, filled by the last save step; it reads {0, 0} before any
     * successful compose.
     */
    public int[] getImageSize() {
        return imageSize;
    }

    /**
     * Prefers the cached short link; otherwise builds the raw link without shortening it or using
     * the network.
     */
    public String getShareLink() {
        if (!TextUtils.isEmpty(shareLink)) {
            return shareLink;
        }
        return buildShareUrl();
    }

    /**
     * Cancels both prefetch subscriptions and recycles and clears every held bitmap, so later
     * calls rebuild them. The Observables returned by the create methods are not tracked here, so
     * their subscribers must unsubscribe on their own.
     */
    public void release() {
        SubscriptionUtils.unsubscribe(miniProSubscription);
        SubscriptionUtils.unsubscribe(linkSubscription);
        if (placeholderBitmap != null) {
            placeholderBitmap.recycle();
            placeholderBitmap = null;
        }
        if (coverBitmap != null) {
            coverBitmap.recycle();
            coverBitmap = null;
        }
        if (miniProQrBitmap != null) {
            miniProQrBitmap.recycle();
            miniProQrBitmap = null;
        }
        if (linkQrBitmap != null) {
            linkQrBitmap.recycle();
            linkQrBitmap = null;
        }
    }
}
