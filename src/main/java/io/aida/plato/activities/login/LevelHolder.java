/*
 * Holds one OrganisationLevel in a public mutable field set at construction.
 */
package io.aida.plato.activities.login;

import io.aida.plato.OrganisationLevel;

public class LevelHolder {
    public OrganisationLevel level;

    public LevelHolder(OrganisationLevel level) {
        this.level = level;
    }
}
