/*
 * Carries one OrganisationLevel in a mutable public field as a single object.
 */
package io.aida.plato.activities.splash;

import io.aida.plato.OrganisationLevel;

public class LevelHolder2 {
    public OrganisationLevel level;
    public LevelHolder2(OrganisationLevel level) {
        this.level = level;
    }
}
