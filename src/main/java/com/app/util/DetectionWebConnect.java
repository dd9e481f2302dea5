/*
 * Reports network connectivity through ConnectivityManager. isNetworkAvailable scans every network
 * entry and returns true on the first in CONNECTED state. It uses the Activity only to reach the
 * application context. getAPNType classifies the active network into the WIFI, CMWAP or CMNET
 * codes and shows a Toast for each outcome. It returns -1 when no network is active.
 */
package com.app.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

public class DetectionWebConnect extends Activity{

  private static final String TAG = "DetectionWebConnect";

  /**
   * Codes returned by getAPNType; -1 means no classified network.
   */
  private static final int WIFI   = 1;  
    private static final int CMWAP  = 2;  
    private static final int CMNET  = 3;  
      
    /*
     * 判断当前是否有已连接的网络
     */ 
  public static boolean isNetworkAvailable(Activity context) {
    ConnectivityManager mgr = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    if(mgr == null){
      return false;
    }
    NetworkInfo[] info = mgr.getAllNetworkInfo();
    if (info != null) {
       for(int i = 0;i <info.length;i++){
          if (info[i].getState() == NetworkInfo.State.CONNECTED) {
             return true;
          }
       }
    }
    return false;
  }
    
    
  /** 
   * 获取当前网络类型：WIFI、CMWAP、CMNET，无可用网络时返回-1，并以Toast提示。
   * @param context
   * @return
   */
  public int getAPNType(Context context){        
        int netType = -1;        
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);        
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();    
        if(networkInfo == null){            
            Toast.makeText(context,"网络不可用,请设置", 500).show();
            return netType;        
        }        
        // Active networks that are neither mobile nor Wi-Fi leave netType at -1 and show no toast.
        int nType = networkInfo.getType();      
        if(nType == ConnectivityManager.TYPE_MOBILE){  
        Log.e("TAG", "networkInfo.getExtraInfo() is " + networkInfo.getExtraInfo());  
      // getExtraInfo can be null for mobile networks. Any APN name other
      // than "cmnet", or none, is reported as CMWAP.
      if("cmnet".equalsIgnoreCase(networkInfo.getExtraInfo()))  {   
        netType = CMNET; 
                Toast.makeText(context,"NET网络可用", 500).show();
      }
            else  {  
         netType = CMWAP;   
                  Toast.makeText(context,"WAP网络可用", 500).show();     
     }  
    } 
        else if(nType == ConnectivityManager.TYPE_WIFI){    
      Toast.makeText(context,"WIFI网络可用", 500).show();
            netType = WIFI;    
    } 
        return netType;    
  }
  
}
