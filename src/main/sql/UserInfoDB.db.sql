-- The user's own data (asset UserInfoDB.db): schedule, meetings, notes, favourites, scans, messages,
-- contact shares, SpeakOuts, survey completion, and the time of the last server delta.
-- Form that DatabaseParser reads: one column per comma, "name TYPE" with one space, explicit types.
-- Every record table: _id, the object-id column <objectName>Id (unique), qmActive.

-- One row only: Database.setLastServerUpdate updates it without a WHERE clause.
CREATE TABLE LastServerUpdate (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	LastServerUpdate INTEGER
);
INSERT INTO LastServerUpdate (LastServerUpdate) VALUES (0);

CREATE TABLE MySchedules (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	myScheduleId TEXT UNIQUE,
	objectId TEXT,
	objectType TEXT,
	attendeeId TEXT,
	date TEXT,
	startTime INTEGER,
	endTime INTEGER,
	title TEXT,
	userAdded INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE MyFavourites (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	myFavouriteId TEXT UNIQUE,
	objectId TEXT,
	objectType TEXT,
	attendeeId TEXT,
	addedTime INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE MyNotes (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	myNoteId TEXT UNIQUE,
	attendeeId TEXT,
	objectId TEXT,
	objectType TEXT,
	time INTEGER,
	note TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE MyScannedObjects (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	myScannedObjectId TEXT UNIQUE,
	objectId TEXT,
	objectType TEXT,
	attendeeId TEXT,
	qmActive INTEGER DEFAULT 1
);

-- A message is kept once per folder: the same messageId may be in Inbox and in Sent, and
-- Message.save() replaces on this pair.
CREATE TABLE Messages (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	messageId TEXT,
	folderType TEXT,
	subject TEXT,
	body TEXT,
	senderId TEXT,
	senderName TEXT,
	recipientId TEXT,
	recipientName TEXT,
	isMassMessage INTEGER,
	sentTime INTEGER,
	isRead INTEGER DEFAULT 0,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1,
	UNIQUE(messageId, folderType)
);

CREATE TABLE ContactShares (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	contactShareId TEXT UNIQUE,
	senderId TEXT,
	recipientId TEXT,
	sentTime INTEGER,
	status TEXT,
	comment TEXT,
	shareEmail INTEGER,
	sharePhone INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Meetings (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	meetingId TEXT UNIQUE,
	ownerId TEXT,
	attendeeId TEXT,
	ownerType TEXT,
	title TEXT,
	description TEXT,
	meetingDate TEXT,
	additional1 TEXT,
	startTime INTEGER,
	endTime INTEGER,
	location TEXT,
	status TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE AttendeeMeetingLinks (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	attendeeMeetingLinkId TEXT UNIQUE,
	meetingId TEXT,
	attendeeId TEXT,
	status TEXT,
	ownerHasViewedResponse INTEGER DEFAULT 0,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE SpeakOuts (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	speakOutId TEXT UNIQUE,
	attendeeId TEXT,
	content TEXT,
	tableIdentifier TEXT,
	tableReference TEXT,
	sentTime INTEGER,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE CompletedSurveys (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	completedSurveyId TEXT UNIQUE,
	surveyId TEXT,
	eventId TEXT,
	attendeeId TEXT,
	completedTime INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE CompletedPolls (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	completedPollId TEXT UNIQUE,
	surveyId TEXT,
	eventId TEXT,
	attendeeId TEXT,
	completedTime INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE SurveyResponses (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	surveyResponseId TEXT UNIQUE,
	surveyId TEXT,
	eventId TEXT,
	surveyQuestionId TEXT,
	surveyAnswerId TEXT,
	attendeeId TEXT,
	response TEXT,
	sentTime INTEGER,
	qmActive INTEGER DEFAULT 1
);
