/*
 * Lets a user attach notes to one event and lists that event's notes. A note can be typed text, an
 * audio clip recorded from the microphone, or a photo taken with the camera app. onCreate parses
 * the event JSON from the arguments and builds the notes repository. setupData then wires the
 * input handlers through LoginGuard: a logged-in user gets the full set, and anyone else gets a
 * disabled input and login prompts. Every kind of note is built as JSON holding text, time in
 * seconds and item_id, plus an audio or photo path. It is handed to stageAndCreate, and
 * refreshNotes then reloads the event's notes and rebuilds the list. mediaFile links the start of
 * a recording or photo to the step that completes it, and recorder holds the live MediaRecorder
 * while audio is captured.
 */
package io.aida.plato.activities.event_calendars;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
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

import io.aida.plato.activities.agenda.NoteCardAdapter;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.login.LoginConfirmDialog;
import io.aida.plato.model.EventNotes;
import io.aida.plato.model.NoteItem;
import io.aida.plato.model.Session;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.NotesRepository;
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

public class EventNotesFragment extends StarterFragment {

        private NotesRepository notesLoader;
        /**
         * The list starts empty until refreshNotes loads the notes stored for this event.
         */
        private EventNotes notes = new EventNotes();
        private Session eventModel;
        private RecyclerView notesList;
        private NoteCardAdapter notesAdapter;
        protected StringResolver strings7;
        private EditText noteInput;
        private View editContainer;
        private View recordingContainer;
        private ImageView micButton;
        private ImageView cameraButton;
        private ImageView doneButton;
        private ImageView cancelButton;
        /**
         * recorder is non-null only between startRecording and stopRecording, which releases it
         * and sets it back to null.
         */
        private MediaRecorder recorder = null;
        private MediaPlayer player = null;
        /**
         * mediaFile is set by startRecording or launchCamera, and cleared once its note is saved
         * or its recording is cancelled.
         */
        private File mediaFile;


        @Override
        protected int getLayoutId() {
            return R.layout.event_notes;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            // The arguments must carry "feature_id" and "event", where "event" is the event as a
            // JSON string.
            String featureId = args.getString("feature_id");
            String event = args.getString("event");
            eventModel = new Session(JsonParser.parse(event));
            // level is inherited from the base fragment. The repository is scoped by feature id,
            // and individual notes are keyed by the event identity.
            notesLoader = new NotesRepository(getActivity(), featureId, level);
            strings7 = new StringResolver(getActivity(), level);
        }

        @Override
        public void onProgressHidden() {
        }


        @Override
        public void setupViews() {
            notesList = (RecyclerView) getView().findViewById(R.id.list);
            // The text field's id comes from the com.facebook R class, not from the app's own R.
            noteInput = (EditText) getView().findViewById(com.facebook.R.id.text);
            micButton = (ImageView) getView().findViewById(R.id.mic);
            cameraButton = (ImageView) getView().findViewById(R.id.camera);
            doneButton = (ImageView) getView().findViewById(R.id.done_recording);
            cancelButton = (ImageView) getView().findViewById(R.id.cancel_recording);
            editContainer = getView().findViewById(R.id.edit_container);
            recordingContainer = getView().findViewById(R.id.recording_container);
        }

        @Override
        public void setupData() {
            // The recording panel starts hidden, and only startRecording shows it.
            recordingContainer.setVisibility(View.GONE);
            // The first Action sets up a logged-in user. The second is the fallback, which
            // disables input and routes mic and camera taps to the login dialog.
            LoginGuard.runOrFallback(
                    getActivity(),
                    level,
                    new Action() {
                        @Override
                        public void execute() {
                            noteInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    // Only the Done IME action saves a note; any other action
                                    // falls through to return false.
                                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                                        String message = noteInput.getText().toString();
                                        // Returning true consumes the action, so blank or empty
                                        // input saves nothing and the text stays as it was.
                                        if (StringUtils.isBlank(message)) {
                                            return true;
                                        }
                                        // Milliseconds are divided down to whole seconds; for
                                        // example, 1,234,567 ms becomes 1,234.
                                        long createdAt = new Date().getTime() / 1000;
                                        JSONObject data = new JsonBuilder()
                                                .put("text", message)
                                                .put("time", createdAt)
                                                .put("item_id", eventModel.getIdentity())
                                                .build();
                                        NoteItem noteItem = new NoteItem(data);
                                        // With a null callback this handler neither waits for nor
                                        // sees the outcome, so the snackbar and the refresh follow
                                        // straight away.
                                        notesLoader.stageAndCreate(noteItem, null);

                                        Snackbar.make(getView(), strings7.getString("notes.message.note_saved"), Snackbar.LENGTH_LONG).show();
                                        refreshNotes();
                                        // The field is cleared only after the note has been handed
                                        // off and the list refreshed.
                                        noteInput.setText("");
                                    }
                                    // Returning false lets the TextView apply its default handling
                                    // of the action.
                                    return false;
                                }
                            });

