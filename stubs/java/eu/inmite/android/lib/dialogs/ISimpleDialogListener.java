/*
 * Stand-in for the styled-dialogs 1.x library (eu.inmite.android.lib.dialogs), which no registry
 * serves: the listener of SimpleDialogFragment's buttons, with only the members this app calls.
 */
package eu.inmite.android.lib.dialogs;

/**
 * Implemented by the target fragment of a SimpleDialogFragment or, without a target, by its
 * activity. Each call gives the request code the dialog was shown with.
 */
public interface ISimpleDialogListener {

    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);

    void onNeutralButtonClicked(int requestCode);
}
