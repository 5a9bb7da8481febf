/*
 * Three kinds of offer; LocalOffer stores one as its type.
 */
package com.welrotec.gmcctemplate.enums;

public enum OfferType {
    DEAL,
    COUPON,
    APP;
}
