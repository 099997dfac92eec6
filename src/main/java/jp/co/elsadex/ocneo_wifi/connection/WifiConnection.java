/*
 * Joins the phone to a Wi-Fi access point whose SSID and passphrase are derived from a numeric
 * index, opens a TCP control socket to a server on that network, sends a device-info string and
 * waits for one reply. executeAuth does this synchronously with polling loops and saved network
 * configurations, while executeAuthQ, used from Android 10 on, requests the network through
 * ConnectivityManager and reports to an AuthenticationActivity from callbacks. Both paths fill the
 * shared fields ctlsock, reader, writer and wifiNetwork, and closeConnection undoes their work: it
 * closes the streams and socket, unbinds the process, removes any configuration it added and
 * restores the earlier Wi-Fi state. Failures become error codes in a WifiConnectionResult and are
 * sent through AppBase.sendCrashReport, so the Context passed in must be an AppBase.
 */
package jp.co.elsadex.ocneo_wifi.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.IllegalBlockingModeException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.elsadex.ocneo_wifi.AppBase;
import jp.co.elsadex.ocneo_wifi.AppIConstants;
import jp.co.elsadex.ocneo_wifi.activity.AuthenticationActivity;

/**
 * @class Wifi Connection management
 *
 */

public class WifiConnection {

    /**
     * Network id that addNetwork returned for the configuration added by executeAuth. -1 means
     * nothing was added, and closeConnection removes the configuration only when this is not -1.
     */
    private int nwID = -1;
    /**
     * Wi-Fi state that executeAuth found before changing anything. closeConnection turns Wi-Fi
     * back off when this was DISABLED; executeAuthQ never sets it, so it stays UNKNOWN on that
     * path.
     */
    private int prev_wifiState = WifiManager.WIFI_STATE_UNKNOWN;
    /**
     * Network the phone was connected to before executeAuth, or -1. closeConnection reconnects to
     * it only when Wi-Fi was not originally off.
     */
    private int prev_nwID = -1;
    /**
     * Pipe-separated "Android<release>|<product>|<app version>" built in the constructor. It is
     * the first data written to the server and the prefix of getSmartPhoneInfo; it stays empty if
     * the package lookup fails.
     */
    private String devinfo = "";
    private int wifiState = WifiManager.WIFI_STATE_UNKNOWN;
    /**
     * Set by otherWifiDisable and cleared by otherWifiEnable, so closeConnection re-enables the
     * saved networks only after they were disabled.
     */
    private boolean otherWifiOff = false;
    private InputStreamReader reader;
    private OutputStreamWriter writer;
    private WifiManager wifiman;
    private Socket ctlsock;
    private Network wifiNetwork;
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * The lookbehind requires three dotted octets (each 0–255) before the match, and $ anchors it
     * to the end, so only the last octet of a dotted IPv4 string is matched.
     */
    final String IP_ADDR_REPLACE_REGEX = "(?<=(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\.(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\.(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\.)(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])$";
    /**
     * Replacement for the last octet that getHostIpAddress uses to guess the server address from
     * the phone's own address.
     */
    final String IP_ADDR_REPLACE_VALUE = "1";
    private final Context mContext;

    // SharedPrefarence
    private String myAddress;
    /**
     * Subnet prefix length handed to setIPConfiguration when executeAuth writes static IP
     * settings.
     */
    private int myMaskLen;
    private String hostAddress;
    /**
     * Server port for the socket opened by executeAuth; executeAuthQ connects to a literal port
     * instead.
     */
    private int ctlPort;

    // コンストラクタ
    public WifiConnection(Context context){

        mContext = context;

        //Get WifiManager
        wifiman = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        // 　共有設定データ取得
        SharedPreferences prefs=context.getSharedPreferences("WifiSettings", Context.MODE_PRIVATE);

        // Each value falls back to its default when the "WifiSettings" preferences file has no
        // entry for that key.
        myAddress = prefs.getString("ipaddress", "172.19.0.2");
        myMaskLen = prefs.getInt("masklen", 24);
        hostAddress = prefs.getString("svraddress", "172.19.0.1");
        ctlPort = prefs.getInt("svrport", 1234);

        // Re-enable the configured networks (before Android 10)
        if(getAndroid5WifiFixFlg()){
            // Enables every saved network configuration again; see otherWifiEnable.
            otherWifiEnable();
        }

        //Get DevinfoString
        try {
            // versionName of this app's own package. If the lookup throws, devinfo keeps its empty
            // default and only a crash report is sent.
            String appver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            devinfo = String.format("Android%s|%s|%s",android.os.Build.VERSION.RELEASE,android.os.Build.PRODUCT,appver);
        } catch (PackageManager.NameNotFoundException ex) {
            ( (AppBase) mContext ).sendCrashReport( ex );
        }
    }


    /**
     * Synchronous connect sequence: wait for a settled Wi-Fi state, switch Wi-Fi on if needed, add
     * a WPA configuration for idx, enable it and wait for the supplicant to finish, wait for a
     * connected Wi-Fi Network, then open the socket and exchange device info. It sleeps for up to
     * tens of seconds, so it blocks its caller. Each early return carries CONNECTION_ERROR plus a
     * specific error code; CONNECTION_SUCCESS is set only after the server's reply has been read.
     */
    public WifiConnectionResult executeAuth(Context context, int idx){
        // 戻り値
        WifiConnectionResult result = new WifiConnectionResult();
        // Failure is the default, so every early return below only needs to set an error code.
        result.setResultCode(AppIConstants.CONNECTION_ERROR);

        boolean retval = false;
        Log.d("WifiConnection", "ExecuteAuth start");

        //wifi enable
        String ssid_pass[] = get_ssid_pass(idx);
        int i = 0;

        // Polls every 100 ms until the state is ENABLED or DISABLED, giving up after 30 polls (3
        // s). prev_wifiState always holds the last state read.
        for(;;){
            int st = wifiman.getWifiState();
            prev_wifiState = st;
            if((st == WifiManager.WIFI_STATE_ENABLED) || (st == WifiManager.WIFI_STATE_DISABLED)) break;
            // timeout 100 * 30cycle = 3sec
            try {
                Thread.sleep(100);
                // The counter is not reset when the state settles, so the enable loop below
                // continues counting from here. For example, after 12 polls only 88 more 100 ms
                // polls (8.8 s) remain before ERROR_CODE_1003.
                if((++i) == 30){
                    i=0;
                    break;
                }
            } catch (InterruptedException e) {
                ( (AppBase) mContext ).sendCrashReport( e );
                break;
            }
        }

        // Only a settled state continues. ENABLING, DISABLING or UNKNOWN after the 3 s wait ends
        // with ERROR_CODE_1002.
        if( prev_wifiState == WifiManager.WIFI_STATE_DISABLED || prev_wifiState == WifiManager.WIFI_STATE_ENABLED ){

            if(prev_wifiState == WifiManager.WIFI_STATE_DISABLED){
                // Switches Wi-Fi on and then polls for ENABLED, adding an extra 1 s pause once it
                // appears before going on.
                wifiman.setWifiEnabled(true);
                for(;;){
                    if(wifiman.getWifiState() == WifiManager.WIFI_STATE_ENABLED){
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            ( (AppBase) mContext ).sendCrashReport( e );
                        }
                        break;
                    }
                    // timeout
                    try {
                        Thread.sleep(100);
                        if((++i) == 100){  // 100cycle * 100ms = 10sec
                            result.setErrorCode(WifiIConstants.ERROR_CODE_1003);
                            return result;
                        }
                    } catch (InterruptedException e) {
                        ( (AppBase) mContext ).sendCrashReport( e );
                        // An interrupt leaves the loop and continues as if Wi-Fi had come up.
                        break;
                    }
                }
            }else{
                // Remembers the current network id (-1 when not associated) so closeConnection can
                // reconnect to it.
                WifiInfo info = wifiman.getConnectionInfo();
                prev_nwID = info.getNetworkId();
            }
        }  else {
            result.setErrorCode(WifiIConstants.ERROR_CODE_1002);
            return result;
        }

