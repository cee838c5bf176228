/*
 * Runs in the background to keep a Bluetooth RFCOMM link with the bracelet and to forward incoming
 * SMS and ringing calls over it as text commands. onCreate registers a Bluetooth state receiver,
 * turns on whichever SMS and call receivers the preferences allow, and starts listening. One
 * accept thread waits for the bracelet; connected then swaps the server socket for the link and
 * starts a read thread, and a dropped link returns to listening. All link state is guarded by the
 * service's lock, while sendPhoneData writes outside it, and a static instance lets other code
 * reach the running service.
 */
package com.jalrarel.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.jalrarel.data.PreferenceData;
import com.pelrinor.funrun.util.SharedPreUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The link to the bracelet over Bluetooth RFCOMM (SPP): the phone listens, the bracelet connects.
 * Commands go out as text: "SMS,sender,text", "CALL,1,number" (ringing), "CALL,0" (call over).
 * States: 0 none, 1 listen, 2 connecting, 3 connected. The listening side goes from 1 to 3.
 */
public class MainService extends Service {
	private static final String TAG = "MainService";
	/**
	 * The standard Serial Port Profile UUID, under which the service record is published for the
	 * bracelet to connect to.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while the service is alive.
	 */
	private static MainService sInstance = null;

	private BluetoothAdapter mAdapter;
	private BluetoothServerSocket mServerSocket;
	private BluetoothSocket mSocket;
	private OutputStream mOut;
	private Thread mAcceptThread, mReadThread;
	/**
	 * Read and written only under this lock, and mOut is non-null only while it is 3.
	 */
	private int mState = 0;

	private boolean flag = false;
	/**
	 * Guards that keep each receiver registered at most once and unregistered only when it is
	 * registered.
	 */
	private boolean smsOn = false, callOn = false;

	/**
	 * Null until onCreate has run.
	 */
	public static MainService getInstance() {
		return sInstance;
	}

