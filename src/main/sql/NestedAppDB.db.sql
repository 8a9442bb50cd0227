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
