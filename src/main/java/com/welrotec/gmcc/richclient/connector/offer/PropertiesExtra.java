/*
 * Read-only group of eleven extra offer settings built by Properties.getExtraProperties. It holds
 * the issuer intro, then pairs of a flag and its companion value for double confirmation, final
 * message, push unsubscribe, video content and top offer. Values go in once through the
 * package-private constructor, and each getter returns its field unchanged.
 */
package com.welrotec.gmcc.richclient.connector.offer;

public class PropertiesExtra
    {

        @SuppressWarnings("unused")
		private String offerIssuerIntro;
        
        /**
         * Each boolean flag here sits beside a message, URL or ranking, and no code in this class
         * checks one against the other. A flag can therefore be true with a null message, or false
         * with a message set.
         */
        @SuppressWarnings("unused")
		private boolean doubleConfirmFlag;
        
        
        @SuppressWarnings("unused")
		private String doubleConfirmMessage;
        
        @SuppressWarnings("unused")
		private boolean finalMessageFlag;
        
        @SuppressWarnings("unused")
		private String finalMessage;
        
        @SuppressWarnings("unused")
		private boolean pushUnsubscribeFlag;
        
        @SuppressWarnings("unused")
		private String pushUnsubscribeMessage;
        
        @SuppressWarnings("unused")
		private boolean videoContentFlag;
        
        @SuppressWarnings("unused")
		private String videoContentUrl;
        
        @SuppressWarnings("unused")
		private boolean topOfferFlag;
        
        /**
         * Plain int with no range check; the no-argument constructor leaves it at 0.
         */
        @SuppressWarnings("unused")
		private int topOfferRanking;
        

        /**
         * Leaves the strings null, the flags false and the ranking 0.
         */
        PropertiesExtra()
           {
        }

        /**
         * Eleven parameters alternating flag and value. The order must match
         * Properties.getExtraProperties, which passes them by position.
         */
        PropertiesExtra(String offerIssuerIntro, boolean doubleConfirmFlag, String doubleConfirmMessage,
        		boolean finalMessageFlag, String finalMessage,
        		boolean pushUnsubscribeFlag, String pushUnsubscribeMessage,
        		boolean videoContentFlag, String videoContentUrl,
        		boolean topOfferFlag, int topOfferRanking)
           {
        	this.offerIssuerIntro=offerIssuerIntro;
        	this.doubleConfirmFlag=doubleConfirmFlag;
        	this.doubleConfirmMessage=doubleConfirmMessage;
        	this.finalMessageFlag=finalMessageFlag;
        	this.finalMessage=finalMessage;
        	this.pushUnsubscribeFlag=pushUnsubscribeFlag;
        	this.pushUnsubscribeMessage=pushUnsubscribeMessage;
        	this.videoContentFlag=videoContentFlag;
        	this.videoContentUrl=videoContentUrl;
        	this.topOfferFlag=topOfferFlag;
        	this.topOfferRanking=topOfferRanking;
           }

        
        public String getOfferIssuerIntro()
           {
            return offerIssuerIntro;
        }
        
        public boolean getDoubleConfirmFlag()
           {
            return doubleConfirmFlag;
        }

        
        public String getDoubleConfirmMessage()
           {
            return doubleConfirmMessage;
        }

        
        public boolean getFinalMessageFlag()
           {
            return finalMessageFlag;
        }
        
        public String getFinalMessage()
           {
            return finalMessage;
        }

        
        public boolean getPushUnsubscribeFlag()
           {
            return pushUnsubscribeFlag;
        }
        
        public String getPushUnsubscribeMessage()
        {
         return pushUnsubscribeMessage;
     }

        
        public boolean getVideoContentFlag()
        {
         return videoContentFlag;
     }
        
        public String getVideoContentUrl()
        {
         return videoContentUrl;
     }

        
        public boolean getTopOfferFlag()
        {
         return topOfferFlag;
     }
        
        /**
         * Returns the ranking as stored; nothing in this class orders offers by it.
         */
        public int getTopOfferRanking()
        {
         return topOfferRanking;
     }

 
    }
