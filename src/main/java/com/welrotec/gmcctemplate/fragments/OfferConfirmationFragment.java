/*
 * Shows the confirmation step for the offer in OfferHolder: title, double-confirm message, price
 * and artwork, hiding empty text and labelling the step from PurchaseStepManager's current style.
 * Confirm replaces this fragment in fragment_container with the progress or result fragment the
 * style includes next, or ends with result 10001 when confirmation is the only step; cancel just
 * finishes the activity. Styles without a label show BaseFragment's error dialog.
 */
package com.welrotec.gmcctemplate.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrotec.gmcctemplate.R;
import com.welrotec.gmcctemplate.controller.LocalOffer;
import com.welrotec.gmcctemplate.controller.OfferHolder;
import com.welrotec.gmcctemplate.enums.StepStyle;
import com.welrotec.gmcctemplate.uiutil.UiUtils;
import com.welrotec.gmcctemplate.util.PurchaseStepManager;

public class OfferConfirmationFragment extends BaseFragment implements View.OnClickListener {
    private TextView tv_main_title, tv_message, tv_price, tv_step;
    private Button btn_confirm, btn_cancel;

    private ImageView iv_artwork;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_purchase_confirmation, container, false);
        // The offer comes from the shared OfferHolder, so it must be stored there before this view
        // is built.
        LocalOffer offer = OfferHolder.getLocalOffer();
        
        if (offer == null) {
            // The inflated view is still returned but left unbound, with no click listeners, so
            // onClick never runs.
            getActivity().finish();
        } else {
            tv_main_title = (TextView) v.findViewById(R.id.action_bar_title_tv_main_title);
            String customMainTitle = offer.getTitle();
            // Whitespace-only titles count as missing, so "  " hides the title view instead of
            // showing blanks.
            if (customMainTitle != null && !customMainTitle.trim().isEmpty()) {
                tv_main_title.setText(customMainTitle);
            } else {
                tv_main_title.setVisibility(View.GONE);
            }
            
            btn_confirm = (Button) v.findViewById(R.id.purchase_confirmation_btn_confirm);
            btn_confirm.setOnClickListener(this);
            btn_cancel = (Button) v.findViewById(R.id.purchase_confirmation_btn_cancel);
            btn_cancel.setOnClickListener(this);
            
            tv_message = (TextView) v.findViewById(R.id.purchase_confirmation_tv_message);
            tv_message.setText(offer.getDoubleConfirmMessage());
            // Tests the displayed text rather than the offer value, after setText has run.
            if (tv_message.getText().toString().isEmpty()) {
                tv_message.setVisibility(View.GONE);
            }
            
            tv_price = (TextView) v.findViewById(R.id.purchase_confirmation_tv_price);
            tv_price.setText(offer.getDefaultPriceDisplay());
            if (tv_price.getText().toString().isEmpty()) {
                tv_price.setVisibility(View.GONE);
            }
            
            tv_step = (TextView) v.findViewById(R.id.purchase_confirmation_tv_step);
            // Only four styles get a label; the other five, such as STYLE_NOTHING, open the error
            // dialog while the view is still returned.
            switch (PurchaseStepManager.getStepStyle()) {
                case STYLE_FULL: tv_step.setText(getString(R.string.purchase_step_style_full_13)); break;
                case STYLE_ONLY_CONFIRMATION: tv_step.setText(getString(R.string.purchase_step_style_only_confirmation_11)); break;
                case STYLE_NO_PROGRESS: tv_step.setText(getString(R.string.purchase_step_style_no_progress_12)); break;
                case STYLE_NO_RESULT: tv_step.setText(getString(R.string.purchase_step_style_no_result_12)); break;
                default: showNotSupportedStepStyleDialog(); break;
            }
            
            iv_artwork = (ImageView) v.findViewById(R.id.purchase_confirmation_iv_artwork);
            iv_artwork.setImageBitmap(offer.getArtwork());
            
            // check & set title color
            if (UiUtils.checkColorValidity(offer.getForegroundColor())) {
                // parseColor throws on an unknown colour, so the validity check must come first;
                // only the title's colour changes, even when that view is hidden.
                tv_main_title.setTextColor(Color.parseColor("#" + offer.getForegroundColor()));
            }
        }
        
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.purchase_confirmation_btn_confirm) {
            // styles with a progress step continue to the progress screen
            if (PurchaseStepManager.getStepStyle() == StepStyle.STYLE_FULL || PurchaseStepManager.getStepStyle() == StepStyle.STYLE_NO_RESULT) {
                // No back-stack entry is added, so Back does not return to this step; the style is
                // re-read at click time.
                Fragment progressFragment = new OfferProgressFragment();
                getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, progressFragment, "PROGRESS")
                    .commit();
            } else if (PurchaseStepManager.getStepStyle() == StepStyle.STYLE_NO_PROGRESS) {
                // Without a progress step, confirming goes straight to the result fragment under
                // tag RESULT.
                Fragment resultFragment = new OfferResultFragment();
                getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, resultFragment, "RESULT")
                    .commit();
            } else if (PurchaseStepManager.getStepStyle() == StepStyle.STYLE_ONLY_CONFIRMATION) {
                // Confirmation is the whole flow here, so confirming ends it with result 10001.
                exitOfferPurchase();
            } else {
                showNotSupportedStepStyleDialog();
            }
        } else if (v.getId() == R.id.purchase_confirmation_btn_cancel) {
            // Finishes without setting a result, so the caller gets Activity.RESULT_CANCELED
            // rather than 10001 or 10002.
            getActivity().finish();
        }
    }
}
