/*
 * A developer-authenticated identity provider for AWS Cognito credentials. Whenever the SDK asks
 * for a token or an identity id, it fetches a fresh id and token pair from the app's user API and
 * records both through update. refresh and getIdentityId make the same fetch and differ only in
 * which value they return. Any failure is reported to Crashlytics and returns null.
 */
package io.aida.plato.components.aws;

import android.content.Context;

import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider;
import com.amazonaws.regions.Regions;
import com.crashlytics.android.Crashlytics;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.AuthToken;
import io.aida.plato.repository2.UserApiClient;

public class CognitoIdentityProvider extends AWSAbstractCognitoDeveloperIdentityProvider {

    private final Context context;
    private final OrganisationLevel app;

    public CognitoIdentityProvider(Context context, OrganisationLevel app, String accountId, String cognitoIdentityPoolId, Regions region) {
        super(accountId, cognitoIdentityPoolId, region);
        this.context = context;
        this.app = app;
    }

    @Override
    public String getProviderName() {
        return "cognito-identity.amazonaws.com";
    }

    @Override
    public String refresh() {
        try {
            // Clearing the token first means a failed fetch leaves no stale token behind.
            setToken((String) null);
            AuthToken identity = new UserApiClient(context, app).fetchCognitoIdentity();
            // update records the new id and token in the base provider before the token is
            // returned.
            update(identity.getIdentityId(), identity.getToken());
            return identity.getToken();
        }catch (Exception e){
            Crashlytics.logException(e);
            // Every exception ends here, so callers receive null rather than an error.
            return null;
        }
    }

    @Override
    public String getIdentityId() {
        try{
            setToken((String) null);
            AuthToken  identity = new UserApiClient(context, app).fetchCognitoIdentity();
            update(identity.getIdentityId(), identity.getToken());
            // Same fetch as refresh, but returns the identity id instead of the token.
            return identity.getIdentityId();
        }catch (Exception e){
            Crashlytics.logException(e);
            return null;
        }
    }
}
