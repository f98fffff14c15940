/*
 * Item repository for a user's poll answers, kept in a store per attendee and endpoint. buildPath
 * maps a poll id onto the answers path, so "9" becomes /polls/9/poll_answers under this endpoint.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.PollVote;
import io.aida.plato.data.base.ItemRepository;
import io.aida.plato.store.UserPollAnswerRepository;

public class PollAnswersService extends ItemRepository<PollVote>{

    public PollAnswersService(Context context, String endpoint, OrganisationLevel level) {
        super(context, endpoint, level,new UserPollAnswerRepository(context,level, AppPreferences.getAttendeeIdentity(context, level), endpoint));
    }

    @Override
    public String buildPath(final String pollId) {
        return config.toJsonUrl(this.endpoint, String.format("/polls/%s/poll_answers", pollId));
    }

}
