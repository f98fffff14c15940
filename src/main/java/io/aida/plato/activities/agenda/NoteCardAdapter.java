/*
 * Feeds a RecyclerView with note cards built from an EventNotes list, each card showing any mix of
 * text, a photo and an audio player. onCreateViewHolder inflates the note_card layout, and each
 * new holder styles its text once through a ThemeStyler built from the given OrganisationLevel.
 * onBindViewHolder hides all three parts of the card, then shows again only the parts the note at
 * that position has. Photo and audio are read from local file paths stored in the note, and a part
 * stays hidden when its path is blank or its file no longer exists. Each holder keeps at most one
 * AudioPlayer, and a rebind releases it.
 */
package io.aida.plato.activities.agenda;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.app.R;
import io.aida.plato.model.EventNotes;
import io.aida.plato.model.NoteItem;
import io.aida.plato.util.StringUtils;
import media.audio.player.AudioPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class NoteCardAdapter extends RecyclerView.Adapter {

   private final LayoutInflater inflater;
   /**
    * Kept by reference, not copied, so getItemCount and every bind read the caller's current list.
    */
   private final EventNotes notes;
   private Context context;
   private final ThemeStyler styler;

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createNoteViewHolder(parent, viewType);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindNote(((NoteViewHolder)holder), position);
   }

   public NoteCardAdapter(Context context, OrganisationLevel activity, EventNotes notes) {
      this.notes = notes;
      this.inflater = LayoutInflater.from(context);
      this.context = context;
      this.styler = new ThemeStyler(context, activity);
   }

   public NoteViewHolder createNoteViewHolder(ViewGroup parent, int viewType) {

      View view = inflater.inflate(R.layout.note_card, parent, false);
      NoteViewHolder viewHolder = new NoteViewHolder(view);
      return viewHolder;
   }

   public void bindNote(NoteViewHolder holder, int position) {

      // Holders are recycled, so every part is hidden first; without this a text-only note could
      // still show the previous note's photo or player.
      holder.noteImage.setVisibility(View.GONE);
      holder.noteText.setVisibility(View.GONE);
      holder.audioContainer.setVisibility(View.GONE);

      NoteItem noteItem = notes.get(position);

      // Release the player from the previous binding before a new one may be made, so a recycled
      // holder never leaves an old player running.
      if(holder.audioPlayer != null){
         holder.audioPlayer.release();
         holder.audioPlayer= null;
      }

      if(StringUtils.isNotBlank(noteItem.getText())){
         holder.noteText.setVisibility(View.VISIBLE);
         holder.noteText.setText(noteItem.getText());
      }

      if(StringUtils.isNotBlank(noteItem.getPhoto())){
         File image = new File(noteItem.getPhoto());
         // The stored path may point at a deleted file; in that case the image view stays hidden.
         if(image.exists()) {
            holder.noteImage.setVisibility(View.VISIBLE);

            // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, halving the memory each
            // decoded photo takes.
            Picasso.get().load(image).config(Bitmap.Config.RGB_565).into(holder.noteImage);
         }
      }

      if(StringUtils.isNotBlank(noteItem.getAudio())){
         File audioFile = new File(noteItem.getAudio());
         if(audioFile.exists()){
            holder.audioContainer.setVisibility(View.VISIBLE);
            AudioPlayer player = new AudioPlayer();
            // The player is loaded with the file URI and attached into the now-visible container;
            // keeping it on the holder lets the next bind release it.
            player.load(context, Uri.fromFile(audioFile)).attachTo(holder.audioContainer, inflater);
            holder.audioPlayer = player;
         }
      }
   }

   public class NoteViewHolder extends BaseViewHolder{
      public final TextView noteText;
      public final ImageView noteImage;
      private final LinearLayout audioContainer;
      private final View card;
      public AudioPlayer audioPlayer;
      public View itemView;

      public NoteViewHolder(View itemView) {
         super(itemView);
         this.itemView = itemView;
         this.card = this.itemView.findViewById(R.id.card);
         audioContainer = (LinearLayout) this.itemView.findViewById(R.id.audio_player_container);
         noteText = (TextView) this.itemView.findViewById(R.id.text);
         noteImage = (ImageView) this.itemView.findViewById(R.id.image);
         // Styling runs once when the holder is created, not on every bind.
         applyTextStyle();
      }

      public void applyTextStyle() {
         // Only the note text is passed as a styled text view; the second list is empty.
         styler.applyCardAndTexts(itemView, Arrays.asList(noteText), new ArrayList<TextView>());
      }
   }

   @Override
   public int getItemCount() {
      return notes.size();
   }
}
