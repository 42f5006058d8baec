package com.zaltatro.framework.musicfees;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.entity.KuBiBuyInfo;
import com.zaltatro.framework.musicfees.vip.VipJumpEvent;
import com.zaltatro.framework.musicfees.vip.VipPageCloseEvent;
import com.zaltatro.framework.router.FragmentRouter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builder-style jump to the VIP page: create(), chain setters, then call jump(context).
 */
public class VipJumpUtils {
    /**
     * 获取整合类
     */
    public static VipJumpEntity create() {
        return new VipJumpEntity();
    }

    /**
     * 跳转
     *
     * @param context
     * @param entity
     */
    private static void jumpVip(Context context, VipJumpEntity entity) {
        // A caller-supplied intent is reused and only gets extras added. Without one, a new intent
        // names the target class by string.
        Intent intent = entity.getIntent();
        if (intent == null) {
            intent = new Intent();
            intent.setClassName(context, "com.zaltatro.android.useraccount.VIPInfoFragment");
        }

        // The entity travels as a Parcelable extra. Only the fields written in writeToParcel reach
        // the receiving side.
        intent.putExtra("vip_jump_entity", entity);
        intent.addFlags(entity.flags);
        if (entity.isNeedSetResult())
            intent.putExtra("need_return_result", true);
        // The router path passes only the extras, so the intent's component is not used. The event
        // bus path posts the whole intent.
        if (entity.isUseRouter()) {
            FragmentRouter.getInstance().navigate(context, "kugou@common@VIPInfoFragment", intent.getExtras());
        } else {
            // Nothing navigates unless a subscriber for VipJumpEvent is registered.
            de.greenrobot.event.EventBus.getDefault().post(new VipJumpEvent(context, intent));
        }
        if (DebugLog.isDebug)
            DebugLog.print("VipJumpUtils", "jumpVip---" + entity.toString());
    }


    /**
     * 实体
     */
    public static class VipJumpEntity implements Parcelable {
        /**
         * -1 means "not set" for funnelSourceId, openType, recPosition and titleBackgroundColor.
         * coinPrice uses -1f.
         */
        private int funnelSourceId = -1;//业务来源id(流程id)
        private String funnelHash;//业务来源hash
        private String funnelExtContent;//业务来源扩展信息
        private String extendSourceId;//流程扩展Id
        private KuBiBuyInfo kuBiBuyInfo;//酷币购买信息
        private String interceptDialogText;//拦截弹窗标题
        private String jumpUrl;//跳转url
        private String jumpTitle;//跳转标题
        private boolean isNewCpy = false;
        private int fromType = 1;//来源
        /**
         * setJumpUrl with a non-empty URL also changes this to 7.
         */
        private int openType = -1;// 跳转到哪个tab
        private String tab;//跳转到哪个子tab
        private int apmenterId;
        private String orderInfo;//订单明细
        private float coinPrice = -1f;//酷币价格
        private String songName;//歌曲名称
        private String songHash;//歌曲Hash
        private int chargeEnterId;//充值入口id
        private boolean isGradePage;//贵族充值页面
        private boolean isFullScreen;//是否全屏
        private boolean isShowLoading = true;
        private int titleBackgroundColor = -1;
        private VipPageCloseEvent vipPageCloseEvent;
        private int aliStatus;
        private int recPosition = -1;//从哪个推荐位进入
        private boolean needSetResult;//是否需要返回结果
        private boolean isUpdateVipInfo = true;//是否请求服务器更新vipInfo
        /**
         * Not parceled, so it is null on an entity read back from a parcel.
         */
        private Intent intent;//附加的intent，为空时新建
        /**
         * Not parceled, so it reads back as false. The same applies to skipAnimation.
         */
        private boolean useRouter;//是否使用路由跳转
        private int faceAuthType;//人脸识别业务类型
        private ParamKeyValue[] params;//透传参数
        /**
         * params is rebuilt from this list on every addParam. The list itself is not parceled.
         */
        private List<ParamKeyValue> paramList;//透传参数集合
        private boolean skipAnimation;
        private boolean isPayFirst = false;
        private boolean isLongAudio = false;
        private String specialId;

