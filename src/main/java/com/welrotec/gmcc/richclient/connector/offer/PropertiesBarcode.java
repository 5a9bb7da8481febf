/*
 * Read-only group of the three barcode strings that Properties.getBarcode creates. Values pass in
 * through the package-private constructor and come back out unchanged through the getters.
 */
package com.welrotec.gmcc.richclient.connector.offer;

public class PropertiesBarcode
    {

        @SuppressWarnings("unused")
		private String barcodeUrl;
        
        @SuppressWarnings("unused")
        private String barcodeType;
        
        @SuppressWarnings("unused")
        private String barcodeText;

        PropertiesBarcode()
           {
        }

        /**
         * Stores each argument as given, including nulls.
         */
        PropertiesBarcode(String barcodeUrl, String barcodeType, String barcodeText)
           {
            this.barcodeUrl = barcodeUrl;
            this.barcodeType = barcodeType;
            this.barcodeText = barcodeText;
        }

        public String getBarcodeUrl()
           {
            return barcodeUrl;
        }
        
        public String getBarcodeType()
           {
            return barcodeType;
        }
        
        public String getBarcodeText()
           {
            return barcodeText;
        }

    }
