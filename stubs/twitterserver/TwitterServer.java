/*
 * Stand-in for the parts of Twitter's REST API that the app's TwitterHelper calls, which can't be
 * had here. It runs on loopback inside the test / run process; the app reaches it through the
 * system property conference.twitterBaseUrl. It holds the users and tweets it is given and adds
 * what the app posts. Signatures of OAuth requests are not checked: a caller is known by the
 * token it was given. The library sends the xAuth login only over HTTPS, so the stand-in speaks
 * HTTPS with its own certificate (standin.p12 beside this file, made for 127.0.0.1 and for this
 * stand-in only), which it makes the process trust when it starts.
 */
package twitterserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content: {"users": [{"id", "name", "screen_name", "password"}], "tweets": [{"id", "screen_name",
 * "text", "time" (epoch seconds)}]}. Answers, under its base URL:
 * <ul>
 * <li>POST oauth2/token: an application token (search without a user).</li>
 * <li>POST oauth/access_token (xAuth x_auth_username / x_auth_password): the user's token, or 401.</li>
 * <li>GET 1.1/search/tweets.json?q=a OR b: the tweets holding one of the terms, newest first.</li>
 * <li>POST 1.1/statuses/update.json, 1.1/statuses/retweet/ID.json, 1.1/favorites/create.json,
 * 1.1/friendships/create.json, in the name of the user whose token comes with the request.</li>
 * </ul>
 */
public class TwitterServer {

	private final List<JSONObject> mUsers = new ArrayList<JSONObject>();
	private final List<JSONObject> mTweets = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> mTokens = new HashMap<String, JSONObject>();
	private final List<String> mAppTokens = new ArrayList<String>();
	private final Map<String, List<Long>> mFavorites = new HashMap<String, List<Long>>();
	private final Map<String, List<Long>> mFollows = new HashMap<String, List<Long>>();
	private static final String KEY_STORE = "stubs/twitterserver/standin.p12";
	private static final char[] KEY_STORE_PASSWORD = "standin".toCharArray();

	private HttpsServer mServer;
	private long mNextId = 1000;