        /**
         * 是否优先充值
         */
        public boolean isPayFirst() {
            return isPayFirst;
        }

        /**
         * 是否优先充值
         */
        public VipJumpEntity setPayFirst(boolean payFirst) {
            isPayFirst = payFirst;
            return this;
        }

        /**
         * 是否长音频
         */
        public VipJumpEntity setLongAudio(boolean longAudio) {
            isLongAudio = longAudio;
            return this;
        }
        public boolean isLongAudio() {
            return isLongAudio;
        }
        /**
         * 是否跳过动画
         */
        public boolean isSkipAnimation() {
            return skipAnimation;
        }

        /**
         * 是否跳过动画
         *
         * @param skipAnimation
         */
        public VipJumpEntity setSkipAnimation(boolean skipAnimation) {
            this.skipAnimation = skipAnimation;
            return this;
        }

        /**
         * 获取参数
         */
        public ParamKeyValue[] getParams() {
            return params;
        }

        /**
         * 添加参数
         *
         * @param key
         * @param value
         */
        public VipJumpEntity addParam(String key, String value) {
            // A null or empty key is ignored, but a null value is kept. A repeated key is appended
            // as a new pair and does not replace the old one.
            if (TextUtils.isEmpty(key))
                return this;
            if (paramList == null)
                paramList = new ArrayList<ParamKeyValue>();
            paramList.add(new ParamKeyValue(key, value));
            if (paramList != null) {
                // The array is a fresh snapshot of the list. After three addParam calls it holds
                // three entries in call order. On an entity read from a parcel the list starts
                // empty, so the first addParam here replaces the restored params.
                params = new ParamKeyValue[paramList.size()];
                params = paramList.toArray(params);
            }
            return this;
        }

        public int getFunnelSourceId() {
            return funnelSourceId;
        }

        /**
         * 流程id
         *
         * @param funnelSourceId
         */
        public VipJumpEntity setFunnelSourceId(int funnelSourceId) {
            // -1 is ignored, so this setter can never return the field to its default once it is
            // set.
            if (funnelSourceId != -1) {
                this.funnelSourceId = funnelSourceId;
            }
            return this;
        }

        public String getSpecialId() {
            return specialId;
        }

        public VipJumpEntity setSpecialId(String specialId) {
            this.specialId = specialId;
            return this;
        }

        public String getFunnelHash() {
            return funnelHash;
        }

        /**
         * 流程Hash
         *
         * @param funnelHash
         */
        public VipJumpEntity setFunnelHash(String funnelHash) {
            // Null or empty input keeps the previous value, so this setter cannot clear the field.
            // The same rule holds for the other isEmpty-guarded setters.
            if (!TextUtils.isEmpty(funnelHash)) {
                this.funnelHash = funnelHash;
            }
            return this;
        }

        /**
         * 设置人脸识别交易type
         *
         * @param faceAuthType 人脸识别交易type
         */
        public VipJumpEntity setFaceAuthType(int faceAuthType) {
            this.faceAuthType = faceAuthType;
            return this;
        }

        /**
         * 获取人脸识别业务类型
         */
        public int getFaceAuthType() {
            return faceAuthType;
        }

        public String getFunnelExtContent() {
            return funnelExtContent;
        }

        /**
         * 流程扩展内容
         *
         * @param funnelExtContent
         */
        public VipJumpEntity setFunnelExtContent(String funnelExtContent) {
            if (!TextUtils.isEmpty(funnelExtContent)) {
                this.funnelExtContent = funnelExtContent;
            }
            return this;
        }

        public KuBiBuyInfo getKuBiBuyInfo() {
            return kuBiBuyInfo;
        }

        /**
         * 设置酷币购买信息
         *
         * @param kuBiBuyInfo
         */
        public VipJumpEntity setKuBiBuyInfo(KuBiBuyInfo kuBiBuyInfo) {
            this.kuBiBuyInfo = kuBiBuyInfo;
            return this;
        }

        public String getInterceptDialogText() {
            return interceptDialogText;
        }

