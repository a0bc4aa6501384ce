// Stands in for the app's API server (/client/, /interest/, /opentok/): accounts, profiles, matching, chat store, calls, pushes.
package stubserver;

import org.apache.commons.lang3.StringEscapeUtils;

import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Holds every account, answer, message, call, upload and push in fields of this one object, so all
 * of it is lost when the process ends. The synchronized entry points run one at a time on the
 * object.
 */
public class Api
{
	static final String UPLOADS = "http://app.example/uploads/";
	static final int PAGE = 20;

	static class Member
	{
		int id, age, subscriptionId = 1, remainingMinutes = 10, displayAds = 1, responses;
		String username = "", password = "", email = "", firstName = "", lastName = "", phone = "", dob = "", gender = "",
			location = "", aboutMe = "", regType = "", facebookId = "", instagramId = "", deviceToken = "", resetCode;
		double lat, lng;
		String[] images = {"", "", "", ""};
		List<Integer> interests = new ArrayList<>();
		String newMatches = "Yes", messages = "Yes", vibrations = "Yes";
		Map<String, Object> filter;
		int mutualBadge;
	}

	static class Msg
	{
		int id, from, to, isImage;
		String text, date;
		boolean read;
		Set<Integer> deletedFor = new HashSet<>();
	}

	static class Call
	{
		int id, from, to;
		String sessionId, state = "ringing";
		long start;
	}

	final Map<Integer, Member> members = new LinkedHashMap<>();
	final Map<Integer, Map<Integer, Integer>> answers = new HashMap<>(); // member -> profile -> 1 like / 0 dislike
	final Map<Integer, Set<Integer>> favourites = new HashMap<>();
	final Set<String> blocks = new HashSet<>(); // "a>b": a blocked b
	final List<Msg> chat = new ArrayList<>();
	final Map<Integer, Call> calls = new HashMap<>();
	final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	final Map<Integer, String> interestNames = new LinkedHashMap<>();
	List<Map<String, Object>> events = new ArrayList<>();
	int nextMember = 1, nextMsg = 1, nextCall = 1, nextUpload = 1;
	final Random random = new Random();

	// ---------------------------------------------------------------- helpers

	static Map<String, Object> map(Object... kv)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> fail(String message)
	{
		return map("status", false, "message", message);
	}

	static Map<String, Object> ok(String message)
	{
		return map("status", true, "message", message);
	}

