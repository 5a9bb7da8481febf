/*
 * Runs the purchase steps for the offer held by OfferHolder as fragments in one container,
 * choosing the first step from PurchaseStepManager's step style. The first fragment is placed only
 * on a fresh start, and an unrecognised style shows an error dialog whose positive button closes
 * the activity. Back is ignored while the progress step is shown, and from the result step it
 * returns result 10001 to the caller. A static reference lets finishCurrentInstance close the live
 * instance.
 */
package com.welrotec.gmcctemplate.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.welrotec.gmcctemplate.R;
import com.welrotec.gmcctemplate.controller.LocalOffer;
import com.welrotec.gmcctemplate.controller.OfferHolder;
import com.welrotec.gmcctemplate.enums.StepStyle;
import com.welrotec.gmcctemplate.fragments.OfferConfirmationFragment;
import com.welrotec.gmcctemplate.fragments.OfferProgressFragment;
import com.welrotec.gmcctemplate.fragments.OfferResultFragment;
import com.welrotec.gmcctemplate.util.PurchaseStepManager;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class OfferPurchaseActivity extends FragmentActivity implements ISimpleDialogListener {

	private static OfferPurchaseActivity sOfferPurchaseActivity = null;
	
	/**
	 * Finishes the recorded instance and clears the reference. Does nothing when none is recorded.
	 */
	public static void finishCurrentInstance(){
		if (sOfferPurchaseActivity!=null){
			sOfferPurchaseActivity.finish();
			sOfferPurchaseActivity = null;
		}
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offer_purchase);

		sOfferPurchaseActivity = this;
		
		LocalOffer offer = OfferHolder.getLocalOffer();

		// With no held offer the activity finishes before any fragment is added. A recreated
		// activity keeps the step fragment (or dialog) that the fragment manager restores.
		if (offer == null) {
			finish();
		} 
		else if (savedInstanceState == null) {
			// Styles that include a confirmation step start there. STYLE_ONLY_PROGRESS and
			// STYLE_NO_CONFIRMATION start at progress, STYLE_ONLY_RESULT starts at the result, and
			// any other style, STYLE_NOTHING included, reaches the error dialog.
			if (PurchaseStepManager.getStepStyle()== StepStyle.STYLE_FULL 
					|| PurchaseStepManager.getStepStyle() == StepStyle.STYLE_ONLY_CONFIRMATION
					|| PurchaseStepManager.getStepStyle() == StepStyle.STYLE_NO_PROGRESS
					|| PurchaseStepManager.getStepStyle() == StepStyle.STYLE_NO_RESULT)
			{
			    Fragment newFragment = new OfferConfirmationFragment();
			    // The tags set on these fragments are what onBackPressed looks up to decide how
			    // back behaves.
			    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, newFragment, "CONFIRMATION").commit();
			}
			else if (PurchaseStepManager.getStepStyle() == StepStyle.STYLE_ONLY_PROGRESS 
					|| PurchaseStepManager.getStepStyle() == StepStyle.STYLE_NO_CONFIRMATION)
			{
			    Fragment newFragment = new OfferProgressFragment();
			    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, newFragment, "PROGRESS").commit();
			}
			else if (PurchaseStepManager.getStepStyle() == StepStyle.STYLE_ONLY_RESULT)
			{
			    Fragment newFragment = new OfferResultFragment();
			    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, newFragment, "RESULT").commit();
			}
			else {
				// Request code 20002 links this dialog to onPositiveButtonClicked, which closes
				// the activity. Back presses and outside touches do not dismiss it.
				SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle(getString(R.string.error)).setMessage(getString(R.string.error_offer)).setCancelableOnTouchOutside(false).setRequestCode(20002).setCancelable(false).show();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cleared only while the reference still points to this instance, so a newer instance
		// recorded before this one is destroyed stays reachable.
		if (sOfferPurchaseActivity == this) sOfferPurchaseActivity = null;
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// While the PROGRESS fragment is present, back does nothing. With the RESULT fragment
		// present, the activity finishes with 10001, which OfferDetailActivity treats as a cancel.
		// Otherwise the default back handling applies.
		if (getSupportFragmentManager().findFragmentByTag("PROGRESS")==null){
			if (getSupportFragmentManager().findFragmentByTag("RESULT")!=null){
				setResult(10001);
				finish();
			}
			else super.onBackPressed();
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		if (requestCode == 20002){
			finish();
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}
}
