/*
 * Defines a Binder interface for a message service together with both ends of its cross-process
 * transport. Stub is the base a service extends to unpack incoming transactions, and Proxy packs
 * each call into a Parcel on the caller's side. A call goes from a Proxy method, which writes the
 * interface token and its arguments in a fixed order and sends a synchronous transaction with a
 * numeric code, to Stub.dispatchTransact. There the token is checked, the same fields are read in
 * the same order, the implementation runs, and an exception header is written before any result.
 * asInterface chooses the path a client gets: the Stub itself within the same process, or a Proxy
 * over a remote binder. StackTraceHelper is called at fixed points on both sides: around each
 * outgoing transaction, after arguments are read, and after each dispatch returns.
 */
package com.zaltatro.framework.service.ipc.msg;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.common.msgcenter.entity.FollowUsersEntity;
import com.zaltatro.common.msgcenter.entity.ItemInfo;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgExtra;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;
import com.zaltatro.common.userinfo.entity.FriendEntity;
import com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper;

import java.util.List;

/**
 * The transaction codes are written as literals in both Stub and Proxy and follow the declaration
 * order here, 1 for registerListener through 38 for sendNotify. Reordering these declarations
 * changes no code, but changing a code means editing both the dispatch case and the matching proxy
 * method. Every method declares RemoteException because a Proxy call can fail in transport.
 */
