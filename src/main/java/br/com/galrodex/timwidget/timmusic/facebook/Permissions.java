/*
 * Names the Facebook permission needed before publishing posts.
 */
package br.com.galrodex.timwidget.timmusic.facebook;

public interface Permissions {

	String PUBLISH = "publish_actions";
	
}
