/*
 * Part of the backend stand-in (the product's own server, not served here): the endpoints of calls.
 * isapplicationnumber.php tells whether a dialled number is free (it belongs to an account, "OK") or what
 * a call to it costs; getuserdata.php gives the owner of a number and the URL of the owner's picture, which
 * userphoto.php serves (a PNG in the account's colour).
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class CallEndpoints implements BackendStandIn.Endpoints {

	/** Country, prefix, price per minute; national numbers ("0...") are in the first country. */
	private static final String[][] RATES = {{"Serbia", "381", "0.10"}, {"Germany", "49", "0.05"},
			{"United Kingdom", "44", "0.05"}, {"United States", "1", "0.02"}, {"Austria", "43", "0.06"}};
	private static final int PHOTO_SIZE = 64;

	private final BackendStandIn backend;

	CallEndpoints(BackendStandIn backend) {
		this.backend = backend;
	}

	@Override
	public Object answer(String name, Map<String, String> p) {
		switch (name) {
			case "isapplicationnumber.php": { // "OK": free; otherwise the text shown as the number type
				backend.sessionOfAppId(p);
				String number = international(p.get("number"));
				if (number == null) {
					throw new BackendStandIn.Reply(400, "Invalid phone number.");
				}
				if (owner(number) != null) {
					return "OK";
				}
				String[] rate = null;
				for (String[] r : RATES) {
					rate = number.startsWith(r[1]) && (rate == null || r[1].length() > rate[1].length()) ? r : rate;
				}
				if (rate == null) {
					throw new BackendStandIn.Reply(400, "Calls to this number are not possible.");
				}
				return String.format(Locale.US, "%s, %s per minute", rate[0], rate[2]);
			}
			case "getuserdata.php": { // the owner of the number; no picture ("") for a number of no account
				backend.sessionOfAppId(p);
				String number = international(p.get("number"));
				BackendStandIn.User owner = number == null ? null : owner(number);
				return BackendStandIn.map("first_name", null, "last_name", null,
						"url_image", owner == null ? "" : backend.baseUrl() + "userphoto.php?id=" + owner.id);
			}
			case "userphoto.php": {
				BackendStandIn.User user = backend.usersById.get(BackendStandIn.parseId(p.get("id")));
				if (user == null) {
					throw new BackendStandIn.Reply(404, "Not found");
				}
				return png(0x3F51B5 ^ (int) (user.id * 0x9E3779B1L) & 0xFFFFFF);
			}
			default:
				return BackendStandIn.NOT_MINE;
		}
	}

	/** Digits with the country code: a national number ("0...") gets the first country's prefix. */
	private static String international(String number) {
		String digits = BackendStandIn.trim(number).replaceAll("\\D", "");
		if (digits.startsWith("00")) {
			digits = digits.substring(2);
		} else if (digits.startsWith("0")) {
			digits = RATES[0][1] + digits.substring(1);
		}
		return BackendStandIn.phone(digits);
	}

	/** The account with this number among its aliases, or null. */
	private BackendStandIn.User owner(String number) {
		for (BackendStandIn.User user : backend.usersById.values()) {
			for (Map<String, Object> alias : user.aliases) {
				if (number.equals(alias.get("number"))) {
					return user;
				}
			}
		}
		return null;
	}

	/** A square PNG of one colour (RGB, 8 bits a channel). */
	private static byte[] png(int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream deflate = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < PHOTO_SIZE; y++) {
					deflate.write(0); // no filter
					for (int x = 0; x < PHOTO_SIZE; x++) {
						deflate.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
					}
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(out);
			data.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(header);
			h.writeInt(PHOTO_SIZE);
			h.writeInt(PHOTO_SIZE);
			h.write(new byte[] {8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter, no interlace
			chunk(data, "IHDR", header.toByteArray());
			chunk(data, "IDAT", raw.toByteArray());
			chunk(data, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] content) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
		crc.update(content);
		out.writeInt(content.length);
		out.writeBytes(type);
		out.write(content);
		out.writeInt((int) crc.getValue());
	}
}
