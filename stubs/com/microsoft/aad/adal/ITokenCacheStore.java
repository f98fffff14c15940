/*
 * Stand-in for ADAL's ITokenCacheStore (com.microsoft.aad:adal, not served): where tokens are cached.
 */
package com.microsoft.aad.adal;

public interface ITokenCacheStore {

    void removeAll();
}
