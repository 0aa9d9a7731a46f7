/*
 * Handles the device's network work: it checks Wi-Fi state, works out the local address and
 * broadcast address from DHCP data, sends UDP datagrams, runs a one-shot TCP probe and receives
 * UDP replies. ConnectionAttempt runs the TCP path in order: it creates the socket, resolves the
 * address, connects with a timeout, sends "areYouTSServer", reads one reply, hands it to
 * tsUtilities.ParseResponse and always closes the socket. SendUDPString sends to the preferred
 * address and port that SetPreferredIpAddress and SetPreferredPort store, while Broadcast reuses
 * the same UDP socket. For replies, CreateUdpReceiveSocket must run before UdpReceive, whose
 * result is read back through GetUdpResponse and GetUdpResponseIp. Most methods report failure
 * through lastNetError instead of throwing.
 */
package eagle.ctv.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

public class networkThings {
	
    private static final String TAG = "CTV";
    
	private DatagramSocket udpSocket = null; 				//(re)use the same socket to send UDP
    private Socket tcpSocket = null;						//(re)use the same socket to send TCP
    private DatagramSocket udpReceiveSocket = null;			//(re)use the same socket to receive udp
    
    /**
     * Holds the message of the latest failure, but ConnectionAttempt also writes the status text
     * "connected" or "not connected" here, and a successful SendAndReceiveWithTimeOut writes the
     * whole reply here, so it shows the latest step rather than only errors.
     */
    private String lastNetError = "";
    
    /**
     * Set by CreateSocketAddr and read by TcpConnectWithTimeout, so the two must be called in that
     * order.
     */
    private SocketAddress tcpSocketAddress = null;
    
    private String preferredIpAddress = "10.0.0.0";
    /**
     * Stays null until a valid address has been resolved; SendUDPString sends to it, so
     * SetPreferredIpAddress or the one-argument constructor must run first.
     */
    private InetAddress preferredInetAddress = null;
    private int preferredPort = 7777;
    
    /**
     * These two are overwritten only when UdpReceive gets a non-empty datagram; a timeout keeps
     * the earlier values.
     */
    private String udpResponseIp = "";
    private String udpResponseString = "";
    
    public networkThings(){
    	//No arg constructor
    }
    
    public networkThings(String ipAddress){
    	// An invalid address is ignored, so the defaults stay in place.
    	SetPreferredIpAddress(ipAddress);
    }
    
    public boolean WifiAvailable(Context myContext){
    	boolean connected = false;
    	// Returns true only when Wi-Fi is enabled and the supplicant has reached COMPLETED; any
    	// exception, for example a null connection info, yields false.
    	try {
    		WifiManager wifiManager=(WifiManager)myContext.getSystemService(Context.WIFI_SERVICE);
    		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    		if(wifiManager.isWifiEnabled()){
    			SupplicantState supplicantState = wifiInfo.getSupplicantState();
    			if(supplicantState==SupplicantState.COMPLETED){
    				connected = true;
    			}
    		}
    	} catch (Exception ex) {
    	}
    	return connected;
    }
    
    public boolean CreateUdpSocket(){
    	boolean created = true;
    	// Idempotent: an existing socket is kept and true is returned, so repeated sends reuse one
    	// ephemeral local port.
    	if(udpSocket==null){
    		try {
    			udpSocket = new DatagramSocket();
    		} catch (Exception ex){
    			lastNetError = ex.getMessage();
    			created = false;
    		}
    	}
    	return created;
    }
    
    public void ClearUdpSocket(){
    	// The null check allows a call when no socket exists; clearing the field lets
    	// CreateUdpSocket build a fresh one.
    	if(udpSocket!=null) udpSocket.close();
    	udpSocket = null;
    }
    
    public boolean CreateTcpSocket(){
    	boolean created = true;
    	// A Socket can connect only once, so CloseTcpSocket nulls the field to make the next
    	// attempt create a new one.
    	if(tcpSocket==null){
    		try {
    			tcpSocket = new Socket();
    		} catch (Exception ex){
    			lastNetError = ex.getMessage();
    			created = false;
    		}
    	}
    	return created;
    }
    
