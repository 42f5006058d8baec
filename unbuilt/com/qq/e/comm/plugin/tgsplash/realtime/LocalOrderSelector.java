/*
 * Picks one splash order from the locally cached orders and, where it can, a backup order whose
 * material is ready. select() walks the cached orders in rotation from a loop value. It skips
 * stopped orders, CPD orders (pay type 1) outside the first slot, expired orders and capped
 * orders, while it collects SPA orders (pay type 2) and remembers an empty order. When no CPM
 * order fits, it falls back to the SPA orders and then to the empty order, storing the result in
 * localOrder and backupOrder. getResult() is meant to run after select(): it checks material
 * readiness again and returns the main pick, the backup or null.
 */
package com.qq.e.comm.plugin.tgsplash.realtime;

import android.util.SparseArray;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.plugin.ssp.OrderSource;
import com.qq.e.comm.plugin.util.PvCounter;
import com.qq.e.comm.plugin.preload.download.MaterialReadyChecker;
import com.qq.e.comm.plugin.tgsplash.order.SplashOrderValidity;
import com.qq.e.comm.plugin.tgsplash.cache.OrderCacheManager;
import com.qq.e.comm.plugin.tgsplash.report.SplashReporter;
import com.qq.e.comm.plugin.tgsplash.video.SplashCache;
import com.qq.e.comm.plugin.tgsplash.video.SplashPolicy;
import com.qq.e.comm.util.GDTLogger;

import java.util.ArrayList;
import java.util.List;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

/**
 * 本地选单器。
 */
@SdkMark(code = 55)
public class LocalOrderSelector extends OrderSelector {

    /**
     * Wall-clock bounds of the last select() run, read by getElapsedTime(). endTime is written
     * only at the failure after the fallbacks and at the final success return.
     */
    private long startTime;
    private long endTime;
    /**
     * Set from SplashPolicy.shouldSkipFirstPlay at the start of select(); it only decides which
     * loop value starts the rotation.
     */
    private boolean isSpaEnabled;
    /**
     * Second choice returned by getResult() when the main pick's material is not ready; filled by
     * the CPM loop, chooseSpaOrder or chooseSpaBackup.
     */
    private OrderSource backupOrder;

    static {
        SdkLoadIndicator_55.trigger();
    }

    /**
     * 本地选单耗时
     */
    public long getElapsedTime() {
        // Before any select() both fields hold their default 0, so this returns 0.
        return this.endTime - this.startTime;
    }

    @Override
    public OrderSource getResult() {
        GDTLogger.d("LocalOrderSelector: 最终结果采用本地选单。");
        // Without a successful select() there is nothing to return.
        if (localOrder == null) {
            return null;
        }
        // An empty order is returned before any material check, so an empty pick never falls
        // through to the backup.
        if (localOrder.isEmptyOrder()) {
            GDTLogger.d("LocalOrderSelector: 本地为空单。");
            return this.localOrder;
        }
        //spa与否都要做素材检查
        if (!SplashPolicy.isMaterialCheckEnabled()) {
            return localOrder;
        }
        // Readiness is checked again at result time, so material that finished after select()
        // still lets the main pick through.
        if (MaterialReadyChecker.isReady(localOrder)) {
            GDTLogger.d("LocalOrderSelector: 最终结果采用本地选单，选择最适合单，且素材准备完毕。");
            return localOrder;
        } else {
            GDTLogger.d("LocalOrderSelector: 本地最合适单素材未ready，选单备选单。");
            // A CPD main pick that is not ready yields null instead of the backup, even if
            // select() stored one.
            if (localOrder.getPayType() == 1) {
                // CPD单并不准备备选单
                GDTLogger.d("LocalOrderSelector: CPD单，不选备选单。");
                return null;
            }
            // A null backup falls through to the final null return.
            if (backupOrder != null) {
                GDTLogger.d("LocalOrderSelector: 最终结果采用本地选单，选择备单。");
                return this.backupOrder;
            } else {
                GDTLogger.d("LocalOrderSelector: 本地无备选单，选择备选单失败。");
            }
        }
        GDTLogger.d("LocalOrderSelector: 本地无合适单。");
        return null;
    }

