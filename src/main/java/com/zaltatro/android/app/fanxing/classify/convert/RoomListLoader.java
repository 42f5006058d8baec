/*
 * Starts paged room-list requests for several sections (choice groups, categories, red-packet
 * square, live voice) and a red-packet count lookup, and hands each result to a Handler as a
 * message code. A busy flag per section drops a new request while one of the same kind is in
 * flight, and each success or failure callback clears it again. nextPageIndex is a row offset
 * shared by the choice and voice loaders. A first-page choice request resets it to 0, and each
 * successful group list stores the server's pcFromIndex for the next page.
 */
package com.zaltatro.android.app.fanxing.classify.convert;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.classify.entity.SGroupRoomList;
import com.zaltatro.android.app.fanxing.classify.request.ClassifyRoomListRequest;
import com.zaltatro.android.app.fanxing.classify.request.GroupRoomListRequest;
import com.zaltatro.android.app.fanxing.classify.request.RedPacketCountRequest;
import com.zaltatro.android.app.fanxing.classify.request.RedPacketSquareRequest;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.category.entity.HomeListProtocolEntity;
import com.zaltatro.fanxing.category.entity.LoadCategoryBO;
import com.zaltatro.fanxing.category.homelist2.HomeListRequest;
import com.zaltatro.fanxing.livehall.logic.ResultCallback;
import com.zaltatro.fanxing.livehall.logic.datahelper.BaseDataHelper;
import com.zaltatro.fanxing.media.request.MediaRequest;
import com.zaltatro.fanxing.pro.imp.SRoomRedSquareList;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.fanxing.util.FxLog;
import com.zaltatro.fanxing.util.LocationHelper;

import org.json.JSONObject;

/**
 * 房间列表数据加载器
 * 负责各子模块的分页请求发起与结果回调（精选/分类/红包广场/语音）
 */
public class RoomListLoader extends BaseDataHelper {

    private static final String TAG = RoomListLoader.class.getSimpleName();
    /**
     * Shared by loadChoiceTypePage and both live voice loaders, so at most one of those three can
     * be started until a callback clears it.
     */
    private boolean isChoiceLoading=false;
    private boolean isRedSquareLoading=false;
    private boolean isCategoryLoading=false;
    /**
     * Row offset sent with the next group request; it is set from pcFromIndex on success and reset
     * to 0 on page 1 in the choice loaders.
     */
    private int nextPageIndex;

    private Handler handler;
    private Context context;

    public RoomListLoader(Context context , Handler handler){
        this.handler = handler;
        this.context = context;
    }

    public void loadChoicePage(int page, int rid){
        FxLog.info(TAG, "choice page:" + page + "  typeId:" + rid);

        // Page 1 starts from row 0; later pages continue from the offset the previous response
        // returned.
        if (page == 1) {
            nextPageIndex = 0;
        }
        GroupRoomListRequest request = new GroupRoomListRequest(context);
        RoomListCallback callback = new RoomListCallback(rid);
        // No busy check here, so the request always goes out; RoomListCallback posts the result
        // with arg1 set to rid.
        request.requestGroupRoomList(page, 80, rid, nextPageIndex, callback);
    }

    /**
     * Builds a group request without sending it: page is passed to setSortMode and the row offset
     * is the current nextPageIndex.
     */
    public MediaRequest createChoiceRequest(int page) {
        GroupRoomListRequest request = new GroupRoomListRequest(KGApplication.getContext());
        request.setSortMode(page);
        request.setRowOffset(nextPageIndex);
        return request;
    }

    public MediaRequest createCategoryRequest(LoadCategoryBO bo) {
        HomeListRequest request = new HomeListRequest(KGApplication.getContext(), bo);
        return request;
    }



    public void loadChoiceTypePage(int page, int rid, final int cid){
        FxLog.info(TAG, "choice page:" + page + "  typeId:" + rid);

        if(isChoiceLoading ){
            return;
        }
        isChoiceLoading = true;
        if (page == 1) {
            nextPageIndex = 0;
        }
        GroupRoomListRequest request = new GroupRoomListRequest(context);

        request.requestGroupRoomList(page, 80, rid, nextPageIndex, new ResultCallback<SGroupRoomList>() {
            @Override
            public void onSuccess(SGroupRoomList roomList) {
                nextPageIndex = roomList.pcFromIndex;
                isChoiceLoading = false;
                FxLog.d("roomdev","choiceType success");

                // Reports the list under code 260, passing cid along.
                sendResult(handler, roomList, 0, cid, 260);
            }

            @Override
            public void onFail(int i, String s) {
                // Failure only clears the flag; no message is sent for this page.
                isChoiceLoading = false;
            }
        });


    }

    /**
     * 分类分页
     */
    public void loadCategoryPage(int page , LoadCategoryBO bo){
        // A second call while a category page is loading is dropped, not queued.
        if(isCategoryLoading){
            return;
        }
        isCategoryLoading = true;
        DebugLog.debug("kgdev" , "requestPage" + page);
        HomeListRequest request = (HomeListRequest)createCategoryRequest(bo);
        request.loadPage(page ,-1, new HomeListRequest.HomeListCallback() {
            @Override
            public void onListLoaded(HomeListProtocolEntity lists) {
                isCategoryLoading = false;
                // A null body is handled as failure 2001, which clears the flag and sends code 336
                // like any other failure.
                if(lists == null){
                    this.onFail(2001,"数据异常");
                    return;
                }

                sendResult(handler, lists, 329);
            }

            @Override
            public void onFail(int code, String msg) {
                isCategoryLoading = false;
                sendResult(handler, null, 336);
            }
        });
    }

