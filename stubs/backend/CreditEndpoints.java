/*
 * Stand-in for the credit part of the app's backend: credit orders and their payment pages, the card payment
 * page of a credit item, iPay e-wallet and voucher top-ups, the number shop (addnumber.php) and the packets
 * (offers, activation, auto-renew, the account's active packets). Orders, bought numbers and packets are kept
 * per account; numbers and packets are charged from the account's credit. Payments go through
 * BackendStandIn.paymentAccepted, which refuses them: no payment provider is reached from here.
 */
package backend;

import static backend.BackendStandIn.map;
import static backend.BackendStandIn.parseId;
import static backend.BackendStandIn.trim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class CreditEndpoints implements BackendStandIn.Endpoints {

	/** Credit items the app orders by SKU (ChooseAmountActivity): SKU, label, credit added. */
	private static final String[][] CREDIT_ITEMS = {
			{"globaltel_credit_450", "450 credit for 5 EUR", "450"}, {"globaltel_credit_900", "900 credit for 10 EUR", "900"},
			{"globaltel_credit_1800", "1800 credit for 20 EUR", "1800"}, {"globaltel_credit_500", "500 credit for 500 RSD", "500"},
			{"globaltel_credit_1000", "1000 credit for 1000 RSD", "1000"}, {"globaltel_credit_2000", "2000 credit for 2000 RSD", "2000"}};
	private static final double VOUCHER_CREDIT = 500;
	private static final int IPAY_MIN_AMOUNT = 200;

	/** Number shop: country, dialling prefix, price of a number, then cities as "name:area code:mobile (t/f)". */
	private static final String[][] NUMBER_COUNTRIES = {
			{"Serbia", "381", "300", "Belgrade:11:f", "Novi Sad:21:f", "Mobile:60:t"},
			{"Germany", "49", "600", "Berlin:30:f", "Munich:89:f"},
			{"Austria", "43", "600", "Vienna:1:f"}};
	private static final int NUMBERS_PER_CITY = 25;
	private static final int PAGE_SIZE = 10;
	private static final int NUMBER_DAYS = 30;

	/** Packet groups: id, name, type (1 national, 2 roaming). */
	private static final String[][] PACKET_GROUPS = {{"10", "Internet", "1"}, {"20", "Roaming Austria", "2"}, {"21", "Roaming Germany", "2"}};
	/** Packets on offer: id, group id, name, price, days, amount, units. */
	private static final String[][] PACKET_OFFERS = {
			{"101", "10", "1 GB", "300", "30", "1024", "MB"}, {"102", "10", "5 GB", "900", "30", "5120", "MB"},
			{"201", "20", "500 MB", "500", "7", "500", "MB"}, {"211", "21", "500 MB", "500", "7", "500", "MB"}};

	private static class Order {
		final long account;
		final String product;
		final double credit;
		boolean paid;

		Order(long account, String product, double credit) {
			this.account = account;
			this.product = product;
			this.credit = credit;
		}
	}

	private static class Packet {
		final String[] offer;
		long start, end;
		boolean autoRenew;

		Packet(String[] offer) {
			this.offer = offer;
		}
	}

	private final BackendStandIn backend;
	private final Map<String, Order> orders = new HashMap<>();
	private final Map<String, Long> numbersSold = new HashMap<>(); // number -> account
	private final Map<Long, Map<Integer, Packet>> packets = new HashMap<>(); // account -> packet id -> packet
	private final Set<String> vouchersUsed = new HashSet<>();

	CreditEndpoints(BackendStandIn backend) {
		this.backend = backend;
	}

	@Override
	public Object answer(String name, Map<String, String> p) {
		switch (name) {
			case "starttransaction.php": {
				BackendStandIn.User user = backend.sessionOfAppId(p);
				String[] product = product(p.get("product_id"));
				String orderId = Long.toString(backend.random.nextLong() & Long.MAX_VALUE, 36);
				orders.put(orderId, new Order(user.id, product[1], Double.parseDouble(product[2])));
				return map("ORDER_ID", orderId);
			}
			case "payment.php":
				return paymentPage(p.get("order_id"));
			case "cardpayment.php": {
				String[] product = product(p.get("product"));
				return page("Pay by card", product[1], "No card payment was taken: card payments are not accepted here. The payment was not completed.");
			}
			case "iPay/IPay.php":
				return iPay(p);
			case "redeemHuaweiVoucher.php":
				return voucher(p);
			case "addnumber.php":
				return addNumber(p);
			case "getActivePackets.php":
				return activePackets(backend.session(p.get("id"), p.get("app_hash")));
			case "getPackageGroupOffer.php":
				backend.session(p.get("id"), p.get("app_hash"));
				return p.containsKey("group_id") ? groupOffer(p.get("group_id")) : map("root_group_list", groups(), "root_group", null);
			case "activatePacket.php":
				return activatePacket(backend.session(p.get("id"), p.get("app_hash")), p);
			case "autoRenewPacket.php": {
				BackendStandIn.User user = backend.session(p.get("id"), p.get("app_hash"));
				Packet packet = packets(user).get((int) parseId(p.get("packet_id")));
				if (packet == null || packet.end < System.currentTimeMillis()) {
					return map("result", "This packet is not active.");
				}
				packet.autoRenew = Boolean.parseBoolean(p.get("auto_renew"));
				return map("result", "SUCCESS");
			}
			default:
				return BackendStandIn.NOT_MINE;
		}
	}

	/** The credit product by id (getpaypalproducts.php) or SKU: {id or SKU, label, credit}. */
	private static String[] product(String id) {
		for (String[] c : BackendStandIn.CREDIT_PRODUCTS) {
			if (c[0].equals(trim(id)) || c[2].equals(trim(id))) {
				return new String[] {c[0], c[1], c[3]};
			}
		}
		for (String[] c : CREDIT_ITEMS) {
			if (c[0].equals(trim(id))) {
				return c;
			}
		}
		throw new BackendStandIn.Reply(400, "Unknown product.");
	}

	/** The page the app opens for an order: asks for the payment once; credit is added only when it went through. */
	private String paymentPage(String orderId) {
		Order order = orders.get(trim(orderId));
		if (order == null) {
			throw new BackendStandIn.Reply(404, "Unknown order.");
		}
		BackendStandIn.User user = backend.usersById.get(order.account);
		if (!order.paid && backend.paymentAccepted(order.account, "card", trim(orderId), order.credit)) {
			order.paid = true;
			user.credit += order.credit;
		}
		return page("Payment", order.product, order.paid ? "The payment is completed. Your credit is now "
				+ String.format(Locale.US, "%.2f", user.credit) + "." : "The payment was not completed. No credit was added.");
	}

	private static String page(String title, String product, String message) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ html(product) + "</h1><p>" + message + "</p></body></html>";
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** e-wallet payment: the form is checked, then the payment asked for; the app knows the error codes. */
	private Object iPay(Map<String, String> p) {
		BackendStandIn.User user = backend.sessionOfAppId(p);
		int amount;
		try {
			amount = Integer.parseInt(trim(p.get("amount")));
		} catch (NumberFormatException e) {
			throw new BackendStandIn.Reply(400, "Invalid amount.");
		}
		if (amount < IPAY_MIN_AMOUNT) {
			throw new BackendStandIn.Reply(400, "The amount is below the minimum of " + IPAY_MIN_AMOUNT + " RSD.");
		}
		String account = trim(p.get("accountSerialNo"));
		String errorCode = !account.replace("-", "").matches("[0-9]{16}") ? "ERROR_CODE_ACCOUNT_UNKNOWN"
				: !trim(p.get("pin")).matches("[0-9]{4,8}") ? "ERROR_CODE_PIN_NOT_VALID"
				: !backend.paymentAccepted(user.id, "ipay", account, amount) ? "ERROR_CODE_ACCOUNT_BALANCE_TOO_LOW" : null;
		String reqId = Long.toString(backend.random.nextLong() & Long.MAX_VALUE, 36);
		if (errorCode != null) {
			return map("result", "1", "errorCode", errorCode, "reqId", reqId);
		}
		user.credit += amount;
		return map("result", "0", "reqId", reqId);
	}

	/** Voucher top-up: the stand-in issued no voucher, so the check refuses it as not valid ("10001"). */
	private Object voucher(Map<String, String> p) {
		BackendStandIn.User user = backend.session(p.get("id"), p.get("app_hash"));
		String code = trim(p.get("voucher_code")).replaceAll("[\\s-]", "");
		if (vouchersUsed.contains(code)) {
			return map("result", "ERROR", "error", "10002");
		}
		if (code.isEmpty() || !backend.paymentAccepted(user.id, "voucher", code, VOUCHER_CREDIT)) {
			return map("result", "ERROR", "error", "10001");
		}
		vouchersUsed.add(code);
		user.credit += VOUCHER_CREDIT;
		return map("result", "SUCCESS");
	}

	/** The number shop by phase: START countries, CITY cities of a country, NUMBERS free numbers of a city, END the purchase. */
	private Object addNumber(Map<String, String> p) {
		BackendStandIn.User user = backend.sessionOfAppId(p);
		String phase = trim(p.get("phase")).isEmpty() ? "START" : trim(p.get("phase")).toUpperCase(Locale.US);
		String shop = backend.baseUrl() + "addnumber.php?";
		List<Map<String, Object>> items = new ArrayList<>();
		String header;
		switch (phase) {
			case "START":
				header = "zemlje";
				for (int c = 0; c < NUMBER_COUNTRIES.length; c++) {
					String[] country = NUMBER_COUNTRIES[c];
					items.add(item(country[0], "+" + country[1], shop + "country=" + c, country[2], "CITY", country[1]));
				}
				break;
			case "CITY": {
				header = "gradovi";
				String[] country = country(p.get("country"));
				for (int i = 3; i < country.length; i++) {
					String[] city = country[i].split(":");
					items.add(item(city[0], "+" + country[1] + " " + city[1], shop + "country=" + p.get("country") + "&city=" + (i - 3),
							country[2], "NUMBERS", country[1]));
				}
				break;
			}
			case "NUMBERS": {
				header = "brojevi";
				String[] country = country(p.get("country"));
				String[] city = city(country, p.get("city"));
				for (int i = 0; i < NUMBERS_PER_CITY; i++) {
					String number = country[1] + city[1] + String.format(Locale.US, "%06d", 700000 + i * 137);
					if (!numbersSold.containsKey(number)) {
						Map<String, Object> item = item(number, city[0] + ", " + country[0], shop + "number=" + number, country[2], "END", country[1]);
						item.put("sms_support", city[2]);
						item.put("header", "A number in " + city[0] + ", " + country[0]);
						item.put("desc", "Calls to this number reach you in the app. It is yours for " + NUMBER_DAYS + " days.");
						items.add(item);
					}
				}
				break;
			}
			case "END":
				return buyNumber(user, trim(p.get("number")));
			default:
				throw new BackendStandIn.Reply(400, "Unknown step of the number shop.");
		}
		int last = Math.max(0, (items.size() - 1) / PAGE_SIZE);
		int page = (int) Math.min(Math.max(0, parseId(p.get("page_number"))), last);
		return map("items", items.subList(page * PAGE_SIZE, Math.min(items.size(), (page + 1) * PAGE_SIZE)), "message_header", header,
				"pages", last, "current_phase", phase);
	}

	private static Map<String, Object> item(String name, String description, String url, String price, String phase, String prefix) {
		return map("name", name, "description", description, "url", url, "price", price, "phase", phase,
				"prefix", prefix, "sms_support", "t", "subscription", false);
	}

	private static String[] country(String index) {
		long i = parseId(index);
		if (trim(index).isEmpty() || i < 0 || i >= NUMBER_COUNTRIES.length) {
			throw new BackendStandIn.Reply(400, "Unknown country.");
		}
		return NUMBER_COUNTRIES[(int) i];
	}

	private static String[] city(String[] country, String index) {
		long i = parseId(index);
		if (trim(index).isEmpty() || i < 0 || i >= country.length - 3) {
			throw new BackendStandIn.Reply(400, "Unknown city.");
		}
		return country[3 + (int) i].split(":");
	}

	/** Charges the number's price from the credit and adds it to the account's numbers. */
	private Object buyNumber(BackendStandIn.User user, String number) {
		String[] country = null;
		for (String[] c : NUMBER_COUNTRIES) {
			for (int i = 3; i < c.length; i++) {
				String[] city = c[i].split(":");
				if (number.startsWith(c[1] + city[1]) && number.length() == c[1].length() + city[1].length() + 6) {
					country = c;
				}
			}
		}
		if (country == null) {
			throw new BackendStandIn.Reply(400, "This number is not for sale.");
		}
		if (numbersSold.containsKey(number)) {
			throw new BackendStandIn.Reply(400, "This number has just been sold. Please choose another one.");
		}
		double price = Double.parseDouble(country[2]);
		if (user.credit < price) {
			throw new BackendStandIn.Reply(400, String.format(Locale.US,
					"Not enough credit: the number costs %.2f, your credit is %.2f. Please top up your credit.", price, user.credit));
		}
		user.credit -= price;
		numbersSold.put(number, user.id);
		boolean hasDefault = false;
		for (Map<String, Object> alias : user.aliases) {
			hasDefault |= "1".equals(alias.get("default"));
		}
		Map<String, Object> alias = BackendStandIn.alias(number, "virtual", hasDefault ? "0" : "1", NUMBER_DAYS, "#43A047");
		alias.put("price", country[2]);
		user.aliases.add(alias);
		return map("items", new ArrayList<>(), "order_details", map("number", number, "price", country[2]), "pages", 0,
				"current_phase", "END");
	}

	private Map<Integer, Packet> packets(BackendStandIn.User user) {
		return packets.computeIfAbsent(user.id, k -> new LinkedHashMap<>());
	}

	private static String[] offer(String id) {
		for (String[] o : PACKET_OFFERS) {
			if (o[0].equals(trim(id))) {
				return o;
			}
		}
		return null;
	}

	private static String groupName(String groupId) {
		for (String[] g : PACKET_GROUPS) {
			if (g[0].equals(groupId)) {
				return g[1];
			}
		}
		return "";
	}

	private static List<Object> groups() {
		List<Object> groups = new ArrayList<>();
		for (String[] g : PACKET_GROUPS) {
			groups.add(map("name", g[1], "description", g[1],
					"promoGroupDb", map("id", Integer.parseInt(g[0]), "type", Integer.parseInt(g[2]), "visible", true)));
		}
		return groups;
	}

	private static Object groupOffer(String groupId) {
		List<Object> offers = new ArrayList<>();
		Object group = null;
		for (String[] g : PACKET_GROUPS) {
			if (g[0].equals(trim(groupId))) {
				group = map("name", g[1], "description", g[1],
						"promoGroupDb", map("id", Integer.parseInt(g[0]), "type", Integer.parseInt(g[2]), "visible", true));
			}
		}
		if (group == null) {
			throw new BackendStandIn.Reply(400, "Unknown packet group.");
		}
		for (String[] o : PACKET_OFFERS) {
			if (o[1].equals(trim(groupId))) {
				offers.add(map("name", o[2], "description", o[5] + " " + o[6] + " for " + o[4] + " days", "duration", o[4],
						"autoRenewState", false, "cardPaymentState", false, "userHasCofCard", false, "cardPaymentEnabled", false,
						"showCardPaymentToggle", false,
						"promotionDb", map("id", Integer.parseInt(o[0]), "price", o[3], "duration", o[4], "autoRenewState", false)));
			}
		}
		return map("group", group, "package_list", offers, "subgroup_list", new ArrayList<>());
	}

	/** Activates or renews a packet: charged from the credit (or, when asked, by card); a renewal extends the end. */
	private Object activatePacket(BackendStandIn.User user, Map<String, String> p) {
		String[] offer = offer(p.get("packet_id"));
		if (offer == null) {
			return map("result", "This packet is not on offer.");
		}
		double price = Double.parseDouble(offer[3]);
		if (Boolean.parseBoolean(p.get("charge_from_card"))) {
			if (!backend.paymentAccepted(user.id, "card", "packet " + offer[0], price)) {
				return map("result", "The card payment was not completed.");
			}
		} else if (user.credit < price) {
			return map("result", String.format(Locale.US, "Not enough credit: the packet costs %.0f RSD, your credit is %.2f.", price, user.credit));
		} else {
			user.credit -= price;
		}
		long now = System.currentTimeMillis();
		Packet packet = packets(user).computeIfAbsent(Integer.parseInt(offer[0]), k -> new Packet(offer));
		if (packet.end < now) {
			packet.start = now;
			packet.end = now;
		}
		packet.end += Long.parseLong(offer[4]) * 86400000L;
		packet.autoRenew = Boolean.parseBoolean(p.get("auto_renew"));
		return map("result", "SUCCESS");
	}

	private Object activePackets(BackendStandIn.User user) {
		List<Object> list = new ArrayList<>();
		long now = System.currentTimeMillis();
		for (Map.Entry<Integer, Packet> e : packets(user).entrySet()) {
			Packet packet = e.getValue();
			if (packet.end < now) {
				continue;
			}
			String[] o = packet.offer;
			long daysLeft = (packet.end - now + 86399999L) / 86400000L;
			list.add(map("group_name", groupName(o[1]), "packet_name", o[2], "packet_id", e.getKey(), "groupType", 1,
					"desc", o[5] + " " + o[6] + " for " + o[4] + " days", "start_time", Long.toString(packet.start),
					"end_time", Long.toString(packet.end), "price", o[3], "auto_renew", packet.autoRenew, "renewable", true,
					"showPrice", true, "auto_renew_message", "", "auto_renew_state", packet.autoRenew,
					"react_to_auto_renew_state_change", false, "card_payment_state", false, "user_has_cof_card", false,
					"is_from_bundle", false, "bundle_id", 0, "unlimited", false, "card_payment_enabled", false,
					"show_card_payment_toggle", false,
					"elements", List.of(map("max", o[5], "current", o[5], "units", o[6]),
							map("max", o[4], "current", Long.toString(daysLeft), "units", "days"))));
		}
		return map("packets", list);
	}
}
