/*
 * Wraps the result of fetching an HtmlOffer. The constructor chosen fixes whether the response
 * succeeded and fills either the offer or the GMCCError, leaving the other field null.
 */
package com.welrotec.gmcc.richclient.connector.response;

import com.welrotec.gmcc.richclient.connector.GMCCError;
import com.welrotec.gmcc.richclient.htmloffer.HtmlOffer;

public class HtmlOfferResponse implements IResponse {

    private boolean successful;

    private GMCCError gmccError;

    private HtmlOffer htmlOffer;

    public HtmlOfferResponse(GMCCError gmccError) {
        this.successful = false;
        this.gmccError = gmccError;
    }

    /**
     * Marks success even if htmlOffer is null.
     */
    public HtmlOfferResponse(HtmlOffer htmlOffer) {
        this.successful = true;
        this.htmlOffer = htmlOffer;
    }

    @Override
    public GMCCError getGmccError() {
        return gmccError;
    }

    public HtmlOffer getHtmlOffer() {
        return htmlOffer;
    }

    @Override
    public boolean isSuccessful() {
        return successful;
    }
}
