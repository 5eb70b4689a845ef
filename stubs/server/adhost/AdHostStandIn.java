// Stand-in for the cross-promotion ad server (com.jalvedex.cross.internal.Config2.HOST): hands out a
// token to a known app whose request is signed with its secret key, and serves its ads from it.
package adhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.imageio.ImageIO;

/**
 * A plain HTTP server on 127.0.0.1 for com.jalvedex.cross. GET /xpromt/credit/get_token (duid, device
 * and mac PBE-encrypted with the password the client and server share, app_key, ts, signature =
 * md5(duid+device+app_key+mac+ts+secret)) answers {ret:0,data:{get_banner,get_panel,token,
 * get_json_panel,query_credit,update_credit,timeout}} to the app it knows, else {ret:1,msg}. With the
 * token (tkn): /xpromt/json_panel {ret:0,data:"{show_cb_url,data:\"[{url,click_url,name,desc}]\"}"};
 * /xpromt/banner?type= {ads:[{url,click_url,show_cb_url}]}; the ads' images (a solid PNG each). Without
 * a token: the close image; /xpromt/show?ad= records a showing; /xpromt/click?ad= records the click
 * and sends the browser on to the ad's market page. The ads are the ones it is given (addAd).
 */
public class AdHostStandIn {

	public static final int DEFAULT_PORT = 8090;

	private final HttpServer server;
	private final String base, appKey, secretKey, pbePassword;
	private final List<String[]> ads = new ArrayList<>();
	private final Set<String> tokens = new HashSet<>();
	/** "ad <n>" for each click and each showing, in order. */
	public final List<String> clicks = Collections.synchronizedList(new ArrayList<>());
	public final List<String> shows = Collections.synchronizedList(new ArrayList<>());

	private AdHostStandIn(int port, String appKey, String secretKey, String pbePassword) throws IOException {
		this.base = "http://127.0.0.1:" + port;
		this.appKey = appKey;
		this.secretKey = secretKey;
		this.pbePassword = pbePassword;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	/** Starts the server for the app with this key and secret; pbePassword is the one the client encrypts its ids with. */
	public static AdHostStandIn start(int port, String appKey, String secretKey, String pbePassword) throws IOException {
		return new AdHostStandIn(port, appKey, secretKey, pbePassword);
	}

	public void stop() {
		server.stop(0);
	}

	/** An ad to promote: the app's name, a line about it and its package on the market. */
	public synchronized void addAd(String name, String desc, String packageName) {
		ads.add(new String[] { name, desc, packageName });
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new LinkedHashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		byte[] answer;
		String type = "application/json";
		try {
			synchronized (this) {
				if (path.equals("/xpromt/click")) {
					clicks.add("ad " + query.get("ad"));
					exchange.getResponseHeaders().set("Location", "market://details?id=" + ad(query.get("ad"))[2]);
					exchange.sendResponseHeaders(302, -1);
					exchange.close();
					return;
				}
				if (path.equals("/xpromt/show")) {
					shows.add("ad " + query.get("ad"));
					answer = "{\"ret\":0}".getBytes(StandardCharsets.UTF_8);
				} else if (path.startsWith("/images/")) {
					if (!path.equals("/images/xpromt/images/closeBanner.png") && !tokens.contains(query.get("tkn"))) {
						exchange.sendResponseHeaders(403, -1);
						exchange.close();
						return;
					}
					answer = image(path);
					type = "image/png";
				} else {
					answer = json(path, query).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private String[] ad(String number) {
		return ads.get(Integer.parseInt(number) - 1);
	}

	private String json(String path, Map<String, String> query) throws Exception {
		if (path.equals("/xpromt/credit/get_token")) {
			if (!appKey.equals(query.get("app_key"))) {
				return "{\"ret\":1,\"msg\":\"unknown app\"}";
			}
			// the client signs a missing device id or mac as "null" but sends it as ""
			String duid = decrypt(query.get("duid")), device = orNull(decrypt(query.get("device"))), mac = orNull(decrypt(query.get("mac")));
			if (!md5(duid + device + appKey + mac + query.get("ts") + secretKey).equals(query.get("signature"))) {
				return "{\"ret\":1,\"msg\":\"bad signature\"}";
			}
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			return "{\"ret\":0,\"msg\":\"ok\",\"data\":{\"get_banner\":" + quote(base + "/xpromt/banner?type={1}") + ",\"get_panel\":"
					+ quote(base + "/xpromt/panel") + ",\"token\":" + quote(token) + ",\"get_json_panel\":" + quote(base + "/xpromt/json_panel")
					+ ",\"query_credit\":" + quote(base + "/xpromt/credit/query") + ",\"update_credit\":" + quote(base + "/xpromt/credit/update")
					+ ",\"timeout\":30}}";
		}
		if (!tokens.contains(query.get("tkn"))) {
			return "{\"ret\":2,\"msg\":\"token is not valid\"}";
		}
		StringBuilder list = new StringBuilder("[");
		for (int n = 1; n <= ads.size(); n++) {
			String[] ad = ads.get(n - 1);
			list.append(n > 1 ? "," : "").append("{\"url\":").append(quote(base + "/images/ads/" + n + (path.equals("/xpromt/banner") ? ".png?size=full" : ".png")))
					.append(",\"click_url\":").append(quote(base + "/xpromt/click?ad=" + n)).append(",\"name\":").append(quote(ad[0]))
					.append(",\"desc\":").append(quote(ad[1])).append(",\"show_cb_url\":").append(quote(base + "/xpromt/show?ad=" + n)).append('}');
		}
		list.append(']');
		if (path.equals("/xpromt/banner")) {
			return "{\"ads\":" + list + "}";
		}
		if (path.equals("/xpromt/json_panel")) {
			String panel = "{\"show_cb_url\":" + quote(base + "/xpromt/show?ad=panel") + ",\"data\":" + quote(list.toString()) + "}";
			return "{\"ret\":0,\"data\":" + quote(panel) + "}";
		}
		return "{\"ret\":3,\"msg\":\"unknown call\"}";
	}

	private static String orNull(String id) {
		return id.isEmpty() ? "null" : id;
	}

	private String decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(pbePassword.toCharArray())),
				new PBEParameterSpec(new byte[8], 1));
		return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	private static String md5(String text) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** A solid image: the close button grey, each ad a colour of its own. */
	private byte[] image(String path) throws IOException {
		boolean close = path.endsWith("closeBanner.png");
		int number = close ? 0 : Integer.parseInt(path.replaceAll("\\D", ""));
		BufferedImage image = new BufferedImage(close ? 46 : 180, close ? 46 : 180, BufferedImage.TYPE_INT_RGB);
		Color colour = close ? Color.GRAY : Color.getHSBColor(number / 7f, 0.7f, 0.9f);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, colour.getRGB());
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