	/**
	 * Whether Android lists this package among the enabled notification listeners.
	 */
	public static boolean isNotificationServiceActived() {
		if (sInstance == null) {
			return false;
		}
		String flat = Settings.Secure.getString(sInstance.getContentResolver(), "enabled_notification_listeners");
		if (flat != null) {
			// The setting is a colon-separated list of package/class names. Matching the package
			// plus "/" keeps a package such as com.ab from matching when this one is com.a.
			for (String name : flat.split(":")) {
				if (name.startsWith(sInstance.getPackageName() + "/")) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		// Registered before start, so a later Bluetooth switch-on restarts listening.
		registerReceiver(mBluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		if (PreferenceData.isSmsServiceEnable()) {
			startSmsService();
		}
		if (PreferenceData.isCallServiceEnable()) {
			startCallService();
		}
		// If listening fails here, the state stays 0 until a STATE_ON broadcast calls start again.
		start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Unregistering first keeps a late STATE_ON from reopening a server socket after stop.
		unregisterReceiver(mBluetoothReceiver);
		stopSmsService();
		stopCallService();
		stop();
		sInstance = null;
		super.onDestroy();
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Drops any link and listens for the bracelet on a new server socket.
	 */
	private synchronized void start() {
		// Stopping first closes any earlier server socket and link, so at most one accept or read
		// thread is live at a time.
		stop();
		final BluetoothServerSocket server;
		try {
			// On failure, stop above has already left the state at 0, and no thread is started.
			server = mAdapter.listenUsingRfcommWithServiceRecord("FunRun", SPP_UUID);
		} catch (IOException e) {
			Log.e(TAG, "listen failed", e);
			return;
		}
		mServerSocket = server;
		mState = 1;
		mAcceptThread = new Thread() {
			@Override
			public void run() {
				try {
					// The local server is passed, not the field, so connected can recognise a
					// socket accepted by a server that start or stop has since replaced.
					connected(server, server.accept());
				} catch (IOException e) {
					Log.e(TAG, "accept ended", e);
				}
			}
		};
		mAcceptThread.start();
	}

	/**
	 * Closes the server socket and the link. Interrupting wakes an accept or a read that
	 * closing alone does not end.
	 */
	private synchronized void stop() {
		if (mAcceptThread != null) {
			mAcceptThread.interrupt();
		}
		if (mReadThread != null) {
			mReadThread.interrupt();
		}
		close(mServerSocket);
		close(mSocket);
		// Clearing these fields is what connected and connectionLost compare against, so threads
		// of an old link find they are stale and do nothing.
		mAcceptThread = null;
		mReadThread = null;
		mServerSocket = null;
		mSocket = null;
		mOut = null;
		mState = 0;
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Log.e(TAG, "close failed", e);
			}
		}
	}

	private synchronized void connected(BluetoothServerSocket server, final BluetoothSocket socket) {
		// A server socket closed meanwhile is no longer the one listening.
		if (server != mServerSocket) {
			close(socket);
			return;
		}
		// Only one bracelet is served: the server socket is closed as soon as a link exists, and
		// start opens a new one once the link drops.
		close(server);
		mServerSocket = null;
		mAcceptThread = null;
		final InputStream in;
		try {
			in = socket.getInputStream();
			mOut = socket.getOutputStream();
		} catch (IOException e) {
			Log.e(TAG, "no streams", e);
			close(socket);
			// A socket without streams cannot carry commands, so listening starts over.
			start();
			return;
		}
		mSocket = socket;
		mState = 3;
		// The bracelet's address and a connected mark are stored under the devices preferences.
		SharedPreUtil.savePre(this, "devices", "address", socket.getRemoteDevice().getAddress());
		SharedPreUtil.savePre(this, "devices", "isConok", "true");
		mReadThread = new Thread() {
			@Override
			public void run() {
				byte[] buffer = new byte[1024];
				try {
					int n;
					// read returns -1 at end of stream, which ends the loop; a closed socket
					// throws instead. Both paths reach connectionLost.
					while ((n = in.read(buffer)) > 0) {
						Log.i(TAG, "bracelet: " + new String(buffer, 0, n, "UTF-8"));
					}
				} catch (IOException e) {
					Log.e(TAG, "read ended", e);
				}
				// The socket is passed so that connectionLost can ignore a link that is no longer
				// the current one.
				connectionLost(socket);
			}
		};
		mReadThread.start();
	}

	/**
	 * The link dropped: listen again, unless stop() already closed it.
	 */
	private synchronized void connectionLost(BluetoothSocket socket) {
		// After stop, mSocket is null, and after a newer link it is a different socket; only the
		// loss of the current link restarts listening.
		if (socket == mSocket) {
			start();
		}
	}

	/**
	 * Writes the command to the bracelet; false when not connected or on failure.
	 */
	public boolean sendPhoneData(String data) {
		OutputStream out;
		// The write runs outside the lock, so a slow write holds up no state change.
		synchronized (this) {
			// Only state 3 yields a stream; in any other state the send fails at once.
			out = mState == 3 ? mOut : null;
		}
		if (out == null) {
			return false;
		}
		try {
			// The bytes go out as they are, with no terminator or length added: for example,
			// "CALL,0" is written as its six bytes.
			out.write(data.getBytes("UTF-8"));
			out.flush();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "send failed", e);
			return false;
		}
	}

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * Tells the bracelet the call is over.
	 */
	public void setAudiodial() {
		sendPhoneData("CALL,0");
	}

	public void startSmsService() {
		// Registering twice would deliver each SMS twice.
		if (!smsOn) {
			registerReceiver(mSmsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
			smsOn = true;
		}
	}

	public void stopSmsService() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so the
		// flag is checked first.
		if (smsOn) {
			unregisterReceiver(mSmsReceiver);
			smsOn = false;
		}
	}

	public void startCallService() {
		if (!callOn) {
			registerReceiver(mCallReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
			callOn = true;
		}
	}

	public void stopCallService() {
		if (callOn) {
			unregisterReceiver(mCallReceiver);
			callOn = false;
		}
	}

	// Listens again when Bluetooth comes back on, closes when it goes off.
	private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives ERROR, which matches neither branch, and the turning-on and
			// turning-off states are ignored.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			if (state == BluetoothAdapter.STATE_ON) {
				start();
			} else if (state == BluetoothAdapter.STATE_OFF) {
				stop();
			}
		}
	};

	// The parts of one SMS are joined into one text.
	private final BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each part carries a piece of the body: two parts "Hel" and "lo" from sender N go out
			// as "SMS,N,Hello". The sender is taken from the first part.
			SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
			StringBuilder text = new StringBuilder();
			for (SmsMessage message : messages) {
				text.append(message.getMessageBody());
			}
			sendPhoneData("SMS," + messages[0].getOriginatingAddress() + "," + text);
		}
	};

	private final BroadcastReceiver mCallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the ringing state is forwarded; off-hook and idle changes send nothing here.
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
				sendPhoneData("CALL,1," + intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
				// Marks that a ringing call was sent; it is set back to false only through
				// setFlag.
				setFlag(true);
			}
		}
	};
}
