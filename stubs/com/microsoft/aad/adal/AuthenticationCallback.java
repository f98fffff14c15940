/*
 * Stand-in for ADAL's AuthenticationCallback (com.microsoft.aad:adal, not served).
 */
package com.microsoft.aad.adal;

public interface AuthenticationCallback<T> {

    void onSuccess(T result);

    void onError(Exception exc);
}