    public boolean CreateSocketAddr(String theAddress, int thePort){
    	boolean created;
    	try {
    		// Accepts a dotted literal or a host name; a name may need a DNS lookup, and failure
    		// to resolve returns false.
    		InetAddress theInetAddress = InetAddress.getByName(theAddress);
    		tcpSocketAddress = new InetSocketAddress(theInetAddress,thePort);
    		Log.i(TAG,"Created socket address");
    		created = true;
    	} catch (Exception ex) {
    		lastNetError = ex.getMessage();
    		created = false;
    	}
    	return created;
    }
    
    public boolean TcpConnectWithTimeout(int ms){
        //connect to the address over the socket, with a timeout
    	try {
    		Log.i(TAG,"before connection attempt...");
			// Needs CreateTcpSocket and CreateSocketAddr to have succeeded; any failure, a timeout
			// included, records the message and returns false.
			tcpSocket.connect(tcpSocketAddress, ms);
			Log.i(TAG,"after connection attempt...");
		} catch (Exception ex) {
			Log.i(TAG,"catch of connect: " + ex.toString());
			if(ex.getCause() instanceof SocketTimeoutException){
				Log.i(TAG,"instance of SocketTimeoutException?");
				lastNetError = ex.getMessage();
			} else {
				Log.i(TAG,"unknown error?");
				lastNetError = ex.getMessage();
			}
			return false;
		}
    	Log.i(TAG,"returning true?");
		return true;
    }
    
    public String SendAndReceiveWithTimeOut(String theData, int ms){
        //send data over the socket, receiving up to 512 chars with a timeout
    	String parsedInformation;
        try {
        	char[] readBytes = new char[512];
        	
            OutputStreamWriter osw=new OutputStreamWriter(tcpSocket.getOutputStream());
            BufferedWriter bw=new BufferedWriter(osw);
            
            InputStreamReader isr=new InputStreamReader( tcpSocket.getInputStream());
            BufferedReader br=new BufferedReader(isr);
            // The timeout is set before writing so the single read below cannot block longer than
            // ms; that read returns whatever has arrived by then, which may be only part of a
            // longer reply.
            tcpSocket.setSoTimeout(ms);  // set the timeout in milliseconds
            
            bw.write(theData);   // Write the data here ...
            bw.flush();
            try {
	            br.read(readBytes);  // BLOCKING code
            } catch(Exception ex) {
    			lastNetError = ex.getMessage();
        		return "";
            }
            // Closing a socket's stream also closes the socket, so after this exchange the socket
            // cannot be used again.
            br.close();
            isr.close();
            bw.close();
            osw.close();
            parsedInformation = new String(readBytes); 
            lastNetError = parsedInformation;
        } catch (Exception ex) {
			lastNetError = ex.getMessage();
    		parsedInformation = "";
        }
        return parsedInformation;
    }
    
    public void CloseTcpSocket(){
    	try{
    		// A null socket throws here, the exception is swallowed, and the field stays null.
    		tcpSocket.close();
    		tcpSocket = null;
    	} catch (Exception ex) {
    		
    	}
    }
    
    public void SetPreferredIpAddress(String ipAddress_arg){
    	//Set the IP address that the user selected as preferred.
    	//value is set only if it is valid.
    	if(ValidIPAddress(ipAddress_arg)){
    		// The string is stored even if resolution below fails, in which case
    		// preferredInetAddress keeps its earlier value.
    		preferredIpAddress = ipAddress_arg;
    		try{
    			preferredInetAddress = InetAddress.getByName(ipAddress_arg);
    		}catch(Exception ex){
    			lastNetError = ex.getMessage();
    		}
    	}
    }
    
    public void SetPreferredPort(String port_arg){
    	//Set the IP port that the user selected as preferred.
    	//value is set only if it is valid.
    	if(ValidIPPort(port_arg)){
    		// ValidIPPort has already confirmed the text parses, so this cannot throw.
    		int iPort = Integer.parseInt(port_arg);
    		preferredPort = iPort;
    	}
    }
    
    public String GetPreferredAddress(){
    	//Get the preferred ip address
    	return this.preferredIpAddress;
    }
    
    public String GetPreferredPort(){
    	//Get the preferred port.
    	return Integer.toString(preferredPort);
    }
    
