-- The events a nested app can open (asset NestedAppDB.db), one row per event database.
-- Form that DatabaseParser reads: one column per comma, "name TYPE" with one space, explicit types.

CREATE TABLE QMDatabases (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	qmDatabaseId TEXT UNIQUE,
	category TEXT,
	description TEXT,
	fullName TEXT,
	shortName TEXT,
	timeZone TEXT,
	backgroundColour TEXT,
	foreground1Colour TEXT,
	foreground2Colour TEXT,
	header1Colour TEXT,
	header2Colour TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

-- This app's own event (the Default database) and the other events its server serves.
INSERT INTO QMDatabases (qmDatabaseId, fullName, shortName, description, sortOrder) VALUES ('default', 'Conference', 'Default', 'This conference.', 1);
INSERT INTO QMDatabases (qmDatabaseId, fullName, shortName, description, sortOrder) VALUES ('spring', 'Spring Meeting', 'Spring', 'The spring meeting of the members.', 2);
