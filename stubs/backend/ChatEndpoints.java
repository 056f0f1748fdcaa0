/*
 * Stand-in for the chat part of the app's backend server (not served here): conversations (groups) with their
 * members, messages, read state, uploaded files and each user's last-seen time, kept in memory and answered in
 * the JSON shapes of com.norrenix.messaging (GroupChat, GroupChatMember, GroupChatMessage) and
 * com.norrenix.models.LastSeenOnline. Members are reached by phone number: a number that is one of an account's
 * aliases is that account's member, any other number is an SMS member without a user id.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

class ChatEndpoints implements BackendStandIn.Endpoints {

	private static final long ONLINE_MILLIS = 60000;
	private static final int THUMB_SIDE = 200;

	private static class Member {
		Long userId; // null: an SMS member
		String number;
		boolean active = true;
		long lastSeen, lastDelivered;
	}

	private static class Group {
		long id, creatorId;
		String creatorNo, name = "", created;
		final List<Member> members = new ArrayList<>();
	}

	private static class Message {
		long id, groupId;
		Long fromId, replyId;
		String fromNo, body, brand, created;
	}

	private static class StoredFile {
		long groupId;
		byte[] data;
	}

	private final BackendStandIn backend;
	private final Map<Long, Group> groups = new LinkedHashMap<>();
	private final List<Message> messages = new ArrayList<>();
	private final Map<String, StoredFile> files = new HashMap<>();
	private final Map<Long, Long> lastSeen = new HashMap<>(); // user id -> time of the last chat request
	private long nextGroupId = 1, nextMessageId = 1;

	ChatEndpoints(BackendStandIn backend) {
		this.backend = backend;
	}

	@Override
	public Object answer(String name, Map<String, String> p) {
		switch (name) {
			case "getgroups.php":
			case "getmessages.php":
			case "sendmessage.php":
			case "seenmessage.php":
			case "lastseenonline.php":
			case "creategroup.php":
			case "editgroupname.php":
			case "removeuserfromgroup.php":
			case "addusertogroup.php":
			case "sendfile.php":
			case "getfile.php":
				break;
			default:
				return BackendStandIn.NOT_MINE;
		}
		BackendStandIn.User user = backend.session(p.get("id"), p.get("app_hash"));
		lastSeen.put(user.id, System.currentTimeMillis());
		switch (name) {
			case "getgroups.php": {
				List<Object> list = new ArrayList<>();
				for (Group g : groups.values()) {
					if (member(g, user.id) != null && (!p.containsKey("group_id") || p.get("group_id").equals(Long.toString(g.id)))) {
						list.add(json(g, user));
					}
				}
				return list;
			}
			case "getmessages.php": {
				long after = BackendStandIn.parseId(p.get("last_msg_id"));
				List<Object> list = new ArrayList<>();
				for (Message m : messages) {
					Member me = member(groups.get(m.groupId), user.id);
					if (m.id > after && me != null && (!p.containsKey("group_id") || p.get("group_id").equals(Long.toString(m.groupId)))) {
						if (m.fromId == null || m.fromId != user.id) {
							me.lastDelivered = Math.max(me.lastDelivered, m.id);
						}
						list.add(json(m));
					}
				}
				return list;
			}
			case "sendmessage.php": {
				Group g = memberGroup(p, user);
				if (BackendStandIn.trim(p.get("msg_body")).isEmpty()) {
					throw new BackendStandIn.Reply(400, "The message is empty.");
				}
				return json(addMessage(g, user, p.get("msg_body"), p));
			}
			case "sendfile.php": {
				Group g = memberGroup(p, user);
				String upload = p.get("uploadedfile");
				if (upload == null || upload.isEmpty()) {
					throw new BackendStandIn.Reply(400, "No file was sent.");
				}
				JsonObject body;
				JsonArray attachments;
				try {
					body = backend.gson.fromJson(p.get("msg_body"), JsonObject.class);
					attachments = body.getAsJsonArray("attachments");
				} catch (JsonParseException | ClassCastException | NullPointerException e) {
					throw new BackendStandIn.Reply(400, "The file message is malformed.");
				}
				if (attachments == null || attachments.size() == 0) {
					throw new BackendStandIn.Reply(400, "The file message is malformed.");
				}
				Message m = addMessage(g, user, null, p);
				JsonObject attachment = attachments.get(0).getAsJsonObject();
				String type = attachment.has("type") ? attachment.get("type").getAsString() : "file";
				String fileName = "f" + m.id + ("image".equalsIgnoreCase(type) ? ".jpg" : ".bin");
				attachment.addProperty("id", m.id);
				attachment.addProperty("message_id", m.id);
				attachment.addProperty("group_id", g.id);
				attachment.addProperty("type", type);
				attachment.addProperty("filename", fileName);
				attachment.addProperty("user_id", user.id);
				attachment.addProperty("created_at", m.created);
				m.body = body.toString();
				StoredFile file = new StoredFile();
				file.groupId = g.id;
				file.data = upload.getBytes(StandardCharsets.ISO_8859_1); // file parts arrive as ISO-8859-1 text
				files.put(fileName, file);
				return json(m);
			}
			case "getfile.php": {
				StoredFile file = files.get(BackendStandIn.trim(p.get("file")));
				if (file == null || member(groups.get(file.groupId), user.id) == null) {
					throw new BackendStandIn.Reply(404, "Not found");
				}
				return "1".equals(p.get("thumb")) ? thumbnail(file.data) : file.data;
			}
			case "seenmessage.php": {
				long id = BackendStandIn.parseId(p.get("msg_id"));
				for (Message m : messages) {
					Member me = m.id == id ? member(groups.get(m.groupId), user.id) : null;
					if (me != null) {
						me.lastSeen = Math.max(me.lastSeen, id);
						me.lastDelivered = Math.max(me.lastDelivered, id);
						return "";
					}
				}
				throw new BackendStandIn.Reply(400, "No such message.");
			}
			case "lastseenonline.php": {
				BackendStandIn.User other = backend.usersById.get(BackendStandIn.parseId(p.get("user_id")));
				if (other == null) {
					throw new BackendStandIn.Reply(400, "No such user.");
				}
				Long time = lastSeen.get(other.id);
				return BackendStandIn.map("user", Long.toString(other.id),
						"online", time != null && System.currentTimeMillis() - time < ONLINE_MILLIS,
						"last_time", time == null ? null : date(time));
			}
			case "creategroup.php": {
				String own = BackendStandIn.trim(p.get("number"));
				for (Map<String, Object> alias : user.aliases) { // no number given: the default caller ID
					own = own.isEmpty() && "1".equals(alias.get("default")) ? (String) alias.get("number") : own;
				}
				if (!ownNumber(user, own)) {
					throw new BackendStandIn.Reply(400, "This number is not yours.");
				}
				List<String> numbers = numbers(p.get("group_members"), own);
				if (numbers.isEmpty()) {
					throw new BackendStandIn.Reply(400, "Enter at least one other phone number.");
				}
				if (numbers.size() == 1) { // one-to-one: the conversation the two numbers already have
					for (Group g : groups.values()) {
						if (g.members.size() == 2 && activeNumber(g, own) && activeNumber(g, numbers.get(0))) {
							return json(g, user);
						}
					}
				}
				Group g = new Group();
				g.id = nextGroupId++;
				g.creatorId = user.id;
				g.creatorNo = own;
				g.name = BackendStandIn.trim(p.get("group_name"));
				g.created = date(System.currentTimeMillis());
				Member creator = new Member();
				creator.userId = user.id;
				creator.number = own;
				g.members.add(creator);
				addMembers(g, numbers);
				groups.put(g.id, g);
				return json(g, user);
			}
			case "editgroupname.php": {
				Group g = memberGroup(p, user);
				if (BackendStandIn.trim(p.get("name")).isEmpty()) {
					throw new BackendStandIn.Reply(400, "The group name may not be empty.");
				}
				g.name = BackendStandIn.trim(p.get("name"));
				return json(g, user);
			}
			case "addusertogroup.php": {
				Group g = memberGroup(p, user);
				List<String> numbers = numbers(p.get("group_members"), null);
				if (numbers.isEmpty()) {
					throw new BackendStandIn.Reply(400, "Enter at least one phone number.");
				}
				addMembers(g, numbers);
				return json(g, user);
			}
			case "removeuserfromgroup.php": {
				Group g = memberGroup(p, user);
				Member removed = null;
				for (Member m : g.members) {
					removed = m.active && m.number.equals(BackendStandIn.trim(p.get("group_members"))) ? m : removed;
				}
				if (removed == null) {
					throw new BackendStandIn.Reply(400, "No such member in this conversation.");
				}
				if (g.creatorId != user.id && (removed.userId == null || removed.userId != user.id)) {
					throw new BackendStandIn.Reply(400, "Only the creator may remove other members.");
				}
				removed.active = false;
				return json(g, user);
			}
			default:
				throw new IllegalStateException(name);
		}
	}

	/** The active member of the group with this user id, or null. */
	private static Member member(Group g, long userId) {
		if (g != null) {
			for (Member m : g.members) {
				if (m.active && m.userId != null && m.userId == userId) {
					return m;
				}
			}
		}
		return null;
	}

	/** The group of the "group_id" param, of which the user must be an active member. */
	private Group memberGroup(Map<String, String> p, BackendStandIn.User user) {
		Group g = groups.get(BackendStandIn.parseId(p.get("group_id")));
		if (member(g, user.id) == null) {
			throw new BackendStandIn.Reply(400, "You are not a member of this conversation.");
		}
		return g;
	}

	private Message addMessage(Group g, BackendStandIn.User user, String body, Map<String, String> p) {
		Message m = new Message();
		m.id = nextMessageId++;
		m.groupId = g.id;
		m.fromId = user.id;
		m.fromNo = member(g, user.id).number;
		m.body = body;
		m.brand = p.get("brand");
		m.created = date(System.currentTimeMillis());
		long reply = BackendStandIn.parseId(p.get("reply_msg_id"));
		m.replyId = reply > 0 ? reply : null;
		messages.add(m);
		return m;
	}

	private static boolean ownNumber(BackendStandIn.User user, String number) {
		for (Map<String, Object> alias : user.aliases) {
			if (number.equalsIgnoreCase((String) alias.get("number"))) {
				return true;
			}
		}
		return false;
	}

	private static boolean activeNumber(Group g, String number) {
		for (Member m : g.members) {
			if (m.active && m.number.equals(number)) {
				return true;
			}
		}
		return false;
	}

	/** The comma-separated phone numbers, normalised, without repeats and without the own number. */
	private static List<String> numbers(String list, String own) {
		List<String> numbers = new ArrayList<>();
		for (String text : BackendStandIn.trim(list).split(",")) {
			if (text.trim().isEmpty()) {
				continue;
			}
			String number = BackendStandIn.phone(text);
			if (number == null) {
				throw new BackendStandIn.Reply(400, "Invalid phone number: " + text.trim());
			}
			if (!number.equals(own) && !numbers.contains(number)) {
				numbers.add(number);
			}
		}
		return numbers;
	}

	/** Adds the numbers as members (an account's number as that account); a member who left comes back. */
	private void addMembers(Group g, List<String> numbers) {
		for (String number : numbers) {
			Member member = null;
			for (Member m : g.members) {
				member = m.number.equals(number) ? m : member;
			}
			if (member == null) {
				member = new Member();
				member.number = number;
				member.userId = userWithNumber(number);
				g.members.add(member);
			}
			member.active = true;
		}
	}

	private Long userWithNumber(String number) {
		for (BackendStandIn.User u : backend.usersById.values()) {
			for (Map<String, Object> alias : u.aliases) {
				if (number.equals(alias.get("number"))) {
					return u.id;
				}
			}
		}
		return null;
	}

	/** A GroupChat; the name a one-to-one conversation was given is its creator's name for the other member. */
	private Object json(Group g, BackendStandIn.User viewer) {
		List<Object> members = new ArrayList<>();
		for (Member m : g.members) {
			members.add(BackendStandIn.map("group_id", g.id, "id", m.userId, "user_no", m.number,
					"last_seen_message_id", m.lastSeen, "last_delivered_message_id", m.lastDelivered,
					"active", m.active ? "t" : "f"));
		}
		boolean ownName = g.members.size() > 2 || g.creatorId == viewer.id;
		return BackendStandIn.map("id", g.id, "creator_user_id", g.creatorId, "creator_no", g.creatorNo,
				"created_at", g.created, "group_name", ownName ? g.name : "", "group_members", members);
	}

	private static Object json(Message m) {
		return BackendStandIn.map("group_id", m.groupId, "id", m.id, "from_user_id", m.fromId, "from_no", m.fromNo,
				"msg_body", m.body, "brand", m.brand, "type", 0, "created_at", m.created, "reply_msg_id", m.replyId);
	}

	private static String date(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}

	/** The image scaled down to at most THUMB_SIDE px; a file that is no readable image as it is. */
	private static byte[] thumbnail(byte[] data) {
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
			if (image == null || Math.max(image.getWidth(), image.getHeight()) <= THUMB_SIDE) {
				return data;
			}
			double scale = (double) THUMB_SIDE / Math.max(image.getWidth(), image.getHeight());
			BufferedImage thumb = new BufferedImage(Math.max(1, (int) (image.getWidth() * scale)),
					Math.max(1, (int) (image.getHeight() * scale)), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = thumb.createGraphics();
			g.drawImage(image, 0, 0, thumb.getWidth(), thumb.getHeight(), null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(thumb, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			return data;
		}
	}
}
