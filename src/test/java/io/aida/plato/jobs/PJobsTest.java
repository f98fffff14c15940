/*
 * Exercises the marketplace overlay: browsing categories, searching companies and finding them on
 * the map, a company's page with favourites and ratings, messages in and out, and editing one's
 * own companies. Every test signs in first. shown then cuts each run's output to its last printed
 * screen, so assertions see only the screen a step ended on. Backend effects such as favourites,
 * gallery items and documents are checked by parsing what held returns for a path.
 */
package io.aida.plato.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;

import io.aida.plato.JobTestCase;

/** Marketplace: home, categories, search and map, a company, its ratings and messages, my companies, favourites. */
public class PJobsTest extends JobTestCase {

  @Override
  protected String overlay() {
    return "marketplace";
  }

  private String signIn() throws Exception {
    return run("type email ada@example.org", "type pin 1234", "tap login", "tap next_container");
  }

  // the last screen printed
  private static String shown(String screens) {
    // Keeps everything from the last "== " header, where a printed screen starts; with no header,
    // lastIndexOf gives -1 and substring throws StringIndexOutOfBoundsException.
    return screens.substring(screens.lastIndexOf("== "));
  }

  private String openCompany(String name) throws Exception {
    // Reaches a company through the search screen by its listed name and returns the output of
    // both steps.
    return run("tap search", "tap \"" + name + "\"");
  }

  @Test
  public void P1_marketplaceHomeShowsTheCategories() throws Exception {
    String home = shown(signIn());
    assertTrue(home, home.contains("name: Technology") && home.contains("name: Food and drink") && home.contains("view_all_categories"));
  }

  @Test
  public void P2_aCategoryListsItsCompaniesSearchedByName() throws Exception {
    signIn();
    String categories = shown(run("tap view_all_categories"));
    assertTrue(categories, categories.contains("name: Printing"));
    String technology = shown(run("tap \"Technology\""));
    // The category must list only its own companies; a company from another category must be
    // absent.
    assertTrue(technology, technology.contains("name: Analytical Engines Ltd") && technology.contains("name: Difference Press"));
    assertFalse(technology, technology.contains("Babbage Bakery"));
    // Typing into text filters the category's list by name, so a partial name keeps one company
    // and drops the other.
    String found = shown(run("tap text", "type text Diff"));
    assertTrue(found, found.contains("name: Difference Press") && !found.contains("Analytical Engines Ltd"));
  }

  @Test
  public void P3_searchByNameAndOnTheMapOpensTheCompany() throws Exception {
    signIn();
    String found = shown(run("tap search", "tap text", "type text Bab"));
    assertTrue(found, found.contains("name: Babbage Bakery") && !found.contains("Difference Press"));
    // The device location is set before the map opens; the map's header counts the companies it
    // places, three here.
    String map = shown(run("location 51.5 -0.12", "tap map_btn"));
    assertTrue(map, map.contains("location_name: 3 companies") && map.contains("-: Difference Press"));
    String company = shown(run("tap \"Difference Press\""));
    assertTrue(company, company.contains("CompanyModalActivity") && company.contains("about: Printed tables, bound."));
  }

  @Test
  public void P4_companyDetailAndFavouriteToggle() throws Exception {
    signIn();
    String company = shown(openCompany("Analytical Engines Ltd"));
    assertTrue(company, company.contains("phone: +15550101") && company.contains("title: Catalogue") && company.contains("rating_detail_description: Based on 1 review"));
    // Favourite toggles: the first tap adds the company to the held list, and the second tap
    // empties the list again.
    assertTrue(run("tap favourite").contains("(toast) Marked as Favourite"));
    assertEquals("co-engines", new JSONArray(held("user_favourite_companies")).getJSONObject(0).getString("company_id"));
    assertTrue(run("tap favourite").contains("(toast) Removed from Favourites"));
    assertEquals(0, new JSONArray(held("user_favourite_companies")).length());
    // A document on the company page opens outside the app as a PDF.
    assertTrue(run("tap \"Catalogue\"").contains("documents_catalogue.pdf application/pdf)"));
  }