	public TwitterServer(JSONObject content) throws JSONException {
		JSONArray users = content.optJSONArray("users");
		for (int i = 0; users != null && i < users.length(); i++) {
			mUsers.add(users.getJSONObject(i));
		}
		JSONArray tweets = content.optJSONArray("tweets");
		List<JSONObject> given = new ArrayList<JSONObject>();
		for (int i = 0; tweets != null && i < tweets.length(); i++) {
			given.add(tweets.getJSONObject(i));
		}
		// newest first, as the API gives them
		final long now = System.currentTimeMillis() / 1000;
		Collections.sort(given, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("time", now), a.optLong("time", now));
			}
		});
		for (JSONObject tweet : given) {
			mTweets.add(status(tweet.getLong("id"), findUser(tweet.getString("screen_name")), tweet.getString("text"),
					tweet.optLong("time", now)));
		}
	}

	/** Starts on a free loopback port, and has the process trust its certificate. */
	public void start() throws IOException, GeneralSecurityException {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(KEY_STORE);
		keys.load(in, KEY_STORE_PASSWORD);
		in.close();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, KEY_STORE_PASSWORD);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

		mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				handleExchange(exchange);
			}
		});
		mServer.setExecutor(Executors.newCachedThreadPool());
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	public String getBaseUrl() {
		return "https://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + mServer.getAddress().getPort() + "/";
	}

	/** The tweets it holds, newest first, as the API gives them. */
	public synchronized List<JSONObject> getTweets() {
		return new ArrayList<JSONObject>(mTweets);
	}

	/** The ids of the tweets a user favorited, or of the users a user follows. */
	public synchronized List<Long> getFavorites(String screenName) {
		return mFavorites.containsKey(screenName) ? mFavorites.get(screenName) : new ArrayList<Long>();
	}

	public synchronized List<Long> getFollows(String screenName) {
		return mFollows.containsKey(screenName) ? mFollows.get(screenName) : new ArrayList<Long>();
	}

	private void handleExchange(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
			params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
			Object answer;
			synchronized (this) {
				answer = answer(path, params, authorization);
			}
			if (answer == null) {
				// Any refused or unknown request gets this 401, where Twitter answers an unknown
				// path with 404.
				send(exchange, 401, "{\"errors\":[{\"code\":32,\"message\":\"Could not authenticate you.\"}]}");
			} else {
				exchange.getResponseHeaders().set("Content-Type", answer instanceof String ? "text/plain" : "application/json");
				send(exchange, 200, answer.toString());
			}
		} catch (Exception e) {
			// A missing tweet or user ends here as a 500 with the exception text, where Twitter
			// answers 404 with an error object.
			send(exchange, 500, String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	/** The answer to a request, or null when the caller is not known. */
	private Object answer(String path, Map<String, String> params, String authorization) throws JSONException {
		if (path.endsWith("/oauth2/token")) {
			String token = UUID.randomUUID().toString();
			mAppTokens.add(token);
			return new JSONObject().put("token_type", "bearer").put("access_token", token);
		}
		if (path.endsWith("/oauth/access_token")) {
			JSONObject user = findUser(params.get("x_auth_username"));
			if (user == null || !user.optString("password").equals(params.get("x_auth_password"))) {
				return null;
			}
			String token = user.getLong("id") + "-" + UUID.randomUUID().toString().replace("-", "");
			mTokens.put(token, user);
			return "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID().toString().replace("-", "")
					+ "&user_id=" + user.getLong("id") + "&screen_name=" + user.getString("screen_name");
		}
		JSONObject user = mTokens.get(authorization.replaceAll(".*oauth_token=\"([^\"]*)\".*", "$1"));
		if (path.endsWith("/search/tweets.json")) {
			if (user == null && !mAppTokens.contains(authorization.replace("Bearer ", ""))) {
				return null;
			}
			return search(params.get("q"));
		}
		if (user == null) {
			return null;
		}
		String name = user.getString("screen_name");
		if (path.endsWith("/statuses/update.json")) {
			return post(user, params.get("status"));
		} else if (path.contains("/statuses/retweet/")) {
			JSONObject original = findTweet(Long.parseLong(path.replaceAll(".*/retweet/(\\d+)\\.json", "$1")));
			// Retweeting the same tweet twice makes a second retweet here, where Twitter refuses
			// it.
			JSONObject retweet = post(user, "RT @" + original.getJSONObject("user").getString("screen_name") + ": " + original.getString("text"));
			return retweet.put("retweeted_status", original);
		} else if (path.endsWith("/favorites/create.json")) {
			JSONObject tweet = findTweet(Long.parseLong(params.get("id")));
			// Favoriting the same tweet again appends a duplicate id and returns the tweet without
			// a favorited flag, where Twitter refuses a repeat and marks the returned tweet
			// favorited.
			add(mFavorites, name, tweet.getLong("id"));
			return tweet;
		} else if (path.endsWith("/friendships/create.json")) {
			// Repeated follows append the same id again, where Twitter treats following an already
			// followed user as no change.
			add(mFollows, name, Long.parseLong(params.get("user_id")));
			return findUser(Long.parseLong(params.get("user_id")));
		}
		return null;
	}

	private JSONObject search(String query) throws JSONException {
		JSONArray found = new JSONArray();
		for (JSONObject tweet : mTweets) {
			for (String term : String.valueOf(query).split(" OR ")) {
				// Matching is a case-insensitive substring test on the text, and only OR is
				// understood, where Twitter matches whole words with its full query syntax, so a
				// term inside a longer word matches here but not there.
				if (term.trim().length() > 0 && tweet.getString("text").toLowerCase(Locale.US).contains(term.trim().toLowerCase(Locale.US))) {
					found.put(tweet);
					break;
				}
			}
		}
		// The metadata holds fixed zeros and an empty refresh_url, not the ids and paging values
		// Twitter derives from the results.
		JSONObject metadata = new JSONObject().put("max_id", 0).put("since_id", 0).put("refresh_url", "").put("count", found.length())
				.put("completed_in", 0.0).put("query", query);
		return new JSONObject().put("statuses", found).put("search_metadata", metadata);
	}

	private JSONObject post(JSONObject user, String text) throws JSONException {
		JSONObject tweet = status(mNextId++, user, text, System.currentTimeMillis() / 1000);
		mTweets.add(0, tweet);
		return tweet;
	}

	private JSONObject findTweet(long id) throws JSONException {
		for (JSONObject tweet : mTweets) {
			if (tweet.getLong("id") == id) {
				return tweet;
			}
		}
		throw new JSONException("no tweet " + id);
	}

	private JSONObject findUser(String screenName) {
		for (JSONObject user : mUsers) {
			if (user.optString("screen_name").equalsIgnoreCase(String.valueOf(screenName))) {
				return user;
			}
		}
		return null;
	}

	private JSONObject findUser(long id) throws JSONException {
		for (JSONObject user : mUsers) {
			if (user.getLong("id") == id) {
				return publicUser(user);
			}
		}
		throw new JSONException("no user " + id);
	}

	/** A tweet as the API gives it. */
	private static JSONObject status(long id, JSONObject user, String text, long time) throws JSONException {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Only id, id_str, text, created_at and user are set, where Twitter's statuses carry many
		// more fields such as entities and retweet_count.
		return new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("text", text)
				.put("created_at", format.format(new Date(time * 1000))).put("user", publicUser(user));
	}

	private static JSONObject publicUser(JSONObject user) throws JSONException {
		return new JSONObject().put("id", user.getLong("id")).put("name", user.getString("name"))
				.put("screen_name", user.getString("screen_name")).put("profile_image_url", user.optString("profile_image_url"));
	}

	private static void add(Map<String, List<Long>> lists, String name, long id) {
		if (!lists.containsKey(name)) {
			lists.put(name, new ArrayList<Long>());
		}
		lists.get(name).add(id);
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : String.valueOf(form).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return params;
	}


	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
