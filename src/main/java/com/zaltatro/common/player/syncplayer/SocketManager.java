/*
 * Frames and exchanges packets over an already connected socket using one reader thread, one
 * writer thread and a handler thread that delivers every event to one SocketListener. Outgoing
 * payloads are wrapped as marker, size and type tag, then queued with a sequence number and
 * written in order. The reader scans the stream for the marker, reads the sized payload and strips
 * the tag before posting it. The expected order is setListener, start, then sends; close stops
 * both threads and release quits the handler thread. lock guards the thread references shared by
 * start, close and the send methods.
 */
package com.zaltatro.common.player.syncplayer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.zaltatro.common.utils.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SocketManager {

	/**
	 * Every packet starts with this 4-byte marker, then a 4-byte size and a payload whose first
	 * two bytes are HEADER_BI or HEADER_TE.
	 */
	public static final byte[] HEADER_IMA = {73, 77, 65, -1};
	public static final byte[] HEADER_BI = {66, 73};
	public static final byte[] HEADER_TE = {84, 69};
	Lock lock;
	MessageHandler handler;
	Socket socket;
	SocketListener listener;
	ReadThread readThread;
	WriteThread writeThread;
	String address;

	public SocketManager(Socket socket) {
		this.socket = socket;
		address = socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
		// All listener callbacks run on this one handler thread, so they run one after another and
		// never on the reader or writer thread.
		HandlerThread t = new HandlerThread("SocketManager");
		t.start();
		handler = new MessageHandler(t.getLooper());
		lock = new ReentrantLock();
	}

	public void setListener(SocketListener listener) {
		this.listener = listener;
	}

	public void start() {
		lock.lock();
		// Threads are only created when absent, so repeated calls start nothing new.
		if (readThread == null) {
			readThread = new ReadThread();
			readThread.start();
		}
		if (writeThread == null) {
			writeThread = new WriteThread();
			writeThread.start();
		}
		lock.unlock();
	}

	public void close() {
		lock.lock();
		if (socket != null) {
			try {
				// Closing the socket first makes a read blocked in ReadThread fail with an
				// exception, which lets the join below return.
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (readThread != null) {
			readThread.requestStop();
			try {
				// The lock stays held while joining, so concurrent sendBinary or sendText calls
				// wait and then return -1.
				readThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			readThread = null;
		}

		if (writeThread != null) {
			writeThread.requestStop();
			try {
				writeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			writeThread = null;
		}
		lock.unlock();
		// Messages not yet handled are dropped, including data and the close notices the threads
		// posted while stopping, so onClosed may not follow an explicit close.
		handler.removeCallbacksAndMessages(null);
		Log.d("SocketManager", "ReadThread stop end ");
	}

	public void release() {
		if (handler != null) {
			Log.d("SocketManager", "ReadThread stop end ");
			handler.removeCallbacksAndMessages(null);
			// Call this after close: notify methods use the handler, which is null from here on,
			// and the quit looper cannot be restarted.
			handler.getLooper().quit();
			handler = null;
		}
	}

	private static byte[] intToBytes(int value) {
		ByteBuffer b = ByteBuffer.allocate(4);
		// The size field uses native byte order, so both peers must share the same endianness.
		b.order(ByteOrder.nativeOrder());
		b.putInt(value);
		return b.array();
	}

	private static int bytesToInt(byte[] bytes) {
		// Fewer than four bytes yields 0, which the reader treats as an empty packet and skips.
		if (bytes == null || bytes.length < 4) {
			return 0;
		}
		ByteBuffer b = ByteBuffer.wrap(bytes, 0, 4);
		b.order(ByteOrder.nativeOrder());
		return b.getInt();
	}

	private static byte[] buildPacket(byte[] header, byte[] type, byte[] bytes) {
		// The size counts the type tag plus the body; for a 3-byte text, size is 2 + 3 = 5 and the
		// whole packet is 4 + 4 + 5 = 13 bytes.
		int size = type.length + bytes.length;
		byte[] sizeBytes = intToBytes(size);
		byte[] data = new byte[header.length + sizeBytes.length + size];
		System.arraycopy(header, 0, data, 0, header.length);
		System.arraycopy(sizeBytes, 0, data, header.length, sizeBytes.length);
		System.arraycopy(type, 0, data, header.length + sizeBytes.length, type.length);
		System.arraycopy(bytes, 0, data, header.length + sizeBytes.length + type.length, bytes.length);
		return data;
	}

	private static byte[] readPayload(DataInputStream in, int size) throws IOException {
		byte[] buf = new byte[8192];
		// Reads chunks of at most 8192 bytes until exactly size bytes are collected; end of stream
		// throws EOFException, which ends the read loop.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, buf.length));
		int remaining = size;
		while (remaining > 0) {
			int n = in.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	private static boolean startsWith(byte[] bytes, byte[] type) {
		if (bytes == null || type == null) {
			return false;
		}
		if (bytes.length < type.length) {
			return false;
		}
		for (int i = 0; i < type.length; i++) {
			if (bytes[i] != type[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return >= 0 send, < 0 failed
	 */
	public int sendBinary(byte[] bytes) {
		int r = -1;
		lock.lock();
		if (writeThread != null) {
			// The result is the writer's sequence number, which starts at 0, so 0 means success;
			// -1 means the manager was not started or is already closed.
			r = writeThread.enqueue(buildPacket(HEADER_IMA, HEADER_BI, bytes));
		}
		lock.unlock();
		return r;
	}

	/**
	 * @return >= 0 send, < 0 failed
	 */
	public int sendText(String text) {
		int r = -1;
		lock.lock();
		if (writeThread != null) {
			// Text is encoded with the platform default charset, the same one ReadThread uses to
			// decode it.
			r = writeThread.enqueue(buildPacket(HEADER_IMA, HEADER_TE, text.getBytes()));
		}
		lock.unlock();
		return r;
	}

	void notifyText(String text) {
		Message msg = Message.obtain();
		// Text and binary share message code 0; the handler tells them apart by the object's type.
		msg.what = 0;
		msg.obj = text;
		handler.sendMessage(msg);
	}

	void notifyBinary(byte[] bytes) {
		Message msg = Message.obtain();
		msg.what = 0;
		msg.obj = bytes;
		handler.sendMessage(msg);
	}

	public interface SocketListener {

		void onClosed(SocketManager socketManager);

		/**
		 * @param req sequence number returned by sendBinary/sendText
		 * @param success whether the packet was written
		 */
		void onWriteResult(SocketManager socketManager, int req, boolean success);

		void onTextReceived(SocketManager socketManager, String text);

		void onBinaryReceived(SocketManager socketManager, byte[] bytes);
	}

	class ReadThread extends Thread {

		boolean stopped = false;

		@Override
		public void run() {
			if (stopped == false) {
				DataInputStream in = null;
				if (socket != null) {
					try {
						in = new DataInputStream(socket.getInputStream());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (in != null) {
					try {
						while (stopped == false) {
							boolean find = false;
							// Each matching byte advances i by one; reaching i ==
							// HEADER_IMA.length means all four marker bytes were matched in a row.
							for (int i = 0; stopped == false; i++) {
								if (i < HEADER_IMA.length) {
									byte b = in.readByte();
									if (b == HEADER_IMA[i]) {
										continue;
									}
									// mismatch: restart matching from the first header byte
									i = -1;
								} else {
									find = true;
									break;
								}
							}
							if (find) {
								byte[] bytes = new byte[4];
								if (stopped == false) {
									in.readFully(bytes);
									int size = bytesToInt(bytes);
									// Non-positive sizes are ignored, and scanning resumes for the
									// next marker.
									if (size > 0) {
										bytes = readPayload(in, size);
										if (startsWith(bytes, HEADER_BI)) {
											bytes = Arrays.copyOfRange(bytes, HEADER_BI.length, bytes.length);
											notifyBinary(bytes);

										} else if (startsWith(bytes, HEADER_TE)) {
											bytes = Arrays.copyOfRange(bytes, HEADER_TE.length, bytes.length);
											notifyText(new String(bytes));

										} else {
											// A payload without a known tag is delivered whole as
											// binary, its first bytes included.
											notifyBinary(bytes);
										}
									}
								}
							}
						}
					} catch (Exception e) {
						// Any read error, including end of stream or the socket being closed by
						// close, ends the loop, and the stream is then closed.
						e.printStackTrace();
						DebugLog.d("SocketManager", "ReadThread readLine Exception:" + e);
					}
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
						DebugLog.d("SocketManager", "ReadThread close IOException:" + e);
					}
				}
			}
			// Posted even when the stream never opened, so the handler always learns that the
			// reader has ended.
			handler.sendEmptyMessage(1);
		}

		public void requestStop() {
			stopped = true;
		}
	}

	class WriteThread extends Thread {

		public WriteThread() {
			queueLock = new ReentrantLock();
			queueNotEmpty = queueLock.newCondition();
		}

		boolean stopped = false;
		Lock queueLock;
		Condition queueNotEmpty;
		/**
		 * FIFO of (sequence number, packet) pairs, shared with enqueue under queueLock.
		 */
		ArrayList<Pair<Integer, byte[]>> pendingWrites = new ArrayList<Pair<Integer, byte[]>>();
		int nextSeq = 0;

		@Override
		public void run() {
			if (stopped == false && socket != null) {
				OutputStream out = null;
				try {
					out = socket.getOutputStream();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (out != null) {
					// Packets are written one at a time in enqueue order, and a failed write is
					// reported without stopping the loop; packets still queued once stopped is set
					// are neither written nor reported.
					while (stopped == false) {
						queueLock.lock();
						int len = pendingWrites.size();
						queueLock.unlock();
						if (len > 0) {
							boolean success = false;
							Pair<Integer, byte[]> pair;
							queueLock.lock();
							pair = pendingWrites.remove(0);
							queueLock.unlock();
							if (pair != null) {
								byte[] bytes = pair.second;
								try {
									out.write(bytes);
									out.flush();
									success = true;
								} catch (IOException e) {
									e.printStackTrace();
								}
								notifyWriteResult(pair.first, success);
							}

						} else {
							queueLock.lock();
							// stopped is checked again under the lock, so a requestStop that has
							// already signalled does not leave this thread waiting.
							if (stopped == false) {
								try {
									queueNotEmpty.await();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							queueLock.unlock();
						}
					}
				}
			}
			// Posts close notice 2; the handler merges it with the reader's notice 1 into a single
			// onClosed.
			handler.sendEmptyMessage(2);
		}

		void notifyWriteResult(int req, boolean success) {
			Message msg = Message.obtain();
			msg.what = 3;
			msg.arg1 = req;
			// arg1 carries the sequence number from enqueue, and arg2 is 1 only for a successful
			// write.
			msg.arg2 = success ? 1 : 0;
			handler.sendMessage(msg);
		}

		public int enqueue(byte[] bytes) {
			int r;
			queueLock.lock();
			// Sequence numbers start at 0 for each WriteThread and rise by one per packet.
			r = nextSeq;
			nextSeq++;
			pendingWrites.add(new Pair<Integer, byte[]>(r, bytes));
			queueNotEmpty.signal();
			queueLock.unlock();
			return r;
		}

		public void requestStop() {
			// The signal wakes a writer waiting on an empty queue so that it sees stopped and
			// exits.
			stopped = true;
			queueLock.lock();
			queueNotEmpty.signal();
			queueLock.unlock();
		}
	}

	class MessageHandler extends Handler {

		/**
		 * Both reader and writer post a close notice; this flag makes onClosed fire at most once
		 * per handler.
		 */
		boolean closeNotified = false;

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (listener != null) {
					if (msg.obj instanceof String) {
						listener.onTextReceived(SocketManager.this, (String)msg.obj);

					} else if (msg.obj instanceof byte[]) {
						listener.onBinaryReceived(SocketManager.this, (byte[])msg.obj);
					}
				}
				break;
			case 1:
			case 2:
				if (closeNotified == false) {
					closeNotified = true;
					if (listener != null) {
						listener.onClosed(SocketManager.this);
					}
				}
				break;
			case 3:
				if (listener != null) {
					listener.onWriteResult(SocketManager.this, msg.arg1, msg.arg2 == 0 ? false : true);
				}
				break;
			}
		}
	}

}
