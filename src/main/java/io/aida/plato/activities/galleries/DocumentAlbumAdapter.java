/*
 * Lists the documents of an album and opens a tapped document as a PDF. Two lists are kept: the
 * full set and the set currently shown, which filter replaces with either everything or the
 * entries matching a query. On tap, the file is looked up under the app documents directory for
 * the level. A cached copy opens at once; otherwise it is downloaded there with a progress bar and
 * opened when the download completes. Opening uses a PDF view intent, and if no app can handle it
 * the user sees a toast and is sent to a store page for a PDF viewer.
 */
package io.aida.plato.activities.galleries;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.ProgressCallback;
import com.crashlytics.android.Crashlytics;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.model.Document;
import io.aida.plato.model.MediaItemList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.AppFiles;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DocumentAlbumAdapter extends RecyclerView.Adapter<DocumentAlbumAdapter.DocumentViewHolder> {

    /**
     * The unfiltered source is never reassigned after construction; documents holds whatever the
     * last filter produced.
     */
    private MediaItemList allDocuments;
    private MediaItemList documents;
    private final LayoutInflater inflater;
    private Context context;
    private final OrganisationLevel level;
    private final String featureId;
    protected StringResolver labels;
    private final ThemeStyler themer;

    public DocumentAlbumAdapter(Context context, MediaItemList documents, OrganisationLevel level, String featureId) {

        this.allDocuments = documents;
        // The list starts unfiltered, so it matches what filter("") produces.
        this.documents = documents.all();
        this.level = level;
        this.featureId = featureId;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.themer = new ThemeStyler(context, level);
        this.labels = new StringResolver(context, level);
    }

    public void filter(String query) {
        // An empty query, such as the "" sent when search closes, restores every document; any
        // other text, for example "report", keeps only the entries that matching returns for it.
        if (StringUtils.isEmpty(query)) {
            this.documents = allDocuments.all();
        } else {
            this.documents = allDocuments.matching(query);
        }

        // The whole data set is invalidated because a filter can add, remove or reorder any row.
        notifyDataSetChanged();
   }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder documentViewHolder, int i) {
        bindHolder(documentViewHolder, i);
    }

    public DocumentViewHolder inflateHolder(ViewGroup viewGroup, int viewType) {
        return new DocumentViewHolder(inflater.inflate(R.layout.document_item_album, viewGroup, false));
    }

    public void bindHolder(final DocumentViewHolder holder, int position) {
        // Positions index the filtered list, so the same position can refer to a different
        // document after each filter call.
        holder.bind(documents.get(position).getDocument());
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    public class DocumentViewHolder extends BaseViewHolder {

        public View container;
        /**
         * Updated by bind and read by the click handler, so a click always acts on the document
         * currently shown in this row.
         */
        public Document document;
        public View itemView;
        public CoverImageView cover;
        public TextView title;
        public ProgressBar progress;

        public DocumentViewHolder(View v) {
            super(v);
            this.itemView = v;
            this.container = itemView.findViewById(R.id.container);
            this.cover = (CoverImageView) this.itemView.findViewById(com.facebook.R.id.image);
            this.title = (TextView) this.itemView.findViewById(com.facebook.R.id.title);
            this.progress = (ProgressBar)this.itemView.findViewById(R.id.progress);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    File file;
                    try {
                        // The local path is the level's documents directory plus the document's
                        // own path; if building it throws IOException, the user gets a toast and
                        // nothing is downloaded.
                        file = new File(AppFiles.documentsDir(context, level), document.getDocumentPath());
                    } catch (IOException e) {
                        Toasts.showToast(context, labels.getString("global.message.unable_to_allocate_space"));
                        return;
                    }
                    // An existing file is treated as a complete cached copy and opened without any
                    // network request.
                    if (file.exists()) {
                        openDocument(file);
                    } else {
                        progress.setVisibility(View.VISIBLE);
                        // The final copy lets the callback reach the target path, since the
                        // callback's own file parameter hides the outer name.
                        final File target = file;
                        RequestFactory.of(context, level, null)
                                .load(document.getDocumentUrl())
                                .progressBar(progress)
                                .progress(new ProgressCallback() {
                                    @Override
                                    public void onProgress(long value, long total) {
                                    // Progress values are only printed to standard output; the
                                    // visible bar is driven by progressBar above.
                                    System.out.println(value + "/" + total);
                                    }
                                }).write(file).setCallback(new FutureCallback<File>() {
                                    @Override
                                    public void onCompleted(Exception e, File file) {
                                        // Success needs both no exception and a file on disk; in
                                        // every case the progress bar is hidden first.
                                        if (e == null && file.exists()) {
                                            progress.setVisibility(View.GONE);
                                            openDocument(file);
                                        } else {
                                            progress.setVisibility(View.GONE);
                                            // A failed download is deleted so that the next tap
                                            // does not find a partial file and open it as if it
                                            // were cached.
                                            target.delete();
                                            Toasts.showToast(context, labels.getString("document.message.loading_failed"));
                                            Crashlytics.logException(e);
                                        }

                                    }
                                });
                    }
                }
            });

            applyTheme();
        }

       private void openDocument(File file) {
           Intent intent = new Intent(Intent.ACTION_VIEW);
           Uri uri = Uri.fromFile(file);
           // The type is always set to PDF, whatever the file's name or contents.
           intent.setDataAndType(uri, "application/pdf");
           // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
           intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

           try {
               context.startActivity(intent);
           } catch(ActivityNotFoundException e) {
               // Thrown when no installed app can view PDFs; the user sees a toast and is then
               // sent to the store.
               Toasts.showToast(context, labels.getString("document.message.install_pdf_viewer"));
               openPdfViewerInStore();
           }
       }

        public void applyTheme() {
            List<TextView> titles = Arrays.asList(this.title);
            List<TextView> subtitles = new ArrayList<TextView>();
            // Only the title is themed as a title; the empty list means the row has no subtitle
            // views.
            themer.applyCardAndTexts(container, titles, subtitles);

            int[] colors = new int[] {themer.fallbackColor5(),themer.fallbackColor5()};
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        }

        public void bind(Document document) {
            this.document = document;
            this.title.setText(document.getTitle());
            // Hiding the bar on each bind stops a recycled row from showing the progress of a
            // download started for another document.
            progress.setVisibility(View.GONE);

            if(document.hasCover()) {
                this.cover.setCover(document.getCover());
            } else {
                // Documents without a cover get the bundled PDF placeholder image instead.
                cover.setImageResource(R.drawable.pdf_placeholder);
            }
        }
    }

    private void  openPdfViewerInStore(){

    Intent goToMarket = new Intent(Intent.ACTION_VIEW)
            .setData(Uri.parse("market://details?id=com.google.android.apps.pdfviewer"));
        try {
            // If no app can handle the store link either, the exception is ignored and the user
            // has only seen the earlier toast.
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {

        }
    }
}