        Log.d("WifiConnection", "Wifi Enabled");

        //Wifi Disable for Android5.0 Bug
        if(getAndroid5WifiFixFlg()){
            // Before Android 10, disables the current connection and every saved network whose
            // SSID differs from the target, and marks otherWifiOff.
            otherWifiDisable(ssid_pass[0]);
        }

        //ssid pass set
        WifiConfiguration conf = new WifiConfiguration();
        // WifiConfiguration expects the SSID and PSK wrapped in double quotes to read them as
        // ASCII text rather than hex.
        conf.SSID = "\"" + ssid_pass[0] + "\"";
        conf.preSharedKey = "\"" + ssid_pass[1] +  "\"";
        // Accepts both WPA and WPA2 (RSN) with a pre-shared key, and either CCMP or TKIP for
        // pairwise and group ciphers.
        conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

        // Up to three attempts. After a failed addNetwork, Wi-Fi is toggled off and on with 1 s
        // pauses and any saved configuration with the same quoted SSID is removed before retrying.
        for(i=0; i<3; i++) {
            nwID = wifiman.addNetwork(conf);
            if(nwID != -1) break;
            // failed add network
            try {
                wifiman.setWifiEnabled(false);
                Thread.sleep(1000);
                wifiman.setWifiEnabled(true);
                Thread.sleep(1000);
                wifiRemoveConfig(conf.SSID);
                continue;
            } catch (InterruptedException e) {
                Log.d("WifiConnection","InterruptedException");
                ( (AppBase) mContext ).sendCrashReport( e );
            } catch (Exception e){
                Log.d("WifiConnection","Exception");
                ( (AppBase) mContext ).sendCrashReport( e );
            }
        }
        // Still -1 here only when all three addNetwork attempts failed.
        if(nwID == -1){
            result.setErrorCode(WifiIConstants.ERROR_CODE_1004);
            Log.d("WifiConnection","addNetwork fail");
            return result;
        }

        Log.d("WifiConnection", "WifiConfig added SSID:" + conf.SSID);

        // set wifi network
        retval = wifiman.enableNetwork(nwID, true);
        if(!retval){
            result.setErrorCode(WifiIConstants.ERROR_CODE_1005);
            Log.d("WifiConnection","enableNetwork fail");
            return result;
        }

