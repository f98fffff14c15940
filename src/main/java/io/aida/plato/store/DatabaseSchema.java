package io.aida.plato.store;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the SQL statements that create and migrate the local tables.
 */
public class DatabaseSchema {

  // All basic tables for SqlLite
  private static List<String> baseTables = Arrays.asList(

    // Table to store users
    "CREATE TABLE users (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, user_id TEXT NOT NULL UNIQUE" +
    ",value TEXT NOT NULL)",

    // Table to store organisations
    "CREATE TABLE organisations (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, value TEXT NOT NULL" +
    ",domain_id TEXT,organisation_id INTEGER NOT NULL UNIQUE)",
    
    // Table to store organisation groups
    "CREATE TABLE organisation_connect_group_users (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, value TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,item_id TEXT NOT NULL,organisation_id INTEGER NOT NULL UNIQUE)",

    // Table to store organisation info features
    "CREATE TABLE organisation_infos (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store organisation connects
    "CREATE TABLE organisation_connects (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store organisation faqs
    "CREATE TABLE organisation_faqs (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store organisation web views
    "CREATE TABLE organisation_web_views (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store organisation Albums
    "CREATE TABLE organisation_albums (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store organisation Exhibitors
    "CREATE TABLE organisation_exhibitors (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store organisation Exhibitor categories
    "CREATE TABLE organisation_exhibitor_categories (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store organisation Posts
    "CREATE TABLE organisation_posts (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",value TEXT NOT NULL)",

