/*
 * Click listener that holds a package name in a public field; its onClick does nothing with it.
 */
package br.com.galrodex.timwidget.timmusic.ui.fragment;

import android.view.View;

public final class FacebookOnclickEvent implements View.OnClickListener {

	public String packageName;

	public FacebookOnclickEvent(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public void onClick(View v) {
	}

}
