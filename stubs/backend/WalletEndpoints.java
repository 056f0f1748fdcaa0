/*
 * Stand-in for the card wallet part of the app's backend (the iPayWalletV2/ endpoints, not served here).
 * Keeps per account: the card account (profile, card number, expiry, CVV2, balance in RSD, transactions),
 * the devices with the public keys they registered (the CVV2 is sent RSA-encrypted for the asking device),
 * the identification state (ID photos, data to confirm) and video-identification appointments.
 * Moving phone credit to the card is a payment, which the stand-in always refuses.
 * Money reaches the card only from outside: bankPayment(), as the issuing bank books a paid slip.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.ZoneId;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

import static backend.BackendStandIn.map;
import static backend.BackendStandIn.trim;

public class WalletEndpoints implements BackendStandIn.Endpoints {

	static final String PREFIX = "iPayWalletV2/";
	static final int COMMISSION_PERCENT = 2;
	static final int MINIMAL_PAYMENT = 500;
	static final double EUR_RATE = 117.2; // RSD for 1 EUR
	static final int ID_DAYS = 30; // to confirm the identity after opening the account
	static final int[] SLOT_HOURS = {10, 11, 14};
	static final int SLOT_MINUTES = 30;
	static final int MIN_PHOTO_LONG_SIDE = 640, MIN_PHOTO_SHORT_SIDE = 400;
	private static final String DATE = "yyyy-MM-dd'T'HH:mm:ss";
	private static final String EVENT_DATE = "yyyy-MM-dd HH:mm:ss";

	static class Account {
		String firstName, lastName, email, street, place, country, postalCode;
		boolean emailVerified;
		String cardNumber, expiry, cvv2, cardAccount;
		double balance; // RSD
		final List<Map<String, Object>> transactions = new ArrayList<>(); // newest first
		final Map<String, PublicKey> devices = new LinkedHashMap<>();
		long opened;
		int identificationType = 1, identificationStep; // 1: optional, 0: identified
		boolean identificationStarted;
		final Map<String, byte[]> idPhotos = new HashMap<>(); // "0" front, "1" back
		Integer reservedEvent;
		boolean interested;
	}

	private final BackendStandIn backend;
	private final Map<Long, Account> accounts = new HashMap<>();
	private final Map<Integer, Long> reservations = new HashMap<>(); // event id -> account id
	private long nextTransaction = 70001;

	WalletEndpoints(BackendStandIn backend) {
		this.backend = backend;
	}

	@Override
	public Object answer(String name, Map<String, String> p) {
		if (!name.startsWith(PREFIX)) {
			return BackendStandIn.NOT_MINE;
		}
		name = name.substring(PREFIX.length());
		BackendStandIn.User user = backend.session(p.get("user_id"), BackendStandIn.sha256(p.getOrDefault("app_id", "")));
		Account a = accounts.get(user.id);
		switch (name) {
			case "getRegistrationOverview.php":
				return map("result", true, "title", "Your prepaid card",
						"description", "Open a card account in a few steps. You will need:",
						"list", bullets("your name and address", "an e-mail address", "your ID card, to photograph it",
								"a video call with our agent, to confirm your identity", "this phone: the card's details are shown only on it"));
			case "checkEligibleAndAvailable.php":
				return map("result", a == null);
			case "registerInterest.php":
				if (a != null) {
					a.interested = true;
				}
				return map("result", true);
			case "checkAccount.php":
				return map("result", a != null);
			case "createAccount.php": {
				if (a != null) {
					throw new BackendStandIn.Reply(400, "You already have a card account.");
				}
				PublicKey key = publicKey(p.get("public_key"));
				String device = device(p);
				a = new Account();
				profile(a, p);
				a.opened = System.currentTimeMillis();
				a.cardNumber = cardNumber();
				a.cvv2 = String.format(Locale.US, "%03d", backend.random.nextInt(1000));
				Calendar expiry = Calendar.getInstance();
				expiry.add(Calendar.YEAR, 4);
				expiry.set(Calendar.DAY_OF_MONTH, expiry.getActualMaximum(Calendar.DAY_OF_MONTH));
				a.expiry = new SimpleDateFormat(DATE, Locale.US).format(expiry.getTime());
				a.cardAccount = String.format(Locale.US, "160%013d", user.id);
				a.devices.put(device, key);
				accounts.put(user.id, a);
				return map("result", true);
			}
			case "video_identification/viGetFreeEvents.php":
				return map("available_events", freeEvents());
		}
		if (a == null) {
			throw new BackendStandIn.Reply(400, "You have no card account yet.");
		}
		switch (name) {
			case "updateAccount.php": {
				String oldEmail = a.email;
				profile(a, p);
				a.emailVerified &= a.email.equals(oldEmail);
				return map("result", true);
			}
			case "registerDevice.php":
				a.devices.put(device(p), publicKey(p.get("public_key")));
				return map("result", true);
			case "resendVerificationEmail.php":
				return map("result", !a.emailVerified);
			case "getVerifyEmailMessage.php":
				return map("result", true, "title", "Confirm your e-mail", "headline", a.email,
						"description", "Open the link we sent to " + a.email + ".");
			case "getVerificationInProgressMessage.php":
				return map("result", true, "title", "Identification", "headline", "In progress",
						"description", "We are checking your data. The card is fully yours once we have confirmed it.");
			case "getAccount.php":
				return account(a, user, registeredKey(a, p));
			case "getTransactions.php": {
				registeredKey(a, p);
				int page = Math.max(1, (int) BackendStandIn.parseId(p.get("page_number")));
				int size = Math.max(1, (int) BackendStandIn.parseId(p.get("page_size")));
				return transactions(a, page, size);
			}
			case "getCommissionAndMinimalPayment.php":
				return map("result", true, "commission", COMMISSION_PERCENT, "minimal_payment", MINIMAL_PAYMENT,
						"commission_description", "A commission of " + COMMISSION_PERCENT
								+ "% of the amount is taken from your phone credit on top of the amount.");
			case "transferUserCreditToMasterCard.php": {
				registeredKey(a, p);
				double amount;
				try {
					amount = Double.parseDouble(trim(p.get("amount")));
				} catch (NumberFormatException e) {
					throw new BackendStandIn.Reply(400, "Invalid amount.");
				}
				if (amount < MINIMAL_PAYMENT) {
					throw new BackendStandIn.Reply(400, "The amount is below the minimum payment of " + MINIMAL_PAYMENT + " RSD.");
				}
				if (amount * (100 + COMMISSION_PERCENT) / 100 > user.credit) {
					throw new BackendStandIn.Reply(400, "Your phone credit does not cover the amount and the commission.");
				}
				// A payment out of the phone credit: only the operator's billing may charge it, and it is not here.
				return map("result", false);
			}
			case "getPaymentInstructions.php":
				registeredKey(a, p);
				return map("result", true, "template", map("instruction", map(
						"creditor-name", "Card Issuer d.o.o.",
						"creditor-address", map("address-line", "Bulevar 1", "locality", "11000 Beograd", "country", "Serbia"),
						"creditor-account", "160-0000000000001-00",
						"creditor-reference-model", "97",
						"creditor-reference", reference(a))));
			case "chooseIdentificationType.php":
				return map("result", "doc".equals(p.get("type")));
			case "video_identification/viCallInitialize.php":
				if (a.identificationType == 0) {
					return map("result", false, "error_code", "Identified", "error_message", "Your identity is already confirmed.");
				}
				a.identificationStarted = true;
				return map("result", true);
			case "validateIdFiles.php":
				return idPhoto(a, p);
			case "video_identification/getUserData.php":
				return map("result", a.idPhotos.size() == 2, "user_id_data", a.idPhotos.size() == 2 ? userData(a) : null);
			case "video_identification/userConfirmationChoice.php":
				if (a.idPhotos.size() < 2 || a.identificationType == 0) {
					return map("result", false);
				}
				if ("true".equals(p.get("choice"))) {
					a.identificationType = 0;
					a.identificationStep = 3;
				} else { // the data is wrong: the photos are taken again
					a.idPhotos.clear();
					a.identificationStep = 0;
				}
				return map("result", true);
			case "video_identification/viGetReservationLink.php":
				return a.reservedEvent == null ? map("result", false) : reservation(a);
			case "video_identification/viReserveEvent.php": {
				if (a.idPhotos.size() < 2) {
					throw new BackendStandIn.Reply(400, "Send the photos of both sides of your ID first.");
				}
				int event = (int) BackendStandIn.parseId(p.get("event_id"));
				if (a.reservedEvent != null || reservations.containsKey(event) || eventStart(event) < System.currentTimeMillis()
						|| !freeEventIds().contains(event)) {
					return map("result", false);
				}
				a.reservedEvent = event;
				reservations.put(event, user.id);
				return reservation(a);
			}
			case "video_identification/viCancelEvent.php": {
				int event = (int) BackendStandIn.parseId(p.get("event_id"));
				if (a.reservedEvent == null || a.reservedEvent != event) {
					return map("result", false);
				}
				reservations.remove(event);
				a.reservedEvent = null;
				return map("result", true);
			}
			default:
				throw new BackendStandIn.Reply(404, "Not found");
		}
	}

	/** A payment slip paid at a bank reaches the card: the reference must be the card's. */
	public void bankPayment(long account, double amount, String reference) {
		synchronized (backend) {
			Account a = accounts.get(account);
			if (a == null || !reference(a).replace("-", "").equals(reference.replace("-", "")) || amount <= 0) {
				throw new IllegalArgumentException("no card with reference " + reference);
			}
			a.balance += amount;
			book(a, "c", amount, "RSD", amount, "Payment in by bank transfer");
		}
	}

	/** A card purchase in RSD or EUR, taken from the card's RSD balance if it covers it. */
	public void cardPurchase(long account, double amount, String currency, String merchant) {
		synchronized (backend) {
			Account a = accounts.get(account);
			double local = "EUR".equals(currency) ? Math.round(amount * EUR_RATE * 100) / 100.0 : amount;
			if (a == null || local > a.balance || local <= 0) {
				throw new IllegalArgumentException("declined");
			}
			a.balance -= local;
			book(a, "d", amount, currency, local, merchant);
		}
	}

	/** The card's CVV2 as the issuer holds it (the app gets it only encrypted for one of its devices). */
	public String cvv2(long account) {
		synchronized (backend) {
			return accounts.get(account).cvv2;
		}
	}

	/** The RSD balance of the card of this account. */
	public double cardBalance(long account) {
		synchronized (backend) {
			return accounts.get(account).balance;
		}
	}

	private void book(Account a, String direction, double amount, String currency, double local, String description) {
		String now = new SimpleDateFormat(DATE, Locale.US).format(new Date());
		a.transactions.add(0, map("account-number", a.cardAccount, "transaction-id", Long.toString(nextTransaction++),
				"source", "card", "amount", money(amount), "direction", direction, "status", "booked",
				"amount-local", money(local), "currency", currency, "value-date", now, "book-date", now,
				"transaction-time", now.replace('T', ' '), "description", description,
				"transaction-code", "c".equals(direction) ? "PAYIN" : "PURCHASE",
				"transaction-kind", "c".equals(direction) ? "credit" : "debit", "sync-timestamp", now));
	}

	private static String money(double amount) {
		return String.format(Locale.US, "%.2f", amount);
	}

	private static List<Object> bullets(String... texts) {
		List<Object> list = new ArrayList<>();
		for (String text : texts) {
			list.add(map("bullet", text));
		}
		return list;
	}

	private static void profile(Account a, Map<String, String> p) {
		String[] fields = {"first_name", "last_name", "email", "address_street_address", "address_place", "address_country",
				"address_postal_code"};
		for (String field : fields) {
			if (trim(p.get(field)).isEmpty()) {
				throw new BackendStandIn.Reply(400, "Please fill in every field.");
			}
		}
		if (BackendStandIn.email(p.get("email")) == null) {
			throw new BackendStandIn.Reply(400, "Enter a valid e-mail address.");
		}
		a.firstName = trim(p.get("first_name"));
		a.lastName = trim(p.get("last_name"));
		a.email = BackendStandIn.email(p.get("email"));
		a.street = trim(p.get("address_street_address"));
		a.place = trim(p.get("address_place"));
		a.country = trim(p.get("address_country"));
		a.postalCode = trim(p.get("address_postal_code"));
	}

	private static String device(Map<String, String> p) {
		String device = trim(p.get("device_id"));
		if (device.isEmpty()) {
			throw new BackendStandIn.Reply(400, "The device is unknown.");
		}
		return device;
	}

	/** An RSA public key in PEM (or bare Base64) form, X.509 SubjectPublicKeyInfo. */
	private static PublicKey publicKey(String pem) {
		try {
			String base64 = trim(pem).replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
		} catch (Exception e) {
			throw new BackendStandIn.Reply(400, "The device's key is not valid.");
		}
	}

	private static PublicKey registeredKey(Account a, Map<String, String> p) {
		PublicKey key = a.devices.get(trim(p.get("device_id")));
		if (key == null) {
			throw new BackendStandIn.Reply(400, "This device is not registered for your card.");
		}
		return key;
	}

	/** 16 digits starting with 5, the last a Luhn check digit. */
	private String cardNumber() {
		StringBuilder number = new StringBuilder("5");
		while (number.length() < 15) {
			number.append(backend.random.nextInt(10));
		}
		int sum = 0;
		for (int i = 0; i < 15; i++) {
			int d = number.charAt(14 - i) - '0';
			sum += i % 2 == 0 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
		}
		return number.append((10 - sum % 10) % 10).toString();
	}

	/** Model 97: two check digits (ISO 7064 MOD 97-10) before the card account number. */
	static String reference(Account a) {
		int check = 98 - new BigInteger(a.cardAccount + "00").mod(BigInteger.valueOf(97)).intValue();
		return String.format(Locale.US, "%02d-%s", check, a.cardAccount);
	}

	private Object account(Account a, BackendStandIn.User user, PublicKey key) {
		String cvv2;
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			cvv2 = Base64.getEncoder().encodeToString(cipher.doFinal(a.cvv2.getBytes(StandardCharsets.UTF_16LE)));
		} catch (Exception e) {
			throw new BackendStandIn.Reply(400, "The device's key is not valid.");
		}
		double eur = Math.round(a.balance / EUR_RATE * 100) / 100.0;
		List<Object> balances = new ArrayList<>();
		balances.add(balance(a, "RSD", a.balance, a.balance, "available"));
		balances.add(balance(a, "EUR", eur, a.balance, "available"));
		balances.add(balance(a, "RSD", 0, 0, "blocked"));
		balances.add(balance(a, "EUR", 0, 0, "blocked"));
		Map<String, Object> money = map("amount", a.balance, "code", "RSD");
		Map<String, Object> details = map("masked-card-number", a.cardNumber.substring(0, 6) + "******" + a.cardNumber.substring(12),
				"secret-data", map("card-number", a.cardNumber, "cvv2", cvv2, "expiry-date", a.expiry),
				"available-balance", money, "ledger-balance", money, "amount-on-hold", map("amount", 0, "code", "RSD"),
				"card-status", "ACTIVE", "card-account", a.cardAccount, "product-code", "PREPAID");
		Map<String, Object> profile = map("username", user.login, "first-name", a.firstName, "last-name", a.lastName,
				"globaltel-email", a.email, "globaltel-email-verified", a.emailVerified, "ipay-email-verified", a.emailVerified,
				"address-street-address", a.street, "address-place", a.place, "address-country", a.country,
				"address-postal-code", a.postalCode);
		return map("result", true, "profile", profile, "mastercard_details", details, "last_transaction", transactions(a, 1, 1),
				"balance_details", balances, "is_active", a.identificationType == 0,
				"identification_type", a.identificationType, "identification_step", a.identificationStep,
				"register_before", new SimpleDateFormat(DATE, Locale.US).format(new Date(a.opened + ID_DAYS * 86400000L)),
				"user_id_data", a.idPhotos.size() == 2 ? userData(a) : null);
	}

	private static Map<String, Object> balance(Account a, String currency, double amount, double local, String kind) {
		return map("currency", currency, "amount", amount, "amount-local", local, "account-number", a.cardAccount,
				"direction", "c", "balance-kind", kind, "calculated", "true");
	}

	private static Map<String, Object> transactions(Account a, int page, int size) {
		int from = Math.min(a.transactions.size(), (page - 1) * size);
		return map("transactions", new ArrayList<>(a.transactions.subList(from, Math.min(a.transactions.size(), from + size))),
				"total-count", a.transactions.size(), "page-size", size, "page", page,
				"total-pages", (a.transactions.size() + size - 1) / size, "sort-order", "desc", "sort-by", "transaction-time");
	}

	/** What the server knows of the person whose ID was photographed: the account's name and address. */
	private static Map<String, Object> userData(Account a) {
		return map("success", true, "first_name", a.firstName, "last_name", a.lastName, "address_street_address", a.street,
				"address_place", a.place, "address_postal_code", a.postalCode, "is_verified", a.identificationType == 0 ? 1 : 0);
	}

	/** One side of the ID card ("type" 0 front, 1 back) as a JPEG photo large enough to read. */
	private Object idPhoto(Account a, Map<String, String> p) {
		String side = trim(p.get("type"));
		if (!a.identificationStarted || a.identificationType == 0) {
			return map("result", false, "error_code", "Identification", "error_message", "Start the identification first.");
		}
		if (!side.equals("0") && !(side.equals("1") && a.idPhotos.containsKey("0"))) {
			return map("result", false, "error_code", "Identification", "error_message", "Send the front of your ID first.");
		}
		byte[] photo = p.getOrDefault("file", "").getBytes(StandardCharsets.ISO_8859_1);
		int[] size = jpegSize(photo);
		if (size == null || Math.max(size[0], size[1]) < MIN_PHOTO_LONG_SIDE || Math.min(size[0], size[1]) < MIN_PHOTO_SHORT_SIDE) {
			return map("result", false, "error_code", "Photo", "error_message",
					"The photo can't be read: take a sharp JPEG photo of at least " + MIN_PHOTO_LONG_SIDE + " x " + MIN_PHOTO_SHORT_SIDE + " pixels.");
		}
		a.idPhotos.put(side, photo);
		a.identificationStep = Math.max(a.identificationStep, side.equals("0") ? 1 : 2);
		return map("result", true);
	}

	/** Width and height from a JPEG's start-of-frame segment, or null when it is no JPEG. */
	static int[] jpegSize(byte[] b) {
		if (b.length < 4 || (b[0] & 0xff) != 0xff || (b[1] & 0xff) != 0xd8) {
			return null;
		}
		int i = 2;
		while (i + 9 < b.length && (b[i] & 0xff) == 0xff) {
			int marker = b[i + 1] & 0xff;
			int length = ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
			if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
				return new int[] {((b[i + 7] & 0xff) << 8) | (b[i + 8] & 0xff), ((b[i + 5] & 0xff) << 8) | (b[i + 6] & 0xff)};
			}
			i += 2 + length;
		}
		return null;
	}

	/** Slots on the next three days at SLOT_HOURS; the id is the local day since the epoch * 100 + hour. */
	private List<Integer> freeEventIds() {
		List<Integer> ids = new ArrayList<>();
		for (long day = LocalDate.now().toEpochDay() + 1; day <= LocalDate.now().toEpochDay() + 3; day++) {
			for (int hour : SLOT_HOURS) {
				if (!reservations.containsKey((int) day * 100 + hour)) {
					ids.add((int) day * 100 + hour);
				}
			}
		}
		return ids;
	}

	private static long eventStart(int id) {
		return LocalDate.ofEpochDay(id / 100).atTime(id % 100, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	private static Map<String, Object> event(int id) {
		SimpleDateFormat format = new SimpleDateFormat(EVENT_DATE, Locale.US);
		long start = eventStart(id);
		return map("id", id, "start_date", format.format(new Date(start)),
				"end_date", format.format(new Date(start + SLOT_MINUTES * 60000L)));
	}

	private List<Object> freeEvents() {
		List<Object> events = new ArrayList<>();
		for (int id : freeEventIds()) {
			events.add(event(id));
		}
		return events;
	}

	private Map<String, Object> reservation(Account a) {
		return map("result", true, "reserved_event", event(a.reservedEvent),
				"url", backend.baseUrl() + PREFIX + "video_identification/call.php?event_id=" + a.reservedEvent);
	}
}
