/*
 * Stand-in for the styled-dialogs 1.x library (eu.inmite.android.lib.dialogs), which no registry
 * serves: SimpleDialogFragment and its builder, a small working replacement on the support
 * DialogFragment, with only the members this app calls.
 */
package eu.inmite.android.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * A dialog with a title, a message and up to two buttons. A click is passed on to the target
 * fragment when one was set, otherwise to the activity, when it implements ISimpleDialogListener,
 * and the dialog closes. A dialog given no button text gets one positive "OK" button.
 */
public class SimpleDialogFragment extends DialogFragment {

    public static final String TAG = "simple_dialog";

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE_BUTTON = "positive_button";
    private static final String ARG_NEGATIVE_BUTTON = "negative_button";
    private static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_oto";
    private static final String ARG_REQUEST_CODE = "request_code";

    /**
     * Request code of a dialog shown without one.
     */
    private static final int DEFAULT_REQUEST_CODE = -42;

    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(context, fragmentManager);
    }

    public SimpleDialogFragment() {
        // Re-created by the fragment manager with its arguments
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (args.getString(ARG_TITLE) != null) {
            builder.setTitle(args.getString(ARG_TITLE));
        }
        if (args.getString(ARG_MESSAGE) != null) {
            builder.setMessage(args.getString(ARG_MESSAGE));
        }

        String positive = args.getString(ARG_POSITIVE_BUTTON);
        String negative = args.getString(ARG_NEGATIVE_BUTTON);
        if (positive == null && negative == null) {
            positive = getString(android.R.string.ok);
        }
        if (positive != null) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ISimpleDialogListener listener = getDialogListener();
                    if (listener != null) {
                        listener.onPositiveButtonClicked(getRequestCode());
                    }
                    dismissAllowingStateLoss();
                }
            });
        }
        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ISimpleDialogListener listener = getDialogListener();
                    if (listener != null) {
                        listener.onNegativeButtonClicked(getRequestCode());
                    }
                    dismissAllowingStateLoss();
                }
            });
        }

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, true));
        return dialog;
    }

    /**
     * The target fragment's request code, or the one given to the builder.
     */
    protected int getRequestCode() {
        if (getTargetFragment() != null) {
            return getTargetRequestCode();
        }
        return getArguments() != null ? getArguments().getInt(ARG_REQUEST_CODE, DEFAULT_REQUEST_CODE) : DEFAULT_REQUEST_CODE;
    }

    /**
     * The target fragment when one was set, otherwise the activity; null when it is no listener.
     */
    protected ISimpleDialogListener getDialogListener() {
        final Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            return (targetFragment instanceof ISimpleDialogListener) ? (ISimpleDialogListener) targetFragment : null;
        }
        return (getActivity() instanceof ISimpleDialogListener) ? (ISimpleDialogListener) getActivity() : null;
    }

    /**
     * Builds and shows a SimpleDialogFragment.
     */
    public static class SimpleDialogBuilder {
        private final FragmentManager mFragmentManager;
        private String mTitle;
        private String mMessage;
        private String mPositiveButtonText;
        private String mNegativeButtonText;
        private boolean mCancelable = true;
        private boolean mCancelableOnTouchOutside = true;
        private int mRequestCode = DEFAULT_REQUEST_CODE;
        private Fragment mTargetFragment;

        /**
         * The dialog takes its context from the activity it is shown in, not from this one.
         */
        protected SimpleDialogBuilder(Context context, FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public SimpleDialogBuilder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public SimpleDialogBuilder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public SimpleDialogBuilder setPositiveButtonText(String text) {
            mPositiveButtonText = text;
            return this;
        }

        public SimpleDialogBuilder setNegativeButtonText(String text) {
            mNegativeButtonText = text;
            return this;
        }

        /**
         * Whether back (and a touch outside) closes the dialog.
         */
        public SimpleDialogBuilder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public SimpleDialogBuilder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        /**
         * The request code the activity's listener is given.
         */
        public SimpleDialogBuilder setRequestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        /**
         * Sends the clicks to this fragment, with this request code.
         */
        public SimpleDialogBuilder setTargetFragment(Fragment fragment, int requestCode) {
            mTargetFragment = fragment;
            mRequestCode = requestCode;
            return this;
        }

        public DialogFragment show() {
            Bundle args = new Bundle();
            args.putString(ARG_TITLE, mTitle);
            args.putString(ARG_MESSAGE, mMessage);
            args.putString(ARG_POSITIVE_BUTTON, mPositiveButtonText);
            args.putString(ARG_NEGATIVE_BUTTON, mNegativeButtonText);
            // A dialog that back cannot close is not closed by a touch outside either.
            args.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, mCancelable && mCancelableOnTouchOutside);
            args.putInt(ARG_REQUEST_CODE, mRequestCode);

            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.setArguments(args);
            if (mTargetFragment != null) {
                fragment.setTargetFragment(mTargetFragment, mRequestCode);
            }
            fragment.setCancelable(mCancelable);
            fragment.show(mFragmentManager, TAG);
            return fragment;
        }
    }
}
