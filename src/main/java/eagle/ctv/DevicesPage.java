/*
 * Searches the local network for servers by broadcasting a query, keeps the replies, and shows
 * them in a single-choice list from which the user picks the device to use. onStart shows any
 * lists stored earlier and, on the first start only, calls findDevices, which opens a progress
 * dialog and runs myThread on a new thread. That thread posts progress through progressBarHandler,
 * stores comma-joined IP and name strings, then sends a message with arg1 42 to myHandle, which
 * reloads both strings into the static names and ips arrays and rebuilds the list. The two arrays
 * must stay the same length and order, because a row position indexes both.
 */
package eagle.ctv;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dalrerio.ctv.R;

import eagle.ctv.util.Flags;
import eagle.ctv.util.networkThings;

public class DevicesPage extends AbstractMenuActivity{

    // Device IPs and names
    private static String[] ips;
    private static String[] names;
    private static final String TAG = "CTV";
    String lastDevicesError = "";
    // For creating the list
    ListView lv;
    Context thisContext;
    int positionSelected;

    ProgressDialog progressBar;
    /**
     * Running progress value; each broadcast and each poll adds one, and findDevices resets it to
     * 0 before a search.
     */
    private int progressBarStatus = 0;
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * runs the posted progress updates there.
     */
    private Handler progressBarHandler = new Handler();
    /**
     * Runs on the thread started by findDevices; it opens, polls and closes its own sockets, then
     * hands the results to myHandle.
     */
    private Runnable myThread = new Runnable(){
        // Handler that refreshes the list once the search has finished
        @SuppressLint("HandlerLeak")
        Handler myHandle = new Handler()
        {
            // On callback
            public void handleMessage(Message msg) { // Fill up arrays
                // Only the message sent at the end of run carries 42, and any other message is
                // ignored; the handler was created on the main thread with the activity, so this
                // code may touch the list view.
                if (msg.arg1 == 42)
                {
                    // The lists are read back from what storeLists has just written rather than
                    // passed in the message.
                    String newList = tsu.GetPrefString(thisContext, "ts_device_list");
                    String newIPList = tsu.GetPrefString(thisContext, "ts_ip_list");
                    // Splitting an empty string gives one empty element, so a search that found
                    // nothing gives empty arrays instead.
                    names = newList.isEmpty() ? new String[0] : newList.split(",");
                    ips = newIPList.isEmpty() ? new String[0] : newIPList.split(",");

                    if (names.length > 0)
                        Toast.makeText(thisContext, "Please select a device.", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(thisContext, "There are no devices.", Toast.LENGTH_SHORT).show();

                    // The click listener is set again so it reads the new arrays; displayList then
                    // gives the list a fresh adapter and rechecks the saved selection.
                    setListListener(lv);
                    displayList(lv);

                }
            }
        };

        // Device search
        public void run()
        {

            // Max size
            String[] names = new String[256];
            // The local names just above shadows the static field; entries are indexed by the last
            // octet of the replying address, so 256 slots cover every possible octet.
            String[] array_ips = new String[256];
            networkThings networkObject = new networkThings();
            String Broadcast = networkObject.GetCurrentBroadcast(getApplicationContext());

            String Msg = "areYouTSServer";

            boolean status = networkObject.CreateUdpSocket();

            // If the send socket cannot be created, nothing is stored, no message is sent and the
            // progress dialog is closed.
            if (status)
            {
                // UDP receive socket
                networkObject.CreateUdpReceiveSocket(7779, 250);

                // Timing constants
                int broadcastPeriod = 40;
                // The number of times to send a broadcast.
                int iMaxBroadcast = 3;
                // The number of receive polls per broadcast.
                int iMaxResponsesToWaitFor = 20;

                // Current broadcast cycle
                int iBroadcast = 0;
                // Current response
                int iR = 1;

                // Number of responses entirely
                int nResponses = 0;
                // Number of unique responses (only incremented when a response differs from last).
                int nUniqueResponses = 0;                 // Previous response
                String lastResponse = "";

                // ID Circular buffer
                int IDB = 0;
                // Keeps the last 20 replies; IDB wraps to 0 after 19, so the 21st reply overwrites
                // the first.
                String[] saveResponses = new String[20];

                // The bar starts at 0 and ends the loop at 63: each of three broadcasts adds one,
                // and each of its 20 polls adds one more, 3 × 21 = 63.
                updateProgressBar(progressBarStatus);
                sleep(100);
                for (iBroadcast=0; iBroadcast < iMaxBroadcast; iBroadcast++)
                {
                    updateProgressBar(++progressBarStatus);
                    // Broadcast
                    networkObject.Broadcast(Msg, Broadcast, networkObject.GetPreferredPortInt());

                    // After each broadcast the socket is polled up to 20 times with
                    // broadcastPeriod as the limit, so replies can keep arriving before the next
                    // broadcast.
                    for (iR = 1; iR <= iMaxResponsesToWaitFor; iR++)
                    {
                        updateProgressBar(++progressBarStatus);
                        // Poll
                        int iPollR = networkObject.UdpReceive(broadcastPeriod);
                        // Only a positive poll result is read as a reply.
                        if (iPollR > 0)
                        {
                            String resp = networkObject.GetUdpResponse();
                            String respond_ip = networkObject.GetUdpResponseIp();
                            nResponses ++;

                            if (resp.equals(lastResponse) == false)
                                nUniqueResponses ++;

                            // Save response
                            saveResponses[IDB] = resp;

                            // Increment ID
                            IDB++;
                            if (IDB >= 20) IDB = 0;

                            lastResponse = resp;

                            // The reply address is split on dots; anything that does not give four
                            // parts is not stored.
                            String[] parts = respond_ip.split("\\.");
                            if (parts.length == 4){
                                int octid = 0;
                                try{
                                    // The last part becomes the slot index; for an address ending
                                    // in .37, octid is 37 and the device goes into names[37] and
                                    // array_ips[37].
                                    octid = Integer.parseInt(parts[3]);
                            }
                                catch(Exception e)   {
                                    // Ignored; the octet stays 0 and the response is skipped
                            }

                                // Octets 0 and 255 are left out, and a later reply from the same
                                // last octet overwrites the slot, so each octet holds at most one
                                // device.
                                if (octid >= 1 && octid <= 254)
                            {
                                String name = tsu.ParseResponse(resp,respond_ip);
                                // Replies whose parsed name contains "invalid" are dropped.
                                if (name.contains("invalid") == false)
                                {
                                    names[octid] = name;
                                    array_ips[octid] = respond_ip;
                            }

                            }

                            }
                        }

                    }

                    // Short pause between broadcasts; repeating the query three times lets a reply
                    // missed in one round come in a later one.
                    sleep(25);

                }
                // Both sockets are closed before the results are stored; the receive socket was
                // opened on port 7779 above.
                networkObject.CloseUdpReceiveSocket();
                networkObject.CloseUdpSocket();

                String savetheIPs="";
                String savethenames="";
                int found = 0;
                // Slots are walked in octet order, so the stored lists are sorted by last octet;
                // found puts a comma before every entry but the first, e.g. devices in slots 5 and
                // 37 give "ip5,ip37".
                for (int addr = 0; addr < 256; addr++){
                    if (array_ips[addr] != null) {
                        if (array_ips[addr].length() > 0) {
                            found++;
                            if (found >1) savetheIPs+=",";
                            savetheIPs += array_ips[addr];

                            if (found >1) savethenames+=",";
                            // A device whose name is null or empty is listed under its IP, which
                            // keeps the names list as long as the IP list.
                            if (names[addr] != null){
                                if (names[addr].length()>0)
                                    savethenames += names[addr];
                                else
                                    savethenames += array_ips[addr];
                            }
                            else{
                                savethenames += array_ips[addr];
                            }

                        }
                    }
                }

                // The bar jumps from 63 to 99 once the lists are built and reaches 100 after the
                // callback is sent.
                updateProgressBar(99);
                sleep(50);
                // Stored before the message is sent, because myHandle reads the lists back from
                // storage.
                storeLists(savetheIPs, savethenames);
                // Send callback
                Message msg2 = myHandle.obtainMessage();
                msg2.arg1 = 42;
                myHandle.sendMessage(msg2);

                // Close
                updateProgressBar(100);
                sleep(100);

            }
            // Reached after a completed search and also when the send socket could not be created.
            progressBar.dismiss();
        }

    };


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finddevices);

