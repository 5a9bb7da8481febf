package br.com.galrodex.timwidget.timmusic.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Controla e consulta o estado da conexão com a internet.
 * 
 */
public final class ConnectionManager {
	
	private ConnectivityManager connectivityManager;
	/**
	 * Snapshot taken at construction; later network changes need a new instance.
	 */
	private NetworkInfo activeNetworkInfo;
	/**
	 * Static and overwritten by every constructor call, so a value set through
	 * setNetworkPreference lasts only until the next instance is created.
	 */
	private static NetworkPreference networkPreference = NetworkPreference.WIFI;

	public ConnectionManager(ConnectivityManager connectivityManager) {
		this.connectivityManager = connectivityManager;
		this.activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		setConnectionStatus();
	}

	/**
	 * Example: an active mobile network gives mobileConnected true, wifiConnected false and
	 * preference ANY.
	 */
	private void setConnectionStatus() {
		if (hasInternetConnection()) {
	        NetworkStatus.wifiConnected = activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	        NetworkStatus.mobileConnected = activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
	        if (NetworkStatus.wifiConnected) {
	        	networkPreference = NetworkPreference.WIFI;
			} else {
				networkPreference = NetworkPreference.ANY;
			}
	    } else {
	        NetworkStatus.wifiConnected = false;
	        NetworkStatus.mobileConnected = false;
	        networkPreference = NetworkPreference.ANY;
	    }
	}

	public boolean hasInternetConnection() {
		boolean connected = false;
		
		try {
			// With no active network this lands in the catch and yields false.
			connected = activeNetworkInfo.isConnected();
		} catch (NullPointerException e) {
			
		}
		
		return connected;
	}
	
	/**
	 * Verifica se existe uma conexão disponível para download.
	 * 
	 * @return caso tenha pelo menos uma conexão disponível, retorna verdadeiro,
	 * senão, retorna falso
	 */
	public boolean hasAvailableInternetConnection() {
		return NetworkStatus.wifiConnected || NetworkStatus.mobileConnected;
	}
	
	public boolean isConnectedThroughWifi() {
		// The shared status may come from a newer instance, so this instance's own network info is
		// checked for null before it is dereferenced.
		return hasAvailableInternetConnection() && activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}
	
	public static boolean isWifiTheNetworkPreference() {
		return networkPreference == NetworkPreference.WIFI;
	}
	
	public static boolean isMobileDataTheNetworkPreference() {
		return networkPreference == NetworkPreference.ANY;
	}
	
	public static NetworkPreference getNetworkPreference() {
		return networkPreference;
	}
	
	public static void setNetworkPreference(NetworkPreference networkPreference) {
		ConnectionManager.networkPreference = networkPreference;
	}
	
	public NetworkInfo getActiveNetworkInfo() {
		return activeNetworkInfo;
	}
}
