/*
 * Holds one statistics event: its kind, weight, value string and category and action, plus
 * optional purchase, MV fee and fee-screen fields, all package-private so code in the same package
 * can read them directly. Most setters return this, so an event is built by chaining from create()
 * or a constructor and then sent with report(), which wraps the instance in a KpiEntityTask and
 * submits it to KpiReporter. The four-argument constructor derives unsent from index, while the
 * no-argument one leaves it false; setUnsent or withUnsent can change it later. copyEvent gives a
 * separate instance with the same field values, but it shares the detail and leaves remark at its
 * initial value.
 */
package com.zaltatro.framework.statistics.kpi.entity;

import com.zaltatro.framework.statistics.kpi.KpiReporter;
import com.zaltatro.framework.statistics.kpi.KpiEntityTask;

/**
 * 性能事件
 */
public class KpiEvent {

    // 标识
    int index;

    // 事件分类值
    String category;

    // 事件行为
    String action;

    // 事件针对的主体对象
    int kind;

    // 事件权重
    int level;

    // 事件上报的参数值
    String value;

    // 是否尚未上报过（index 为 -1 时为 true）
    boolean unsent;

    // 是否已经上报过此event了
    boolean reported;
    
    // 相关细节
    KpiEventDetail detail;
    
    // 备注
    String remark = "";

    // The fee source (the buying screen's place) of a purchase event; 0 when none is known.
    int feeSourceId;

    // An MV fee event: its statistics kind, pay status, album (or none) and MV hash.
    int statistics;
    int payStatus;
    boolean noAlbumId;
    int albumId;
    String hash;

    // A pay or menu event of the fee screens: its type, page, action and source, the entry's
    // statistics key, the user and product, and whether the entry was shown; reported with the rest.
    int type;
    int typeId;
    int pageId;
    int actionId;
    int eventId;
    int sourceId;
    int channel;
    int clickType;
    int productId;
    String statKey;
    String userId;
    String pdtId;
    String sourcePath;
    String songInfo;
    String extContent;
    String tag;
    boolean show;

    /**
     * Leaves every field at its default: index 0, unsent false, detail and the other strings null,
     * and remark as its initializer sets it; create and copyEvent build on this.
     */
    public KpiEvent() {
        super();
    }

    public KpiEvent setType(int type) {
        this.type = type;
        return this;
    }

    public KpiEvent setTypeId(int typeId) {
        this.typeId = typeId;
        return this;
    }

    public KpiEvent setPageId(int pageId) {
        this.pageId = pageId;
        return this;
    }

    public KpiEvent setActionId(int actionId) {
        this.actionId = actionId;
        return this;
    }

    public KpiEvent setEventId(int eventId) {
        this.eventId = eventId;
        return this;
    }

    public KpiEvent setSourceId(int sourceId) {
        this.sourceId = sourceId;
        return this;
    }

    public KpiEvent setChannel(int channel) {
        this.channel = channel;
        return this;
    }

    public KpiEvent setClickType(int clickType) {
        this.clickType = clickType;
        return this;
    }

    public KpiEvent setProductId(int productId) {
        this.productId = productId;
        return this;
    }

    public KpiEvent setStatKey(String statKey) {
        this.statKey = statKey;
        return this;
    }

    public KpiEvent setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public KpiEvent setPdtId(String pdtId) {
        this.pdtId = pdtId;
        return this;
    }

