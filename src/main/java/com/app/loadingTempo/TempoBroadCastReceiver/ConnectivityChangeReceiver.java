/*
 * Reacts to broadcasts by starting or stopping SendOfflineDataToServer, but only when the stored
 * login type equals 2; any other login type ignores the broadcast.
 */
package com.app.loadingTempo.TempoBroadCastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.SharePref.OfflineServiceManager;
import com.app.loadingTempo.Validation.CheckInternetConnection;
import com.app.loadingTempo.service.SendOfflineDataToServer;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    public ConnectivityChangeReceiver()
    {


    }

    @Override
    public void onReceive(Context context, Intent arg1)
    {
        if (MySharePreference.fetchLoginType(context)==2) {


            // The service starts only when a connection is reported and the offline queue holds at
            // least one record; a null queue short-circuits before size() is called. Any other
            // case, including no network or an empty queue, stops it.
            if (new CheckInternetConnection(context).isConnectingToInternet()&&new OfflineServiceManager().getServices(context)!=null&&new OfflineServiceManager().getServices(context).size()>0) {

                Intent intent = new Intent(context, SendOfflineDataToServer.class);
                context.startService(intent);
            }
            else {
                Intent intent = new Intent(context, SendOfflineDataToServer.class);
                context.stopService(intent);
            }
        }



    }
}
