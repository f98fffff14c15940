/*
 * Shows one feature's blogs in a RecyclerView, loaded through BlogRepository2 and kept in step
 * with EventBus events. When the progress indicator hides, onRefresh asks the loader for every
 * story and calls fetchBlogs only if the load succeeded, the fragment is attached and the result
 * differs from the held StoryList; bindContent calls fetchBlogs directly. Each fetchBlogs run
 * builds a new layout manager, endless-scroll listener and BlogAdapter, and swaps out the previous
 * scroll listener. Events typed "Blog" either replace a matching story (PostEvent) or remove it
 * (ItemChangedEvent).
 */
package io.aida.plato.activities.blog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flipboard.bottomsheet.BottomSheetLayout;

import de.greenrobot.event.EventBus;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.posts.ItemChangedEvent;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.components.feed.GenericEndlessScrollListener;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.Feature;
import io.aida.plato.model.Story;
import io.aida.plato.model.StoryList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.BlogRepository2;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.compare.ItemComparator;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.util.recycler.RecyclerUtils;

public class BlogsFragment extends StarterFragment {

    private FloatingActionButton newBlogButton;
    private RecyclerView recyclerView;
    private BlogAdapter adapter;
    private String featureId;
    /**
     * Starts as an empty list rather than null, so the equals check in onRefresh works before the
     * first fetch has finished.
     */
    private StoryList blogs = new StoryList();
    private BlogRepository2 loader;
    /**
     * Kept so that fetchBlogs can detach the old listener before adding the new one; otherwise
     * every reload would stack another paging listener on the list.
     */
    private RecyclerView.OnScrollListener currentScrollListener;

    @BindView(R.id.bottomsheet)
    BottomSheetLayout bottomSheet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with a "feature_id" argument, because the repository and
        // the feature lookup both key on it.
        this.featureId = getArguments().getString("feature_id");
        this.loader = new BlogRepository2(getActivity(),featureId, level);
    }

    @Override
    protected void onProgressHidden() {
        // Passes null because nothing waits on completion here; onRefresh skips the handler when
        // it is null.
        onRefresh(null);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The registration lasts as long as the view, since onDestroyView unregisters it.
        EventBus.getDefault().register(this);

    }

    public void onEvent(final PostEvent e) {
        // Events that arrive before the first fetch has built an adapter are dropped.
        if (this.adapter != null && e.type.equals("Blog")) {
            this.adapter.replaceMatching(new Story(JsonParser.parse(e.data)), new ItemComparator<Story>() {
                @Override
                public boolean isSame(Story item1, Story item2) {
                    // Two stories are treated as the same when their identities are equal, so the
                    // event's copy replaces the listed one.
                    return item1.getIdentity().equals(item2.getIdentity());
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void setupViews() {
        this.recyclerView = (RecyclerView) getView().findViewById(R.id.list);
        this.newBlogButton = (FloatingActionButton) getView().findViewById(R.id.new_blog);

        getView().findViewById(R.id.loading_container).setVisibility(View.GONE);

        RecyclerUtils.configure(recyclerView);
        // This binds bottomSheet, which stays null until then, and fetchBlogs passes it to every
        // new BlogAdapter.
        ButterKnife.bind(this, getView());
    }

    @Override
    public void setupData() {

        // The feature id must exist in the current store's features, because its config is read
        // straight away.
        Feature feature = level.createStore(getActivity()).current().getFeatures().findById(featureId);
        BlogSettings settings = new BlogSettings(feature.getConfig());



        if (settings.isUserBlogsEnabled()) {
            this.newBlogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The posting screen opens only once the user is logged in; otherwise they are
                    // asked to log in first.
                    LoginGuard.runOrPromptLogin(getActivity(), level, new Action() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent(getActivity(), PostNewBlogActivity.class);
                            new IntentBuilder(intent)
                                    .putParcelable("level", level)
                                    .putString("feature_id", featureId)
                                    .apply();
                            startActivity(intent);
                        }
                    });
                }
            });
        } else {
            this.newBlogButton.setVisibility(View.GONE);
        }

        loadState.attach(this,palette);
    }


    private void fetchBlogs() {
        this.loader.loadAsync(new ActivityBoundCallback<StoryList>(this) {
            @Override
            public void onResult(boolean success, StoryList result) {
                final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                blogs = result;

                // The listener uses the same loader, so pages loaded while scrolling come from the
                // same repository as the first load.
                final GenericEndlessScrollListener scrollListener = new GenericEndlessScrollListener(loader, getView(),mLayoutManager,false);
                adapter = new BlogAdapter(getActivity(),blogs,scrollListener,getView(),level,featureId,bottomSheet);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setHasFixedSize(true);
                // The recycler gets the base class's newAdapter result, while the event handlers
                // keep working on the BlogAdapter field.
                recyclerView.setAdapter(newAdapter(adapter));
                if (currentScrollListener != null) {
                    recyclerView.removeOnScrollListener(currentScrollListener);
                }
                recyclerView.addOnScrollListener(scrollListener);
                currentScrollListener = scrollListener;
                hideProgress();
            }
        });
    }

    public void onEvent(final ItemChangedEvent e) {
        Story blog = null;
        if (e.type.equals("Blog")) {
            // Events of any other type leave blog null, so nothing is removed.
            blog = new Story(JsonParser.parse(e.data));
        }
        if (this.adapter != null && blog != null) {
            this.adapter.removeItem(blog);
        }
    }

    @Override
    public void refresh() {
        // Only applies theme colors and tints the plus icon; it does not reload any data.
        palette.applyGradient(getView());
        this.newBlogButton.setColorNormal(palette.secondaryColor());
        Bitmap bitmap = ImageUtils.tintedBitmap(getActivity(),R.drawable.plus_black,palette.textOnSecondaryColor());
        this.newBlogButton.setIconDrawable(new BitmapDrawable(bitmap));
    }

    @Override
    public void onRefresh(final RefreshCompleteHandler handler) {
        this.loader.loadAll(new ResultCallback<StoryList>() {
            @Override
            public void onResult(boolean success, final StoryList result) {
                // The handler is completed even when the load fails, so a refresh indicator never
                // stays stuck.
                if (handler != null) {
                    handler.complete();
                }
                // The callback can arrive after the fragment has been detached, and fetchBlogs
                // needs its activity and view.
                if (success && BlogsFragment.this.isAttached()) {
                    // For example, if the held list is still the initial empty one and the load
                    // returns three stories, the lists differ and fetchBlogs rebuilds the view. If
                    // the load returns the stories already shown, nothing is rebuilt.
                    if(!blogs.equals(result)) {
                        fetchBlogs();
                    }
                }
            }
        });
    }



    @Override
    protected void bindContent() {
        fetchBlogs();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.blogs;
    }
}
