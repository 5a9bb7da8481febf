package com.welrotec.gmcctemplate.util;

import com.welrotec.gmcctemplate.controller.LocalOffer;
import com.welrotec.gmcctemplate.controller.OfferHolder;
import com.welrotec.gmcctemplate.enums.StepStyle;

public class PurchaseStepManager {
	private static StepStyle stepStyle = null;


	/**
	 * Derives the style from the current local offer's two flags on the first call and caches it.
	 * Later calls return the cached value until forgetStyle clears it, as OfferHolder does when the
	 * offer changes.
	 */
	public static StepStyle getStepStyle(){


		if(stepStyle == null){
			StepStyle result;
			LocalOffer offer = OfferHolder.getLocalOffer();

			boolean doubleConfirmMessageFlag = offer.isDoubleConfirmFlag();
			boolean finalMessageFlag = offer.isFinalMessageFlag();


			if(doubleConfirmMessageFlag && finalMessageFlag){
				result = StepStyle.STYLE_FULL;
			}else if(!doubleConfirmMessageFlag && finalMessageFlag){
				result = StepStyle.STYLE_NO_CONFIRMATION;
			}else if(doubleConfirmMessageFlag && !finalMessageFlag){
				result = StepStyle.STYLE_NO_RESULT;
			}else if(!doubleConfirmMessageFlag && !finalMessageFlag){
				result = StepStyle.STYLE_ONLY_PROGRESS;
			}else{
				result = StepStyle.STYLE_NOT_SUPPORTED;
			}

			stepStyle = result;
		}

		return stepStyle;
	}


    /**
     * Clears the cache so the next getStepStyle call reads the offer's flags again.
     */
    public static void forgetStyle() {
        stepStyle = null;
    }
}
