/*
 * Reports whether an active Facebook session exists and is open.
 */
package br.com.galrodex.timwidget.timmusic.facebook;

import com.facebook.Session;

public class Gate {

	public static boolean isOpen() {
		return (Session.getActiveSession() != null) && (Session.getActiveSession().isOpened());
	}
	
}