        //WiFi connection waite
        WifiInfo info = null;
        i = 0;
        // Checks every 1.5 s for our network id with supplicant state COMPLETED. The check `i++ >
        // 20` first passes when i is 21, so at most 22 checks and 21 sleeps (about 31.5 s) happen
        // before giving up.
        for(;;){
            info = wifiman.getConnectionInfo();

            if(info.getNetworkId() == nwID && info.getSupplicantState() == SupplicantState.COMPLETED){
                break;
            }
            if(i++ > 20){
                break;
            }
            Log.d("WifiConnection", "connect state:" + info.getSupplicantState());
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                ( (AppBase) mContext ).sendCrashReport( e );
                break;
            }
        }
        // No network at all gives ERROR_CODE_1008. Another network, or ours with an unfinished
        // handshake, gives ERROR_CODE_1006.
        if(info.getNetworkId() == -1){
            result.setErrorCode(WifiIConstants.ERROR_CODE_1008);
            Log.d("WifiConnection","Invalid NWID " + info.getNetworkId() + " enableNetwork:" + nwID);
            return result;
        }else if(info.getNetworkId() != nwID ||
                info.getSupplicantState() != SupplicantState.COMPLETED){
            result.setErrorCode(WifiIConstants.ERROR_CODE_1006);
            Log.d("WifiConnection","Wrong NWID " + info.getNetworkId() + " enableNetwork:" + nwID);
            return result;
        }
        // getIpAddress packs the IPv4 address with the first octet in the lowest byte, so shifts
        // of 0, 8, 16 and 24 print the octets in normal order.
        Log.d("WifiConnection","connected SSID:" + info.getSSID() + " NWID:" + info.getNetworkId() +
                " rssi:" + info.getRssi() + " BSSID:" + info.getBSSID() +
                " IP:"+String.format("%d.%d.%d.%d",
                info.getIpAddress() & 0xff,
                (info.getIpAddress() >> 8) & 0xff,
                (info.getIpAddress() >> 16) & 0xff,
                (info.getIpAddress() >> 24) & 0xff));

        // Connect Server
        try {
            Log.d("WifiConnection", "connect start");

            // AP接続待ち
            if (!waitForNetwork(context)) {
                result.setErrorCode(WifiIConstants.ERROR_CODE_1007);
                Log.d("WifiConnection", "接続しているWifiNetworkを取れませんでした。");
                return result;
            }
            String hostip = "";
            String myip = "";
            // The DHCP server address serves as the host to connect to. Both DhcpInfo ints use the
            // same low-byte-first order as WifiInfo.
            DhcpInfo dhcpInfo = wifiman.getDhcpInfo();
            hostip = String.format("%d.%d.%d.%d",
                    (dhcpInfo.serverAddress & 0xff),
                    (dhcpInfo.serverAddress >> 8 & 0xff),
                    (dhcpInfo.serverAddress >> 16 & 0xff),
                    (dhcpInfo.serverAddress >> 24 & 0xff));
            Log.d("WifiConnection", "Host IP-Address:" + hostip);

            myip = String.format("%d.%d.%d.%d",
                    (dhcpInfo.ipAddress & 0xff),
                    (dhcpInfo.ipAddress >> 8 & 0xff),
                    (dhcpInfo.ipAddress >> 16 & 0xff),
                    (dhcpInfo.ipAddress >> 24 & 0xff));
            Log.d("WifiConnection", "My IP-Address:" + myip);

            boolean isSocket = false;
            // Up to four attempts. Each one binds the process to wifiNetwork so the socket goes
            // over Wi-Fi, builds the server address, writes static IP settings into conf, waits
            // 500 ms, then connects with a 5 s timeout.
            for(i = 0; i < 4; i++){
                ctlsock = new Socket();
                if (wifiNetwork != null) {
                    ConnectivityManager connectivityManager =
                            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    connectivityManager.bindProcessToNetwork(wifiNetwork);
                }
                Log.d("WifiConnection", "InetAddress.getByName Start");
                InetAddress inetAddress = null;
                try {
                    // getByName on a dotted numeric string parses it without a DNS lookup. On
                    // failure the exception is only reported and inetAddress stays null.
                    inetAddress = InetAddress.getByName(hostip);
                } catch (UnknownHostException e) {
                    ( (AppBase) mContext ).sendCrashReport( e );
                }
                InetSocketAddress socketAddr = new InetSocketAddress(inetAddress, ctlPort);
                try {
                    // Changes only the local conf object through hidden platform members. Any
                    // reflective failure is reported and the connection attempt continues.
                    setIPConfiguration(conf, InetAddress.getByName(myip), myMaskLen, InetAddress.getByName(hostip), InetAddress.getByName("8.8.8.8"));
                } catch (Exception e) {
                    ( (AppBase) mContext ).sendCrashReport( e );
                }
                try {
                    Thread.sleep(500);
                    ctlsock.connect(socketAddr, 5000);
                    if (ctlsock.isConnected()) {
                        isSocket = true;
                        break;
                    }
                } catch (IOException e) {
                    // A failed socket is closed before the next attempt, which always creates a
                    // new Socket.
                    try {
                        ctlsock.close();
                    } catch (IOException e2) {
                        Log.d("WifiConnection", "ctlsock　close error");
                        ( (AppBase) mContext ).sendCrashReport( e2 );
                    }
                    Log.d("WifiConnection", "connect exception");
                    ( (AppBase) mContext ).sendCrashReport( e );
                }
                Log.d("WifiConnection", "connect error");
                // Reached when connect threw or left the socket unconnected. Clearing the field
                // keeps socketclose and closeConnection from touching a dead socket.
                ctlsock = null;
            }

            // All four connect attempts failed.
            if(!isSocket){
                result.setErrorCode(WifiIConstants.ERROR_CODE_3020);
                return result;
            }

            Log.d("WifiConnection", "connect end");

            // Set Socket Read Timeout
            ctlsock.setSoTimeout(10000);

            //Get Input/Output Writer
            reader = new InputStreamReader (ctlsock.getInputStream(), Charset.defaultCharset());
            // Both directions use the platform default charset, so devinfo is encoded in the same
            // charset the reply is decoded with.
            writer = new OutputStreamWriter(ctlsock.getOutputStream(), Charset.defaultCharset());

            writer.write(devinfo);
            writer.flush();
            Log.d("WifiConnection", "Sent deviceinfo");

            char[] buf = new char[32];
            // Waits for a reply of up to 32 chars. Its content is not inspected: any data, or end
            // of stream (read returns -1 without throwing), counts as success.
            reader.read(buf);
            result.setResultCode(AppIConstants.CONNECTION_SUCCESS);

        } catch(Exception e){
            // Any exception in the server phase is turned into an error code and the streams and
            // socket are torn down. The added network and Wi-Fi state are left for
            // closeConnection.
            breakdownDeviceInfoTransmissionError(e, result);
            socketclose();
        }
        return result;
    }

    /**
     * Turns an exception from the server phase into an error code and one or more crash reports,
     * first by type, then for SocketException and IOException by the stack frame that threw. Order
     * matters: SocketException and SocketTimeoutException are IOException subclasses, so they must
     * be tested before the generic IOException branch. The Throwable is stored in the result in
     * every branch.
     */
    private void breakdownDeviceInfoTransmissionError(Exception e, WifiConnectionResult result) {
        String methodName = "";
        String className = "";

        // SocketTimeoutException
        if(e instanceof SocketTimeoutException ) {
            result.setThrowable_CR(e);
            result.setErrorCode(WifiIConstants.ERROR_CODE_3001);
            ( (AppBase) mContext ).sendCrashReport( e, WifiIConstants.ERROR_CODE_3001);

        // IllegalBlockingModeException
        } else if(e instanceof IllegalBlockingModeException) {
            result.setThrowable_CR(e);
            result.setErrorCode(WifiIConstants.ERROR_CODE_3002);
            ( (AppBase) mContext ).sendCrashReport( e, WifiIConstants.ERROR_CODE_3002);

        // IllegalArgumentException
        } else if(e instanceof IllegalArgumentException){
            result.setThrowable_CR(e);
            result.setErrorCode(WifiIConstants.ERROR_CODE_3003);
            ( (AppBase) mContext ).sendCrashReport( e, WifiIConstants.ERROR_CODE_3003);

        // SocketException
        } else if(e instanceof SocketException){
            result.setThrowable_CR(e);
            try{
                StackTraceElement[] el = e.getStackTrace();
                // Frames are walked from the innermost outward. Every frame that matches no known
                // Socket or Reader step sets 3024 and sends its own report. For example, three
                // library frames before a Socket.connect frame give three 3024 reports and then
                // code 3026; if no frame matches, the code stays 3024.
                for(StackTraceElement s: el){
                    methodName = s.getMethodName();
                    className = s.getClassName();
                    // Class names are compared exactly, so frames of subclasses or internal socket
                    // implementation classes fall into the fallback branch.
                    if(methodName.equals("connect") && className.equals("java.net.Socket")){
                        result.setErrorCode(WifiIConstants.ERROR_CODE_3026);
                        ( (AppBase) mContext ).sendCrashReport( e, WifiIConstants.ERROR_CODE_3026);
                        break;
                    }else if(methodName.equals("setSoTimeout") && className.equals("java.net.Socket")){
                        result.setErrorCode(WifiIConstants.ERROR_CODE_3004);
                        ( (AppBase) mContext ).sendCrashReport( e, WifiIConstants.ERROR_CODE_3004);
                        break;
                    }else if(methodName.equals("getInputStream") && className.equals("java.net.Socket")){
                        result.setErrorCode(WifiIConstants.ERROR_CODE_3021);
                        ( (AppBase) mContext ).sendCrashReport( e, WifiIConstants.ERROR_CODE_3021);
                        break;
                    }else if(methodName.equals("getOutputStream") && className.equals("java.net.Socket")){
                        result.setErrorCode(WifiIConstants.ERROR_CODE_3022);
                        ( (AppBase) mContext ).sendCrashReport( e, WifiIConstants.ERROR_CODE_3022);
                        break;
                    }else if(methodName.equals("read") && className.equals("java.io.Reader")){
                        result.setErrorCode(WifiIConstants.ERROR_CODE_3023);
                        ( (AppBase) mContext ).sendCrashReport( e, WifiIConstants.ERROR_CODE_3023);
                        break;
                    }else{
                        // reported for each frame that matches none of the above
                        result.setErrorCode(WifiIConstants.ERROR_CODE_3024);
                        ( (AppBase) mContext ).sendCrashReport( e, WifiIConstants.ERROR_CODE_3024);
                    }
                }
            }catch(Exception eErr){
                // The result keeps the exception thrown while walking the trace, but the report
                // still sends the original exception.
                result.setThrowable_CR(eErr);
                result.setErrorCode(WifiIConstants.ERROR_CODE_3025);
                ( (AppBase) mContext ).sendCrashReport( e, WifiIConstants.ERROR_CODE_3025);
            }

        //IOException
        } else if(e instanceof IOException) {
            // Same frame walk as the SocketException branch, with codes 3000–3009 for the known
            // steps and 3010 as the per-frame fallback.
            Log.d("WifiConnection","IOException");
            result.setThrowable_CR(e);
            try{
                StackTraceElement[] el = e.getStackTrace();
                for (StackTraceElement s : el) {
                    methodName = s.getMethodName();
                    className = s.getClassName();
                    if (methodName.equals("connect") && className.equals("java.net.Socket")) {
                        result.setErrorCode(WifiIConstants.ERROR_CODE_3000);
                        ( (AppBase) mContext ).sendCrashReport( e, WifiIConstants.ERROR_CODE_3000);
                        break;
                    } else if (methodName.equals("getInputStream") && className.equals("java.net.Socket")) {
                        result.setErrorCode(WifiIConstants.ERROR_CODE_3005);
                        ( (AppBase) mContext ).sendCrashReport( e, WifiIConstants.ERROR_CODE_3005);
                        break;
                    } else if (methodName.equals("getOutputStream") && className.equals("java.net.Socket")) {
                        result.setErrorCode(WifiIConstants.ERROR_CODE_3006);
                        ( (AppBase) mContext ).sendCrashReport( e, WifiIConstants.ERROR_CODE_3006);
                        break;
                    } else if (methodName.equals("write") && className.equals("java.io.Writer")) {
                        result.setErrorCode(WifiIConstants.ERROR_CODE_3007);
                        ( (AppBase) mContext ).sendCrashReport( e, WifiIConstants.ERROR_CODE_3007);
                        break;
                    } else if (methodName.equals("flush") && className.equals("java.io.OutputStreamWriter")) {
                        result.setErrorCode(WifiIConstants.ERROR_CODE_3008);
                        ( (AppBase) mContext ).sendCrashReport( e, WifiIConstants.ERROR_CODE_3008);
                        break;
                    } else if (methodName.equals("read") && className.equals("java.io.Reader")) {
                        result.setErrorCode(WifiIConstants.ERROR_CODE_3009);
                        ( (AppBase) mContext ).sendCrashReport( e, WifiIConstants.ERROR_CODE_3009);
                        break;
                    } else {
                        // reported for each frame that matches none of the above
                        result.setErrorCode(WifiIConstants.ERROR_CODE_3010);
                        ( (AppBase) mContext ).sendCrashReport( e, WifiIConstants.ERROR_CODE_3010);
                    }
                }

            }catch(Exception eErr){
                result.setThrowable_CR(eErr);
                result.setErrorCode(WifiIConstants.ERROR_CODE_3011);
                ( (AppBase) mContext ).sendCrashReport( e, WifiIConstants.ERROR_CODE_3011);
            }

        } else {
            result.setThrowable_CR(e);
            // Anything not an IOException or one of the two listed runtime exceptions, such as a
            // NullPointerException, ends up as 3012.
            result.setErrorCode(WifiIConstants.ERROR_CODE_3012);
            ( (AppBase) mContext ).sendCrashReport( e, WifiIConstants.ERROR_CODE_3012);
        }
    }


    /**
     * Closes reader, then writer, then shuts down and closes the socket. Each step reports its own
     * IOException and nulls its field in finally, so a later call skips what is already gone.
     */
    private void socketclose(){
        if(reader != null){
            try {
                reader.close();
            } catch (IOException e) {
                ( (AppBase) mContext ).sendCrashReport( e );
            } finally {
                reader = null;
            }
        }
        if(writer != null){
            try {
                writer.close();
            } catch (IOException e) {
                ( (AppBase) mContext ).sendCrashReport( e );
            } finally {
                writer = null;
            }
        }
        if(ctlsock != null){
            try {
                ctlsock.shutdownInput();
                ctlsock.shutdownOutput();
            } catch (IOException e) {
                ( (AppBase) mContext ).sendCrashReport( e );
            }

            try {
                ctlsock.close();
            } catch (IOException e) {
                ( (AppBase) mContext ).sendCrashReport( e );
            } finally {
                ctlsock = null;
            }
        }
    }

    /**
     * Undoes executeAuth or executeAuthQ: closes the streams and socket, unbinds the process from
     * the Wi-Fi network, re-enables other saved networks before Android 10, removes the added
     * configuration, restores the previous Wi-Fi state and unregisters the network callback.
     * Errors are only reported, so the result is always CONNECTION_SUCCESS. A repeated call skips
     * most steps because their fields are already null or -1.
     */
    public WifiConnectionResult closeConnection() {

        WifiConnectionResult result = new WifiConnectionResult();
        result.setResultCode(AppIConstants.CONNECTION_ERROR);

        Log.d("CloseConnection", "start");
        if(reader != null){
            try {
                reader.close();
            } catch (IOException e) {
                ( (AppBase) mContext ).sendCrashReport( e );
            } finally {
                reader = null;
            }
        }
        if(writer != null){
            try {
                writer.close();
            } catch (IOException e) {
                ( (AppBase) mContext ).sendCrashReport( e );
            } finally {
                writer = null;
            }
        }
        if(ctlsock != null){
            try {
                // Closing a socket's stream also closes the socket, so after the reader or writer
                // has been closed this check skips shutdowns that would otherwise throw.
                if(!ctlsock.isClosed()){
                    ctlsock.shutdownInput();
                    ctlsock.shutdownOutput();
                }
            } catch (IOException e) {
                ( (AppBase) mContext ).sendCrashReport( e );
            }
            try {
                ctlsock.close();
            } catch (IOException e) {
                ( (AppBase) mContext ).sendCrashReport( e );
            } finally {
                ctlsock = null;
            }
        }

        // executeAuth / executeAuthQ でプロセスをバインドしたネットワークを解除
        if (wifiNetwork != null) {
            ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).bindProcessToNetwork(null);
        }

        if(getAndroid5WifiFixFlg() && otherWifiOff){
            otherWifiEnable();
        }

        if(nwID != -1){
            //Confの表示
            List<WifiConfiguration> list = wifiman.getConfiguredNetworks();
            if(list != null){
                for(WifiConfiguration config: list){
                    if(config.networkId == nwID){
                        Log.d("WifiConnection","CloseConection remove "+config.SSID);
                    }
                }
            }

            // Disable, remove, then saveConfiguration so the removal also persists in the saved
            // network list.
            wifiman.disableNetwork(nwID);
            wifiman.removeNetwork(nwID);
            nwID = -1;
            wifiman.saveConfiguration();
        }

        // Wi-Fi is turned off again if executeAuth found it off. Otherwise the network that was
        // connected before is reconnected. On the executeAuthQ path prev_wifiState is UNKNOWN and
        // prev_nwID is -1, so neither branch runs.
        if(prev_wifiState == WifiManager.WIFI_STATE_DISABLED){
            wifiman.setWifiEnabled(false);
        } else if(prev_nwID != -1){
            wifiman.enableNetwork(prev_nwID, true);
            prev_nwID = -1;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Releases the network request made by executeAuthQ; earlier releases never create a
            // callback.
            unregisterNetworkCallback();
        }
        result.setResultCode(AppIConstants.CONNECTION_SUCCESS);

        return result;
    }

    /**
     * Uses reflection on platform members outside the public SDK. It sets the configuration's IP
     * assignment to the enum constant named STATIC, builds a StaticIpConfiguration holding a
     * LinkAddress of ip_address and the prefix length, the gateway and one DNS server, then sets
     * both objects back on the configuration. If the running platform lacks any of these classes,
     * methods or fields, a reflective exception propagates to the caller.
     */
    private static void setIPConfiguration(WifiConfiguration wifiConfig,
                                           InetAddress ip_address,
                                           int network_prefix_length, // PrefixLength of subnet mask
                                           InetAddress gateway,
                                           InetAddress dns1)
            throws SecurityException, IllegalArgumentException,
            NoSuchFieldException, IllegalAccessException,
            ReflectiveOperationException {
        Object ipConfiguration = wifiConfig.getClass()
                .getMethod("getIpConfiguration")
                .invoke(wifiConfig);
        // The IpAssignment enum is loaded by name, and its STATIC constant is fetched with
        // Enum.valueOf.
        Object[] ipAssignmentParam = new Object[]{
                Enum.valueOf((Class<Enum>) Class.forName("android.net.IpConfiguration$IpAssignment"),
                        "STATIC")};
        wifiConfig.getClass().getDeclaredMethod("setIpAssignment",
                new Class[]{Class.forName("android.net.IpConfiguration$IpAssignment")})
                .invoke(wifiConfig, ipAssignmentParam);

        // new StaticIpConfiguration
        Object staticIpConfig = Class.forName("android.net.StaticIpConfiguration")
                .newInstance();
        // create LinkAddress instance
        Object linkAddress = Class.forName("android.net.LinkAddress")
                .getConstructor(InetAddress.class, int.class)
                .newInstance(ip_address, network_prefix_length);
        // ipAddress and gateway are public fields of StaticIpConfiguration, so getField can reach
        // them without setAccessible.
        staticIpConfig.getClass().getField("ipAddress").set(staticIpConfig, linkAddress);
        staticIpConfig.getClass().getField("gateway").set(staticIpConfig, gateway);
        // replace the DNS server list
        ArrayList dnsServers = (ArrayList)getDeclaredField(staticIpConfig, "dnsServers");
        dnsServers.clear();
        dnsServers.add(dns1);

        // The IpConfiguration read at the start is set back before the static configuration, whose
        // setter is found by the object's runtime class.
        wifiConfig.getClass().getMethod("setIpConfiguration", ipConfiguration.getClass())
                .invoke(wifiConfig, ipConfiguration);
        wifiConfig.getClass().getMethod("setStaticIpConfiguration", staticIpConfig.getClass())
                .invoke(wifiConfig, staticIpConfig);
    }

    /**
     * Writes the enum constant named STATIC into a public ipAssignment field of WifiConfiguration.
     * Throws NoSuchFieldException when the running platform has no such field.
     */
    private static void setStaticIpAssign(WifiConfiguration wifiConfig)
            throws SecurityException, IllegalArgumentException,
            NoSuchFieldException, IllegalAccessException
    {
        Class wifiConfigClass = wifiConfig.getClass();
        Field ipAssignmentField = wifiConfigClass.getField("ipAssignment");
        Object staticEnumValue = Enum.valueOf( (Class<Enum>) ipAssignmentField.getType(), "STATIC");
        ipAssignmentField.set(wifiConfig, staticEnumValue);
    }

    /**
     * Reads a public linkProperties field from the configuration and replaces its private
     * mLinkAddresses list with a single LinkAddress of addr and prefixLength. Returns without
     * change when linkProperties is null.
     */
    private static void setIpAddress (InetAddress addr, int prefixLength, WifiConfiguration wifiConfig)
            throws SecurityException, IllegalArgumentException,
            NoSuchFieldException, IllegalAccessException,
            NoSuchMethodException, ClassNotFoundException,
            InstantiationException,
            InvocationTargetException
    {
        Object linkProperties = getField(wifiConfig, "linkProperties");
        if(linkProperties == null)return;

        Object linkAddress = Class.forName("android.net.LinkAddress")
                .getConstructor(InetAddress.class, int.class)
                .newInstance(addr, prefixLength);

        ArrayList mLinkAddresses = (ArrayList)getDeclaredField(linkProperties, "mLinkAddresses");
        mLinkAddresses.clear();
        mLinkAddresses.add(linkAddress);
    }

    /**
     * Replaces the private mRoutes list of the configuration's linkProperties with one RouteInfo
     * built from the gateway address. Returns without change when linkProperties is null.
     */
    private static void setGateway (InetAddress gateway, WifiConfiguration wifiConfig)
            throws SecurityException, IllegalArgumentException,
            NoSuchFieldException, IllegalAccessException,
            ClassNotFoundException, NoSuchMethodException,
            InstantiationException, InvocationTargetException
    {
        Object linkProperties = getField(wifiConfig, "linkProperties");
        if(linkProperties == null)return;

        Object routeInfo = Class.forName("android.net.RouteInfo")
                //construct(InetAddress gateway)
                .getConstructor(InetAddress.class)
                .newInstance(gateway);

        ArrayList mRoutes = (ArrayList)getDeclaredField(linkProperties, "mRoutes");
        mRoutes.clear();
        mRoutes.add(routeInfo);
    }

    /**
     * Replaces the private mDnses list of linkProperties so dns is the only DNS server. Returns
     * without change when linkProperties is null.
     */
    private static void setDNS (InetAddress dns, WifiConfiguration wifiConfig)
            throws SecurityException, IllegalArgumentException,
            NoSuchFieldException, IllegalAccessException
    {
        Object linkProperties = getField(wifiConfig, "linkProperties");
        if(linkProperties == null)return;

        ArrayList mDnses = (ArrayList)getDeclaredField(linkProperties, "mDnses");
        mDnses.clear(); // replace DNS1
        mDnses.add(dns);
    }
    /**
     * get value of field using reflection
     */
    private static Object getField (Object obj, String fieldName)
            throws SecurityException, NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException
    {
        // getField finds only public fields, including inherited ones, so no setAccessible call is
        // needed.
        Field f = obj.getClass().getField(fieldName);
        Object out = f.get(obj);
        return out;
    }

    /**
     * get value of declaredField
     */
    private static Object getDeclaredField (Object obj, String fieldName)
            throws SecurityException, NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException
    {
        // getDeclaredField sees private fields but only those declared on the object's exact
        // class, not on its superclasses. setAccessible makes a private field readable.
        Field f = obj.getClass().getDeclaredField(fieldName);
        f.setAccessible(true);
        Object out = f.get(obj);
        return out;
    }

    /**
     * Maps idx 0–9999 to an SSID and a passphrase. Bits 0–12 of idx are split: the even bits form
     * an index into two 128-entry tables, and the odd bits form a number from 1 to 36 that picks a
     * one-character suffix appended to both strings. Returns null when idx or the decoded number
     * is out of range.
     */
    public static String[] get_ssid_pass(int idx){
        final String[] ssidtbl = new String[]{
                "fuji_7FNLPncE$L", "fuji_ZZHJXrWWsN", "fuji_=UAPl7omeL", "fuji_3yd?CtYOdL", "fuji_54RQ!Ny3YC",
                "fuji_0W27QTe5gd", "fuji_zkj5yk7PSS", "fuji_3b%JAdveyz", "fuji_v#iycMs0JQ", "fuji_gDjQmzspiM",
                "fuji_KCoWNKSj13", "fuji_q4Y+ysBQJM", "fuji_YPDiXy9LLV", "fuji_R#lTl480wp", "fuji_!C%wqPx8An",
                "fuji_or49F$%F#i", "fuji_QfBYc@PZpJ", "fuji_su#HQebTgW", "fuji_P+i5Ww5DsI", "fuji_+DdunIFGAT",
                "fuji_DFr@1Xv1ZC", "fuji_Nq#=xZyEVG", "fuji_wb8iyqURXm", "fuji_OHzU9VolB8", "fuji_$WjLDbJwmE",
                "fuji_@!Wk0RmmbE", "fuji_tie#AiX6r1", "fuji_9Bqt$vGefL", "fuji_uJdO11!4Hj", "fuji_tE?wEIT%#+",
                "fuji_7$cqGWApE!", "fuji_0d!YDaSU0e", "fuji_XI@1$W%7n5", "fuji_jzmGOUcxb8", "fuji_TKVJQnLw4n",
                "fuji_yVnyRFoNda", "fuji_z3KhoxhmCU", "fuji_5JBB+mDDNm", "fuji_ITp1Z@31au", "fuji_ZaC57=5h95",
                "fuji_yhNsDtd%%Z", "fuji_52AL7sYmCl", "fuji_1?I8O6NpCj", "fuji_@keF5$p#Ja", "fuji_x8amND2@Gz",
                "fuji_u11UkRDoMb", "fuji_O?Fdfa1DBJ", "fuji_yyeYnGuO2t", "fuji_@=$8oS9s3N", "fuji_7iP@pXyE0X",
                "fuji_d8%E$4Jcfo", "fuji_uS?OoDzaf4", "fuji_#HoUM8E%!j", "fuji_xG20UqXN9v", "fuji_W5Qh8rfdt#",
                "fuji_U%9804WRFO", "fuji_awOWaV!a2F", "fuji_aCyetmmOGU", "fuji_n24Get@qex", "fuji_bQ4PQ6Z20=",
                "fuji_QA08Ad6@Ki", "fuji_y#xby81i3E", "fuji_Dy4YlVt?jw", "fuji_C4sSscW2SR", "fuji_IO2!mzfrxp",
                "fuji_unuygL2JVy", "fuji_TXuPfvzwsu", "fuji_FXKkg+cl!l", "fuji_llsoMQ3wR7", "fuji_abwANlGfPT",
                "fuji_FUiXJs1daY", "fuji_jmANJYRLCJ", "fuji_AMVeSL7cbm", "fuji_P69%P1OQtx", "fuji_py25qdiNPc",
                "fuji_y!BqBqOhH$", "fuji_7xI98sh=Vw", "fuji_5v+d5@LB57", "fuji_hkj%KIR=Xj", "fuji_?g6dcoep@L",
                "fuji_OArJN2%5jo", "fuji_#yCIeptXbc", "fuji_nVh!DIgyvn", "fuji_nqGoq%#Uzp", "fuji_3yVuBDZbOB",
                "fuji_cpeoum9CxY", "fuji_BLOSdN@S5i", "fuji_8fu6ZU1jej", "fuji_K2$pZkQoim", "fuji_GoQ$6O%P@!",
                "fuji_xQDBB4nC9N", "fuji_JW8kHX$Kly", "fuji_pa@6KBZk+N", "fuji_VAAkOhbqre", "fuji_QcJ?X0TK?o",
                "fuji_rnSNIjFnPE", "fuji_hnLARfx!ce", "fuji_Fi?E#8bMIw", "fuji_gDZF=+$pHb", "fuji_?l4YtCYR1M",
                "fuji_x2O%lrMm=8", "fuji_#@ha9Da$8r", "fuji_MdHXfqAqLN", "fuji_o0KLplzLnh", "fuji_Yr!PHuHQ6e",
                "fuji_j7kVORBdOR", "fuji_qY0qvxAWtX", "fuji_9jPkHpCy!%", "fuji_tzUAS20lL?", "fuji_b=7I9V7@IP",
                "fuji_E2D$Q24vjT", "fuji_0ltNRe4+TS", "fuji_ifCUxLxbKb", "fuji_8N#J5EruMs", "fuji_p4rrTF==js",
                "fuji_!$ZhL#0ntv", "fuji_aNI8v6$8@q", "fuji_sjV57y4BR$", "fuji_?rSZC@$1d1", "fuji_TkqIj2?#zA",
                "fuji_g9DrtrrS%H", "fuji_hr?Xm$MiNK", "fuji_F+cI!+9EAD", "fuji_91xHZ!ih6x", "fuji_Zse+E5NPOp",
                "fuji_nJNy#APoS%", "fuji_qLY=OLW70l", "fuji_ANUE+ze?VY"
        };

        final String[] passtbl = new String[]{
                "MS3l9ahV1#ek=iG", "pH4Zlvkck#33F7K", "jg9Mp3@5@XlDM43", "0%uvIY8+VOsY@hU", "4rxfIWsrhOozrxk",
                "pun?I=2I!QKfApF", "iq142vZ7oLAJ6rf", "B#yg0n#urZh0Ln!", "P6GhWGn0XSS$aMx", "GSgSY@cxe2nCRaq",
                "3wa+0aWJWnc+rs5", "pP$0=srlP$m6Pqx", "By!aYVO#9xl7ceJ", "!JI10v3g7ICpUAh", "9epVMiHHx4FNBr5",
                "ev5+l3l9jaSZfzh", "VQgo#b+3@JVAD0C", "uJQzrP4+F@IYW!b", "RWL%fSP878o@w!Q", "AMDWBpu@qZG?TFA",
                "xe4C!KlFsz8HcU7", "FmuFTuZvfciFX2R", "UTkIc1mwG7WFLkX", "qU2qP8G3EvD!$si", "51N!=W@wLnY5Qu2",
                "b=bAm+cSyHYCUh#", "mluhj9LFGIesGbk", "jJRrAd+OcgVX@3=", "#?kEWNvXSBcm?RF", "mJ5h8CsW%%g7br3",
                "?irVPG7cM?X%@Ty", "5DzNNN1iPLXOQ0+", "onN$T!6#EwRK#aV", "zXcgIsxTFkZ!N1t", "sd+8#I9Ktbx5uyM",
                "xIaKXRivu$LgUvP", "tLyNd7vRewG9OI9", "qA8hh8T4X06#x2!", "=O7#C6@SLm%zIUZ", "=+ZuL?mKY0saur?",
                "Y!1mkE0m7USVtH8", "fNHJ5gun0Y9XvA#", "Pd4D+srfUwkLBex", "kVlTYbJ0+4NKbZ%", "WGlibMkwA1?$RU+",
                "kbwf+?huvkv2QZo", "!qkqh$H$61Vtr35", "dZk@7O1a=LBocEl", "loY8+hX7$?HTlX+", "u439KsNDqb4#P1B",
                "o$!@5=BPUT5tagF", "!?=M4tmQHdphwBc", "VJFlI$4LD0n7GiN", "S=apkFeO9bqPj3R", "OI=iyPqWXv7zk$#",
                "InV@mQJuWSHyiYW", "eWUamLeV+tnBEqF", "Pt0rYKHrvI$BHAm", "d2BZMsCmQ965Ee%", "sZ#60vIylxHSCJg",
                "HZumVXw14OcqD80", "U+t%bOMW4QC9CgB", "MjWqM9CeUGnveSw", "tV?g8+eK?I?lqOA", "vV$3%IltdgLSIr7",
                "jvq7b2Gd8g0yV+!", "6%yn=1IDJYelr6B", "3sa5Crh3dm6@MeN", "LyTgDmV2PUCYO7i", "AvbVLVhjPlujJ6n",
                "zLeyYUvqNpVGtS5", "H+GIHE7JStTN#c#", "$MCdN+?aiaD+GL7", "Z+EOZ7RA7m9zJz6", "GhY#Q$Hgeq5agQQ",
                "6XpordsRRNuHuUo", "TtyS80VFQM$o3=K", "lr$2ZewYCri#kSJ", "DIwQAXrdXh5REr=", "p4lKg@vdg4$ePi3",
                "avkIoQKD+3r1WOJ", "3dZXaRxOHLowuMw", "wgBOTIKu0rRgP7D", "w7he0LtHwjiorDU", "7blwa7vr?teImgd",
                "GsoKdjcwP+qX@Jp", "UXmkaJAjCJ$eRg!", "@=A3n8Z8s3+Cltq", "qKechHlbM1y7H$S", "Ry4eHZmcFXXb2Ab",
                "T8SN!NJVw$1r@mv", "rkiVvQZjHayfoC@", "Wec#X9Ck9XZUWva", "lBQ@yvRB6C6919Z", "GGJzrpm0iJ$RAR3",
                "j@0ufaNNIcB7rJ+", "Y6PchZLVTzCWrgE", "GP1z7OBo2H$oA2z", "VXnhysD8#yJPluC", "G46K#@0xuOGoi%o",
                "WzVnM%qWqq%!wGY", "gl%K=cEQUbmPZn1", "fX9zAE%5bSgJU?5", "2IcIxHRC9iA@VEG", "nf+cgryDAuifP=j",
                "kgQ=Gho0iwL?lpD", "h@v$J!O0tc8MqZ1", "d3NwgAmZHjrgpHq", "n7$3?TRgj@rhD+E", "Ho3trP3V!3rmSRo",
                "hUOwYFTnb1Z+tKv", "q$Z$T#fcUwsP2p@", "e5Kp7HuCtZMiDEC", "eN8nA0L@tUJPzkM", "2kLxxjzC0CQo+Vw",
                "S0PPFlR%BETYb!N", "zP6otoDj74?JYrR", "AWFt$4hSdddEJoq", "TniqyvR=Oqaxmo4", "sk1Oo1z$4vpH8u7",
                "AYXEUbBL!np2yMD", "Hl=P?SRRJNxea%4", "cuFh?Y0d6gJGJws", "dibE9$QauFP@?Ht", "Q1Fy6thGcgfTmLa",
                "0pKZFh?ECxhWaeI", "W0PjovYK9wg1vQF", "wIEN71N@8jGBUbc",
        };
        String[] retval = new String[] { "", "" };

        // Only bits 0–12 are read below, so values from 8192 to 9999 decode like idx − 8192. For
        // example, 8192 decodes to number 0 and returns null.
        if(idx > 9999 || idx < 0)return null;

        int i;
        int sitidx = 0;
        int pitidx = 0;
        int nbr = 0;

        // odd bits give the machine number, even bits give the table index
        for(i=0; i<13; i++){
            if((idx & (1 << i)) != 0){
                if((i%2) != 0){
                    nbr += 1 << (i/2);
                }else{
                    sitidx += 1 << (i/2);
                }
            }
            // Copied on every pass, so the passphrase index always ends equal to the SSID index.
            pitidx = sitidx;
        }

        // Rejects a number of 0 (no odd bit set) and numbers 37–63, which the odd bits can form
        // but the 36-entry suffix table cannot index.
        if(nbr < 1 || nbr > 36)return null;

        retval[0] = ssidtbl[sitidx] + machinetbl[nbr-1];
        retval[1] = passtbl[pitidx] + machinetbl[nbr-1];

        return retval;
    }

    /**
     * Thirty-six single-character suffixes, indexed by the decoded number minus one.
     */
    private static final String[] machinetbl = new String[]{
            " ", "!", "\"", "#", "$", "%", "&", "'", "(", ")", "*", "+", ",", "-", ".", "/",
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ":", ";", "<", "=", ">", "?",
            "@", "A", "B", "C",
    };


    /**
     * True only below API 29 (Android 10). It gates the saved-network enabling and disabling in
     * the constructor, executeAuth and closeConnection.
     */
    public static boolean getAndroid5WifiFixFlg() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return false;
        }

        return true;
    }

    /**
     * Switches Wi-Fi on temporarily when it is not ENABLED, calls enableNetwork without disabling
     * others on every saved configuration (retrying once when it returns false), then switches
     * Wi-Fi back off if it was toggled. A failure on one configuration is reported and the loop
     * goes on; otherWifiOff is cleared only when the whole pass completes without an outer
     * exception.
     */
    private void otherWifiEnable() {
        try {
            boolean toggleWiFi = (wifiman.getWifiState() != WifiManager.WIFI_STATE_ENABLED);

            if(toggleWiFi){
                wifiman.setWifiEnabled(true);
            }

            List<WifiConfiguration> wifiConfigList = wifiman.getConfiguredNetworks();
            if(wifiConfigList != null){
                Iterator it = wifiConfigList.iterator();
                while(it.hasNext()){
                    WifiConfiguration wifiConfiguration = (WifiConfiguration) it.next();
                    try{
                        if(!wifiman.enableNetwork(wifiConfiguration.networkId, false)){
                            wifiman.enableNetwork(wifiConfiguration.networkId, false);
                        }
                    }catch (Exception e){
                        Log.d("WifiConnection","enableNetwork/disableNetwork fail"+e.getMessage());
                        // AppException
                        ( (AppBase) mContext ).sendCrashReport( e );
                    }
                }
            }

            if(toggleWiFi){
                wifiman.setWifiEnabled(false);
            }

            otherWifiOff = false;
        }catch (Exception e){
            Log.d("WifiConnection","enableNetwork fail"+e.getMessage());
            // AppException
            ( (AppBase) mContext ).sendCrashReport( e );
        }
    }

    /**
     * Switches Wi-Fi on when needed, disables the current connection if its SSID differs from
     * ssid, then walks the saved configurations. The target SSID is enabled with others disabled,
     * and every other one is disabled with one retry. Unlike otherWifiEnable it does not switch
     * Wi-Fi back off. otherWifiOff becomes true even when individual calls failed.
     */
    private  void otherWifiDisable(String ssid) {
        try {
            boolean toggleWiFi = (wifiman.getWifiState() != WifiManager.WIFI_STATE_ENABLED);

            if (toggleWiFi) {
                wifiman.setWifiEnabled(true);
            }

            WifiInfo info = wifiman.getConnectionInfo();
            // Saved and current SSIDs are reported in quoted form, so the target is quoted before
            // comparing.
            if (info != null && !("\"" + ssid + "\"").equals(info.getSSID())) {
                wifiman.disableNetwork(info.getNetworkId());
            }

            List<WifiConfiguration> wifiConfigList = wifiman.getConfiguredNetworks();
            if (wifiConfigList != null) {
                Iterator it = wifiConfigList.iterator();
                while (it.hasNext()) {
                    WifiConfiguration wifiConfiguration = (WifiConfiguration) it.next();
                    try {
                        if (ssid != null && wifiConfiguration.SSID.equals("\"" + ssid + "\"")) {
                            wifiman.enableNetwork(wifiConfiguration.networkId, true);
                        } else if (!wifiman.disableNetwork(wifiConfiguration.networkId)) {
                            wifiman.disableNetwork(wifiConfiguration.networkId);
                        }
                    } catch (Exception e) {
                        Log.d("WifiConnection", "enableNetwork/disableNetwork fail" + e.getMessage());
                        // AppException
                        ( (AppBase) mContext ).sendCrashReport( e );
                    }
                }
            }

            otherWifiOff = true;
        } catch (Exception e) {
            Log.d("WifiConnection", "enableNetwork fail" + e.getMessage());
            // AppException
            ( (AppBase) mContext ).sendCrashReport( e );
        }
    }


    /**
     * Returns devinfo followed by "|" and the current Wi-Fi state name, and stores the raw state
     * in wifiState.
     */
    public String getSmartPhoneInfo(){
        String strWifiState = "";
        wifiState = wifiman.getWifiState();
        switch(wifiState){
            case WifiManager.WIFI_STATE_DISABLED:
                strWifiState = "DISABLED";
                break;
            case WifiManager.WIFI_STATE_DISABLING:
                strWifiState = "DISABLING";
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                strWifiState = "ENABLED";
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                strWifiState = "ENABLING";
                break;
            default:
                strWifiState = "UNKNOWN";
                break;
        }

        return devinfo + "|" + strWifiState;
    }

    /**
     * ssid must be in the stored quoted form to match a saved configuration. Only the first match
     * is removed, disabled and saved; the three boolean results are only logged.
     */
    public void wifiRemoveConfig(String ssid) {
        if(ssid == null)return;

        //Remove SSID
        WifiConfiguration conf = null;
        for (WifiConfiguration config : wifiman.getConfiguredNetworks()) {
            if (config.SSID.equals(ssid)) {
                conf = config;
                break;
            }
        }
        if (conf != null) {
            int nwId = conf.networkId;

            boolean bRemove = wifiman.removeNetwork(nwId);
            boolean bDisable = wifiman.disableNetwork(nwId);
            boolean bSave = wifiman.saveConfiguration();

            Log.d("WifiConnection", "SSID " + conf.SSID + " Wifi Remove " +
                    Boolean.toString(bRemove) + " Disable " + Boolean.toString(bDisable) + " Save " +
                    Boolean.toString(bSave));
        }else {
            Log.d("WifiConnection", "Rmove SSID Not Found " + ssid);
        }
    }

    /**
     * The setters let other code replace the socket and streams that closeConnection later closes.
     */
    public Socket getCtlsock() {
        return ctlsock;
    }

    public void setCtlsock(Socket ctlsock) {
        this.ctlsock = ctlsock;
    }

    public InputStreamReader getReader() {
        return reader;
    }

    public void setReader(InputStreamReader reader) {
        this.reader = reader;
    }

    public OutputStreamWriter getWriter() {
        return writer;
    }

    public void setWriter(OutputStreamWriter writer) {
        this.writer = writer;
    }

    public Network getWifiNetwork() {
        return wifiNetwork;
    }

    public void setWifiNetwork(Network wifiNetwork) {
        this.wifiNetwork = wifiNetwork;
    }


    /**
     * Polls getAllNetworks every 500 ms, up to 20 rounds (about 10 s), for the first network of
     * type WIFI in state CONNECTED, and stores it in wifiNetwork. The field is cleared first so a
     * failed search never leaves an earlier Network behind. An interrupt ends the search and
     * returns false.
     */
    private boolean waitForNetwork(Context context) {
        wifiNetwork = null;

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Network一覧から、対象のネットワークを取り出す。
        int count = 0;
        while (count < 20) {
            Log.d("WifiConnection", "finding network");
            // 端末で接続したネットワーク一覧
            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
                // ネットワーク種類取得
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                        && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    Log.d("WifiConnection", "Wifi network found:" + networkInfo.toString());
                    wifiNetwork = network;
                    return true;
                }
            }
            try {
                Thread.sleep(500);
                count++;
            } catch (InterruptedException e) {
                ( (AppBase) mContext ).sendCrashReport( e );
                break;
            }
        }
        Log.d("WifiConnection", "Wifi network NOT found");
        return false;
    }

    /**
     * Asynchronous path for Android 10 and later. It reports ERROR_CODE_1003 at once when Wi-Fi is
     * not enabled. Otherwise it requests a Wi-Fi network matching the derived SSID and WPA2
     * passphrase, and the result reaches processAuthResult from onAvailable or onUnavailable. The
     * context must be an AuthenticationActivity. No saved configuration is added, so nwID stays -1
     * and closeConnection skips removal.
     */
    public void executeAuthQ(Context context, int idx) {
        // 戻り値
        WifiConnectionResult result = new WifiConnectionResult();
        result.setResultCode(AppIConstants.CONNECTION_ERROR);


        if (wifiman.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            result.setErrorCode(WifiIConstants.ERROR_CODE_1003);
            ((AuthenticationActivity) context).processAuthResult(result);

            return;
        }

        Log.d("WifiConnection", "ExecuteAuthQ start");
        String ssid_pass[] = get_ssid_pass(idx);

        // A WifiNetworkSpecifier request makes the system ask the user to approve the connection
        // before onAvailable can be called.
        WifiNetworkSpecifier networkSpecifier =
                new WifiNetworkSpecifier.Builder()
                        .setSsid(ssid_pass[0])
                        .setWpa2Passphrase(ssid_pass[1])
                        .build();

        // Removing the INTERNET capability lets a local access point without internet access
        // satisfy the request.
        NetworkRequest networkRequest =
                new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .setNetworkSpecifier(networkSpecifier)
                        .build();

        ConnectivityManager connectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The callback is kept in networkCallback so closeConnection can unregister it and release
        // the network.
        connectivityManager.requestNetwork(
                networkRequest,
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);

                        // Stored in the shared field so closeConnection can unbind the process
                        // afterwards.
                        wifiNetwork = network;
                        wifiman.getConnectionInfo().getNetworkId();

                        // Connect Server
                        try {
                            // Binds the whole process to the requested network; bindSocket below
                            // also ties this socket to it explicitly.
                            connectivityManager.bindProcessToNetwork(wifiNetwork);

                            // 接続先ネットワークのLinkPropertiesを取得
                            LinkProperties linkProperties = connectivityManager.getLinkProperties(wifiNetwork);

                            String hostip = getServerAddress(linkProperties);

                            ctlsock = new Socket();
                            wifiNetwork.bindSocket(ctlsock);
                            // Connects to port 1234 with a 10 s timeout rather than using ctlPort.
                            // The later exchange mirrors executeAuth: send devinfo, then read up
                            // to 32 chars without inspecting them.
                            ctlsock.connect(new InetSocketAddress(hostip, 1234), 10 * 1000);

                            // Set Socket Read Timeout
                            ctlsock.setSoTimeout(10 * 1000);

                            //Get Input/Output Writer
                            reader = new InputStreamReader(ctlsock.getInputStream(), Charset.defaultCharset());
                            writer = new OutputStreamWriter(ctlsock.getOutputStream(), Charset.defaultCharset());

                            writer.write(devinfo);
                            writer.flush();
                            Log.d("WifiConnection", "Sent deviceinfo");

                            char[] buf = new char[32];
                            reader.read(buf);

                            result.setResultCode(AppIConstants.CONNECTION_SUCCESS);
                            ((AuthenticationActivity) context).processAuthResult(result);
                        } catch (Exception e) {
                            // On failure the socket is not closed here; closeConnection releases
                            // it.
                            breakdownDeviceInfoTransmissionError(e, result);
                            ((AuthenticationActivity) context).processAuthResult(result);
                        }

                    }

                    @Override
                    public void onUnavailable() {
                        // ERROR_CODE_1100 when the target SSID appears in the latest scan results
                        // (visible but not joined), ERROR_CODE_1101 otherwise. ScanResult.SSID is
                        // unquoted, so the raw SSID is compared.
                        int errorCode = WifiIConstants.ERROR_CODE_1101;
                        for (ScanResult res : wifiman.getScanResults()) {
                            if (ssid_pass[0].equals(res.SSID)) {
                                errorCode = WifiIConstants.ERROR_CODE_1100;
                                break;
                            }
                        }
                        result.setErrorCode(errorCode);
                        ((AuthenticationActivity) context).processAuthResult(result);

                    }
                });
    }

    /**
     * No-op when executeAuthQ never registered a callback or it was already released; the field is
     * cleared so a second call does nothing.
     */
    private void unregisterNetworkCallback(){
        if (networkCallback == null) return;

        ConnectivityManager connectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        connectivityManager.unregisterNetworkCallback(networkCallback);
        networkCallback = null;
    }

    /**
     * @brief IPアドレス取得(Android11分岐込み)
     *
     * ・Android 10：DNSアドレス取得
     * ・Android 11以降：LinkPropertiesから取得
     *
     * @param linkProperties 任意のLinkProperties
     * @return hostip IPアドレス
     */
    private String getServerAddress(LinkProperties linkProperties){
        // The phone's own address is the last IPv4 entry among the link addresses. On API 29
        // exactly, the server is the last IPv4 DNS server; on later versions it is the DHCP server
        // address. When no server was found but an own address was, the own address with its last
        // octet replaced is returned. This may return an empty string or null, depending on what
        // each step finds.
        String myIpAddr = "";
        String svrIpAddr = "";

        // LinkPropertiesから端末の LinkAddress情報を取得
        List<LinkAddress> lnkAddressList = linkProperties.getLinkAddresses();
        Log.d("WifiConnection", "lnkAddressList.size():" + lnkAddressList.size());

        for(LinkAddress lnkAdd: lnkAddressList) {
            if(lnkAdd.getAddress() instanceof Inet4Address){
                myIpAddr = lnkAdd.getAddress().getHostAddress();
                Log.d("WifiConnection", "My IP-Address:" + myIpAddr);
            }
        }

        // Android 10用：DNSアドレスを取得 // ListはIP4/IP6が混在するためInetAddress
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            List<InetAddress> dnsServerList = linkProperties.getDnsServers();
            Log.d("WifiConnection", "dnsServerList.size():" + dnsServerList.size());

            for (InetAddress inetAdd : dnsServerList) {
                if (inetAdd instanceof Inet4Address) {
                    svrIpAddr = inetAdd.getHostAddress();
                    Log.d("WifiConnection", "Host IP-Address(Android10):" + svrIpAddr);
                }
            }

        // Android 11以降：DHCPサーバアドレスを取得
        } else {
            svrIpAddr = linkProperties.getDhcpServerAddress().getHostAddress();
            Log.d("WifiConnection", "Host IP-Address(Android11 or later):" + svrIpAddr);
        }

        // DNSServer（もしくはDHCP）アドレス取得失敗時の補填処理
        if(svrIpAddr.isEmpty() && !myIpAddr.isEmpty()) {
            svrIpAddr = getHostIpAddress(myIpAddr);
            Log.d("WifiConnection", "Host IP-Address:" + svrIpAddr);
        }

        return svrIpAddr;
    }

    /**
     * @brief 自端末IPアドレスよりホストIPアドレスを取得
     *
     * 端末IPアドレスの下位を".1"に置き換えたものをホストIPアドレスとする
     *
     * @param myIpAddr 端末のIPアドレス
     * @return ホストのIPアドレス
     */
    private String getHostIpAddress(String myIpAddr){
        // Returns myIpAddr with its last octet replaced by IP_ADDR_REPLACE_VALUE. Returns null
        // when the string does not end in a dotted IPv4 address or when any exception occurs.
        try {
            String replaceAddr = "";

            Pattern pat1 = Pattern.compile(IP_ADDR_REPLACE_REGEX);
            Matcher mat1 = pat1.matcher(myIpAddr);

            if(mat1.find()){
                // replaceAll resets the matcher and replaces every match. Because of the $ anchor
                // there is only one, so "a.b.c.254" becomes "a.b.c.1".
                replaceAddr = mat1.replaceAll(IP_ADDR_REPLACE_VALUE);
                Log.d("WifiConnection", "Replace:" + myIpAddr+ " -> " + replaceAddr );
            } else {
                Log.d("WifiConnection", "Failed to matcher.find().");
                return null;
            }

            return replaceAddr;

        } catch (Exception e) {
            Log.d("WifiConnection","getHostIpAddress fail"+e.getMessage());
            // AppException
            ( (AppBase) mContext ).sendCrashReport( e );
            return null;
        }
    }
}
