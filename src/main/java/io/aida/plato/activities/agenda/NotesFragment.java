/*
 * Shows and records a user's notes for one session: typed text, camera photos and microphone
 * audio, each saved as a NoteItem through a SessionNoteRepository and tagged with the session's
 * identity. onCreate reads the feature id and the session JSON from the fragment arguments, and
 * setupViews finds the widgets. setupData wires the input handlers only for a logged-in user;
 * otherwise the text box is disabled and the camera and mic open a login prompt. Photo and audio
 * notes share pendingFile: it is created before capture or recording, is kept across state saving,
 * and is cleared once the note is stored or the recording is cancelled. After every save,
 * loadNotes reads the notes again and builds a new list adapter.
 */
package io.aida.plato.activities.agenda;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.login.LoginConfirmDialog;
import io.aida.plato.app.R;
import io.aida.plato.components.d.AspectFitTransformation;
import io.aida.plato.model.EventNotes;
import io.aida.plato.model.NoteItem;
import io.aida.plato.model.Session2;
import io.aida.plato.repository2.SessionNoteRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.AppFiles;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class NotesFragment extends StarterFragment {

   /**
    * Built in onCreate from the feature id and level; every save and every reload goes through it.
    */
   private SessionNoteRepository noteStore;
   private Session2 session;
   private RecyclerView notesList;
   /**
    * Starts empty and is replaced by a fresh repository read on each loadNotes.
    */
   private EventNotes notes = new EventNotes();
   private NoteCardAdapter notesAdapter;
   private EditText noteInput;
   private MediaPlayer player = null;
   private MediaRecorder recorder = null;
   /**
    * The file the camera or recorder is writing into; not null from the start of a capture until
    * its note is saved or the recording is cancelled.
    */
   private File pendingFile;
   private ImageView cameraButton;
   private ImageView micButton;
   private ImageView doneRecordingButton;
   private ImageView cancelRecordingButton;
   private View editContainer;
   private View recordingContainer ;
   protected StringResolver localizer;

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle arguments = getArguments();

      String featureId = arguments.getString("feature_id");
      session = new Session2(JsonParser.parse(getArguments().getString("session")));
      noteStore = new SessionNoteRepository(getActivity(), featureId, level);
      localizer = new StringResolver(getActivity(), level);
      // Restores the path saved in onSaveInstanceState, so a camera result that arrives after the
      // fragment was rebuilt still finds its file.
      if (savedInstanceState != null && savedInstanceState.getString("pending_file") != null) {
         pendingFile = new File(savedInstanceState.getString("pending_file"));
      }
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Only a pending capture is saved; with no capture under way nothing is written and nothing
      // is restored.
      if (pendingFile != null) {
         outState.putString("pending_file", pendingFile.getAbsolutePath());
      }
   }

   private void loadNotes() {
      // Runs only for a logged-in user, and each run makes a new adapter over a new notes object
      // instead of updating the old one.
      LoginGuard.runIfLoggedIn(getActivity(), level, new Action() {
         @Override
         public void execute() {

            final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());

            notes = (EventNotes)noteStore.getItem(session.getIdentity());
            notesAdapter = new NoteCardAdapter(getActivity(), level, notes);

            notesList.setLayoutManager(layoutManager);
            // Tells the RecyclerView that its own size does not depend on the adapter's contents,
            // so adding notes does not trigger a full relayout.
            notesList.setHasFixedSize(true);
            // The adapter goes through newAdapter before being set on the list.
            notesList.setAdapter(newAdapter(notesAdapter));
         }
      });

   }

   @Override
   public void setupViews() {
      notesList = (RecyclerView) getView().findViewById(R.id.list);
      noteInput = (EditText) getView().findViewById(R.id.text);
      micButton = (ImageView) getView().findViewById(R.id.mic);
      cameraButton = (ImageView) getView().findViewById(R.id.camera);
      doneRecordingButton = (ImageView) getView().findViewById(R.id.done_recording);
      cancelRecordingButton = (ImageView) getView().findViewById(R.id.cancel_recording);
      editContainer = getView().findViewById(R.id.edit_container);
      recordingContainer = getView().findViewById(R.id.recording_container);
   }

   @Override
   public void setupData() {

      // The recording panel starts hidden; only startRecording shows it, and done, cancel or a
      // failed start hides it again.
      recordingContainer.setVisibility(View.GONE);
      LoginGuard.runOrFallback(getActivity(), level, new Action() {
         @Override
         public void execute() {

            noteInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
               @Override
               public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                  // Only the Done action is handled. A blank note returns true so the action is
                  // consumed with a toast; after a save the code falls through and returns false.
                  if(actionId == EditorInfo.IME_ACTION_DONE){
                     String noteString = noteInput.getText().toString();
                     if(StringUtils.isBlank(noteString)){
                        Toasts.showToast(getActivity(), localizer.getString("notes.message.text_empty"));
                        return true;
                     }

                     JSONObject itemJson = new JsonBuilder()
                             .put("text", noteString)
                             .put("time", new Date().getTime() / 1000)
                             .put("item_id", session.getIdentity())
                             .build();

                     NoteItem note = new NoteItem(itemJson);
                     // The second argument is passed as null.
                     noteStore.stageAndCreate(note, null);

                     Snackbar.make(getView(), localizer.getString("notes.message.note_saved"), Snackbar.LENGTH_LONG).show();
                     loadNotes();
                     // The box is cleared only after the note is staged and the list reloaded, so
                     // the typed text is read before it is lost.
                     noteInput.setText("");
                  }
                  return false;
               }
            });

            cameraButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {

                  // A tap is ignored while another Dexter permission request is in progress, so
                  // requests do not overlap.
                  if(!Dexter.isRequestOngoing()){
                     Dexter.checkPermission(new com.karumi.dexter.listener.single.PermissionListener() {
                        // Opens this app's system details page, the only place a permanently
                        // denied permission can still be granted.
                        View.OnClickListener settingsListener = new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                              Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                              Uri uri = Uri.parse("package:" + getActivity().getApplicationContext().getPackageName());
                              intent.setData(uri);
                              startActivity(intent);
                           }
                        };

                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                           // The photo is taken only after the camera permission is granted,
                           // whether it was granted earlier or in this request.
                           takePhoto();
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                           // Only a permanent denial shows a hint with a Settings action; an
                           // ordinary denial does nothing, and the next tap asks again.
                           if(response.isPermanentlyDenied()){
                              Snackbar.make(getView(), localizer.getString("global.message.camera_permission"), Snackbar.LENGTH_LONG)
                                      .setAction("Settings", settingsListener).show();
                           }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                           // The request goes on without showing any rationale to the user.
                           token.continuePermissionRequest();
                        }
                     }, "android.permission.CAMERA");
                  }

               }
            });

            micButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  if (!Dexter.isRequestOngoing()) {
                     Dexter.checkPermission(new com.karumi.dexter.listener.single.PermissionListener() {
                        View.OnClickListener settingsListener = new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                              Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                              Uri uri = Uri.parse("package:" + getActivity().getApplicationContext().getPackageName());
                              intent.setData(uri);
                              startActivity(intent);
                           }
                        };

                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                           // Recording starts only once the microphone permission is granted.
                           startRecording();
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                           if(response.isPermanentlyDenied()){
                              Snackbar.make(getView() ,localizer.getString("notes.message.audio_permission"), Snackbar.LENGTH_LONG)
                                      .setAction("Settings", settingsListener).show();
                           }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                           token.continuePermissionRequest();
                        }
                     }, "android.permission.RECORD_AUDIO");
                  }

               }
            });

            doneRecordingButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  editContainer.setVisibility(View.VISIBLE);
                  recordingContainer.setVisibility(View.GONE);
                  // The recording is stopped before the note is built, because MediaRecorder
                  // writes the complete file only when it is stopped.
                  stopRecording();

                  JSONObject itemJson = new JsonBuilder()
                          .put("text", "")
                          .put("audio", pendingFile.getAbsolutePath())
                          .put("time", new Date().getTime() / 1000)
                          .put("item_id", session.getIdentity())
                          .build();
                  NoteItem note = new NoteItem(itemJson);
                  noteStore.stageAndCreate(note, null);
                  Snackbar.make(getView(), localizer.getString("notes.message.note_saved"), Snackbar.LENGTH_LONG)
                          .show();
                  loadNotes();
                  // Cleared after the save so a later cancel cannot delete the file this note now
                  // points to.
                  pendingFile = null;
               }
            });

            cancelRecordingButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  editContainer.setVisibility(View.VISIBLE);
                  recordingContainer.setVisibility(View.GONE);
                  stopRecording();
                  // A cancelled recording's partial file is deleted so it does not stay in the
                  // notes directory.
                  if (pendingFile != null && pendingFile.exists()) {
                     pendingFile.delete();
                  }
                  Snackbar.make(getView(), localizer.getString("notes.message.record_cancel"), Snackbar.LENGTH_LONG)
                          .show();
                  pendingFile = null;
               }
            });
         }
      }, new Action() {
         @Override
         public void execute() {
            // Fallback for a logged-out user: the text box is disabled and the camera and mic open
            // the login dialog. The done and cancel buttons get no handlers here, because the
            // recording panel is never shown.
            noteInput.setEnabled(false);
            noteInput.setHint(localizer.getString("notes.message.login_to_save"));
            cameraButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  LoginConfirmDialog.show2(getActivity(), level, null);
               }
            });
            micButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  LoginConfirmDialog.show2(getActivity(), level, null);
               }
            });
         }
      });

   }

   @Override
   protected int getLayoutId() {
      return R.layout.session_notes;
   }

   private void startRecording() {
      // The panels are switched before the file is made, so each failure path below must switch
      // them back.
      editContainer.setVisibility(View.GONE);
      recordingContainer.setVisibility(View.VISIBLE);

      try {
         // On failure no recorder exists yet, so restoring the panels and showing a toast is
         // enough.
         pendingFile = createAudioFile(AppFiles.notesDir(getActivity(), level));
      } catch (IOException e) {
         editContainer.setVisibility(View.VISIBLE);
         recordingContainer.setVisibility(View.GONE);
         Toasts.showToast(getActivity(), localizer.getString("global.message.unable_to_allocate_space"));
         return;
      }
      recorder = new MediaRecorder();
      recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
      // A 3GP container with the AMR-NB encoder, matching the .3gp name createAudioFile gives the
      // file.
      recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
      recorder.setOutputFile(pendingFile.getAbsolutePath());
      recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

      try {
         // prepare must come after the source, format, output file and encoder are set and before
         // start. On failure the recorder is released and set to null, so stopRecording and
         // onDestroy never use a half-set-up instance.
         recorder.prepare();
      } catch (IOException e) {
         Log.e("SessionNotesFragment", "prepare() failed");
         recorder.release();
         recorder = null;
         editContainer.setVisibility(View.VISIBLE);
         recordingContainer.setVisibility(View.GONE);
         return;
      }
      recorder.start();
   }

   private void stopRecording() {
      // Stops, then releases; setting the field to null stops onDestroy from releasing the same
      // recorder a second time.
      recorder.stop();
      recorder.release();
      recorder = null;
   }

   @Override
   public void onDestroy() {
      // Frees the microphone if the fragment is destroyed while a recording is still running.
      if (recorder != null) {
         recorder.release();
         recorder = null;
      }
      super.onDestroy();
   }

   private void takePhoto() {
      try {
         // The file is made before the camera is launched, because its URI must go into the
         // intent.
         pendingFile = createImageFile(AppFiles.notesDir(getActivity(), level));
      } catch (IOException e) {
         Toasts.showToast(getActivity(), localizer.getString("notes.message.create_image_space_failed"));
         return;
      }

      Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

      IntentBuilder intentBuilder = new IntentBuilder(intent);
      // With EXTRA_OUTPUT the camera app writes the full-size image into pendingFile instead of
      // returning a thumbnail.
      intentBuilder.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pendingFile));
      intentBuilder.apply();

      // A nested fragment starts the camera through its parent, otherwise through the activity.
      // Either way, request code 1000 is what onActivityResult matches.
      Fragment frag = getParentFragment();
      if(frag != null ) {
         frag.startActivityForResult(intent, 1000);
      }else{
         getActivity().startActivityForResult(intent, 1000);
      }

   }


   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Results that arrive after the fragment is detached are ignored, since getView and
      // getActivity would be unusable.
      if(isAttached()) {

         if (requestCode == 1000) {
            // A cancelled capture, or a lost pendingFile, falls to the failure toast; the empty
            // file made in takePhoto stays on disk.
            if (resultCode == Activity.RESULT_OK && pendingFile != null) {

               try {
                  // Decodes the camera's full image, then resizes it and writes it back over the
                  // same file, so the stored path points to the smaller image.
                  Bitmap bitmap = BitmapFactory.decodeFile(pendingFile.getAbsolutePath());
                  bitmap = saveResizedImage(bitmap);
                  JSONObject itemJson = new JsonBuilder()
                          .put("text", "")
                          .put("photo", pendingFile.getAbsolutePath())
                          .put("time", new Date().getTime() / 1000)
                          .put("item_id", session.getIdentity())
                          .build();

                  NoteItem note = new NoteItem(itemJson);
                  noteStore.stageAndCreate(note, null);
                  Snackbar.make(getView(), localizer.getString("notes.message.note_saved"), Snackbar.LENGTH_LONG).show();
                  loadNotes();
                  // Cleared only on success; after an IOException pendingFile still holds the path
                  // and no note is created.
                  pendingFile = null;
               } catch (IOException e) {
                  Toasts.showToast(getActivity(), localizer.getString("global.message.image_setting_failure"));
                  e.printStackTrace();
               }
            } else {
               Toasts.showToast(getActivity(), localizer.getString("global.message.image_setting_failure"));
            }
         }
      }
   }

   private Bitmap saveResizedImage(Bitmap bitmap) throws IOException {

      AspectFitTransformation transformer = new AspectFitTransformation(640);
      // The transformed bitmap replaces the decoded one and is written back over pendingFile
      // itself, not to a new file.
      bitmap = transformer.transform(bitmap);
      AppFiles.saveBitmap(bitmap, pendingFile.getAbsoluteFile());
      return bitmap;
   }

   private File createImageFile(File storageDir) throws IOException {

      // A random UUID name keeps photos from colliding; mkdirs creates the notes folder on first
      // use, and createNewFile reserves the file before the camera writes to it.
      File image = new File(storageDir, UUID.randomUUID() +".png");
      image.getParentFile().mkdirs();
      image.createNewFile();
      return image;

   }

   private File createAudioFile(File storageDir) throws IOException {

      // Same scheme as createImageFile, with the .3gp extension that matches the recorder's output
      // format.
      File audioFile = new File(storageDir, UUID.randomUUID() +".3gp");
      audioFile.getParentFile().mkdirs();
      audioFile.createNewFile();
      return audioFile;

   }

   @Override
   public void refresh() {
      // Reapplies the palette colors to both panels and the text box and resets the hint, so the
      // UI takes up theme changes.
      palette.applyCardColor(editContainer);
      palette.applyCardColor(recordingContainer);
      palette.applySurfaceColors(Arrays.asList(noteInput));
      noteInput.setHint(localizer.getString("notes.labels.notes_hint"));
   }

   @Override
   protected void bindContent() {
      // The notes are loaded before the progress view is hidden.
      loadNotes();
      hideProgress();
   }

   @Override
   public void onProgressHidden() {

   }
}
