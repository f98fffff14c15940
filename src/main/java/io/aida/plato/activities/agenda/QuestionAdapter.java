/*
 * Turns a TimelineQuestionList into RecyclerView rows, each showing the asker's avatar, name, a
 * relative time and the question title. The constructor builds a PrettyTime formatter in the
 * locale AppConfig gives for this context and level, a ThemeStyler, and the current App config
 * from the OrganisationLevel's store; every row uses these. bindQuestion fills a recycled
 * QuestionViewHolder from the question at its position, then shows the user's standing badge only
 * when the feature flag is on and the user has a standing.
 */
package io.aida.plato.activities.agenda;

import agency.tango.android.avatarview.views.AvatarView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.app.R;
import io.aida.plato.model.App;
import io.aida.plato.model.Standing;
import io.aida.plato.model.TimelineQuestion;
import io.aida.plato.model.TimelineQuestionList;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.avatar.AvatarLoader;

import org.ocpsoft.prettytime.PrettyTime;

import java.util.ArrayList;
import java.util.Arrays;

public class QuestionAdapter extends RecyclerView.Adapter {

   private final LayoutInflater inflater;
   /**
    * Kept by reference; getItemCount and every bind read it directly.
    */
   private TimelineQuestionList questions;
   private Context context;
   private final ThemeStyler styler;
   private OrganisationLevel activity;
   private PrettyTime timeFormatter;
   private final AvatarLoader avatarBinder;
   private final App appConfig;

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createQuestionViewHolder(parent, viewType);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindQuestion(((QuestionViewHolder)holder), position);
   }

   public QuestionAdapter(Context context, OrganisationLevel activity, TimelineQuestionList questions) {
      this.activity = activity;
      // The locale is fixed once here; a later locale change shows up only in a newly built
      // adapter.
      timeFormatter = new PrettyTime().setLocale(AppConfig.INSTANCE.getLocale(context, activity));
      this.questions = questions;
      this.inflater = LayoutInflater.from(context);
      this.context = context;
      this.styler = new ThemeStyler(context, activity);
      // A single snapshot of the app config; bindStanding reads the standing feature flag from it
      // on every bind.
      appConfig = activity.createStore(context).current();
      avatarBinder = new AvatarLoader();
   }

   public QuestionViewHolder createQuestionViewHolder(ViewGroup parent, int viewType) {

      View view = inflater.inflate(R.layout.session_quesions_item, parent, false);
      QuestionViewHolder viewHolder = new QuestionViewHolder(view);
      return viewHolder;
   }

   public void bindQuestion(QuestionViewHolder holder, int position) {

      TimelineQuestion question = questions.get(position);

      // The avatar gets the user's photo URL and full name together.
      avatarBinder.load(holder.avatar, question.getUser().getPhotoUrl(), question.getUser().getFullName());
      holder.timeText.setText(timeFormatter.format(question.getTime()));
      // Both branches set visibility, because a recycled row may still hide or show the view from
      // its previous question.
      if(StringUtils.isNotBlank(question.getTitle())){
         holder.questionText.setVisibility(View.VISIBLE);
         holder.questionText.setText(question.getTitle());
      }else{
         holder.questionText.setVisibility(View.GONE);
      }
      holder.nameText.setText(question.getUser().getFullName());
      // Stores the bound question on the holder so it is at hand wherever the holder is used.
      holder.question = question;
      // Runs after the text fields are filled; a null standing hides the badge.
      holder.bindStanding(question.getUser().getStanding());
   }


   public class QuestionViewHolder extends BaseViewHolder{

      private final TextView nameText;
      private final TextView questionText;
      private final TextView timeText;
      private final RelativeLayout standingContainerProfileCard;
      private final ImageView standingImageProfileCard;
      private final TextView standingTitleProfileCard;
      private final RelativeLayout standingContainer;
      private final ImageView standingImage;
      private final TextView standingTitle;
      private final View standingImageCard;
      private final View standingImageCardProfileCard;
      private final AvatarView avatar;
      public TimelineQuestion question;
      public LinearLayout card;
      public View itemView;

      public QuestionViewHolder(View itemView) {
         super(itemView);
         this.itemView = itemView;
         card = (LinearLayout) this.itemView.findViewById(R.id.card);
         this.avatar = (AvatarView) this.itemView.findViewById(R.id.source_image_profile);
         this.timeText = (TextView) this.itemView.findViewById(R.id.created_time);
         this.nameText = (TextView) this.itemView.findViewById(R.id.name);
         this.questionText = (TextView) this.itemView.findViewById(R.id.question);
         this.standingImageCard = this.itemView.findViewById(R.id.standing_image_card);
         this.standingContainerProfileCard = (RelativeLayout) this.itemView.findViewById(R.id.standing_container_profile_card);
         this.standingImageProfileCard = (ImageView) this.itemView.findViewById(R.id.standing_image_profile_card);
         this.standingTitleProfileCard = (TextView) this.itemView.findViewById(R.id.standing_title_profile_card);
         this.standingImageCardProfileCard = this.itemView.findViewById(R.id.standing_image_card_profile_card);
         this.standingContainer = (RelativeLayout) this.itemView.findViewById(R.id.standing_container);
         this.standingImage = (ImageView) this.itemView.findViewById(R.id.standing_image);
         this.standingTitle = (TextView) this.itemView.findViewById(R.id.standing_title);

         applyTextStyle();
      }

      public void bindStanding(Standing standing) {
         // Both the flag and a non-null standing are needed. Otherwise the container is hidden, so
         // a recycled row never keeps another user's badge.
         if (appConfig.getFeatures().isStandingEnabled() && standing != null) {
            standingContainer.setVisibility(View.VISIBLE);
            Picasso.get().load(standing.getImageUrl()).into(standingImage);
            standingTitle.setText(standing.getTitle());
            // The background is assumed to be a GradientDrawable. mutate gives this view its own
            // drawable state, so setting the color does not recolor other rows that share the same
            // background resource.
            GradientDrawable bgShape = (GradientDrawable) standingContainer.getBackground().mutate();
            // The standing's color string is turned into a color int by the styler before it is
            // applied.
            bgShape.setColor(styler.parseColor(standing.getColor()));
         } else {
            standingContainer.setVisibility(View.GONE);
         }
      }

      public void applyTextStyle() {
         // Styles the card together with the time, name and question views; the second list is
         // empty.
         styler.applyCardAndTexts(card, Arrays.asList(timeText, nameText, questionText), new ArrayList<TextView>());
      }
   }

   @Override
   public int getItemCount() {
      // The count comes from the shared list, so it matches whatever bindQuestion will index.
      return questions.size();
   }
}
