/*
 * Stand-in for a cloud recognition result of the AR engine (Vuforia).
 */
package com.vuforia;

public class TargetSearchResult {

    private final String uniqueTargetId;
    private final String targetName;
    private final String metaData;

    TargetSearchResult(String uniqueTargetId, String targetName, String metaData) {
        this.uniqueTargetId = uniqueTargetId;
        this.targetName = targetName;
        this.metaData = metaData;
    }

    public String getUniqueTargetId() {
        return uniqueTargetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public String getMetaData() {
        return metaData;
    }
}
