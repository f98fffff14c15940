/*
 * Message posted on the default EventBus to ask for a login at the carried level.
 */
package io.aida.plato.activities.login;

import io.aida.plato.OrganisationLevel;

public class LoginRequestEvent {
    public OrganisationLevel level;

    public LoginRequestEvent(OrganisationLevel level) {
        this.level = level;
    }
}