                            cameraButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // While one permission request is pending, further taps (such
                                    // as a quick double tap) are ignored rather than stacking
                                    // requests.
                                    if (!com.karumi.dexter.Dexter.isRequestOngoing()) {
                                        com.karumi.dexter.Dexter.checkPermission(
                                                new com.karumi.dexter.listener.single.PermissionListener() {
                                                    // Opens this app's system settings page, the only
                                                    // place to grant a permission the user has
                                                    // permanently denied.
                                                    View.OnClickListener settingsListener = new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                            settingsIntent.setData(Uri.parse("package:" + getActivity().getApplicationContext().getPackageName()));
                                                            startActivity(settingsIntent);
                                                        }
                                                    };

                                                    @Override
                                                    public void onPermissionGranted(com.karumi.dexter.listener.PermissionGrantedResponse response) {
                                                        launchCamera();
                                                    }

                                                    @Override
                                                    public void onPermissionDenied(com.karumi.dexter.listener.PermissionDeniedResponse error) {
                                                        // Only a permanent denial shows the snackbar. After
                                                        // a plain denial nothing happens, and the next tap
                                                        // asks again.
                                                        if (error.isPermanentlyDenied()) {
                                                            Snackbar.make(getView(), strings7.getString("global.message.camera_permission"), Snackbar.LENGTH_LONG).setAction("Settings", settingsListener).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onPermissionRationaleShouldBeShown(com.karumi.dexter.listener.PermissionRequest permission, com.karumi.dexter.PermissionToken token) {
                                                        // Proceeds to the system permission dialog without
                                                        // showing any extra explanation first.
                                                        token.continuePermissionRequest();
                                                    }
                                                }, Manifest.permission.CAMERA
                                        );
                                    }
                                }
                            });

                            micButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!com.karumi.dexter.Dexter.isRequestOngoing()) {
                                        com.karumi.dexter.Dexter.checkPermission(
                                                new com.karumi.dexter.listener.single.PermissionListener() {
                                                    View.OnClickListener settingsListener = new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                            settingsIntent.setData(Uri.parse("package:" + getActivity().getApplicationContext().getPackageName()));
                                                            startActivity(settingsIntent);
                                                        }
                                                    };

                                                    @Override
                                                    public void onPermissionGranted(com.karumi.dexter.listener.PermissionGrantedResponse response) {
                                                        // Recording starts only once RECORD_AUDIO has been
                                                        // granted.
                                                        startRecording();
                                                    }

                                                    @Override
                                                    public void onPermissionDenied(com.karumi.dexter.listener.PermissionDeniedResponse error) {
                                                        if (error.isPermanentlyDenied()) {
                                                            Snackbar.make(getView(), strings7.getString("notes.message.audio_permission"), Snackbar.LENGTH_LONG).setAction("Settings", settingsListener).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onPermissionRationaleShouldBeShown(com.karumi.dexter.listener.PermissionRequest permission, com.karumi.dexter.PermissionToken token) {
                                                        token.continuePermissionRequest();
                                                    }
                                                }, Manifest.permission.RECORD_AUDIO
                                        );
                                    }
                                }
                            });

                            // Finishing a recording restores the text panel, stops the recorder so
                            // the file is complete, and saves an audio note that points at that
                            // file.
                            doneButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    editContainer.setVisibility(View.VISIBLE);
                                    recordingContainer.setVisibility(View.GONE);
                                    // The recorder must be stopped before the file path goes into
                                    // a note; otherwise the 3GP file may still be open for
                                    // writing.
                                    stopRecording();
                                    long createdAt = new Date().getTime() / 1000;
                                    // An audio note has empty text and stores the absolute path of
                                    // the recorded file under "audio".
                                    JSONObject data = new JsonBuilder().put("text", "").put("audio", mediaFile.getAbsolutePath()).put("time", createdAt).put("item_id", eventModel.getIdentity()).build();
                                    NoteItem noteItem = new NoteItem(data);
                                    notesLoader.stageAndCreate(noteItem, null);

                                    Snackbar.make(getView(), strings7.getString("notes.message.note_saved"), Snackbar.LENGTH_LONG).show();
                                    refreshNotes();

                                    // Clearing the field makes the next recording or photo create
                                    // its own file instead of reusing this one.
                                    mediaFile = null;
                                }
                            });

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    editContainer.setVisibility(View.VISIBLE);
                                    recordingContainer.setVisibility(View.GONE);
                                    stopRecording();

                                    // The partly recorded file is removed. The null and exists
                                    // checks cover the case where no file was created.
                                    if (mediaFile != null && mediaFile.exists()) {
                                        mediaFile.delete();
                                    }

                                    Snackbar.make(getView(), strings7.getString("notes.message.record_cancel"), Snackbar.LENGTH_LONG).show();

                                    mediaFile = null;
                                }
                            });
                        }
                    },
                    new Action() {
                        @Override
                        public void execute() {
                            // The fallback for a user who is not logged in: the input is disabled,
                            // its hint asks the user to log in, and mic and camera taps open the
                            // login dialog. The done and cancel buttons get no listeners here, and
                            // the recording panel cannot open in this path.
                            noteInput.setEnabled(false);
                            cameraButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    LoginConfirmDialog.show2(getActivity(), level, null);
                                }
                            });

                            noteInput.setHint(strings7.getString("notes.message.login_to_save"));
                            micButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    LoginConfirmDialog.show2(getActivity(), level, null);
                                }
                            });
                        }
                    }
            );
        }

        @Override
        public void refresh() {
            // The edit and recording panels both get the card colour, so switching between them
            // keeps the look.
            palette.applyCardColor(editContainer);
            palette.applyCardColor(recordingContainer);
            palette.applySurfaceColors(Arrays.asList(new TextView[]{noteInput}));
            noteInput.setHint(strings7.getString("notes.labels.notes_hint"));
        }

        private void refreshNotes() {
            // The notes list is loaded only for a logged-in user; otherwise it is left as it is.
            LoginGuard.runIfLoggedIn(getActivity(), level, new Action() {
                @Override
                public void execute() {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    // The notes for this event are read straight from the repository with getItem,
                    // then cast to EventNotes.
                    notes = (EventNotes) notesLoader.getItem(eventModel.getIdentity());
                    notesAdapter = new NoteCardAdapter(getActivity(), level, notes);
                    notesList.setLayoutManager(layoutManager);
                    notesList.setHasFixedSize(true);
                    // Each refresh builds a new layout manager and a new adapter from the reloaded
                    // notes. newAdapter comes from the base fragment and wraps the notes adapter.
                    notesList.setAdapter(newAdapter(notesAdapter));
                }
            });
        }


        /**
         * The panels are switched first, so the recording controls show at once. Each failure path
         * below switches them back and shows an error toast.
         */
        private void startRecording() {
            editContainer.setVisibility(View.GONE);
            recordingContainer.setVisibility(View.VISIBLE);

            try {
                // The target file must exist before the recorder is configured, because
                // setOutputFile needs its path.
                mediaFile = createAudioFile(AppFiles.notesDir(getActivity(), level));
            } catch (IOException e1) {
                editContainer.setVisibility(View.VISIBLE);
                recordingContainer.setVisibility(View.GONE);
                Toasts.showToast(getActivity(), strings7.getString("notes.message.note_save_error"));
                return;
            }

            recorder = new MediaRecorder();
            // MediaRecorder needs this order: audio source, then output format, then output file
            // and encoder, then prepare, then start. The 3GPP container with the AMR narrowband
            // encoder matches the ".3gp" file name.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setOutputFile(mediaFile.getAbsolutePath());
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            try {
                // If prepare fails, the recorder is released and set to null, so neither
                // onDestroyView nor a later stop touches a dead instance.
                recorder.prepare();
            } catch (IOException e) {
                Log.e("EventNotesFragment", "prepare() failed");
                recorder.release();
                recorder = null;
                editContainer.setVisibility(View.VISIBLE);
                recordingContainer.setVisibility(View.GONE);
                Toasts.showToast(getActivity(), strings7.getString("notes.message.note_save_error"));
                return;
            }

            recorder.start();
        }

        /**
         * stop() throws a RuntimeException when no valid audio was captured, for example when stop
         * follows start almost at once. The exception is logged so that release still runs. The
         * method expects recorder to be non-null.
         */
        private void stopRecording() {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                Log.e("EventNotesFragment", "stop() failed");
            }
            recorder.release();
            recorder = null;
        }

        /**
         * An empty PNG is created first, and its file Uri is passed as EXTRA_OUTPUT so the camera
         * app writes the full-size photo into it.
         */
        private void launchCamera() {
            try {
                mediaFile = createImageFile(AppFiles.notesDir(getActivity(), level));
            } catch (IOException e1) {
                Toasts.showToast(getActivity(), strings7.getString("notes.message.note_save_error"));
                return;
            }
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            IntentBuilder cameraIntentBuilder = new IntentBuilder(cameraIntent);
            cameraIntentBuilder.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mediaFile));
            cameraIntentBuilder.apply();
            // When nested, the parent fragment starts the camera. The result returns to whichever
            // fragment or activity started it, and request code 1000 identifies it in
            // onActivityResult.
            Fragment parentFragment = getParentFragment();
            if(parentFragment != null) {
                parentFragment.startActivityForResult(cameraIntent, 1000);
            } else {
                getActivity().startActivityForResult(cameraIntent, 1000);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results for any other request code are ignored, and so are results that arrive once
            // the fragment is no longer attached.
            if (isAttached() && requestCode == 1000) {
                if (resultCode == Activity.RESULT_OK) {
                    // With no pending file there is nothing to attach, so an error toast is shown
                    // instead.
                    if (mediaFile != null) {
                        try {
                            // The captured file is decoded and written back to the same path
                            // through AppFiles.saveBitmap. An IOException from that write skips
                            // the note and shows an error toast.
                            saveImage(BitmapFactory.decodeFile(mediaFile.getAbsolutePath()));
                            long createdAt = new Date().getTime() / 1000;
                            // A photo note has empty text and stores the absolute image path under
                            // "photo".
                            JSONObject dataJson = new JsonBuilder().put("text", "")
                                    .put("photo", mediaFile.getAbsolutePath())
                                    .put("time", createdAt).put("item_id", eventModel.getIdentity()).build();
                            NoteItem noteItem = new NoteItem(dataJson);
                            notesLoader.stageAndCreate(noteItem, null);

                            Snackbar.make(getView(), strings7.getString("notes.message.note_saved"), Snackbar.LENGTH_LONG).show();
                            refreshNotes();
                            mediaFile = null;

                        } catch (IOException e) {
                            Toasts.showToast(getActivity(), strings7.getString("notes.message.note_save_error"));
                            e.printStackTrace();
                        }
                    } else {
                        Toasts.showToast(getActivity(), strings7.getString("notes.message.note_save_error"));
                    }
                } else {
                    // A cancelled or failed capture produces an error toast and no note.
                    Toasts.showToast(getActivity(), strings7.getString("notes.message.note_save_error"));
                }
            }
        }

        /**
         * Writes the bitmap over mediaFile and returns the same bitmap it was given.
         */
        private Bitmap saveImage(Bitmap PhotoCaptureImage) throws IOException {
            AppFiles.saveBitmap(PhotoCaptureImage, mediaFile.getAbsoluteFile());
            return PhotoCaptureImage;
        }

        private File createImageFile(File storageDir) throws IOException {
            // A random UUID gives each capture its own file name, so earlier notes are never
            // overwritten.
            String imageFileName = UUID.randomUUID().toString() + ".png";
            File image = new File(storageDir, imageFileName);
            // mkdirs creates the notes directory if it is missing, and createNewFile leaves an
            // empty file that the camera app then fills.
            image.getParentFile().mkdirs();
            image.createNewFile();
            return image;
        }

        private File createAudioFile(File storageDir) throws IOException {
            String imageFileName = UUID.randomUUID().toString() + ".3gp";
            File audio = new File(storageDir, imageFileName);
            // The audio file is prepared the same way as the image file; only the extension
            // differs.
            audio.getParentFile().mkdirs();
            audio.createNewFile();
            return audio;
        }

        @Override
        protected void bindContent() {
            refreshNotes();
            hideProgress();
        }

        @Override
        public void onDestroyView() {
            // A recording still running when the view is torn down is stopped and released, which
            // frees the microphone. A null recorder means nothing is recording.
            if (recorder != null) {
                stopRecording();
            }
            super.onDestroyView();
        }
    }
