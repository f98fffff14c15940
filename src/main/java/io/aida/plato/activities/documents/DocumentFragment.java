/*
 * Fetches one document by id, downloads its PDF, hands it to an external viewer, and then closes
 * the hosting activity. bindContent starts fetchDocument, which asks DocumentService for the
 * document JSON, parses it into a Document, and calls downloadPdf. The download writes into a
 * freshly cleared temp directory; on success, openPdf logs the access and launches the viewer. The
 * loading, retry and download-progress overlays are switched so that showLoading, showError and
 * downloadPdf each leave exactly one visible, and the retry button restarts the whole chain. The
 * feature id may be filled in lazily by logAccess when none was passed.
 */
package io.aida.plato.activities.documents;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.aida.plato.model.Document;
import io.aida.plato.model.Feature;
import io.aida.plato.model.UserItem;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.AppPreferences;
import io.aida.plato.data.DocumentService;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.UserDocumentStore;
import io.aida.plato.util.Action;
import io.aida.plato.util.AppFiles;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONObject;

public class DocumentFragment extends StarterFragment {

    private String itemId;

    /**
     * Replaced on each successful fetch; downloadPdf reads its URL.
     */
    public Document document;

    private ProgressBar progressBar;

    private DocumentService documentLoader;

    protected View retryOverlay;
    protected View progressOverlay;
    protected View loadingOverlay;
    private View loadingContainer;
    private TextView loadingText;

    protected Button retryButton;
    protected StringResolver strings;
    private View retryContainer;

    private TextView retryText;
    private View progressContainer;
    private TextView progressText;
    private ProgressWheel progressWheel;
    /**
     * Taken from the "feature_id" argument; logAccess may replace a blank value with the id of the
     * organisation's Documents feature.
     */
    private String featureId;

    @Override
    public void onCreate(Bundle onSavedInstance) {
        super.onCreate(onSavedInstance);

        Bundle args = getArguments();
        itemId = args.getString("item_id");
        featureId = args.getString("feature_id");
        documentLoader = new DocumentService(getActivity(), level);
        strings = new StringResolver(getActivity(), level);
    }

    @Override
    public void setupViews() {
        progressBar = (ProgressBar) getView().findViewById(R.id.progress);

        loadingOverlay = getView().findViewById(R.id.loading_overlay);
        loadingContainer = getView().findViewById(R.id.loading_container);
        loadingText = (TextView)getView().findViewById(R.id.loading_text);

        retryOverlay = getView().findViewById(R.id.retry_overlay);
        retryContainer = getView().findViewById(R.id.retry_container);
        retryText = (TextView)getView().findViewById(R.id.retry_text);
        retryButton = (Button)getView().findViewById(R.id.retry);

        progressOverlay = getView().findViewById(R.id.progress_overlay);
        progressContainer = getView().findViewById(R.id.preogress_container);
        progressText = (TextView)getView().findViewById(R.id.progress_text);
        progressWheel = (ProgressWheel)getView().findViewById(R.id.progress_wheel);
    }