    // Table to store organisation polls
    "CREATE TABLE organisation_polls (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store organisation Sessions
    "CREATE TABLE organisation_sessions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store organisation Events
    "CREATE TABLE organisation_events (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store organisation Blog categories
    "CREATE TABLE organisation_blog_categories (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store organisation Sponsor categories
    "CREATE TABLE organisation_sponsor_categories (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store organisation local user images
    "CREATE TABLE organisation_local_user_images (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",user_id TEXT NOT NULL,path TEXT NOT NULL,caption TEXT NOT NULL,identity TEXT NOT NULL,date TEXT NOT NULL,dirty TEXT NOT NULL)",

    // Table to store organisation-user-POLL_ANSWERS
    "CREATE TABLE organisation_user_poll_answers (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)",

    // Table to store organisation-user-SESSION-RATINGS
    "CREATE TABLE organisation_user_session_ratings (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)",

    // Table to store organisation SESSION QUESTIONS
    "CREATE TABLE organisation_session_questions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,item_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store organisation-user-SESSION-RSVPS
    "CREATE TABLE organisation_user_session_rsvps (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)",

    // Table to store organisation-user-SESSION-notes
    "CREATE TABLE organisation_user_session_notes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)",

    // Table to store organisation Timeline items
    "CREATE TABLE organisation_timeline_items (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store user post like events
    "CREATE TABLE organisation_user_post_likes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)"
  );

  /**
   * Every statement is a plain CREATE TABLE without IF NOT EXISTS, so running a group on a
   * database that already has its tables fails. To change a column, drop the table and re-create
   * it in a later group, as privateMessageTables does, or use ALTER TABLE as postMigrationTables
   * does.
   */
  private static List<String> speakerTables = Arrays.asList(
    // Table to store organisation Speakers
    "CREATE TABLE organisation_speakers (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store user notification like events
    "CREATE TABLE organisation_user_notification_likes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)");

  /**
   * organisation_user_blog_likes carries feature_id alongside item_id. The post and notification
   * like tables from earlier groups were created without feature_id.
   */
  private static List<String> blogTables = Arrays.asList(
    // Table to store organisation blogs
    "CREATE TABLE organisation_blogs (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store user blog likes
    "CREATE TABLE organisation_user_blog_likes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)",

    // Table to store catalogues
    "CREATE TABLE organisation_catalogues (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store user document downloads
    "CREATE TABLE organisation_user_document_downloads (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)");

  /**
   * This group drops and re-creates organisation_connect_group_users, so it only works after
   * baseTables has created that table. Plain DROP TABLE, with no IF EXISTS, fails when the table
   * is missing. Every row stored in it is lost, and the new table starts empty. The new definition
   * makes organisation_id TEXT with no UNIQUE constraint. The baseTables version allowed one row
   * per organisation; this one allows many. Because the drop also clears the table's AUTOINCREMENT
   * counter in SQLite, new ids start again from 1.
   */
  private static List<String> privateMessageTables = Arrays.asList(
    // Table to store user private messages
    "CREATE TABLE organisation_user_private_messages (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
      ",user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)",

    // Table to store authors/users
    "CREATE TABLE authors (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, author_id TEXT NOT NULL UNIQUE" +
    ",value TEXT NOT NULL)",

    // Drop the organisation groups table so it can be recreated
    "DROP TABLE organisation_connect_group_users",

    // Re-Creation of the organisation Groups with organisation_id as a non-unique text column
    "CREATE TABLE organisation_connect_group_users (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, value TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,item_id TEXT NOT NULL,organisation_id TEXT NOT NULL)");

  /**
   * organisation_user_conversations here is replaced by conversationMigrationTables. Code that
   * reads it must expect the later layout, which adds item_id, unread and muted.
   */
  private static List<String> conversationTables = Arrays.asList(
    // Table to store user conversations
    "CREATE TABLE organisation_user_conversations (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",user_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store user conversation messages
    "CREATE TABLE organisation_user_conversation_messages (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, value TEXT NOT NULL" +
    ",user_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,organisation_id TEXT NOT NULL" +
    ",dirty TEXT NOT NULL)"
  );

  /**
   * This drops organisation_user_conversations from conversationTables and rebuilds it, so this
   * group must come after that one in allTables. Existing conversation rows are discarded and ids
   * restart from 1. The new layout adds item_id, which is NOT NULL and has no default, so every
   * insert must supply it. It also adds unread and muted, which are INTEGER and read back 0 when
   * an insert leaves them out.
   */
  private static List<String> conversationMigrationTables = Arrays.asList(
    // Drop the user conversations table so it can be recreated
    "DROP TABLE organisation_user_conversations",

    // Re-Creation of the organisation USER Conversations with extra columns for muted and unread
    "CREATE TABLE organisation_user_conversations (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, value TEXT NOT NULL" +
    ",user_id TEXT NOT NULL,item_id TEXT NOT NULL,unread INTEGER DEFAULT 0,muted INTEGER DEFAULT 0,organisation_id TEXT NOT NULL)",

    // Table to store user data points
    "CREATE TABLE organisation_user_data_points (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)");

  /**
   * The spin wheel leads table adds a user_id and dirty pair to the feature and item keys. Inserts
   * must set all six non-id columns.
   */
  private static List<String> spinWheelTables = Arrays.asList(
    // Table to store spin wheels
    "CREATE TABLE organisation_spin_wheels (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store user spin wheel leads
    "CREATE TABLE organisation_user_spinwheel_leads (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)"
  );

  // Intentionally empty
  private static List<String> pendingTables = Arrays.asList(
  );

  /**
   * The empty pendingTables group just above still holds a slot in allTables. Removing it would
   * move this group and every later group one position earlier in that list.
   */
  private static List<String> quizTables = Arrays.asList(
    // Table to store quiz entries
    "CREATE TABLE organisation_quizzes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store USER-QUIZ-ANSWERS entries
    "CREATE TABLE organisation_user_quiz_answers (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)"
  );

  /**
   * The three organisation_user_event_ tables have the same columns. Only
   * organisation_event_questions lacks user_id and dirty.
   */
  private static List<String> eventTables = Arrays.asList(
    // Table to store event calendar entries
    "CREATE TABLE organisation_event_calendars (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store EVENT-QUESTIONS entries
    "CREATE TABLE organisation_event_questions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,item_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store USER-EVENT-NOTES entries
    "CREATE TABLE organisation_user_event_notes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)",

    // Table to store USER-EVENT-RATINGS entries
    "CREATE TABLE organisation_user_event_ratings (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)",

    // Table to store USER-EVENT-RSVPS entries
    "CREATE TABLE organisation_user_event_rsvps (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)"
  );

  /**
   * organisation_social_feed is a singular name, unlike the plural table names around it.
   */
  private static List<String> socialTables = Arrays.asList(
    // Table to store USER-SLOT-REQUESTS entries
    "CREATE TABLE organisation_user_slot_requests (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)",

    // Table to store SOCIAL-TAG entries
    "CREATE TABLE organisation_social_tags (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store SOCIAL-FEED entries
    "CREATE TABLE organisation_social_feed (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store GALLERY entries
    "CREATE TABLE organisation_galleries (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)"
  );

  /**
   * These ALTERs change tables created in baseTables, so they fail unless that group has already
   * run. They also fail if feature_id already exists, which means this group cannot run twice on
   * the same database. SQLite only allows ADD COLUMN with NOT NULL when a non-null default is
   * given. For that reason feature_id is nullable here, and rows that existed before the ALTER
   * hold NULL in it.
   */
  private static List<String> postMigrationTables = Arrays.asList(
    // Adds a feature_id column to posts
    "ALTER TABLE organisation_posts ADD COLUMN feature_id TEXT;",

    // Adds a feature_id column to user post like events
    "ALTER TABLE organisation_user_post_likes ADD COLUMN feature_id TEXT;",

    // Table to store user private messages likes
    "CREATE TABLE organisation_user_private_messages_likes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)"
  );
  
  /**
   * organisation_deleted_posts uses feature_id from the start. The posts table only gained that
   * column through postMigrationTables.
   */
  private static List<String> deletedPostTables  = Arrays.asList(
    // Table to store user deleted posts
    "CREATE TABLE organisation_deleted_posts (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)"
  );
  
  /**
   * Answers need item_id and user_id, while organisation_assessments keeps only feature_id and
   * value.
   */
  private static List<String> assessmentTables = Arrays.asList(
    // Table to store organisation assessments
    "CREATE TABLE organisation_assessments (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store USER-ASSESSMENT-ANSWER entries
    "CREATE TABLE organisation_user_assessment_answers (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)"
  );

  /**
   * This is a single content table keyed by organisation_id and feature_id.
   */
  private static List<String> leaderboardTables = Arrays.asList(
    // Table to store organisation leaderboards
    "CREATE TABLE organisation_leaderboards (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)"
  );

  /**
   * This table has assessment_id instead of item_id, and it has no dirty column. It does not
   * follow the layout of the other user tables.
   */
  private static List<String> assessmentQuestionTables = Arrays.asList(
    // Table to store user assessment questions
    "CREATE TABLE organisation_user_assessment_questions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,user_id TEXT NOT NULL,assessment_id TEXT NOT NULL,value TEXT NOT NULL)"
  );
  
  /**
   * Survey answers follow the same layout as quiz and assessment answers.
   */
  private static List<String> surveyTables = Arrays.asList(
    // Table to store organisation surveys
    "CREATE TABLE organisation_surveys (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store USER-SURVEY-ANSWERS entries
    "CREATE TABLE organisation_user_survey_answers (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)"
  );

  /**
   * In organisation_user_presentation_likes, item_id comes before feature_id. Column order only
   * matters to inserts that omit column names.
   */
  private static List<String> presentationTables = Arrays.asList(
    // Table to store organisation presentations
    "CREATE TABLE organisation_presentations (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
        ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store user presentation likes
    "CREATE TABLE organisation_user_presentation_likes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
        ",item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)"
  );

  /**
   * organisation_user_video_completions needs an album_id as well as item_id. All seven of its
   * non-id columns are NOT NULL.
   */
  private static List<String> presentationCompletionTables = Arrays.asList(
          // Table to store user blog views
          "CREATE TABLE organisation_user_blog_views (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
                  ",item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)",

          // Table to store user video completions
          "CREATE TABLE organisation_user_video_completions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
                  ",item_id TEXT NOT NULL,album_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)",

          // Table to store user presentation completions
          "CREATE TABLE organisation_user_presentation_completions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
                  ",item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)"
  );

  /**
   * slideshow_id is NOT NULL, so a slide view cannot be stored without the slideshow it belongs
   * to.
   */
  private static List<String> slideViewTables = Arrays.asList(
          // Table to store user slide views
          "CREATE TABLE organisation_user_slide_views (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
                  ",item_id TEXT NOT NULL,slideshow_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)"
  );

  /**
   * This table has the same columns as organisation_user_presentation_completions in the group
   * above.
   */
  private static List<String> presentationScheduleTables = Arrays.asList(
          // Table to store user presentation schedules
          "CREATE TABLE organisation_user_presentation_schedules (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
                  ",item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)"
  );
  
  /**
   * This is one content table with no per-user columns.
   */
  private static List<String> lessonTables = Arrays.asList(
    // Table to store organisation lessons
    "CREATE TABLE organisation_lessons (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)"
  );
  
  /**
   * The three job tables share one layout. Only their names tell them apart.
   */
  private static List<String> jobTables = Arrays.asList(
    // Table to store organisation job categories
    "CREATE TABLE organisation_job_categories (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",
    
    // Table to store organisation job states
    "CREATE TABLE organisation_job_states (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",
    
    // Table to store organisation job configuration
    "CREATE TABLE organisation_job_configuration (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)"
  );
  
  /**
   * Each rating row needs item_id and user_id, both NOT NULL.
   */
  private static List<String> jobCustomerRatingTables = Arrays.asList(
    // Table to store USER-JOB-CUSTOMER-RATINGS
    "CREATE TABLE organisation_user_job_customer_ratings (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)"
  );
  
  /**
   * item_id is listed before feature_id here, unlike organisation_user_job_customer_ratings.
   */
  private static List<String> jobWorkerCallTables = Arrays.asList(
    // Table to store USER-JOB-WORKER-CALLS
    "CREATE TABLE organisation_user_job_worker_calls (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)"
  );
  
  /**
   * organisation_home_screen is a singular name and holds one content table.
   */
  private static List<String> homeScreenTables = Arrays.asList(
    // Table to store organisation home screen
    "CREATE TABLE organisation_home_screen (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)"
  );
  
  /**
   * This table has the same columns as organisation_user_job_customer_ratings.
   */
  private static List<String> jobLogTables = Arrays.asList(
    // Table to store user job logs
    "CREATE TABLE organisation_user_job_logs (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)"
  );
  
  /**
   * Challenge answers live in a separate table in challengeAnswerTables.
   */
  private static List<String> challengeTables = Arrays.asList(
    // Table to store organisation Challenges
    "CREATE TABLE organisation_challenges (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)"
  );
  
  /**
   * This table depends on no other table, and nothing enforces a link to organisation_challenges.
   */
  private static List<String> challengeAnswerTables = Arrays.asList(
    // Table to store user challenge task answers
    "CREATE TABLE organisation_user_challenge_task_answers (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)"
  );

  /**
   * Unlike most content tables, organisation_categories has no feature_id column. Rows are keyed
   * only by organisation_id.
   */
  private static List<String> categoryTables = Arrays.asList(

    // Table to store organisation categories
    "CREATE TABLE organisation_categories (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",value TEXT NOT  NULL)"
  );

  /**
   * This table has no feature_id, so favourites are keyed only by item and user.
   */
  private static List<String> favouriteCompanyTables = Arrays.asList(
    // Table to store user favourite companies
    "CREATE TABLE organisation_user_favourite_companies (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)"
  );

  /**
   * This is one content table keyed by organisation and feature.
   */
  private static List<String> marketplaceTables = Arrays.asList(
    // Table to store organisation marketplace homes
    "CREATE TABLE organisation_marketplace_homes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)"
  );

  /**
   * organisation_job_state_jobs has item_id but no user_id or dirty column, unlike the
   * organisation_user_ tables.
   */
  private static List<String> jobStateJobTables = Arrays.asList(
    // Table to store organisation job state jobs
    "CREATE TABLE organisation_job_state_jobs (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,item_id TEXT NOT NULL,value TEXT NOT NULL)"
  );

  /**
   * The four vote tables share one layout. Each vote row records item_id, feature_id and user_id.
   */
  private static List<String> forumTables = Arrays.asList(
    // Table to store organisation forums
    "CREATE TABLE organisation_forums (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store organisation forum posts
    "CREATE TABLE organisation_forum_posts (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,item_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store user post up-vote events
    "CREATE TABLE organisation_user_post_upvotes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)",

    // Table to store user post down-vote events
    "CREATE TABLE organisation_user_post_downvotes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)",

    // Table to store user comment up-vote events
    "CREATE TABLE organisation_user_comment_upvotes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)",

    // Table to store user comment down-vote events
    "CREATE TABLE organisation_user_comment_downvotes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)"
  );

  /**
   * This table has the same columns as organisation_user_blog_views.
   */
  private static List<String> documentViewTables = Arrays.asList(
    // Table to store user document view events
    "CREATE TABLE organisation_user_document_views (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)"
  );

  /**
   * Puzzle results need item_id and user_id alongside feature_id.
   */
  private static List<String> puzzleTables = Arrays.asList(
    // Table to store organisation puzzles
    "CREATE TABLE organisation_puzzles (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store user puzzle results
    "CREATE TABLE organisation_user_puzzle_results (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)"
  );

  /**
   * This table stores one row per user and item. No constraint stops duplicate rows.
   */
  private static List<String> subOrganisationTables = Arrays.asList(
    // Table to store user sub organisation
    "CREATE TABLE organisation_user_sub_organisations (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)"
  );

  /**
   * This is a single content table with no per-user columns.
   */
  private static List<String> showcaseTables = Arrays.asList(
    // Table to store organisation showcase features
    "CREATE TABLE organisation_showcases (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)"
  );

  /**
   * This table has the same layout as organisation_leaderboards in leaderboardTables, but it is a
   * separate table.
   */
  private static List<String> monthlyLeaderboardTables = Arrays.asList(
    // Table to store organisation monthly leaderboards
    "CREATE TABLE organisation_monthly_leaderboards (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)"
  );

  /**
   * The table name is organisation_container_my_events, not the group name.
   */
  private static List<String> containerEventTables = Arrays.asList(
    // Table to store organisation container events
    "CREATE TABLE organisation_container_my_events (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)"
  );

  // Intentionally empty
  private static List<String> reservedTables = Arrays.asList(
  );

  /**
   * The empty reservedTables group just above keeps its place in allTables. Deleting it would
   * shift this group and all those after it down by one position.
   */
  private static List<String> attendanceTables = Arrays.asList(
    // Table to store user attendance events
    "CREATE TABLE organisation_user_attendances (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,user_id TEXT NOT NULL,item_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)"
  );

  /**
   * This table has the same columns as organisation_user_document_views.
   */
  private static List<String> galleryItemViewTables = Arrays.asList(
    // Table to store user gallery item views
    "CREATE TABLE organisation_user_gallery_item_views (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)"
  );

  /**
   * organisation_feature_status is created here next to the notification tables. It is named
   * without "my".
   */
  private static List<String> notificationTables = Arrays.asList(
    // Table to store my notifications
    "CREATE TABLE organisation_my_notifications (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store my notifications feature status
    "CREATE TABLE organisation_feature_status (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store my notifications item views
    "CREATE TABLE organisation_user_my_notification_item_views (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)"
  );

  /**
   * This is one content table keyed by organisation and feature.
   */
  private static List<String> countdownTables = Arrays.asList(
    // Table to store countdown timers
    "CREATE TABLE organisation_countdown_timers (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)"
  );

  /**
   * In organisation_user_my_contacts, user_id comes before item_id.
   */
  private static List<String> contactTables = Arrays.asList(
    // Table to store my contacts
    "CREATE TABLE organisation_my_contacts (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store my user my contacts
    "CREATE TABLE organisation_user_my_contacts (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,user_id TEXT NOT NULL,item_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)"
  );

  /**
   * Contact tags are stored apart from organisation_my_contacts, in their own table.
   */
  private static List<String> contactTagTables = Arrays.asList(
    // Table to store my contact tags
    "CREATE TABLE organisation_my_contact_tags (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)"
  );

  /**
   * This is a separate table from organisation_leaderboards and organisation_monthly_leaderboards.
   */
  private static List<String> teamLeaderboardTables = Arrays.asList(
    // Table to store team leaderboards
    "CREATE TABLE organisation_team_leaderboards (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)"
  );

  /**
   * This table has the same columns as organisation_user_attendances.
   */
  private static List<String> attendanceTelemetryTables = Arrays.asList(
    // Table to store user attendance telemetry events
    "CREATE TABLE organisation_user_attendance_telemetries (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,user_id TEXT NOT NULL,item_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)"
  );

  /**
   * Despite the organisation_user_ prefix, this table has no user_id or dirty column.
   */
  private static List<String> routeTables = Arrays.asList(
    // Table to store user routes
    "CREATE TABLE organisation_user_routes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)"
  );

  /**
   * organisation_my_calendar is a singular name and holds one content table.
   */
  private static List<String> calendarTables = Arrays.asList(
    // Table to store my-calendar
    "CREATE TABLE organisation_my_calendar (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)"
  );
  
  /**
   * This is the last group in allTables. organisation_private_messages is a different table from
   * organisation_user_private_messages in privateMessageTables. It has no dirty column.
   */
  private static List<String> storeTables = Arrays.asList(
    // Table to store organisation jobs
    "CREATE TABLE organisation_jobs (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",feature_id TEXT NOT NULL,value TEXT NOT NULL)",

    // Table to store user private messages
    "CREATE TABLE organisation_private_messages (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL" +
    ",user_id TEXT NOT NULL,value TEXT NOT NULL)"
  );

  // All statement groups, in order
  public static List<List<String>> allTables = Arrays.asList(
    baseTables,speakerTables,blogTables,privateMessageTables,conversationTables,conversationMigrationTables,spinWheelTables,pendingTables,quizTables,
    eventTables,socialTables,postMigrationTables,deletedPostTables,assessmentTables,leaderboardTables,assessmentQuestionTables,surveyTables,presentationTables,
    presentationCompletionTables,slideViewTables,presentationScheduleTables,lessonTables,jobTables,jobCustomerRatingTables,jobWorkerCallTables,homeScreenTables,
    jobLogTables,challengeTables,challengeAnswerTables,categoryTables,favouriteCompanyTables,marketplaceTables,jobStateJobTables,
    forumTables,documentViewTables,puzzleTables,subOrganisationTables,showcaseTables,monthlyLeaderboardTables,containerEventTables,reservedTables,attendanceTables,
    galleryItemViewTables,notificationTables,countdownTables,contactTables,contactTagTables,teamLeaderboardTables,attendanceTelemetryTables,routeTables,
    calendarTables,storeTables
  );
}
