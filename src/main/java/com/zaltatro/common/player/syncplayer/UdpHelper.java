/*
 * Sends and receives framed control packets over one UDP socket that every instance shares; listen
 * or sendDatagram creates it on first use, bound to local port 12305. Outgoing data goes through
 * send, which wraps it with imaHeader, a length field and biHeader, then queues it on a
 * WriteThread that sends each frame to peerIp:peerPort. Incoming datagrams are read by listen, a
 * blocking loop that is also the Runnable body: it checks the framing, copies out the inner packet
 * and passes it to the ReceiveCallback. startWriteThread must run before send can queue anything,
 * and stopWriteThread ends both the writer and the listen loop.
 */
package com.zaltatro.common.player.syncplayer;

import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

//控制协议实现
//规则：
//     1.用于控制协议的包，IMA，后面是包长，再后面是内部包
//            imaPacket(0x49   0x4D  0x41 0xFF PacketLen(4byte) packet )
//            内部包以 bi(0x42 0x49) 或 te(0x54 0x45) 开头
//


public class UdpHelper  implements Runnable
{
	/**
	 * Read by listen on every loop pass; stopWriteThread sets it to true, which makes listen
	 * return.
	 */
	public Boolean stopped = false;
	private String logTag = "UdpHelper";
	/**
	 * Replaced by setPeerIp, and resolved again by sendDatagram for every datagram.
	 */
	private String peerIp = PartyServer.getAddress(9006);
	private int peerPort = 9006;

	public final static byte[] imaHeader = new byte[]{ 'I', 'M', 'A' ,(byte)0xFF};
	public final static byte[] biHeader = new byte[]{ 'B', 'I' };
	public final static byte[] teHeader = new byte[]{ 'T', 'E' };

	/**
	 * Set to -1 by the constructor and again when listen returns.
	 */
	private  int state = 0;
	/**
	 * Guards the writeThread field, so start, stop, send and clearQueue never see a half-started
	 * or half-stopped writer.
	 */
	Lock threadLock;	// 线程控制对象
	Lock ioLock;

	private Object owner;
	private  ReceiveCallback callback;

	public interface ReceiveCallback
	{
		public void onReceive( Object owner, byte[] data,  int offset, boolean isMaster );
	}

	/**
	 * Per-slot bookkeeping; reset puts every field back to its initial value.
	 */
	public class Slot
	{
		int seqNo = -1;
		int status = 0;

		int offset = 0;
		int length = 0;
		int [] values = null;
		byte[] data = null;
		boolean ready = false;

		public void reset()
		{
			seqNo = -1;
			status = 0;
			length = 0;
			values = null;
			offset = 0;
			data = null;
			ready = false;
		}
	};

	WriteThread writeThread;
	/**
	 * The constructor fills both arrays only when a callback is given; with a null callback the
	 * entries stay null, which is why listen checks for null before reset.
	 */
	private Slot readSlots[] = new Slot[100];
	private Slot writeSlots[] = new Slot[100];
	/**
	 * DatagramSocket.receive discards whatever part of a datagram does not fit in these 64000
	 * bytes.
	 */
	private byte[] receiveBuffer = new byte[64000];
	/**
	 * Static, so all instances send and receive on the same port; creation is synchronized on
	 * UdpHelper.class so listen and sendDatagram cannot bind twice.
	 */
	private static DatagramSocket socket = null;


	/**
	 * A null argument is ignored and the previous address is kept.
	 */
	public void setPeerIp(String peerIP )
	{
		if (peerIP != null)
			this.peerIp = peerIP;
	}

	private int sendSeq = 0;

	public UdpHelper( Object ownerObject, ReceiveCallback callbackObject)
	{
		this.owner = ownerObject;
		this.callback = callbackObject;

		for (int i = 0; callback != null && i < readSlots.length; i++)
		{
			readSlots[i] = new Slot();
		}

		for (int i = 0; callback != null && i < writeSlots.length; i++)
		{
			writeSlots[i] = new Slot();
		}

		threadLock = new ReentrantLock();
		ioLock = new ReentrantLock();
		this.state=-1;		//还没启动
		this.sendSeq = 0;
	}