	static int num(String s)
	{
		try
		{
			return (int) Double.parseDouble(s.trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	static double dbl(String s)
	{
		try
		{
			return Double.parseDouble(s.trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String url(String name)
	{
		return name == null || name.isEmpty() ? "" : UPLOADS + name;
	}

	static double miles(double lat1, double lng1, double lat2, double lng2)
	{
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
			+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	String store(String prefix, String fileName, byte[] data)
	{
		String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
		String name = prefix + "_" + (nextUpload++) + ext;
		uploads.put(name, data);
		return name;
	}

	boolean blocked(int a, int b)
	{
		return blocks.contains(a + ">" + b);
	}

	boolean likes(int a, int b)
	{
		return Integer.valueOf(1).equals(answers.getOrDefault(a, Map.of()).get(b));
	}

	int unread(int member)
	{
		int n = 0;
		for (Msg m : chat)
			if (m.to == member && !m.read && !m.deletedFor.contains(member))
				n++;
		return n;
	}

	void push(Member to, String alert, Member from, String message, int badge, int callId)
	{
		if (to == null || to.deviceToken.isEmpty())
			return;
		Map<String, String> p = new LinkedHashMap<>();
		p.put("alert", alert);
		p.put("from_id", Integer.toString(from.id));
		p.put("message", message);
		p.put("badge", Integer.toString(badge));
		p.put("vibrate", to.vibrations);
		p.put("call_id", Integer.toString(callId));
		p.put("name", from.firstName);
		p.put("image", url(from.images[0]));
		p.put("sound", "default");
		// Nothing reaches a device: the payload is only kept in pushes under its token and
		// printed, whereas a real push is sent through a notification service.
		pushes.computeIfAbsent(to.deviceToken, k -> new ArrayList<>()).add(p);
		System.out.println("PUSH to " + to.deviceToken + " (member " + to.id + "): " + alert + " from " + from.id);
	}

	/** Profile fields with pictures as file names plus image_url. */
	Map<String, Object> profile(Member m)
	{
		return map("member_id", m.id, "username", m.username, "email", m.email, "first_name", m.firstName, "last_name", m.lastName,
			"phone", m.phone, "dob", m.dob, "age", m.age, "gender", m.gender, "location", m.location, "about_me", m.aboutMe,
			"image", m.images[0], "image2", m.images[1], "image3", m.images[2], "image4", m.images[3], "image_url", UPLOADS,
			"latitude", m.lat, "longitude", m.lng, "reg_type", m.regType, "facebook_id", m.facebookId, "instagram_id", m.instagramId);
	}

	/** As login and registration answer: image as a full URL, with the account and plan. */
	Map<String, Object> account(Member m)
	{
		Map<String, Object> d = profile(m);
		d.put("image", url(m.images[0]));
		d.put("password", m.password);
		d.put("interests", joinIds(m.interests));
		d.put("subscription_id", m.subscriptionId);
		d.put("remaining_minutes", m.remainingMinutes);
		d.put("display_ads", m.displayAds);
		return d;
	}

	Map<String, Object> brief(Member m)
	{
		return map("member_id", m.id, "first_name", m.firstName, "last_name", m.lastName, "location", m.location, "image", url(m.images[0]));
	}

	static String joinIds(List<Integer> ids)
	{
		StringBuilder sb = new StringBuilder();
		for (int id : ids)
			sb.append(sb.length() > 0 ? "," : "").append(id);
		return sb.toString();
	}

	List<Integer> parseInterests(String s)
	{
		List<Integer> ids = new ArrayList<>();
		for (String part : s.split(","))
		{
			String t = part.trim();
			for (Map.Entry<Integer, String> e : interestNames.entrySet())
				if ((t.equals(e.getKey().toString()) || t.equalsIgnoreCase(e.getValue())) && !ids.contains(e.getKey()))
					ids.add(e.getKey());
		}
		return ids;
	}

	/** A device token belongs to the member last signed in on that device. */
	void token(Member m, String token)
	{
		for (Member o : members.values())
			if (o.deviceToken.equals(token))
				o.deviceToken = "";
		m.deviceToken = token;
	}

	Member byLogin(String name)
	{
		for (Member m : members.values())
			if (!name.isEmpty() && (m.username.equalsIgnoreCase(name) || m.email.equalsIgnoreCase(name)))
				return m;
		return null;
	}

	// ---------------------------------------------------------------- JSON calls

	synchronized Map<String, Object> call(String function, Map<String, String> p)
	{
		Map<String, Object> byIds = callFunction(function, p);
		if (byIds != null)
			return byIds;
		Member me = members.get(num(p.getOrDefault("member_id", "")));
		switch (function)
		{
			case "checkEmailUsernameExist":
			{
				String email = p.getOrDefault("email_id", ""), username = p.getOrDefault("username", "");
				for (Member m : members.values())
				{
					if (!email.isEmpty() && m.email.equalsIgnoreCase(email))
						return fail("This email is already registered");
					if (!username.isEmpty() && m.username.equalsIgnoreCase(username))
						return fail("This username is already taken");
				}
				return ok("Available");
			}
			case "login":
			{
				Member m = byLogin(p.getOrDefault("username", ""));
				if (m == null || !m.password.equals(p.getOrDefault("password", "")))
					return fail("Invalid username or password");
				token(m, p.getOrDefault("device_token", ""));
				if (dbl(p.getOrDefault("latitude", "")) != 0 || dbl(p.getOrDefault("longitude", "")) != 0)
				{
					m.lat = dbl(p.get("latitude"));
					m.lng = dbl(p.get("longitude"));
				}
				Map<String, Object> r = ok("Login successful");
				r.put("details", account(m));
				return r;
			}
			case "logout":
				if (me == null)
					return fail("Member not found");
				me.deviceToken = "";
				return ok("Logged out");
			case "update_login":
				if (me == null)
					return fail("Member not found");
				me.lat = dbl(p.getOrDefault("latitude", ""));
				me.lng = dbl(p.getOrDefault("longitude", ""));
				return ok("Location updated");
			case "forgot_password":
			{
				Member m = byLogin(p.getOrDefault("email", ""));
				if (m == null || !m.email.equalsIgnoreCase(p.get("email")))
					return fail("No account with this email");
				m.resetCode = String.format("%06d", random.nextInt(1000000));
				// The code is only printed to standard output and never mailed, although the
				// answer says it was sent.
				System.out.println("MAIL to " + m.email + ": reset code " + m.resetCode);
				return ok("A reset code has been sent to your email");
			}
			case "reset_password":
			{
				Member m = byLogin(p.getOrDefault("email", ""));
				if (m == null || m.resetCode == null || !m.resetCode.equals(p.getOrDefault("reset_code", "").trim()))
					return fail("Invalid reset code");
				m.password = p.getOrDefault("password", "");
				m.resetCode = null;
				return ok("Your password has been reset");
			}
			case "change_password":
				if (me == null)
					return fail("Member not found");
				if (!me.password.equals(p.getOrDefault("old_password", "")))
					return fail("Current password is wrong");
				me.password = p.getOrDefault("new_password", "");
				return ok("Password changed");
			case "getInterestInfo":
			{
				List<Object> list = new ArrayList<>();
				interestNames.forEach((id, title) -> list.add(map("interest_id", id, "title", title)));
				Map<String, Object> r = ok("Interests");
				r.put("details", list);
				return r;
			}
			case "getSelectedInterests":
			{
				List<Object> list = new ArrayList<>();
				if (me != null)
					for (int id : me.interests)
						list.add(map("interest_id", id, "title", interestNames.get(id)));
				Map<String, Object> r = me == null ? fail("Member not found") : ok("Interests");
				r.put("details", list);
				return r;
			}
			case "getUserDetails":
			{
				if (me == null)
					return fail("Member not found");
				Map<String, Object> r = ok("Details");
				r.put("details", profile(me));
				return r;
			}
			case "getSettingsInfo":
			{
				if (me == null)
					return fail("Member not found");
				Map<String, Object> r = ok("Settings");
				r.put("details", map("new_matches", me.newMatches, "messages", me.messages, "in_app_vibrations", me.vibrations));
				return r;
			}
			case "changeSettings":
				if (me == null)
					return fail("Member not found");
				me.newMatches = p.getOrDefault("new_matches", me.newMatches);
				me.messages = p.getOrDefault("messages", me.messages);
				me.vibrations = p.getOrDefault("in_app_vibrations", me.vibrations);
				return ok("Settings saved");
			case "events":
			{
				Map<String, Object> r = events.isEmpty() ? fail("No events found") : ok("Events");
				r.put("events", events);
				return r;
			}
		}
		if (me == null)
			return fail("Member not found");
		Member other = members.get(num(p.getOrDefault("profile_id", "")));
		switch (function)
		{
			case "user_profile":
			{
				if (other == null)
					return fail("Profile not found");
				Map<String, Object> d = profile(other);
				d.put("favourite", favourites.getOrDefault(me.id, Set.of()).contains(other.id) ? 1 : 0);
				d.put("liked", likes(me.id, other.id) ? 1 : 0);
				d.put("mutual_like", likes(me.id, other.id) && likes(other.id, me.id) ? 1 : 0);
				d.put("to_blocked", blocked(me.id, other.id) ? 1 : 0);
				d.put("from_blocked", blocked(other.id, me.id) ? 1 : 0);
				d.put("remaining_minute", me.remainingMinutes);
				Map<String, Object> r = ok("Profile");
				r.put("details", d);
				return r;
			}
			case "interest_match":
				return match(me, num(p.getOrDefault("page_no", "0")));
			case "profile_response":
			{
				if (other == null || other == me)
					return fail("Profile not found");
				boolean like = "1".equals(p.getOrDefault("status", "").trim());
				boolean wasMutual = likes(me.id, other.id) && likes(other.id, me.id);
				answers.computeIfAbsent(me.id, k -> new LinkedHashMap<>()).put(other.id, like ? 1 : 0);
				me.responses++;
				Map<String, Object> r = ok(like ? "You liked " + other.firstName : "You passed on " + other.firstName);
				if (like && !wasMutual && likes(other.id, me.id))
				{
					r.put("message", "It's a match! You and " + other.firstName + " like each other");
					for (Member[] pair : new Member[][] {{me, other}, {other, me}})
					{
						pair[0].mutualBadge++;
						if ("Yes".equalsIgnoreCase(pair[0].newMatches))
							push(pair[0], "Mutual Like", pair[1], "You and " + pair[1].firstName + " like each other", pair[0].mutualBadge, 0);
					}
				}
				r.put("show_ad", me.subscriptionId != 3 && me.displayAds == 1 && me.responses % 5 == 0 ? 1 : 0);
				return r;
			}
			case "rewind_user":
			{
				if (other == null || answers.getOrDefault(me.id, new HashMap<>()).remove(other.id) == null)
					return fail("Nothing to undo");
				return ok("Undone");
			}
			case "user_filter":
			{
				Map<String, Object> d = me.filter == null ? new LinkedHashMap<>() : new LinkedHashMap<>(me.filter);
				d.put("subscription", map("subscription_id", me.subscriptionId, "remaining_minutes", me.remainingMinutes));
				Map<String, Object> r = me.filter == null ? fail("No filter saved") : ok("Filter");
				r.put("details", d);
				return r;
			}
			case "create_filter":
				me.filter = map("location", p.getOrDefault("location", ""), "latitude", dbl(p.getOrDefault("latitude", "")),
					"longitude", dbl(p.getOrDefault("longitude", "")), "max_distance", num(p.getOrDefault("max_distance", "")),
					"min_age", num(p.getOrDefault("min_age", "")), "max_age", num(p.getOrDefault("max_age", "")),
					"gender", num(p.getOrDefault("gender", "")));
				return ok("Filter saved");
			case "add_to_favourite":
				if (other == null)
					return fail("Profile not found");
				favourites.computeIfAbsent(me.id, k -> new LinkedHashSet<>()).add(other.id);
				return ok(other.firstName + " added to favourites");
			case "remove_from_favourite":
				if (other == null || !favourites.getOrDefault(me.id, new HashSet<>()).remove(other.id))
					return fail("Not in your favourites");
				return ok(other.firstName + " removed from favourites");
			case "favourite_friends":
			{
				List<Object> list = new ArrayList<>();
				for (int id : favourites.getOrDefault(me.id, Set.of()))
					list.add(brief(members.get(id)));
				Map<String, Object> r = list.isEmpty() ? fail("No favourites yet") : ok("Favourites");
				r.put("details", list);
				return r;
			}
			case "block_user":
				if (other == null)
					return fail("Profile not found");
				blocks.add(me.id + ">" + other.id);
				return ok(other.firstName + " has been blocked");
			case "friends":
			{
				List<Object> list = new ArrayList<>();
				for (Member m : members.values())
					if (m != me && likes(me.id, m.id) && likes(m.id, me.id) && !blocked(me.id, m.id) && !blocked(m.id, me.id))
						list.add(brief(m));
				Map<String, Object> r = list.isEmpty() ? fail("No mutual matches yet") : ok("Mutual matches");
				r.put("details", list);
				return r;
			}
			case "message_list":
				return conversations(me);
			case "delete_conversation":
			{
				if (other == null)
					return fail("Profile not found");
				for (Msg m : chat)
					if ((m.from == me.id && m.to == other.id) || (m.from == other.id && m.to == me.id))
						m.deletedFor.add(me.id);
				return ok("Conversation deleted");
			}
			case "clear_mutual_notification":
				me.mutualBadge = 0;
				return ok("Cleared");
			case "read_message":
			{
				for (Msg m : chat)
					if (other != null && m.from == other.id && m.to == me.id)
						m.read = true;
				Map<String, Object> r = ok("Read");
				r.put("count", unread(me.id));
				return r;
			}
		}
		return fail("Unknown function " + function);
	}

	/** send_message_push and the call functions name their members with from_id / to_id. */
	synchronized Map<String, Object> callFunction(String function, Map<String, String> p)
	{
		Member from = members.get(num(p.getOrDefault("from_id", "")));
		Member to = members.get(num(p.getOrDefault("to_id", "")));
		Call c = calls.get(num(p.getOrDefault("call_id", "")));
		switch (function)
		{
			case "send_message_push":
			{
				if (from == null || to == null)
					return fail("Member not found");
				if (to.deviceToken.isEmpty() || !"Yes".equalsIgnoreCase(to.messages))
					return fail("No push sent");
				// the chat socket may store the message after this call arrives: it counts as unread either way;
				// the text comes Java-escaped, as over the socket
				String text = StringEscapeUtils.unescapeJava(p.getOrDefault("message", ""));
				boolean stored = false;
				for (Msg m : chat)
					stored |= m.from == from.id && m.to == to.id && !m.read && m.text.equals(text);
				push(to, "Message", from, text, unread(to.id) + (stored ? 0 : 1), 0);
				return ok("Push sent");
			}
			case "create_session":
			{
				if (from == null || to == null)
					return fail("Member not found");
				if (from.remainingMinutes <= 0)
					return fail("You have no video call minutes left");
				c = new Call();
				c.id = nextCall++;
				c.from = from.id;
				c.to = to.id;
				c.sessionId = "session-" + Long.toHexString(random.nextLong());
				calls.put(c.id, c);
				push(to, "Video call", from, from.firstName + " is calling you", 0, c.id);
				return session(c, "Calling");
			}
			case "join_session":
				if (c == null || !c.state.equals("ringing"))
					return fail("The call has ended");
				c.state = "active";
				c.start = System.currentTimeMillis();
				push(members.get(c.from), "Call accepted", members.get(c.to), "Call accepted", 0, c.id);
				return session(c, "Joined");
			case "cancel_session":
			case "disconnect_session":
			{
				// member_id is the party who ends the call, profile_id the other one
				int member = num(p.getOrDefault("member_id", "")), profile = num(p.getOrDefault("profile_id", ""));
				if (c == null || !((member == c.from && profile == c.to) || (member == c.to && profile == c.from)))
					return fail("Call not found");
				if (!c.state.equals("ended"))
				{
					Member caller = members.get(c.from), callee = members.get(c.to);
					if (c.state.equals("active"))
						caller.remainingMinutes = Math.max(0, caller.remainingMinutes
							- (int) Math.ceil((System.currentTimeMillis() - c.start) / 60000.0));
					c.state = "ended";
					if (member == c.from)
						push(callee, "Call ended", caller, "Call ended", 0, c.id);
					else
						push(caller, "Call ended", callee, "Call ended", 0, c.id);
				}
				return ok("Call ended");
			}
		}
		return null;
	}

	Map<String, Object> session(Call c, String message)
	{
		Map<String, Object> r = ok(message);
		// The key, session id and token are fixed or random strings that OpenTok never issued, so
		// the real OpenTok SDK would refuse them.
		r.put("api_key", "stub-api-key");
		r.put("session_id", c.sessionId);
		r.put("token", "token-" + c.id + "-" + Long.toHexString(random.nextLong()));
		r.put("call_id", c.id);
		return r;
	}

	Map<String, Object> match(Member me, int page)
	{
		Map<String, Object> f = me.filter;
		double lat = f == null ? me.lat : (Double) f.get("latitude"), lng = f == null ? me.lng : (Double) f.get("longitude");
		int maxDistance = f == null ? Integer.MAX_VALUE : (Integer) f.get("max_distance");
		int minAge = f == null ? 0 : (Integer) f.get("min_age"), maxAge = f == null ? Integer.MAX_VALUE : (Integer) f.get("max_age");
		int gender = f == null ? 2 : (Integer) f.get("gender");
		Map<Integer, Integer> answered = answers.getOrDefault(me.id, Map.of());
		List<Map<String, Object>> list = new ArrayList<>();
		for (Member m : members.values())
		{
			if (m == me || answered.containsKey(m.id) || blocked(me.id, m.id) || blocked(m.id, me.id))
				continue;
			double distance = miles(lat, lng, m.lat, m.lng);
			if (distance > maxDistance || m.age < minAge || m.age > maxAge)
				continue;
			if ((gender == 0 && !m.gender.equalsIgnoreCase("Male")) || (gender == 1 && !m.gender.equalsIgnoreCase("Female")))
				continue;
			Map<String, Object> d = profile(m);
			List<String> titles = new ArrayList<>();
			int common = 0;
			for (int id : m.interests)
			{
				titles.add(interestNames.get(id));
				if (me.interests.contains(id))
					common++;
			}
			d.put("interests", titles);
			d.put("match_count", common);
			d.put("distance", Math.round(distance * 10) / 10.0);
			list.add(d);
		}
		list.sort(Comparator.comparing((Map<String, Object> d) -> -(Integer) d.get("match_count"))
			.thenComparing(d -> (Double) d.get("distance")));
		List<Map<String, Object>> pageList = list.subList(Math.min(list.size(), page * PAGE), Math.min(list.size(), (page + 1) * PAGE));
		Map<String, Object> r = pageList.isEmpty() ? fail("No matches found") : ok("Matches");
		r.put("details", new ArrayList<>(pageList));
		return r;
	}

	Map<String, Object> conversations(Member me)
	{
		Map<Integer, Msg> last = new LinkedHashMap<>();
		for (Msg m : chat)
			if ((m.from == me.id || m.to == me.id) && !m.deletedFor.contains(me.id))
				last.put(m.from == me.id ? m.to : m.from, m);
		List<Msg> heads = new ArrayList<>(last.values());
		heads.sort((a, b) -> b.id - a.id);
		List<Object> list = new ArrayList<>();
		for (Msg m : heads)
		{
			Member o = members.get(m.from == me.id ? m.to : m.from);
			Map<String, Object> d = brief(o);
			d.put("message", m.text);
			d.put("date", m.date);
			d.put("to_blocked", blocked(me.id, o.id) ? 1 : 0);
			d.put("from_blocked", blocked(o.id, me.id) ? 1 : 0);
			list.add(d);
		}
		Map<String, Object> r = list.isEmpty() ? fail("No messages yet") : ok("Conversations");
		r.put("details", list);
		return r;
	}

	// ---------------------------------------------------------------- multipart calls

	/** /client/register/: a new member without member_id, a profile update with it. */
	synchronized Map<String, Object> register(Map<String, String> p, Map<String, String[]> files)
	{
		Member m;
		boolean update = !p.getOrDefault("member_id", "").isEmpty();
		if (update)
		{
			m = members.get(num(p.get("member_id")));
			if (m == null)
				return fail("Member not found");
		}
		else
		{
			for (Member o : members.values())
				if (o.email.equalsIgnoreCase(p.getOrDefault("email", "")) || o.username.equalsIgnoreCase(p.getOrDefault("username", "")))
					return fail("This email or username is already registered");
			m = new Member();
			m.id = nextMember++;
			m.username = p.getOrDefault("username", "");
			m.password = p.getOrDefault("password", "");
			m.email = p.getOrDefault("email", "");
			m.regType = p.getOrDefault("reg_type", "");
			m.facebookId = p.getOrDefault("facebook_id", "");
			m.instagramId = p.getOrDefault("instagram_id", "");
			members.put(m.id, m);
		}
		m.firstName = p.getOrDefault("first_name", "");
		m.lastName = p.getOrDefault("last_name", "");
		m.phone = p.getOrDefault("phone", "");
		m.dob = p.getOrDefault("dob", "");
		m.age = num(p.getOrDefault("age", "").replaceAll("[^0-9].*$", ""));
		if (m.age == 0 && m.dob.matches("\\d{4}-\\d{2}-\\d{2}"))
			m.age = java.time.Period.between(java.time.LocalDate.parse(m.dob), java.time.LocalDate.now()).getYears();
		m.gender = p.getOrDefault("gender", "");
		// the edit screen sends it Java-escaped, registration as typed
		m.aboutMe = update ? StringEscapeUtils.unescapeJava(p.getOrDefault("about_me", "")) : p.getOrDefault("about_me", "");
		m.location = p.getOrDefault("location", "");
		m.lat = dbl(p.getOrDefault("latitude", ""));
		m.lng = dbl(p.getOrDefault("longitude", ""));
		m.interests = parseInterests(p.getOrDefault("interests", ""));
		if (p.containsKey("device_token"))
			token(m, p.get("device_token"));
		String[] keys = {"image", "image2", "image3", "image4"};
		for (int i = 0; i < 4; i++)
		{
			String[] file = files.get(keys[i]);
			if (file != null)
				m.images[i] = store("m" + m.id, file[0], file[1].getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
			else if (update || i == 0)
				m.images[i] = p.getOrDefault(keys[i], "");
		}
		System.out.println((update ? "UPDATED member " : "REGISTERED member ") + m.id + " " + m.username + " <" + m.email + ">");
		Map<String, Object> r = ok(update ? "Profile updated successfully" : "Registration successful");
		if (!update)
			r.put("details", account(m));
		return r;
	}

	/** /interest/send_image/: the chat picture, kept under its pair (chat_FROM_TO_n) and answered with its full URL. */
	synchronized Map<String, Object> sendImage(Map<String, String> p, Map<String, String[]> files)
	{
		String[] file = files.get("image");
		if (file == null)
			return fail("No image received");
		Map<String, Object> r = ok("Image uploaded");
		String pair = "chat_" + num(p.getOrDefault("from_id", "")) + "_" + num(p.getOrDefault("to_id", ""));
		r.put("file_name", url(store(pair, file[0], file[1].getBytes(java.nio.charset.StandardCharsets.ISO_8859_1))));
		return r;
	}

	// ---------------------------------------------------------------- chat store (socket.io)

	synchronized Msg addMessage(int from, int to, String text, int isImage)
	{
		Msg m = new Msg();
		m.id = nextMsg++;
		m.from = from;
		m.to = to;
		m.text = text;
		m.isImage = isImage;
		m.date = now();
		chat.add(m);
		System.out.println("CHAT " + from + " -> " + to + ": " + text);
		return m;
	}

	/** Page 0 is the newest PAGE messages of the pair, oldest first. */
	synchronized List<Map<String, Object>> history(int me, int other, int page)
	{
		List<Msg> pair = new ArrayList<>();
		for (Msg m : chat)
			if (((m.from == me && m.to == other) || (m.from == other && m.to == me)) && !m.deletedFor.contains(me))
				pair.add(m);
		int end = Math.max(0, pair.size() - page * PAGE), start = Math.max(0, end - PAGE);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Msg m : pair.subList(start, end))
			list.add(message(m));
		return list;
	}

	static Map<String, Object> message(Msg m)
	{
		return map("id", m.id, "from_id", m.from, "to_id", m.to, "message", m.text, "is_image", m.isImage, "date", m.date);
	}
}
