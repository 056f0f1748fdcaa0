/*
 * Stand-in for the app's own backend server, contacts area: the phonebook upload (uploadcontacts.php), which
 * uploaded numbers belong to registered users (checkfree.php) and invitations by SMS (add_recommendations.php).
 * Part of BackendStandIn; answers from its registered users and the numbers each user uploaded.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ContactsEndpoints implements BackendStandIn.Endpoints {

	private final BackendStandIn backend;
	/** account id -> the international numbers of its last uploaded phonebook */
	private final Map<Long, Set<String>> uploaded = new HashMap<>();

	ContactsEndpoints(BackendStandIn backend) {
		this.backend = backend;
	}

	@Override
	public Object answer(String name, Map<String, String> p) {
		switch (name) {
			case "uploadcontacts.php": { // file "contacts": [{id, name, msisdns: [{msisdn}], emails: [{email}]}]
				BackendStandIn.User user = backend.session(p.get("id"), p.get("app_hash"));
				Set<String> numbers = new LinkedHashSet<>();
				for (JsonElement contact : jsonArray(new String(p.getOrDefault("contacts", "").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8))) { // a file part
					JsonElement msisdns = contact.getAsJsonObject().get("msisdns");
					for (JsonElement msisdn : msisdns == null ? new JsonArray() : msisdns.getAsJsonArray()) {
						String number = international(user, msisdn.getAsJsonObject().get("msisdn").getAsString());
						if (number != null) {
							numbers.add(number);
						}
					}
				}
				uploaded.put(user.id, numbers);
				return "";
			}
			case "checkfree.php": { // the registered users among the uploaded numbers
				BackendStandIn.User user = backend.session(p.get("id"), p.get("app_hash"));
				Set<String> numbers = uploaded.getOrDefault(user.id, new LinkedHashSet<>());
				List<Object> free = new ArrayList<>();
				for (BackendStandIn.User other : backend.usersById.values()) {
					List<String> theirs = new ArrayList<>();
					for (String number : numbersOf(other)) {
						if (other != user && numbers.contains(number)) {
							theirs.add(number);
						}
					}
					if (!theirs.isEmpty()) {
						free.add(BackendStandIn.map("id", Long.toString(other.id), "msisdns", theirs, "first_name", null,
								"last_name", null, "url_image", null, "online", false, "last_time", null));
					}
				}
				return BackendStandIn.map("free_contacts", free);
			}
			case "add_recommendations.php": { // file "numbers": ["number", "number\nnumber", ...]
				BackendStandIn.User user = backend.session(p.get("user_id"), p.get("app_hash"));
				List<String> invited = new ArrayList<>();
				for (JsonElement entry : jsonArray(p.get("numbers"))) {
					for (String text : entry.getAsString().split("\n")) {
						String number = international(user, text);
						if (number == null) {
							throw new BackendStandIn.Reply(400, "Invalid phone number: " + text);
						}
						if (!isRegistered(number)) {
							invited.add(number);
						}
					}
				}
				if (invited.isEmpty()) {
					return BackendStandIn.map("send", "f", "composeMessage", "", "infoMessage", "These contacts already use the app.");
				}
				return BackendStandIn.map("send", "t", "composeMessage",
						"Call and message me for free with this app: https://example.com/invite?refId=" + user.id, "infoMessage", "");
			}
			default:
				return BackendStandIn.NOT_MINE;
		}
	}

	private JsonArray jsonArray(String json) {
		try {
			JsonArray array = json == null ? null : backend.gson.fromJson(json, JsonArray.class);
			if (array != null) {
				return array;
			}
		} catch (JsonParseException | IllegalStateException e) {
			// falls through
		}
		throw new BackendStandIn.Reply(400, "The uploaded file is not readable.");
	}

	private boolean isRegistered(String number) {
		for (BackendStandIn.User other : backend.usersById.values()) {
			if (numbersOf(other).contains(number)) {
				return true;
			}
		}
		return false;
	}

	/** The user's phone numbers: the login if it is one, and the numbers of the account (aliases). */
	private static Set<String> numbersOf(BackendStandIn.User user) {
		Set<String> numbers = new LinkedHashSet<>();
		if (BackendStandIn.phone(user.login) != null) {
			numbers.add(BackendStandIn.phone(user.login));
		}
		for (Map<String, Object> alias : user.aliases) {
			String number = BackendStandIn.phone((String) alias.get("number"));
			if (number != null) {
				numbers.add(number);
			}
		}
		return numbers;
	}

	/**
	 * A number as written in the user's phonebook in international digits: "+" / "00" dropped, a national number
	 * (one leading 0) in the country of the user's own numbers (the first country of the stand-in if none).
	 */
	private static String international(BackendStandIn.User user, String text) {
		String digits = BackendStandIn.trim(text).replaceAll("[\\s()\\-/]", "");
		if (digits.matches("0[1-9][0-9]+")) {
			String prefix = BackendStandIn.COUNTRY_CODES[0][1];
			for (String own : numbersOf(user)) {
				for (String[] country : BackendStandIn.COUNTRY_CODES) {
					prefix = own.startsWith(country[1]) ? country[1] : prefix;
				}
			}
			digits = prefix + digits.substring(1);
		}
		return BackendStandIn.phone(digits);
	}
}
