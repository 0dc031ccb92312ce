/*
 * Stand-in for the channel's servers (geo IP, live streams and their heartbeat, programme guide,
 * server time, app versions, "our shows", video on demand and images), which can't be had here.
 * One JDK HTTP server on 127.0.0.1:80 and an HTTPS one on 127.0.0.1:443 (key from the trust store
 * that the build makes) answer every path that the app calls; stubs/hosts points the app's host
 * names here. Each answer is computed from the data file (stubs/backend-data.json, or the file
 * named by -Dbackend.data) and the request. Signed paths need the hash of this hour or the one
 * before; a wrong or missing one, like any other error, gets an error status and an empty body.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend implements HttpHandler {
	private static final String EPG = "/EpgRest/Rest.svc/";
	private static final String VOD = "/VODProxy/JSONAdaptive/";
	private static final File STUBS = new File("stubs");

	private static Backend instance;
	private static JSONObject data;
	/** The path and query of every request, in the order they came. */
	public static final ConcurrentLinkedQueue<String> requests = new ConcurrentLinkedQueue<String>();

	/** Starts the servers once and loads the data file. */
	public static synchronized void start() throws Exception {
		reset();
		if (instance != null) {
			return;
		}
		instance = new Backend();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		http.createContext("/", instance);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();

		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		keyStore.load(new FileInputStream(System.getProperty("javax.net.ssl.trustStore")), password);
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", instance);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
	}

	/** Reloads the data file and forgets the requests. */
	public static synchronized void reset() throws IOException, JSONException {
		File file = new File(System.getProperty("backend.data", new File(STUBS, "backend-data.json").getPath()));
		data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		requests.clear();
	}

	/** The data that answers are computed from; a change shows in the next answers. */
	public static JSONObject data() {
		return data;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(path + (query == null ? "" : "?" + query));
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int separator = pair.indexOf('=');
				if (separator > 0) {
					params.put(URLDecoder.decode(pair.substring(0, separator), "UTF-8"),
							URLDecoder.decode(pair.substring(separator + 1), "UTF-8"));
				}
			}
		}
		int status = 200;
		byte[] body;
		try {
			if (path.endsWith(".png")) {
				File image = new File(new File(STUBS, "images"), new File(path).getName());
				body = image.isFile() ? Files.readAllBytes(image.toPath()) : null;
			} else if (!signatureValid(path, params)) {
				status = 403;
				body = new byte[0];
			} else {
				Object answer = answer(path, params, exchange.getRequestHeaders().getFirst("Host"));
				body = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
			}
			if (body == null) {
				status = 404;
				body = new byte[0];
			}
		} catch (Exception e) {
			status = 400;
			body = new byte[0];
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static synchronized Object answer(String path, Map<String, String> params, String host) throws Exception {
		if (path.equals("/script/mobile/geoip_check")) {
			return new JSONObject().put("ctry", data.getString("country"));
		} else if (path.equals("/planet-tv/v_zivo.aspx") && "hls".equals(params.get("src"))) {
			JSONArray list = new JSONArray();
			JSONArray streams = data.getJSONArray("streams");
			for (int i = 0; i < streams.length(); i++) {
				list.put(new JSONObject().put("url", streams.getJSONObject(i).getString("url")));
			}
			return new JSONObject().put("list", list);
		} else if (path.equals("/heartbeat")) {
			return heartbeat(host == null ? "" : host.split(":")[0]);
		} else if (path.equals(EPG + "content/PLANETTV")) {
			return programme(params.get("date"));
		} else if (path.equals(EPG + "t")) {
			String now = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(Calendar.getInstance().getTime());
			return new JSONObject().put("time", new JSONObject().put("t", now));
		} else if (path.startsWith(EPG + "event/")) {
			return event(Long.parseLong(path.substring((EPG + "event/").length())));
		} else if (path.equals("/rest-service/mobileappservice/1/getMobileAppVersion")) {
			return new JSONObject().put("appName", params.get("appName")).put("os", params.get("os"))
					.put("responseMsg", "ok").put("responseStatus", 200).put("version", data.getString("version"));
		} else if (path.equals("/planet-tv/oddaje_in_serije.aspx") && "planettv".equals(params.get("type"))) {
			JSONArray elements = new JSONArray().put(new JSONObject().put("name", "Planet TV"));
			JSONArray shows = data.getJSONArray("shows");
			for (int i = 0; i < shows.length(); i++) {
				elements.put(shows.getJSONObject(i));
			}
			return new JSONObject().put("elements", elements);
		} else if (path.equals(VOD + "AllCategories")) {
			List<JSONObject> categories = objects(data.getJSONArray("categories"));
			Collections.sort(categories, Comparator.comparingInt(category -> category.optInt("Priority")));
			JSONArray answer = new JSONArray();
			for (JSONObject category : categories) {
				answer.put(new JSONObject().put("ID", category.getLong("ID")).put("Name", category.getString("Name"))
						.put("Priority", category.getInt("Priority")));
			}
			return new JSONObject().put("data", answer);
		} else if (path.equals(VOD + "GetContents") || path.equals(VOD + "SearchContents")) {
			return contents(params);
		} else if (path.equals(VOD + "StoreNewContentView")) {
			for (JSONObject title : objects(data.getJSONArray("titles"))) {
				if (title.getLong("ID") == Long.parseLong(params.get("_titId"))) {
					title.put("views", title.getInt("views") + 1);
					return new JSONObject().put("success", true);
				}
			}
		}
		return null;
	}

	private static JSONObject heartbeat(String host) throws JSONException {
		for (JSONObject stream : objects(data.getJSONArray("streams"))) {
			if (stream.getString("url").startsWith("http://" + host + "/")) {
				return new JSONObject().put("success", !stream.optBoolean("down"));
			}
		}
		return null;
	}

	/** The schedule of a date (ddMMyyyy) from the day template; the next day's first show closes it. */
	private static JSONObject programme(String date) throws Exception {
		Calendar day = Calendar.getInstance();
		day.setTime(new SimpleDateFormat("ddMMyyyy").parse(date));
		JSONArray slots = data.getJSONArray("day");
		JSONArray content = new JSONArray();
		for (int i = 0; i <= slots.length(); i++) {
			Calendar slotDay = (Calendar) day.clone();
			if (i == slots.length()) {
				slotDay.add(Calendar.DATE, 1);
			}
			JSONObject slot = slots.getJSONObject(i % slots.length());
			content.put(new JSONObject().put("id", eventId(slotDay, i % slots.length()))
					.put("d", new SimpleDateFormat("dd.MM.yyyy").format(slotDay.getTime()) + " " + slot.getString("time"))
					.put("cid", "PLANETTV").put("n", "Planet TV").put("t", slot.getString("title"))
					.put("c", slot.getString("category")).put("g", slot.getString("genre")).put("i", slot.getString("image")));
		}
		return new JSONObject().put("content", content);
	}

	/** Event ids are the date as yyyyMMdd followed by the slot's two-digit index. */
	private static long eventId(Calendar day, int slot) {
		return Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(day.getTime())) * 100 + slot;
	}

	private static JSONObject event(long id) throws Exception {
		JSONArray slots = data.getJSONArray("day");
		int index = (int) (id % 100);
		if (index >= slots.length()) {
			return null;
		}
		String date = new SimpleDateFormat("dd.MM.yyyy").format(new SimpleDateFormat("yyyyMMdd").parse(String.valueOf(id / 100)));
		JSONObject slot = slots.getJSONObject(index);
		int end = index + 1 < slots.length() ? minutes(slots.getJSONObject(index + 1).getString("time")) : 24 * 60;
		return new JSONObject().put("evt", new JSONObject().put("t", slot.getString("title"))
				.put("sdt", date + " " + slot.getString("time"))
				.put("dur", String.valueOf(end - minutes(slot.getString("time"))))
				.put("n", "Planet TV").put("cidn", slot.getString("category")).put("gidn", slot.getString("genre"))
				.put("snn", slot.getString("season")).put("epn", slot.getString("episode"))
				.put("c", slot.getString("country")).put("py", slot.getString("year"))
				.put("lng", slot.getString("language")).put("imdbr", slot.getString("imdb"))
				.put("desc", slot.getString("desc")).put("img", slot.getString("image")));
	}

	private static int minutes(String time) {
		return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5));
	}

	/** One page of titles: a category's (0 is all) or those whose title holds the search word. */
	private static JSONObject contents(Map<String, String> params) throws JSONException {
		long category = Long.parseLong(params.getOrDefault("_categId", "0"));
		String search = params.containsKey("_search") ? params.get("_search").toLowerCase() : null;
		List<JSONObject> titles = new ArrayList<JSONObject>();
		for (JSONObject title : objects(data.getJSONArray("titles"))) {
			if (search != null ? (title.getString("TitleNative") + " " + title.getString("TitleOriginal")).toLowerCase().contains(search)
					: category == 0 || title.getLong("category") == category) {
				titles.add(title);
			}
		}
		String sorting = params.get("_sorting");
		if ("0".equals(sorting)) {
			Collections.sort(titles, Comparator.comparing(title -> title.optString("TitleNative")));
		} else if ("1".equals(sorting)) {
			Collections.sort(titles, Comparator.comparing((JSONObject title) -> title.optString("published")).reversed());
		} else if ("3".equals(sorting)) {
			Collections.sort(titles, Comparator.comparingInt((JSONObject title) -> title.optInt("views")).reversed());
		}
		int limit = Integer.parseInt(params.get("_limit"));
		int from = Integer.parseInt(params.get("_pageIndex")) * limit;
		JSONArray page = new JSONArray();
		for (JSONObject title : titles.subList(Math.min(from, titles.size()), Math.min(from + limit, titles.size()))) {
			String name = title.getString("name");
			page.put(new JSONObject().put("ID", title.getLong("ID")).put("TitleNative", title.getString("TitleNative"))
					.put("TitleOriginal", title.getString("TitleOriginal")).put("LengthMinutes", title.getInt("LengthMinutes"))
					.put("AdaptiveURL", "http://vod-media.example/" + name + "/" + name + ".ism/manifest")
					.put("ThumbnailURL", "http://images.example/vod.png"));
		}
		return new JSONObject().put("data", page).put("allContentsAvailable", from + limit >= titles.size() ? 1 : 0);
	}

	private static List<JSONObject> objects(JSONArray array) throws JSONException {
		List<JSONObject> objects = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			objects.add(array.getJSONObject(i));
		}
		return objects;
	}

	/** EPG-side paths carry hash, VOD paths _hashCheck; the rest are not signed. */
	private static boolean signatureValid(String path, Map<String, String> params) throws Exception {
		String name;
		String key;
		if (path.startsWith(EPG) || path.startsWith("/rest-service/")) {
			name = "hash";
			key = "YOUR_HASH_KEY";
		} else if (path.startsWith(VOD)) {
			name = "_hashCheck";
			key = "YOUR_VOD_HASH_KEY";
		} else {
			return true;
		}
		Calendar hour = Calendar.getInstance();
		for (int i = 0; i < 2; i++, hour.add(Calendar.HOUR_OF_DAY, -1)) {
			String stamp = new SimpleDateFormat("ddMMyyyyHH").format(hour.getTime());
			if (sha1(sha1(stamp) + key).equals(params.get(name))) {
				return true;
			}
		}
		return false;
	}

	private static String sha1(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%040x", new BigInteger(1, digest));
	}
}
