/*
 * Which network the app prefers, each value carrying a readable label.
 */
package br.com.galrodex.timwidget.timmusic.network;

public enum NetworkPreference {
	
	WIFI("Wi-Fi"),
	ANY("Any");
	
	private String value;

	NetworkPreference(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return this.value;
	}

}