    public int GetPreferredPortInt(){
    	//Get the preferred port.
    	return preferredPort;
    }
    
    public boolean ValidIPAddress(String ipAddressAttempt){
    	boolean valid = false;
    	tsUtilities tsUtilitiesObject = new tsUtilities();
    	String[] ipParts = ipAddressAttempt.split("\\."); //4 values seperated by dots. Split at the dots.
    	if(ipParts.length==4){
    		//4 parts is a good start.
    		int nValidOctets = 0;
    		for(int i = 0; i < 4; i++){
    			String sOctet = ipParts[i];
    			if(tsUtilitiesObject.IsNumeric(sOctet)){
    				int octet = Integer.parseInt(sOctet);
    				if ((0 <= octet) && (octet <= 255)){
    					nValidOctets++;
    				} 
    				else {
    					//an octet out of range makes the address invalid
    					return valid;
    				}
    			} else {
    				return valid;
    			}
    		}
    		if(nValidOctets==4){
    			valid = true;
    		}
    	}
    	return valid;
    }
    
    public boolean ValidIPPort(String portAttempt){
    	boolean valid = false;
    	tsUtilities tsUtilitiesObject = new tsUtilities();
    	if(tsUtilitiesObject.IsNumeric(portAttempt)){
    		int iPort = Integer.parseInt(portAttempt);
    		// Port 0 and numeric values such as "70000" fail this range check.
    		if ((1 <= iPort) && (iPort <= 65535)){
    			valid = true;
    		}
    	}
    	return valid;
    }
    
    public boolean SendUDPString(String dataToSend){
    	boolean sent = false;
		if(CreateUdpSocket()){
			// Encoded with the platform default charset.
			byte[] messageB = dataToSend.getBytes();
			int msg_length=messageB.length;
			try {
				DatagramPacket p = new DatagramPacket(messageB, msg_length,preferredInetAddress,preferredPort);
			    udpSocket.send(p);
			    Log.i("CTV-UDP-CMD",p.getAddress() + "/" + dataToSend);
			    sent = true;
			} catch (Exception ex) {
				lastNetError = ex.getMessage();
			}
		}
		return sent;
    }
    
    public String ConnectionAttempt (String protocol, String whichAddress, int port, boolean getResponse, int timeoutMs){
    	// Stays "invalid" unless the connection succeeds; otherwise ParseResponse returns a room
    	// name, the probed address or "invalid".
    	String deviceNameOrStatus = "invalid";
    	tsUtilities tsu = new tsUtilities();
    	try {
    		if(CreateTcpSocket()){
    			//if we can create a TCP socket...
    			Log.i(TAG,"made the tcp socket");
    			if(CreateSocketAddr(whichAddress,port)){
    				//if we can make a tcp socket address here...
    				Log.i(TAG,"made the tcp socket address with the port");
    				if(TcpConnectWithTimeout(timeoutMs)){
    					//if we connect successfully here...
    					lastNetError = "connected";
    					Log.i(TAG,"connected");
    			    	// The same timeout bounds both the connect and the read.
    			    	String fullDeviceResponse = SendAndReceiveWithTimeOut("areYouTSServer",timeoutMs);
    			    	deviceNameOrStatus = tsu.ParseResponse(fullDeviceResponse,whichAddress);
					} else {
						lastNetError = "not connected";
						Log.i(TAG,"not connected");
					}
				} else {
					lastNetError = "failed to create socket inet address";
					Log.i(TAG,"failed to create socket inet address");
				}
			} else {
				lastNetError = "failed to create socket";
				Log.i(TAG,"failed to create socket");
			}
		} catch (Exception ex) {
			lastNetError = ex.getMessage();
			Log.i(TAG,"In the catch: " + ex.toString());
		}
    	// Runs on every path, so the next call starts with a new socket.
    	CloseTcpSocket();
    	return deviceNameOrStatus;
    }
    
    //Returns current ip address, built from the subnet and the last octet of the wifi address.
    public String GetCurrentIp(Context myContext) {
    	String currIp;
        try {
        	WifiManager wifiManager=(WifiManager)myContext.getSystemService(Context.WIFI_SERVICE);
        	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    		int ipAddress = wifiInfo.getIpAddress();
    		int octet = 0xFF & (ipAddress >> 24);
            String subnet = GetCurrentSubnet(myContext);
            currIp =  subnet + "." + Integer.toString(octet);
        } catch(Exception ex) {
        	lastNetError = ex.getMessage();
        	// On failure the error message is returned in place of an address.
        	currIp = lastNetError;
        }
        return currIp;
    }
    
