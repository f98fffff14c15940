/*
 * Finds one document inside a catalogue feature and downloads its PDF for an external viewer.
 * bindContent reads the catalogue through loadAsync and looks the document up by the inherited
 * itemId2. If the document is found, the download starts; otherwise control falls back to reload,
 * which fetches through loadAll and calls bindContent again once the document is present. reload
 * drives the inherited loading and retry overlays, and the downloaded file is opened only if the
 * download finished without error while the fragment is still attached.
 */
package io.aida.plato.activities.documents;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import io.aida.plato.model.Document;
import io.aida.plato.model.DocumentGroup;
import io.aida.plato.model.DocumentList;
import io.aida.plato.model.ItemList;
import io.aida.plato.activities.base.ItemFragment;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.CatalogueRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.AppFiles;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class DocumentFileFragment extends ItemFragment {

    private CatalogueRepository loader;

    /**
     * Public and kept between binds: if a later bind finds no group, the value from an earlier
     * bind stays.
     */
    public Document document;

    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // featureId2 and level are read only after super.onCreate has run.
        loader = new CatalogueRepository(getActivity(), featureId2, level);
    }

    @Override
    protected void onProgressHidden() {
        super.onProgressHidden();
    }

    @Override
    public void setupViews() {
        progressBar = (ProgressBar) getView().findViewById(R.id.progress);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.document;
    }

    @Override
    public void setupData() {


    }

    @Override
    protected void reload(final boolean allowStaleAsPrimary) {
        // The retry overlay is hidden and the spinner shown before the request, so only the
        // loading overlay is visible while it runs.
        retryOverlay.setVisibility(View.GONE);
        loadingOverlay.setVisibility(View.VISIBLE);
        progressWheel2.spin();
        loader.loadAll(new ResultCallback<ItemList>() {
            @Override
            public void onResult(boolean success, ItemList result) {
                // All three conditions must hold: a successful load, a single group, and that
                // group containing itemId2; anything else shows the retry overlay if the fragment
                // is still attached.
                if (success && result.getOnlyItem() != null && result.getOnlyItem().getDocs().findById(itemId2) != null) {
                    bindContent();
                } else if (isAttached()) {
                    loadingOverlay.setVisibility(View.GONE);
                    retryOverlay.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void downloadPdf() throws IOException {
        if (isAttached()) {
           // Ion streams the file into the temp directory under a random UUID name, so repeated
           // downloads never share a file; the progress bar is updated as bytes arrive.
           Ion.with(this).load(document.getDocumentUrl()).progressBar(progressBar).progress(new ProgressCallback() {
                @Override
                public void onProgress(long downloaded, long total) {
                    // Prints byte progress in the form "4096/20480".
                    System.out.println("" + downloaded + "/" + total);
                }
            }).write(new File(AppFiles.tempDir(getActivity(), level), UUID.randomUUID().toString()))
                    .setCallback(new FutureCallback<File>() {
                @Override
                public void onCompleted(Exception e, File result) {
                    if (isAttached()) {
                        progressBar.setVisibility(View.GONE);
                        // A failed download only hides the progress bar; no retry or error overlay
                        // is shown here.
                        if (e == null && result != null) {
                            openPdf(result);
                        }
                    }
                }
            });
        }
    }

    private void openPdf(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    @Override
    public void refresh() {
        super.refresh();
        palette.applyGradient(getView());
    }

    @Override
    protected void bindContent() {
        loader.loadAsync(new ActivityBoundCallback<ItemList>(this) {
            @Override
            public void onResult(boolean success, ItemList result) {
                DocumentGroup documentGroup = result.getOnlyItem();
                if (documentGroup != null) {
                    DocumentList documents = documentGroup.getDocs();
                    document = documents.findById(itemId2);
                }

                // A missing document sends control back through reload(true), which calls
                // bindContent again only after loadAll finds the item.
                if (document == null) {
                    reload(true);
                } else {
                    try {
                        downloadPdf();
                    } catch (IOException e) {
                        // An IOException is only printed; hideProgress still runs below.
                        e.printStackTrace();
                    }
                }

                hideProgress();
            }
        });
    }
}
