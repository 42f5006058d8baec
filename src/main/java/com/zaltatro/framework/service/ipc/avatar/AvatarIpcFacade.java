/*
 * Exposes the avatar operations of a remote AvatarOperator service as static calls, each of which
 * resolves the binder through getOperator and forwards its arguments unchanged. No state is kept
 * between calls. The operator is looked up again every time, so there is no connect step to call
 * first. Every failure, whether reaching the service or in the remote call itself, is swallowed.
 * Its stack trace is printed only when DebugLog.DEBUG is set, and the caller gets a neutral value
 * instead: an empty string, 0, false, or nothing for void calls.
 */
package com.zaltatro.framework.service.ipc.avatar;

import android.os.RemoteException;

import com.zaltatro.android.common.utils.RightMenuBuilder;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.ipc.core.IpcHelper;
import com.zaltatro.framework.service.ipc.peripheral.IpcException;

public class AvatarIpcFacade {
    
    // Resolves the remote operator; throws when the service binder is not available.
    private static AvatarOperator getOperator() throws IpcException {
        // IpcHelper.getService supplies the binder registered under the service name string, and
        // asInterface turns it into the AvatarOperator proxy.
        AvatarOperator operator = AvatarOperator.Stub.asInterface(IpcHelper.getService("@2:@manual:LyrAvatarOperator"));
        // A null proxy is turned into IpcException, so each caller handles an absent service and a
        // failed remote call in the same multi-catch.
        if(operator == null) {
            throw new IpcException("@2:@manual:LyrAvatarOperator");
        }
        return operator;
    }
    
    public static String getAvatarUrl() {
        try{
            return getOperator().getAvatarUrl();
        }catch(IpcException | RemoteException e){
            if(DebugLog.DEBUG){
                e.printStackTrace();
            }
        }
        // The empty string is also what the caller sees when the service is missing, so a failure
        // cannot be told apart from an empty url.
        return "";
    }
    
    public static String getAvatarName() {
        try{
            return getOperator().getAvatarName();
        }catch(IpcException | RemoteException e){
            if(DebugLog.DEBUG){
                e.printStackTrace();
            }
        }
        return "";
    }
    
    public static boolean applyAvatar(RightMenuBuilder rightMenuBuilder,int paramInt) {
        try{
            // The RightMenuBuilder and int go to the service as given. A false result means either
            // that the service returned false or that the call never got through.
            return getOperator().applyAvatar(rightMenuBuilder, paramInt);
        }catch(IpcException | RemoteException e){
            if(DebugLog.DEBUG){
                e.printStackTrace();
            }
        }
        return false;
    }
    
    public static long getAvatarTime() {
        try{
            return getOperator().getAvatarTime();
        }catch(IpcException | RemoteException e){
            if(DebugLog.DEBUG){
                e.printStackTrace();
            }
        }
        // 0 is the failure value here, so it cannot be told apart from a real time of 0.
        return 0;
    }
    
    public static long getAvatarId() {
        try{
            return getOperator().getAvatarId();
        }catch(IpcException | RemoteException e){
            if(DebugLog.DEBUG){
                e.printStackTrace();
            }
        }
        return 0;
    }
    
    public static void setAvatarVisible(boolean visible) {
        try{
            // Void calls give no feedback: if the service is absent, the change is dropped and
            // only the debug trace shows it.
            getOperator().setAvatarVisible(visible);
        }catch(IpcException | RemoteException e){
            if(DebugLog.DEBUG){
                e.printStackTrace();
            }
        }
    }
    
    /** The player shows the lyrics in the avatar's place: the avatar is off. */
    public static boolean isLyricMode() {
        // When the service cannot be reached, isAvatarEnabled yields false, so this returns true.
        // Lyric mode is what callers get by default.
        return !isAvatarEnabled();
    }

    public static boolean isAvatarEnabled() {
        try{
            return getOperator().isAvatarEnabled();
        }catch(IpcException | RemoteException e){
            if(DebugLog.DEBUG){
                e.printStackTrace();
            }
        }
        // The false fallback here is what makes isLyricMode report true on failure.
        return false;
    }

    public static void setAvatarLocked(boolean locked) {
        try{
            getOperator().setAvatarLocked(locked);
        }catch(IpcException | RemoteException e){
            if(DebugLog.DEBUG){
                e.printStackTrace();
            }
        }
    }
    
    public static String getAvatarSource() {
        try{
            return getOperator().getAvatarSource();
        }catch(IpcException | RemoteException e){
            if(DebugLog.DEBUG){
                e.printStackTrace();
            }
        }
        return "";
    }
    
    public static void resetAvatar() {
        try{
            getOperator().resetAvatar();
        }catch(IpcException | RemoteException e){
            if(DebugLog.DEBUG){
                e.printStackTrace();
            }
        }
    }
    
    public static void setAvatarTimeout(long timeout) {
        try{
            getOperator().setAvatarTimeout(timeout);
        }catch(IpcException | RemoteException e){
            if(DebugLog.DEBUG){
                e.printStackTrace();
            }
        }
    }
    
    public static void setAvatarReady(boolean ready) {
        try{
            getOperator().setAvatarReady(ready);
        }catch(IpcException | RemoteException e){
            if(DebugLog.DEBUG){
                e.printStackTrace();
            }
        }
    }
    
    public static void refreshAvatar() {
        try{
            getOperator().refreshAvatar();
        }catch(IpcException | RemoteException e){
            if(DebugLog.DEBUG){
                e.printStackTrace();
            }
        }
    }

    public static void setAvatarDelay(long delay) {
        try{
            getOperator().setAvatarDelay(delay);
        }catch(IpcException | RemoteException e){
            if(DebugLog.DEBUG){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * The remote length is returned as is, and 0 doubles as the failure value.
     */
    public static long getAvatarLength() {
        try{
            return getOperator().getAvatarLength();
        }catch(IpcException | RemoteException e){
            if(DebugLog.DEBUG){
                e.printStackTrace();
            }
        }
        return 0;
    }
    
    public static void saveAvatar() {
        try{
            getOperator().saveAvatar();
        }catch(IpcException | RemoteException e){
            if(DebugLog.DEBUG){
                e.printStackTrace();
            }
        }
    }
    
    public static void cancelAvatar() {
        try{
            getOperator().cancelAvatar();
        }catch(IpcException | RemoteException e){
            if(DebugLog.DEBUG){
                e.printStackTrace();
            }
        }
    }

}
