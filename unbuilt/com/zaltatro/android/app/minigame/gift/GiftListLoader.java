package com.zaltatro.android.app.minigame.gift;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zaltatro.android.app.minigame.gift.api.GiftApi;
import com.zaltatro.android.app.minigame.gift.data.GiftListEntity;
import com.zaltatro.common.utils.DebugLog;

import rx.android.schedulers.AndroidSchedulers;
import rx.k;
import rx.schedulers.Schedulers;

/**
 * Fetches the gift list and reports the result to the given Handler as a Message. The message has
 * what 1 with the list data, or what 4 with an error text.
 */
public class GiftListLoader {
    private int queueLimit = 100;
    private Handler handler;
    private Context context;

    public GiftListLoader(Handler animQueue, Context context) {
        this.handler = animQueue;
        this.context = context;
    }

    public void loadGiftList() {
        GiftApi.getGiftList()
                .b(Schedulers.io())
                .a(AndroidSchedulers.mainThread())
                .b(new k() {
                                      @Override
                                      public void onCompleted() {
                                      }

                                      @Override
                                      public void onError(Throwable paramThrowable) {
                                          if (DebugLog.isLogEnabled()) {
                                              DebugLog.log("onError" + paramThrowable.getMessage());
                                          }
                                          // Request errors and null responses both send message 4
                                          // with the same user-facing text.
                                          GiftListLoader.this.postResult(4, "礼物面板加载失败,请稍后再试");
                                      }

                                      @Override
                                      public void onNext(Object o) {
                                          onGiftListLoaded((GiftListEntity) o);
                                      }

                                      public void onGiftListLoaded(GiftListEntity giftListEntity) {
                                          if (DebugLog.isLogEnabled()) {
                                              DebugLog.log("GiftListEntity giftListEntity" + giftListEntity);
                                          }
                                          if (giftListEntity != null) {
                                              GiftListLoader.this.postResult(1, giftListEntity.getData().getData());
                                          } else {
                                              GiftListLoader.this.postResult(4, "礼物面板加载失败,请稍后再试");
                                          }
                                      }
                                  }

                );
    }


    /**
     * The result is dropped silently when no handler was given.
     */
    private void postResult(int paramInt, Object paramObject) {
        if (this.handler != null) {
            Message.obtain(this.handler, paramInt, paramObject).sendToTarget();
        }
    }
}
