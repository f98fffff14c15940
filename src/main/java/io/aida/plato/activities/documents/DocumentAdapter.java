/*
 * Shows a list of documents as recycler cards and lets the user open or keep each one as a local
 * PDF. Tapping a card opens the file from the organisation's documents directory, downloading it
 * there first if it is absent. The download button sits behind a login prompt and downloads
 * without opening, then records a reference in the download store. bind reads that store to pick
 * the button icon. Both paths share the holder's current document, its progress bar and the same
 * resolved file path. Opening a file also records a per-user entry for the item when logged in.
 */
package io.aida.plato.activities.documents;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.ion.ProgressCallback;
import com.crashlytics.android.Crashlytics;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.model.Document;
import io.aida.plato.model.DocumentList;
import io.aida.plato.model.DocumentRef;
import io.aida.plato.model.UserItem;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.DocumentDownloadStore;
import io.aida.plato.repository2.UserDocumentStore;
import io.aida.plato.util.Action;
import io.aida.plato.util.AppFiles;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {

    protected StringResolver localizer;
    /**
     * Holds download references keyed by document id. bind reads it to choose the icon and the
     * download button writes to it, so both use the feature id and level given here.
     */
    final DocumentDownloadStore downloadStore;
    private final OrganisationLevel app;
    private final LayoutInflater inflater;
    private final ThemeStyler theme;
    private final String featureId;
    /**
     * Tinted once in the constructor so that binding rows reuses these bitmaps instead of tinting
     * a drawable for every row.
     */
    private final Bitmap downloadIcon;
    private final Bitmap downloadedIcon;
    private Context context;
    private DocumentList documents;


    public DocumentAdapter(Context context, DocumentList documents, OrganisationLevel app, String featureId) {
        this.documents = documents;
        this.app = app;
        this.featureId = featureId;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        theme = new ThemeStyler(context, app);
        downloadIcon = ImageUtils.tintedBitmap(context, R.drawable.download, theme.fallbackColor1());
        downloadedIcon = ImageUtils.tintedBitmap(context, R.drawable.download, theme.fallbackColor1());
        downloadStore = new DocumentDownloadStore(context, featureId, app);
        localizer = new StringResolver(context, app);
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new DocumentViewHolder(inflater.inflate(R.layout.document_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder viewHolder, int i) {
        // Position i indexes the list directly, and getItemCount reports that same list's size, so
        // the list must not change without notifying the adapter.
        Document document = documents.get(i);
        viewHolder.bind(document);
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    /**
     * Reached only when no app handles the PDF view intent. It sends the user to a store listing
     * for a PDF viewer; if no store app can handle that either, the exception is swallowed and
     * nothing further happens.
     */
    private void openPlayStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.pdfviewer"));
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
        }
    }

    public class DocumentViewHolder extends BaseViewHolder {
        public View container, itemView;
        public CoverImageView coverImage;
        public ImageView downloadButton;
        public TextView titleView;
        public ProgressBar progressBar;
        public RelativeLayout downloadCard;
        /**
         * Set by bind each time the holder is reused. The click listeners read this field at click
         * time instead of capturing a document, so they act on the row's current item.
         */
        public Document document;

        public DocumentViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            container = this.itemView.findViewById(R.id.container);
            coverImage = (CoverImageView) this.itemView.findViewById(R.id.image);
            downloadButton = (ImageView) this.itemView.findViewById(R.id.download);
            titleView = (TextView) this.itemView.findViewById(R.id.title);
            progressBar = (ProgressBar) this.itemView.findViewById(R.id.progress);
            downloadCard = (RelativeLayout) this.itemView.findViewById(R.id.download_card);

            // Card tap: open the local copy, or download it to the same path and open it once the
            // write completes.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File file = null;
                    try {
                        // The local file is the document's path inside the organisation's
                        // documents directory. If that directory can't be provided, the user sees
                        // a space error and nothing is downloaded.
                        file = new File(AppFiles.documentsDir(context, app), document.getDocumentPath());
                    } catch (IOException e) {
                        Toasts.showToast(context, localizer.getString("global.message.unable_to_allocate_space"));
                        return;
                    }

                    //is file exists open
                    if (file.exists()) {
                        openPdf(file);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        // Kept final so the callback can delete the partial file on failure; the
                        // callback's own file parameter shadows the outer name.
                        final File target = file;
                        RequestFactory.of(context, app, null).load(document.getDocumentUrl())
                                .progressBar(progressBar)
                                .progress(new ProgressCallback() {
                                    @Override
                                    public void onProgress(long downloaded, long total) {
                                        System.out.println(downloaded + "/" + total);
                                    }
                                })
                                .write(file)
                                .setCallback(new com.koushikdutta.async.future.FutureCallback<File>() {
                                    @Override
                                    public void onCompleted(Exception e, File file) {
                                        // Success needs both no error and a file on disk.
                                        // Otherwise the partial file is removed, so a later tap
                                        // does not find it and open an incomplete download.
                                        if (e == null && file.exists()) {
                                            progressBar.setVisibility(View.GONE);
                                            openPdf(file);
                                        } else {
                                            progressBar.setVisibility(View.GONE);
                                            target.delete();
                                            Toasts.showToast(context, localizer.getString("document.message.loading_failed"));
                                            Crashlytics.logException(e);
                                        }
                                    }
                                });
                    }
                }
            });

            // Download button: requires login, then stores the file without opening it.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginGuard.runOrPromptLogin(context, app, new Action() {
                        @Override
                        public void execute() {
                            // An existing reference means the document is already marked
                            // downloaded, so a further tap returns at once.
                            DocumentRef ref = (DocumentRef) downloadStore.findByItemId(document.getId());
                            if (ref != null) {
                                return;
                            }

                            File file = null;
                            try {
                                file = new File(AppFiles.documentsDir(context, app), document.getDocumentPath());
                            } catch (IOException e) {
                                Toasts.showToast(context, localizer.getString("global.message.unable_to_allocate_space"));
                                return;
                            }

                            //is file exists open
                            if (file.exists()) {
                                //add to store since it's been downloaded
                                downloadStore.save(new DocumentRef(new JsonBuilder().put("document_id", document.getId()).build()));
                                downloadButton.setImageBitmap(downloadedIcon);
                                Toasts.showAltToast(context, localizer.getString("document.message.document_downloaded"));
                            } else {
                                progressBar.setVisibility(View.VISIBLE);
                                final File target = file;
                                RequestFactory.of(context, app, null).load(document.getDocumentUrl())
                                        .progressBar(progressBar)
                                        .progress(new ProgressCallback() {
                                            @Override
                                            public void onProgress(long downloaded, long total) {
                                                System.out.println(downloaded + "/" + total);
                                            }
                                        })
                                        .write(file)
                                        .setCallback(new com.koushikdutta.async.future.FutureCallback<File>() {
                                            @Override
                                            public void onCompleted(Exception e, File file) {
                                                // The progress bar hides on both outcomes. On error
                                                // the partial file is deleted and the exception only
                                                // logged, with no toast shown.
                                                progressBar.setVisibility(View.GONE);
                                                if (e != null) {
                                                    target.delete();
                                                    Crashlytics.logException(e);
                                                    return;
                                                }
                                                // The reference is saved only after the write
                                                // finishes without error, so bind shows the
                                                // downloaded icon only for completed downloads.
                                                downloadStore.save(new DocumentRef(new JsonBuilder().put("document_id", document.getId()).build()));
                                                downloadButton.setImageBitmap(downloadedIcon);
                                                Toasts.showAltToast(context, localizer.getString("document.message.document_downloaded"));
                                            }
                                        });
                            }
                        }
                    });
                }
            });
            applyTheme();
        }

        /**
         * Records the view before launching, so the entry is written even when no PDF viewer
         * exists. The intent pairs a file URI with the PDF MIME type, and FLAG_ACTIVITY_NO_HISTORY
         * keeps the viewer out of the back stack once the user leaves it.
         */
        private void openPdf(File file) {
            recordUserDocument();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            try
            {
                context.startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                Toasts.showToast(context, localizer.getString("document.message.install_pdf_viewer"));
                openPlayStore();
                // user does not have a pdf viewer installed
            }
        }

        /**
         * Runs only for logged-in users and writes at most one entry per document. An existing
         * entry for the item id is left as is, so repeated opens add no duplicates.
         */
        private void recordUserDocument() {
            LoginGuard.runIfLoggedIn(context, app, new Action() {
                @Override
                public void execute() {
                    UserDocumentStore userStore = new UserDocumentStore(context, featureId, app);

                    UserItem userItem = (UserItem) userStore.findByItemId(document.getId());
                    if (userItem == null) {
                        JSONObject jsonObject = new JsonBuilder()
                                .put("user_id", AppPreferences.getAttendeeIdentity(context, app))
                                .put("item_id", document.getId())
                                .build();
                        userItem = new UserItem(jsonObject);
                        userStore.save(userItem);
                    }
                }
            });
        }

        public void applyTheme() {
            theme.applyCardAndTexts(container, Arrays.asList(titleView), new ArrayList<TextView>());
            // Both gradient stops use the same colour, so the download card gets a flat fill in
            // that theme colour.
            GradientDrawable downloadButtonBg = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[]{theme.fallbackColor5(), theme.fallbackColor5()});
            downloadCard.setBackground(downloadButtonBg);
        }

        /**
         * Resets per-row state because holders are recycled: the progress bar is hidden, and the
         * download card, icon and cover are reassigned for the new document.
         */
        public void bind(final Document document) {
            this.document = document;
            titleView.setText(document.getTitle());
            progressBar.setVisibility(View.GONE);
            if (document.canDownload()) {
                downloadCard.setVisibility(View.VISIBLE);
                // The icon reflects the download store, looked up by document id, only when a user
                // is logged in.
                LoginGuard.runIfLoggedIn(context, app, new Action() {
                    @Override
                    public void execute() {
                        DocumentRef ref = (DocumentRef) downloadStore.findByItemId(document.getId());
                        if (ref != null) {
                            downloadButton.setImageBitmap(downloadedIcon);
                        } else {
                            downloadButton.setImageBitmap(downloadIcon);
                        }
                    }
                });
            } else {
                downloadCard.setVisibility(View.GONE);
            }
            if (document.hasCover()) {
                coverImage.setCover(document.getCover());
            } else {
                // Documents without a cover show a fixed PDF placeholder image.
                coverImage.setImageResource(R.drawable.pdf_placeholder);
            }
        }
    }
}