public abstract interface MsgManagerService
  extends IInterface
{
  /**
   * Transaction 1. The listener travels as a binder reference, not as copied fields, and a null
   * listener is sent as a null binder.
   */
  public abstract void registerListener(String key, ItemInfo listener)
    throws RemoteException;
  
  /**
   * Transaction 2, with the same wire layout as registerListener: the key string, then the
   * listener's binder.
   */
  public abstract void unregisterListener(String key, ItemInfo listener)
    throws RemoteException;
  
  /**
   * Transaction 3. The result may be null; a leading int in the reply tells the caller whether a
   * MsgListEntity body follows.
   */
  public abstract MsgListEntity getMsgList(String key, long fromUser, long msgId, int size, boolean list)
    throws RemoteException;
  
  /**
   * Transaction 4; a null MsgEntity result is carried as a 0 flag with no body.
   */
  public abstract MsgEntity getMsg(String key, long msgId)
    throws RemoteException;
  
  /**
   * Transaction 5; nothing is returned beyond the exception header.
   */
  public abstract void markMsgRead(String key, long msgId)
    throws RemoteException;
  
  /**
   * Transaction 6. The long is written before the string, the reverse of getMsgList's key-first
   * order, and the result is a nullable MsgListEntity.
   */
  public abstract MsgListEntity getMsgListByUser(long fromUser, String key)
    throws RemoteException;
  
  /**
   * Transaction 7; both trailing booleans and the result cross as ints, and any nonzero int reads
   * back as true.
   */
  public abstract boolean updateReadState(long toUser, String idList, long fromUser, boolean pushRemove, boolean update)
    throws RemoteException;
  
  /**
   * Transaction 8; the result is decoded as true for any nonzero reply int.
   */
  public abstract boolean setNotify(long toUser, boolean toForce)
    throws RemoteException;
  
  /**
   * Transaction 9; the id array may be null, and the int result is passed through unchanged.
   */
  public abstract int batchDelete(long toUser, String[] idList, boolean toForce, boolean isPush)
    throws RemoteException;
  
  /**
   * Transaction 10; the list is sent as a typed list, so a null list from the implementation
   * arrives as null for the caller.
   */
  public abstract List<MsgEntity> getMsgs(long size)
    throws RemoteException;
  
  /**
   * Transaction 11, laid out exactly like getMsgs.
   */
  public abstract List<MsgEntity> getPendingMsgs(long size)
    throws RemoteException;
  
  /**
   * Transaction 12; the long goes before the string, and MsgExtra items come back as a typed list.
   */
  public abstract List<MsgExtra> getMsgExtras(long size, String list)
    throws RemoteException;
  
  /**
   * Transaction 13, which carries only the interface token.
   */
  public abstract void startPolling()
    throws RemoteException;
  
  /**
   * Transaction 14; the int array may be null and is rebuilt on the service side as a new array.
   */
  public abstract void setMsgFlag(long toUser, int flag, String list, long readTime, int[] readRangeOfMessage)
    throws RemoteException;
  
  /**
   * Transaction 15; the six fields are written in parameter order, with the boolean as an int.
   */
  public abstract void sendMsgTo(long fromUser, long toUser, String text, boolean contMsg, long newMsg, int message)
    throws RemoteException;
  
  /**
   * Transaction 16; the message is written inline behind a presence flag, so a null msg reaches
   * the implementation as null.
   */
  public abstract void sendMsg(MsgEntity msg)
    throws RemoteException;
  
  /**
   * Transaction 17; the implementation's boolean comes back as an int.
   */
  public abstract boolean deleteMsgAllTable(String key, long toUser, boolean pushRemove)
    throws RemoteException;
  
  /**
   * Transaction 18; the result is sent with writeLong and read with readLong, so the full long
   * range survives the trip.
   */
  public abstract long getLastMsgTime(String key, long toUser)
    throws RemoteException;
  
  /**
   * Transaction 19, token only.
   */
  public abstract void startRealTimePush()
    throws RemoteException;
  
  /**
   * Transaction 20, token only.
   */
  public abstract void clearCache()
    throws RemoteException;
  
  /**
   * Transaction 21, token only.
   */
  public abstract void checkMsgStoreIndex()
    throws RemoteException;
  
  /**
   * Transaction 22; a single long argument and no result.
   */
  public abstract void startDelayRealTimePush(long msgId)
    throws RemoteException;
  
  /**
   * Transaction 23, token only.
   */
  public abstract void stopSync()
    throws RemoteException;
  
  /**
   * Transaction 24; same layout as startDelayRealTimePush.
   */
  public abstract void updateRealTimePushDelay(long msgId)
    throws RemoteException;
  
  /**
   * Transaction 25; FriendEntity items come back as a typed list that may be null.
   */
  public abstract List<FriendEntity> getFriends(long msgId)
    throws RemoteException;
  
  /**
   * Transaction 26; two longs then an int, answered with an int-encoded boolean.
   */
  public abstract boolean checkMsgEnabled(long accountId, long msgId, int type)
    throws RemoteException;
  
  /**
   * Transaction 27; the string sits between the two longs on the wire.
   */
  public abstract boolean isFollowing(long accountId, String userNickname, long msgId)
    throws RemoteException;
  
  /**
   * Transaction 28, with the same long, string, long layout as isFollowing.
   */
  public abstract boolean isBlocked(long accountId, String url, long msgId)
    throws RemoteException;
  
  /**
   * Transaction 29; long first, then string.
   */
  public abstract boolean isFriend(long msgId, String url)
    throws RemoteException;
  
  /**
   * Transaction 30; a single string argument with a long result.
   */
  public abstract long getLastMsgId(String msgId)
    throws RemoteException;
  
  /**
   * Transaction 31; no arguments and an int result.
   */
  public abstract int getUnreadCount()
    throws RemoteException;
  
  /**
   * Transaction 32; FollowUsersEntity items come back as a typed list.
   */
  public abstract List<FollowUsersEntity> getFollowUsers(long size)
    throws RemoteException;
  
  /**
   * Transaction 33; two longs in, one int out.
   */
  public abstract int getFollowStatus(long size, long readTime)
    throws RemoteException;
  
  /**
   * Transaction 34; the items list is written first as a typed list, so a null list arrives as
   * null.
   */
  public abstract int batchFollowUsers(List<FollowUsersEntity> items, long fromUser, boolean props, boolean count)
    throws RemoteException;
  
  /**
   * Transaction 35; one long in, an int-encoded boolean out.
   */
  public abstract boolean hasNewMsg(long params)
    throws RemoteException;
  
  /**
   * Transaction 36, token only.
   */
  public abstract void refreshAll()
    throws RemoteException;
  
  /**
   * Transaction 37, token only.
   */
  public abstract void syncMsgs()
    throws RemoteException;
  
  /**
   * Transaction 38 and the widest call: eight fields written in parameter order, with the boolean
   * last as an int.
   */
  public abstract void sendNotify(long fromUser, long toUser, String title, int value, int action, String view, long viewTime, boolean vvs)
    throws RemoteException;
  
  /**
   * Server-side base. A service extends Stub, implements the interface methods, and hands the Stub
   * out as its binder. Incoming calls from other processes arrive through onTransact, which
   * decodes them and calls those methods on this same object.
   */
  public static abstract class Stub
    extends Binder
    implements MsgManagerService
  {
    public Stub()
    {
      // Registering this object under the descriptor is what lets queryLocalInterface return it
      // later, so in-process callers of asInterface get the Stub directly. The descriptor must be
      // identical to the token every Proxy writes, or enforceInterface rejects the call.
      attachInterface(this, "com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
    }
    
    /**
     * Turns a raw binder into something callable. A local Stub registered under the same
     * descriptor is returned as is, so calls become plain Java calls with no parceling. Any other
     * binder is wrapped in a new Proxy, so each call creates a fresh wrapper around the same
     * remote.
     */
    public static MsgManagerService asInterface(IBinder binder)
    {
      // A null binder gives a null service rather than a Proxy that would fail on first use.
      if (binder == null) {
        return null;
      }
      IInterface iin = binder.queryLocalInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
      // The instanceof check guards against a local object that was attached under this descriptor
      // but does not implement this interface; such an object falls through to a Proxy.
      if ((iin != null) && ((iin instanceof MsgManagerService))) {
        return (MsgManagerService)iin;
      }
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      // The Stub is itself the Binder, so the object returned here is this very instance.
      return this;
    }
    
    /**
     * Dispatch runs first and onTransactDone runs after it with the reply parcel, for handled
     * codes and for codes passed to the superclass alike. If dispatch or the implementation
     * throws, onTransactDone is skipped and the exception leaves this method.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean handled = dispatchTransact(code, data, reply, flags);
      StackTraceHelper.onTransactDone(code, reply);
      return handled;
    }
    
    /**
     * Every numbered case from 1 through 38 follows the same sequence: check the token, read the
     * arguments in the exact order the Proxy wrote them, call onArgsRead, invoke the
     * implementation, then write writeNoException followed by the result. Changing the read order
     * on one side without the other silently shifts every later field.
     */
    private boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      // INTERFACE_TRANSACTION
      case 1598968902: 
        // Answers the framework's descriptor query with the same string used everywhere else,
        // without a token check, since this query carries no token.
        reply.writeString("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        return true;
      // Transaction 1. After the key string, a strong binder is read and turned into an ItemInfo
      // through its own Stub.asInterface, so the service holds a usable interface object instead
      // of a bare IBinder.
      case 1: 
      {
        // enforceInterface throws a SecurityException if the caller's token differs from this
        // descriptor, which stops a transaction meant for another interface from being decoded as
        // this one.
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        String _arg0 = data.readString();
        ItemInfo _arg1 = ItemInfo.Stub.asInterface(data.readStrongBinder());
        // onArgsRead is called only after the last argument is consumed and before the
        // implementation runs, so the data parcel has been fully read at that point.
        StackTraceHelper.onArgsRead(data);
        registerListener(_arg0, _arg1);
        // writeNoException is reached only if the implementation returned normally; a thrown
        // exception skips it and the rest of this case.
        reply.writeNoException();
        return true;
      }
      case 2: 
      {
        // Transaction 2 mirrors transaction 1: the key string, then the listener binder converted
        // through ItemInfo.Stub.asInterface.
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        String _arg0 = data.readString();
        ItemInfo _arg1 = ItemInfo.Stub.asInterface(data.readStrongBinder());
        StackTraceHelper.onArgsRead(data);
        unregisterListener(_arg0, _arg1);
        reply.writeNoException();
        return true;
      }
      case 3: 
      {
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        // Transaction 3 reads string, long, long, int, then an int that becomes the boolean; for
        // example, a Proxy call with list true sends 1, which reads back as true.
        String _arg0 = data.readString();
        long _arg1 = data.readLong();
        long _arg2 = data.readLong();
        int _arg3 = data.readInt();
        boolean _arg4 = data.readInt() != 0;
        StackTraceHelper.onArgsRead(data);
        MsgListEntity _result = getMsgList(_arg0, _arg1, _arg2, _arg3, _arg4);
        reply.writeNoException();
        // Nullable Parcelable convention: 1 and then the body for a value, or a bare 0 for null.
        // The Proxy reads this flag before deciding whether to create a MsgListEntity.
        if (_result != null)
        {
          reply.writeInt(1);
          // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, telling writeToParcel that the
          // object is being written as a return value.
          _result.writeToParcel(reply, 1);
        }
        else
        {
          reply.writeInt(0);
        }
        return true;
      }
      case 4: 
      {
        // Transaction 4 reads the key and a long id, then replies with a nullable MsgEntity in the
        // same flag-then-body form as transaction 3.
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        String _arg0 = data.readString();
        long _arg1 = data.readLong();
        StackTraceHelper.onArgsRead(data);
        MsgEntity _result = getMsg(_arg0, _arg1);
        reply.writeNoException();
        if (_result != null)
        {
          reply.writeInt(1);
          _result.writeToParcel(reply, 1);
        }
        else
        {
          reply.writeInt(0);
        }
        return true;
      }
      case 5: 
      {
        // Transaction 5 reads a string and a long; the reply holds only the exception header.
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        String _arg0 = data.readString();
        long _arg1 = data.readLong();
        StackTraceHelper.onArgsRead(data);
        markMsgRead(_arg0, _arg1);
        reply.writeNoException();
        return true;
      }
      case 6: 
      {
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        // The long is read before the string to match getMsgListByUser's Proxy, which writes
        // fromUser first. The local names do not follow the parameter positions; only the read
        // order matters.
        long _arg1 = data.readLong();
        String _arg0 = data.readString();
        StackTraceHelper.onArgsRead(data);
        MsgListEntity _result = getMsgListByUser(_arg1, _arg0);
        reply.writeNoException();
        if (_result != null)
        {
          reply.writeInt(1);
          _result.writeToParcel(reply, 1);
        }
        else
        {
          reply.writeInt(0);
        }
        return true;
      }
      case 7: 
      {
        // Transaction 7 reads long, string, long, then two ints as booleans, in the same order the
        // Proxy writes them.
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        long _arg1 = data.readLong();
        String _arg0 = data.readString();
        long _arg2 = data.readLong();
        boolean _arg3 = data.readInt() != 0;
        boolean _arg4 = data.readInt() != 0;
        StackTraceHelper.onArgsRead(data);
        boolean _result = updateReadState(_arg1, _arg0, _arg2, _arg3, _arg4);
        reply.writeNoException();
        // A boolean result is written as 1 or 0; the Proxy treats any nonzero int as true.
        reply.writeInt(_result ? 1 : 0);
        return true;
      }
      case 8: 
      {
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        // Transaction 8 reads the long and then a single int as the boolean. The local name _arg4
        // does not reflect its position.
        long _arg1 = data.readLong();
        boolean _arg4 = data.readInt() != 0;
        StackTraceHelper.onArgsRead(data);
        boolean _result = setNotify(_arg1, _arg4);
        reply.writeNoException();
        reply.writeInt(_result ? 1 : 0);
        return true;
      }
      case 9: 
      {
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        long _arg1 = data.readLong();
        // createStringArray rebuilds the array from a length prefix; a null array written by the
        // Proxy arrives as null, so batchDelete must accept a null idList.
        String[] _arg2 = data.createStringArray();
        boolean _arg3 = data.readInt() != 0;
        boolean _arg4 = data.readInt() != 0;
        StackTraceHelper.onArgsRead(data);
        int _result = batchDelete(_arg1, _arg2, _arg3, _arg4);
        reply.writeNoException();
        // The int result is written directly, with no presence flag.
        reply.writeInt(_result);
        return true;
      }
      case 10: 
      {
        // Transaction 10 reads one long and replies with a typed list.
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        long _arg1 = data.readLong();
        StackTraceHelper.onArgsRead(data);
        List<MsgEntity> _result = getMsgs(_arg1);
        reply.writeNoException();
        // writeTypedList writes the element count and then each element, or -1 for a null list;
        // the Proxy turns -1 back into null.
        reply.writeTypedList(_result);
        return true;
      }
      case 11: 
      {
        // Transaction 11 uses the same one-long-in, typed-list-out layout as transaction 10.
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        long _arg1 = data.readLong();
        StackTraceHelper.onArgsRead(data);
        List<MsgEntity> _result = getPendingMsgs(_arg1);
        reply.writeNoException();
        reply.writeTypedList(_result);
        return true;
      }
      case 12: 
      {
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        // Transaction 12 reads the long before the string, matching the order in the Proxy's
        // getMsgExtras.
        long _arg1 = data.readLong();
        String _arg0 = data.readString();
        StackTraceHelper.onArgsRead(data);
        List<MsgExtra> _result = getMsgExtras(_arg1, _arg0);
        reply.writeNoException();
        reply.writeTypedList(_result);
        return true;
      }
      case 13: 
        // Transaction 13 carries no arguments, yet onArgsRead is still called so every dispatch
        // passes the same hook.
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        StackTraceHelper.onArgsRead(data);
        startPolling();
        reply.writeNoException();
        return true;
      case 14: 
      {
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        // Transaction 14 reads long, int, string, long, then an int array in exactly the Proxy's
        // write order.
        long _arg1 = data.readLong();
        int _arg2 = data.readInt();
        String _arg0 = data.readString();
        long _arg3 = data.readLong();
        // createIntArray returns null when the Proxy wrote a null array, so setMsgFlag can receive
        // a null readRangeOfMessage.
        int[] _arg4 = data.createIntArray();
        StackTraceHelper.onArgsRead(data);
        setMsgFlag(_arg1, _arg2, _arg0, _arg3, _arg4);
        reply.writeNoException();
        return true;
      }
      case 15: 
      {
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        // Transaction 15 reads two longs, a string, an int as a boolean, a long, then an int,
        // matching sendMsgTo's parameter order.
        long _arg1 = data.readLong();
        long _arg2 = data.readLong();
        String _arg0 = data.readString();
        boolean _arg3 = data.readInt() != 0;
        long _arg4 = data.readLong();
        int _arg5 = data.readInt();
        StackTraceHelper.onArgsRead(data);
        sendMsgTo(_arg1, _arg2, _arg0, _arg3, _arg4, _arg5);
        reply.writeNoException();
        return true;
      }
      case 16: 
      {
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        MsgEntity _arg0;
        // The presence flag decides whether MsgEntity.CREATOR consumes a body; a 0 means no body
        // follows and sendMsg receives null.
        if (data.readInt() != 0) {
          _arg0 = MsgEntity.CREATOR.createFromParcel(data);
        } else {
          _arg0 = null;
        }
        StackTraceHelper.onArgsRead(data);
        sendMsg(_arg0);
        reply.writeNoException();
        return true;
      }
      case 17: 
      {
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        // Transaction 17 reads string, long, then the boolean int.
        String _arg0 = data.readString();
        long _arg1 = data.readLong();
        boolean _arg2 = data.readInt() != 0;
        StackTraceHelper.onArgsRead(data);
        boolean _result = deleteMsgAllTable(_arg0, _arg1, _arg2);
        reply.writeNoException();
        reply.writeInt(_result ? 1 : 0);
        return true;
      }
      case 18: 
      {
        // Transaction 18 returns a long via writeLong, which the Proxy reads with readLong.
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        String _arg0 = data.readString();
        long _arg1 = data.readLong();
        StackTraceHelper.onArgsRead(data);
        long _result = getLastMsgTime(_arg0, _arg1);
        reply.writeNoException();
        reply.writeLong(_result);
        return true;
      }
      case 19: 
        // Transactions 19, 20, 21, 23, 36 and 37 take no arguments and return only the exception
        // header.
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        StackTraceHelper.onArgsRead(data);
        startRealTimePush();
        reply.writeNoException();
        return true;
      case 20: 
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        StackTraceHelper.onArgsRead(data);
        clearCache();
        reply.writeNoException();
        return true;
      case 21: 
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        StackTraceHelper.onArgsRead(data);
        checkMsgStoreIndex();
        reply.writeNoException();
        return true;
      case 22: 
      {
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        // Transaction 22 reads a single long and returns nothing but the header.
        long _arg1 = data.readLong();
        StackTraceHelper.onArgsRead(data);
        startDelayRealTimePush(_arg1);
        reply.writeNoException();
        return true;
      }
      case 23: 
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        StackTraceHelper.onArgsRead(data);
        stopSync();
        reply.writeNoException();
        return true;
      case 24: 
      {
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        // Transaction 24 has the same single-long layout as transaction 22.
        long _arg1 = data.readLong();
        StackTraceHelper.onArgsRead(data);
        updateRealTimePushDelay(_arg1);
        reply.writeNoException();
        return true;
      }
      case 25: 
      {
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        // Transaction 25 reads one long and replies with a FriendEntity typed list, which may be
        // null.
        long _arg1 = data.readLong();
        StackTraceHelper.onArgsRead(data);
        List<FriendEntity> _result = getFriends(_arg1);
        reply.writeNoException();
        reply.writeTypedList(_result);
        return true;
      }
      case 26: 
      {
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        // Transaction 26 reads two longs and then an int before calling checkMsgEnabled.
        long _arg1 = data.readLong();
        long _arg2 = data.readLong();
        int _arg3 = data.readInt();
        StackTraceHelper.onArgsRead(data);
        boolean _result = checkMsgEnabled(_arg1, _arg2, _arg3);
        reply.writeNoException();
        reply.writeInt(_result ? 1 : 0);
        return true;
      }
      case 27: 
      {
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        // Transaction 27 reads long, string, long; the string's position between the longs must
        // match the Proxy.
        long _arg1 = data.readLong();
        String _arg0 = data.readString();
        long _arg2 = data.readLong();
        StackTraceHelper.onArgsRead(data);
        boolean _result = isFollowing(_arg1, _arg0, _arg2);
        reply.writeNoException();
        reply.writeInt(_result ? 1 : 0);
        return true;
      }
      case 28: 
      {
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        // Transaction 28 has the same long, string, long layout as transaction 27.
        long _arg1 = data.readLong();
        String _arg0 = data.readString();
        long _arg2 = data.readLong();
        StackTraceHelper.onArgsRead(data);
        boolean _result = isBlocked(_arg1, _arg0, _arg2);
        reply.writeNoException();
        reply.writeInt(_result ? 1 : 0);
        return true;
      }
      case 29: 
      {
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        // Transaction 29 reads a long and then a string, with the boolean result written as an
        // int.
        long _arg1 = data.readLong();
        String _arg0 = data.readString();
        StackTraceHelper.onArgsRead(data);
        boolean _result = isFriend(_arg1, _arg0);
        reply.writeNoException();
        reply.writeInt(_result ? 1 : 0);
        return true;
      }
      case 30: 
      {
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        // Transaction 30 reads one string and writes back a long.
        String _arg0 = data.readString();
        StackTraceHelper.onArgsRead(data);
        long _result = getLastMsgId(_arg0);
        reply.writeNoException();
        reply.writeLong(_result);
        return true;
      }
      case 31: 
      {
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        // Transaction 31 has no arguments and writes back an int.
        StackTraceHelper.onArgsRead(data);
        int _result = getUnreadCount();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 32: 
      {
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        // Transaction 32 reads one long and replies with a FollowUsersEntity typed list.
        long _arg1 = data.readLong();
        StackTraceHelper.onArgsRead(data);
        List<FollowUsersEntity> _result = getFollowUsers(_arg1);
        reply.writeNoException();
        reply.writeTypedList(_result);
        return true;
      }
      case 33: 
      {
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        // Transaction 33 reads two longs and writes back an int.
        long _arg1 = data.readLong();
        long _arg2 = data.readLong();
        StackTraceHelper.onArgsRead(data);
        int _result = getFollowStatus(_arg1, _arg2);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 34: 
      {
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        // Transaction 34 reads the typed list first, because the Proxy writes items before the
        // long; a -1 count yields a null list.
        List<FollowUsersEntity> _arg0 = data.createTypedArrayList(FollowUsersEntity.CREATOR);
        long _arg1 = data.readLong();
        boolean _arg3 = data.readInt() != 0;
        boolean _arg4 = data.readInt() != 0;
        StackTraceHelper.onArgsRead(data);
        int _result = batchFollowUsers(_arg0, _arg1, _arg3, _arg4);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 35: 
      {
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        // Transaction 35 reads one long and replies with an int-encoded boolean.
        long _arg1 = data.readLong();
        StackTraceHelper.onArgsRead(data);
        boolean _result = hasNewMsg(_arg1);
        reply.writeNoException();
        reply.writeInt(_result ? 1 : 0);
        return true;
      }
      case 36: 
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        StackTraceHelper.onArgsRead(data);
        refreshAll();
        reply.writeNoException();
        return true;
      case 37: 
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        StackTraceHelper.onArgsRead(data);
        syncMsgs();
        reply.writeNoException();
        return true;
      case 38: 
      {
        data.enforceInterface("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
        // Transaction 38 reads eight fields: long, long, string, int, int, string, long, boolean
        // int. Any change to sendNotify's parameters must be made in both this read sequence and
        // the Proxy's writes.
        long _arg0 = data.readLong();
        long _arg1 = data.readLong();
        String _arg2 = data.readString();
        int _arg3 = data.readInt();
        int _arg4 = data.readInt();
        String _arg5 = data.readString();
        long _arg6 = data.readLong();
        boolean _arg7 = data.readInt() != 0;
        StackTraceHelper.onArgsRead(data);
        sendNotify(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7);
        reply.writeNoException();
        return true;
      }
      default: 
        // Unknown codes fall to Binder.onTransact, which handles framework-defined codes and
        // otherwise returns false.
        return super.onTransact(code, data, reply, flags);
      }
    }
    
    /**
     * Caller-side implementation used when the service lives in another process. Each method takes
     * two parcels from the pool, writes the token and arguments, sends a synchronous transaction,
     * rethrows any remote exception, decodes the result, and recycles both parcels in a finally
     * block.
     */
    private static class Proxy
      implements MsgManagerService
    {
      /**
       * The remote binder is fixed at construction and every method's transaction goes through it.
       */
      private IBinder remote;
      
      Proxy(IBinder remote)
      {
        this.remote = remote;
      }
      
      public IBinder asBinder()
      {
        // Returning the remote binder rather than this wrapper means that passing this object on
        // to another process sends the underlying service binder.
        return this.remote;
      }
      
      /**
       * Transaction 1 writes the token, the key, and the listener's binder, then waits for a reply
       * that carries only the exception header.
       */
      public void registerListener(String key, ItemInfo listener)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        // -1 stands for "no size recorded yet"; if anything before beforeTransact throws,
        // afterTransact in the finally block receives -1.
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeString(key);
          // A null listener is sent as a null binder rather than failing locally on asBinder.
          _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          // beforeTransact runs after the last write, so it sees the complete outgoing parcel, and
          // its return value is handed to afterTransact.
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          // Flags 0 make the call synchronous: this thread blocks until the service writes its
          // reply.
          this.remote.transact(1, _data, _reply, 0);
          // readException reads the header written on the service side and rethrows a reported
          // exception here; on success it moves past the header to the result.
          _reply.readException();
        }
        finally
        {
          // afterTransact runs before the parcels are recycled, whether the call returned or
          // threw, so it always sees the reply parcel intact.
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 2 uses the same layout as registerListener: key string, then the listener's
       * binder or null.
       */
      public void unregisterListener(String key, ItemInfo listener)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeString(key);
          _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(2, _data, _reply, 0);
          _reply.readException();
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 3 writes key, fromUser, msgId, size, then list as 1 or 0, and returns a
       * MsgListEntity that may be null.
       */
      public MsgListEntity getMsgList(String key, long fromUser, long msgId, int size, boolean list)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeString(key);
          _data.writeLong(fromUser);
          _data.writeLong(msgId);
          _data.writeInt(size);
          _data.writeInt(list ? 1 : 0);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(3, _data, _reply, 0);
          _reply.readException();
          // The reply's leading int decides whether a body follows: 0 returns null without
          // touching CREATOR, and any nonzero value parses a MsgListEntity from the rest of the
          // reply.
          MsgListEntity _result = _reply.readInt() != 0 ? MsgListEntity.CREATOR.createFromParcel(_reply) : null;
          return _result;
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 4 writes key and msgId and decodes a nullable MsgEntity with the same
       * flag-then-body check as getMsgList.
       */
      public MsgEntity getMsg(String key, long msgId)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeString(key);
          _data.writeLong(msgId);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(4, _data, _reply, 0);
          _reply.readException();
          MsgEntity _result = _reply.readInt() != 0 ? MsgEntity.CREATOR.createFromParcel(_reply) : null;
          return _result;
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 5 writes key and msgId; the only thing read back is the exception header.
       */
      public void markMsgRead(String key, long msgId)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeString(key);
          _data.writeLong(msgId);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(5, _data, _reply, 0);
          _reply.readException();
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 6 writes fromUser before key, the order the service reads them, and decodes a
       * nullable MsgListEntity.
       */
      public MsgListEntity getMsgListByUser(long fromUser, String key)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeLong(fromUser);
          _data.writeString(key);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(6, _data, _reply, 0);
          _reply.readException();
          MsgListEntity _result = _reply.readInt() != 0 ? MsgListEntity.CREATOR.createFromParcel(_reply) : null;
          return _result;
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 7 writes toUser, idList, fromUser, then the two booleans as ints. A reply of 0
       * gives false and any other int gives true.
       */
      public boolean updateReadState(long toUser, String idList, long fromUser, boolean pushRemove, boolean update)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeLong(toUser);
          _data.writeString(idList);
          _data.writeLong(fromUser);
          _data.writeInt(pushRemove ? 1 : 0);
          _data.writeInt(update ? 1 : 0);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(7, _data, _reply, 0);
          _reply.readException();
          boolean _result = _reply.readInt() != 0;
          return _result;
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 8 writes toUser and toForce as an int, and reads back a boolean encoded as an
       * int.
       */
      public boolean setNotify(long toUser, boolean toForce)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeLong(toUser);
          _data.writeInt(toForce ? 1 : 0);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(8, _data, _reply, 0);
          _reply.readException();
          boolean _result = _reply.readInt() != 0;
          return _result;
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 9 writes toUser, the idList array with its length prefix, then the two
       * booleans. The int result is returned exactly as the service wrote it.
       */
      public int batchDelete(long toUser, String[] idList, boolean toForce, boolean isPush)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeLong(toUser);
          // writeStringArray writes -1 for a null array, so a null idList reaches batchDelete as
          // null instead of failing here.
          _data.writeStringArray(idList);
          _data.writeInt(toForce ? 1 : 0);
          _data.writeInt(isPush ? 1 : 0);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(9, _data, _reply, 0);
          _reply.readException();
          int _result = _reply.readInt();
          return _result;
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 10 writes one long and rebuilds the MsgEntity list from the typed-list reply.
       */
      public List<MsgEntity> getMsgs(long size)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeLong(size);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(10, _data, _reply, 0);
          _reply.readException();
          // createTypedArrayList returns null when the service wrote a null list, and otherwise a
          // new ArrayList built through MsgEntity.CREATOR.
          List<MsgEntity> _result = _reply.createTypedArrayList(MsgEntity.CREATOR);
          return _result;
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 11 has the same one-long-in, MsgEntity-list-out layout as getMsgs.
       */
      public List<MsgEntity> getPendingMsgs(long size)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeLong(size);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(11, _data, _reply, 0);
          _reply.readException();
          List<MsgEntity> _result = _reply.createTypedArrayList(MsgEntity.CREATOR);
          return _result;
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 12 writes size and then list, and rebuilds MsgExtra items through
       * MsgExtra.CREATOR.
       */
      public List<MsgExtra> getMsgExtras(long size, String list)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeLong(size);
          _data.writeString(list);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(12, _data, _reply, 0);
          _reply.readException();
          List<MsgExtra> _result = _reply.createTypedArrayList(MsgExtra.CREATOR);
          return _result;
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 13 sends only the token and waits for the header, so the call returns only
       * once the service's startPolling has returned.
       */
      public void startPolling()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(13, _data, _reply, 0);
          _reply.readException();
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 14 writes toUser, flag, list, readTime, then the readRangeOfMessage array,
       * which may be null.
       */
      public void setMsgFlag(long toUser, int flag, String list, long readTime, int[] readRangeOfMessage)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeLong(toUser);
          _data.writeInt(flag);
          _data.writeString(list);
          _data.writeLong(readTime);
          _data.writeIntArray(readRangeOfMessage);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(14, _data, _reply, 0);
          _reply.readException();
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 15 writes fromUser, toUser, text, contMsg as an int, newMsg, and message, in
       * parameter order.
       */
      public void sendMsgTo(long fromUser, long toUser, String text, boolean contMsg, long newMsg, int message)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeLong(fromUser);
          _data.writeLong(toUser);
          _data.writeString(text);
          _data.writeInt(contMsg ? 1 : 0);
          _data.writeLong(newMsg);
          _data.writeInt(message);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(15, _data, _reply, 0);
          _reply.readException();
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 16 sends the message inline rather than as a binder, prefixed with 1 when
       * present or a bare 0 when msg is null.
       */
      public void sendMsg(MsgEntity msg)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          if (msg != null)
          {
            _data.writeInt(1);
            // Flag 0 writes the message as an ordinary argument, not as a return value.
            msg.writeToParcel(_data, 0);
          }
          else
          {
            _data.writeInt(0);
          }
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(16, _data, _reply, 0);
          _reply.readException();
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 17 writes key, toUser, and pushRemove as an int, and reads back an int-encoded
       * boolean.
       */
      public boolean deleteMsgAllTable(String key, long toUser, boolean pushRemove)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeString(key);
          _data.writeLong(toUser);
          _data.writeInt(pushRemove ? 1 : 0);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(17, _data, _reply, 0);
          _reply.readException();
          boolean _result = _reply.readInt() != 0;
          return _result;
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 18 writes key and toUser, and reads the long result with readLong to match the
       * service's writeLong.
       */
      public long getLastMsgTime(String key, long toUser)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeString(key);
          _data.writeLong(toUser);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(18, _data, _reply, 0);
          _reply.readException();
          long _result = _reply.readLong();
          return _result;
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 19 sends only the token and blocks until the service's startRealTimePush
       * returns.
       */
      public void startRealTimePush()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(19, _data, _reply, 0);
          _reply.readException();
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 20 sends only the token and blocks until the service's clearCache returns.
       */
      public void clearCache()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(20, _data, _reply, 0);
          _reply.readException();
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 21 sends only the token and blocks until the service's checkMsgStoreIndex
       * returns.
       */
      public void checkMsgStoreIndex()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(21, _data, _reply, 0);
          _reply.readException();
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 22 writes msgId as its single argument and reads only the exception header.
       */
      public void startDelayRealTimePush(long msgId)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeLong(msgId);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(22, _data, _reply, 0);
          _reply.readException();
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 23 sends only the token and blocks until the service's stopSync returns.
       */
      public void stopSync()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(23, _data, _reply, 0);
          _reply.readException();
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 24 has the same single-long layout as startDelayRealTimePush.
       */
      public void updateRealTimePushDelay(long msgId)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeLong(msgId);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(24, _data, _reply, 0);
          _reply.readException();
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 25 writes one long and rebuilds FriendEntity items through
       * FriendEntity.CREATOR, returning null if the service sent a null list.
       */
      public List<FriendEntity> getFriends(long msgId)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeLong(msgId);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(25, _data, _reply, 0);
          _reply.readException();
          List<FriendEntity> _result = _reply.createTypedArrayList(FriendEntity.CREATOR);
          return _result;
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 26 writes accountId, msgId, then type, and reads an int where nonzero means
       * true.
       */
      public boolean checkMsgEnabled(long accountId, long msgId, int type)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeLong(accountId);
          _data.writeLong(msgId);
          _data.writeInt(type);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(26, _data, _reply, 0);
          _reply.readException();
          boolean _result = _reply.readInt() != 0;
          return _result;
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 27 writes accountId, then userNickname, then msgId; the string between the
       * longs must stay in that position to match the service's reads.
       */
      public boolean isFollowing(long accountId, String userNickname, long msgId)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeLong(accountId);
          _data.writeString(userNickname);
          _data.writeLong(msgId);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(27, _data, _reply, 0);
          _reply.readException();
          boolean _result = _reply.readInt() != 0;
          return _result;
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 28 uses the same long, string, long layout as isFollowing.
       */
      public boolean isBlocked(long accountId, String url, long msgId)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeLong(accountId);
          _data.writeString(url);
          _data.writeLong(msgId);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(28, _data, _reply, 0);
          _reply.readException();
          boolean _result = _reply.readInt() != 0;
          return _result;
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 29 writes msgId before url and reads an int-encoded boolean.
       */
      public boolean isFriend(long msgId, String url)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeLong(msgId);
          _data.writeString(url);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(29, _data, _reply, 0);
          _reply.readException();
          boolean _result = _reply.readInt() != 0;
          return _result;
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 30 writes a single string and reads back a long.
       */
      public long getLastMsgId(String msgId)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeString(msgId);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(30, _data, _reply, 0);
          _reply.readException();
          long _result = _reply.readLong();
          return _result;
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 31 sends only the token and reads the int result after the header.
       */
      public int getUnreadCount()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(31, _data, _reply, 0);
          _reply.readException();
          int _result = _reply.readInt();
          return _result;
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 32 writes one long and rebuilds FollowUsersEntity items through
       * FollowUsersEntity.CREATOR.
       */
      public List<FollowUsersEntity> getFollowUsers(long size)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeLong(size);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(32, _data, _reply, 0);
          _reply.readException();
          List<FollowUsersEntity> _result = _reply.createTypedArrayList(FollowUsersEntity.CREATOR);
          return _result;
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 33 writes size and readTime as two longs and returns the int the service
       * wrote.
       */
      public int getFollowStatus(long size, long readTime)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeLong(size);
          _data.writeLong(readTime);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(33, _data, _reply, 0);
          _reply.readException();
          int _result = _reply.readInt();
          return _result;
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 34 writes the items typed list first, then fromUser, then props and count as
       * ints, and returns the service's int unchanged.
       */
      public int batchFollowUsers(List<FollowUsersEntity> items, long fromUser, boolean props, boolean count)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          // writeTypedList writes -1 for a null list, so a null items argument arrives at
          // batchFollowUsers as null.
          _data.writeTypedList(items);
          _data.writeLong(fromUser);
          _data.writeInt(props ? 1 : 0);
          _data.writeInt(count ? 1 : 0);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(34, _data, _reply, 0);
          _reply.readException();
          int _result = _reply.readInt();
          return _result;
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 35 writes one long and reads back a boolean encoded as an int.
       */
      public boolean hasNewMsg(long params)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeLong(params);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(35, _data, _reply, 0);
          _reply.readException();
          boolean _result = _reply.readInt() != 0;
          return _result;
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 36 sends only the token and blocks until the service's refreshAll returns.
       */
      public void refreshAll()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(36, _data, _reply, 0);
          _reply.readException();
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 37 sends only the token and blocks until the service's syncMsgs returns.
       */
      public void syncMsgs()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(37, _data, _reply, 0);
          _reply.readException();
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Transaction 38 writes all eight fields in parameter order: two longs, title, two ints,
       * view, viewTime, and vvs as an int. The service reads the same sequence back, so adding or
       * moving a parameter means updating both sides together.
       */
      public void sendNotify(long fromUser, long toUser, String title, int value, int action, String view, long viewTime, boolean vvs)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _parcelSize = -1;
        try
        {
          _data.writeInterfaceToken("com.zaltatro.framework.service.ipc.iservice.msgcenter.IMsgManagerService");
          _data.writeLong(fromUser);
          _data.writeLong(toUser);
          _data.writeString(title);
          _data.writeInt(value);
          _data.writeInt(action);
          _data.writeString(view);
          _data.writeLong(viewTime);
          _data.writeInt(vvs ? 1 : 0);
          _parcelSize = StackTraceHelper.beforeTransact(_data);
          this.remote.transact(38, _data, _reply, 0);
          _reply.readException();
        }
        finally
        {
          StackTraceHelper.afterTransact(_reply, _parcelSize);
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }
}
