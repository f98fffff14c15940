/*
 * Shows a filterable feed of posts. Two icons toggle the "Polls" and "Image" filters, and tapping
 * the list header clears both. Each filter change rebuilds the list through setupList, which
 * starts a repository load with the current filters and installs a new ProfileCardAdapter, layout
 * manager and endless-scroll listener. While the view exists, the fragment listens on the default
 * EventBus: it replaces a post when a PostEvent arrives and removes it on an ItemChangedEvent.
 * Pausing stops card videos through the adapter.
 */
package io.aida.plato.activities.profile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.pnikosis.materialishprogress.ProgressWheel;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.posts.ItemChangedEvent;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.feed.ItemsEndlessScrollListener;
import io.aida.plato.model.FeedItemList;
import io.aida.plato.model.Post;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ItemsRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.util.recycler.RecyclerUtils;

import java.util.ArrayList;

public class ProfileFeedFragment extends StarterFragment {

  /**
   * Holds the active filter names. The same list object is handed to the repository load and to
   * each endless-scroll listener.
   */
  private ArrayList<String> selectedFilters = new ArrayList<>();
  private ProfileCardAdapter adapter;
  private ItemsRepository dataSource;

  private ProgressWheel progressWheel;
  private ImageView pollsIcon;
  private ImageView imagesIcon;
  private Bitmap pollsOffBitmap;
  private Bitmap pollsOnBitmap;
  private Bitmap imagesOnBitmap;
  private Bitmap imagesOffBitmap;
  private RecyclerView recyclerView;
  private View listHeader;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getArguments();
    // The repository is created once per fragment and is used by every reload and scroll listener.
    dataSource = new ItemsRepository(getActivity(), this.level);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Registration here pairs with the unregister in onDestroyView, so events reach this fragment
    // only while its view exists.
    de.greenrobot.event.EventBus.getDefault().register(this);
  }

  /**
   * EventBus delivers to onEvent methods by parameter type. Only events whose type is "Post" are
   * parsed into a Post. Any other type leaves post null and is ignored, and so is any event that
   * arrives before the first adapter is set.
   */
  public void onEvent(PostEvent event) {
    Post post = null;
    if (event.type.equals("Post")) {
      post = new Post(JsonParser.parse(event.data));
    }

    if (adapter != null && post != null) {
      adapter.replaceItem(post);
    }
  }

  public void onEvent(ItemChangedEvent event) {
    Post post = null;
    if (event.type.equals("Post")) {
      post = new Post(JsonParser.parse(event.data));
    }
    if (adapter != null && post != null) {
      // A changed item is taken out of the list rather than updated in place.
      adapter.removeItem(post);
    }
  }

  @Override
  public void onDestroyView() {
    de.greenrobot.event.EventBus.getDefault().unregister(this);
    super.onDestroyView();
  }

  @Override
  public void setupViews() {
    recyclerView = (RecyclerView) getView().findViewById(R.id.list);

    progressWheel = (ProgressWheel) getView().findViewById(R.id.progress_wheel);
    progressWheel.setVisibility(View.GONE);

    pollsIcon = (ImageView) getView().findViewById(R.id.polls);
    imagesIcon = (ImageView) getView().findViewById(R.id.images);
    listHeader = getView().findViewById(R.id.list_header);

    // Both states of each filter icon are tinted with the palette's primary color once here, and
    // the click handlers and refresh reuse them.
    pollsOffBitmap = ImageUtils.tintedBitmap(getActivity(), R.drawable.poll_filter, palette.primaryColor());
    pollsOnBitmap = ImageUtils.tintedBitmap(getActivity(), R.drawable.poll_filter_selected, palette.primaryColor());
    imagesOnBitmap = ImageUtils.tintedBitmap(getActivity(), R.drawable.gallery_selected, palette.primaryColor());
    imagesOffBitmap = ImageUtils.tintedBitmap(getActivity(), R.drawable.gallery, palette.primaryColor());
    progressWheel.setBarColor(palette.primaryColor());
  }

  @Override
  public void setupData() {

    pollsIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A second tap removes the filter and restores the unselected icon. Either way the list is
        // rebuilt afterwards.
        if (selectedFilters.contains("Polls")) {
          pollsIcon.setImageBitmap(pollsOffBitmap);
          selectedFilters.remove("Polls");
        } else {
          pollsIcon.setImageBitmap(pollsOnBitmap);
          selectedFilters.add("Polls");
        }
        reloadList();
      }
    });

    imagesIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (selectedFilters.contains("Image")) {
          imagesIcon.setImageBitmap(imagesOffBitmap);
          selectedFilters.remove("Image");
        } else {
          imagesIcon.setImageBitmap(imagesOnBitmap);
          selectedFilters.add("Image");
        }
        reloadList();
      }
    });

    listHeader.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The header resets both filters and icons, even when none were set, and always reloads.
        imagesIcon.setImageBitmap(imagesOffBitmap);
        pollsIcon.setImageBitmap(pollsOffBitmap);
        selectedFilters.clear();
        reloadList();
      }
    });
  }

  private void loadPosts() {
    progressWheel.setVisibility(View.VISIBLE);
    progressWheel.spin();
    dataSource.loadItems(new ResultCallback<FeedItemList>() {
      @Override
      public void onResult(boolean success, FeedItemList items) {
        if (success) {
          // The result is dropped when the load fails or the fragment is no longer attached. The
          // wheel is hidden only after a successful load while attached.
          if (isAttached()) {
            // The adapter field is read when the callback runs, so the items go to whichever
            // adapter is current at that moment.
            adapter.addNewItems(items);
            progressWheel.setVisibility(View.GONE);
          }
        }
      }
    }, selectedFilters);
  }

  private void reloadList() {
    setupList();
  }

  private void setupList() {
    loadPosts();
    // Each rebuild starts from an empty item list, and loaded items reach the new adapter through
    // addNewItems.
    FeedItemList feedItemList = new FeedItemList();
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
    ItemsEndlessScrollListener endlessScrollListener = new ItemsEndlessScrollListener(dataSource, getView(), linearLayoutManager, false, selectedFilters);
    adapter = new ProfileCardAdapter(getActivity(), this.level, feedItemList, endlessScrollListener, getView(), null);

    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.setHasFixedSize(false);
    recyclerView.setAdapter(newAdapter(adapter));
    recyclerView.addOnScrollListener(endlessScrollListener);
    RecyclerUtils.configure(recyclerView);
  }

  @Override
  public void refresh() {
    palette.applyGradient(getView());
    // The icons follow selectedFilters. For example, with only "Polls" selected, the polls icon
    // shows as on and the images icon as off.
    if (selectedFilters.contains("Polls")) {
      pollsIcon.setImageBitmap(pollsOnBitmap);
    } else {
      pollsIcon.setImageBitmap(pollsOffBitmap);
    }
    if (selectedFilters.contains("Image")) {
      imagesIcon.setImageBitmap(imagesOnBitmap);
    } else {
      imagesIcon.setImageBitmap(imagesOffBitmap);
    }
  }

  @Override
  protected void bindContent() {
    // Binding content builds the list, which starts the first load.
    reloadList();
    hideProgress();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_log;
  }

  @Override
  public void onPauseCleanup() {
    super.onPauseCleanup();
    // adapter stays null until setupList has run, so a pause before content is bound skips this
    // step.
    if (adapter != null) {
      adapter.refreshView();
    }
  }

  @Override
  public void onProgressHidden() {}
}
