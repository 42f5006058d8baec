/*
 * Wraps RemoteViews so that image resources set on three chosen views are remembered in a
 * process-wide registry keyed by layout id, and replayed into any instance of that layout just
 * before it is serialized. Each call to setImageViewResource on a listed view stores a type-1
 * action under a key built from its type and view id. The call also marks that key as set on the
 * instance. writeToParcel then applies every stored type-1 action whose key the instance has not
 * marked. A new instance of the same layout that never set those images therefore still carries
 * the last recorded images.
 */
package com.zaltatro.android.appwidget;

import android.os.Parcel;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KGWidgetRemoteViews extends RemoteViews {

    /**
     * Static, so every instance in the process shares it. Entries are grouped by layout id, which
     * lets a fresh instance see actions recorded by earlier instances of the same layout.
     */
    private static ActionRegistry registry = new ActionRegistry();

    //这些view设置的图片资源会被记录，序列化前重新应用
    private static final int[] imageViewIds = new int[]{
            R.id.dj,
            R.id.dz,
            R.id.ep
    };

    /**
     * Keys of actions this instance registered itself. Replay skips them, so a value this instance
     * set is not replaced by a later value that another instance of the same layout stored under
     * the same key.
     */
    private Set<String> addedActionKeys = new HashSet<>();

    public KGWidgetRemoteViews(String packageName, int layoutId) {
        super(packageName, layoutId);
    }


    /**
     * Linear scan that returns false for a null array; the array is small enough that a set is not
     * needed.
     */
    private static boolean containsId(int[] ids, int id) {
        if(ids == null){
            return false;
        }
        for (int i : ids) {
            if(i == id) return true;
        }
        return false;
    }

    /**
     * The image is always applied through super. It is recorded only for the listed views, and
     * recording also adds the key to this instance's addedActionKeys.
     */
    @Override
    public void setImageViewResource(int viewId, int srcId) {
        super.setImageViewResource(viewId, srcId);
        if(containsId(imageViewIds, viewId)) {
            registry.addAction(this, new SetImageResourceAction(viewId,srcId));
        }
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Replay has to happen before super writes the action list; in the reverse order the
        // replayed images would not be in the parcel.
        applyImageActions();
        super.writeToParcel(out, flags);
    }


    private void applyImageActions() {
        //1：设置图片资源的action类型
        applyActionsOfType(1);
    }

    /**
     * getActions returns a new list, so apply can call the overridden setImageViewResource, which
     * re-registers the action and marks its key, without disturbing this loop. Because the key is
     * then marked, a second writeToParcel does not apply the same action again. A null list means
     * nothing was ever recorded for this layout.
     */
    private void applyActionsOfType(int type) {
        List<RemoteAction> actions = registry.getActions(this, type);
        if(actions != null) {
            for (RemoteAction remoteAction : actions) {
                if(remoteAction != null && !addedActionKeys.contains(remoteAction.getKey())){
                    remoteAction.apply(this);
                }
            }
        }
    }

    /**
     * Action type 1: sets an image resource on one view; srcId is the drawable resource to show.
     */
    private static class SetImageResourceAction extends RemoteAction {
        int srcId;

        public SetImageResourceAction(int viewId, int srcId) {
            super(viewId);
            this.srcId = srcId;
        }
        @Override
        public void apply(RemoteViews remoteViews) {
            remoteViews.setImageViewResource(viewId, srcId);
            if(DebugLog.isDebug) DebugLog.logDebug("KGWidgetRemoteViews", remoteViews + " apply " + this);
        }

        @Override
        public String toString() {
            return "SetImageViewResourceAction{" +
                    "viewId=" + viewId + "(" + getResourceName2(viewId) + ")" +
                    ", srcId=" + srcId + "(" + getResourceName2(srcId) + ")" +
                    '}';
        }

        @Override
        public int getActionType() {
            return 1;
        }
    }



    private static abstract class RemoteAction{
        int viewId;

        /**
         * Key is type, underscore, view id, so type 1 on view id 5 gives "1_5". A layout holds at
         * most one action per view and type, and a later action replaces an earlier one.
         */
        public String getKey(){
            return getActionType()+"_"+viewId;
        }

        public RemoteAction(int viewId){
            this.viewId = viewId;
        }

        protected String getResourceName2(int resId){
            return KGCommonApplication.getContext().getResources().getResourceName(resId);
        }

        public abstract int getActionType();
        public abstract void apply(RemoteViews remoteViews);
    }

    private static class ActionRegistry{

        private SparseArray<Map<String, RemoteAction>> actionsByLayout = new SparseArray<>();

        /**
         * Null arguments are ignored. The key is marked on the instance before storing, and the
         * map for the instance's layout is created on first use.
         */
        public void addAction(KGWidgetRemoteViews remoteViews, RemoteAction action){
            if(remoteViews == null || action == null) return;
            remoteViews.addedActionKeys.add(action.getKey());
            Map<String,RemoteAction> actionMap = getActionMap(remoteViews);
            if(actionMap == null){
                actionMap = new HashMap<>();
                actionsByLayout.put(remoteViews.getLayoutId(), actionMap);
            }
            actionMap.put(action.getKey(), action);
            if(DebugLog.isDebug) DebugLog.logDebug("KGWidgetRemoteViews", remoteViews + " addAction: " + action);
        }

        /**
         * Collects the actions of the given type into a new list. It returns null when the layout
         * has no map and an empty list when no action matches.
         */
        public List<RemoteAction> getActions(RemoteViews remoteViews, int type) {
            Map<String,RemoteAction> actionMap = getActionMap(remoteViews);
            if(actionMap == null) return null;
            List<RemoteAction> actions = new ArrayList<>();
            for (RemoteAction remoteAction : actionMap.values()) {
                if(remoteAction != null && remoteAction.getActionType() == type) {
                    actions.add(remoteAction);
                }
            }
            return actions;
        }

        private Map<String, RemoteAction> getActionMap(RemoteViews remoteViews) {
            return remoteViews == null ? null : actionsByLayout.get(remoteViews.getLayoutId());
        }
    }
}
