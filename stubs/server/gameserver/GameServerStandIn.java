// Stand-in for the game's backend server (ServerConfig.SERVER_BASE_URL): answers the client's calls from the state it keeps in memory.
package gameserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A plain HTTP server on 127.0.0.1. It keeps users, their assets, resources, quests, alliances,
 * unit requests, messages and attack logs as the client reports them, and answers in the forms
 * the client parses:
 * <ul>
 * <li>queued calls: {"status":"success"[,"itemId":..][,"sourceResources":{..}][,"jsonObject":{..}]},
 * the diff's jsonObject being a json-io UserDataWrapper;</li>
 * <li>/users/new: {"itemId":"&lt;user id&gt;","parameters":[{"key":..,"value":..}]};</li>
 * <li>direct fetches (alliances, messages, leaderboards, unit requests): a plain JSON object with
 * the fields of the class the client names;</li>
 * <li>POST /batch/process with requests[]=&lt;url&gt;: {"status":"success","responses":[..]};</li>
 * <li>/static/&lt;path&gt;: the file under the folder of -Dgameserver.static, if any.</li>
 * </ul>
 * Request lines are read leniently, since the client puts unencoded values (spaces) in its URLs.
 * A new user's base comes from -Dgameserver.newUserAssets="stateId:x:y:level,..." and
 * -Dgameserver.newUserResources="gold=500,steel=300,..." and its first quests from
 * -Dgameserver.newUserQuests="questId,..." (all optional). A tournament runs from -Dgameserver.tournament
 * (see {@link #tournament()}); once it has ended, its members get -Dgameserver.tournamentReward. An alliance's
 * league is the one of the data's leagues (src/main/db/KiwiGame.sql) that its medals reach.
 * The diff's market names the files of -Dgameserver.miscDownloads="id:subFolder:finalFileName:urlTail,..."
 * for the client to download.
 */
public class GameServerStandIn {

	public static final int DEFAULT_PORT = 47080;

	// Config.UserStatus ordinals: OFFLINE, ONLINE, UNDERATTACK, UNDERPROTECTION, BLOCKED
	private static final int OFFLINE = 0, UNDERPROTECTION = 3;
	private static final String[] RESOURCES = { "xp", "gold", "steel", "fuel", "supply", "medal" };

	private final ServerSocket socket;
	private final ExecutorService workers = Executors.newCachedThreadPool();
	private final Object lock = new Object();

	private final Map<String, Player> users = new LinkedHashMap<>();
	private final Map<Integer, Alliance> alliances = new LinkedHashMap<>();
	private final List<Map<String, Object>> requestLogs = new ArrayList<>();
	private final List<Map<String, Object>> attackLogs = new ArrayList<>();
	private final List<String> calls = new ArrayList<>();
	private long nextUserId = 1001, nextId = 1;
	private int nextAllianceId = 1;

	static class Player {
		String id, baseName = "", shard = "1";
		int level = 1, status = OFFLINE;
		long protectedUntil, creationTime = now();
		Integer allianceId;
		final Map<String, Integer> resources = new LinkedHashMap<>();
		final Map<Long, Map<String, Object>> assets = new LinkedHashMap<>();
		final Map<String, Integer> collectables = new LinkedHashMap<>(), quests = new LinkedHashMap<>(),
				questTasks = new LinkedHashMap<>();
		final Map<String, Object> dailyBonus = new LinkedHashMap<>(), detail = new LinkedHashMap<>();
		final Map<String, Map<String, Integer>> credits = new LinkedHashMap<>();
		boolean tournamentRewarded;
	}

	static class Alliance {
		int id, minMedals, type;
		String name, description, flag, leaderId;
		final List<String> members = new ArrayList<>();
		final List<Map<String, Object>> messages = new ArrayList<>(), unitRequests = new ArrayList<>();
	}

	private final long startTime = now();
	private final List<long[]> leagues = leagues();

	private GameServerStandIn(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(this::acceptLoop, "game-server-stand-in");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Starts the server on 127.0.0.1:port (0 picks a free port) and returns it. */
	public static GameServerStandIn start(int port) throws IOException {
		return new GameServerStandIn(port);
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void stop() throws IOException {
		socket.close();
		workers.shutdownNow();
	}

	/** Queues resources the next /diff/resources hands to the user, e.g. ("1001", "tapjoy", "gold", 10). */
	public void credit(String userId, String source, String resource, int amount) {
		synchronized (lock) {
			player(userId).credits.computeIfAbsent(source, s -> new LinkedHashMap<>()).merge(resource, amount, Integer::sum);
		}
	}

	/** The status (a Config.UserStatus ordinal) the client last sent for the user. */
	public int status(String userId) {
		synchronized (lock) {
			return player(userId).status;
		}
	}

	/** The paths of the calls the server was sent, in order; a batch's calls follow /batch/process. */
	public List<String> calls() {
		synchronized (calls) {
			return new ArrayList<>(calls);
		}
	}

	public static void main(String[] args) throws Exception {
		GameServerStandIn server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("Game server stand-in on http://127.0.0.1:" + server.getPort() + "/");
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- HTTP

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				workers.execute(() -> serve(client));
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket client) {
		try (Socket s = client) {
			InputStream in = s.getInputStream();
			String requestLine = readLine(in);
			if (requestLine == null || requestLine.isEmpty()) {
				return;
			}
			int length = 0;
			for (String header; (header = readLine(in)) != null && !header.isEmpty();) {
				if (header.toLowerCase().startsWith("content-length:")) {
					length = Integer.parseInt(header.substring(15).trim());
				}
			}
			byte[] body = in.readNBytes(length);
			// "GET <target> HTTP/1.1", where the target may itself hold spaces
			int first = requestLine.indexOf(' '), last = requestLine.lastIndexOf(" HTTP/");
			String target = requestLine.substring(first + 1, last > first ? last : requestLine.length());
			int status = 200;
			byte[] answer;
			String type = "application/json";
			if (target.replaceAll("/+", "/").startsWith("/static/")) {
				Path file = staticFile(target.replaceAll("/+", "/").substring(8));
				if (file != null) {
					answer = Files.readAllBytes(file);
					type = "application/octet-stream";
				} else {
					status = 404;
					answer = "{\"status\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
				}
			} else {
				answer = handle(target, new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			}
			OutputStream out = s.getOutputStream();
			out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
					+ "\r\nContent-Length: " + answer.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(answer);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		boolean any = false;
		for (int c; (c = in.read()) != -1;) {
			any = true;
			if (c == '\n') {
				break;
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		return any ? line.toString(StandardCharsets.UTF_8) : null;
	}

	private static Path staticFile(String tail) {
		String root = System.getProperty("gameserver.static");
		if (root == null || tail.contains("..")) {
			return null;
		}
		Path file = Paths.get(root, tail.split("\\?")[0]);
		return Files.isRegularFile(file) ? file : null;
	}

	/** Answers one call: target is the path and query as the client wrote it, body the POST form. */
	public String handle(String target, String body) {
		int q = target.indexOf('?');
		String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
		if (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		synchronized (calls) {
			calls.add(path);
		}
		Map<String, String> p = new HashMap<>();
		Map<String, List<String>> lists = new HashMap<>();
		parseQuery(q < 0 ? "" : target.substring(q + 1), p, lists, false);
		if (path.equals("/batch/process")) {
			parseQuery(body, p, lists, true);
			List<Object> responses = new ArrayList<>();
			for (String url : lists.getOrDefault("requests[]", List.of())) {
				String inner = url.replaceFirst("^[a-z]+://[^/]*", "");
				responses.add(new Raw(handle(inner, "")));
			}
			return json(map("status", "success", "responses", responses));
		}
		synchronized (lock) {
			return route(path, p, lists);
		}
	}

	private static void parseQuery(String query, Map<String, String> p, Map<String, List<String>> lists, boolean form) {
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
			key = decode(key, form);
			value = decode(value, form);
			p.put(key, value);
			lists.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
		}
	}

	/** Form bodies are fully URL-encoded; query values are taken as sent, %XX aside. */
	private static String decode(String s, boolean form) {
		try {
			return URLDecoder.decode(form ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	// ---------------------------------------------------------------- calls

	private String route(String path, Map<String, String> p, Map<String, List<String>> lists) {
		if (path.equals("/users/new")) {
			return newUser(p);
		}
		String userId = p.getOrDefault("user_id", "").trim();
		if (userId.isEmpty() || userId.equals("null") || path.startsWith("/clientevents") || path.startsWith("/logger")) {
			// analytics events, crash logs and calls made for no user are only acknowledged
			return ok(null, null);
		}
		Player user = player(userId);
		noteCommon(user, p, path);
		switch (path) {
		case "/diff":
			return ok(null, wrapper(user, null, p));
		case "/diff/enemy":
		case "/diff/raid":
		case "/diff/visit":
			Player enemy = !p.containsKey("enemy_id") ? pickEnemy(user) : users.getOrDefault(p.get("enemy_id"), user);
			return ok(null, wrapper(user, enemy, p));
		case "/diff/resources": {
			Map<String, Object> answer = map("status", "success", "sourceResources", new LinkedHashMap<>(user.credits));
			user.credits.clear();
			return json(answer);
		}
		case "/resources/set_resources":
			for (String r : RESOURCES) {
				if (p.containsKey(r)) {
					user.resources.put(r, num(p.get(r)));
				}
			}
			return ok(null, null);
		case "/resources/loot":
			loot(user, p);
			return ok(null, null);
		case "/attacklogs/new":
			attackLog(user.id, p.get("enemy_id"));
			return ok(null, null);
		case "/users/update_status":
			user.status = num(p.get("user_status"));
			return ok(null, null);
		case "/users/give_protection":
			user.protectedUntil = now() + num(p.get("duration"));
			return ok(null, null);
		case "/users/remove_protection":
			user.protectedUntil = 0;
			return ok(null, null);
		case "/users/update_basename":
			user.baseName = p.get("base_name");
			return ok(null, null);
		case "/dailybonuses/update":
			user.dailyBonus.put("lastAppPlayedTime", lng(p.get("last_app_played_time")));
			user.dailyBonus.put("lastBonusShowedTime", lng(p.get("last_bonus_showed_time")));
			user.dailyBonus.put("retentionDayCount", num(p.get("mini_game_odds")));
			return ok(null, null);
		case "/collectables/update":
			user.collectables.put(p.get("collectable_id"), num(p.get("count")));
			return ok(null, null);
		case "/questtasks/progress":
			user.questTasks.put(p.get("quest_task_id"), num(p.get("current_count")));
			return ok(null, null);
		case "/questtasks/skip":
			user.questTasks.remove(p.get("quest_task_id"));
			return ok(null, null);
		case "/quests/skip":
			user.quests.remove(p.get("quest_id"));
			return ok(null, null);
		case "/quests/progress_complete":
			// quests=id;status;n;[:id;status;n;taskId,taskId...]
			for (String quest : p.getOrDefault("quests", "").split(":")) {
				String[] f = quest.split(";");
				if (f.length >= 3) {
					if (f[1].startsWith("complete")) {
						user.quests.remove(f[0]);
					} else {
						user.quests.put(f[0], num(f[2]));
					}
				}
			}
			return ok(null, null);
		case "/assets/bulk_drag":
			for (String move : p.getOrDefault("user_asset_x_y", "").split(":")) {
				String[] f = move.split("_");
				Map<String, Object> asset = f.length == 3 ? findAsset(lng(f[0])) : null;
				if (asset != null) {
					asset.put("xpos", num(f[1]));
					asset.put("ypos", num(f[2]));
				}
			}
			return ok(null, null);
		case "/assets/expansion":
			for (String id : p.getOrDefault("deleted", "").split(":")) {
				removeAsset(lng(id));
			}
			for (String added : p.getOrDefault("added", "").split(":")) {
				String[] f = added.split("_");
				if (f.length >= 5) {
					// assetId_stateId_x_y_userAssetId; the asset id itself may hold '_'
					int n = f.length;
					putAsset(user, lng(f[n - 1]), num(f[n - 4]), num(f[n - 3]), num(f[n - 2]), 1);
				}
			}
			return ok(null, null);
		case "/assetproperties/update": {
			Map<String, Object> asset = findAsset(lng(p.get("user_asset_id")));
			if (asset != null) {
				List<String> names = lists.getOrDefault("asset_property_name[]", List.of());
				List<String> values = lists.getOrDefault("asset_property_value[]", List.of());
				@SuppressWarnings("unchecked")
				Map<String, Object> props = (Map<String, Object>) asset.get("props");
				for (int i = 0; i < names.size() && i < values.size(); i++) {
					props.put(names.get(i), values.get(i));
				}
			}
			return ok(null, null);
		}
		case "/alliances/create": {
			Alliance a = new Alliance();
			a.id = nextAllianceId++;
			a.leaderId = user.id;
			allianceFields(a, p);
			alliances.put(a.id, a);
			join(user, a);
			return ok(String.valueOf(a.id), null);
		}
		case "/alliances/update": {
			Alliance a = allianceOf(user);
			if (a != null) {
				allianceFields(a, p);
			}
			return ok(null, null);
		}
		case "/alliances/join":
			if (alliances.containsKey(num(p.get("alliance_id")))) {
				join(user, alliances.get(num(p.get("alliance_id"))));
			}
			return ok(null, null);
		case "/alliances/rewards":
			user.tournamentRewarded = true;
			return ok(null, null);
		case "/alliances/leave":
			leave(user);
			return ok(null, null);
		case "/alliances/remove_member":
			if (users.containsKey(p.get("member_id"))) {
				leave(users.get(p.get("member_id")));
			}
			requestLogs.removeIf(l -> l.get("userId").equals(p.get("member_id")) && l.get("allianceId").equals(num(p.get("alliance_id"))));
			return ok(null, null);
		case "/alliances/update_request":
			updateRequest(user, p);
			return ok(null, null);
		case "/alliances/list_alliances":
			return json(map("alliancesList", alliancesJson(alliances.values(), false)));
		case "/alliances/search_alliances": {
			String keyword = p.getOrDefault("keyword", "").toLowerCase();
			List<Alliance> found = new ArrayList<>();
			for (Alliance a : alliances.values()) {
				if (a.name != null && a.name.toLowerCase().contains(keyword)) {
					found.add(a);
				}
			}
			return json(map("alliancesList", alliancesJson(found, false)));
		}
		case "/alliances/alliance_info": {
			Alliance a = alliances.get(num(p.get("alliance_id")));
			return json(map("userAlliance", a == null ? null : allianceJson(a, true), "allianceMembers", a == null ? List.of() : membersJson(a)));
		}
		case "/alliances/refresh": {
			Alliance a = allianceOf(user);
			return json(map("userAlliance", a == null ? null : allianceJson(a, true), "unitRequests", a == null ? List.of() : a.unitRequests,
					"userAllianceRequestLogs", requestLogsOf(user)));
		}
		case "/alliances/request_logs":
			return json(map("userAllianceRequestLogs", requestLogsOf(user)));
		case "/messages/create": {
			Alliance a = allianceOf(user);
			if (a != null) {
				a.messages.add(map("messageId", nextId++, "userId", user.id, "message", p.get("message"), "time", now()));
			}
			return ok(null, null);
		}
		case "/messages/latest": {
			Alliance a = allianceOf(user);
			List<Object> messages = new ArrayList<>(), requests = new ArrayList<>();
			if (a != null) {
				long lastId = lng(p.get("last_message_id")), since = lng(p.get("last_updated_at_for_requests"));
				for (Map<String, Object> m : a.messages) {
					if ((Long) m.get("messageId") > lastId) {
						messages.add(m);
					}
				}
				for (Map<String, Object> r : a.unitRequests) {
					if ((Long) r.get("updatedAt") > since) {
						requests.add(r);
					}
				}
			}
			return json(map("userMessages", messages, "unitRequests", requests));
		}
		case "/leaderboards":
			return leaderboards(user);
		case "/leaderboards/tournament": {
			Alliance a = allianceOf(user);
			return json(map("userAlliance", a == null ? null : allianceJson(a, true), "allianceTournamentLeaderBoardList",
					alliancesJson(rankedAlliances(), false)));
		}
		case "/unitrequests/create": {
			Alliance a = p.containsKey("to_alliance_id") ? alliances.get(num(p.get("to_alliance_id"))) : allianceOf(user);
			if (a != null) {
				a.unitRequests.removeIf(r -> r.get("fromUserId").equals(lng(user.id)));
				a.unitRequests.add(map("id", nextId++, "fromUserId", lng(user.id), "requestedSupplyCount", num(p.get("requested_supply_count")),
						"sharedSupplyCount", 0, "acceptedSupplyCount", 0, "createdAt", now(), "updatedAt", now(),
						"validUnits", p.getOrDefault("valid_units", ""), "requestDetails", new ArrayList<Object>()));
			}
			return ok(null, null);
		}
		case "/unitrequests/share": {
			Map<String, Object> r = unitRequest(lng(p.get("unit_request_id")));
			if (r != null) {
				@SuppressWarnings("unchecked")
				List<Object> details = (List<Object>) r.get("requestDetails");
				for (String unit : p.getOrDefault("units_shared", "").split(",")) {
					String[] f = unit.trim().split(":");
					if (f.length == 2) {
						details.add(map("id", nextId++, "assetId", f[0].trim(), "count", num(f[1])));
					}
				}
				r.put("sharedSupplyCount", (Integer) r.get("sharedSupplyCount") + num(p.get("shared_supply_count")));
				r.put("updatedAt", now());
			}
			return ok(null, null);
		}
		case "/unitrequests/accept_request": {
			Map<String, Object> r = unitRequest(lng(p.get("unit_request_id")));
			if (r != null) {
				List<String> accepted = lists.getOrDefault("accepted_requests[]", List.of());
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> details = (List<Map<String, Object>>) r.get("requestDetails");
				details.removeIf(d -> accepted.contains(String.valueOf(d.get("id"))));
				int acceptedCount = (Integer) r.get("acceptedSupplyCount") + num(p.get("accepted_supply_count"));
				r.put("acceptedSupplyCount", acceptedCount);
				r.put("updatedAt", now());
				if (acceptedCount >= (Integer) r.get("requestedSupplyCount")) {
					for (Alliance a : alliances.values()) {
						a.unitRequests.remove(r);
					}
				}
			}
			return ok(null, null);
		}
		case "/unitrequests/get_pending_requests": {
			Alliance a = alliances.get(num(p.get("alliance_id")));
			Object found = null;
			for (Map<String, Object> r : a == null ? List.<Map<String, Object>>of() : a.unitRequests) {
				if (String.valueOf(r.get("fromUserId")).equals(p.get("for_user_id"))) {
					found = r;
				}
			}
			return json(map("unitRequest", found));
		}
		case "/unitrequests/get_shared_requests": {
			List<Object> mine = new ArrayList<>();
			for (Alliance a : alliances.values()) {
				for (Map<String, Object> r : a.unitRequests) {
					if (r.get("fromUserId").equals(lng(user.id))) {
						mine.add(r);
					}
				}
			}
			return json(map("unitRequests", mine));
		}
		default:
			if (path.startsWith("/assets/") && p.containsKey("user_asset_id") && !path.equals("/assets/speedup_unit_bi")) {
				assetCall(user, path, p);
			}
			// every other call (plans, resources, levels, bi, gcm, events, crash logs ...) only needs its resources kept
			return ok(path.startsWith("/assets/") ? p.get("user_asset_id") : null, null);
		}
	}

	private String newUser(Map<String, String> p) {
		synchronized (lock) {
			Player user = player(String.valueOf(nextUserId));
			String[] detail = { "utm_source", "utm_campaign", "utm_medium", "utm_content", "country" };
			List<Object> parameters = new ArrayList<>();
			parameters.add(map("key", "creation_time", "value", String.valueOf(user.creationTime)));
			parameters.add(map("key", "payer_flag", "value", "0"));
			for (String key : detail) {
				user.detail.put(camel(key), p.getOrDefault(key, ""));
				parameters.add(map("key", key, "value", p.getOrDefault(key, "")));
			}
			parameters.add(map("key", "is_first_time", "value", "1"));
			return json(map("status", "success", "itemId", user.id, "parameters", parameters));
		}
	}

	/** The user with this id, made (with the new-user base) on first sight. */
	/** The user's resources as the client's calls left them, e.g. {gold=500, steel=50, ...}. */
	public Map<String, Integer> resources(String userId) {
		synchronized (lock) {
			return new LinkedHashMap<>(player(userId).resources);
		}
	}

	/** The user's assets as the client's calls left them (assetStateId, xpos, ypos, level, flipStatus...). */
	public List<Map<String, Object>> assets(String userId) {
		synchronized (lock) {
			List<Map<String, Object>> copies = new ArrayList<>();
			for (Map<String, Object> asset : player(userId).assets.values()) {
				copies.add(new LinkedHashMap<>(asset));
			}
			return copies;
		}
	}

	private Player player(String id) {
		Player user = users.get(id);
		if (user == null) {
			user = new Player();
			user.id = id;
			users.put(id, user);
			try {
				nextUserId = Math.max(nextUserId, Long.parseLong(id) + 1);
			} catch (NumberFormatException e) {
				// not a numeric id
			}
			for (String r : System.getProperty("gameserver.newUserResources", "").split(",")) {
				String[] f = r.split("=");
				if (f.length == 2) {
					user.resources.put(f[0].trim(), num(f[1].trim()));
				}
			}
			for (String quest : System.getProperty("gameserver.newUserQuests", "").split(",")) {
				if (!quest.trim().isEmpty()) {
					user.quests.put(quest.trim(), 0);
				}
			}
			long assetId = assetBase(user);
			for (String a : System.getProperty("gameserver.newUserAssets", "").split(",")) {
				String[] f = a.split(":");
				if (f.length == 4) {
					putAsset(user, ++assetId, num(f[0]), num(f[1]), num(f[2]), num(f[3]));
				}
			}
		}
		return user;
	}

	/**
	 * The user's level (from the level update the client sends when the player levels up; the level_xp
	 * other calls carry may be the one the session started with) and resource changes. Calls about the
	 * viewed enemy (user_id = enemy_user_id) carry the player's changes, not the enemy's.
	 */
	private void noteCommon(Player user, Map<String, String> p, String path) {
		if (path.equals("/levels/update_level_string") && num(p.get("level_id")) > 0) {
			user.level = num(p.get("level_id"));
		}
		boolean assetOfViewedEnemy = p.containsKey("enemy_user_id") && p.get("enemy_user_id").equals(user.id);
		if (!path.equals("/resources/set_resources") && !assetOfViewedEnemy) {
			for (String r : RESOURCES) {
				if (p.containsKey(r)) {
					user.resources.put(r, Math.max(0, user.resources.getOrDefault(r, 0) + num(p.get(r))));
				}
			}
		}
	}

	private void assetCall(Player user, String path, Map<String, String> p) {
		long id = lng(p.get("user_asset_id"));
		if (path.equals("/assets/sell") || path.equals("/assets/delete")) {
			removeAsset(id);
			return;
		}
		Map<String, Object> asset = findAsset(id);
		if (asset == null) {
			asset = putAsset(user, id, num(p.get("asset_state_id")), num(p.get("xpos")), num(p.get("ypos")), Math.max(1, num(p.get("asset_level"))));
		}
		if (p.containsKey("asset_state_id") && !asset.get("assetStateId").equals(num(p.get("asset_state_id")))) {
			asset.put("assetStateId", num(p.get("asset_state_id")));
			asset.put("stateStartTime", now());
		}
		if (p.containsKey("asset_level")) {
			asset.put("level", Math.max(1, num(p.get("asset_level"))));
		}
		if (p.containsKey("xpos") && p.containsKey("ypos")) {
			asset.put("xpos", num(p.get("xpos")));
			asset.put("ypos", num(p.get("ypos")));
		}
		if (p.containsKey("flip_status")) {
			asset.put("flipStatus", "1".equals(p.get("flip_status")));
		}
		if (p.containsKey("happiness")) {
			asset.put("happiness", num(p.get("happiness")));
		}
		switch (path) {
		case "/assets/update_activity":
		case "/assets/resume_activity":
			asset.put("activityStartTime", now());
			break;
		case "/assets/cancel_activity":
			asset.put("activityStartTime", 0L);
			break;
		case "/assets/collect_resource":
		case "/assets/upgrade":
		case "/assets/update":
			asset.put("stateStartTime", now());
			break;
		default:
			break;
		}
	}

	private Map<String, Object> putAsset(Player owner, long id, int stateId, int x, int y, int level) {
		Map<String, Object> asset = map("id", id, "userId", owner.id, "assetStateId", stateId, "xpos", x, "ypos", y, "level", level,
				"stateStartTime", now(), "activityStartTime", 0L, "repairStartTime", 0L, "flipStatus", false, "happiness", 0,
				"props", new LinkedHashMap<String, Object>());
		owner.assets.put(id, asset);
		return asset;
	}

	private Map<String, Object> findAsset(long id) {
		for (Player u : users.values()) {
			if (u.assets.containsKey(id)) {
				return u.assets.get(id);
			}
		}
		return null;
	}

	private void removeAsset(long id) {
		for (Player u : users.values()) {
			u.assets.remove(id);
		}
	}

	/** Asset ids of a user start at userId * 1000000. */
	private static long assetBase(Player user) {
		try {
			return Long.parseLong(user.id) * 1000000L;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Another user to attack or raid: one offline and not protected, else the caller (no enemy). */
	private Player pickEnemy(Player user) {
		Player pick = null;
		for (Player u : users.values()) {
			if (u != user && u.protectedUntil <= now() && !u.assets.isEmpty()
					&& (pick == null || (pick.status != OFFLINE && u.status == OFFLINE))) {
				pick = u;
			}
		}
		return pick == null ? user : pick;
	}

	private void loot(Player user, Map<String, String> p) {
		Player enemy = p.containsKey("enemy_id") ? users.get(p.get("enemy_id")) : null;
		// every resource the client reads, zero included; the defender's log shows them as losses
		List<Object> looted = new ArrayList<>(), lost = new ArrayList<>();
		for (String r : new String[] { "fuel", "steel", "medal" }) {
			int amount = num(p.get("enemy_looted_" + r));
			looted.add(map("id", r, "quantity", amount));
			lost.add(map("id", r, "quantity", -amount));
			if (enemy != null) {
				enemy.resources.put(r, Math.max(0, enemy.resources.getOrDefault(r, 0) - amount));
			}
		}
		if (enemy == null) {
			return;
		}
		Map<String, Object> log = null;
		for (Map<String, Object> l : attackLogs) {
			if (l.get("attacker").equals(user.id) && l.get("defender").equals(enemy.id) && (Long) l.get("endTime") == 0L) {
				log = l;
			}
		}
		if (log == null) {
			log = attackLog(user.id, enemy.id);
		}
		log.put("endTime", now());
		log.put("enemyUnits", p.getOrDefault("combat_units", ""));
		log.put("loot", looted);
		log.put("lost", lost);
	}

	private Map<String, Object> attackLog(String attacker, String defender) {
		Map<String, Object> log = map("attacker", attacker, "defender", defender, "startTime", now(), "endTime", 0L, "enemyUnits", "",
				"loot", new ArrayList<Object>(), "lost", new ArrayList<Object>());
		attackLogs.add(log);
		return log;
	}

	private void allianceFields(Alliance a, Map<String, String> p) {
		a.name = p.getOrDefault("name", a.name);
		a.description = p.getOrDefault("description", a.description);
		a.flag = p.getOrDefault("flag", a.flag);
		a.minMedals = p.containsKey("min_medals") ? num(p.get("min_medals")) : a.minMedals;
		a.type = p.containsKey("type") ? num(p.get("type")) : a.type;
	}

	private void join(Player user, Alliance a) {
		leave(user);
		user.allianceId = a.id;
		a.members.add(user.id);
		requestLogs.removeIf(l -> l.get("userId").equals(user.id));
	}

	private void leave(Player user) {
		Alliance a = allianceOf(user);
		user.allianceId = null;
		if (a != null) {
			a.members.remove(user.id);
			if (a.members.isEmpty()) {
				alliances.remove(a.id);
			} else if (user.id.equals(a.leaderId)) {
				a.leaderId = a.members.get(0);
			}
		}
	}

	private Alliance allianceOf(Player user) {
		return user == null || user.allianceId == null ? null : alliances.get(user.allianceId);
	}

	/** status: 0 the user asks to join, 1/2 the leader approves/rejects member_id, 3 the user joins. */
	private void updateRequest(Player user, Map<String, String> p) {
		int status = num(p.get("status"));
		Alliance a = alliances.get(num(p.get("alliance_id")));
		if (a == null) {
			return;
		}
		String requester = status == 1 || status == 2 ? p.get("member_id") : user.id;
		if (requester == null) {
			return;
		}
		requestLogs.removeIf(l -> l.get("userId").equals(requester) && l.get("allianceId").equals(a.id));
		if (status == 3) {
			join(user, a);
		} else {
			requestLogs.add(map("userId", requester, "allianceId", a.id, "status", status));
		}
	}

	/** The user's own requests, and, for a leader, the requests to join the user's alliance. */
	private List<Object> requestLogsOf(Player user) {
		Alliance own = allianceOf(user);
		List<Object> logs = new ArrayList<>();
		for (Map<String, Object> l : requestLogs) {
			Alliance a = alliances.get((Integer) l.get("allianceId"));
			boolean toMe = own != null && own == a && user.id.equals(own.leaderId);
			if (a != null && (l.get("userId").equals(user.id) || toMe)) {
				Player requester = player((String) l.get("userId"));
				logs.add(map("userId", requester.id, "baseName", requester.baseName, "level", requester.level,
						"medal", requester.resources.getOrDefault("medal", 0), "allianceId", a.id, "allianceName", a.name,
						"allianceFlag", a.flag, "status", l.get("status")));
			}
		}
		return logs;
	}

	private Map<String, Object> unitRequest(long id) {
		for (Alliance a : alliances.values()) {
			for (Map<String, Object> r : a.unitRequests) {
				if (r.get("id").equals(id)) {
					return r;
				}
			}
		}
		return null;
	}

	private String leaderboards(Player user) {
		List<Player> players = new ArrayList<>(users.values());
		players.sort(Comparator.comparingInt((Player u) -> -u.resources.getOrDefault("medal", 0)));
		List<Object> global = new ArrayList<>(), local = new ArrayList<>();
		int at = players.indexOf(user);
		for (int i = 0; i < players.size(); i++) {
			Map<String, Object> row = neighbourJson(players.get(i), i + 1);
			global.add(row);
			if (Math.abs(i - at) <= 10) {
				local.add(row);
			}
		}
		List<Object> ranked = alliancesJson(rankedAlliances(), false);
		return json(map("globalLeaderBoardList", global, "localLeaderBoardList", local, "allianceGlobalLeaderBoardList", ranked,
				"allianceLocalLeaderBoardList", ranked, "allianceTournamentLeaderBoardList", ranked));
	}

	private List<Alliance> rankedAlliances() {
		List<Alliance> ranked = new ArrayList<>(alliances.values());
		ranked.sort(Comparator.comparingInt((Alliance a) -> -medals(a)));
		return ranked;
	}

	private int medals(Alliance a) {
		int sum = 0;
		for (String m : a.members) {
			sum += player(m).resources.getOrDefault("medal", 0);
		}
		return sum;
	}

	/** The data's leagues, (league_id, max_medal_count) by max_medal_count, as src/main/db/KiwiGame.sql inserts them. */
	private static List<long[]> leagues() throws IOException {
		List<long[]> leagues = new ArrayList<>();
		Matcher row = Pattern.compile("INSERT INTO `leagues` \\(`league_id`, `name`, `max_medal_count`\\) VALUES \\((\\d+), '[^']*', (\\d+)\\);")
				.matcher(Files.readString(Paths.get("src/main/db/KiwiGame.sql")));
		while (row.find()) {
			leagues.add(new long[] { lng(row.group(1)), lng(row.group(2)) });
		}
		leagues.sort(Comparator.comparingLong(l -> l[1]));
		return leagues;
	}

	/** The id of the first league whose max_medal_count holds an alliance's medals, or of the last league. */
	private String league(long medals) {
		int i = 0;
		while (i < leagues.size() - 1 && medals > leagues.get(i)[1]) {
			i++;
		}
		return String.valueOf(leagues.get(i)[0]);
	}

	private int rank(Player user) {
		int rank = 1;
		for (Player u : users.values()) {
			if (u.resources.getOrDefault("medal", 0) > user.resources.getOrDefault("medal", 0)) {
				rank++;
			}
		}
		return rank;
	}

	// ---------------------------------------------------------------- answers in the client's forms

	/** The json-io UserDataWrapper: the user's own state, and the enemy's base when enemy is set. */
	private Map<String, Object> wrapper(Player user, Player enemy, Map<String, String> p) {
		Map<String, Object> w = map("@type", "com.draviria.animaltown.db.UserDataWrapper");
		Player base = enemy != null ? enemy : user;
		List<Object> assets = new ArrayList<>();
		for (Map<String, Object> a : base.assets.values()) {
			assets.add(assetJson(a));
		}
		w.put("userAssets", assets);
		w.put("userResources", resourcesJson(user));
		w.put("userLevel", user.level);
		boolean isProtected = user.protectedUntil > now();
		w.put("userStatus", isProtected ? UNDERPROTECTION : user.status);
		w.put("userStatusUpdateTime", isProtected ? user.protectedUntil : 0L);
		w.put("userShard", user.shard);
		w.put("userRank", rank(user));
		w.put("isBlocked", false);
		w.put("baseName", user.baseName);
		w.put("userDailyBonus", map("lastAppPlayedTime", user.dailyBonus.getOrDefault("lastAppPlayedTime", 0L), "lastBonusShowedTime",
				user.dailyBonus.getOrDefault("lastBonusShowedTime", 0L), "retentionDayCount", user.dailyBonus.getOrDefault("retentionDayCount", 0)));
		List<Object> collectables = new ArrayList<>(), quests = new ArrayList<>(), tasks = new ArrayList<>();
		user.collectables.forEach((k, v) -> collectables.add(map("collectableId", k, "count", v)));
		user.quests.forEach((k, v) -> quests.add(map("questId", k, "dependsonCompletedCount", v)));
		user.questTasks.forEach((k, v) -> tasks.add(map("questTaskId", k, "currentCount", v)));
		w.put("userCollectables", collectables);
		w.put("userQuests", quests);
		w.put("userQuestTasks", tasks);
		w.put("userDetail", new LinkedHashMap<>(user.detail));
		Alliance a = allianceOf(user);
		if (a != null) {
			w.put("userAlliance", allianceJson(a, true));
		}
		w.put("unitRequests", a == null ? List.of() : a.unitRequests);
		w.put("userAllianceRequestLogs", requestLogsOf(user));
		List<Object> allLogs = new ArrayList<>(), attacked = new ArrayList<>(), attackEnemies = new ArrayList<>(), attackers = new ArrayList<>();
		for (Map<String, Object> l : attackLogs) {
			boolean attacker = l.get("attacker").equals(user.id), defender = l.get("defender").equals(user.id);
			if (!attacker && !defender || (Long) l.get("endTime") == 0L) {
				continue;
			}
			Player other = player((String) (attacker ? l.get("defender") : l.get("attacker")));
			Map<String, Object> entry = map("enemyId", other.id, "enemyUnits", l.get("enemyUnits"), "startTime", l.get("startTime"),
					"endTime", l.get("endTime"), "isUserAttacker", attacker, "lootedResources", attacker ? l.get("loot") : List.of(),
					"lostResources", attacker ? List.of() : l.get("lost"));
			allLogs.add(entry);
			Map<String, Object> otherJson = neighbourJson(other, rank(other));
			attackEnemies.add(otherJson);
			if (defender) {
				attacked.add(entry);
				attackers.add(otherJson);
			}
		}
		w.put("userAttackLogs", allLogs);
		w.put("userAttackedLogs", attacked);
		w.put("attackLogEnemyUsers", attackEnemies);
		w.put("attackedLogEnemyUsers", attackers);
		w.put("userTournamentRewards", List.of());
		long[] tournament = tournament();
		if (tournament != null && now() < tournament[2]) {
			w.put("tournament", map("id", (int) tournament[0], "startTime", (int) tournament[1], "endTime", (int) tournament[2]));
		}
		w.put("tournamentRewardDetails", tournament != null && now() >= tournament[2] && a != null && !user.tournamentRewarded
				? List.of(tournamentRewardDetails(user, a, tournament[0])) : List.of());
		List<Object> downloads = new ArrayList<>();
		for (String d : System.getProperty("gameserver.miscDownloads", "").split(",")) {
			String[] f = d.split(":", -1); // id:subFolder:finalFileName:urlTail
			if (f.length == 4) {
				downloads.add(map("id", num(f[0]), "subFolderName", f[1], "finalFileName", f[2], "urlTail", f[3]));
			}
		}
		if (!downloads.isEmpty()) {
			w.put("miscDownloads", downloads);
		}
		w.put("serverEpochTimeAtSessionStart", now());
		long max = assetBase(user);
		for (long id : user.assets.keySet()) {
			max = Math.max(max, id);
		}
		w.put("maxUserAssetIdOnServer", max);
		w.put("version", num(p.get("version")));
		if (enemy != null) {
			w.put("userEnemy", neighbourJson(enemy, rank(enemy)));
		}
		return w;
	}

	/** id, start and end (epoch seconds) of the tournament of -Dgameserver.tournament="id:start:end", in seconds from the server's start. */
	private long[] tournament() {
		String[] f = System.getProperty("gameserver.tournament", "").split(":");
		return f.length == 3 ? new long[] { lng(f[0]), startTime + lng(f[1]), startTime + lng(f[2]) } : null;
	}

	/**
	 * The ended tournament's result for the user's alliance, ranked by its medals: every member gets the
	 * reward of -Dgameserver.tournamentReward="resource:count".
	 */
	private Map<String, Object> tournamentRewardDetails(Player user, Alliance a, long tournamentId) {
		String[] reward = System.getProperty("gameserver.tournamentReward", "gold:0").split(":");
		List<Object> members = new ArrayList<>();
		Map<String, Object> own = null;
		for (String m : a.members) {
			Map<String, Object> r = map("@type", "com.draviria.animaltown.user.UserTournamentReward", "rewardId", tournamentId + "_" + m, "userId", m,
					"rewardTypeIndex", 0, "rewardTypeId", reward[0], "rewardCount", num(reward[1]), "userTournamentDetails", tournamentDetails(m));
			members.add(r);
			own = m.equals(user.id) ? r : own;
		}
		return map("tournamentId", String.valueOf(tournamentId), "tournamentAlliance", allianceJson(a, false), "tournamentMembersRewards", members,
				"userRewards", List.of(own));
	}

	private static Map<String, Object> assetJson(Map<String, Object> a) {
		Map<String, Object> json = new LinkedHashMap<>(a);
		@SuppressWarnings("unchecked")
		Map<String, Object> props = (Map<String, Object>) json.remove("props");
		List<Object> properties = new ArrayList<>();
		long n = 0;
		for (Map.Entry<String, Object> e : props.entrySet()) {
			properties.add(map("id", ++n, "userAssetId", a.get("id"), "propertyName", e.getKey(), "propertyValue", e.getValue(),
					"userId", a.get("userId")));
		}
		json.put("userAssetProperties", properties);
		return json;
	}

	private static List<Object> resourcesJson(Player user) {
		List<Object> resources = new ArrayList<>();
		for (Map.Entry<String, Integer> e : user.resources.entrySet()) {
			resources.add(map("resource", map("id", e.getKey()), "quantity", e.getValue()));
		}
		return resources;
	}

	private Map<String, Object> neighbourJson(Player u, int rank) {
		Alliance a = allianceOf(u);
		return map("userId", u.id, "name", u.baseName, "baseName", u.baseName, "shardId", u.shard, "level", u.level,
				"status", u.protectedUntil > now() ? UNDERPROTECTION : u.status, "medal", u.resources.getOrDefault("medal", 0), "rank", rank,
				"allianceName", a == null ? null : a.name, "allianceFlag", a == null ? null : a.flag, "templateId", 0, "resources", resourcesJson(u));
	}

	private List<Object> membersJson(Alliance a) {
		List<Object> members = new ArrayList<>();
		for (String m : a.members) {
			members.add(neighbourJson(player(m), rank(player(m))));
		}
		return members;
	}

	/** A member's part in the tournament: the medals the stand-in counts for the tournament are the member's medals. */
	private Map<String, Object> tournamentDetails(String member) {
		return map("userId", member, "baseName", player(member).baseName, "tournamentMedalCount", player(member).resources.getOrDefault("medal", 0));
	}

	private Map<String, Object> allianceJson(Alliance a, boolean full) {
		List<Object> details = new ArrayList<>();
		for (String m : a.members) {
			details.add(tournamentDetails(m));
		}
		int medals = medals(a);
		int rank = rankedAlliances().indexOf(a) + 1;
		Map<String, Object> json = map("allianceId", a.id, "name", a.name, "description", a.description, "flag", a.flag, "minMedals",
				a.minMedals, "userCount", a.members.size(), "medalCount", medals, "type", a.type, "rank", rank,
				"tournamentRank", rank, "tournamentMedalCount", medals, "leaderId", a.leaderId,
				"userTournamentDetails", details, "leagueId", league(medals));
		if (full) {
			json.put("allianceMembers", membersJson(a));
			json.put("userMessages", a.messages);
			json.put("unitRequests", a.unitRequests);
		}
		return json;
	}

	private List<Object> alliancesJson(Collection<Alliance> list, boolean full) {
		List<Object> json = new ArrayList<>();
		for (Alliance a : list) {
			json.add(allianceJson(a, full));
		}
		return json;
	}

	private static String ok(String itemId, Map<String, Object> jsonObject) {
		Map<String, Object> answer = map("status", "success");
		if (itemId != null) {
			answer.put("itemId", itemId);
		}
		if (jsonObject != null) {
			answer.put("jsonObject", jsonObject);
		}
		return json(answer);
	}

	// ---------------------------------------------------------------- helpers

	/** Text that is already JSON. */
	record Raw(String json) {
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Raw) {
			sb.append(((Raw) o).json());
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(first ? "" : ",");
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				first = false;
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object e : (Collection<?>) o) {
				sb.append(first ? "" : ",");
				write(sb, e);
				first = false;
			}
			sb.append(']');
		} else {
			sb.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
	}

	private static String camel(String key) {
		StringBuilder sb = new StringBuilder();
		boolean up = false;
		for (char c : key.toCharArray()) {
			if (c == '_') {
				up = true;
			} else {
				sb.append(up ? Character.toUpperCase(c) : c);
				up = false;
			}
		}
		return sb.toString();
	}

	private static int num(String s) {
		try {
			return s == null ? 0 : (int) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long lng(String s) {
		try {
			return s == null ? 0 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
