package br.com.galrodex.timwidget.timmusic.network;

/**
 * Classe utilizada para armazenar o estado da conexão.
 * 
 */
public abstract class NetworkStatus {

	/**
	 * Static, so the last ConnectionManager constructed sets these for every reader.
	 */
	static boolean wifiConnected = false;
	static boolean mobileConnected = false;
}
