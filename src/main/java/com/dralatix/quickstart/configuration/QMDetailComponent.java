/*
 * Extends QMComponent with a list of public string constants, each holding one fixed type name
 * such as "WebView", "ArticleDetails" or "AttendeeSearch". The class declares no fields or methods
 * of its own, so an instance behaves exactly as a QMComponent and these constants are its only
 * addition.
 */
package com.dralatix.quickstart.configuration;

/**
 * Each constant is a static final String set from a literal, which makes it a compile-time
 * constant: javac copies the literal into every class that reads it, so a changed value only
 * reaches callers once they are recompiled too. The values are case-sensitive text, so "WebView"
 * and "webview" are different strings to any equality check.
 */
public class QMDetailComponent extends QMComponent {

    /**
     * APPLICATION_START and START_TYPE, declared at the end of the class, hold the same text
     * "ApplicationStart", so a string equal to one is equal to the other; editing only one of them
     * makes them differ.
     */
    public static final String APPLICATION_START = "ApplicationStart";
    public static final String WEB_VIEW_TYPE = "WebView";
    public static final String SETTING_TYPE = "SettingsDetails";
    /**
     * Most values in this first group end in "Details", but several, such as "WebView",
     * "DocumentViewer", "MessageBox", "MessageComposeView", "TwitterLogin" and "Nested", do not,
     * so the suffix alone cannot tell these names apart from the listing and search names further
     * down.
     */
    public static final String DOCUMENT_TYPE = "DocumentDetails";
    public static final String PHOTO_UPLOAD_TYPE = "PhotoUploadDetails";
    public static final String DOCUMENT_VIEWER_TYPE = "DocumentViewer";
    public static final String SPLASH_TYPE = "SplashDetails";
    public static final String SOCIAL_TYPE = "SocialDetails";
    public static final String SPEAKER_TYPE = "SpeakerDetails";
    public static final String ARTICLE_TYPE = "ArticleDetails";
    public static final String VIDEO_TYPE = "VideoDetails";
    public static final String LOGIN_TYPE = "LoginDetails";
    public static final String SPONSOR_TYPE = "SponsorDetails";
    public static final String EXHIBITOR_TYPE = "ExhibitorDetails";
    public static final String FORGET_PASSWORD_TYPE = "ForgetPasswordDetails";
    public static final String EVENT_TYPE = "EventDetails";
    public static final String VENUE_TYPE = "VenueDetails";
    public static final String INFOBOOTHS_TYPE = "InfoBoothDetails";
    public static final String VENUE_MAP_TYPE = "VenueMapDetails";
    public static final String INTERACTIVE_MAP_TYPE = "InteractiveMapDetails";
    public static final String TRACK_TYPE = "TracksDetails";
    public static final String GALLERY_TYPE = "GalleryDetails";
    public static final String MESSAGE_BOX_TYPE = "MessageBox";
    public static final String MESSAGE_DETAILS_TYPE = "MessageDetails";
    public static final String MESSAGE_COMPOSE_TYPE = "MessageComposeView";
    public static final String SURVEY_TYPE = "SurveyDetails";
    public static final String TWITTER_POST_TYPE = "TwitterPostDetails";
    public static final String TWITTER_HASH_TAGS_TYPE = "TwitterHashTagsDetails";
    public static final String TWITTER_LOGIN_TYPE = "TwitterLogin";
    public static final String THUMBNAILS_TYPE = "ThumbnailsDetails";
    public static final String NESTED_TYPE = "Nested";


    public static final String EXHIBITOR_LANDMARK_SEARCH_TYPE = "ExhibitorLandmarkSearch";
    public static final String INTERACTIVE_MAP_SIMILAR_LANDMARK_TYPE = "InteractiveMapSimilarLandmarks";


    public static final String MAIN_EVENT_HOME_TYPE = "MainEventHome";

    /**
     * From here several constant names drop the _TYPE ending, for example EVENTS_LISTING and
     * QUICK_MEETING_NEW, and DATABASE_INFO_ACTIVITY ends in _ACTIVITY instead; they are plain
     * String constants like the rest, and the name's ending says nothing about the value it holds.
     */
    public static final String ATTENDEE_LIST_TYPE = "AttendeesListing";
    public static final String SPEAKER_LIST_TYPE = "SpeakersListingsView";
    public static final String MYSCHEDULE_TYPE = "MyScheduleDetails";
    public static final String ATTENDEE_SEARCH_TYPE = "AttendeeSearch";
    public static final String ATTENDEE_TYPE = "AttendeeDetails";
    public static final String ATTENDEE_TRACK_TYPE = "AttendeeTrackListing";
    public static final String DATABASE_INFO_ACTIVITY = "DatabaseInfo";
    public static final String DATABASE_INFO_DETAIL_ACTIVITY = "DatabaseInfoDetails";
    public static final String ENCRYPT_DATABASE_TYPE = "EncryptDatabase";
    public static final String DOWNLOAD_NEW_DATABSE_TYPE = "DownloadDatabaseDetails";
    public static final String EVENTS_LISTING = "EventsListing";
    public static final String EVENT_SEARCH_TYPE = "EventSearch";
    public static final String QR_CODE_TYPE = "QRCode";
    public static final String NESTED_APP_HOME_TYPE = "NestedAppHome";
    public static final String EXHIBITOR_LISTING = "ExhibitorsListing";
    public static final String SPEAKER_TRACK_TYPE = "SpeakerTrackListing";
    public static final String EXHIBITOR_TRACKS = "ExhibitorTracks";
    public static final String EXHIBITOR_SEARCH_TYPE = "ExhibitorSearch";
    public static final String SPEAKER_SEARCH_TYPE = "SpeakerSearch";
    public static final String SPONSOR_SEARCH_TYPE = "SponsorSearch";
    public static final String UNIVERSAL_SEARCH_TYPE = "UniversalSearch";
    public static final String CONTACT_SHARES_LISTING = "ContactSharesListing";
    public static final String MESSAGE_CONVERSATION_LISTING_TYPE = "MessageConversationListing";
    public static final String QUICK_MEETING_DETAILS_TYPE = "QuickMeetingDetails";
    public static final String QUICK_MEETING_RESPONSE_DETAILS_TYPE = "QuickMeetingResponseDetails";
    public static final String QUICK_MEETING_NEW = "QuickMeetingNew";
    public static final String MYNOTES_TYPE = "MyNotesListing";
    public static final String MYNOTE_TYPE = "MyNoteDetails";
    public static final String MYNOTE_EDIT_TYPE = "MyNoteEditDetails";
    public static final String SPEAKOUT_POST_TYPE = "SpeakOutCompose";
    public static final String QUESTION_AND_ANSWER_TYPE = "QuestionAndAnswerListing";
    public static final String QUESTION_AND_ANSWER_SEARCH_TYPE = "QuestionAndAnswerSearch";
    public static final String QUESTION_AND_ANSWER_DETAILS_TYPE = "QuestionAndAnswerDetails";
    public static final String PIN_CODE_TYPE = "PINCode";


    public static final String START_TYPE = "ApplicationStart";

}
