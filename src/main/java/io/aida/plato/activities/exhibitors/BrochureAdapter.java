/*
 * Lists a DocumentList of brochures in a RecyclerView, each row showing a title and either a cover
 * image or a PDF placeholder. Tapping a row looks for the brochure's file under the app documents
 * directory for the current settings. A file already there opens at once; otherwise it is
 * downloaded to that path with a visible progress bar and opened when the write completes. Opening
 * uses a PDF view intent, and when no app can handle it the user is told to install a viewer and
 * sent to a store listing. One settings object feeds the file directory, the request factory, the
 * theme styler and the string labels.
 */
package io.aida.plato.activities.exhibitors;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.ion.ProgressCallback;
import com.crashlytics.android.Crashlytics;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.model.Document;
import io.aida.plato.model.DocumentList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.AppFiles;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.Toasts;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class BrochureAdapter extends RecyclerView.Adapter {

    /**
     * Organisation settings shared by the documents directory lookup, the download request, the
     * styler and the labels.
     */
    private final OrganisationLevel settings;
    private final StringResolver labels;
    private final ThemeStyler viewStyler;
    private final LayoutInflater inflater;
    private DocumentList brochures;
    private Context context;

    public BrochureAdapter(Context context, DocumentList brochures, OrganisationLevel settings) {
        this.brochures = brochures;
        this.settings = settings;
        inflater = LayoutInflater.from(context);
        this.context = context;
        viewStyler = new ThemeStyler(context, settings);
        labels = new StringResolver(context, settings);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBrochureViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates BrochureViewHolder
        // instances.
        bindBrochureViewHolder((BrochureViewHolder) holder, position);
    }

    public BrochureViewHolder createBrochureViewHolder(ViewGroup parent, int viewType) {
        return new BrochureViewHolder(inflater.inflate(R.layout.brochure_item, parent, false));

    }

    public void bindBrochureViewHolder(BrochureViewHolder viewHolder, int position) {
        // Adapter positions map directly to list indexes, with no header or extra rows.
        Document brochure = brochures.get(position);
        viewHolder.bind(brochure);
    }


    @Override
    public int getItemCount() {
        return brochures.size();
    }

    public class BrochureViewHolder extends BaseViewHolder {

        public CoverImageView coverImage;
        /**
         * Set in bind and read when the row is tapped, so a recycled holder opens whichever
         * brochure it currently shows.
         */
        public Document brochure;
        public TextView titleView;
        public View container;
        public View itemView;
        public ProgressBar progressBar;

        public BrochureViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            container = itemView.findViewById(R.id.container);
            coverImage = (CoverImageView) itemView.findViewById(com.facebook.R.id.image);
            titleView = (TextView) itemView.findViewById(com.facebook.R.id.title);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File file;
                    try {
                        // The local path is the documents directory joined with the brochure's
                        // relative document path. If the directory cannot be resolved, a toast is
                        // shown and the tap ends there.
                        file = new File(AppFiles.documentsDir(context, settings), brochure.getDocumentPath());
                    } catch (IOException e) {
                        Toasts.showToast(context, labels.getString("global.message.image_setting_failure"));
                        return;
                    }

                    // A file already on disk counts as downloaded and opens without a network
                    // request.
                    if (file.exists()) {
                        openPdf(file);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        // A final copy of the path, so the completion callback can delete it on
                        // failure even though that callback's own file parameter has the same
                        // name.
                        final File target = file;
                        ((com.koushikdutta.ion.builder.Builders.Any.B) RequestFactory.of(context, settings, null)
                                .load(brochure.getDocumentUrl())
                                .progressBar(progressBar)
                                .progress(new ProgressCallback() {
                                    @Override
                                    public void onProgress(long downloaded, long total) {
                                        // Prints progress as downloaded over total bytes, for
                                        // example "512/2048".
                                        System.out.println(downloaded + "/" + total);
                                    }
                                })).write(file)
                                .setCallback(new com.koushikdutta.async.future.FutureCallback<File>() {
                                    @Override
                                    public void onCompleted(Exception e, File file) {
                                        // Success needs both no error and a file on disk.
                                        // Otherwise the progress bar is hidden, the target file is
                                        // deleted so a later tap downloads again, and the
                                        // loading-failed message is shown.
                                        if (e == null && file.exists()) {
                                            progressBar.setVisibility(View.GONE);
                                            openPdf(file);
                                        } else {
                                            progressBar.setVisibility(View.GONE);
                                            target.delete();
                                            Toasts.showToast(context, labels.getString("document.message.loading_failed"));
                                            Crashlytics.logException(e);
                                        }
                                    }
                                });
                    }
                }

                private void openPdf(File file) {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                    // NO_HISTORY keeps the viewer activity off the back stack once the user leaves
                    // it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toasts.showToast(context, labels.getString("exhibitor.message.install_pdf_viewer"));
                        openPdfViewerInStore();
                    }
                }
            });

            applyStyles();
        }

        public void applyStyles() {
            // Styles the card container and the title only; the empty second list puts no texts in
            // the other styling group.
            viewStyler.applyCardAndTexts(container, Arrays.asList(titleView), new ArrayList<TextView>());
        }

        public void bind(Document brochure) {
            this.brochure = brochure;
            titleView.setText(brochure.getTitle());
            // Hides the progress bar, since a recycled holder may still show it from an earlier
            // download.
            progressBar.setVisibility(View.GONE);
            if (brochure.hasCover()) {
                coverImage.setCover(brochure.getCover());
            } else {
                coverImage.setImageResource(R.drawable.pdf_placeholder);
            }
        }

    }

    /**
     * Opens the store page through a market URI; if no app handles that either, the exception is
     * caught and nothing more happens.
     */
    private void openPdfViewerInStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.google.android.apps.pdfviewer"));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {

        }
    }

}
