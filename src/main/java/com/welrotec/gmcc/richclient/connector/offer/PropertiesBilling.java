/*
 * Read-only group of an offer's six billing strings. Properties.getBillingInformation creates it,
 * and the Properties constructor that copies from OfferDetails reads values through the same
 * getters. Prices and price displays are kept as text, and nothing here parses or checks them.
 */
package com.welrotec.gmcc.richclient.connector.offer;

public class PropertiesBilling
    {

        @SuppressWarnings("unused")
		private String billingKeyword;

        @SuppressWarnings("unused")
		private String billingShortcode;
        
        @SuppressWarnings("unused")
        private String billingType;
        
        @SuppressWarnings("unused")
        private String defaultPrice;
        
        @SuppressWarnings("unused")
        private String defaultPriceDisplay;
        
        @SuppressWarnings("unused")
        private String initialPriceDisplay;

        /**
         * Leaves every field null; like the six-argument constructor, only code in this package
         * can call it.
         */
        PropertiesBilling()
           {
        }

        /**
         * Same order as the getters below; with six String parameters, a swapped argument still
         * compiles.
         */
        PropertiesBilling(String billingKeyword, String billingShortcode, String billingType, String defaultPrice, String defaultPriceDisplay, String initialPriceDisplay)
           {
            this.billingKeyword = billingKeyword;
            this.billingShortcode = billingShortcode;
            this.billingType = billingType;
            this.defaultPrice = defaultPrice;
            this.defaultPriceDisplay = defaultPriceDisplay;
            this.initialPriceDisplay = initialPriceDisplay;
        }

        public String getBillingKeyword()
           {
            return billingKeyword;
        }

        public String getBillingShortcode()
           {
            return billingShortcode;
        }

        public String getBillingType()
           {
            return billingType;
        }

        public String getDefaultPrice()
           {
            return defaultPrice;
        }

        public String getDefaultPriceDisplay()
           {
            return defaultPriceDisplay;
        }

        public String getInitialPriceDisplay()
           {
            return initialPriceDisplay;
        }
    }
