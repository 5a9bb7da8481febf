/*
 * Read-only group of eight custom action labels: buy, download, clip, unclip, redeem, cancel,
 * disregard and remind later. Properties.getCustomString builds it from its flat fields, and the
 * Properties constructor that copies from OfferDetails reads it back. Values pass in through the
 * package-private constructor, and each getter returns its field unchanged, possibly null.
 */
package com.welrotec.gmcc.richclient.connector.offer;

public class PropertiesCustomString
    {

        @SuppressWarnings("unused")
		private String buyCustomString;
        
        @SuppressWarnings("unused")
        private String downloadCustomString;
        
        @SuppressWarnings("unused")
        private String clipCustomString;
        
        @SuppressWarnings("unused")
        private String unclipCustomString;
        
        @SuppressWarnings("unused")
        private String redeemCustomString;
        
        @SuppressWarnings("unused")
        private String cancelCustomString;
        
        @SuppressWarnings("unused")
        private String disregardCustomString;
        
        @SuppressWarnings("unused")
        private String remindLaterCustomString;

        /**
         * All labels stay null.
         */
        PropertiesCustomString()
           {
        }

        /**
         * Eight String parameters in one fixed order. Properties.getCustomString must pass them in
         * exactly this order, since a swap would still compile.
         */
        PropertiesCustomString(String buyCustomString, String downloadCustomString, String clipCustomString, String unclipCustomString, String redeemCustomString, String cancelCustomString, String disregardCustomString, String remindLaterCustomString)
           {
            this.buyCustomString = buyCustomString;
            this.downloadCustomString = downloadCustomString;
            this.clipCustomString = clipCustomString;
            this.unclipCustomString = unclipCustomString;
            this.redeemCustomString = redeemCustomString;
            this.cancelCustomString = cancelCustomString;
            this.disregardCustomString = disregardCustomString;
            this.remindLaterCustomString = remindLaterCustomString;
        }

        public String getBuyCustomString()
           {
            return buyCustomString;
        }
        
        public String getDownloadCustomString()
        {
         return downloadCustomString;
     }
        
        public String getClipCustomString()
        {
         return clipCustomString;
     }

        
        public String getUnclipCustomString()
        {
         return unclipCustomString;
     }

        
        public String getRedeemCustomString()
        {
         return redeemCustomString;
     }

        
        public String getCancelCustomString()
        {
         return cancelCustomString;
     }

        
        
        public String getDisregardCustomString()
        {
         return disregardCustomString;
     }

        
        public String getRemindLaterCustomString()
        {
         return remindLaterCustomString;
     }

 
    }
