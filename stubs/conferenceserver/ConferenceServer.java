/*
 * Stand-in for the conference's JSON-RPC server, which can't be had here. It runs on loopback
 * inside the test / run process (Robolectric) and serves the conference content it is given,
 * storing what the app sends.
 */
package conferenceserver;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the conference content as rows per table ({"Attendees": [{...}, ...], ...}), each stamped
 * with the server time (epoch seconds) it last changed, and answers:
 * <ul>
 * <li>JSON-RPC POSTs at {@code <baseUrl>/conference/v1} (the appKey and rpcVersion of application.xml):
 * {"id","method","params":[...]} gives {"id","result":{...},"error":null}; application errors are a
 * result {"isError":"text"}; an unknown method gives a JSON-RPC "error".</li>
 * <li>the full database download at {@code <baseUrl>/download/ConferenceDB.db}: a gzip'd SQLite
 * file of the rows it holds over the app's own ConferenceDB schema.</li>
 * <li>the other events of a nested app (content "Contexts": {"shortName": {tables}}): their update
 * checks and deltas by context name, their database at the download path with ?context=shortName.</li>
 * <li>GET of a file it was given (content "Files", or {@link #putFile}) at its path.</li>
 * <li>GET of the game's pages at /game/instructions and /game/leaderboard/&lt;name&gt;.</li>
 * </ul>
 * Every call is recorded for {@link #getCalls(String)}.
 */
public class ConferenceServer {

	private static final String DOWNLOAD_PATH = "/download/ConferenceDB.db";
	private static final String RPC_PATH = "/conference/v1";
	private static final String SCHEMA_FILE = "target/generated-assets/ConferenceDB.db";

	private final Map<String, List<Row>> mTables = new LinkedHashMap<String, List<Row>>();
	private final Map<String, List<JSONObject>> mCalls = new HashMap<String, List<JSONObject>>();
	private final Map<String, String> mTokens = new HashMap<String, String>();
	private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
	/** Upload path of each photo contribution not yet received, and the attendee it is for. */
	private final Map<String, String> mPhotoUploads = new HashMap<String, String>();
	private final Map<String, ConferenceServer> mEvents = new HashMap<String, ConferenceServer>();
	private HttpServer mServer;
	private ExecutorService mExecutor;
	private int mPort;
	private long mLastStamp = 0;
	private long mLastVintage = 0;

	/** One content row and the server time it last changed. */
	private static class Row {
		JSONObject values;
		long changed;
	}

	/**
	 * The schema of the download is read from target/generated-assets/ConferenceDB.db (the app's
	 * asset).
	 */
	public ConferenceServer(JSONObject content) throws JSONException {
		Iterator<String> tables = content.keys();
		while (tables.hasNext()) {
			String table = tables.next();
			JSONArray rows = content.optJSONArray(table);
			for (int i = 0; rows != null && i < rows.length(); i++) {
				putRow(table, rows.getJSONObject(i));
			}
		}
		JSONObject files = content.optJSONObject("Files");
		Iterator<String> paths = files == null ? new ArrayList<String>().iterator() : files.keys();
		while (paths.hasNext()) {
			String path = paths.next();
			putFile(path, files.getString(path).getBytes(StandardCharsets.UTF_8));
		}
		if (content.has("GameActions")) {
			mGameActions = content.getJSONObject("GameActions");
		}
		JSONObject events = content.optJSONObject("Contexts");
		Iterator<String> names = events == null ? new ArrayList<String>().iterator() : events.keys();
		while (names.hasNext()) {
			String name = names.next();
			mEvents.put(name, new ConferenceServer(events.getJSONObject(name)));
		}
	}

	/** Starts on a free loopback port and returns it. */
	public int start() throws IOException {
		return start(0);
	}

	public synchronized int start(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				handleExchange(exchange);
			}
		});
		mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {

			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "ConferenceServer");
				thread.setDaemon(true);
				return thread;
			}
		});
		mServer.setExecutor(mExecutor);
		mServer.start();
		mPort = mServer.getAddress().getPort();
		return mPort;
	}

	public synchronized void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mExecutor.shutdownNow();
			mServer = null;
		}
	}

	/** "http://<loopback address>:<port>", the address the server listens on. */
	public String getBaseUrl() {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + mPort;
	}

	/**
	 * Adds a row, or replaces the row with the same object id (e.g. attendeeId for Attendees), and
	 * stamps it changed now. A local "_id" is not kept.
	 */
	public synchronized void putRow(String table, JSONObject row) throws JSONException {
		Row newRow = new Row();
		newRow.values = new JSONObject(row.toString());
		newRow.values.remove("_id");
		newRow.changed = stamp();
		List<Row> rows = mTables.get(table);
		if (rows == null) {
			rows = new ArrayList<Row>();
			mTables.put(table, rows);
		}
		String objectId = getObjectId(table, newRow.values);
		Row oldRow = (objectId == null) ? null : findRow(table, objectId);
		if (oldRow != null) {
			rows.set(rows.indexOf(oldRow), newRow);
		} else {
			rows.add(newRow);
		}
	}

	/** Serves the bytes at GET {@code <baseUrl><path>} (content: "Files": {"/files/a.pdf": "text"}). */
	public synchronized void putFile(String path, byte[] data) {
		mFiles.put(path, data);
	}

	/** A copy of the row with that object id, or null. */
	public synchronized JSONObject getRow(String table, String objectId) throws JSONException {
		Row row = findRow(table, objectId);
		return row == null ? null : new JSONObject(row.values.toString());
	}

	/**
	 * The requests ({"id","method","params"}) received for a method, oldest first. Calls the app
	 * sent in a markBulk are listed under their own method as well.
	 */
	public synchronized List<JSONObject> getCalls(String method) {
		List<JSONObject> calls = mCalls.get(method);
		return calls == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(calls);
	}

	// ---------------------------------------------------------------------------------------------
	// HTTP

	private void handleExchange(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (path.equals(DOWNLOAD_PATH)) {
				String query = exchange.getRequestURI().getQuery();
				ConferenceServer event = (query == null) ? this : mEvents.get(query.replaceAll(".*context=([^&]*).*", "$1"));
				if (event == null) {
					send(exchange, 404, new byte[0]);
					return;
				}
				byte[] file = gzip(event.buildDatabaseFile());
				exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
				send(exchange, 200, file);
			} else if ("GET".equals(exchange.getRequestMethod()) && gamePage(path) != null) {
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
				send(exchange, 200, gamePage(path).getBytes(StandardCharsets.UTF_8));
			} else if ("GET".equals(exchange.getRequestMethod()) && getFile(path) != null) {
				String type = URLConnection.guessContentTypeFromName(path);
				exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
				send(exchange, 200, getFile(path));
			} else if (getFile(path) != null) {
				// a file is only fetched: other methods at its path are not allowed
				send(exchange, 405, new byte[0]);
			} else if (mPhotoUploads.containsKey(path)) {
				send(exchange, receivePhoto(path, exchange.getRequestHeaders().getFirst("Content-Type"), body) ? 200 : 400, new byte[0]);
			} else if (!path.equals(RPC_PATH)) {
				send(exchange, 404, new byte[0]);
			} else if (!"POST".equals(exchange.getRequestMethod())) {
				send(exchange, 405, new byte[0]);
			} else {
				JSONObject response = handleRpc(new String(body, StandardCharsets.UTF_8));
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				send(exchange, 200, response.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private synchronized byte[] getFile(String path) {
		return mFiles.get(path);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(data);
		gzip.close();
		return out.toByteArray();
	}

	// ---------------------------------------------------------------------------------------------
	// JSON-RPC

	private JSONObject handleRpc(String body) throws JSONException {
		JSONObject response = new JSONObject();
		JSONObject request;
		try {
			request = new JSONObject(body);
		} catch (JSONException e) {
			response.put("id", JSONObject.NULL);
			response.put("result", JSONObject.NULL);
			response.put("error", error(-32700, "Parse error"));
			return response;
		}
		String method = request.optString("method");
		JSONArray params = request.optJSONArray("params");
		if (params == null) {
			params = new JSONArray();
		}
		JSONObject result;
		synchronized (this) {
			record(method, request);
			result = dispatch(method, params);
		}
		response.put("id", request.opt("id"));
		response.put("result", result == null ? JSONObject.NULL : result);
		response.put("error", result == null ? error(-32601, "Method not found: " + method) : JSONObject.NULL);
		return response;
	}

	/**
	 * One small method per RPC method; null for an unknown method.
	 */
	private JSONObject dispatch(String method, JSONArray params) throws JSONException {
		if ("checkDatabaseUpdate".equals(method)) {
			return checkDatabaseUpdate(params);
		} else if ("downloadDeltaDB".equals(method)) {
			return downloadDeltaDB(params);
		} else if ("login".equals(method)) {
			return login(params);
		} else if ("saveSettings".equals(method)) {
			return saveSettings(params);
		} else if ("markBulk".equals(method)) {
			return markBulk(params);
		} else if ("getMySchedules".equals(method)) {
			return getMySchedules(params);
		} else if ("addToMySchedule".equals(method)) {
			return addToMySchedule(params);
		} else if ("removeFromMySchedule".equals(method)) {
			return removeFromMySchedule(params);
		} else if ("getMyContacts".equals(method)) {
			return getMyScanned(params, "contact");
		} else if ("addMyContact".equals(method) || "removeMyContact".equals(method)) {
			return changeMyScanned(params, "contact");
		} else if ("getMyLeads".equals(method)) {
			return getMyScanned(params, "lead");
		} else if ("addMyLead".equals(method) || "removeMyLead".equals(method)) {
			return changeMyScanned(params, "lead");
		} else if ("gameSubmit".equals(method)) {
			return gameSubmit(params);
		} else if ("getMessages".equals(method)) {
			return getMessages(params);
		} else if ("sendMessage".equals(method)) {
			return sendMessage(params);
		} else if ("submitPost".equals(method)) {
			return submitPost(params);
		} else if ("submitSurvey".equals(method)) {
			return submitSurvey(params);
		} else if ("getSpeakOuts".equals(method)) {
			return getSpeakOuts(params);
		} else if ("submitSpeakOut".equals(method)) {
			return submitSpeakOut(params);
		} else if ("contributePhoto".equals(method)) {
			return contributePhoto(params);
		} else if ("createMeeting".equals(method)) {
			return createMeeting(params);
		} else if ("getMeetings".equals(method)) {
			return getMeetings(params);
		} else if ("respondToMeeting".equals(method)) {
			return respondToMeeting(params);
		} else if ("startSession".equals(method) || "stopSession".equals(method) || "markEvent".equals(method)
				|| "markExcept".equals(method) || "locationUpdate".equals(method)) {
			return status("ok");
		}
		return null;
	}

	/**
	 * [contextName, lastServerUpdate] gives {db_update, db_download, vintage, count}: an update is
	 * due when rows changed after lastServerUpdate; an app that never updated (0) is told to
	 * download the whole file.
	 */
	private JSONObject checkDatabaseUpdate(JSONArray params) throws JSONException {
		ConferenceServer event = mEvents.get(params.optString(0));
		if (event != null) {
			// an event's whole database comes through its own download (?context=), so its checks lead to deltas
			JSONObject result = event.checkDatabaseUpdate(params);
			result.put("db_download", false);
			return result;
		}
		long since = params.optLong(1, 0);
		JSONObject delta = downloadDeltaDB(params);
		int count = delta.getInt("count");
		JSONObject result = new JSONObject();
		result.put("db_update", count > 0);
		result.put("db_download", count > 0 && since == 0);
		result.put("vintage", delta.getLong("vintage"));
		result.put("count", count);
		return result;
	}

	/**
	 * [contextName, lastServerUpdate] gives {"<Table>": [rows changed after it], vintage, count}.
	 */
	private JSONObject downloadDeltaDB(JSONArray params) throws JSONException {
		ConferenceServer event = mEvents.get(params.optString(0));
		if (event != null) {
			return event.downloadDeltaDB(params);
		}
		long since = params.optLong(1, 0);
		long vintage = vintage();
		int count = 0;
		JSONObject result = new JSONObject();
		for (Map.Entry<String, List<Row>> table : mTables.entrySet()) {
			JSONArray changed = new JSONArray();
			for (Row row : table.getValue()) {
				if (row.changed > since && !MESSAGES.equals(table.getKey())) {
					changed.put(new JSONObject(row.values.toString()));
				}
			}
			if (changed.length() > 0) {
				result.put(table.getKey(), changed);
				count += changed.length();
			}
		}
		result.put("vintage", vintage);
		result.put("count", count);
		return result;
	}

	/**
	 * [username, password]: the attendee whose email is the username (any case) and whose pinId is
	 * the password gets a fresh token.
	 */
	private JSONObject login(JSONArray params) throws JSONException {
		String userName = params.optString(0);
		String password = params.optString(1);
		List<Row> attendees = mTables.get("Attendees");
		for (int i = 0; attendees != null && i < attendees.size(); i++) {
			JSONObject attendee = attendees.get(i).values;
			if (userName.length() > 0 && userName.equalsIgnoreCase(attendee.optString("email"))
					&& attendee.has("pinId") && password.equals(attendee.optString("pinId"))) {
				String token = UUID.randomUUID().toString().replace("-", "");
				String attendeeId = attendee.optString("attendeeId");
				mTokens.put(token, attendeeId);
				JSONObject result = new JSONObject();
				result.put("attendeeId", attendeeId);
				result.put("firstName", attendee.optString("firstName"));
				result.put("lastName", attendee.optString("lastName"));
				result.put("authToken", token);
				return result;
			}
		}
		return isError("Invalid username or password");
	}

	/**
	 * [token, attendeeId, allowEmail, allowPhone, allowMessage]: stores them on the attendee's row,
	 * so the next delta carries them.
	 */
	private JSONObject saveSettings(JSONArray params) throws JSONException {
		String attendeeId = params.optString(1);
		if (!isSignedIn(params)) {
			return isError("Invalid authentication token");
		}
		Row row = findRow("Attendees", attendeeId);
		if (row == null) {
			return isError("Unknown attendee " + attendeeId);
		}
		JSONObject attendee = new JSONObject(row.values.toString());
		attendee.put("allowEmail", params.optInt(2));
		attendee.put("allowPhone", params.optInt(3));
		attendee.put("allowMessage", params.optInt(4));
		putRow("Attendees", attendee);
		return status("saved");
	}

	/**
	 * [appKey, udid, "SILENT", {cached call}...]: each cached call is recorded under its own method.
	 */
	private JSONObject markBulk(JSONArray params) throws JSONException {
		int count = 0;
		for (int i = 3; i < params.length(); i++) {
			JSONObject call = params.optJSONObject(i);
			if (call != null) {
				record(call.optString("method"), call);
				count++;
			}
		}
		JSONObject result = status("ok");
		result.put("count", count);
		return result;
	}

	/**
	 * [token, attendeeId]: {"AttendeeEventLinks": [the attendee's active links]}, each with its
	 * userAdded (1 for the ones the app added, 0 for the content's).
	 */
	private JSONObject getMySchedules(JSONArray params) throws JSONException {
		String attendeeId = params.optString(1);
		if (!isSignedIn(params)) {
			return isError("Invalid authentication token");
		}
		JSONArray links = new JSONArray();
		List<Row> rows = mTables.get("AttendeeEventLinks");
		for (int i = 0; rows != null && i < rows.size(); i++) {
			JSONObject link = rows.get(i).values;
			if (attendeeId.equals(link.optString("attendeeId")) && link.optInt("qmActive", 1) == 1) {
				links.put(new JSONObject(link.toString()).put("qmActive", 1).put("userAdded", link.optInt("userAdded", 0)));
			}
		}
		return new JSONObject().put("AttendeeEventLinks", links);
	}

	/**
	 * [token, attendeeId, eventId]: links the attendee to an event of the content (userAdded 1);
	 * an active link stays as it is.
	 */
	private JSONObject addToMySchedule(JSONArray params) throws JSONException {
		String attendeeId = params.optString(1);
		String eventId = params.optString(2);
		if (!isSignedIn(params)) {
			return isError("Invalid authentication token");
		} else if (findRow("Events", eventId) == null) {
			return isError("Unknown event " + eventId);
		}
		JSONObject link = findLink(attendeeId, eventId);
		if (link == null) {
			link = new JSONObject().put("attendeeEventLinkId", attendeeId + "-" + eventId).put("attendeeId", attendeeId)
					.put("eventId", eventId);
		} else if (link.optInt("qmActive", 1) == 1) {
			return status("added");
		}
		putRow("AttendeeEventLinks", link.put("qmActive", 1).put("userAdded", 1));
		return status("added");
	}

	/**
	 * [token, attendeeId, eventId]: inactivates the attendee's link to the event; only a link the
	 * attendee added can go.
	 */
	private JSONObject removeFromMySchedule(JSONArray params) throws JSONException {
		String attendeeId = params.optString(1);
		String eventId = params.optString(2);
		if (!isSignedIn(params)) {
			return isError("Invalid authentication token");
		}
		JSONObject link = findLink(attendeeId, eventId);
		if (link == null || link.optInt("qmActive", 1) != 1) {
			return isError("Event " + eventId + " is not in My Schedule");
		} else if (link.optInt("userAdded", 0) != 1) {
			return isError("Event " + eventId + " was not added by the attendee");
		}
		putRow("AttendeeEventLinks", link.put("qmActive", 0));
		return status("removed");
	}

	/** A copy of the attendee's AttendeeEventLinks row for the event, or null. */
	private JSONObject findLink(String attendeeId, String eventId) throws JSONException {
		List<Row> rows = mTables.get("AttendeeEventLinks");
		for (int i = 0; rows != null && i < rows.size(); i++) {
			JSONObject link = rows.get(i).values;
			if (attendeeId.equals(link.optString("attendeeId")) && eventId.equals(link.optString("eventId"))) {
				return new JSONObject(link.toString());
			}
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------------
	// Contact exchange, leads and the game

	private static final String GAME_PATH = "/game/";
	/**
	 * Each attendee's contacts (key "<attendeeId>/contact") and leads ("<attendeeId>/lead"): the
	 * attendee ids added, true until removed.
	 */
	private final Map<String, Map<String, Boolean>> mScanned = new HashMap<String, Map<String, Boolean>>();
	/** The game points each attendee was awarded, by the event checked in to or the action done. */
	private final Map<String, Map<String, Integer>> mGamePoints = new LinkedHashMap<String, Map<String, Integer>>();
	/** The points each other game action earns every time (content "GameActions": {"twitter": 5}). */
	private JSONObject mGameActions = new JSONObject();

	/**
	 * Adds the attendee objectId to owner's contacts (type "contact") or leads ("lead"), or with
	 * active false removes it, as the app's add and remove calls do.
	 */
	public synchronized void putScanned(String owner, String type, String objectId, boolean active) {
		Map<String, Boolean> scanned = mScanned.get(owner + "/" + type);
		if (scanned == null) {
			scanned = new LinkedHashMap<String, Boolean>();
			mScanned.put(owner + "/" + type, scanned);
		}
		scanned.put(objectId, active);
	}

	/**
	 * [token] gives the caller's contacts {"Contacts": [{contactId}]} or leads
	 * {"Leads": [{objectId, attendeeId}]}.
	 */
	private JSONObject getMyScanned(JSONArray params, String type) throws JSONException {
		String owner = mTokens.get(params.optString(0));
		if (owner == null) {
			return isError("Invalid authentication token");
		}
		JSONArray list = new JSONArray();
		Map<String, Boolean> scanned = mScanned.get(owner + "/" + type);
		for (Map.Entry<String, Boolean> entry : scanned == null ? new HashMap<String, Boolean>().entrySet()
				: scanned.entrySet()) {
			if (entry.getValue()) {
				JSONObject item = new JSONObject();
				if ("contact".equals(type)) {
					item.put("contactId", entry.getKey());
				} else {
					item.put("objectId", entry.getKey());
					item.put("attendeeId", owner);
				}
				list.put(item);
			}
		}
		return new JSONObject().put("contact".equals(type) ? "Contacts" : "Leads", list);
	}

	/**
	 * [token, attendeeId, objectId, PIN, timestamp, "Add"|"Remove"]: adds the attendee objectId of
	 * the content to the caller's contacts or leads, or removes it, and answers the list as
	 * getMy... does. A PIN, when sent, must be that attendee's.
	 */
	private JSONObject changeMyScanned(JSONArray params, String type) throws JSONException {
		String owner = params.optString(1);
		if (!isSignedIn(params)) {
			return isError("Invalid authentication token");
		}
		Row attendee = findRow("Attendees", params.optString(2));
		if (attendee == null) {
			return isError("Unknown attendee " + params.optString(2));
		}
		boolean add = "Add".equals(params.optString(5));
		String pin = params.optString(3);
		if (add && pin.length() > 0 && !pin.equals(attendee.values.optString("pinId"))) {
			return isError("Wrong PIN for attendee " + params.optString(2));
		}
		putScanned(owner, type, params.optString(2), add);
		return getMyScanned(params, type);
	}

	/**
	 * [token, attendeeId, "checkin", PIN, contextName]: the event of the content whose checkinCode
	 * is the PIN awards its checkinPoints to the caller once. {headerNote, text} tells the caller
	 * what happened, a wrong PIN or points already had included.
	 */
	private JSONObject gameSubmit(JSONArray params) throws JSONException {
		String attendeeId = params.optString(1);
		if (!isSignedIn(params)) {
			return isError("Invalid authentication token");
		}
		JSONObject event = null;
		List<Row> events = mTables.get("Events");
		for (int i = 0; events != null && i < events.size(); i++) {
			JSONObject row = events.get(i).values;
			if ("checkin".equals(params.optString(2)) && row.optString("checkinCode").length() > 0
					&& params.optString(3).trim().equalsIgnoreCase(row.optString("checkinCode"))) {
				event = row;
			}
		}
		JSONObject result = new JSONObject().put("headerNote", "Sorry");
		int actionPoints = mGameActions.optInt(params.optString(2));
		if (event == null && actionPoints == 0) {
			return result.put("text", "This code is not valid. Please check it and try again.");
		}
		Map<String, Integer> points = mGamePoints.get(attendeeId);
		if (points == null) {
			points = new LinkedHashMap<String, Integer>();
			mGamePoints.put(attendeeId, points);
		}
		if (event == null) {
			points.put(params.optString(2) + " " + points.size(), actionPoints);
			return result.put("headerNote", "Congratulations").put("text", "You earned " + actionPoints
					+ " points for " + params.optString(2) + ". Your total is " + getGamePoints(attendeeId) + " points.");
		}
		if (points.containsKey(event.optString("eventId"))) {
			return result.put("text", "You already have the points for " + event.optString("title") + ".");
		}
		points.put(event.optString("eventId"), event.optInt("checkinPoints"));
		return result.put("headerNote", "Congratulations").put("text", "You earned " + event.optInt("checkinPoints")
				+ " points for " + event.optString("title") + ". Your total is " + getGamePoints(attendeeId) + " points.");
	}

	private int getGamePoints(String attendeeId) {
		int total = 0;
		for (int points : mGamePoints.get(attendeeId).values()) {
			total += points;
		}
		return total;
	}

	/**
	 * The game's pages, built from what the server holds: GAME_PATH + "instructions" (the events to
	 * check in to and their points) and GAME_PATH + "leaderboard/<userName>" (attendees by total
	 * points, the line of the user named as at login, "First Last", marked); null for other paths.
	 */
	private synchronized String gamePage(String path) {
		StringBuilder html = new StringBuilder("<html><body>");
		if (path.equals(GAME_PATH + "instructions")) {
			html.append("<h2>How to play</h2><p>Check in with the PIN shown at a session to earn its points.</p><ul>");
			List<Row> events = mTables.get("Events");
			for (int i = 0; events != null && i < events.size(); i++) {
				JSONObject event = events.get(i).values;
				if (event.optString("checkinCode").length() > 0) {
					html.append("<li>").append(escapeHtml(event.optString("title"))).append(": ")
							.append(event.optInt("checkinPoints")).append(" points</li>");
				}
			}
			html.append("</ul>");
		} else if (path.startsWith(GAME_PATH + "leaderboard")) {
			String userName = path.substring((GAME_PATH + "leaderboard").length()).replaceFirst("^/", "");
			List<String> players = new ArrayList<String>(mGamePoints.keySet());
			Collections.sort(players, new Comparator<String>() {

				@Override
				public int compare(String a, String b) {
					return getGamePoints(b) - getGamePoints(a);
				}
			});
			html.append("<h2>Leaderboard</h2><ol>");
			for (String player : players) {
				Row attendee = findRow("Attendees", player);
				JSONObject values = attendee == null ? new JSONObject() : attendee.values;
				String name = values.optString("firstName") + " " + values.optString("lastName");
				boolean user = userName.length() > 0 && userName.equalsIgnoreCase(name);
				html.append(user ? "<li><b>" : "<li>").append(escapeHtml(name)).append(": ").append(getGamePoints(player))
						.append(user ? " points (you)</b></li>" : " points</li>");
			}
			html.append("</ol>");
		} else {
			return null;
		}
		return html.append("</body></html>").toString();
	}

	private static String escapeHtml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---------------------------------------------------------------------------------------------
	// Messages: rows of the content's "Messages" table (messageId, senderId, senderName,
	// recipientId, recipientName, subject, body, sentTime in epoch seconds, isMassMessage). They are
	// per attendee, so the content deltas leave them out.

	private static final String MESSAGES = "Messages";

	/**
	 * [token, attendeeId, lastUpdateTime, contextName] gives {"Inbox": [messages to the attendee and
	 * mass messages], "Sent": [messages by the attendee], vintage}, each changed after
	 * lastUpdateTime.
	 */
	private JSONObject getMessages(JSONArray params) throws JSONException {
		String attendeeId = params.optString(1);
		if (!isSignedIn(params)) {
			return isError("Invalid authentication token");
		}
		long since = params.optLong(2, 0);
		JSONArray inbox = new JSONArray();
		JSONArray sent = new JSONArray();
		List<Row> rows = mTables.get(MESSAGES);
		for (int i = 0; rows != null && i < rows.size(); i++) {
			JSONObject message = rows.get(i).values;
			if (rows.get(i).changed <= since) {
				continue;
			}
			String mass = message.optString("isMassMessage");
			if (attendeeId.equals(message.optString("recipientId")) || "1".equals(mass) || "true".equals(mass)) {
				inbox.put(new JSONObject(message.toString()).put("qmActive", 1));
			}
			if (attendeeId.equals(message.optString("senderId"))) {
				sent.put(new JSONObject(message.toString()).put("qmActive", 1));
			}
		}
		JSONObject result = new JSONObject();
		result.put("Inbox", inbox);
		result.put("Sent", sent);
		result.put("vintage", vintage());
		return result;
	}

	/**
	 * [token, senderId, recipientId, subject, body, contextName]: stores the message for an attendee
	 * who accepts messages and gives {"Sent": [the stored message]}.
	 */
	private JSONObject sendMessage(JSONArray params) throws JSONException {
		String senderId = params.optString(1);
		if (!isSignedIn(params)) {
			return isError("Invalid authentication token");
		}
		Row sender = findRow("Attendees", senderId);
		Row recipient = findRow("Attendees", params.optString(2));
		if (sender == null || recipient == null || "0".equals(recipient.values.optString("allowMessage"))) {
			return isError("The attendee does not receive messages");
		}
		JSONObject message = new JSONObject();
		message.put("messageId", UUID.randomUUID().toString().replace("-", ""));
		message.put("senderId", senderId);
		message.put("senderName", getFullName(sender.values));
		message.put("recipientId", params.optString(2));
		message.put("recipientName", getFullName(recipient.values));
		message.put("subject", params.optString(3));
		message.put("body", params.optString(4));
		message.put("sentTime", now());
		message.put("isMassMessage", 0);
		putRow(MESSAGES, message);
		return new JSONObject().put("Sent", new JSONArray().put(new JSONObject(message.toString()).put("qmActive", 1)));
	}

	private static String getFullName(JSONObject attendee) {
		return (attendee.optString("firstName") + " " + attendee.optString("lastName")).trim();
	}

	// Surveys, session Q&A and SpeakOuts: what signed-in attendees send.

	/** Questions sent for sessions, survey answers sent, and SpeakOuts posted through the server. */
	private final List<JSONObject> mQuestions = new ArrayList<JSONObject>();
	private final List<JSONObject> mSurveyResults = new ArrayList<JSONObject>();
	private final List<Row> mSpeakOutPosts = new ArrayList<Row>();

	/** Whether params [token, attendeeId, ...] come from that attendee's login. */
	private boolean isSignedIn(JSONArray params) {
		String attendeeId = mTokens.get(params.optString(0));
		return attendeeId != null && attendeeId.equals(params.optString(1));
	}

	/**
	 * [token, attendeeId, eventId ("" = general), question]: keeps the question with its event and
	 * attendee.
	 */
	private JSONObject submitPost(JSONArray params) throws JSONException {
		String eventId = params.optString(2);
		String question = params.optString(3).trim();
		if (!isSignedIn(params)) {
			return isError("Invalid authentication token");
		} else if (eventId.length() > 0 && findRow("Events", eventId) == null) {
			return isError("Unknown event " + eventId);
		} else if (question.length() == 0) {
			return isError("Empty question");
		}
		mQuestions.add(new JSONObject().put("eventId", eventId).put("attendeeId", params.optString(1))
				.put("question", question).put("sentTime", now()));
		return status("sent");
	}

	/**
	 * [token, attendeeId, surveyId, eventId, [{surveyQuestionId, surveyAnswerId, response}...]]:
	 * keeps the answers; a survey of its content, once per attendee and session.
	 */
	private JSONObject submitSurvey(JSONArray params) throws JSONException {
		String attendeeId = params.optString(1);
		String surveyId = params.optString(2);
		String eventId = params.optString(3);
		if (!isSignedIn(params)) {
			return isError("Invalid authentication token");
		} else if (findRow("Surveys", surveyId) == null) {
			return isError("Unknown survey " + surveyId);
		}
		for (JSONObject result : mSurveyResults) {
			if (result.getString("attendeeId").equals(attendeeId) && result.getString("surveyId").equals(surveyId)
					&& result.getString("eventId").equals(eventId)) {
				return isError("Survey already completed");
			}
		}
		JSONArray responses = params.optJSONArray(4);
		mSurveyResults.add(new JSONObject().put("attendeeId", attendeeId).put("surveyId", surveyId).put("eventId", eventId)
				.put("responses", responses == null ? new JSONArray() : responses).put("sentTime", now()));
		return status("saved");
	}

	/**
	 * [token, tableReference, tableIdentifier, since, limit]: {"SpeakOuts": [the posts of that
	 * object ("" = general) changed after since, newest first, at most limit (-1 = all)], vintage}.
	 * The posts are those of the content's SpeakOuts and those sent with submitSpeakOut.
	 */
	private JSONObject getSpeakOuts(JSONArray params) throws JSONException {
		if (!mTokens.containsKey(params.optString(0))) {
			return isError("Invalid authentication token");
		}
		long since = params.optLong(3, 0);
		int limit = params.optInt(4, -1);
		List<Row> posts = new ArrayList<Row>(mSpeakOutPosts);
		if (mTables.containsKey("SpeakOuts")) {
			posts.addAll(mTables.get("SpeakOuts"));
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Row post : posts) {
			if (post.changed > since && params.optString(1).equals(post.values.optString("tableReference"))
					&& params.optString(2).equals(post.values.optString("tableIdentifier"))) {
				found.add(post.values);
			}
		}
		java.util.Collections.sort(found, new java.util.Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("sentTime"), a.optLong("sentTime"));
			}
		});
		JSONArray result = new JSONArray();
		for (int i = 0; i < found.size() && (limit < 0 || i < limit); i++) {
			result.put(new JSONObject(found.get(i).toString()));
		}
		return new JSONObject().put("SpeakOuts", result).put("vintage", vintage());
	}

	/**
	 * [token, attendeeId, content, tableReference, tableIdentifier]: posts it as that attendee now
	 * and answers {"SpeakOuts": [the post]}.
	 */
	private JSONObject submitSpeakOut(JSONArray params) throws JSONException {
		String content = params.optString(2);
		if (!isSignedIn(params)) {
			return isError("Invalid authentication token");
		} else if (content.trim().length() == 0) {
			return isError("Empty post");
		}
		Row post = new Row();
		post.values = new JSONObject().put("speakOutId", UUID.randomUUID().toString()).put("attendeeId", params.optString(1))
				.put("content", content).put("tableReference", params.optString(3))
				.put("tableIdentifier", params.optString(4)).put("sentTime", now()).put("sortOrder", 0).put("qmActive", 1);
		post.changed = stamp();
		mSpeakOutPosts.add(post);
		return new JSONObject().put("SpeakOuts", new JSONArray().put(new JSONObject(post.values.toString())));
	}

	/**
	 * [token, attendeeId] gives {"url"}: the address the attendee's photo is posted to, once.
	 */
	private JSONObject contributePhoto(JSONArray params) throws JSONException {
		String attendeeId = params.optString(1);
		if (!isSignedIn(params)) {
			return isError("Invalid authentication token");
		}
		String path = "/upload/photo/" + UUID.randomUUID().toString().replace("-", "");
		mPhotoUploads.put(path, attendeeId);
		JSONObject result = new JSONObject();
		result.put("url", getBaseUrl() + path);
		return result;
	}

	/**
	 * A multipart post (comments, rotation, photo) to a contribution's address, once: the image is served
	 * at /files/photos/<photoId>.jpg and a Photos row names it, so the next update brings it.
	 */
	private synchronized boolean receivePhoto(String path, String contentType, byte[] body) throws JSONException {
		String boundary = "--" + String.valueOf(contentType).replaceAll(".*boundary=", "");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int start = part.indexOf("\r\n\r\n");
			if (start > 0 && part.contains("name=\"")) {
				String name = part.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
				parts.put(name, part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		if (!parts.containsKey("photo") || parts.get("photo").length == 0) {
			return false;
		}
		String photoId = path.substring(path.lastIndexOf('/') + 1);
		String file = "/files/photos/" + photoId + ".jpg";
		putFile(file, parts.get("photo"));
		JSONObject photo = new JSONObject();
		photo.put("photoId", photoId);
		photo.put("galleryId", "");
		photo.put("largeImageUrl", getBaseUrl() + file);
		// the stand-in approves every contribution
		photo.put("status", "Approved");
		photo.put("comment", new String(parts.containsKey("comments") ? parts.get("comments") : new byte[0], StandardCharsets.UTF_8));
		putRow("Photos", photo);
		mPhotoUploads.remove(path);
		return true;
	}

	/**
	 * [token, title, start, end, description, location, status, [invitee attendeeIds], ownerId,
	 * ownerType], start and end "yyyy-M-d h:mm a": stores the caller's meeting (meetingDate
	 * "yyyy-MM-dd", times in epoch seconds) and a Pending link per invitee, and gives them as
	 * {"Meetings": [meeting], "AttendeeMeetingLinks": [links]}.
	 */
	private JSONObject createMeeting(JSONArray params) throws JSONException {
		String ownerId = mTokens.get(params.optString(0));
		if (ownerId == null) {
			return isError("Invalid authentication token");
		}
		JSONArray invitees = params.optJSONArray(7);
		if (params.optString(1).trim().length() == 0 || invitees == null || invitees.length() == 0) {
			return isError("A meeting needs a title and invitees");
		}
		Date start;
		Date end;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d h:mm a");
			start = format.parse(params.optString(2));
			end = format.parse(params.optString(3));
		} catch (ParseException e) {
			return isError("Invalid meeting time");
		}
		if (end.before(start)) {
			return isError("The meeting ends before it starts");
		}
		for (int i = 0; i < invitees.length(); i++) {
			if (findRow("Attendees", invitees.optString(i)) == null) {
				return isError("Unknown attendee " + invitees.optString(i));
			}
		}
		String meetingId = "m" + UUID.randomUUID().toString().replace("-", "");
		JSONObject meeting = new JSONObject();
		meeting.put("meetingId", meetingId);
		meeting.put("ownerId", ownerId);
		meeting.put("attendeeId", ownerId);
		meeting.put("ownerType", params.optString(9));
		meeting.put("title", params.optString(1));
		meeting.put("description", params.optString(4));
		meeting.put("location", params.optString(5));
		meeting.put("status", params.optString(6));
		meeting.put("meetingDate", new SimpleDateFormat("yyyy-MM-dd").format(start));
		meeting.put("startTime", start.getTime() / 1000);
		meeting.put("endTime", end.getTime() / 1000);
		meeting.put("qmActive", 1);
		putRow("Meetings", meeting);
		JSONArray links = new JSONArray();
		for (int i = 0; i < invitees.length(); i++) {
			JSONObject link = new JSONObject();
			link.put("attendeeMeetingLinkId", meetingId + "-" + invitees.optString(i));
			link.put("meetingId", meetingId);
			link.put("attendeeId", invitees.optString(i));
			link.put("status", "Pending");
			link.put("ownerHasViewedResponse", 0);
			link.put("qmActive", 1);
			putRow("AttendeeMeetingLinks", link);
			links.put(link);
		}
		return new JSONObject().put("Meetings", new JSONArray().put(meeting)).put("AttendeeMeetingLinks", links);
	}

	/**
	 * [token, attendeeId]: the meetings the attendee owns or is invited to, with all their links.
	 */
	private JSONObject getMeetings(JSONArray params) throws JSONException {
		String attendeeId = params.optString(1);
		if (!isSignedIn(params)) {
			return isError("Invalid authentication token");
		}
		List<String> meetingIds = new ArrayList<String>();
		for (JSONObject link : rows("AttendeeMeetingLinks")) {
			if (attendeeId.equals(link.optString("attendeeId"))) {
				meetingIds.add(link.optString("meetingId"));
			}
		}
		JSONArray meetings = new JSONArray();
		for (JSONObject meeting : rows("Meetings")) {
			if (attendeeId.equals(meeting.optString("ownerId")) || attendeeId.equals(meeting.optString("attendeeId"))
					|| meetingIds.contains(meeting.optString("meetingId"))) {
				meetings.put(meeting);
			}
		}
		return new JSONObject().put("Meetings", meetings).put("AttendeeMeetingLinks", linksOf(meetings));
	}

	/**
	 * [token, attendeeId, meetingId, status, message]: the invitee's answer (Accepted, Declined or
	 * Acknowledged, with the message) goes on the invitee's link, unseen by the owner; gives the
	 * meeting and its links.
	 */
	private JSONObject respondToMeeting(JSONArray params) throws JSONException {
		String attendeeId = params.optString(1);
		if (!isSignedIn(params)) {
			return isError("Invalid authentication token");
		}
		String status = params.optString(3);
		if (!"Accepted".equals(status) && !"Declined".equals(status) && !"Acknowledged".equals(status)) {
			return isError("Invalid response " + status);
		}
		String meetingId = params.optString(2);
		JSONObject link = null;
		for (JSONObject candidate : rows("AttendeeMeetingLinks")) {
			if (meetingId.equals(candidate.optString("meetingId")) && attendeeId.equals(candidate.optString("attendeeId"))) {
				link = candidate;
			}
		}
		if (link == null || findRow("Meetings", meetingId) == null) {
			return isError("No invitation to meeting " + meetingId);
		}
		link.put("status", status);
		link.put("message", params.optString(4));
		link.put("ownerHasViewedResponse", 0);
		putRow("AttendeeMeetingLinks", link);
		JSONArray meetings = new JSONArray().put(getRow("Meetings", meetingId));
		return new JSONObject().put("Meetings", meetings).put("AttendeeMeetingLinks", linksOf(meetings));
	}

	/** Copies of a table's rows. */
	private List<JSONObject> rows(String table) throws JSONException {
		List<JSONObject> copies = new ArrayList<JSONObject>();
		List<Row> rows = mTables.get(table);
		for (int i = 0; rows != null && i < rows.size(); i++) {
			copies.add(new JSONObject(rows.get(i).values.toString()));
		}
		return copies;
	}

	/** The links of the given meetings. */
	private JSONArray linksOf(JSONArray meetings) throws JSONException {
		List<String> meetingIds = new ArrayList<String>();
		for (int i = 0; i < meetings.length(); i++) {
			meetingIds.add(meetings.getJSONObject(i).optString("meetingId"));
		}
		JSONArray links = new JSONArray();
		for (JSONObject link : rows("AttendeeMeetingLinks")) {
			if (meetingIds.contains(link.optString("meetingId"))) {
				links.put(link);
			}
		}
		return links;
	}

	private void record(String method, JSONObject request) {
		List<JSONObject> calls = mCalls.get(method);
		if (calls == null) {
			calls = new ArrayList<JSONObject>();
			mCalls.put(method, calls);
		}
		calls.add(request);
	}

	private static JSONObject status(String status) throws JSONException {
		return new JSONObject().put("status", status);
	}

	private static JSONObject isError(String message) throws JSONException {
		return new JSONObject().put("isError", message);
	}

	private static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message);
	}

	// ---------------------------------------------------------------------------------------------
	// Content

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * The server time an answer is as of: every row stamped so far is at or before it.
	 */
	private long vintage() {
		mLastVintage = Math.max(now(), mLastStamp);
		return mLastVintage;
	}

	/**
	 * The change time of a row: now, but always after the last vintage handed out, so a change made
	 * in the same second as an answer still counts as newer than it.
	 */
	private long stamp() {
		long stamp = Math.max(now(), mLastVintage + 1);
		mLastStamp = Math.max(mLastStamp, stamp);
		return stamp;
	}

	/**
	 * Object id column: table name without its plural "s", first letter lower case, plus "Id"
	 * (Attendees -> attendeeId, Gallerys -> galleryId); the row's key is matched in any case.
	 */
	private static String getObjectId(String table, JSONObject values) {
		String object = table.endsWith("s") ? table.substring(0, table.length() - 1) : table;
		String column = Character.toLowerCase(object.charAt(0)) + object.substring(1) + "Id";
		Iterator<String> keys = values.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (key.equalsIgnoreCase(column)) {
				return values.optString(key);
			}
		}
		return null;
	}

	private Row findRow(String table, String objectId) {
		List<Row> rows = mTables.get(table);
		for (int i = 0; rows != null && i < rows.size(); i++) {
			if (objectId.equals(getObjectId(table, rows.get(i).values))) {
				return rows.get(i);
			}
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------------
	// Full download

	/**
	 * Copies the app's empty ConferenceDB schema and inserts every row it holds into the table of
	 * the same name, keeping the keys that are columns there (tables the schema lacks are left out).
	 */
	private byte[] buildDatabaseFile() throws IOException, JSONException {
		File file = File.createTempFile("ConferenceDB", ".db");
		Files.copy(new File(SCHEMA_FILE).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);

		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		try {
			synchronized (this) {
				for (Map.Entry<String, List<Row>> table : mTables.entrySet()) {
					Map<String, String> columns = getColumns(db, table.getKey());
					for (Row row : table.getValue()) {
						if (!columns.isEmpty()) {
							db.insertWithOnConflict(table.getKey(), null, toValues(row.values, columns),
									SQLiteDatabase.CONFLICT_REPLACE);
						}
					}
				}
			}
		} finally {
			db.close();
		}
		byte[] data = Files.readAllBytes(file.toPath());
		file.delete();
		new File(file.getPath() + "-journal").delete();
		return data;
	}

	/** Lower-cased column name to column name; empty when the table does not exist. */
	private static Map<String, String> getColumns(SQLiteDatabase db, String table) {
		Map<String, String> columns = new HashMap<String, String>();
		Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table.replace("\"", "\"\"") + "\")", null);
		int nameIndex = cursor.getColumnIndex("name");
		while (cursor.moveToNext()) {
			String name = cursor.getString(nameIndex);
			columns.put(name.toLowerCase(), name);
		}
		cursor.close();
		return columns;
	}

	private static ContentValues toValues(JSONObject values, Map<String, String> columns) {
		ContentValues contentValues = new ContentValues();
		Iterator<String> keys = values.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			String column = columns.get(key.toLowerCase());
			Object value = values.opt(key);
			if (column == null) {
				continue;
			}
			if (value == null || value == JSONObject.NULL) {
				contentValues.putNull(column);
			} else if (value instanceof Boolean) {
				contentValues.put(column, ((Boolean) value) ? 1 : 0);
			} else if (value instanceof Integer || value instanceof Long) {
				contentValues.put(column, ((Number) value).longValue());
			} else if (value instanceof Number) {
				contentValues.put(column, ((Number) value).doubleValue());
			} else {
				contentValues.put(column, value.toString());
			}
		}
		return contentValues;
	}
}
