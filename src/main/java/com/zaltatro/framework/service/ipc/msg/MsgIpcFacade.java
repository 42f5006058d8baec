/*
 * Wraps a remote MsgManagerService as static calls that each resolve the binder through
 * getOperator and forward to one remote method. Along the way, some calls reorder the arguments or
 * add fixed flags. Listener registration is handed to IpcHelper.post as a Runnable, while every
 * other call reaches the service directly. Two methods turn the returned MsgEntity lists into
 * pairs through toUnreadPair. Failures are never thrown: the caller gets null, false, 0 or -1, and
 * the stack trace is printed either only under DebugLog.DEBUG or, for the later methods, every
 * time.
 */
package com.zaltatro.framework.service.ipc.msg;

import android.os.RemoteException;
import android.util.Pair;

import com.zaltatro.common.msgcenter.entity.FollowUsersEntity;
import com.zaltatro.common.msgcenter.entity.ItemInfo;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgExtra;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;
import com.zaltatro.common.userinfo.entity.FriendEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.ipc.core.IpcHelper;
import com.zaltatro.framework.service.ipc.peripheral.IpcException;

import java.util.ArrayList;
import java.util.List;

public class MsgIpcFacade {
    
    // Resolves the remote message manager; throws when the service binder is not available.
    private static MsgManagerService getOperator() throws IpcException {
        // The proxy is looked up anew on each call and no field holds it, so there is no setup
        // order to respect.
        MsgManagerService mms = MsgManagerService.Stub.asInterface(IpcHelper.getService("@2:@manual:MsgManager"));
        if(mms == null) {
            // A missing binder becomes IpcException, so the callers' multi-catch covers it
            // together with RemoteException.
            throw new IpcException("@2:@manual:MsgManager");
        }
        return mms;
    }

