/*
 * Keeps at most one RFCOMM link at a time and reports every change to it. start() and the failure
 * paths of the worker threads fall back to listening on AcceptThread, while connect() runs a
 * ConnectThread. Either success ends in connected(), which starts a ConnectedThread that reads the
 * stream and passes each frame out through send(). The service's monitor guards mState and all
 * thread fields. A worker only changes them while it is still the current one, so a cancelled
 * thread cannot undo a newer link.
 */
package com.fentalia.temperature.blue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.fentalia.temperature.util.Utils;
import com.valmevik.headsetmain.MainActivity;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The RFCOMM link to the watch or headset. It listens for the device, or connects to the one
 * picked; once a socket is up it reads the device's stream, cut into whole frames. Every event
 * goes to the handler given and out as a broadcast with the extras type, p1, p2 and data.
 */
public class BluetoothChatService {

	/**
	 * Used both as the broadcast action and as the service record name that the listener
	 * registers.
	 */
	public static final String ACTION = BluetoothChatService.class.getName();

	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private final Context mContext;
	private final Handler mHandler;
	private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Changed only through setState, so each change also goes out as MESSAGE_STATE_CHANGE with the
	 * new state in p1.
	 */
	private int mState = STATE_NONE;
	private BluetoothDevice mDevice;
	private AcceptThread mAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;

	public BluetoothChatService(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public synchronized int getState() {
		return mState;
	}

	/** The connected device, null while none is. */
	public synchronized BluetoothDevice getBluetoothDevice() {
		return mDevice;
	}

	/** Drops any link and listens for the device. */
	public synchronized void start() {
		stopLink();
		// A listener that is already running is kept, so calling start() again does not reopen the
		// server socket.
		if (mAcceptThread == null) {
			mAcceptThread = new AcceptThread();
			mAcceptThread.start();
		}
		setState(STATE_LISTEN);
	}

	public synchronized void connect(BluetoothDevice device, UUID uuid) {
		// Only the outgoing and connected threads are stopped and the listener keeps running. If
		// it accepts a device while this attempt is still connecting, its stopLink cancels the
		// attempt.
		stopLink();
		mConnectThread = new ConnectThread(device, uuid);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	/** Sends while connected; does nothing otherwise. */
	public void write(byte[] out) {
		ConnectedThread link;
		// The link is read under the lock but written outside it, so a blocking write does not
		// hold up the synchronized methods. If the link closes meanwhile, the write throws and the
		// error is only printed.
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				return;
			}
			link = mConnectedThread;
		}
		try {
			link.mOut.write(out);
			link.mOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Closes the link and the listening socket. */
	public synchronized void CloseSocket() {
		stopLink();
		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
		setState(STATE_NONE);
	}

	/**
	 * Callers hold the monitor. Clearing mDevice here makes getBluetoothDevice() return null from
	 * the moment a link is dropped.
	 */
	private void stopLink() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		mDevice = null;
	}

	/**
	 * If the socket's streams cannot be had, the socket is closed and the service goes back to
	 * listening. Otherwise the listener is cancelled, so no second link is accepted.
	 */
	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		try {
			mConnectedThread = new ConnectedThread(socket);
		} catch (IOException e) {
			close(socket);
			start();
			return;
		}
		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
		mDevice = device;
		mConnectedThread.start();
		// String.valueOf turns a null name into the text null instead of failing. The name goes
		// out before the CONNECTED state, so receivers see it first.
		send(MainActivity.MESSAGE_DEVICE_NAME, 0, String.valueOf(device.getName()).getBytes());
		setState(STATE_CONNECTED);
	}

	private void setState(int state) {
		mState = state;
		send(MainActivity.MESSAGE_STATE_CHANGE, state, null);
	}

	private void send(int type, int p1, byte[] data) {
		// The handler gets p1 as arg1, 0 as arg2 and the data as obj. The data may be null, as it
		// is for state changes.
		mHandler.obtainMessage(type, p1, 0, data).sendToTarget();
		Intent intent = new Intent(ACTION);
		intent.putExtra("type", type);
		intent.putExtra("p1", p1);
		intent.putExtra("p2", 0);
		intent.putExtra("data", data);
		mContext.sendBroadcast(intent);
	}