    /************************ 直播语音 *********************************/

    public void loadLiveVoicePage(int page){
        FxLog.info(TAG, "live voice page:" + page);
        if(isChoiceLoading ){
            return;
        }

        isChoiceLoading = true;

        ClassifyRoomListRequest request = new ClassifyRoomListRequest(context);
        // -1 as the request type ends up in arg1 of the success message for this path.
        RoomListCallback callback = new RoomListCallback(-1);
        request.requestGroupRooms(page, 80,callback);

    }

    public void loadLiveVoiceTypePage(int page, final int cid){
        FxLog.info(TAG, "live voice page:" + page);
        if(isChoiceLoading ){
            return;
        }

        isChoiceLoading = true;

        ClassifyRoomListRequest request = new ClassifyRoomListRequest(context);
        request.requestGroupRooms(page, 80, new ResultCallback<SGroupRoomList>() {
            @Override
            public void onSuccess(SGroupRoomList roomList) {
                // Same bookkeeping as loadChoiceTypePage: store the next offset, clear the shared
                // flag, post under 260 with cid.
                nextPageIndex = roomList.pcFromIndex;
                isChoiceLoading = false;
                sendResult(handler , roomList , 0 , cid , 260);
            }

            @Override
            public void onFail(int i, String s) {
                isChoiceLoading = false;
            }
        });

    }

    /**
     * Matches the 80 rows requested per page by the choice and live voice loaders; the red-packet
     * square asks for 50.
     */
    public int getPageSize(){
        return 80;
    }

    /************************ result callback *********************************/
    private class RoomListCallback implements ResultCallback<SGroupRoomList> {

        /**
         * Copied into arg1 of the success message.
         */
        private int requestType = -1;

        public RoomListCallback(int requestType){
            this.requestType = requestType;
        }

        @Override
        public void onSuccess(SGroupRoomList obj) {
            nextPageIndex = obj.pcFromIndex;
            isChoiceLoading = false;

            FxLog.d("roomdev","choiceType success");

            // Message.obtain takes a pooled message; the handler receives the list in obj and
            // requestType in arg1 under what 260.
            Message message = Message.obtain();
            message.obj = obj;
            message.arg1 = requestType;
            message.what  = 260;
            handler.sendMessage(message);
        }

        @Override
        public void onFail(int i, String s) {
            isChoiceLoading = false;

            FxLog.d("roomdev","choiceType fail");

            Message message = Message.obtain();
            // arg1 carries the raw error code, while what maps 1111016 to itself, 1100008 to 26
            // and any other code to 261. Example: error 500 gives what 261 with arg1 500.
            message.arg1 = i;
            if(i == 1111016){
                message.what = 1111016;
            }else if(i == 1100008){
                message.what = 26;
            }else{
                message.what = 261;
            }
            handler.sendMessage(message);

        }
    }

    /************************ 红包广场 *********************************/
    public void loadRedSquarePage(Context context , final int page){

        if(isRedSquareLoading){
            return;
        }
        isRedSquareLoading = true;
        // City code, latitude and longitude are read from LocationHelper after init and sent along
        // with the page and a page size of 50.
        LocationHelper.init(context);
        String cityCode = LocationHelper.getGaodeCode();
        LocationHelper.init(context);
        double lat = LocationHelper.getLatitude();
        LocationHelper.init(context);
        double lon = LocationHelper.getLongitude();

        RedPacketSquareRequest redPacketSquareRequest = new RedPacketSquareRequest(context);
        redPacketSquareRequest.requestRedPacketSquare(cityCode ,lat ,lon , page , 50 ,new RedPacketSquareRequest.RedPacketSquareCallback(){

            @Override
            public void onFail(Integer integer, String s) {
                isRedSquareLoading = false;
                sendResult(handler, null, 322);
            }

            @Override
            public void onSuccess(SRoomRedSquareList data, long time) {
                isRedSquareLoading = false;
                // A null body goes through onFail, which clears the flag and sends code 322.
                if(data == null){
                    this.onFail(2001,"数据异常");
                    return;
                }else{
                    // Stamps the requested page on the result and copies each room's liveStatus
                    // into status before posting it under code 321.
                    data.page = page;
                    if(data.getList() != null){
                        for (RoomInfo info: data.getList()){
                            info.status = info.liveStatus;
                        }
                    }
                    sendResult(handler, data, 321);
                }
            }

        });
    }

    /************************ 语音房红包信息 *********************************/
    public void loadVoiceRedPacket(Context context , long roomSourceId) {
        // No busy flag: every call sends its own request.
        RedPacketCountRequest request = new RedPacketCountRequest(context);
        request.requestRedPacketCount(roomSourceId, new RedPacketCountRequest.RedPacketCountCallback(){
            @Override
            public void onSuccess(String data, long timestamp) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Missing num or luckyNum fields default to 0; a body with only num set to 3
                    // yields num 3 and luckyNum 0. Any parse error sends code 324, the same as a
                    // request failure.
                    int num = jsonObject.optInt("num", 0);
                    int luckyNum = jsonObject.optInt("luckyNum", 0);
                    sendResult(handler, timestamp, num, luckyNum, 323);
                } catch (Exception e) {
                    sendResult(handler, null, 324);
                }
            }

            @Override
            public void onFail(Integer errorCode, String msg) {
                sendResult(handler, null, 324);
            }
        });
    }


}
