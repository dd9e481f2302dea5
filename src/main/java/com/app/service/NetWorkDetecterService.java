/*
 * Watches connectivity changes while the service exists and reports the online state to one
 * registered listener. onCreate registers a receiver for connectivity broadcasts, and onDestroy
 * removes it. Each broadcast schedules a NetWorkTask to run at once on a new java.util.Timer
 * thread. The task checks the mobile and Wi-Fi states, stores the result in isContected and passes
 * it to the callback set through setOnGetConnectState. Clients reach the service instance through
 * the MyBinder returned from onBind.
 */
package com.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class NetWorkDetecterService extends Service
{
    
    /**
     * Receives the result of each connectivity check. It is called on a Timer thread, not the main
     * thread.
     */
    public interface GetConnectState
    {
        public void GetState(boolean connect);
    }
    
    /**
     * Last computed state. It starts as true before any broadcast arrives, and NetWorkTask
     * overwrites it on each check.
     */
    private boolean isContected = true;
    
    private Binder binder = new MyBinder();
    
    private GetConnectState onGetConnectState;
    
    /**
     * Holds a single listener, so a later call replaces the earlier one. Setting null stops
     * notifications.
     */
    public void setOnGetConnectState(GetConnectState onGetConnectState)
    {
        this.onGetConnectState = onGetConnectState;
    }
    
    /**
     * Lets a client bound to the service get the instance and call setOnGetConnectState on it.
     */
    public class MyBinder extends Binder
    {
        
        public NetWorkDetecterService getService()
        {
            return NetWorkDetecterService.this;
        }
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }
    
    private BroadcastReceiver netWorkStateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                // The check runs off the main thread. Passing a new Date makes the task due
                // immediately.
                new Timer().schedule(new NetWorkTask(getApplicationContext()), new Date());
            }
        }
    };
    
    @Override
    public void onCreate()
    {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy, so broadcasts are handled only during the
        // service's lifetime.
        registerReceiver(netWorkStateReceiver, mFilter);
        Log.i("onCreate", "注册广播接收.....");
    }
    
    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(netWorkStateReceiver);
        Log.i("onDestroy", "注销广播接收.....");
    }
    
    class NetWorkTask extends TimerTask
    {
        
        /**
         * Application context taken from the service, used to look up ConnectivityManager.
         */
        private Context context;
        
        public NetWorkTask(Context context)
        {
            this.context = context;
        }
        
        @Override
        public void run()
        {
            if (isConnectNet())
            {
                isContected = true;
            }
            else
            {
                isContected = false;
            }
            // The listener is read when the task runs, so a listener set after scheduling still
            // receives this result.
            if (onGetConnectState != null)
                onGetConnectState.GetState(isContected);
        }
        
        private boolean isConnectNet()
        {
            
            ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // With neither mobile nor Wi-Fi network info the device is reported offline.
            if (gprs != null || wifi != null)
            {
                // Offline only when mobile and Wi-Fi are both DISCONNECTED or missing. Any other
                // state, such as CONNECTING, counts as online.
                if ((gprs == null || gprs.getState().equals(NetworkInfo.State.DISCONNECTED))
                    && (wifi == null || wifi.getState().equals(NetworkInfo.State.DISCONNECTED)))
                    return false;
                else
                    return true;
            }
            else
                return false;
            
        }
        
    }
    
}
