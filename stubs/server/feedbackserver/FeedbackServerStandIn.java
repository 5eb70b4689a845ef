// Stand-in for the crash reporter's feedback forum server (crittercism.android.ServerConfig.baseUrl):
// keeps the issues, votes, flags and comments it is sent, and answers the feedback screens from them.
package feedbackserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A plain HTTP server on 127.0.0.1 for the feedback screens. GET of an add form
 * (/mobile/issue_add/&lt;app id&gt;, /mobile/idea_add/, /mobile/question_add/) answers its HTML page, whose
 * script posts through window.feedbackCreateInterface.submit(url, json) to the same path. POSTs carry
 * a JSON body (the SDK adds app_id and uid) and are answered with JSON {success:1|0, ...}:
 * /mobile/feedback_list {issues:[{id,title,thread_path,issue_type,votes,created}]}; an add form
 * {feedback:{issue}}; /mobile/thread/&lt;path&gt;?fid=&amp;votedUp=&amp;itemFlagged= {html_data}, the thread
 * page whose links call window.feedbackInterface; /mobile/vote, /mobile/flag, /mobile/comment, and
 * /mobile/feedback {feedback:{issue}}. A call for an issue it does not hold answers {success:0,deleted:1}.
 */
public class FeedbackServerStandIn {

	public static final int DEFAULT_PORT = 8089;

	private final HttpServer server;
	private final Map<String, Issue> issues = new LinkedHashMap<>();
	private int nextId = 1;

	static class Issue {
		String id, appId, title, body, type;
		long created;
		/** uid to 1 (up) or -1 (down). */
		final Map<String, Integer> votes = new LinkedHashMap<>();
		final Set<String> flaggedBy = new LinkedHashSet<>();
		final List<JSONObject> comments = new ArrayList<>();

		int upVotes() {
			int n = 0;
			for (int vote : votes.values()) {
				n += vote == 1 ? 1 : 0;
			}
			return n;
		}

		JSONObject json() throws Exception {
			return new JSONObject().put("id", id).put("title", title).put("body", body).put("issue_type", type)
					.put("thread_path", id).put("votes", upVotes()).put("created", created)
					.put("comments", comments.size());
		}
	}

	private FeedbackServerStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	/** Starts the server on 127.0.0.1:port and returns it. */
	public static FeedbackServerStandIn start(int port) throws IOException {
		return new FeedbackServerStandIn(port);
	}

	public void stop() {
		server.stop(0);
	}

