/*
 * Checks polls, quizzes, assessments, surveys, lessons and presentations through scripted runs,
 * then reads back what the backend stored through held. offline and online switch the network, so
 * an answer submitted offline is checked only after online has let it be sent. The schedule
 * helpers open a presentation, set its date and time, and confirm; L6 and L7 build on them for the
 * slides and the reminder.
 */
package io.aida.plato.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import io.aida.plato.JobTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The poll, quiz, assessment, survey, lesson and presentation jobs (L1-L7). */
public class LJobsTest extends JobTestCase {

  @Test
  public void L1_aVoteIsCountedAndAClosedPollShowsItsResults() throws Exception {
    // Tapping an option casts the vote at once.
    String voted = tab("Polls", "tap \"Which track are you most looking forward to?\"", "tap \"Compilers\"");
    assertTrue(voted, voted.contains("snackbar_text: Thanks for voting."));
    String answers = held("feature_selections/polls/polls/p-topics/poll_answers");
    // The stored answer carries the option, a device id and the user.
    assertTrue(answers, answers.contains("\"poll_option_id\":\"o-1\",\"device_id\"") && answers.contains("\"user_id\":\"u-ada\""));
    String list = run("back");
    assertTrue(list, list.contains("question: Which track are you most looking forward to?\n  option_text1: Compilers\n  option_text2: Engines\n  status: Answered"));
    // A closed poll shows shares rounded to one decimal, so two thirds reads 66.7% and one third
    // 33.3%.
    assertTrue(list, list.contains("option_text1: London\n  percentage_text1: 66.7%\n  option_text2: Paris\n  percentage_text2: 33.3%"));
  }

  @Test
  public void L2_aQuizScoredOnTheDeviceAndItsAttemptSent() throws Exception {
    // Answers two questions, one per screen, before the submit that follows.
    tab("Quizzes", "tap \"History of computing\"", "tap start_quiz", "tap \"Ada Lovelace\"", "tap quiz_next", "tap \"ENIAC\"", "tap quiz_next");
    String result = run("tap \"Submit\"");
    // One of the two answers earns its points, giving 10 out of 20.
    assertTrue(result, result.contains("quiz_result_score: Your score: 10 / 20"));
    JSONObject attempt = new JSONArray(held("feature_selections/quizzes/quizzes/qz-history/quiz_results")).getJSONObject(0);
    // quiz_answers maps each question id to an array of the chosen option ids.
    assertEquals("qo-eniac", attempt.getJSONObject("quiz_answers").getJSONArray("qq-engine").get(0));
    String mine = run("back", "tap \"My quizzes\"");
    // Only the text after the last tap is checked, so the quiz list higher up cannot match.
    assertTrue(mine, mine.substring(mine.lastIndexOf("> tap")).contains("source_name: History of computing"));
  }

  @Test
  public void L3_anAssessmentTakenScoredAndSent() throws Exception {
    // Going back and forward once checks that the answers survive navigation. The text answer is
    // typed last, and the attempt is submitted while offline.
    String done = tab("Assessments", "tap \"Programming basics\"", "tap \"while\"", "tap next_container", "tap \"int\"", "tap \"boolean\"",
        "tap next_container", "tap previous_container", "tap next_container", "type answer_edit To think.", "tap next_container", "offline", "tap \"Submit\"");
    // The score shows at once, even though the result is still unsent.
    assertTrue(done, done.contains("status: Completed\n  score: Score: 2/3"));
    // taken offline: sent when the network is back
    run("online");
    JSONObject attempt = new JSONArray(held("feature_selections/assessments/assessments/as-basics/assessment_results")).getJSONObject(0);
    assertTrue(attempt.toString(), attempt.toString().contains("To think."));
  }

  @Test
  public void L4_surveysOfBothLayoutsAnsweredAndSent() throws Exception {
    // Granting the permission starts the audio download, which its toast confirms.
    String list = tab("Surveys", "allow");
    assertTrue(list, list.contains("(toast) Finished downloading all audio files"));
    // The survey is submitted offline and the network is restored, so the result is sent late.
    String done = run("tap \"How was day one?\"", "tap \"A short history of compilers\"", "tap \"Type systems\"", "offline", "tap submit", "online");
    assertTrue(done, done.contains("title: How was day one?\n  time: 1 year ago"));
    String answers = held("feature_selections/surveys/surveys/sv-day/survey_results");
    assertTrue(answers, answers.contains("so-compilers") && answers.contains("so-types"));
    run("tap \"Feedback\"", "tap \"The venue\"", "tap \"Good\"", "tap next_container", "type answer_edit Bigger rooms.", "tap next_container", "tap \"Submit\"");
    String anonymous = held("feature_selections/feedback/surveys/sv-venue/survey_results");
    // Each question maps to its answers: the choice question has an empty answer_text and the
    // option list, and the text question holds the typed text.
    assertTrue(anonymous, anonymous.contains("\"vq-room\":{\"answer_text\":\"\",\"options\":[\"vo-good\"]},\"vq-say\":{\"answer_text\":\"Bigger rooms.\""));
  }

  @Test
  public void L5_aLessonListsItsItemsAndTheirCompletion() throws Exception {
    String module = tab("Lessons", "tap \"Getting started\"", "swipe list up");
    // The module lists each item under its heading, in order.
    assertTrue(module, module.contains("heading: Presentation\n  author_image: [tap]\n  author_name: Grace Hopper\n  slide_count: 2 slides\n  title: Welcome to the course\n  description: What the course holds.\n  like: [tap]\n  comment: [tap]\n  heading: Assessment\n  title: Check yourself\n  heading: Survey\n  title: Rate the course"));
    String done = run("tap \"Check yourself\"", "tap \"A compiler\"", "tap next_container", "tap \"Submit\"");
    assertTrue(done, done.contains("title: Check yourself\n  status: Completed\n  score: Score: 1/1"));
  }

  private String schedule() throws Exception {
    // L6 uses this fixed day, while L7 passes its own.
    return schedule("2026-12-15");
  }

  private String schedule(String day) throws Exception {
    // Picks the date and confirms it with button1, then sets the time. The returned run's button1
    // confirms the time and saves it.
    tab("Presentations", "tap \"Engines in three slides\"", "tap schedule_presentation_card", "set datePicker " + day, "tap button1", "set timePicker 14:30");
    return run("tap button1");
  }

  @Test
  public void L6_aPresentationAddedToTheCalendarAndItsSlidesShown() throws Exception {
    String scheduled = schedule();
    // The saved time shows in 12-hour form, so 14:30 reads 02:30 PM.
    assertTrue(scheduled, scheduled.contains("schedule_presentation: Scheduled for 15 Dec, 02:30 PM"));
    JSONObject schedule = new JSONArray(held("feature_selections/presentations/presentations/pr-engines/schedule")).getJSONObject(0);
    assertEquals("u-ada", schedule.getString("user_id"));
    // Starts the slides, moves to the next one and waits 60 before checking the screen that
    // follows.
    String slides = run("tap start_container", "tap next", "wait 60");
    assertTrue(slides, after(slides, "wait 60").contains("title: Today"));
  }

  @Test
  public void L7_theReminderOfAScheduledPresentationFiresBeforeItStarts() throws Exception {
    // scheduled for tomorrow: a fixed day would pass and fire its reminder at once
    schedule(java.time.LocalDate.now().plusDays(1).toString());
    // The long wait lets the clock pass the reminder, which the message places 30 minutes before
    // the start.
    String reminder = run("wait 400000");
    assertTrue(reminder, reminder.contains("(notification) Workout Reminder: Engines in three slides starts in 30 minutes."));
  }
}
