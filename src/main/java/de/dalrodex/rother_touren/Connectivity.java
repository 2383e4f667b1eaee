/*
 * Reports the device's network state as one number by asking the system connectivity service about
 * Wi-Fi and mobile networks.
 */
package de.dalrodex.rother_touren;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connectivity{

    public Connectivity(){

    }

    /**
     * @return 2 if wifi is connected, 1 if mobile data is connected, 0 otherwise
     */
    public  int chkStatus(Context cxt){

        final ConnectivityManager connMgr = (ConnectivityManager)
                cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);


        // Stays 0 when neither network is connected.
        int wifiInt = 0;
        // Wi-Fi is checked first, so both connected yields 2, never 3; null checks cover
        // unsupported network types.
        if(wifi != null && wifi.isConnected()){
            wifiInt = (wifiInt + 2);
        }else if(mobile != null && mobile.isConnected()){
            wifiInt = (wifiInt + 1);
        }

        return wifiInt;
    }




}
