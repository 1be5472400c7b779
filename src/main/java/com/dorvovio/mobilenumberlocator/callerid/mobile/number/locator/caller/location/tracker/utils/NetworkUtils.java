package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;

public class NetworkUtils {

	/**
	 * Check for the presence of a network connection and if no such connection
	 * exists show an alert whose button closes the given activity. This should
	 * be used prior to accessing network resources.
	 * 
	 * @param context
	 *            top level context
	 * @return <code>true</code> if a network connection is up, otherwise
	 *         <code>false</code>.
	 */
	public static boolean checkConnectionOrAlert(Context context, final Activity thisActivity) {

		if (isConnected(context.getApplicationContext())) {
			return true;
		}

		final String msg = context.getResources().getString(R.string.alert_no_data_connection);
		final String title = context.getResources().getString(R.string.alert_no_data_connection_title);
		final String closeLabel = context.getResources().getString(R.string.alert_no_data_connection_close);

		final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
		builder.setMessage(msg).setCancelable(false).setNeutralButton(closeLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
                thisActivity.finish();
			}
		});

        final AlertDialog noConnectionAlert;
            noConnectionAlert = builder.create();
            noConnectionAlert.setTitle(title);

            noConnectionAlert.show();


            noConnectionAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // Return true if search key pressed so that no search dialog
                    // is displayed
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true;
                    }
                    return false;
                } // onKey
            });

		return false;
	}

	/**
	 * Check whether a network connection exists..
	 * 
	 * @param context
	 *            top level context
	 * @return <code>true</code> if there is a network connection otherwise
	 *         <code>false</code>..
	 */
	public static boolean isConnected(Context context) {
		boolean connectionEstablished = false;
		final ConnectivityManager connectivityMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityMgr != null) {
			NetworkInfo[] netInfo = connectivityMgr.getAllNetworkInfo();
			if (netInfo != null) {
				for (NetworkInfo net : netInfo) {
					if (net.getState() == NetworkInfo.State.CONNECTED) {
						connectionEstablished = true;
						break;
					}
				}
			}
		}
		return connectionEstablished;
	}


}