	public static void postMessage(final String key, final ItemInfo listener) {
		// The remote registration happens inside the posted Runnable, so this method returns
		// without waiting for it. Any failure there is only printed, never reported to the caller,
		// and this trace prints even when DebugLog.DEBUG is off.
		IpcHelper.post(new Runnable(){
			@Override
			public void run() {
				try {
					MsgIpcFacade.getOperator().registerListener(key, listener);
				} catch (IpcException | RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}
    
    public static void sendMessageSync(final String key, final ItemInfo listener) {
        try {
			// Calls the service directly, not through IpcHelper.post as postMessage does.
			MsgIpcFacade.getOperator().unregisterListener(key, listener);
		} catch (IpcException | RemoteException e) {
			if(DebugLog.DEBUG){
	            e.printStackTrace();
	        }
		}
    }
    
    public static MsgListEntity getMsgList(long key, String method, long arg0, int arg1 ,boolean arg2) {
        try {
			// The remote method takes the string first and the key second, while the remaining
			// three arguments keep their order.
			return MsgIpcFacade.getOperator().getMsgList(method, key, arg0, arg1, arg2 );
		} catch (IpcException | RemoteException e) {
			if(DebugLog.DEBUG){
	            e.printStackTrace();
	        }
		}
        // null signals that the service was unreachable or the call failed.
        return null;  
    }
    
    public static MsgEntity getMsg(long key, String arg0) {
        try {
			// The arguments are swapped here too: the string goes first, then the key.
			return MsgIpcFacade.getOperator().getMsg(arg0,key);
		} catch (IpcException | RemoteException e) {
			if(DebugLog.DEBUG){
	            e.printStackTrace();
	        }
		}
        return null;  
    }
    
    public static void deleteMsgs(long key, String arg0) {
        try {
			 // The remote call receives the string first and the key second, and its result, if
			 // any, is not passed back.
			 MsgIpcFacade.getOperator().markMsgRead(arg0, key);
		} catch (IpcException | RemoteException e) {
			if(DebugLog.DEBUG){
	            e.printStackTrace();
	        }
		}
        
    }
    
    public static MsgListEntity getMsgListPage(long arg0, String arg1) {
        try {
			return MsgIpcFacade.getOperator().getMsgListByUser(arg0, arg1);
		} catch (IpcException | RemoteException e) {
			if(DebugLog.DEBUG){
	            e.printStackTrace();
	        }
		}
        return null;  
    }

    public static boolean insertMsg(long arg0, String arg1, long arg2) {
        try {
            // The two trailing true flags are fixed, so callers cannot set them.
            return MsgIpcFacade.getOperator().updateReadState(arg0, arg1, arg2,true,true);
        } catch (IpcException | RemoteException e) {
            if (DebugLog.DEBUG) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    public static boolean hasNewMsg(long arg0) {
        try {
            // Always passes true as the second argument to setNotify, and returns the service's
            // boolean.
            return MsgIpcFacade.getOperator().setNotify(arg0,true);
        } catch (IpcException | RemoteException e) {
            if (DebugLog.DEBUG) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    public static int sendMsgBatch(long arg0, String[] arg1, boolean arg2, boolean arg3) {
        try {
            // -1 is the failure value here, unlike the 0, false or null of the other methods.
            return MsgIpcFacade.getOperator().batchDelete(arg0, arg1, arg2, arg3);
        } catch (IpcException | RemoteException e) {
            if (DebugLog.DEBUG) {
                e.printStackTrace();
            }
        }
        return -1;
    }
    
    public static List<Pair<MsgEntity, Integer>> getUnreadPairs(long arg0) {
        try {
            List<Pair<MsgEntity, Integer>> paires = null;
            // A null list from the service yields null and an empty one an empty list. For
            // example, three entities give three pairs in the same order.
            List<MsgEntity> entry = MsgIpcFacade.getOperator().getPendingMsgs(arg0);
            if(entry != null) {
                paires = new ArrayList<Pair<MsgEntity, Integer>>();
                for(MsgEntity me : entry) {
                    paires.add(me.toUnreadPair());
                }
            }
            return paires;
        } catch (IpcException | RemoteException e) {
            if (DebugLog.DEBUG) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    public static List<Pair<MsgEntity, Integer>> getRecentPairs(long arg0) {
        try {
            List<Pair<MsgEntity, Integer>> paires = null;
            // Same conversion as getUnreadPairs, but the entities come from getMsgs.
            List<MsgEntity> entry = MsgIpcFacade.getOperator().getMsgs(arg0);
            if(entry != null) {
                paires = new ArrayList<Pair<MsgEntity, Integer>>();
                for(MsgEntity me : entry) {
                    paires.add(me.toUnreadPair());
                }
            }
            return paires;
        } catch (IpcException | RemoteException e) {
            if (DebugLog.DEBUG) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    public static List<MsgExtra> getExtras(long arg0 , String arg1) {
        try {
            return MsgIpcFacade.getOperator().getMsgExtras(arg0, arg1);
        } catch (IpcException | RemoteException e) {
            if (DebugLog.DEBUG) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    public static void addMsg(long arg0, long arg1, String arg2, boolean arg3, long arg4, int arg5) {
        try {
            MsgIpcFacade.getOperator().sendMsgTo(arg0, arg1, arg2, arg3, arg4, arg5);
        } catch (IpcException | RemoteException e) {
            if (DebugLog.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    public static boolean updateMsg(String arg0, long arg1 , boolean arg2) {
        try {
            // The string, long and flag are forwarded in the order given, and false also covers
            // failure.
            return MsgIpcFacade.getOperator().deleteMsgAllTable(arg0, arg1, arg2);
        } catch (IpcException | RemoteException e) {
            if (DebugLog.DEBUG) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    public static long getMsgCount(String arg0, long arg1) {
        try {
            return MsgIpcFacade.getOperator().getLastMsgTime(arg0, arg1);
        } catch (IpcException | RemoteException e) {
            if (DebugLog.DEBUG) {
                e.printStackTrace();
            }
        }
        // 0 is returned when the service is unreachable.
        return 0;
    }
    
    public static void flushMsgs() {
        try {
            MsgIpcFacade.getOperator().startRealTimePush();
        } catch (IpcException | RemoteException e) {
            if (DebugLog.DEBUG) {
                e.printStackTrace();
            }
        }
    }
    
    public static List<FriendEntity> getFriends(long arg0) {
        try {
            return MsgIpcFacade.getOperator().getFriends(arg0);
        } catch (IpcException | RemoteException e) {
            if (DebugLog.DEBUG) {
                e.printStackTrace();
            }
        }
        return null;
    }

	public static boolean sendFriendMsg(long arg0, String arg1, long arg2){
		try {
			return MsgIpcFacade.getOperator().isFollowing(arg0, arg1, arg2);
		} catch (IpcException | RemoteException e){
			// From here to the end of the class, every method prints the trace even when
			// DebugLog.DEBUG is off.
			e.printStackTrace();
		}
		return false; 
	}

	public static boolean removeFriendMsg(long arg0, String arg1, long arg2){
		try {
			return MsgIpcFacade.getOperator().isBlocked(arg0, arg1, arg2);
		} catch (IpcException | RemoteException e){
			e.printStackTrace();
		}
		return false; 
	}

	public static long getUserMsgId(String arg0){
		try{
			return MsgIpcFacade.getOperator().getLastMsgId(arg0);
		}catch(IpcException | RemoteException e){
			e.printStackTrace();
		}
		return 0; 
	}
	
	public static List<FollowUsersEntity> getFollowUsers(long arg0){
		try{
			return MsgIpcFacade.getOperator().getFollowUsers(arg0);
		}catch(IpcException | RemoteException e){
			e.printStackTrace();
		}
		return null;
	}
	
	public static int getMsgTotal(long arg0, long arg1){
		try{
			return MsgIpcFacade.getOperator().getFollowStatus(arg0, arg1);
		}catch(IpcException | RemoteException e){
			e.printStackTrace();
			// The -1 is returned from inside the catch, which has the same effect as the fallback
			// return the other methods place after it.
			return -1;
		}
	}
	
	public static int syncFollowUsers(List<FollowUsersEntity> result, long arg1, boolean arg2, boolean arg3){
		try{
			// The list and the flags go to batchFollowUsers as given, and -1 is returned on
			// failure.
			return MsgIpcFacade.getOperator().batchFollowUsers(result, arg1, arg2, arg3);
		}catch(IpcException | RemoteException e){
			e.printStackTrace();
		}
		 return -1; 
	}
	
	public static boolean checkFollow(long arg0){
		try{
			// The long is forwarded to the remote hasNewMsg, and false also stands for failure.
			return MsgIpcFacade.getOperator().hasNewMsg(arg0);
		}catch(IpcException | RemoteException e){
			e.printStackTrace();
		}
		return false; 
	}
	
	public static void reloadMsgs(){
		try{
			// A void call, so a failure is only visible in the printed trace.
			MsgIpcFacade.getOperator().refreshAll();
		}catch(IpcException | RemoteException e){
			e.printStackTrace();
		}
	}
	
	public static void clearCache(){
		try{
			// The remote syncMsgs is triggered here, and nothing is returned either way.
			MsgIpcFacade.getOperator().syncMsgs();
		}catch(IpcException | RemoteException e){
			e.printStackTrace();
		}
	}

}