	/**
	 * Compares from index 0 of src. A null array or a src shorter than prefix gives false, and an
	 * empty prefix gives true.
	 */
	private static boolean hasPrefix(byte[] src, byte[] prefix)
	{
		if(src == null || prefix == null|| src.length < prefix.length)
		{
			return false;
		}
		boolean valid = true;
		for (int i = 0; i < prefix.length; ++i)
		{
			if(src[i] != prefix[i])
			{
				return false;
			}
		}

		return valid;
	}

	
	/**
	 * Blocks the calling thread until stopped is set or a non-timeout receive error occurs. Then
	 * it resets every slot and sets state back to -1.
	 */
	public void listen()
	{
		Log.d(logTag,"UDP StartListen");
		try
		{
			synchronized (UdpHelper.class)
			{
				if (socket == null)
				{
					socket = new DatagramSocket(12305);
					socket.setBroadcast(true);
				}
			}

            DatagramPacket packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);
			while (true && !stopped)
			{
                try{
                    // The 3-second timeout makes receive return regularly, so the loop notices
                    // stopped within about 3 seconds even when no traffic arrives.
                    socket.setSoTimeout(3000);
                    socket.receive(packet);
                }
                catch ( Exception ex )
                {
					// A timeout only restarts the loop. Any other exception leaves it and goes
					// straight to the cleanup below.
					if (ex instanceof SocketTimeoutException)
					{
						Log.d(logTag,"UDP acquire Exception continue;"+ex);
						continue;
					}		//可以忽略的异常， 设置时间时用

                    Log.d(logTag,"UDP acquire Exception break;"+ex);
                    ex.printStackTrace();
                    break;
				}

				Log.d("UDP Demo", packet.getAddress().getHostAddress().toString() + ":" + packet.getLength()+" "+packet.getData().length);

				// 先辨别包头
				if( packet.getLength() > 0  )
				{
					if( hasPrefix(packet.getData(), imaHeader) )
					{
						byte []packetLen = new byte[4];

						if (stopped)
							break;

						// The 4 length bytes sit directly after imaHeader, and
						// PacketCodec.decodeInt turns them into the inner length.
						System.arraycopy(packet.getData() , packet.getOffset()+imaHeader.length, packetLen, 0, packetLen.length);

						int innerPacketLen = PacketCodec.decodeInt(packetLen);
						// 内部包不能超出实际收到的数据
						if (innerPacketLen > 0 && innerPacketLen <= packet.getLength() - imaHeader.length - packetLen.length)
						{
							byte[] innerPacket = new byte[innerPacketLen];
							System.arraycopy(packet.getData(), packet.getOffset() + imaHeader.length + packetLen.length, innerPacket, 0, innerPacket.length);

							// offset skips a bi or te prefix. With neither prefix it stays 0 and
							// the callback gets the whole inner packet.
							int offset = 0;
							if (hasPrefix(innerPacket, biHeader))
							{
								offset += biHeader.length;
							} else if (hasPrefix(innerPacket, teHeader))
							{
								offset += teHeader.length;
							}

							if (callback != null)
								callback.onReceive(owner, innerPacket, offset, true);
						}
					}
				}
			}	//while true
		}
		catch (SocketException e)
		{
            e.printStackTrace();
			Log.d(logTag,"UDP SocketException"+e);
		}

		for (int i = 0; callback != null && i < readSlots.length; i++)
		{
			if (readSlots[i] != null)
				readSlots[i].reset();
		}

		for (int i = 0; callback != null && i < writeSlots.length; i++)
		{
			if (writeSlots[i] != null)
				writeSlots[i].reset();
		}

		state=-1;
	}

	//用于多线程的监听
	@Override
	public void run()
	{
		listen();
	}

	//
	//　启动发送线程，需先调用它，send 才能发送
