/*
 * Stand-in for ADAL's UserInfo (com.microsoft.aad:adal, not served): the signed-in user's names and ids.
 */
package com.microsoft.aad.adal;

/**
 * Unlike ADAL's UserInfo, holds no identity provider or password-expiry details.
 */
public class UserInfo {

    private final String userId;
    private final String givenName;
    private final String familyName;
    private final String displayableId;

    public UserInfo(String userId, String givenName, String familyName, String displayableId) {
        this.userId = userId;
        this.givenName = givenName;
        this.familyName = familyName;
        this.displayableId = displayableId;
    }

    public String getUserId() {
        return userId;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getDisplayableId() {
        return displayableId;
    }
}
