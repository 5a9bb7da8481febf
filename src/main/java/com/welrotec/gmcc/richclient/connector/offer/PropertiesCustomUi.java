/*
 * Read-only group of the two display flags and two colour strings that Properties.getCustomUi
 * builds. Unlike the other groups, both constructors are public, so code outside the package can
 * also create it.
 */
package com.welrotec.gmcc.richclient.connector.offer;

public class PropertiesCustomUi
    {

        @SuppressWarnings("unused")
		private boolean displayCancelButtonFlag;
        
        @SuppressWarnings("unused")
		private boolean displayEndValidityDateFlag;
        
        @SuppressWarnings("unused")
        private String backgroundColor;
        
        @SuppressWarnings("unused")
        private String foregroundColor;
        
      
        /**
         * Flags start false and colours null.
         */
        public PropertiesCustomUi()
           {
        }

       
        /**
         * Colours are stored as given, with no format check.
         */
        public PropertiesCustomUi(boolean displayCancelButtonFlag, boolean displayEndValidityDateFlag, String backgroundColor, String foregroundColor)
           {
            this.displayCancelButtonFlag = displayCancelButtonFlag;
            this.displayEndValidityDateFlag = displayEndValidityDateFlag;
            this.backgroundColor = backgroundColor;
            this.foregroundColor = foregroundColor;
            
        }

        public boolean getDisplayCancelButtonFlag()
           {
            return displayCancelButtonFlag;
        }
        
        public boolean getDisplayEndValidityDateFlag()
        {
         return displayEndValidityDateFlag;
     }
        
        public String getBackgroundColor()
        {
         return backgroundColor;
     }
        
        public String getForegroundColor()
        {
         return foregroundColor;
     }

        
	
       
    }
