/*
 * Checks challenges and games: a challenge's tasks of each type done as a person would do them,
 * picture puzzles, the spin wheel with its lead form, and the leaderboards. Each test opens a tab
 * through tab and drives the screens with command lines. The answers, results and leads the app
 * sends are then read back from the backend through held. K2 chains all five task types in one
 * session, so each block starts where the previous back left off.
 */
package io.aida.plato.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import io.aida.plato.JobTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The challenge and game jobs (K1-K5): challenges and their tasks of each type, picture puzzles, the spin wheel, leaderboards. */
public class KJobsTest extends JobTestCase {

  /**
   * Builds the backend path of one task's answers within the c-explorer challenge from the task
   * id.
   */
  private String task(String task) {
    return "feature_selections/challenges/challenges/c-explorer/challenge_tasks/" + task + "/challenge_task_answers";
  }

  @Test
  public void K1_aChallengeListsItsTasksWithTheNextOneOpen() throws Exception {
    String tasks = tab("Challenges", "tap \"Conference explorer\"");
    // Only the last screen is checked. The later task stays hidden, and no points show until a
    // task is done.
    String shown = tasks.substring(tasks.lastIndexOf("== "));
    assertTrue(shown, shown.contains("title: Conference explorer\n  task_title: Selfie at the booth"));
    assertFalse(shown, shown.contains("Check in at the main hall") || shown.contains("points:"));
  }

  @Test
  public void K2_eachTaskTypeDoneAsAPersonDoesItEarnsItsPoints() throws Exception {
    String camera = tab("Challenges", "tap \"Conference explorer\"", "tap \"Selfie at the booth\"", "tap start", "allow",
        "picture stubs/io/aida/plato/backend/files/picture.png", "tap menu_crop");
    // The capture intent leaves the app. After cropping, the screen ends on the submit button.
    assertTrue(camera, camera.contains("(outside the app: android.media.action.IMAGE_CAPTURE)") && camera.endsWith("submit: Submit\n"));
    String photo = run("tap submit");
    assertTrue(photo, photo.contains("points: 10 points\n  photo_title: Selfie at the booth"));
    // The first position is too far away to check in, so the button stays disabled.
    String far = run("back", "tap \"Check in at the main hall\"", "tap start", "allow", "location 51.519 -0.1270", "tap check_in");
    assertTrue(far, far.contains("(check_in is disabled)"));
    // The second position is near enough, and the screen reports the distance left.
    String gps = run("location 51.5075 -0.1270");
    assertTrue(gps, gps.contains("distance: 53.27 metres away"));
    // Finishes the check-in, answers both trivia questions one per screen, submits them, then
    // opens the code task.
    run("tap check_in", "back", "tap \"Compiler trivia\"", "tap start", "tap \"Grace Hopper\"", "tap next_container", "tap \"COBOL\"",
        "tap next_container", "tap \"Submit\"", "back", "tap \"Find the code\"", "tap start");
    // A wrong code gets a toast and leaves the task open; the right code follows in the next run.
    String wrong = run("scan PLATO-DESK-1");
    assertTrue(wrong, wrong.contains("(toast) Not the correct code"));
    // The logo puzzle is solved with two taps, stored as one move.
    run("scan PLATO-DESK-7", "back", "tap \"Logo puzzle\"", "tap start", "tap text", "tap text:2");
    String list = run("back", "back");
    // After all five tasks, each row shows its points in list order: 10, 20, 15, 15 and 25.
    assertTrue(list, list.contains("task_title: Selfie at the booth\n  points: 10 points\n  task_title: Check in at the main hall\n  points: 20 points\n"
        + "  task_title: Compiler trivia\n  points: 15 points\n  task_title: Find the code\n  points: 15 points\n  task_title: Logo puzzle\n  points: 25 points"));
    // The selfie answer holds the path of an uploaded file.
    assertTrue(held(task("t-selfie")), held(task("t-selfie")).contains("/files/"));
    String quiz = new JSONArray(held(task("t-trivia"))).getJSONObject(0).getJSONObject("challenge_task_answers").toString();
    // The quiz answer maps the question id q-a0 to the chosen option ids.
    assertTrue(quiz, quiz.contains("\"q-a0\":{") && quiz.contains("\"o-grace\"") && quiz.contains("\"o-cobol\""));
    assertEquals(1, new JSONArray(held(task("t-logo"))).getJSONObject(0).getInt("moves"));
    // The check-in and the code task each store exactly one answer.
    assertEquals(1, new JSONArray(held(task("t-hall"))).length());
    assertEquals(1, new JSONArray(held(task("t-desk"))).length());
  }

  @Test
  public void K3_aPicturePuzzleSolvedByMovingItsPieces() throws Exception {
    // The stored result keeps moves as the string "1", so it is read with getString.
    String solved = tab("Puzzles", "tap \"The Analytical Engine\"", "tap text", "tap text", "tap text", "tap text:3");
    assertTrue(solved, solved.contains("win_text: You solved it!"));
    String list = run("back");
    assertTrue(list, list.contains("title: The Analytical Engine\n  status: Completed"));
    JSONObject result = new JSONArray(held("feature_selections/puzzles/puzzles/pz-engine/puzzle_results")).getJSONObject(0);
    assertEquals("1", result.getString("moves"));
  }

  @Test
  public void K4_theWheelSpunByASwipeThenTheLeadSaved() throws Exception {
    // The swipe spins the wheel. Waiting 6 lets it stop, so the replay and done buttons show.
    String spun = tab("Spin the wheel", "tap play", "swipe wheel right", "wait 6");
    assertTrue(spun, spun.contains("replay: [tap]\n  done: [tap]"));
    // Submitting the empty lead form is refused.
    String empty = run("tap done", "tap submit");
    assertTrue(empty, empty.contains("(toast) Please fill in the required fields."));
    String saved = run("type first_name_edit Ada", "type last_name_edit Lovelace", "type email_edit ada@example.org", "type phone_edit +15550100", "tap submit");
    assertTrue(saved, saved.contains("(toast) Saved."));
    JSONObject lead = new JSONArray(held("feature_selections/spinwheel/spinwheels/leads")).getJSONObject(0);
    assertEquals("ada@example.org", lead.getString("email"));
    // The lead is tagged with the item id spinwheel.
    assertEquals("spinwheel", lead.getString("item_id"));
  }

  @Test
  public void K5_leaderboardsRankByPointsMonthlyPointsAndTeams() throws Exception {
    String teams = tab("Leaderboard");
    // The opening tab ranks teams by points. The other two tabs rank people over all time and by
    // month, each with a standing title.
    assertTrue(teams, teams.contains("rank: 1\n  name: Red team\n  points: 170\n  rank: 2\n  name: Attendees\n  points: 120\n  rank: 3\n  name: Blue team\n  points: 80"));
    String allTime = run("tap \"All time\"");
    assertTrue(allTime, allTime.contains("rank: 2\n  name: Alan\n  standing_title: Gold\n  points: 120\n  rank: 3\n  name: Barbara\n  standing_title: Silver\n  points: 80"));
    String monthly = run("tap \"Monthly\"");
    assertTrue(monthly, monthly.contains("rank: 1\n  name: Edsger\n  standing_title: Bronze\n  points: 70\n  rank: 2\n  name: Barbara\n  standing_title: Silver\n  points: 60"));
  }
}
