/*
 * Drives a font list screen through FontListView. loadFontList and loadFont each request a
 * FontListResult from FontApi's two-argument fetchFonts on the io scheduler and deliver the result
 * to the view on the main thread. Each method has its own Subscription field, and a new call
 * unsubscribes the previous one of its kind. So only the latest list request and the latest
 * single-font request can reach the view. A reply counts only when it is non-null with errcode 0;
 * any other reply, and any error, goes to the view's failure callbacks. Lyric size changes are
 * stored in AudioEffectPreferences before the view is told.
 */
package com.zaltatro.android.app.player.font;

import com.zaltatro.android.app.player.domain.menu.font.api.FontRequestResult;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FontListPresenter {

    private FontListView view;
    /**
     * Held only so that the next loadFontList can cancel a list request that is still pending.
     */
    private Subscription listSubscription;
    private Subscription fontSubscription;

    public FontListPresenter(FontListView view) {
        this.view = view;
    }

    /**
     * Example: two calls in a row unsubscribe the first request, so only the second call's result
     * or error reaches the view.
     */
    public void loadFontList(int categoryId, int page) {
        // Unsubscribing drops a pending reply; if the earlier request already finished, it does
        // nothing.
        if (listSubscription != null) {
            listSubscription.unsubscribe();
        }
        listSubscription = FontApi.fetchFonts(categoryId, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FontListResult>() {
                    @Override
                    public void call(FontListResult result) {
                        onSuccess(result);
                    }

                    private void onSuccess(FontListResult result) {
                        // A non-zero errcode goes to onListFailed. Exceptions such as HTTP or
                        // parse errors come through the error action and go to onNetworkError
                        // instead.
                        if (result != null && result.getErrCode() == 0) {
                            view.onFontListLoaded(result);
                        } else {
                            view.onListFailed();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    private void onError(Throwable throwable) {
                        view.onNetworkError();
                    }
                });
    }

    public void loadFont(int id) {
        if (fontSubscription != null) {
            fontSubscription.unsubscribe();
        }
        // Asks for the font with authorId 0 and this font id, and turns the reply into one
        // FontsBean for the view.
        fontSubscription = FontApi.fetchFonts(0, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FontListResult>() {
                    @Override
                    public void call(FontListResult result) {
                        onSuccess(result);
                    }

                    private void onSuccess(FontListResult result) {
                        if (result != null && result.getErrCode() == 0) {
                            // toFontBean reads result.getData().get(0), so a successful reply must
                            // hold at least one item with a font_base.
                            FontRequestResult.DataBean.FontsBean bean = toFontBean(result);
                            view.onFontLoaded(bean);
                        } else {
                            view.onFontError();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    private void onError(Throwable throwable) {
                        // Only the throwable's message is passed on, and that message may be null.
                        view.onLoadError(throwable.getMessage());
                    }
                });
    }

    /**
     * Copies id, name, bid, size, img and payment from the first item's font_base. Fields not set
     * here, such as category, keep whatever a new FontsBean starts with.
     */
    private FontRequestResult.DataBean.FontsBean toFontBean(FontListResult result) {
        FontRequestResult.DataBean.FontsBean bean = new FontRequestResult.DataBean.FontsBean();
        bean.setId(result.getData().get(0).getFontBase().getId());
        bean.setName(result.getData().get(0).getFontBase().getName());
        bean.setBid(result.getData().get(0).getFontBase().getBid());
        bean.setSize(result.getData().get(0).getFontBase().getSize());
        bean.setImg(result.getData().get(0).getFontBase().getImg());
        bean.setPayment(result.getData().get(0).getFontBase().getPayment());
        return bean;
    }


    /** The user picked another lyric size (in dip): it is kept, and the page applies it. */
    public void onFontSizeChanged(int size) {
        com.zaltatro.common.prefs.AudioEffectPreferences.getInstance().setLyricTextSize(size);
        // The size is saved before the view is told, so a view that reads the preference sees the
        // new value.
        refreshFont(0, size);
    }

    /**
     * The lyric font is shown again at the size (in dip), after the font of the id (0: the one in
     * use) was applied.
     */
    public void refreshFont(int fontId, int size) {
        view.onFontSizeApplied(size);
    }

    /**
     * The list and single-font callbacks run on the main thread, because both chains observe on
     * AndroidSchedulers.mainThread(). onFontSizeApplied runs on the caller's thread, and its empty
     * default lets views ignore it.
     */
    public interface FontListView {
        /**
         * The list reply was null or had a non-zero errcode.
         */
        void onListFailed();

        /** The lyric text is to be shown at this size (in dip). */
        default void onFontSizeApplied(int size) {
        }

        /**
         * The list request ended with an exception rather than a reply.
         */
        void onNetworkError();

        void onFontListLoaded(FontListResult result);

        void onFontLoaded(FontRequestResult.DataBean.FontsBean result);

        /**
         * The single-font reply was null or had a non-zero errcode.
         */
        void onFontError();

        void onLoadError(String msg);
    }
}
