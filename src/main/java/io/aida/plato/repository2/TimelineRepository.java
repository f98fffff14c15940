/*
 * Builds the timeline feed by merging server items with the current user's own posts. loadAsync
 * lets BaseRepository load the server list, then in its callback places the user's local posts
 * first, skipping any the server already holds. It drops server posts listed in a DeletedPostStore
 * and prepends a profile card when the feature's post settings ask for it, before dispatching the
 * merged list.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.timeline.PostSettings;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.model.Feature;
import io.aida.plato.model.FeedItem;
import io.aida.plato.model.FeedItemList;
import io.aida.plato.model.Post;
import io.aida.plato.model.Profile;
import io.aida.plato.model.StringList;
import io.aida.plato.model.LocalUserImage;
import io.aida.plato.model.UserImageList;
import io.aida.plato.store.DeletedPostStore;
import io.aida.plato.store.TimelineItemStore;

public class TimelineRepository extends BaseRepository<FeedItemList> {

    /**
     * Supplies the current user whose local posts are merged into each loaded list.
     */
    private final CurrentUserLoader contentProvider;

    public TimelineRepository(Context context, String endpoint, OrganisationLevel config) {
        super(context, endpoint, config, new TimelineItemStore(context, endpoint, config));

        contentProvider = new CurrentUserLoader(context, endpoint, config);
    }

    @Override
    protected String getPath() {
        return "timeline_items";
    }

    @Override
    public void loadAsync(final ActivityBoundCallback<FeedItemList> callback) {
        // The wrapper is bound to the caller's fragment, and the merged result goes back through
        // the caller's dispatch.
        super.loadAsync(new ActivityBoundCallback<FeedItemList>(callback.getFragment()) {

            @Override
            public void onResult(boolean success, FeedItemList systemList) {

                UserImageList userPostList = contentProvider.loadCurrentUser().getPosts();

                FeedItemList list = new FeedItemList();

                for (LocalUserImage userPost : userPostList) {

                    boolean duplicate = false;

                    for (FeedItem systemItem : systemList) {

                        // A local post counts as a duplicate when a server item named Post has the
                        // same local post id; the cast assumes such items are Post objects.
                        if (systemItem.getName().equals("Post") && userPost.getLocalId().equals(((Post) systemItem).getLocalPostId())) {
                            duplicate = true;

                            break;
                        }
                    }

                    // Local posts are added before any server item, so they lead the merged list.
                    if (!duplicate) {
                        list.add(userPost);
                    }
                }

                //remove posts from timeline that have been deleted by user
                DeletedPostStore store = new DeletedPostStore(context, endpoint, config);

                // Holds the ids of posts the user has deleted.
                StringList deletedPostIds = (StringList) store.find();

                boolean found = false;

                for (FeedItem feedItem : systemList) {
                    //remove posts
                    if (feedItem.getName().equals("Post") && deletedPostIds.contains(feedItem.getId())) {
                        found = true;

                        continue;
                    }

                    list.add(feedItem);
                }

                // When no server post matched a deleted id, the whole deleted-id store is cleared;
                // if any matched, it is kept as is.
                if (!found) {
                    //remove the deleted posts from cache
                    store.delete();
                }

                FeedItemList mergedList = new FeedItemList(list);

                // Looks up the feature for this repository's endpoint to read its post settings.
                Feature feature = config.createStore(context).current().getFeatureById(endpoint);

                PostSettings settings = new PostSettings(feature.getConfig());

                if (settings.isProfileCardShown()) {
                    // The profile card goes at index 0, ahead of every post.
                    mergedList.add(0, new Profile());
                }

                callback.dispatch(true, mergedList);
            }
        });
    }
}
