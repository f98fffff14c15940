/*
 * Shows one user's photo and name on a profile card above a list of their slot requests. The user
 * and the requests arrive as JSON strings in the arguments and are parsed in onCreate. setupViews
 * finds the views, bindContent fills them through populate and then hides the progress indicator,
 * and refresh colours the profile card with the primary palette. onRefresh does no loading; it
 * only calls the empty onProgressHidden.
 */
package io.aida.plato.activities.my_calendar;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.SlotData;
import io.aida.plato.model.User;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.util.recycler.RecyclerUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class UserProfileFragment extends StarterFragment{

    private User user;
    private SlotData slotRequests;
    private ImageView profileImage;
    private TextView nameText;
    private View profileCard;
    private RecyclerView slotsList;
    private SlotRequestAdapter slotRequestAdapter;
    private LinearLayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        this.user = new User(JsonParser.parse(arguments.getString("user")));
        this.slotRequests = new SlotData(JsonParser.parseArray(arguments.getString("slot_requests")));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setupViews() {
        // The gradient goes on the whole root view as soon as the views are set up, not in refresh
        // like the card colours.
        this.palette.applyGradient(getView());
        this.profileCard = getView().findViewById(R.id.profile_card);
        this.nameText = (TextView) getView().findViewById(R.id.profile_name);
        this.profileImage = (ImageView) getView().findViewById(R.id.profile_image);
        this.slotsList = (RecyclerView) getView().findViewById(R.id.list);
    }

    @Override
    public void setupData() {
    }

    private void populate(){
        // Without a photo URL, Picasso loads the bundled default profile image, so the image view
        // always gets a load request.
        if (StringUtils.isNotEmpty(this.user.getPhotoUrl())) {
            Picasso.get().load(this.user.getPhotoUrl()).into(this.profileImage);
        } else {
            Picasso.get().load(R.drawable.profile_default).into(this.profileImage);
        }

        this.nameText.setText(user.getFullName());

        this.layoutManager = new LinearLayoutManager(getActivity());
        // The adapter gets the parsed requests and the user; it passes the user to the
        // confirmation screen when a row is tapped.
        this.slotRequestAdapter = new SlotRequestAdapter(getActivity(), level, this.user, slotRequests);
        this.slotsList.setLayoutManager(this.layoutManager);
        // Unlike the filter list, this list is not marked fixed size, so the RecyclerView may
        // resize with its content.
        this.slotsList.setHasFixedSize(false);
        this.slotsList.setAdapter(newAdapter(this.slotRequestAdapter));
        RecyclerUtils.configure(this.slotsList);
    }

    @Override
    public void refresh() {
        this.palette.applyPrimaryWithTexts(
                profileCard,
                Arrays.asList(this.nameText),
                new ArrayList<TextView>()
        );
    }

    @Override
    public void onRefresh(RefreshCompleteHandler handler){
        onProgressHidden();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.slots_with_user;
    }

    @Override
    protected void bindContent(){
        // populate writes into the views that setupViews found, so it relies on those fields
        // already being set.
        populate();
        hideProgress();
    }

    @Override
    public void onProgressHidden(){

    }
}