    public KpiEvent setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
        return this;
    }

    public KpiEvent setSongInfo(String songInfo) {
        this.songInfo = songInfo;
        return this;
    }

    public KpiEvent setExtContent(String extContent) {
        this.extContent = extContent;
        return this;
    }

    public KpiEvent setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public KpiEvent setShow(boolean show) {
        this.show = show;
        return this;
    }

    /**
     * @param kind
     *            事件类型
     * @param level
     *            权重
     * @param value
     *            事件值
     */
    public KpiEvent(int kind, int level, String value, int index) {
        super();
        // Only index -1 makes the event unsent, because the branch below overwrites this first
        // assignment: index 3 gives false and index -1 gives true.
        this.unsent = false;
        this.kind = kind;
        this.level = level;
        this.value = value;
        this.index = index;
        if (index != -1) {
            unsent = false;
        } else {
            unsent = true;
        }
    }

    public KpiEventDetail getDetail() {
        return detail;
    }

    public KpiEvent setDetail(KpiEventDetail detail) {
        this.detail = detail;
        return this;
    }
    
    public int getKind() {
        return kind;
    }

    public KpiEvent setKind(int kind) {
        this.kind = kind;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public KpiEvent setIndex(int index) {
        this.index = index;
        return this;
    }

    public int getLevel() {
        return level;
    }

    public KpiEvent setLevel(int level) {
        this.level = level;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public KpiEvent setCategory(String category) {
        this.category = category;
        return this;
    }

    public String getValue() {
        return value;
    }

    public KpiEvent setValue(String value) {
        this.value = value;
        return this;
    }

    /**
     * Replaces value rather than appending to it, so addValue("load", 120) sets value to
     * "load,120" and the old value is lost.
     */
    public void addValue(String name, long data) {
        this.value = formatValue(name, data);
    }

    public KpiEvent setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public int getFeeSourceId() {
        return feeSourceId;
    }

    public KpiEvent setFeeSourceId(int feeSourceId) {
        this.feeSourceId = feeSourceId;
        return this;
    }

    public KpiEvent setStatistics(int statistics) {
        this.statistics = statistics;
        return this;
    }

    public KpiEvent setPayStatus(int payStatus) {
        this.payStatus = payStatus;
        return this;
    }

    public KpiEvent setNoAlbumId(boolean noAlbumId) {
        this.noAlbumId = noAlbumId;
        return this;
    }

    public KpiEvent setAlbumId(int albumId) {
        this.albumId = albumId;
        return this;
    }

    public KpiEvent setHash(String hash) {
        this.hash = hash;
        return this;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Joins name and data with a comma and turns a null name or zero data into nothing: ("a", 5)
     * gives "a,5", (null, 5) gives ",5" and ("a", 0) gives "a,"; negative data is kept, so ("a",
     * -1) gives "a,-1".
     */
    public static String formatValue(String name, long data) {
        return (name == null ? "" : name) + "," + (data == 0 ? "" : data + "");
    }

    public boolean isUnsent() {
        return unsent;
    }

    /**
     * Unlike the other setters this one returns nothing; copyEvent uses it, and withUnsent below
     * is the chaining form.
     */
    public void setUnsent(boolean unsent) {
        this.unsent = unsent;
    }

    public KpiEvent withUnsent(boolean unsent) {
        this.unsent = unsent;
        return this;
    }

    public String getAction() {
        return action;
    }

    public KpiEvent setAction(String action) {
        this.action = action;
        return this;
    }
    
    /**
     * Within this class reported is only written here and read by copyEvent.
     */
    public KpiEvent setReported(boolean reported) {
        this.reported = reported;
        return this;
    }

    /**
     * 浅拷贝（不复制 remark）
     *
     * @param source
     * @return 新实例
     */
    public static KpiEvent copyEvent(KpiEvent source) {
        // A null source throws NullPointerException at the first field read. The copy holds the
        // same KpiEventDetail object, so a change to the detail through either event shows in
        // both, while remark is not copied and stays at its initial value.
        KpiEvent dest = new KpiEvent();

        // Copied directly instead of through the four-argument constructor, so the copy keeps the
        // source's unsent even when it does not match index.
        dest.setUnsent(source.unsent);
        dest.setIndex(source.index);
        dest.setKind(source.kind);
        dest.setLevel(source.level);
        dest.setValue(source.value);
        dest.setCategory(source.category);
        dest.setAction(source.action);
        dest.setReported(source.reported);
        dest.setDetail(source.detail);
        // Every purchase, MV fee and fee-screen field is copied here; a field added to the class
        // has to be added to these chains too, or copies will come out without it.
        dest.setFeeSourceId(source.feeSourceId).setStatistics(source.statistics).setPayStatus(source.payStatus)
                .setNoAlbumId(source.noAlbumId).setAlbumId(source.albumId).setHash(source.hash);
        dest.setType(source.type).setTypeId(source.typeId).setPageId(source.pageId).setActionId(source.actionId)
                .setEventId(source.eventId).setSourceId(source.sourceId).setChannel(source.channel)
                .setClickType(source.clickType).setProductId(source.productId).setStatKey(source.statKey)
                .setUserId(source.userId).setPdtId(source.pdtId).setSourcePath(source.sourcePath)
                .setSongInfo(source.songInfo).setExtContent(source.extContent).setTag(source.tag)
                .setShow(source.show);

        return dest;
    }

    /**
     * Same as the no-argument constructor and gives a starting point for chained setters, e.g.
     * KpiEvent.create().setKind(k).setLevel(l).
     */
    public static KpiEvent create() {
        return new KpiEvent();
    }
    
    /**
     * Passes this instance itself, not a copy, to a new KpiEntityTask and submits that task to
     * KpiReporter; each call submits a separate task, and nothing here sets reported or unsent.
     */
    public void report() {
        KpiReporter.submit(new KpiEntityTask(this));
    }
}