    private String GetCurrentSubnet(Context myContext){
        WifiManager wifi = (WifiManager)myContext.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++)
          quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        
        return Integer.toString(0xFF & quads[0]) + "." + Integer.toString(0xFF & quads[1]) + "." + Integer.toString(0xFF & quads[2]);
    }
    
    public String GetCurrentBroadcast(Context myContext){
        WifiManager wifi = (WifiManager)myContext.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++){
          quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        return Integer.toString(0xFF & quads[0]) + "." + Integer.toString(0xFF & quads[1]) + "." + Integer.toString(0xFF & quads[2]) + ".255";
    }
    
    //Broadcast the data string over UDP to the given address and port
    public boolean Broadcast(String dataToBroadcast, String broadcastAddress, int broadcastPort){
    	boolean sent = true;
    	try{
    		// Uses udpSocket, so CreateUdpSocket or SendUDPString must have run first; if it is
    		// null the exception is caught and false is returned.
    		udpSocket.setBroadcast(true);
    		InetAddress broadcastInetAddress = InetAddress.getByName(broadcastAddress);
    		byte[] broadcastBytes = dataToBroadcast.getBytes();
            DatagramPacket packet = new DatagramPacket(broadcastBytes, broadcastBytes.length, broadcastInetAddress, broadcastPort);
            udpSocket.send(packet);
    	} catch (Exception ex) {
    		lastNetError = ex.getMessage();
    		sent = false;
    	}
    	return sent;
    }
    
    public boolean CreateUdpReceiveSocket(int receivePort, int timeout){
        /******************************************************************
         * Create a UDP socket on the port to receive server responses
         *****************************************************************/
    	boolean created = false;
    	try {
    		
			// Any earlier receive socket is closed first, so its port does not stay bound.
			if(udpReceiveSocket!=null) udpReceiveSocket.close();
			// Binds a fixed port; if the port is in use this returns false without setting
			// lastNetError.
			udpReceiveSocket = new DatagramSocket(receivePort);
    		udpReceiveSocket.setSoTimeout(timeout); // prevent program from blocking indefinitely
    		
    		created = true;
		} catch (Exception e) {
			
		}
    	return created;
    	
    }
    
    public int UdpReceive(int timeout){
    	// timeout makes this a BLOCKING call
    	// must have already called CreateUdpReceiveSocket() prior to calling here.
    	int count = 0;
		// 1500 bytes covers a typical Ethernet frame; a longer datagram is truncated to this
		// length.
		byte[] message = new byte[1500];
		DatagramPacket p = new DatagramPacket(message, message.length);
		try{
			p.setData(message);
			// Replaces the timeout given when the socket was created.
			udpReceiveSocket.setSoTimeout(timeout);
			udpReceiveSocket.receive(p);
		
			// A return of 0 can mean a timeout, a failure or an empty datagram; the stored
			// response stays unchanged in each case.
			if (p.getLength() > 0){
				InetAddress senderInetAddress = p.getAddress();
				udpResponseIp = senderInetAddress.getHostAddress();
				udpResponseString = new String(message, 0, p.getLength());
				count = p.getLength();
			}
		} catch (Exception e){
			// timeout or receive failure: nothing received
		}
		return count;
    }
    
    public String GetUdpResponse(){
    	// Empty until the first non-empty datagram is received.
    	return udpResponseString;
    }
    
    public String GetUdpResponseIp(){
    	return udpResponseIp;
    }
    
    public void CloseUdpReceiveSocket(){
		// There is no null check, so this must follow a successful CreateUdpReceiveSocket.
		udpReceiveSocket.close();
		udpReceiveSocket = null;
    }
    
    public void CloseUdpSocket(){
    	// There is no null check, so this needs udpSocket to exist; ClearUdpSocket can be called
    	// either way.
    	udpSocket.close();
    	udpSocket = null;
    }
    
}