	private static void close(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private class AcceptThread extends Thread {
		private BluetoothServerSocket mServerSocket;

		AcceptThread() {
			try {
				mServerSocket = mAdapter.listenUsingRfcommWithServiceRecord(ACTION, Utils.ANDROID_UUID);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void run() {
			try {
				// Blocks until a device connects. cancel() closes the server socket, which makes
				// accept() throw and ends the thread.
				BluetoothSocket socket = mServerSocket.accept();
				synchronized (BluetoothChatService.this) {
					// A socket accepted by a listener that has already been replaced, or while a
					// link is up, is closed instead of used.
					if (mAcceptThread == this && mState != STATE_CONNECTED) {
						stopLink();
						connected(socket, socket.getRemoteDevice());
					} else {
						close(socket);
					}
				}
			} catch (Exception e) {
				// closed, or listening failed: the link is down until start() or connect()
			}
		}

		void cancel() {
			interrupt();
			close(mServerSocket);
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mTarget;
		private final UUID mUuid;
		private BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device, UUID uuid) {
			mTarget = device;
			mUuid = uuid;
		}

		public void run() {
			try {
				mSocket = mTarget.createRfcommSocketToServiceRecord(mUuid);
				mSocket.connect();
			} catch (IOException e) {
				close(mSocket);
				synchronized (BluetoothChatService.this) {
					// Only the current attempt falls back to listening. It clears its own field
					// first, so the stopLink inside start() does not cancel it again.
					if (mConnectThread == this) {
						mConnectThread = null;
						BluetoothChatService.this.start();
					}
				}
				return;
			}
			synchronized (BluetoothChatService.this) {
				// An attempt that was cancelled while it connected returns without touching the
				// newer state.
				if (mConnectThread != this) {
					return;
				}
				mConnectThread = null;
				connected(mSocket, mTarget);
			}
		}

		void cancel() {
			interrupt();
			close(mSocket);
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		private final InputStream mIn;
		final OutputStream mOut;
		/**
		 * Holds the bytes of a frame that is not yet whole until the next read, and only this
		 * thread touches it. When not empty it starts at 0xAA and holds at most 256 bytes, since a
		 * frame is at most 257.
		 */
		private byte[] mHeld = new byte[0];

		ConnectedThread(BluetoothSocket socket) throws IOException {
			mSocket = socket;
			mIn = socket.getInputStream();
			mOut = socket.getOutputStream();
		}

		public void run() {
			byte[] buffer = new byte[1024];
			try {
				int n;
				// read returns -1 at end of stream; that and an IOException both end the loop.
				while ((n = mIn.read(buffer)) >= 0) {
					cut(buffer, n);
				}
			} catch (IOException e) {
				// the link dropped or was closed
			}
			synchronized (BluetoothChatService.this) {
				// A thread cancelled by stopLink is no longer current and ends quietly. A link
				// that dropped on its own sends the service back to listening.
				if (mConnectedThread == this) {
					mConnectedThread = null;
					BluetoothChatService.this.start();
				}
			}
		}

		/**
		 * Sends each whole frame held so far: 0xAA, a count of the bytes after the count, then
		 * those bytes. Bytes before a 0xAA are skipped; a frame not yet whole is held.
		 */
		private void cut(byte[] read, int n) {
			// Worked example: with nothing held, a read of AA 03 A8 F0 5B AA 02 gives one 5-byte
			// frame (end = 0 + 2 + 3). It then stops at the second AA, since 5 + 2 + 2 = 9 > 7,
			// and holds AA 02. A next read of 01 02 makes AA 02 01 02, which is sent whole.
			byte[] buf = Arrays.copyOf(mHeld, mHeld.length + n);
			System.arraycopy(read, 0, buf, mHeld.length, n);
			int i = 0;
			while (i < buf.length) {
				if ((buf[i] & 0xFF) != 0xAA) {
					i++;
					continue;
				}
				// The first test covers a 0xAA that is the last byte, with no count yet; the
				// second covers a frame whose bytes have not all come.
				if (i + 1 >= buf.length || i + 2 + (buf[i + 1] & 0xFF) > buf.length) {
					break;
				}
				int end = i + 2 + (buf[i + 1] & 0xFF);
				send(MainActivity.MESSAGE_READ, 0, Arrays.copyOfRange(buf, i, end));
				i = end;
			}
			mHeld = Arrays.copyOfRange(buf, i, buf.length);
		}

		void cancel() {
			interrupt();
			close(mSocket);
		}
	}
}