    @Override
    protected boolean select() {
        // 获取单子的选单逻辑
        // 1、根据不同的loop值选择订单
        // 2、订单是否在有效期中
        // 3、判断订单是否超出pv限制
        isSpaEnabled = SplashPolicy.shouldSkipFirstPlay(config.loadAdParams);
        // The loop value is where the rotation starts; SPA-enabled requests read a separate value
        // from the same loop config.
        int loopValue;
        if (isSpaEnabled) {
            loopValue = SplashCache.getSpaLoopValue(config.loopConfig);
        } else {
            loopValue = SplashCache.getLoopValue(config.loopConfig);
        }
        startTime = System.currentTimeMillis();
        GDTLogger.d("LocalOrderSelector: 本地选单开始，轮播值是 " + loopValue);
        // SparseArray.get(key) below looks entries up by key, not by position, so a gap in the
        // keys yields null.
        SparseArray<OrderSource> ordersArray = OrderCacheManager.getInstance().getOrderArray(LocalSplashAds.orders);
        if (null == ordersArray || ordersArray.size() <= 0) {
            selectionReporter.report(SelectMode.LOCAL);
            return false;
        } else {
            int curSelectedIndex = loopValue;//存放此次被选中的 index
            int orderSize = ordersArray.size();//存放广告总个数
            OrderSource selectedOrder = null;// 最终被选中的订单
            List<OrderSource> spaOrderList = new ArrayList<>();
            // Server switch with default 1; any other value makes the loop drop SPA orders instead
            // of collecting them.
            int spaSelectEnabled = GDTADManager.getInstance().getSM().getInteger(
                    "tangram_splash_spa_select", 1);
            boolean spaEnabled = (spaSelectEnabled == 1);
            OrderSource emptyOrder = null;
            // Exactly orderSize probes, each at key curSelectedIndex % orderSize; with 5 orders
            // and loop value 7 the keys tried are 2, 3, 4, 0, 1.
            for (int i = 0; i < orderSize; i++) {
                OrderSource curOrder = ordersArray.get(curSelectedIndex % orderSize);
                if (curOrder == null) {// 没拿到值，就再循环一次
                    curSelectedIndex++;
                    GDTLogger.e("LocalOrderSelector: curSelectedIndex 没有数据，继续选单---");
                    continue;
                }
                boolean isCPD = (curOrder.getPayType() == 1);
                boolean isSPA = (curOrder.getPayType() == 2);
                boolean isFirstRoll = (i == 0);// 是不是第一刷
                GDTLogger.d("LocalOrderSelector: 当前订单uoid： " + curOrder.getUoid());
                // Only the order at the starting slot can be a CPD pick, and it needs only to be
                // within its valid time; no PV or material check applies.
                if (isFirstRoll && isCPD) {
                    if (SplashOrderValidity.isWithinValidTime(curOrder)) {
                        GDTLogger.d("LocalOrderSelector: 第一次是cpd单, 在有效时间内，直接选出");
                        selectedOrder = curOrder;
                        break;
                    } else {
                        GDTLogger.d("LocalOrderSelector: 第一次是cpd单, 不在有效时间内，继续选单---");
                        curSelectedIndex++;
                        continue;
                    }
                } else {// 不是第一刷的CPD单
                    // Advancing before any continue moves every later path to the next key.
                    curSelectedIndex++;

                    if (curOrder.hasStopFlag()) {
                        GDTLogger.d("LocalOrderSelector: 后台有停播标识,继续选---");
                        continue;
                    }

                    if (isCPD) {
                        GDTLogger.d("LocalOrderSelector: 又是CPD单,继续选---");
                        continue;
                    }

                    // The last empty order seen wins; it is used only if no CPM or SPA order is
                    // picked.
                    if (curOrder.isEmptyOrder()) {
                        // 空单
                        GDTLogger.d("LocalOrderSelector: 是个空单，先保存, 继续选单---");
                        emptyOrder = curOrder;
                        continue;
                    }

                    if (isSPA) {// 效果单需要单独处理
                        // 如果开关开着的，等该循环结束再放进队列中做判断
                        if (spaEnabled) {
                            // spa的单子只放入到队列
                            spaOrderList.add(curOrder);
                            GDTLogger.d("LocalOrderSelector: uoid = " + curOrder.getUoid()
                                    + "是效果单， 保存到列表，继续选单---");
                        }
                        // SPA orders are never chosen inside the loop; with the switch off they
                        // are simply skipped.
                        continue;
                    } else {// CPM类型的订单
                        GDTLogger.d("LocalOrderSelector: 是CPM,也不是空单");
                        if (!SplashOrderValidity.isWithinValidTime(curOrder)) {
                            // 判断CPM单子的有效期
                            continue;
                        } else {
                            GDTLogger.d("LocalOrderSelector: 在有效时间内");
                            if (!hasReachedLimit(curOrder)) {
                                GDTLogger.d("LocalOrderSelector: 也有可播次数");
                                // 有可播次数
                                if (null == selectedOrder) {
                                    // The first CPM order that passes the time and PV checks stays
                                    // the main pick, even if its material turns out not to be
                                    // ready.
                                    selectedOrder = curOrder;
                                }
                                // With the material check on, the loop goes past CPM orders that
                                // are not ready to find one that is. Example: A (not ready) then B
                                // (ready) gives selectedOrder A and backupOrder B.
                                if (SplashPolicy.isMaterialCheckEnabled()) {
                                    if (!MaterialReadyChecker.isReady(curOrder)) {
                                        GDTLogger.e("LocalOrderSelector: CPM 广告因为素材原因没有选中");
                                        // CPM 广告素材没有ready，上报损耗
                                        SplashReporter.report(
                                                1310222,
                                                -1103, curOrder, config
                                        );
                                        continue;
                                    } else {
                                        if (selectedOrder != curOrder) {
                                            // selectedOrder != curOrder 说明已经选出最适合单，当前单作为备选单
                                            backupOrder = curOrder;
                                        }
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }

                    }
                }
            }
            // Fallbacks run in order: the SPA list, then the saved empty order, then failure.
            if (null == selectedOrder) {// 没有给SelectedOrder赋值
                GDTLogger.d("LocalOrderSelector: 本地没有选出合适的cpm实单");
                if (spaOrderList.size() > 0) {//有效果单数据
                    GDTLogger.d("LocalOrderSelector: 但有spa效果单");
                    // 本地选单结束后做spa的处理
                    this.chooseSpaOrder(spaOrderList);
                } else if (null != emptyOrder) {// 有空单，最终结果采用空单
                    localOrder = emptyOrder;
                    GDTLogger.d("LocalOrderSelector: 但是本地有空单");
                } else {
                    endTime = System.currentTimeMillis();
                    GDTLogger.d("LocalOrderSelector: 本地也没有空单，上报损耗");
                    selectionReporter.report(SelectMode.LOCAL);
                    return false;
                }
            } else {// 选出合适单后检查素材
                GDTLogger.d("LocalOrderSelector: 本地成功选出合适的单");
                // A main pick that is not ready is still kept as localOrder. Only the loss is
                // reported and an SPA backup is sought.
                if (SplashPolicy.isMaterialCheckEnabled()) {
                    if (!MaterialReadyChecker.isReady(selectedOrder)) {
                        // 素材检查失败，上报损耗
                        GDTLogger.e("LocalOrderSelector: CPD 广告因为素材check失败，上报损耗");
                        SplashReporter.report(
                                1310222, -1103, selectedOrder, config
                        );
                        // 没有备选单时从spa单中选备单
                        if (backupOrder == null && spaOrderList.size() > 0) {
                            // Runs only when the CPM loop found no ready backup.
                            chooseSpaBackup(spaOrderList);
                        }
                    }
                }
                GDTLogger.e("LocalOrderSelector: 本地成功选出合适的单");
                localOrder = selectedOrder;
                // 上报出现合适单
                SplashReporter.report(
                        1310223, -1103, selectedOrder, config
                );
            }
        }
        // Every path reaching here has set localOrder: the CPM pick, the first SPA order or the
        // empty order.
        endTime = System.currentTimeMillis();
        localOrder.setLocalFlag(localOrder.getLocalFlag());
        selectionReporter.report(SelectMode.LOCAL);
        GDTLogger.d("LocalOrderSelector：本地选单成功。");
        return true;
    }

    /**
     * Returns true when the order may not be shown again; a null order counts as exhausted.
     */
    private boolean hasReachedLimit(OrderSource curOrder) {
        if (curOrder == null) {
            return true;
        }

        int pvLimit = curOrder.getPvLimit();// 订单pv限制
        int pcFcs = curOrder.getPvCount();// 订单PV当前值
        // A limit of zero or less means unlimited, and so does a limit of exactly 40 with a zero
        // server count. Limit 40 with count 0 returns false, while limit 40 with count 1 goes on
        // to the check.
        if (pvLimit <= 0 || pvLimit == 40 && pcFcs == 0) {
            GDTLogger.d("LocalOrderSelector: 没有频次限制");
            return false;
        }

        String uoid = curOrder.getUoid();
        GDTLogger.d("LocalOrderSelector: hasOrderReachLimit, uoid: " + uoid + ", pvLimit: " + pvLimit + ", pvFcs: " + pcFcs);
        // Seeds the local counter from the server count only when no local count exists (-1
        // default), so a count already recorded is kept. Example: limit 3, count 2 and no local
        // entry set the counter to 2 before the check.
        if (pcFcs > 0 && PvCounter.getCount(uoid, -1) == -1) {
            PvCounter.setCount(uoid, pcFcs);
        }

        // The final decision is left to SplashPolicy, given the uoid and the limit.
        if (SplashPolicy.isPvLimitReached(uoid, pvLimit)) {
            GDTLogger.d("LocalOrderSelector: uoid: " + uoid + " hasReachLimit!");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called only when no CPM order was picked; relies on localOrder being null on entry so that
     * the first SPA order becomes the main pick.
     */
    private void chooseSpaOrder(List<OrderSource> spaOrderList) {
        if (spaOrderList.isEmpty()) {
            return;
        }
        //如果没有打开素材check 只拿第一条就可以了
        if (!SplashPolicy.isMaterialCheckEnabled()) {
            // Without the material check, the first SPA order is used and no backup is set.
            localOrder = spaOrderList.get(0);
            return;
        }
        // 第一个spa单作为主选单；
        // 如果第一单素材没有准备完毕，则选择后面第一个素材准备完毕的单子作为备选单
        for (OrderSource spa : spaOrderList) {
            // Assigned on the first pass only, so the first SPA order stays the main pick whether
            // or not it is ready.
            if (localOrder == null) {
                GDTLogger.d("LocalOrderSelector: SPA单，uoid：" + spa.getUoid() + ", 选择第一个SPA单作为主选单。");
                localOrder = spa;
            }
            if (!MaterialReadyChecker.isReady(spa)) {
                GDTLogger.d("LocalOrderSelector: SPA单，uoid：" + spa.getUoid() + ", 素材未准备完。");
                continue;
            }
            // The first ready order ends the search and becomes the backup only if it is not the
            // main pick. Example: S1 not ready and S2 ready give localOrder S1 and backupOrder S2.
            if (localOrder == spa) {
                GDTLogger.d("LocalOrderSelector: SPA单，uoid：" + spa.getUoid() + ", 素材准备完毕，且为第一个SPA单，被选中，无需选择备单，结束SPA单。");
            } else {
                GDTLogger.d("LocalOrderSelector: SPA单，uoid：" + spa.getUoid() + ", 素材准备完毕，不为第一个SPA单，被选中，作为备份单。");
                backupOrder = spa;
            }
            break;
        }
    }

    /**
     * Sets backupOrder to the first ready SPA order in list order and leaves it unchanged when
     * none is ready.
     */
    private void chooseSpaBackup(List<OrderSource> spaOrderList) {
        if (spaOrderList.isEmpty()) {
            return;
        }
        for (OrderSource spa : spaOrderList) {
            if (MaterialReadyChecker.isReady(spa)) {
                GDTLogger.d("LocalOrderSelector: SPA单，uoid：" + spa.getUoid() + ", 素材准备完毕，被选中，作为备份单。");
                backupOrder = spa;
                break;
            } else {
                GDTLogger.d("LocalOrderSelector: SPA单，uoid：" + spa.getUoid() + ", 素材未准备完。");
            }
        }
    }
}
