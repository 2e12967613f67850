/*
 * Classifies the current connection as none, Wi-Fi or mobile through ConnectivityManager, checking
 * Wi-Fi first and mobile only when Wi-Fi is neither connected nor connecting.
 */
package com.garlelia.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 检查网络状态
 */
public class NetworkUtils {

    public static final int NETWORK_NONE = 0;   //无网络链接
    public static final int NETWORK_WIFI = 1;   //wifi模式
    public static final int NETWORK_MOBILE = 2; //2g/3g模式



    /**
     * A connecting network counts as available, and a device with both Wi-Fi and mobile reports
     * NETWORK_WIFI.
     */
    public static int getNetworkState(Context context) {

        int netWorkState = NETWORK_NONE;
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取wifi的连接状态
        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State wifiState = wifiInfo == null ? null : wifiInfo.getState();

        if (wifiState != NetworkInfo.State.CONNECTED && wifiState != NetworkInfo.State.CONNECTING) {
            // wifi 未连接
            // 则检验是否有2g/3g网络可用
            NetworkInfo.State mobileState = null;
            try {
                mobileState = manager.getNetworkInfo(
                        ConnectivityManager.TYPE_MOBILE).getState();
                if(mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING){
                    netWorkState = NETWORK_MOBILE;
                }else {
                    netWorkState = NETWORK_NONE;
                }
            } catch (Exception e) {
                // Any exception in the mobile lookup, such as a device with no mobile network
                // info, is printed and leaves NETWORK_NONE.
                e.printStackTrace();
            }

        }else {
            netWorkState = NETWORK_WIFI;
        }

        return netWorkState;
    }
}
