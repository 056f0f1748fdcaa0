/*
 * Stand-in for the app's own backend server (the product's HTTP API under .../api6/, not served here).
 * A small com.sun.net.httpserver server with in-memory state (users, passwords, PINs, reset codes,
 * SIP accounts, balances, aliases, trials) that answers the app's endpoints in the JSON shapes of
 * com.norrenix.models. Errors follow the app's failure paths: 400 with the message shown to the user,
 * 403 for a session the server does not know (the app logs out), 404 for an unknown endpoint.
 * Each area's endpoints past sign-in and home are answered by its own Endpoints class in this package.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class BackendStandIn {

	/** The endpoints of one area; answers NOT_MINE for a name it does not serve. Called under the server's lock. */
	interface Endpoints {
		Object answer(String name, Map<String, String> p);
	}

	static final Object NOT_MINE = new Object();

	/** Caller numbers of the verification call: this prefix, then the 4-digit PIN. */
	public static final String PIN_CALLER_PREFIX = "+15555550";

	static final String[][] COUNTRY_CODES = { // country, prefix, iso2, mcc
			{"Serbia", "381", "RS", "220"}, {"Germany", "49", "DE", "262"}, {"United Kingdom", "44", "GB", "234"},
			{"United States", "1", "US", "310"}, {"Austria", "43", "AT", "232"}};
	private static final String[][] TRIAL_COUNTRIES = {{"1", "Serbia", "381", "yes"}}; // id, name, prefix, sms
	static final String[][] CREDIT_PRODUCTS = {{"1", "Credit 5", "credit_5", "5"}, {"2", "Credit 10", "credit_10", "10"}}; // id, name, sku, price
	private static final int TRIAL_DAYS = 7;
	private static final int HIDDEN_CALLER_ID_DAYS = 30;
	private static final double TRIAL_CREDIT = 1.0;
	private static final String NUMBER_PRICE = "2.00"; // a virtual number's price for RENEW_DAYS more (ProfileEndpoints)

	static class User {
		long id;
		String login; // e-mail or normalised phone number
		String password;
		String sipUser, sipPass;
		final Set<String> appHashes = new HashSet<>();
		double credit, bonusCredit;
		String validUntil;
		String appVersion;
		final List<Map<String, Object>> aliases = new ArrayList<>();
	}

	private final HttpServer server;
	final Gson gson = new Gson();
	final SecureRandom random = new SecureRandom();
	final Map<String, User> users = new HashMap<>();
	final Map<Long, User> usersById = new HashMap<>();
	private final Map<String, User> lastUserByAppHash = new HashMap<>();
	private final Map<String, String> pins = new HashMap<>();
	private final Map<String, String> resetCodes = new HashMap<>();
	private final Map<String, String> numbersToVerify = new HashMap<>(); // app hash -> number called by savemobileandcall.php
	private final Set<String> trialsTaken = new HashSet<>();
	private final List<Endpoints> areas = new ArrayList<>();
	private long nextId = 1001;

	protected BackendStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		areas.add(new ProfileEndpoints(this));
		areas.add(new CreditEndpoints(this));
		areas.add(new CallEndpoints(this));
		areas.add(new WalletEndpoints(this));
		areas.add(new ChatEndpoints(this));
		areas.add(new ContactsEndpoints(this));
	}

	public static BackendStandIn start(int port) {
		try {
			return start(new BackendStandIn(port));
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the backend stand-in", e);
		}
	}

	/** Starts a stand-in made by a subclass (the constructor is protected). */
	public static <T extends BackendStandIn> T start(T backend) {
		((BackendStandIn) backend).server.start();
		return backend;
	}

	/**
	 * Whether the payment of this amount to the account (method "card", "ipay" or "voucher"; reference: the order,
	 * wallet account or voucher code) went through. No payment provider is reached from here, so never; only a
	 * subclass in the test sources may answer otherwise.
	 */
	protected boolean paymentAccepted(long account, String method, String reference, double amount) {
		return false;
	}

	public static void main(String[] args) {
		BackendStandIn backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(backend.baseUrl());
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api6/";
	}

	public void stop() {
		server.stop(0);
	}

	/** The PIN of the last verification call to this number (the caller is PIN_CALLER_PREFIX + PIN), or null. */
	public synchronized String pinFor(String number) {
		return pins.get(phone(number));
	}

	/** The password reset code last sent to this e-mail address, or null. */
	public synchronized String resetCodeFor(String email) {
		return resetCodes.get(email == null ? null : email.trim().toLowerCase(Locale.US));
	}

	/** The account id of the user with this e-mail address or phone number, or 0. */
	public synchronized long accountFor(String login) {
		User user = user(login);
		return user == null ? 0 : user.id;
	}

	public synchronized void setBalance(long account, double credit, double bonusCredit, String validUntil) {
		User user = usersById.get(account);
		if (user == null) {
			throw new IllegalArgumentException("no account " + account);
		}
		user.credit = credit;
		user.bonusCredit = bonusCredit;
		user.validUntil = validUntil;
	}

	public synchronized double creditOf(long account) {
		return usersById.get(account).credit;
	}

	/** Thrown by the endpoint code to answer with an error status and a plain-text body. */
	static class Reply extends RuntimeException {
		final int status;

		Reply(int status, String message) {
			super(message, null, false, false);
			this.status = status;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body, type = "application/json";
		byte[] raw = null; // a file's bytes
		try {
			String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
			if (!path.startsWith("/api6/")) {
				throw new Reply(404, "Not found");
			}
			Map<String, String> p = new HashMap<>();
			parseForm(exchange.getRequestURI().getRawQuery(), p);
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] data = exchange.getRequestBody().readAllBytes();
			if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(data, StandardCharsets.UTF_8), p);
			} else if (contentType != null && contentType.startsWith("multipart/form-data")) {
				parseMultipart(contentType, data, p);
			}
			String name = path.substring("/api6/".length());
			Object result;
			synchronized (this) {
				result = answer(name, p);
			}
			if (result instanceof byte[]) {
				raw = (byte[]) result;
				body = "";
				type = raw.length > 4 && raw[1] == 'P' && raw[2] == 'N' && raw[3] == 'G' ? "image/png" : "application/octet-stream";
			} else if (result instanceof String) {
				body = (String) result;
				type = body.startsWith("<!DOCTYPE html>") ? "text/html" : "text/plain";
			} else {
				body = gson.toJson(result);
			}
		} catch (Reply reply) {
			status = reply.status;
			body = reply.getMessage();
			type = "text/plain";
		} catch (RuntimeException e) {
			status = 500;
			body = "Server error: " + e;
			type = "text/plain";
		}
		byte[] bytes = raw != null ? raw : body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", raw != null ? type : type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** The parts of a multipart/form-data body: text fields as UTF-8, file parts as ISO-8859-1 text of their bytes. */
	private static void parseMultipart(String contentType, byte[] data, Map<String, String> into) {
		String boundary = contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : new String(data, StandardCharsets.ISO_8859_1).split("--" + java.util.regex.Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
			if (name.find()) {
				String value = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				boolean file = part.substring(0, end).contains("filename=");
				into.put(name.group(1), file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	/** The registered area of this class (for tests that act as the outside world, e.g. a bank). */
	public <T> T area(Class<T> type) {
		for (Endpoints area : areas) {
			if (type.isInstance(area)) {
				return type.cast(area);
			}
		}
		return null;
	}

	private Object answer(String name, Map<String, String> p) {
		switch (name) {
			// start
			case "getdefaulturl.php":
				return baseUrl();
			case "checkupdate.php":
				return map("update_available", false);
			case "getallcodes.php": {
				List<Object> codes = new ArrayList<>();
				for (String[] c : COUNTRY_CODES) {
					codes.add(map("country", c[0], "prefix", c[1], "iso2", c[2]));
				}
				return codes;
			}
			case "getcountrycode.php": {
				String imsi = p.getOrDefault("imsi", "");
				String[] found = COUNTRY_CODES[0]; // unknown or no IMSI: the home country
				for (String[] c : COUNTRY_CODES) {
					if (imsi.startsWith(c[3])) {
						found = c;
					}
				}
				return map("country", found[0], "prefix", found[1], "iso2", found[2]);
			}
			case "gettrialcountries.php": {
				List<Object> countries = new ArrayList<>();
				if (!trialTaken(p)) {
					for (String[] c : TRIAL_COUNTRIES) {
						countries.add(map("id", Long.parseLong(c[0]), "name", c[1]));
					}
				}
				return countries;
			}
			case "gettrial.php":
				return trial(p);
			// login
			case "checkandcall.php":
			case "checkemail.php":
				return checkAndCall(p.get("email"));
			case "checktoken.php": {
				String email = tokenEmail(p.get("token"));
				return map("status", users.containsKey(email) ? "old_mobile" : "new_mobile", "email", email);
			}
			case "logindevice_token.php":
				return login(tokenUser(p), p);
			case "registerdevice_token.php": {
				checkedTokenEmail(p);
				return register(p.get("email"), p);
			}
			case "logindevice.php": {
				User user = user(p.get("email"));
				if (p.containsKey("pin")) {
					usePin(p.get("email"), p.get("pin"));
					if (user == null) {
						throw new Reply(400, "No account is registered with this phone number.");
					}
				} else if (user == null || user.password == null || !user.password.equals(p.get("password"))) {
					throw new Reply(400, "Wrong e-mail address or password.");
				}
				return login(user, p);
			}
			case "registerdevice.php":
				if (p.containsKey("pin")) {
					usePin(p.get("email"), p.get("pin"));
				} else if (phone(p.get("email")) != null) {
					throw new Reply(400, "The phone number is not verified.");
				}
				return register(p.get("email"), p);
			case "savemobileandcall.php":
				if (phone(p.get("number")) == null) {
					throw new Reply(400, "Invalid phone number.");
				}
				call(p.get("number"));
				numbersToVerify.put(sha256(p.getOrDefault("app_id", "")), phone(p.get("number")));
				return "";
			case "verifymobile.php": { // the PIN of the call to the number this device submitted
				String hash = sha256(p.getOrDefault("app_id", ""));
				User user = session(p.get("id"), hash);
				usePin(numbersToVerify.get(hash), p.get("code"));
				addRealAlias(user, numbersToVerify.remove(hash));
				return "";
			}
			case "passwordrecovery.php": {
				User user = user(p.get("email"));
				if (user == null || user.login.indexOf('@') < 0) {
					throw new Reply(400, "No account is registered with this e-mail address.");
				}
				resetCodes.put(user.login, String.format(Locale.US, "%06d", random.nextInt(1000000)));
				return map("status", "OK");
			}
			case "resetpassword.php": {
				User user = user(p.get("email"));
				String code = user == null ? null : resetCodes.get(user.login);
				if (code == null || !code.equals(trim(p.get("code")))) {
					throw new Reply(400, "Wrong reset code.");
				}
				if (trim(p.get("password")).isEmpty()) {
					throw new Reply(400, "The password may not be empty.");
				}
				user.password = p.get("password");
				resetCodes.remove(user.login);
				return "";
			}
			case "verifydigits.php": {
				User user = sessionOfAppId(p);
				String number = phone(p.get("msisdn"));
				if (number == null || trim(p.get("X-Verify-Credentials-Authorization")).isEmpty()) {
					return "NOT_VERIFIED";
				}
				addRealAlias(user, number);
				ProfileEndpoints.connectSim(user, number); // verified on this device: the number of its SIM card
				return "OK";
			}
			// home
			case "updateappid.php": {
				User user = usersById.get(parseId(p.get("id")));
				if (user != null) { // no account yet: nothing is bound to the old id
					String hash = sha256(p.getOrDefault("new_app_id", ""));
					if (!user.appHashes.remove(sha256(p.getOrDefault("app_id", ""))) && !user.appHashes.contains(hash)) {
						throw new Reply(403, "Unknown session.");
					}
					user.appHashes.add(hash);
					lastUserByAppHash.put(hash, user);
				}
				return "";
			}
			case "getbalance.php": {
				User user = session(p.get("id"), p.get("app_hash"));
				return map("credit", user.credit, "bonus_credit", user.bonusCredit, "valid_until", user.validUntil);
			}
			case "getpaypalproducts.php": {
				List<Object> products = new ArrayList<>();
				for (String[] c : CREDIT_PRODUCTS) {
					products.add(map("id", Long.parseLong(c[0]), "name", c[1], "sku", c[2], "price", Double.parseDouble(c[3])));
				}
				return map("products", products);
			}
			case "getprofiledata.php": // no call of the app sends a profile to the server, so it has none to give
				session(p.get("user_id"), p.get("app_hash"));
				return null;
			case "getaliases.php": {
				List<Map<String, Object>> aliases = new ArrayList<>(session(p.get("id"), p.get("app_hash")).aliases);
				aliases.sort((a, b) -> Boolean.compare("hide".equals(a.get("number")), "hide".equals(b.get("number")))); // own numbers first
				return map("aliases", aliases);
			}
			case "setdefault.php": { // the caller ID: one of the account's numbers, or "hide"
				User user = session(p.get("id"), p.get("app_hash"));
				Map<String, Object> chosen = null;
				for (Map<String, Object> alias : user.aliases) {
					chosen = trim(p.get("default_number")).equalsIgnoreCase((String) alias.get("number")) ? alias : chosen;
				}
				if (chosen == null) {
					throw new Reply(400, "This number is not yours.");
				}
				for (Map<String, Object> alias : user.aliases) {
					alias.put("default", alias == chosen ? "1" : "0");
				}
				return "";
			}
			// push
			case "submitappversion.php": // GET_APP_VERSION
				sessionOfAppId(p).appVersion = trim(p.get("version"));
				return "";
			default:
				for (Endpoints area : areas) {
					Object result = area.answer(name, p);
					if (result != NOT_MINE) {
						return result;
					}
				}
				throw new Reply(404, "Not found");
		}
	}

	private Object checkAndCall(String login) {
		String number = phone(login);
		if (number != null) {
			call(number);
			return map("status", users.containsKey(number) ? "old_mobile" : "new_mobile", "email", number);
		}
		String email = email(login);
		if (email == null) {
			throw new Reply(400, "Enter a valid e-mail address or phone number.");
		}
		return map("status", users.containsKey(email) ? "old" : "new", "email", email);
	}

	/** "Calls" the number: the caller id carries a fresh PIN, kept until it is used. */
	private void call(String number) {
		pins.put(phone(number), String.format(Locale.US, "%04d", random.nextInt(10000)));
	}

	private void usePin(String number, String pin) {
		String key = phone(number);
		if (key == null || !trim(pin).equals(pins.get(key))) {
			throw new Reply(400, "Wrong PIN code.");
		}
		pins.remove(key);
	}

	private Object register(String login, Map<String, String> p) {
		String key = phone(login) != null ? phone(login) : email(login);
		if (key == null) {
			throw new Reply(400, "Enter a valid e-mail address or phone number.");
		}
		if (users.containsKey(key)) {
			throw new Reply(400, "An account with this e-mail address or phone number already exists.");
		}
		User user = new User();
		user.id = nextId++;
		user.login = key;
		user.sipUser = "sip" + user.id;
		user.sipPass = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
		users.put(key, user);
		usersById.put(user.id, user);
		user.aliases.add(alias("hide", "real", "0", HIDDEN_CALLER_ID_DAYS, "#757575")); // hiding the caller ID, a service of the account
		if (phone(login) != null) {
			addRealAlias(user, key);
		}
		return login(user, p);
	}

	/** Binds the device (app_id) to the account and answers the SIP account (UserRegisterResponse). */
	private Object login(User user, Map<String, String> p) {
		String hash = sha256(p.getOrDefault("app_id", ""));
		user.appHashes.add(hash);
		lastUserByAppHash.put(hash, user);
		return map("user", user.sipUser, "pass", user.sipPass, "auth_id", Long.toString(user.id),
				"server", "127.0.0.1", "port", "5060", "proxy", "127.0.0.1:5060", "transport", "udp");
	}

	private User tokenUser(Map<String, String> p) {
		User user = users.get(checkedTokenEmail(p));
		if (user == null) {
			throw new Reply(400, "No account is registered with this e-mail address.");
		}
		return user;
	}

	/** The token's e-mail, which must be the "email" param. */
	private String checkedTokenEmail(Map<String, String> p) {
		String email = tokenEmail(p.get("token"));
		if (!email.equals(email(p.get("email")))) {
			throw new Reply(403, "The sign-in token does not belong to this account.");
		}
		return email;
	}

	/** The e-mail in a Google id token "header.payload.signature" (payload: base64url JSON). */
	private String tokenEmail(String token) {
		String[] parts = token == null ? new String[0] : token.split("\\.");
		try {
			JsonObject payload = gson.fromJson(new String(Base64.getUrlDecoder().decode(parts[1].replace("=", "")),
					StandardCharsets.UTF_8), JsonObject.class);
			String email = email(payload.get("email").getAsString());
			if (email != null) {
				return email;
			}
		} catch (RuntimeException e) {
			// falls through
		}
		throw new Reply(400, "Google sign-in failed: invalid token.");
	}

	private Object trial(Map<String, String> p) {
		User user = lastUserByAppHash.get(p.containsKey("app_hash") ? p.get("app_hash") : sha256(p.getOrDefault("app_id", "")));
		if (user == null) {
			throw new Reply(403, "Unknown session.");
		}
		if (trialTaken(p)) {
			throw new Reply(400, "The trial has already been used.");
		}
		String[] country = null;
		for (String[] c : TRIAL_COUNTRIES) {
			if (!p.containsKey("country_id") || c[0].equals(p.get("country_id"))) {
				country = c;
				break;
			}
		}
		if (country == null) {
			throw new Reply(400, "No trial is offered for this country.");
		}
		trialsTaken.add("account:" + user.id);
		if (!trim(p.get("mac")).isEmpty()) {
			trialsTaken.add("mac:" + p.get("mac"));
		}
		String number = country[2] + "60" + (1000000 + user.id);
		boolean hasDefault = false;
		for (Map<String, Object> alias : user.aliases) {
			hasDefault |= "1".equals(alias.get("default"));
		}
		user.aliases.add(alias(number, "virtual", hasDefault ? "0" : "1", TRIAL_DAYS, "#FB8C00"));
		user.credit += TRIAL_CREDIT;
		return map("number", number, "expires", TRIAL_DAYS, "balance", String.format(Locale.US, "%.2f", TRIAL_CREDIT),
				"sms", country[3]);
	}

	/** One trial per account and per device (MAC). */
	private boolean trialTaken(Map<String, String> p) {
		User user = lastUserByAppHash.get(p.get("app_hash"));
		return (user != null && trialsTaken.contains("account:" + user.id))
				|| (!trim(p.get("mac")).isEmpty() && trialsTaken.contains("mac:" + p.get("mac")));
	}

	void addRealAlias(User user, String number) {
		for (Map<String, Object> alias : user.aliases) {
			if (number.equals(alias.get("number"))) {
				return;
			}
		}
		for (Map<String, Object> alias : user.aliases) {
			alias.put("default", "0");
		}
		user.aliases.add(alias(number, "real", "1", 0, "#1E88E5"));
	}

	static Map<String, Object> alias(String number, String type, String isDefault, int days, String color) {
		String expDate = days <= 0 ? null
				: new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + days * 86400000L));
		return map("number", number, "default", isDefault, "status", "AVAILABLE", "exp", days, "exp_date", expDate,
				"type", type, "price", "virtual".equals(type) ? NUMBER_PRICE : "0", "color", color, "autorenew", "0");
	}

	/** The account of "id" when the device (app hash) is bound to it; otherwise 403, so the app logs out. */
	User session(String id, String appHash) {
		User user = usersById.get(parseId(id));
		if (user == null || !user.appHashes.contains(appHash)) {
			throw new Reply(403, "Unknown session.");
		}
		return user;
	}

	/** The session of requests that send the device's plain app_id rather than its hash. */
	User sessionOfAppId(Map<String, String> p) {
		return session(p.get("id"), sha256(p.getOrDefault("app_id", "")));
	}

	User user(String login) {
		return users.get(phone(login) != null ? phone(login) : email(login));
	}

	/** Digits only (a leading "+" or "00" dropped), or null when it is no phone number. */
	static String phone(String text) {
		String number = trim(text).replaceAll("[\\s()\\-/]", "");
		number = number.startsWith("+") ? number.substring(1) : number.startsWith("00") ? number.substring(2) : number;
		return number.matches("[1-9][0-9]{5,14}") ? number : null;
	}

	static String email(String text) {
		String email = trim(text).toLowerCase(Locale.US);
		return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? email : null;
	}

	static long parseId(String id) {
		try {
			return Long.parseLong(trim(id));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String trim(String text) {
		return text == null ? "" : text.trim();
	}

	static String sha256(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}
}
