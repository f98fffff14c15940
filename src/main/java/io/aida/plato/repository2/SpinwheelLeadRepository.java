/*
 * Keeps form submissions from spin wheels as a ListRepository over a UserSpinwheelLeadStore keyed
 * by attendee identity and endpoint.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.FormSubmission;
import io.aida.plato.model.UserSpinwheelLead;
import io.aida.plato.data.base.ListRepository;
import io.aida.plato.store.UserSpinwheelLeadStore;

/**
 * Spinwheel leads repository
 */

public class SpinwheelLeadRepository extends ListRepository<FormSubmission, UserSpinwheelLead> {
    public SpinwheelLeadRepository(Context context, String endpoint, OrganisationLevel configuration) {
        super(context, endpoint, configuration, new UserSpinwheelLeadStore(context, configuration, AppPreferences.getAttendeeIdentity(context, configuration), endpoint), false, false);
        // The inherited enabled flag is switched on after the parent constructor, which was given
        // false for both of its flags.
        enabled = true;
    }

    @Override
    public String buildPath(String id) {
        // Every id maps to the same URL, spinwheels/leads under the endpoint, so the id argument
        // has no effect.
        return config.toJsonUrl(endpoint, "spinwheels/leads");
    }
}
