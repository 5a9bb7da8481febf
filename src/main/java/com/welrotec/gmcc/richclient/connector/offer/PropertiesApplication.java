/*
 * Read-only holder for a single download URL, built by Properties.getApplicationInformation and
 * read back through getDownloadUrl.
 */
package com.welrotec.gmcc.richclient.connector.offer;

public class PropertiesApplication
    {

        @SuppressWarnings("unused")
		private String downloadUrl;

        PropertiesApplication()
           {
        }

        PropertiesApplication(String downloadUrl)
           {
            this.downloadUrl = downloadUrl;
        }

        public String getDownloadUrl()
           {
            return downloadUrl;
        }
    }
