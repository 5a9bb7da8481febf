/*
 * Reacts to connectivity broadcasts by reading the current network through ConnectionManager, then
 * tells Screen either to prepare a refresh or that it is up to date.
 */
package br.com.galrodex.timwidget.timmusic.app.component.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import br.com.galrodex.timwidget.timmusic.hardware.Screen;
import br.com.galrodex.timwidget.timmusic.network.ConnectionManager;

/**
 * Intercepta todas as mudanças que ocorrerem na conexão.
 * 
 */
public class NetworkReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    final ConnectivityManager connectivityManager = 
	    		(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Constructing the manager rewrites the shared flags and preference, so the checks below
	    // read state set just now: on mobile data the preference becomes ANY and the second branch
	    // refreshes, and offline both flags are false, so the last branch runs.
	    ConnectionManager connectionManager = new ConnectionManager(connectivityManager);
	    
	    if (connectionManager.isConnectedThroughWifi() && ConnectionManager.isWifiTheNetworkPreference()) {
	    	Screen.prepareToRefresh();
	    	
	    } else if (connectionManager.hasAvailableInternetConnection()
	    		&& ConnectionManager.isMobileDataTheNetworkPreference()) {
	    	Screen.prepareToRefresh();
	    	
	    } else {
	    	onConnectionNotFound(context);
	    }
	    
	}
	
	/**
	 * Invocado quando uma conexão não for encontrada.
	 * 
	 * @param context
	 */
	private void onConnectionNotFound(Context context) {
		Screen.upToDate();
	}
	
}