  @Test
  public void P5_aReviewRatesTheCompanysCategories() throws Exception {
    signIn();
    openCompany("Analytical Engines Ltd");
    String rating = shown(run("tap add_rating"));
    assertTrue(rating, rating.contains("-: Technology") && rating.contains("RatingBar"));
    // Adds a second review rated 2 to a company that had one review; the page must then show 3.0
    // from 2 reviews. With the 4.0 seen in P7, (4.0 + 2.0) / 2 = 3.0.
    String company = shown(run("set RatingBar 2", "type feedback_edit Slow but exact.", "tap rate"));
    assertTrue(company, company.contains("rating_detail_text: 3.0") && company.contains("Based on 2 reviews"));
    String reviews = shown(run("tap show_ratings"));
    assertTrue(reviews, reviews.contains("name: Ada Lovelace\n  rating_text: 2.0\n  feedback: Slow but exact."));
  }

  @Test
  public void P6_messagesInAndOutWithThreadAndReply() throws Exception {
    signIn();
    String in = shown(run("tap left", "tap in_requests_container"));
    assertTrue(in, in.contains("subject: Engine for the Navy") && !in.contains("Bread for the workshop"));
    // An empty reply is refused with a toast before anything is posted.
    assertTrue(run("tap \"Engine for the Navy\"", "enter comment_edit").contains("(toast) Please write a comment."));
    String thread = run("type comment_edit Here they are.", "enter comment_edit");
    assertTrue(thread, shown(thread).contains("top_description: Here they are.") && thread.contains("Comment posted."));
    // back leaves the thread first, so the side menu can be reopened on the outgoing list.
    String out = shown(run("back", "tap left", "tap out_requests_container"));
    assertTrue(out, out.contains("subject: Bread for the workshop") && !out.contains("Engine for the Navy"));
    openCompany("Difference Press");
    run("tap send", "tap new_message");
    // A subject alone is refused; the message body is required too.
    assertTrue(run("type subject Tables", "tap send").contains("(toast) Please write a comment."));
    String sent = shown(run("type message Print us a set of tables.", "tap send"));
    // After sending, the company messages screen must show the new message from the user to the
    // company under its subject.
    assertTrue(sent, sent.contains("CompanyMessagesModalActivity") && sent.contains("person: Ada Lovelace to Difference Press") && sent.contains("subject: Tables"));
  }

  @Test
  public void P7_myCompaniesCreateEditCategoriesImagesDocuments() throws Exception {
    signIn();
    run("tap left", "tap offerings_container", "tap create");
    // Saving an empty new company fails with a toast.
    assertTrue(run("tap save").contains("(toast) The post could not be saved."));
    // The location is set and tapped before name and description are typed; the list of own
    // companies then holds the new one and the existing one, but not a company owned by someone
    // else.
    String mine = shown(run("location 48.85 2.35", "tap location", "type name_edit Jacquard Looms", "type description_edit Cards that weave.", "tap save"));
    assertTrue(mine, mine.contains("name: Jacquard Looms") && mine.contains("name: Analytical Engines Ltd") && !mine.contains("Babbage Bakery"));
    run("tap \"Analytical Engines Ltd\"");
    // Each upload attaches a file from the test resources and must report Posted; the backend then
    // holds one gallery item and a document whose URL contains /documents/.
    assertTrue(run("tap add_image", "picture stubs/io/aida/plato/backend/files/picture.png").contains("(toast) Posted."));
    assertTrue(run("tap add_document", "picture stubs/io/aida/plato/backend/files/documents/catalogue.pdf").contains("(toast) Posted."));
    assertEquals(1, new JSONArray(held("companies/co-engines/company_gallery_items")).length());
    String document = new JSONArray(held("companies/co-engines/company_documents")).getJSONObject(0).getString("document_url");
    assertTrue(document, document.contains("/documents/"));
    String saved = shown(run("tap select_categories", "tap \"Printing\"", "tap apply", "tap save"));
    // Adding Printing keeps Technology: the saved company lists its 4.0 rating, then both
    // categories in that order.
    assertTrue(saved, saved.contains("name: Analytical Engines Ltd\n  rating_text: 4.0\n  name: Technology\n  name: Printing"));
  }

  @Test
  public void P8_favouritesListTheFavouredCompanies() throws Exception {
    signIn();
    openCompany("Babbage Bakery");
    // Two backs return from the company to the home screen before the side menu opens favourites.
    run("tap favourite", "back", "back");
    String favourites = shown(run("tap left", "tap favourites_container"));
    assertTrue(favourites, favourites.contains("name: Babbage Bakery") && !favourites.contains("Analytical Engines Ltd"));
    String company = shown(run("tap \"Babbage Bakery\""));
    assertTrue(company, company.contains("CompanyModalActivity") && company.contains("about: Bread by the dozen."));
  }
}
