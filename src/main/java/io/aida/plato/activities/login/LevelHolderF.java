/*
 * Wraps a single OrganisationLevel in a public mutable field assigned from the constructor.
 */
package io.aida.plato.activities.login;

import io.aida.plato.OrganisationLevel;

public class LevelHolderF {
    public OrganisationLevel level;

    public LevelHolderF(OrganisationLevel levelNew) {
        this.level = levelNew;
    }
}