        /**
         * 拦截页面提示内容
         *
         * @param interceptDialogText
         */
        public VipJumpEntity setInterceptDialogText(String interceptDialogText) {
            if (!TextUtils.isEmpty(interceptDialogText)) {
                this.interceptDialogText = interceptDialogText;
            }
            return this;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        /**
         * 跳转url
         *
         * @param jumpUrl
         */
        public VipJumpEntity setJumpUrl(String jumpUrl) {
            // A non-empty URL forces openType to 7. A setOpenType call made before this is
            // overwritten, and one made after it wins.
            if (!TextUtils.isEmpty(jumpUrl)) {
                this.jumpUrl = jumpUrl;
                openType = 7;
            }

            return this;
        }

        public String getJumpTitle() {
            return jumpTitle;
        }

        /**
         * 跳转标题
         *
         * @param jumpTitle
         */
        public VipJumpEntity setJumpTitle(String jumpTitle) {
            if (!TextUtils.isEmpty(jumpTitle)) {
                this.jumpTitle = jumpTitle;
            }
            return this;
        }

        public boolean isNewCpy() {
            return isNewCpy;
        }

        public VipJumpEntity setNewCpy(boolean isNewCpy) {
            this.isNewCpy = isNewCpy;
            return this;
        }

        public int getFromType() {
            return fromType;
        }

        /**
         * 页面跳转来源type
         *
         * @param fromType
         */
        public VipJumpEntity setFromType(int fromType) {
            this.fromType = fromType;
            return this;
        }

        public int getOpenType() {
            return openType;
        }

        /**
         * 直接跳转到指定的tab
         *
         * @param openType 跳转到指定Tab
         */
        public VipJumpEntity setOpenType(int openType) {
            this.openType = openType;
            return this;
        }

        public String getTab() {
            return tab;
        }

        /**
         * 子tab
         *
         * @param tab
         */
        public VipJumpEntity setTab(String tab) {
            this.tab = tab;
            return this;
        }

        public int getApmenterId() {
            return apmenterId;
        }

        public VipJumpEntity setApmenterId(int apmenterId) {
            this.apmenterId = apmenterId;
            return this;
        }

        public String getOrderInfo() {
            return orderInfo;
        }

        /**
         * 订单详情
         *
         * @param orderInfo
         */
        public VipJumpEntity setOrderInfo(String orderInfo) {
            this.orderInfo = orderInfo;
            return this;
        }

        public float getCoinPrice() {
            return coinPrice;
        }

        /**
         * 酷币价格
         *
         * @param coinPrice
         */
        public VipJumpEntity setCoinPrice(float coinPrice) {
            this.coinPrice = coinPrice;
            return this;
        }

        public String getSongName() {
            return songName;
        }

        /**
         * 歌名
         *
         * @param songName
         */
        public VipJumpEntity setSongName(String songName) {
            this.songName = songName;
            return this;
        }

        public String getSongHash() {
            return songHash;
        }

        /**
         * 歌曲hash
         *
         * @param songHash
         */
        public VipJumpEntity setSongHash(String songHash) {
            this.songHash = songHash;
            return this;
        }

        public int getChargeEnterId() {
            return chargeEnterId;
        }

        /**
         * 充值入口
         *
         * @param chargeEnterId
         */
        public VipJumpEntity setChargeEnterId(int chargeEnterId) {
            this.chargeEnterId = chargeEnterId;
            return this;
        }

        public boolean isGradePage() {
            return isGradePage;
        }

        /**
         * 贵族充值页面
         *
         * @param gradePage
         */
        public VipJumpEntity setGradePage(boolean gradePage) {
            isGradePage = gradePage;
            return this;
        }

        public boolean isFullScreen() {
            return isFullScreen;
        }

        /**
         * 是否全屏
         *
         * @param fullScreen
         */
        public VipJumpEntity setFullScreen(boolean fullScreen) {
            isFullScreen = fullScreen;
            return this;
        }

        public boolean isShowLoading() {
            return isShowLoading;
        }

        /**
         * 是否需要显示loading，默认为true
         *
         * @param showLoading
         */
        public VipJumpEntity setShowLoading(boolean showLoading) {
            this.isShowLoading = showLoading;
            return this;
        }

        public int getTitleBackgroundColor() {
            return titleBackgroundColor;
        }

        /**
         * 设置标题背景色，默认-1
         *
         * @param titleBackgroundColor
         */
        public VipJumpEntity setTitleBackgroundColor(int titleBackgroundColor) {
            this.titleBackgroundColor = titleBackgroundColor;
            return this;
        }

        public VipPageCloseEvent getVipPageCloseEvent() {
            return vipPageCloseEvent;
        }

        /**
         * vip购买页面关闭事件
         *
         * @param vipPageCloseEvent
         */
        public VipJumpEntity setVipPageCloseEvent(VipPageCloseEvent vipPageCloseEvent) {
            this.vipPageCloseEvent = vipPageCloseEvent;
            return this;
        }

        public int getAliStatus() {
            return aliStatus;
        }

        public VipJumpEntity setAliStatus(int aliStatus) {
            this.aliStatus = aliStatus;
            return this;
        }

        public int getRecPosition() {
            return recPosition;
        }

        /**
         * 从哪个推荐位进入
         *
         * @param recPosition
         */
        public VipJumpEntity setRecPosition(int recPosition) {
            // -1 is ignored and leaves the current value, default -1, in place.
            if (recPosition != -1) {
                this.recPosition = recPosition;
            }
            return this;
        }

        public boolean isNeedSetResult() {
            return needSetResult;
        }

        /**
         * 是否需要结果
         *
         * @param needSetResult
         */
        public VipJumpEntity setNeedSetResult(boolean needSetResult) {
            this.needSetResult = needSetResult;
            return this;
        }

        public boolean isUpdateVipInfo() {
            return isUpdateVipInfo;
        }

        /**
         * 是否需要重新请求服务器vipInfo
         *
         * @param updateVipInfo
         */
        public VipJumpEntity setUpdateVipInfo(boolean updateVipInfo) {
            this.isUpdateVipInfo = updateVipInfo;
            return this;
        }

        public Intent getIntent() {
            return intent;
        }

        /**
         * 附加的intent，为空时新建
         *
         * @param intent
         */
        public VipJumpEntity setIntent(Intent intent) {
            this.intent = intent;
            return this;
        }

        public boolean isUseRouter() {
            return useRouter;
        }

        /**
         * 是否使用路由跳转（否则通过事件总线跳转）
         *
         * @param useRouter
         */
        public VipJumpEntity setUseRouter(boolean useRouter) {
            this.useRouter = useRouter;
            return this;
        }

        public String getExtendSourceId() {
            return extendSourceId;
        }

        /**
         * 流程扩展id
         *
         * @param extendSourceId
         */
        public VipJumpEntity setExtendSourceId(String extendSourceId) {
            if (!TextUtils.isEmpty(extendSourceId)) {
                this.extendSourceId = extendSourceId;
            }
            return this;
        }

        /**
         * Entry point that runs the jump with this entity's current state.
         */
        public void jump(Context context) {
            VipJumpUtils.jumpVip(context, this);
        }

        // The same settings under the names the fee dialogs use. Those without a field of their
        // own travel to the VIP page as pass-through params.

        /** Opens the VIP page even for a user who is already a VIP (passed on as a param). */
        public VipJumpEntity setForceJump(boolean forceJump) {
            return addParam("force_jump", forceJump ? "1" : "0");
        }

        /** The server's jump description of the item (such as a VIP playlist's), passed on as a param. */
        public VipJumpEntity setJumpInfo(String jumpInfo) {
            return addParam("jump_info", jumpInfo);
        }

        /** The name of the place the jump starts from, passed on as a param. */
        public VipJumpEntity setSourceName(String sourceName) {
            return addParam("source_name", sourceName);
        }

        /** Lets the VIP page follow the jump description at once (passed on as a param). */
        public VipJumpEntity setAutoJump(boolean autoJump) {
            return addParam("auto_jump", autoJump ? "1" : "0");
        }

        /** The tab to open, by number: the same as {@link #setOpenType(int)}. */
        public VipJumpEntity setTab(int openType) {
            return setOpenType(openType);
        }

        public VipJumpEntity setJumpType(int openType) {
            return setOpenType(openType);
        }

        /** The page's source type: the same as {@link #setFromType(int)}. */
        public VipJumpEntity setType(int fromType) {
            return setFromType(fromType);
        }

        /** Intent flags the jump's intent gets (such as FLAG_ACTIVITY_NEW_TASK from outside an activity). */
        public VipJumpEntity setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        private int flags;

        /** The statistics key of the item being paid for: the funnel hash. */
        public VipJumpEntity setStatKey(String statKey) {
            return setFunnelHash(statKey);
        }

        /** The pay package's extra text: the funnel's extension content. */
        public VipJumpEntity setPayExtra(String payExtra) {
            return setFunnelExtContent(payExtra);
        }

        /** The product (funnel source) id the payment counts for. */
        public VipJumpEntity setProductId(int productId) {
            return setFunnelSourceId(productId);
        }

        public VipJumpEntity setForResult(boolean forResult) {
            return setNeedSetResult(forResult);
        }

        public VipJumpEntity setVip(boolean vip) {
            return addParam("vip", vip ? "1" : "0");
        }

        public VipJumpEntity setVipType(int vipType) {
            return addParam("vip_type", String.valueOf(vipType));
        }

        /** How the VIP page is to be paid for (such as 1 for a monthly package), passed on as a param. */
        public VipJumpEntity setPayMode(int payMode) {
            return addParam("pay_mode", String.valueOf(payMode));
        }

        public VipJumpEntity setPayType(int payType) {
            return setPayMode(payType);
        }

        /** The id of the place the payment starts from: the funnel source id. */
        public VipJumpEntity setSourceId(int sourceId) {
            return setFunnelSourceId(sourceId);
        }

        /** The hash of the item the payment starts from: the funnel hash. */
        public VipJumpEntity setHash(String hash) {
            return setFunnelHash(hash);
        }

        /** The global id of the playlist the payment starts from, passed on as a param. */
        public VipJumpEntity setGlobalCollectionId(String globalCollectionId) {
            return addParam("global_collection_id", globalCollectionId);
        }

        /** Whether the VIP page opens with its pay dialog up. */
        public VipJumpEntity setShowDialog(boolean showDialog) {
            return addParam("show_dialog", showDialog ? "1" : "0");
        }

        public VipJumpEntity setSourceFlag(int sourceFlag) {
            return addParam("source_flag", String.valueOf(sourceFlag));
        }

        /** The goods (such as a members-only lyric font) the membership is bought for. */
        public VipJumpEntity setBid(int bid) {
            return addParam("bid", String.valueOf(bid));
        }

        public VipJumpEntity setFrom(String from) {
            return addParam("from", from);
        }

        /** The same param given as a number. */
        public VipJumpEntity setFrom(int from) {
            return setFrom(String.valueOf(from));
        }

        public VipJumpEntity setPurchaseType(String purchaseType) {
            return addParam("purchase_type", purchaseType);
        }

        public VipJumpEntity setSource(String source) {
            return addParam("source", source);
        }

        public VipJumpEntity setRequestCode(int requestCode) {
            return addParam("request_code", String.valueOf(requestCode));
        }

        /** The texts (JSON) the VIP page shows instead of its own. */
        public VipJumpEntity setContent(String content) {
            return addParam("content", content);
        }

        public void start(Context context) {
            // A jump that needs a signed-in user opens the login page instead while there is none.
            if (needLogin && !UserPrefs.hasValidUser()) {
                KGSystemUtil.startLoginFragment(context, false, "VIP");
                return;
            }
            jump(context);
        }

        private boolean needLogin;

        /** Whether start asks the user to sign in first when no one is signed in. */
        public VipJumpEntity setNeedLogin(boolean needLogin) {
            this.needLogin = needLogin;
            return this;
        }

        public VipJumpEntity setSource(int source) {
            return setSource(String.valueOf(source));
        }

        /** The H5 page to open: the same as {@link #setJumpUrl(String)}. */
        public VipJumpEntity setUrl(String url) {
            return setJumpUrl(url);
        }

        public VipJumpEntity setTitle(String title) {
            return setJumpTitle(title);
        }

        /** Whether the page opened by the jump URL shows its title bar. */
        public VipJumpEntity setShowTitle(boolean showTitle) {
            return addParam("show_title", showTitle ? "1" : "0");
        }

        /** The KPI value of the click that led here ("hash,songId"), passed on to the VIP page. */
        public VipJumpEntity setStatValue(String statValue) {
            return addParam("stat_value", statValue);
        }

        public VipJumpEntity setRemark(String remark) {
            return addParam("remark", remark);
        }

        public VipJumpEntity setStatSource(int statSource) {
            return addParam("stat_source", String.valueOf(statSource));
        }

        public VipJumpEntity setChannel(String channel) {
            return addParam("channel", channel);
        }

        /** The statistics source path of the place the jump starts from (the player's fee bar), passed on as a param. */
        public VipJumpEntity setSourcePath(String sourcePath) {
            return addParam("source_path", sourcePath);
        }

        /** The id of the product (package) the song's fee type asks for, passed on as a param. */
        public VipJumpEntity setPdtId(String pdtId) {
            return addParam("pdt_id", pdtId);
        }

        /** The number of the entry (button) the jump starts from, passed on as a param. */
        public VipJumpEntity setEntryId(int entryId) {
            return addParam("entry_id", String.valueOf(entryId));
        }

        /** Lets the VIP page open the purchase at once (passed on as a param). */
        public VipJumpEntity setAutoOpen(boolean autoOpen) {
            return addParam("auto_open", autoOpen ? "1" : "0");
        }

        /** The tab to open, by number: the same as {@link #setOpenType(int)}. */
        public VipJumpEntity setTabIndex(int tabIndex) {
            return setOpenType(tabIndex);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order and types must match createFromParcel exactly. New fields go at the end on
            // both sides, or every later read shifts.
            dest.writeInt(funnelSourceId);
            dest.writeString(funnelHash);
            dest.writeString(funnelExtContent);
            dest.writeString(extendSourceId);
            // Written with writeParcelable, so null is allowed and reads back as null.
            dest.writeParcelable(kuBiBuyInfo, flags);
            dest.writeString(interceptDialogText);
            dest.writeString(jumpUrl);
            dest.writeString(jumpTitle);
            dest.writeByte((byte) (isNewCpy ? 1 : 0));
            dest.writeInt(fromType);
            dest.writeInt(openType);
            dest.writeString(tab);
            dest.writeInt(apmenterId);
            dest.writeString(orderInfo);
            dest.writeFloat(coinPrice);
            dest.writeString(songName);
            dest.writeString(songHash);
            dest.writeInt(chargeEnterId);
            dest.writeByte((byte) (isGradePage ? 1 : 0));
            dest.writeByte((byte) (isFullScreen ? 1 : 0));
            dest.writeByte((byte) (isShowLoading ? 1 : 0));
            dest.writeInt(titleBackgroundColor);
            dest.writeParcelable(vipPageCloseEvent, flags);
            dest.writeInt(aliStatus);
            dest.writeInt(recPosition);
            dest.writeByte((byte) (needSetResult ? 1 : 0));
            dest.writeByte((byte) (isUpdateVipInfo ? 1 : 0));
            dest.writeInt(faceAuthType);
            // writeParcelableArray needs each element to be Parcelable. A null array reads back as
            // null.
            dest.writeParcelableArray(params, flags);
            // These two booleans are stored as ints, unlike the byte-encoded ones above, and are
            // read back with ==1.
            dest.writeInt(isPayFirst?1:0);
            dest.writeInt(isLongAudio?1:0);
            dest.writeString(specialId);
        }

        public static final Creator<VipJumpEntity> CREATOR = new Creator<VipJumpEntity>() {
            @Override
            public VipJumpEntity createFromParcel(Parcel source) {
                VipJumpEntity entity = new VipJumpEntity();
                entity.funnelSourceId = source.readInt();
                entity.funnelHash = source.readString();
                entity.funnelExtContent = source.readString();
                entity.extendSourceId = source.readString();
                // The class loader must be able to load KuBiBuyInfo, or unparceling fails to
                // create the object.
                entity.kuBiBuyInfo = source.readParcelable(KuBiBuyInfo.class.getClassLoader());
                entity.interceptDialogText = source.readString();
                entity.jumpUrl = source.readString();
                entity.jumpTitle = source.readString();
                entity.isNewCpy = source.readByte() != 0;
                entity.fromType = source.readInt();
                entity.openType = source.readInt();
                entity.tab = source.readString();
                entity.apmenterId = source.readInt();
                entity.orderInfo = source.readString();
                entity.coinPrice = source.readFloat();
                entity.songName = source.readString();
                entity.songHash = source.readString();
                entity.chargeEnterId = source.readInt();
                entity.isGradePage = source.readByte() != 0;
                entity.isFullScreen = source.readByte() != 0;
                entity.isShowLoading = source.readByte() != 0;
                entity.titleBackgroundColor = source.readInt();
                entity.vipPageCloseEvent = source.readParcelable(VipPageCloseEvent.class.getClassLoader());
                entity.aliStatus = source.readInt();
                entity.recPosition = source.readInt();
                entity.needSetResult = source.readByte() != 0;
                entity.isUpdateVipInfo = source.readByte() != 0;
                entity.faceAuthType = source.readInt();
                Parcelable[] parcelables = source.readParcelableArray(VipPageCloseEvent.class.getClassLoader());
                if (parcelables != null) {
                    // copyOf converts Parcelable[] into ParamKeyValue[]. An element of another
                    // type would throw ArrayStoreException. When the array is null, params stays
                    // null.
                    entity.params = Arrays.copyOf(parcelables, parcelables.length, ParamKeyValue[].class);
                }
                // Any value other than 1 reads as false.
                entity.isPayFirst = source.readInt()==1;
                entity.isLongAudio = source.readInt()==1;
                entity.specialId = source.readString();
                return entity;
            }

            @Override
            public VipJumpEntity[] newArray(int size) {
                return new VipJumpEntity[size];
            }
        };


        @Override
        public String toString() {
            return "VipJumpEntity{" +
                    "isLongAudio=" + isLongAudio +
                    "funnelSourceId=" + funnelSourceId +
                    ", funnelHash='" + funnelHash + '\'' +
                    ", funnelExtContent='" + funnelExtContent + '\'' +
                    ", extendSourceId='" + extendSourceId + '\'' +
                    ", kuBiBuyInfo=" + kuBiBuyInfo +
                    ", interceptDialogText='" + interceptDialogText + '\'' +
                    ", jumpUrl='" + jumpUrl + '\'' +
                    ", jumpTitle='" + jumpTitle + '\'' +
                    ", isNewCpy=" + isNewCpy +
                    ", fromType=" + fromType +
                    ", openType=" + openType +
                    ", tab='" + tab + '\'' +
                    ", apmenterId=" + apmenterId +
                    ", orderInfo='" + orderInfo + '\'' +
                    ", coinPrice=" + coinPrice +
                    ", songName='" + songName + '\'' +
                    ", songHash='" + songHash + '\'' +
                    ", chargeEnterId=" + chargeEnterId +
                    ", isGradePage=" + isGradePage +
                    ", isFullScreen=" + isFullScreen +
                    ", isShowLoading=" + isShowLoading +
                    ", titleBackgroudColor=" + titleBackgroundColor +
                    ", vipPageCloseEvent=" + vipPageCloseEvent +
                    ", aliStatus=" + aliStatus +
                    ", recPosition=" + recPosition +
                    ", needSetresult=" + needSetResult +
                    ", isUpdateVipInfo=" + isUpdateVipInfo +
                    ", faceAuthType=" + faceAuthType +
                    ", specialId=" + specialId +
                    '}';
        }
    }


}