    @Override
    public void setupData() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the full fetch, not just the download.
                fetchDocument();
            }
        });
    }

    protected void fetchDocument() {
        showLoading();

        documentLoader.fetch(itemId, new ResultCallback<String>() {
            @Override
            public void onResult(boolean success, String result) {
                // A failure while attached and any result after detaching both go to showError,
                // which does nothing once the fragment is detached.
                if (success && isAttached()) {
                    document = new Document(JsonParser.parse(result));

                    try {
                        downloadPdf();
                    } catch (IOException e) {
                        showError();
                    }
                } else {
                    showError();
                }
            }
        });
    }

    /**
     * This and the other overlay switches check isAttached first because they are called from
     * asynchronous callbacks.
     */
    private void showLoading() {
        if (isAttached()) {
            progressOverlay.setVisibility(View.GONE);
            retryOverlay.setVisibility(View.GONE);
            loadingOverlay.setVisibility(View.VISIBLE);

            progressWheel.spin();
        }
    }

    private void showError() {
        if (isAttached()) {
            Toasts.showToast(getActivity(), strings.getString("document.message.loading_failed"));
            progressOverlay.setVisibility(View.GONE);
            loadingOverlay.setVisibility(View.GONE);
            retryOverlay.setVisibility(View.VISIBLE);
        }
    }


    private void downloadPdf() throws IOException {
        if (isAttached()) {
            // The temp directory is cleared before each download, so files from earlier downloads
            // are removed before a new UUID-named file is written.
            AppFiles.clearTempDir(getActivity(), level);

            progressOverlay.setVisibility(View.VISIBLE);
            retryOverlay.setVisibility(View.GONE);
            loadingOverlay.setVisibility(View.GONE);


            Ion.with(this).load(document.getDocumentUrl()).progressBar(progressBar).progress(new ProgressCallback() {
                @Override
                public void onProgress(long downloaded, long total) {
                    System.out.println("" + downloaded + "/" + total);
                }
            }).write(new File(AppFiles.tempDir(getActivity(), level), UUID.randomUUID().toString())).setCallback(new FutureCallback<File>() {
                @Override
                public void onCompleted(Exception e, File result) {
                    if (isAttached()) {
                        // Either an exception or a missing file counts as failure and shows the
                        // retry overlay instead of opening anything.
                        if (e != null || result == null) {
                            showError();
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        openPdf(result);
                        // The activity is finished right after openPdf returns, including when
                        // openPdf only showed the "install PDF viewer" toast.
                        getActivity().finish();
                    }
                }
            });
        }
    }

    private void openPdf(File file) {
        try {
            // logAccess runs before startActivity, so the access is recorded even when no PDF
            // viewer is installed.
            logAccess();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toasts.showToast(getActivity(), strings.getString("document.message.install_pdf_viewer"));
        }
    }

    private void logAccess() {
        // The logging only runs for a logged-in user, as decided by LoginGuard.
        LoginGuard.runIfLoggedIn(getActivity(), level, new Action() {
            @Override
            public void execute() {
                if (StringUtils.isBlank(featureId)) {
                    OrganisationService service = new OrganisationService(getActivity(), level);

                    // With no feature id passed in, the current organisation's feature of type
                    // "Documents" is used; if there is none, nothing is logged.
                    final Feature feature = service.current().getFeatureByType("Documents");
                    if (feature != null) {
                        featureId = feature.getId();
                    }
                }

                if (StringUtils.isNotBlank(featureId)) {
                    UserDocumentStore store = new UserDocumentStore(getActivity(), featureId, level);
                    UserItem existingItem = (UserItem)store.findByItemId(itemId);

                    // Only the first access per item is saved; a record already stored for this
                    // itemId prevents a duplicate.
                    if (existingItem == null) {
                        //not yet accessed, get user and log accesses.
                        JSONObject record = new JsonBuilder()
                                .put("user_id", AppPreferences.getAttendeeIdentity(getActivity(), level))
                                .put("item_id", itemId)
                                .build();

                        // The saved record holds only the attendee identity and the item id.
                        UserItem userItem = new UserItem(record);
                        store.save(userItem);
                    }
                }
            }
        });
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
        palette.applySecondaryButtons(Arrays.asList(retryButton));
        // Each card is styled together with its text views; the second text list is left empty for
        // these cards.
        palette.applyCardAndTexts(retryContainer, Arrays.asList(retryText), new ArrayList<TextView>());
        palette.applyCardAndTexts(progressContainer, Arrays.asList(progressText), new ArrayList<TextView>());
        palette.applyCardAndTexts(loadingContainer, Arrays.asList(loadingText), new ArrayList<TextView>());

        // The wheel takes the on-card text colour so it matches the loading card's text.
        progressWheel.setBarColor(palette.textOnCardColor());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.document;
    }

    @Override
    protected void bindContent() {
        fetchDocument();
        // hideProgress runs at once rather than after the fetch; from then on the fragment's own
        // overlays show the loading state.
        hideProgress();
    }
}
