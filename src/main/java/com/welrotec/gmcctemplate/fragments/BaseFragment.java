/*
 * Shared exits for the purchase fragments: end the hosting activity after setting result 10001 or
 * 10002, or show a non-cancelable error dialog with request code 20002 whose positive button also
 * finishes the activity.
 */
package com.welrotec.gmcctemplate.fragments;

import android.support.v4.app.Fragment;

import com.welrotec.gmcctemplate.R;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

/**
 * Package-private, so only fragments in this package extend it.
 */
class BaseFragment extends Fragment implements ISimpleDialogListener {
    protected void exitOfferPurchase() {
        // The result is set before finish so the caller receives it.
        getActivity().setResult(10001);
        getActivity().finish();
    }
    
    protected void exitWithoutCancelFeedback() {
        getActivity().setResult(10002);
        getActivity().finish();
    }
    
    protected void showNotSupportedStepStyleDialog() {
        SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
            .setTitle(getString(R.string.error))
            .setMessage(getString(R.string.error_offer))
            .setCancelableOnTouchOutside(false)
            .setCancelable(false)
            .setRequestCode(20002)
            .show();
    }
    
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Finishes for any requestCode, not only 20002.
        getActivity().finish();
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
    }
}
