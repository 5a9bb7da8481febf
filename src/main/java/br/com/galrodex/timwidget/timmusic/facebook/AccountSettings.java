package br.com.galrodex.timwidget.timmusic.facebook;

import com.facebook.Session;

/**
 * Controla a configuração de cada sessão com o Facebook desta conta.
 * 
 */
public final class AccountSettings {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static AccountSettings instance;
	
	private boolean pendingPublishReauthorization = false;

	public static AccountSettings getInstance() {
		if (instance == null) {
			instance = new AccountSettings();
		}
		return instance;
	}

	private AccountSettings() {
		
	}

	/**
	 * Verifica se esta sessão possui a permissão necessária ao publicar um
	 * post.
	 * 
	 * @return
	 */
	public boolean hasPublishPermission() {
		// Assumes an active session exists; check Gate.isOpen first.
		Session session = Session.getActiveSession();
		boolean publishPermission = session.getPermissions()
				.contains(Permissions.PUBLISH);
		if (publishPermission) {
			// Once the permission is granted, any pending reauthorization ends.
			pendingPublishReauthorization = false;
		}
		return publishPermission;
	}

	/**
	 * Abre um dialogo onde o usuário pode efetuar login e receber a permissão
	 * para publicar um post.
	 * 
	 */
	public void requestPublishPermission(FacebookFragment facebookFragment) {
		// Set before the request, so the resulting session change already sees it as pending.
		pendingPublishReauthorization = true;
		Session.NewPermissionsRequest newPermissionsRequest = 
				new Session.NewPermissionsRequest(facebookFragment, Permissions.PUBLISH);
		Session.getActiveSession().requestNewPublishPermissions(newPermissionsRequest);
	}

	public boolean isPendingPublishReauthorization() {
		return pendingPublishReauthorization;
	}

}
