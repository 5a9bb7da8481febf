package com.welrotec.gmcctemplate.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrotec.gmcctemplate.R;
import com.welrotec.gmcctemplate.controller.LocalOffer;
import com.welrotec.gmcctemplate.controller.OfferHolder;
import com.welrotec.gmcctemplate.uiutil.UiUtils;
import com.welrotec.gmcctemplate.util.PurchaseStepManager;

/**
 * Final purchase screen. It reads the offer held in OfferHolder, and Home leaves without sending
 * cancel feedback.
 */
public class OfferResultFragment extends BaseFragment implements View.OnClickListener {
	private TextView tv_main_title;
	private ImageView iv_artwork;
	private TextView tv_step;
	private TextView tv_price;
	private TextView tv_message;
	private Button btn_home;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_purchase_result, container, false);

		LocalOffer offer = OfferHolder.getLocalOffer();

		if (offer == null) {
            //No offer available: go back to the stack origin.
            getActivity().finish();
        } else {

	        // Title
	        tv_main_title = (TextView) view.findViewById(R.id.action_bar_title_tv_main_title);
	        String customMainTitle = offer.getTitle();
	        if (customMainTitle == null || customMainTitle.trim().isEmpty()) {
	            tv_main_title.setVisibility(View.GONE);
	        } else {
	            tv_main_title.setText(customMainTitle);
	        }

	        // Home button
	        btn_home = (Button) view.findViewById(R.id.purchase_result_btn_home);
	        btn_home.setOnClickListener(this);

			// Message
			tv_message = (TextView) view.findViewById(R.id.purchase_result_tv_message);
			// A null or empty final message leaves the text empty, so the view is hidden rather
			// than showing a blank line.
			tv_message.setText(offer.getFinalMessage());
			if (tv_message.getText().toString().isEmpty())
				tv_message.setVisibility(View.GONE);

			// Price
			tv_price = (TextView) view.findViewById(R.id.purchase_result_tv_price);
			// An empty price display hides the price view in the same way.
			tv_price.setText(offer.getDefaultPriceDisplay());
			if (tv_price.getText().toString().isEmpty())
				tv_price.setVisibility(View.GONE);


	        // Step
	        tv_step = (TextView) view.findViewById(R.id.purchase_result_tv_step);
	        // The result step labels cover FULL, ONLY_RESULT, NO_CONFIRMATION and NO_PROGRESS. Any
	        // other style shows the unsupported dialog, but the screen is still built.
	        switch (PurchaseStepManager.getStepStyle()) {
	            case STYLE_FULL:
	                tv_step.setText(getString(R.string.purchase_step_style_full_33));
	                break;
	            case STYLE_ONLY_RESULT:
	                tv_step.setText(getString(R.string.purchase_step_style_only_result_11));
	                break;
	            case STYLE_NO_CONFIRMATION:
	                tv_step.setText(getString(R.string.purchase_step_style_no_confirmation_22));
	                break;
	            case STYLE_NO_PROGRESS:
	                tv_step.setText(getString(R.string.purchase_step_style_no_progress_22));
	                break;
	            default:
	                showNotSupportedStepStyleDialog();
	                break;
	        }

	        // Artwork
	        iv_artwork = (ImageView) view.findViewById(R.id.purchase_result_iv_artwork);
	        iv_artwork.setImageBitmap(offer.getArtwork());

			// The colour is stored without "#". An invalid value keeps the default title colour.
			if(UiUtils.checkColorValidity(offer.getForegroundColor()))
				tv_main_title.setTextColor(Color.parseColor("#" + offer.getForegroundColor()));
        }

		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.purchase_result_btn_home) {
			exitWithoutCancelFeedback();
		}
	}

}
