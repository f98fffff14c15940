/*
 * Public, reassignable wrapper around one OrganisationLevel, set by the constructor.
 */
package io.aida.plato.activities.login;

import io.aida.plato.OrganisationLevel;

public class LevelCarrier {
    public OrganisationLevel level;

    public LevelCarrier(OrganisationLevel level) {
        this.level = level;
    }
}
