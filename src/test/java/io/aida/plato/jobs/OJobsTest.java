/*
 * Checks the documents feature: the catalogue downloads a file and opens it through a VIEW intent
 * outside the app, and pushes naming a document open it as a catalogue item or directly by id.
 * Results are read from printed output, where the OPENED prefix marks a hand-off to another app,
 * and from the local document stores, which must hold the opened item afterwards. A document id
 * the catalogue lacks must not open anything and must offer Retry.
 */
package io.aida.plato.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.aida.plato.AppConfig;
import io.aida.plato.JobTestCase;
import io.aida.plato.repository2.DocumentDownloadStore;
import io.aida.plato.repository2.UserDocumentStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Documents (O1-O3): the catalogue, one of its documents from a push, a document by its id from a push of kind d. */
public class OJobsTest extends JobTestCase {

  private static final String ORG = "7e126afa-eaa4-4704-a548-27214c9b5466";
  /**
   * Start of the line printed when an intent leaves the app; assertions pair it with the expected
   * file path and MIME type.
   */
  private static final String OPENED = "(outside the app: android.intent.action.VIEW file:";

  private String signIn(String... lines) throws Exception {
    run("type email ada@example.org", "type pin 1234", "tap login", "tap next_container");
    return run(lines);
  }

  /**
   * Builds a push action line in which only link_url varies; a p link with a feature path opens
   * FeatureItemModalActivity, and a d link with a bare id opens DocumentDirectModalActivity.
   */
  private static String push(String link) {
    return "push {\"title\": \"Documents\", \"message\": \"A document for you.\", \"link_url\": \"" + link + "\", \"notification_id\": \"n-doc\"}";
  }

  @Test
  public void O1_theCatalogueDownloadsADocumentAndOpensItOutsideTheApp() throws Exception {
    String catalogue = signIn("tap \"Documents\"");
    assertTrue(catalogue, catalogue.contains("title: Programme") && catalogue.contains("title: Floor plan"));
    // the floor plan may not be downloaded: one download button
    String shown = catalogue.substring(catalogue.lastIndexOf("> tap"));
    assertEquals(shown, shown.indexOf("download: [tap]"), shown.lastIndexOf("download: [tap]"));
    String downloaded = run("tap download");
    assertTrue(downloaded, downloaded.contains("(toast) Document downloaded."));
    String opened = run("tap \"Programme\"");
    assertTrue(opened, opened.contains(OPENED) && opened.contains("/documents/documents_programme.pdf application/pdf)"));
    Context context = RuntimeEnvironment.getApplication();
    // A download must leave a record under the document's item id in both the download store and
    // the user-document store.
    assertNotNull(new DocumentDownloadStore(context, "documents", AppConfig.INSTANCE.getDefaultLevel()).findByItemId("doc-programme"));
    assertNotNull(new UserDocumentStore(context, "documents", AppConfig.INSTANCE.getDefaultLevel()).findByItemId("doc-programme"));
  }

  @Test
  public void O2_aPushOpensADocumentOfTheCatalogue_anUnknownOneOffersRetry() throws Exception {
    String opened = signIn(push("p" + ORG + "://documents/doc-floor"), "tap \"Show\"");
    assertTrue(opened, opened.contains("== io.aida.plato.activities.navigation.FeatureItemModalActivity") && opened.contains(OPENED));
    String unknown = run(push("p" + ORG + "://documents/doc-gone"), "tap \"Show\"");
    // Only the output after the last tap is checked, so the earlier successful open cannot fail
    // this negative assertion.
    assertFalse(unknown, unknown.substring(unknown.lastIndexOf("> tap")).contains(OPENED));
    assertTrue(unknown, unknown.contains("retry: Retry"));
  }

  @Test
  public void O3_aPushOfKindDOpensTheDocumentByItsId_anUnknownOneSaysSo() throws Exception {
    String opened = signIn(push("d" + ORG + "://doc-floor"), "tap \"Show\"");
    assertTrue(opened, opened.contains("== io.aida.plato.activities.documents.DocumentDirectModalActivity") && opened.contains(OPENED));
    assertNotNull(new UserDocumentStore(RuntimeEnvironment.getApplication(), "documents", AppConfig.INSTANCE.getDefaultLevel()).findByItemId("doc-floor"));
    String unknown = run(push("d" + ORG + "://doc-gone"), "tap \"Show\"");
    assertTrue(unknown, unknown.contains("(toast) The document could not be loaded. Please try again.") && unknown.contains("retry: Retry"));
  }
}
