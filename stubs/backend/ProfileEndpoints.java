/*
 * Stand-in for the app's own backend server, profile area: the account's numbers (renew, auto-renew, cancel,
 * availability, switching the SIM), the SIM call settings (calls in the app, app fallback), device logout,
 * credit transfer between accounts, the live TV account (and the TV service's check of it for the player
 * stand-in rs.pink.kliktvlib) and the privacy, terms and rates pages. State is kept per account.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class ProfileEndpoints implements BackendStandIn.Endpoints {

	private static final int RENEW_DAYS = 30;
	private static final String[][] RATES = {{"Serbia", "0.05"}, {"Germany", "0.02"}, {"United Kingdom", "0.02"},
			{"United States", "0.01"}, {"Austria", "0.03"}}; // per minute

	private final BackendStandIn backend;
	private final Set<Long> forceApp = new HashSet<>(); // accounts whose SIM calls ring in the app
	private final Set<Long> appFallback = new HashSet<>(); // accounts whose unreachable SIM falls back to the app
	private final Map<Long, String[]> tvAccounts = new HashMap<>(); // account -> TV user name, password

	ProfileEndpoints(BackendStandIn backend) {
		this.backend = backend;
	}

	@Override
	public Object answer(String name, Map<String, String> p) {
		switch (name) {
			case "renew.php": {
				BackendStandIn.User user = backend.sessionOfAppId(p);
				Map<String, Object> alias = number(user, p.get("number"));
				if (!"virtual".equals(alias.get("type"))) {
					throw new BackendStandIn.Reply(400, "This number does not expire.");
				}
				double price = Double.parseDouble((String) alias.get("price"));
				if (user.credit < price) {
					throw new BackendStandIn.Reply(400, "Not enough credit to renew this number.");
				}
				user.credit = Math.round((user.credit - price) * 100) / 100.0;
				int days = Math.max(0, (Integer) alias.get("exp")) + RENEW_DAYS;
				String until = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + days * 86400000L));
				alias.put("exp", days);
				alias.put("exp_date", until);
				return BackendStandIn.map("message", "The number was renewed until " + until + ".");
			}
			case "setautorenew.php": {
				Map<String, Object> alias = number(session(p), p.get("number"));
				if (!"virtual".equals(alias.get("type"))) {
					throw new BackendStandIn.Reply(400, "This number does not expire.");
				}
				alias.put("autorenew", "1".equals(p.get("auto")) ? "1" : "0");
				return BackendStandIn.map();
			}
			case "cancelnumber.php": {
				BackendStandIn.User user = session(p);
				Map<String, Object> alias = number(user, p.get("number"));
				if ("hide".equals(alias.get("number"))) {
					throw new BackendStandIn.Reply(400, "This number can't be removed.");
				}
				user.aliases.remove(alias);
				if ("1".equals(alias.get("default"))) { // the caller ID falls back to the last own number (or hidden)
					Map<String, Object> real = null;
					for (Map<String, Object> a : user.aliases) {
						real = "real".equals(a.get("type")) || "app_sim".equals(a.get("type")) ? a : real;
					}
					real.put("default", "1");
				}
				return "";
			}
			case "setsipstatus.php": {
				Map<String, Object> alias = number(session(p), p.get("number"));
				String status = BackendStandIn.trim(p.get("status")).toUpperCase(Locale.US);
				if (!status.matches("AVAILABLE|BUSY|UNREACHABLE")) {
					throw new BackendStandIn.Reply(400, "Unknown availability.");
				}
				alias.put("status", status);
				return "";
			}
			case "switchToSim.php": {
				BackendStandIn.User user = session(p);
				Map<String, Object> alias = number(user, p.get("number"));
				if ("hide".equals(alias.get("number")) || "virtual".equals(alias.get("type"))) {
					throw new BackendStandIn.Reply(400, "Only your own phone number can use the SIM card.");
				}
				connectSim(user, (String) alias.get("number"));
				return "";
			}
			case "getForceApp.php":
				return BackendStandIn.map("force", forceApp.contains(session(p).id) ? "t" : "f");
			case "setForceApp.php":
				return BackendStandIn.map("force", set(simUser(p, forceApp), p, p.get("force")) ? "t" : "f");
			case "getFallBack.php":
				return BackendStandIn.map("app_fallback", appFallback.contains(session(p).id) ? "t" : "f");
			case "setFallBack.php":
				return BackendStandIn.map("app_fallback", set(simUser(p, appFallback), p, p.get("app_fallback")) ? "t" : "f");
			case "logoutdevice.php": { // unbinds this device from its account
				String hash = BackendStandIn.sha256(p.getOrDefault("app_id", ""));
				BackendStandIn.User user = backend.user(p.get("email"));
				if (user == null || !user.appHashes.remove(hash)) {
					throw new BackendStandIn.Reply(403, "Unknown session.");
				}
				return BackendStandIn.map();
			}
			case "transfercredit.php": {
				BackendStandIn.User user = backend.sessionOfAppId(p);
				if (user.password != null && !user.password.equals(p.get("password"))) {
					throw new BackendStandIn.Reply(400, "Wrong password.");
				}
				BackendStandIn.User to = backend.user(p.get("sendto"));
				if (to == null) {
					throw new BackendStandIn.Reply(400, "No account is registered with this e-mail address or phone number.");
				}
				if (to == user) {
					throw new BackendStandIn.Reply(400, "You can't transfer credit to your own account.");
				}
				double amount;
				try {
					amount = Double.parseDouble(BackendStandIn.trim(p.get("amount")).replace(',', '.'));
				} catch (NumberFormatException e) {
					amount = 0;
				}
				if (!(amount >= 0.01) || Double.isInfinite(amount) || Math.round(amount * 100) != amount * 100) {
					throw new BackendStandIn.Reply(400, "Enter an amount of at least 0.01.");
				}
				if (user.credit < amount) {
					throw new BackendStandIn.Reply(400, "Not enough credit.");
				}
				user.credit = Math.round((user.credit - amount) * 100) / 100.0;
				to.credit = Math.round((to.credit + amount) * 100) / 100.0;
				return "";
			}
			case "getuserdatafromid.php": { // the account's live TV login, issued on first use
				BackendStandIn.User user = backend.sessionOfAppId(p);
				String[] tv = tvAccounts.computeIfAbsent(user.id,
						id -> new String[]{"tv" + id, Long.toString(backend.random.nextLong() & Long.MAX_VALUE, 36)});
				return BackendStandIn.map("user_name", tv[0], "password", tv[1]);
			}
			case "tvlogin.php": // the TV service's check of a login, asked by the player
				for (String[] tv : tvAccounts.values()) {
					if (tv[0].equals(p.get("user_name")) && tv[1].equals(p.get("password"))) {
						return "";
					}
				}
				throw new BackendStandIn.Reply(401, "Wrong TV user name or password.");
			case "privacy.php":
				return page("Privacy policy", "<p>The service stores your account, your numbers and your call and message history to"
						+ " provide calls and messages. Contacts are uploaded only when you allow it in the settings.</p>");
			case "terms.php":
				return page("Terms of use", "<p>Credit is used for calls and numbers at the published rates. Numbers not renewed"
						+ " before they expire are released.</p>");
			case "rates.php": {
				StringBuilder rows = new StringBuilder("<table><tr><th>Country</th><th>Per minute</th></tr>");
				for (String[] rate : RATES) {
					rows.append("<tr><td>").append(rate[0]).append("</td><td>").append(rate[1]).append("</td></tr>");
				}
				return page("Rates", rows.append("</table>").toString());
			}
			default:
				return BackendStandIn.NOT_MINE;
		}
	}

	/** The number becomes the account's SIM (type app_sim); a SIM number it had before becomes a plain own number. */
	static void connectSim(BackendStandIn.User user, String number) {
		for (Map<String, Object> alias : user.aliases) {
			if ("app_sim".equals(alias.get("type"))) {
				alias.put("type", "real");
			}
			if (number.equals(alias.get("number"))) {
				alias.put("type", "app_sim");
			}
		}
	}

	private BackendStandIn.User session(Map<String, String> p) {
		return backend.session(p.get("id"), p.get("app_hash"));
	}

	private static long parseAccount(Map<String, String> p) {
		return BackendStandIn.parseId(p.get("id"));
	}

	/** The setting (one of the sets) to change, once the account is known to have a SIM connected. */
	private Set<Long> simUser(Map<String, String> p, Set<Long> setting) {
		for (Map<String, Object> alias : session(p).aliases) {
			if ("app_sim".equals(alias.get("type"))) {
				return setting;
			}
		}
		throw new BackendStandIn.Reply(400, "No SIM card is connected to your account.");
	}

	private static boolean set(Set<Long> setting, Map<String, String> p, String value) {
		if (!"true".equals(value) && !"false".equals(value)) {
			throw new BackendStandIn.Reply(400, "Invalid setting.");
		}
		if ("true".equals(value)) {
			setting.add(parseAccount(p));
		} else {
			setting.remove(parseAccount(p));
		}
		return "true".equals(value);
	}

	private static Map<String, Object> number(BackendStandIn.User user, String number) {
		for (Map<String, Object> alias : user.aliases) {
			if (BackendStandIn.trim(number).equalsIgnoreCase((String) alias.get("number"))) {
				return alias;
			}
		}
		throw new BackendStandIn.Reply(400, "This number is not yours.");
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1>" + body + "</body></html>";
	}
}
