/*
 * Stand-in for ADAL's PromptBehavior (com.microsoft.aad:adal, not served).
 */
package com.microsoft.aad.adal;

public enum PromptBehavior {
    Auto
}
