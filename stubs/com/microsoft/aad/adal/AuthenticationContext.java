/*
 * Stand-in for ADAL's AuthenticationContext (com.microsoft.aad:adal, not served): Azure AD sign-in cannot happen
 * here, so acquireToken reports an error to its callback and the token cache stays empty.
 */
package com.microsoft.aad.adal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class AuthenticationContext {

    private static final ITokenCacheStore EMPTY_CACHE = new ITokenCacheStore() {
        @Override
        public void removeAll() {
        }
    };

    private final String authority;

    public AuthenticationContext(Context context, String authority, boolean validateAuthority) {
        this.authority = authority;
    }

    public void acquireToken(Activity activity, String resource, String clientId, String redirectUri,
                             PromptBehavior prompt, AuthenticationCallback<AuthenticationResult> callback) {
        callback.onError(new Exception("Azure AD sign-in (" + authority + ") is not available here"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public ITokenCacheStore getCache() {
        return EMPTY_CACHE;
    }
}