	/** The issues it holds, as the list sends them. */
	public synchronized List<JSONObject> issues() throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (Issue issue : issues.values()) {
			list.add(issue.json().put("flags", issue.flaggedBy.size()).put("comment_texts", commentTexts(issue)));
		}
		return list;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		byte[] answer;
		String type;
		if (exchange.getRequestMethod().equals("GET")) {
			answer = formPage("http://" + exchange.getRequestHeaders().getFirst("Host") + path).getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=UTF-8";
		} else {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject reply;
			try {
				synchronized (this) {
					reply = handle(path, query, body.isEmpty() ? new JSONObject() : new JSONObject(body));
				}
			} catch (Exception e) {
				throw new IOException(e);
			}
			answer = reply.toString().getBytes(StandardCharsets.UTF_8);
			type = "application/json";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> values = new LinkedHashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	/** The add form: title, kind and details, posted back to its own path. */
	private static String formPage(String url) {
		return "<html><body><form onsubmit=\"feedbackCreateInterface.submit('" + url
				+ "', JSON.stringify({title: this.title.value, body: this.body.value, issue_type: this.issue_type.value}));"
				+ " return false;\"><input name=\"title\"><select name=\"issue_type\"><option value=\"crashes\">App is Crashing"
				+ "</option><option value=\"slow\">App is Slow</option><option value=\"freezing\">App Freezes</option>"
				+ "<option value=\"\">Other</option></select><textarea name=\"body\"></textarea>"
				+ "<input type=\"submit\" value=\"Send\"></form></body></html>";
	}

	private JSONObject handle(String path, Map<String, String> query, JSONObject data) throws Exception {
		String uid = data.optString("uid");
		if (path.equals("/mobile/feedback_list")) {
			JSONArray list = new JSONArray();
			for (Issue issue : issues.values()) {
				if (issue.appId.equals(data.optString("app_id"))) {
					list.put(issue.json());
				}
			}
			return new JSONObject().put("success", 1).put("issues", list);
		}
		if (path.matches("/mobile/(issue_add/.*|idea_add/?|question_add/?)")) {
			if (data.optString("title").isEmpty()) {
				return new JSONObject().put("success", 0);
			}
			Issue issue = new Issue();
			issue.id = Integer.toString(nextId++);
			issue.appId = data.optString("app_id");
			issue.title = data.optString("title");
			issue.body = data.optString("body");
			issue.type = data.optString("issue_type");
			issue.created = System.currentTimeMillis();
			issues.put(issue.id, issue);
			return new JSONObject().put("success", 1).put("feedback", issue.json());
		}
		Issue issue = issues.get(path.startsWith("/mobile/thread/") ? query.get("fid") : data.optString("feedback_id"));
		if (issue == null) {
			return new JSONObject().put("success", 0).put("deleted", 1);
		}
		switch (path.startsWith("/mobile/thread/") ? "/mobile/thread" : path) {
		case "/mobile/thread":
			return new JSONObject().put("success", 1).put("html_data", threadPage(issue, query));
		case "/mobile/vote":
			issue.votes.put(uid, data.optInt("vote") == 1 ? 1 : -1);
			return new JSONObject().put("success", 1);
		case "/mobile/flag":
			issue.flaggedBy.add(uid);
			return new JSONObject().put("success", 1);
		case "/mobile/comment":
			issue.comments.add(new JSONObject().put("uid", uid).put("username", data.optString("username"))
					.put("comment", data.optString("comment")).put("created", System.currentTimeMillis()));
			return new JSONObject().put("success", 1);
		case "/mobile/feedback":
			return new JSONObject().put("success", 1).put("feedback", issue.json());
		default:
			return new JSONObject().put("success", 0);
		}
	}

	private static JSONArray commentTexts(Issue issue) throws Exception {
		JSONArray texts = new JSONArray();
		for (JSONObject comment : issue.comments) {
			texts.put(comment.optString("comment"));
		}
		return texts;
	}

	/** The thread page: the issue, its votes and comments, and the vote, flag and reply links as the asker sees them. */
	private static String threadPage(Issue issue, Map<String, String> query) {
		boolean votedUp = "1".equals(query.get("votedUp")), flagged = "1".equals(query.get("itemFlagged"));
		StringBuilder page = new StringBuilder("<html><body><h1>").append(escape(issue.title)).append("</h1><p>")
				.append(escape(issue.body)).append("</p><p class=\"votes\">").append(issue.upVotes()).append(" votes</p>");
		page.append(votedUp ? "<a href=\"#\" onclick=\"feedbackInterface.vote(0)\">You voted for this (undo)</a>"
				: "<a href=\"#\" onclick=\"feedbackInterface.vote(1)\">Vote for this</a>");
		page.append(flagged ? "<p>Flagged</p>" : "<a href=\"#\" onclick=\"feedbackInterface.flag()\">Flag</a>");
		page.append("<ul class=\"comments\">");
		for (JSONObject comment : issue.comments) {
			page.append("<li>").append(escape(comment.optString("comment"))).append("</li>");
		}
		page.append("</ul><form onsubmit=\"feedbackInterface.comment(this.comment.value); return false;\">"
				+ "<textarea name=\"comment\"></textarea><input type=\"submit\" value=\"Reply\"></form></body></html>");
		return page.toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
