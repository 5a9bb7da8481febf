/*
 * News categories, each paired with the display label it returns from getValue.
 */
package br.com.galrodex.timwidget.timmusic.model;

public enum NewsGender {

	GENERAL("TIM Notícias"),
	SPORTS("TIM Esportes");
	
	private String value;

	NewsGender(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
