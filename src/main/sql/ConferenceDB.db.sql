-- Conference content (asset ConferenceDB.db). Filled and kept current by the server: a full download
-- replaces the file, a delta saves rows through ActiveRecord into these tables (JSON keys = table names).
-- Form that DatabaseParser reads: one column per comma, "name TYPE" with one space, explicit types.
-- Every table: _id, the object-id column <objectName>Id (unique; delta rows upsert on it), qmActive.

CREATE TABLE Ads (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	adId TEXT UNIQUE,
	adtypeId TEXT,
	caption TEXT,
	company TEXT,
	largeMediaUrl TEXT,
	mediumMediaUrl TEXT,
	smallMediaUrl TEXT,
	rotateInterval INTEGER,
	engagementUrl TEXT,
	Resources_id TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE AdTypes (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	adTypeId TEXT UNIQUE,
	addTypeId TEXT,
	caption TEXT,
	smallMediaUrl TEXT,
	company TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Articles (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	articleId TEXT UNIQUE,
	title TEXT,
	description TEXT,
	category TEXT,
	creator TEXT,
	image TEXT,
	link TEXT,
	pubDate TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Attendees (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	attendeeId TEXT UNIQUE,
	salutation TEXT,
	title TEXT,
	firstName TEXT,
	lastName TEXT,
	company TEXT,
	email TEXT,
	phone TEXT,
	address TEXT,
	city TEXT,
	state TEXT,
	zipCode TEXT,
	country TEXT,
	category TEXT,
	smallImageUrl TEXT,
	mediumImageUrl TEXT,
	largeImageUrl TEXT,
	allowEmail INTEGER,
	allowMessage INTEGER,
	allowPhone INTEGER,
	publish INTEGER,
	description TEXT,
	pinId TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE AttendeeEventLinks (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	attendeeEventLinkId TEXT UNIQUE,
	attendeeId TEXT,
	eventId TEXT,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE BannerAds (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	bannerAdId TEXT UNIQUE,
	title TEXT,
	link TEXT,
	company TEXT,
	smallImageUrl TEXT,
	mediumImageUrl TEXT,
	largeImageUrl TEXT,
	rotateInterval INTEGER,
	type TEXT,
	bannerType TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Documents (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	documentId TEXT UNIQUE,
	title TEXT,
	description TEXT,
	documentUrl TEXT,
	categoryType TEXT,
	categoryTypeOrder INTEGER,
	eventId TEXT,
	smallImageUrl TEXT,
	publish INTEGER,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Events (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	eventId TEXT UNIQUE,
	title TEXT,
	description TEXT,
	eventDate TEXT,
	startTime INTEGER,
	endTime INTEGER,
	location TEXT,
	allowSessionQA INTEGER,
	blueSessionOnly INTEGER,
	lawyersOnly INTEGER,
	accreditation TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE EventSpeakerLinks (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	eventSpeakerLinkId TEXT UNIQUE,
	eventId TEXT,
	speakerId TEXT,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE EventTrackLinks (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	eventTrackLinkId TEXT UNIQUE,
	eventId TEXT,
	trackId TEXT,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE EventVenueLinks (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	eventVenueLinkId TEXT UNIQUE,
	eventId TEXT,
	venueId TEXT,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Exhibitors (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	exhibitorId TEXT UNIQUE,
	company TEXT,
	category TEXT,
	address TEXT,
	city TEXT,
	state TEXT,
	zipCode TEXT,
	country TEXT,
	email TEXT,
	phone TEXT,
	url TEXT,
	location TEXT,
	boothNumber TEXT,
	imageUrl TEXT,
	description TEXT,
	mainContactFirstName TEXT,
	mainContactLastName TEXT,
	mainContactTitle TEXT,
	mainContactPhone TEXT,
	mainContactEmail TEXT,
	BoothPromotionTopic TEXT,
	LiscenseeOwned TEXT,
	BusinessArea TEXT,
	NationalPartner TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Gallerys (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	galleryId TEXT UNIQUE,
	title TEXT,
	description TEXT,
	smallImageUrl TEXT,
	publish INTEGER,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE InfoBooths (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	infoBoothId TEXT UNIQUE,
	title TEXT,
	type TEXT,
	AndroidUrl TEXT,
	iPhoneUrl TEXT,
	content TEXT,
	publish INTEGER,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Landmarks (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	landmarkId TEXT UNIQUE,
	mapId TEXT,
	name TEXT,
	type TEXT,
	tableReference TEXT,
	tableId TEXT,
	description TEXT,
	x INTEGER,
	y INTEGER,
	radius INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Literals (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	literalId TEXT UNIQUE,
	literalKey TEXT,
	AndroidStr TEXT,
	iPhoneStr TEXT,
	WP7Str TEXT,
	BlackBerryStr TEXT,
	WebSiteStr TEXT,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Maps (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	mapId TEXT UNIQUE,
	resourcesId TEXT,
	name TEXT,
	description TEXT,
	mimeType TEXT,
	imageURL TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Photos (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	photoId TEXT UNIQUE,
	galleryId TEXT,
	smallImageUrl TEXT,
	mediumImageUrl TEXT,
	largeImageUrl TEXT,
	description TEXT,
	status TEXT,
	comment TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Sponsors (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	sponsorId TEXT UNIQUE,
	company TEXT,
	description TEXT,
	sponsorType TEXT,
	sponsorTypeOrder INTEGER,
	imageUrl TEXT,
	url TEXT,
	contactFirstName TEXT,
	contactLastName TEXT,
	contactEmail TEXT,
	contactPhone TEXT,
	contactTitle TEXT,
	contactStreet TEXT,
	contactCity TEXT,
	contactState TEXT,
	contactPostalCode TEXT,
	contactCountry TEXT,
	LiscenseeOwned TEXT,
	NationalPartner TEXT,
	BoothPromotionTopic TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Speakers (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	speakerId TEXT UNIQUE,
	firstName TEXT,
	lastName TEXT,
	phone TEXT,
	email TEXT,
	title TEXT,
	company TEXT,
	location TEXT,
	description TEXT,
	largeImageUrl TEXT,
	mediumImageUrl TEXT,
	smallImageUrl TEXT,
	category TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Surveys (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	surveyId TEXT UNIQUE,
	title TEXT,
	isPoll INTEGER,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE SurveyQuestions (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	surveyQuestionId TEXT UNIQUE,
	question TEXT,
	type TEXT,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE SurveyQuestionsSurveys (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	surveyQuestionsSurveyId TEXT UNIQUE,
	surveyQuestionId TEXT,
	surveyId TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE SurveyAnswers (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	surveyAnswerId TEXT UNIQUE,
	title TEXT,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE SurveyAnswersQuestions (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	surveyAnswersQuestionId TEXT UNIQUE,
	surveyAnswerId TEXT,
	surveyQuestionId TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE SurveySessions (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	surveySessionId TEXT UNIQUE,
	surveyId TEXT,
	eventId TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Tracks (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	trackId TEXT UNIQUE,
	title TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Venues (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	venueId TEXT UNIQUE,
	name TEXT,
	shortName TEXT,
	address TEXT,
	city TEXT,
	state TEXT,
	zip TEXT,
	country TEXT,
	phone TEXT,
	website TEXT,
	description TEXT,
	imageUrl TEXT,
	map TEXT,
	latitude REAL,
	longitude REAL,
	venueOrder INTEGER,
	venueType TEXT,
	AndroidUrl TEXT,
	publish INTEGER,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Videos (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	videoId TEXT UNIQUE,
	title TEXT,
	description TEXT,
	imageUrl TEXT,
	duration INTEGER,
	categoryType TEXT,
	categoryOrder INTEGER,
	iPhoneUrl TEXT,
	AndroidUrl TEXT,
	BlackBerryUrl TEXT,
	WP7Url TEXT,
	websiteUrl TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);
