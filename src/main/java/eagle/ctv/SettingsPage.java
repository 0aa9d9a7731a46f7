package eagle.ctv;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalrerio.ctv.R;

import eagle.ctv.util.networkThings;

/**
 * Settings screen for picking a device by IP, probing it over UDP, remembering it in the stored
 * device lists and opening the remote.
 */
public class SettingsPage extends AbstractMenuActivity{

	private static final String TAG = "CTV";

	EditText ipText;
	EditText port;
	TextView tvName;
	TextView version;
	Context thisContext;
	networkThings networkObject;
	public static String ipString;


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.settings);

		// Text
		ipText = (EditText)findViewById(R.id.ipAddressText);
		port = (EditText)findViewById(R.id.portText);
		tvName = (TextView) findViewById(R.id.CarouselName);
		version = (TextView) findViewById(R.id.settingsVersion);

		// Kept so the alert builder and pref calls work from the worker Runnable and its Handler,
		// where "this" is not the activity.
		thisContext = this;
		try {
			// Appends to whatever text the layout already holds; if the package lookup throws, the
			// label keeps only that text.
			version.append(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		}catch (Exception e) {
			// Do nothing.
		}
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        // Rebuilt on every start so it picks up the address currently saved through tsu.
        networkObject = new networkThings(tsu.GetCTVAddress(this));
        ipString = tsu.GetPrefString(thisContext, "selected_ip");
        String name = tsu.GetPrefString(thisContext, "selected_device_name");
        String portNum = tsu.GetPrefString(thisContext, "preferred_ip_port");

        // An empty selected IP or port means nothing was chosen yet, so a placeholder address is
        // shown and the device name is left untouched.
        if(ipString.length() < 1 || portNum.length() < 1)
        {
        	ipText.setText("0.0.0.0");
        	port.setText("");
        }
        else
        {
        	ipText.setText(ipString);
            port.setText(portNum);
            tvName.setText(name);
        }
        ToggleButton sound = (ToggleButton)findViewById(R.id.soundToggle);
        // Only the exact text "on", ignoring case, checks the toggle; any other stored value shows
        // it off.
        if(tsu.GetPrefString(this, "sound").equalsIgnoreCase("on")) {
        	sound.setChecked(true);
        } else {
        	sound.setChecked(false);
        }
    }  
	
	@Override
	protected void onPause() {
		// Saved on pause so leaving the screen by any route keeps the toggle state.
		SaveSoundOption();
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Also saved here, since a menu choice may leave the screen before onPause runs.
		SaveSoundOption();
		return super.onOptionsItemSelected(item);
	}

	private void SaveSoundOption() {
		ToggleButton soundButton = (ToggleButton)findViewById(R.id.soundToggle);
		if(soundButton.isChecked()) {
			tsu.PutPrefString(this.getApplicationContext(), "sound", "on");
		} else {
			tsu.PutPrefString(this.getApplicationContext(), "sound", "off");
		}
	}

	Thread objectThread;

	/**
	 * Called from the layout; the network work runs on a new thread each tap so the UI thread
	 * never blocks. A tap while an attempt still runs is ignored, since both would share the
	 * same sockets.
	 */
	public void Connect(View view)
	{
		if (objectThread != null && objectThread.isAlive()) return;
		objectThread = new Thread(myThread);
		objectThread.start();
	}

	/**
	 * Each failure path posts a Message whose arg1 picks the alert: 42 means could not connect,
	 * any other value means the IP format was rejected.
	 */
	private Runnable myThread = new Runnable(){

		// Runnable requires a handler to get messages from it.
		@SuppressLint("HandlerLeak")
		Handler myHandle = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// Every failure except 42 lands here; only 43 is sent, for a bad IP format.
				if(msg.arg1 == 42)
				{
					showAlert("Could Not Connect","The provided IP Address could not connect to a CarouselTV. Please try again at another time.");
				}
				else
				{
					showAlert("Invalid IP","The provided IP Address is not in correct format. An example is 192.168.12.10");
				}
			}
		};

		// Steps run in order: check the IP format, open the send socket, open the receive socket
		// on 7779, then probe. Any failure after the sockets open closes both.
		public void run() {
			try
			{
				// Check for valid IP.
				if(!networkObject.ValidIPAddress(ipText.getText().toString())) {
					// Send message and return.
					Message msgList = myHandle.obtainMessage();
					msgList.arg1 = 43;//Invalid IP
					myHandle.sendMessage(msgList);
				} else if(networkObject.CreateUdpSocket() == false) {
					// Send error message.
					Message msgList = myHandle.obtainMessage();
					msgList.arg1 = 42;//Could not connect.
					myHandle.sendMessage(msgList);
					// close UDP sockets
					closeUDPSockets();
				} else if(networkObject.CreateUdpReceiveSocket(7779, 250) == false) {
					// Send error message.
					Message msgList = myHandle.obtainMessage();
					msgList.arg1 = 42;//Could not connect.
					myHandle.sendMessage(msgList);
					// close UDP sockets
					closeUDPSockets();
				} else {
					networkObject.SetPreferredIpAddress(ipText.getText().toString());

					// Probe string; only a reply counted by UdpReceive counts as a device found.
					networkObject.SendUDPString("areYouTSServer");

					// A count of zero or less is treated the same as no device.
					int count = networkObject.UdpReceive(50);

					if(count > 0) {
						// Get IP of responder and the response.
						String response = networkObject.GetUdpResponse();
						String respondentIp = networkObject.GetUdpResponseIp();
						// Parse the response
						String deviceName = tsu.ParseResponse(response, respondentIp);
						// Close the UDP Sockets.
						closeUDPSockets();

						// Runs on this worker thread, so the pref writes and the start of the
						// remote activity happen off the UI thread.
						checkStoreLists(respondentIp, deviceName);
					} else {
						// Send error message.
						Message msgList = myHandle.obtainMessage();
						msgList.arg1 = 42;//Could not connect.
						myHandle.sendMessage(msgList);
						// close UDP sockets
						closeUDPSockets();
					}
				}
			}
			catch(Exception e)
			{
				// Any exception reports could not connect, and the sockets opened before it are
				// closed; one that is not open makes the close throw, which is ignored.
				Message msgList = myHandle.obtainMessage();
				msgList.arg1 = 42;//Could not connect.
				myHandle.sendMessage(msgList);
				try {
					closeUDPSockets();
				} catch (Exception notOpen) {
				}
			}
		}
	};

	/**
	 * The device names and IPs are stored as two parallel comma lists, index i in one matching
	 * index i in the other. Adds the IP if unseen, selects it, then opens the remote.
	 */
	public void checkStoreLists(String typedIP, String deviceName) {
		boolean listExist = false;
		boolean ipExist = false;
		String prevName = "";
		String prevIP = "";
		// Get the lists.
		String deviceList = tsu.GetPrefString(thisContext, "ts_device_list");
		String deviceIPs = tsu.GetPrefString(thisContext, "ts_ip_list");
		// Check if list exist.
		if(deviceIPs.equals("") && deviceList.equals("")) {
			// No items in list so nothing to check.
			listExist = false;
		} else {
			listExist = true;
			// Break up the lists into arrays.
			String[] devices = deviceList.split(",");
			String[] allIps = deviceIPs.split(",");
			// If devices is not empty, check to see if this device is in list.
			for(int i = 0; i < devices.length; i++) {
				if(typedIP.equalsIgnoreCase(allIps[i])) {
					ipExist = true;
					prevName = devices[i];
					prevIP = allIps[i];
					// Stops the loop at the first match; the earliest stored name for that IP
					// wins.
					i = devices.length;
				}
			}
		}
		if(ipExist == true) {
			// Store the pref string device ip and name with the data from the stored arrays.
			storeSelection(prevName, prevIP);
		} else if(listExist == true && ipExist == false) {
			// Add to list.
			deviceList += "," + deviceName;
			deviceIPs += "," + typedIP;
			// Store the list.
			storeLists(deviceIPs, deviceList);
			// Set the selected ip and device name.
			storeSelection(deviceName, typedIP);
		} else if(ipExist == false && listExist == false) {
			// No list or device exist so add new items.
			deviceList = deviceName;
			deviceIPs = typedIP;
			// Store the list.
			storeLists(deviceIPs, deviceList);
			// Store the current selection of IP and device name.
			storeSelection(deviceName, typedIP);
		}
		goToRemote();
	}

	public void storeLists(String newIPList, String newDeviceList) {
		tsu.PutPrefString(thisContext, "ts_ip_list", newIPList);
		tsu.PutPrefString(thisContext, "ts_device_list", newDeviceList);
	}

	/**
	 * Every selection resets the port to 7777, whatever was stored before.
	 */
	public void storeSelection(String name, String ip) {
		tsu.PutPrefString(thisContext, "selected_ip", ip);
		tsu.PutPrefString(thisContext, "selected_device_name", name);
		tsu.PutPrefString(thisContext, "useable_ip", "http://" + ip + "/");
		tsu.PutPrefString(thisContext, "preferred_ip_port", "7777");
	}

	public void showAlert(String title, String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(thisContext);
		alertDialogBuilder.setTitle(title);
		// Not cancelable, so the dialog closes only by its OK button; the button has no other
		// effect.
		alertDialogBuilder.setMessage(message).setCancelable(false)
		.setNeutralButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	public void goToRemote() {
		Intent intent = new Intent(thisContext, RemotePage.class);
		startActivity(intent);
	}

	public void closeUDPSockets() {
		networkObject.CloseUdpReceiveSocket();
		networkObject.CloseUdpSocket();
	}
}
