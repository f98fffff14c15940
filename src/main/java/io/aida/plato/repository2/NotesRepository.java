package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.data.base.ListRepository;
import io.aida.plato.model.EventNotes;
import io.aida.plato.model.NoteItem;
import io.aida.plato.store.UserEventNoteRepository;

/**
 * Lists the current attendee's event notes through a UserEventNoteRepository tied to the attendee
 * identity and the endpoint.
 */
public class NotesRepository extends ListRepository<NoteItem, EventNotes> {
    public NotesRepository(Context context, String endpoint, OrganisationLevel configuration) {
        // Both boolean options of ListRepository are passed as false.
        super(context, endpoint, configuration, new UserEventNoteRepository(context, configuration, AppPreferences.getAttendeeIdentity(context, configuration), endpoint), false, false);
    }

    @Override
    public String buildPath(String id) {
        // Every id maps to an empty path.
        return "";
    }
}