//
	public void startWriteThread()
	{
		Log.d(logTag,"UDP start  writeThread:"+writeThread);
		threadLock.lock();
		if (writeThread == null)
		{
			writeThread = new WriteThread();
			writeThread.start();
		}

		threadLock.unlock();
		Log.d(logTag,"UDP start writeThread end");
	}

	/**
	 * The single consumer of queue: it takes frames in FIFO order and sends each through
	 * sendDatagram.
	 */
	class WriteThread extends Thread
	{
		boolean stopped = false;
		Lock queueLock = new ReentrantLock();
		Condition notEmpty = queueLock.newCondition();

		/**
		 * Pairs of a sequence number and a ready-framed datagram; every access holds queueLock.
		 */
		ArrayList<Pair<Integer, byte[]>> queue = new ArrayList<Pair<Integer, byte[]>>();

		/**
		 * Counts from 0 for each new WriteThread, so sequence numbers restart after stop and
		 * start.
		 */
		int nextSeq = 0;

		public WriteThread() {}

		@Override
		public void run()
		{
			Pair<Integer, byte[]>	bufItem = null;
			int waitingPacketNum = 0;

			if (stopped)
				return;

			while (true && !stopped)
			{
				bufItem = null;

				queueLock.lock();
				waitingPacketNum = queue.size();
				queueLock.unlock();

				// The size is read under the lock and then checked again before remove, because
				// clearPending may have emptied the queue in between.
				if (waitingPacketNum > 0)
				{
					queueLock.lock();
					bufItem = null;
					if (queue.size() > 0)
					{
						bufItem = queue.remove(0);
					}
					queueLock.unlock();
				}
				else
				{
					queueLock.lock();
					// requestStop signals while holding queueLock. A stop arriving after this
					// check therefore can only signal once await has released the lock, so the
					// writer still wakes.
					if (!stopped)
					{
						try {
							DebugLog.debug(logTag, "WriteThread await queue size:"+queue.size());
							notEmpty.await();
							DebugLog.debug(logTag, "WriteThread await end queue size:"+queue.size());
						} catch (InterruptedException e) {
							e.printStackTrace();
							DebugLog.debug(logTag, "WriteThread Exception:"+e);
						}
					}
					queueLock.unlock();
				}

				// sendDatagram returns 0 on success and -1 on any failure; the frame is never
				// re-queued.
				if (bufItem != null )
				{
					byte[] buf = bufItem.second;
					int sendResult = sendDatagram( buf );
					notifyResult(bufItem.first, sendResult == 0);
				}
			}
		}

		/**
		 * Puts the sequence number in arg1 and success as 1 or 0 in arg2.
		 */
		void notifyResult(int seq, boolean succ)
		{
			// 消息只是构建出来，并没有发送
			Message message = Message.obtain();
			message.what = 3;
			message.arg1 = seq;
			message.arg2 = succ?1:0;
		}

		/**
		 * Always returns 0. The signal wakes a waiting writer, which finds the queue empty and
		 * waits again.
		 */
		public int clearPending()
		{
			int ret = -1;

			// 清空所有待发送的数据

			queueLock.lock();
			DebugLog.debug(logTag,"clearMsg queue size:"+queue.size());
			queue.clear();
			ret = 0;
			notEmpty.signal();
			queueLock.unlock();
			return ret;
		}

		/**
		 * Assigns the sequence number and queues the frame under one lock hold, so numbers match
		 * queue order.
		 */
		public int enqueue(byte[] data)
		{
			queueLock.lock();
			int seq = nextSeq;
			nextSeq += 1;
			queue.add(new Pair<Integer, byte[]>(seq,data));
			notEmpty.signal();
			queueLock.unlock();

			return seq;
		}

		public void requestStop()
		{
			//让阻塞的方法立刻返回
			stopped = true;
			queueLock.lock();
			notEmpty.signal();
			queueLock.unlock();
		}
	}

	/**
	 * Joins the writer while holding threadLock, so send and clearQueue wait until it has exited.
	 * Setting stopped also ends listen on this instance.
	 */
	public void stopWriteThread()
	{
		// 停止发送线程，并让监听循环退出
		Log.d(logTag,"UDP stop writeThread");
		threadLock.lock();
		if (writeThread != null)
		{
			writeThread.requestStop();
			try
			{
				writeThread.join();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			writeThread = null;
		}
		stopped = true;
		sendSeq = 0;
		threadLock.unlock();
		Log.d(logTag,"UDP stop writeThread end");
	}


	/**
	 * Returns -1 when no writer is running, otherwise the result of clearPending.
	 */
	public int clearQueue()
	{
		threadLock.lock();
		int ret = -1;
		if (writeThread != null)
		{
			ret = writeThread.clearPending();
		}
		threadLock.unlock();
		return ret;
	}

	//从队列向服务端发数据
	public int send(byte[] data)
	{
		threadLock.lock();
		int seq =  -1;
		if (writeThread != null)
		{
			writeThread.clearPending();	// 先清空上面的等待对象
			byte[] packet = buildPacket( imaHeader, biHeader, data );
			seq = writeThread.enqueue(packet);

		}
		threadLock.unlock();
		return seq;
	}

	/**
	 * Layout is header, length, EHeader, data, and the length counts EHeader plus data. Example:
	 * 10 data bytes with biHeader give a length of 12 and, with the 4 length bytes listen reads, a
	 * 4 + 4 + 2 + 10 = 20-byte frame.
	 */
	private static byte[] buildPacket( byte[] header, byte [] EHeader, byte[] data )
	{
		byte[] packetLen = PacketCodec.encodeInt(data.length + EHeader.length);
		byte[] packet = new byte[header.length + packetLen.length + data.length + EHeader.length];
		System.arraycopy(header, 0, packet, 0, header.length);
		System.arraycopy(packetLen, 0, packet, header.length, packetLen.length);
		System.arraycopy(EHeader, 0, packet, header.length + packetLen.length, EHeader.length);
		System.arraycopy(data, 0, packet, header.length + packetLen.length + EHeader.length, data.length);
		return packet;
	}

	/**
	 * Returns 0 once the socket has accepted the send. Returns -1 when peerIp is null, the name
	 * does not resolve, or the send throws IOException. Creates the shared socket if listen has
	 * not.
	 */
	private int sendDatagram( byte[] data )
	{
		int result = -1;
		InetAddress localAddress = null;
		Log.d("UDP Demo","UDP发送数据:"+data.length);
		try
		{
			if (peerIp == null)
			{
				Log.e("UDP Demo","ERROR PeerControlIp not set");
				return -1;
			}

			localAddress = InetAddress.getByName(peerIp);

		} catch (UnknownHostException e)
		{
			e.printStackTrace();
			Log.d("UDP Demo","UnknownHostException:" + e + " local:" + localAddress);
			return result;
		}

		int packetLen = data.length;
		DatagramPacket packet = new DatagramPacket(data, data.length, localAddress, peerPort);
		try
		{
			synchronized (UdpHelper.class)
			{
				if (socket == null)
				{
					socket = new DatagramSocket(12305);
					socket.setBroadcast(true);
				}
			}

			if( socket != null )
			{
				socket.send(packet);
			}
			result = 0;
		} catch (IOException e)
		{
			e.printStackTrace();
			Log.d("UDP Demo","IOException:" + e + " len:" + data.length);
		}
		return result;
	}


}
