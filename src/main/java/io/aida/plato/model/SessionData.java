/*
 * An EventList of Session2 values parsed from a JSON array and sorted once after loading, with
 * lookup by identity and a list of distinct tracks gathered from the sessions' tags.
 */
package io.aida.plato.model;

import java.util.Collections;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class SessionData extends EventList<Session2> {

    public SessionData() {
    }

    public SessionData(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            add(new Session2(JsonParser.getObject(jsonArray, i)));
        }
        Collections.sort(this);
    }

    public Session2 findSession(String identity) {
        for (Session2 session : this) {
            if (session.getIdentity().equals(identity)) {
                return session;
            }
        }
        return null;
    }

    /**
     * Keeps the first tag seen for each title, in session then tag order; a later tag with the
     * same title is dropped even if its other data differs.
     */
    public TagList2 getTracks() {
        TagList2 tracks = new TagList2();
        for (Session2 session : this) {
            for (Tag2 track : session.getTags()) {
                boolean found = false;
                for (Tag2 added : tracks) {
                    // String.valueOf turns a null title of an already added tag into "null"
                    // instead of throwing.
                    found = found || String.valueOf(added.getTitle()).equals(track.getTitle());
                }
                if (!found) {
                    tracks.add(track);
                }
            }
        }
        return tracks;
    }
}
