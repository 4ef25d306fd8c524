/*
 * Reports whether a network is connected, chosen by which: 0 for Wi-Fi or mobile, 1 for Wi-Fi
 * only, 2 for mobile only, and false for any other value. Each branch reads NetworkInfo from the
 * ConnectivityManager and returns false on any exception.
 */
package com.rallarel.imageLib.Main;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rallarel.imageLib.Activities.MainActivity;

public class NetworkChecker {

	/**
	 * These fields are set inside one call and cleared in its finally block, so they hold nothing
	 * between calls.
	 */
	private ConnectivityManager connectivityManager;
	private NetworkInfo wifiInfo, mobileInfo;

	public boolean isConnected(Context context, int which) {

		if (which == 0) {
			try {
				connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				// Both infos are read before this check, so an exception from either one, such as
				// a null info, returns false from the catch.
				if (wifiInfo.isConnected() || mobileInfo.isConnected()) {
					return true;
				} else {
					return false;
				}

			} catch (Exception e) {
				if(MainActivity.debugMode){
					e.printStackTrace();
				}
				return false;
			} finally {
				wifiInfo = null;
				mobileInfo = null;
				connectivityManager = null;
			}

		} else if (which == 1) {
			try {
				connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				if (wifiInfo.isConnected()) {
					return true;
				} else {
					return false;
				}

			} catch (Exception e) {
				if(MainActivity.debugMode){
					e.printStackTrace();
				}
				return false;
			} finally {
				wifiInfo = null;
				mobileInfo = null;
				connectivityManager = null;
			}

		} else if (which == 2) {
			try {
				connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				if (mobileInfo.isConnected()) {
					return true;
				} else {
					return false;
				}

			} catch (Exception e) {
				if(MainActivity.debugMode){
					e.printStackTrace();
				}
				return false;
			} finally {
				wifiInfo = null;
				mobileInfo = null;
				connectivityManager = null;
			}

		} else {
			return false;
		}

	}

}
