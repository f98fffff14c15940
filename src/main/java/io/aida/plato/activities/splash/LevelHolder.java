/*
 * Wraps a single OrganisationLevel in a mutable public field.
 */
package io.aida.plato.activities.splash;

import io.aida.plato.OrganisationLevel;

public class LevelHolder {

    public OrganisationLevel level;

    public LevelHolder(OrganisationLevel level) {
        this.level = level;
    }
}