        // Kept so the handler and list helpers, which run outside onCreate, can use the activity
        // as a context.
        thisContext = this;

        // Assign IDs
        lv = (ListView) findViewById(R.id.listView11);

        // Single choice - so that whichever is checked will be easily known.
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    /**
     * Runs each time the activity becomes visible; stored lists are shown first, so the last known
     * devices appear while any new search is still running.
     */
    protected void onStart(){

        // Call parent activity
        super.onStart();

        // Load preference data
        String newLocal = tsu.GetPrefString(this, "ts_device_list");
        String newLocalIPA = tsu.GetPrefString(this, "ts_ip_list");

        // Populate string arrays using that data.
        if (newLocal.isEmpty() == false || newLocalIPA.isEmpty() == false) {
            // reconstruct them
            names = newLocal.split(",");
            ips = newLocalIPA.split(",");

            // and catch up the list
            setListListener(lv);
            displayList(lv);
        }

        // The view of the progress button is passed only to give the dialog a context.
        if (Flags.foundDevices == false) {
            findDevices(findViewById(R.id.btnStartProgress));

            // The search does not run again on later starts.
            Flags.foundDevices = true;
        }
    }




   // Set Listener
    public void setListListener(ListView lv){
        // The arrays are read inside the listener, so a tap uses whatever names and ips hold at
        // that moment.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            // On click
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                storeSelection(names[position], ips[position], position);
                Toast.makeText(getApplicationContext(), getString(R.string.notify_connected_to) + names[position], Toast.LENGTH_SHORT).show();
            }

        });

    }
    // Display list
    public void displayList(ListView lv){

        // Warning
        if (names.length == 0)
            Toast.makeText(this, getString(R.string.warning_no_devices),Toast.LENGTH_SHORT).show();
        // Array adapter
        try {
            // Create the list view to show devices

            ArrayAdapter listViewArrayAdapter =
                    new ArrayAdapter(thisContext, android.R.layout.simple_list_item_single_choice, names);
            // A new adapter over names replaces the old one, so the rows follow the current array.
            lv.setAdapter(listViewArrayAdapter);
            String savedselectedName = tsu.GetPrefString(this, "selected_device_name");
            String selectedIP = tsu.GetPrefString(this,"selected_ip");

            // An empty or one-character stored IP counts as no saved selection, so no row is
            // checked.
            if (selectedIP.length()>1)
            {
                // When the saved IP is not found, findPosition returns -1 and no row is checked.
                int spot = findPosition(selectedIP, names, ips);
                if (spot >= 0) lv.setItemChecked(spot, true);
            }
        }

        // Handle exception
        catch(Exception ex)
        {
            // Any failure while building the list is only logged and not shown to the user.
            Log.i(TAG, "Error in display List: " + ex.toString());
        }
    }

    /**
     * Returns the first index whose IP equals selectedIP, or -1; the loop is bounded by
     * names.length, so ips must be at least as long as names.
     */
    public int findPosition(String selectedIP, String[] names, String[] ips){
        for (int i=0; i<names.length; i++){
            if (selectedIP.equals(ips[i]))
                return i;
        }
        return -1;
    }

    // Find devices
    public void findDevices(View view){
        // When flag.checkWifi fails no dialog or search starts and only a warning is shown.
        if (flag.checkWifi(this) == true){
            progressBar = new ProgressDialog(view.getContext());

            // Set progress dialog style.
            progressBar.setCancelable(true);
            progressBar.setMessage(getString(R.string.notify_finding_ctvs));
            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);


            progressBar.setProgress(0);
            progressBar.setMax(100);
            // Touches outside do not close the dialog, though it is cancelable by the back key;
            // cancelling does not stop the search thread, which runs to its end.
            progressBar.setCanceledOnTouchOutside(false);
            progressBar.show();

            // Reset so a repeated search counts from 0 again.
            progressBarStatus = 0;

            // The value from GetCurrentIp is stored under "current_ip_address" before the search
            // thread starts.
            networkThings networkObject = new networkThings(tsu.GetCTVAddress(this));
            String IP = networkObject.GetCurrentIp(getApplicationContext());
            tsu.PutPrefString(this, "current_ip_address", IP);

            // Thread
            new Thread(myThread).start();



        }
        else
        {
            Toast.makeText(this, getString(R.string.warning_need_wifi), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes both joined lists under the keys that handleMessage and onStart read back.
     */
    public void storeLists(String savetheIPs, String savethenames){
        tsu.PutPrefString(thisContext, "ts_ip_list", savetheIPs);
        tsu.PutPrefString(thisContext, "ts_device_list", savethenames);

    }

    /**
     * Sets the bar to the given absolute value, not an increment; posting to progressBarHandler
     * makes it run on the main thread, and the parameter is final so the anonymous Runnable can
     * capture it.
     */
    public void updateProgressBar(final int add){
        progressBarHandler.post(new Runnable() {
            public void run() {
                progressBar.setProgress(add);
            }
        });
    }

    /**
     * Sleeps the calling thread for the given milliseconds; an interruption only prints a stack
     * trace and ends the pause early.
     */
    public void sleep(int time){
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the chosen device for other screens: its IP and name, an http URL built from the IP
     * with a trailing slash, and the fixed port 7777; the position argument is not stored.
     */
    public void storeSelection(String designation, String ip, int spot){

        tsu.PutPrefString(thisContext, "selected_ip", ip);
        tsu.PutPrefString(thisContext, "selected_device_name", designation);

        String useable_ip = "http://" + ip + "/";
        tsu.PutPrefString(thisContext, "useable_ip", useable_ip);
        String port = "7777";

        tsu.PutPrefString(thisContext, "preferred_ip_port", port);

    }
}
