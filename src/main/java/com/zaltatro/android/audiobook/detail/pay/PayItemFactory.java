/*
 * Builds the ordered payment options from the pay parameters and checks the first one as the
 * default. Null parameters give null instead of a list.
 */
package com.zaltatro.android.audiobook.detail.pay;

import java.util.ArrayList;
import java.util.List;

import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.musicfees.task.ProgramPayParams;

public class PayItemFactory {

    public static List<ItemInfo> createPayItems(ProgramPayParams payParams){

        if(payParams == null){
            return null;
        }

        List<ItemInfo> result = new ArrayList<>();

        // The loop runs once, so each break ends option building early. VIP-free and free-to-play
        // gives [VIP]. VIP-free plus album purchase gives [VIP, ALBUM]. Otherwise the list is type
        // 1 (only when the funnel hash is valid), then type 2 and COUPON.
        do{
            if(payParams.isVipFree()){
                result.add(new ItemInfo(ItemInfo.VIP));
                if(payParams.isFreeToPlay()){//不再添加其他支付方式
                    break;
                }
            }

            if(payParams.isNeedAlbumBuy()){
                ItemInfo itemInfo = new ItemInfo(ItemInfo.ALBUM);
                itemInfo.setAmount(payParams.getPrice());
                result.add(itemInfo);
                break;
            }

            if(!payParams.isNoValidFunnelHash()){
                ItemInfo itemInfo = new ItemInfo(ItemInfo.TIHUO);
                itemInfo.setAmount(payParams.getPrice());
                result.add(itemInfo);
            }
            result.add(new ItemInfo(ItemInfo.KUGOU_POINT));
            result.add(new ItemInfo(ItemInfo.COUPON));
        }while(false);

        if(CollectionUtils.isNotEmpty(result)){
            // When VIP is present it always comes first, so it becomes the default choice.
            result.get(0).setChecked(true);//设置默认选中项
        }
        return result;
    }
}
