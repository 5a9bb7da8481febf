package com.welrotec.gmcc.richclient.connector;

import com.google.gson.annotations.SerializedName;

/**
 * The latest available application version
 * 
 * 
 */
public class GMCCVersion {

  /** latest available version of the application */
  @SerializedName("latest")
  private String latestVersion;

  /** minimum supported version of the application */
  @SerializedName("minimum")
  private String minimumVersion;

  /** description of latest available version */
  @SerializedName("desc")
  private String description;

  /**
   * Default constructor
   */
  public GMCCVersion() {

  }

  /**
   * Constructs a version instance with the specified values supplied.
   * 
   * @param latestVersion the latest supported version
   * @param minimumVersion the minimum supported version
   * @param description the description of the version
   * 
   */
  public GMCCVersion(String latestVersion, String minimumVersion, String description) {
    this.latestVersion = latestVersion;
    this.minimumVersion = minimumVersion;
    this.description = description;
  }

  /**
   * Returns the description of the version
   * 
   * @return the description
   * 
   */
  public String getDescription() {
    return description;
  }

  /**
   * Returns the latest version
   * 
   * @return the latest version
   * 
   */
  public String getLatestVersion() {
    // Read from the JSON key latest when parsed with Gson.
    return latestVersion;
  }

  /**
   * get the latest version as integers
   * 
   * @return latest version
   */
  public int getLatestVersionToInteger() {
    // Parses the string as a decimal int: "12" gives 12, while "1.2" or null throws
    // NumberFormatException.
    return Integer.valueOf(this.latestVersion);
  }

  /**
   * get the minimum supported version
   * 
   * @return the minimum version
   */
  public String getMinimumVersion() {
    // Read from the JSON key minimum when parsed with Gson.
    return minimumVersion;
  }

  /**
   * get the minum version as integers
   * 
   * @return minimum version
   */
  public int getMinimumVersionToInteger() {
    // Same parsing as getLatestVersionToInteger, so "2" gives 2 and a dotted version throws
    // NumberFormatException.
    return Integer.valueOf(this.minimumVersion);
  }
}
