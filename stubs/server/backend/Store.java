// Replacement back-end used by the tests and the start command: the in-memory entities, loaded from
// data.json, with programme airings laid out from yesterday to six days ahead, and the writers that
// give each entity the JSON keys the app's JSONParser reads.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

class Store {
	/** Notice action types, as service.ActionType numbers them. */
	static final int ACTION_POST = 0, ACTION_CHECKIN = 1, ACTION_FROMGROUP = 2, ACTION_FROMTOPIC = 3,
			ACTION_VOTE = 4, ACTION_GUESS = 5;
	static final String IMG = "http://img.service.example/";
	static final String UPLOADS = "http://" + Backend.API_HOST + "/static/";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Pattern MENTION = Pattern.compile("@([^\\s@:：,，.。!！?？/]+)");

	static class User {
		int id, credit, code;
		String login, password, name, sex = "U", description = "", location = "", operators = "", mobile = "", avatar;
		double lat, lon;
		final int[] events = new int[7];
		final Set<Integer> seenVotes = new HashSet<>(), seenGuesses = new HashSet<>();
	}

	static class Notice {
		int id, user, group, tag, vote, guess, card, airing, replyTo, repeatTo, action, digest;
		String comments = "", picture = "", source = "0", sourceUrl = "";
		LocalDateTime created = LocalDateTime.now();
		final Set<Integer> mentions = new LinkedHashSet<>();
	}

	static class Message {
		int id, from, to;
		String text;
		boolean read;
		LocalDateTime created = LocalDateTime.now();
		final Set<Integer> hiddenFor = new HashSet<>();
	}

	static class Checkin {
		int user, group, airing, notice;
		String comments = "";
		LocalDateTime time = LocalDateTime.now();
	}

	static class Airing {
		int id;
		JSONObject channel, tpl;
		LocalDateTime start, end;

		int group() {
			return tpl.optInt("group");
		}
	}

	/** A set of (a, b) pairs kept in the order they were added. */
	static class Rel {
		final LinkedHashSet<List<Integer>> pairs = new LinkedHashSet<>();

		boolean add(int a, int b) {
			return pairs.add(List.of(a, b));
		}

		boolean remove(int a, int b) {
			return pairs.remove(List.of(a, b));
		}

		boolean has(int a, int b) {
			return pairs.contains(List.of(a, b));
		}

		List<Integer> of(int a) {
			return pairs.stream().filter(p -> p.get(0) == a).map(p -> p.get(1)).collect(Collectors.toList());
		}

		List<Integer> to(int b) {
			return pairs.stream().filter(p -> p.get(1) == b).map(p -> p.get(0)).collect(Collectors.toList());
		}
	}

	final JSONObject data;
	final LocalDate today = LocalDate.now();
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<Integer, JSONObject> channels = new LinkedHashMap<>(), groups = new LinkedHashMap<>(),
			topics = new LinkedHashMap<>(), votes = new LinkedHashMap<>(), guesses = new LinkedHashMap<>(),
			cards = new LinkedHashMap<>(), videos = new LinkedHashMap<>();
	final Map<Integer, Integer> optionVote = new HashMap<>();
	final List<Airing> airings = new ArrayList<>();
	final List<Notice> notices = new ArrayList<>();
	final List<Message> messages = new ArrayList<>();
	final List<Checkin> checkins = new ArrayList<>();
	final Rel follows = new Rel(), favGroups = new Rel(), reserves = new Rel(), tagFollows = new Rel(), ballots = new Rel();
	final Map<List<Integer>, String> answers = new LinkedHashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	int nextId = 1000;

	static Store load() {
		try (InputStream in = Backend.class.getResourceAsStream("/backend/data.json")) {
			return new Store(new JSONObject(new String(Backend.readAll(in), StandardCharsets.UTF_8)));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("backend/data.json unreadable", e);
		}
	}

	private Store(JSONObject d) throws JSONException {
		data = d;
		for (JSONObject u : list(d, "users")) {
			User user = new User();
			user.id = u.getInt("id");
			user.login = u.getString("login");
			user.password = u.getString("password");
			user.name = u.getString("name");
			user.sex = u.optString("sex", "U");
			user.description = u.optString("description");
			user.location = u.optString("location");
			user.credit = u.optInt("credit");
			user.avatar = IMG + "avatar/" + user.id + ".png";
			users.put(user.id, user);
		}
		pairs(d, "follows", follows);
		pairs(d, "ballots", ballots);
		index(d, "channels", channels);
		index(d, "groups", groups);
		index(d, "topics", topics);
		index(d, "votes", votes);
		index(d, "guesses", guesses);
		index(d, "cards", cards);
		index(d, "videos", videos);
		for (JSONObject v : votes.values())
			for (JSONObject o : list(v, "options")) optionVote.put(o.getInt("id"), v.getInt("id"));
		JSONArray ans = d.getJSONArray("answers");
		for (int i = 0; i < ans.length(); i++) {
			JSONArray a = ans.getJSONArray(i);
			answers.put(List.of(a.getInt(0), a.getInt(1)), a.getString(2));
		}
		layOutAirings();
		for (JSONObject n : list(d, "notices")) {
			Notice notice = newNotice(n.getInt("user"));
			notice.created = LocalDateTime.now().minusMinutes(n.optInt("minutesAgo"));
			notice.group = n.optInt("group");
			notice.tag = n.optInt("topic");
			notice.vote = n.optInt("vote");
			notice.replyTo = n.optInt("replyTo");
			notice.digest = n.optInt("digest");
			notice.source = n.optString("source", "0");
			notice.sourceUrl = n.optString("sourceUrl");
			finishNotice(notice, n.getString("comments"));
		}
	}

	/** Each channel's programme templates, repeated back to back over every day from yesterday to +6. */
	private void layOutAirings() throws JSONException {
		int id = 1;
		for (JSONObject ch : channels.values()) {
			List<JSONObject> tpls = list(ch, "programs");
			for (int day = -1; day <= 6; day++) {
				LocalDateTime t = today.plusDays(day).atStartOfDay(), dayEnd = t.plusDays(1);
				for (int i = Math.floorMod(day + ch.getInt("id"), tpls.size()); t.isBefore(dayEnd); i = (i + 1) % tpls.size()) {
					Airing a = new Airing();
					a.id = id++;
					a.channel = ch;
					a.tpl = tpls.get(i);
					a.start = t;
					a.end = t = t.plusMinutes(tpls.get(i).getInt("minutes"));
					if (a.end.isAfter(dayEnd)) a.end = t = dayEnd;
					airings.add(a);
				}
			}
		}
	}

	static List<JSONObject> list(JSONObject o, String key) {
		List<JSONObject> out = new ArrayList<>();
		JSONArray a = o.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) out.add(a.optJSONObject(i));
		return out;
	}

	private static void index(JSONObject d, String key, Map<Integer, JSONObject> into) throws JSONException {
		for (JSONObject o : list(d, key)) into.put(o.getInt("id"), o);
	}

	private static void pairs(JSONObject d, String key, Rel into) throws JSONException {
		JSONArray a = d.getJSONArray(key);
		for (int i = 0; i < a.length(); i++) into.add(a.getJSONArray(i).getInt(0), a.getJSONArray(i).getInt(1));
	}

	// ---- queries and changes ----

	User byLogin(String login) {
		return users.values().stream().filter(u -> u.login.equalsIgnoreCase(login)).findFirst().orElse(null);
	}

	User byName(String name) {
		return users.values().stream().filter(u -> u.name.equals(name)).findFirst().orElse(null);
	}

	User newUser(String login, String password, String name) {
		User u = new User();
		u.id = users.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
		u.login = login;
		u.password = password;
		u.name = name;
		u.avatar = IMG + "avatar/" + u.id + ".png";
		users.put(u.id, u);
		return u;
	}

	Notice newNotice(int user) {
		Notice n = new Notice();
		n.id = notices.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
		n.user = user;
		return n;
	}

	/** Sets the text, derives group, action and mentions, counts the events and stores the notice. */
	void finishNotice(Notice n, String comments) {
		n.comments = comments == null ? "" : comments;
		if (n.tag != 0 && n.group == 0) n.group = topics.get(n.tag).optInt("group");
		if (n.vote != 0 && n.group <= 0) n.group = votes.get(n.vote).optInt("group");
		if (n.guess != 0 && n.group <= 0) n.group = guesses.get(n.guess).optInt("group");
		if (n.card != 0 && n.group <= 0) n.group = cards.get(n.card).optInt("group");
		if (n.group < 0 || !groups.containsKey(n.group)) n.group = 0;
		if (n.action == ACTION_POST)
			n.action = n.guess != 0 ? ACTION_GUESS : n.vote != 0 ? ACTION_VOTE : n.tag != 0 ? ACTION_FROMTOPIC
					: n.group != 0 ? ACTION_FROMGROUP : ACTION_POST;
		Matcher m = MENTION.matcher(n.comments);
		while (m.find()) {
			User u = byName(m.group(1));
			if (u != null && u.id != n.user && n.mentions.add(u.id)) u.events[3]++;
		}
		Notice replied = notice(n.replyTo);
		if (replied != null && replied.user != n.user) users.get(replied.user).events[1]++;
		users.get(n.user).credit++;
		notices.add(n);
	}

	Notice notice(int id) {
		return notices.stream().filter(n -> n.id == id).findFirst().orElse(null);
	}

	Airing airing(int id) {
		return id > 0 && id <= airings.size() ? airings.get(id - 1) : null;
	}

	List<Airing> onAir(LocalDateTime t) {
		return airings.stream().filter(a -> !a.start.isAfter(t) && a.end.isAfter(t)).collect(Collectors.toList());
	}

	List<Airing> forecast(int group) {
		LocalDateTime now = LocalDateTime.now();
		return airings.stream().filter(a -> a.group() == group && a.end.isAfter(now))
				.sorted((a, b) -> a.start.compareTo(b.start)).collect(Collectors.toList());
	}

	boolean open(JSONObject activity) {
		LocalDateTime now = LocalDateTime.now();
		return !start(activity).isAfter(now) && end(activity).isAfter(now);
	}

	/** Seed dates are days relative to the server's start day: "start"/"added" and "end" (30 days on if absent). */
	LocalDateTime start(JSONObject o) {
		return today.plusDays(o.optInt("added", o.optInt("start"))).atStartOfDay();
	}

	LocalDateTime end(JSONObject o) {
		return today.plusDays(o.optInt("end", o.optInt("added", o.optInt("start")) + 30)).atTime(23, 59, 59);
	}

	List<Integer> watchers(int group, int airing) {
		return checkins.stream().filter(c -> group != 0 ? c.group == group : c.airing == airing)
				.map(c -> c.user).distinct().collect(Collectors.toList());
	}

	List<Integer> voters(int vote) {
		return ballots.pairs.stream().filter(p -> optionVote.get(p.get(1)) == vote).map(p -> p.get(0)).distinct()
				.collect(Collectors.toList());
	}

	List<Integer> guessers(int guess) {
		return answers.keySet().stream().filter(k -> k.get(1) == guess).map(k -> k.get(0)).collect(Collectors.toList());
	}

	long count(java.util.function.Predicate<Notice> p) {
		return notices.stream().filter(p).count();
	}

	/** Open votes and guesses in the user's favourite or reserved tribes, not yet answered nor listed to the user. */
	int unseen(User u, boolean vote) {
		Set<Integer> mine = new HashSet<>(favGroups.of(u.id));
		mine.addAll(reserves.of(u.id));
		Map<Integer, JSONObject> all = vote ? votes : guesses;
		return (int) all.values().stream().filter(o -> mine.contains(o.optInt("group")) && open(o)).map(o -> o.optInt("id"))
				.filter(id -> !(vote ? u.seenVotes : u.seenGuesses).contains(id)
						&& !(vote ? voters(id) : guessers(id)).contains(u.id))
				.count();
	}

	String role(int credit, boolean next) {
		List<JSONObject> roles = list(data, "roles");
		int at = 0;
		for (int i = 0; i < roles.size(); i++) if (credit >= roles.get(i).optInt("credit")) at = i;
		if (next) at = Math.min(at + 1, roles.size() - 1);
		return roles.get(at).optString("name");
	}

	static String fmt(LocalDateTime t) {
		return t.format(TIME);
	}

	// ---- JSON shapes, each with the keys JSONParser reads ----

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	JSONObject userS(User u, User viewer) {
		return obj("userid", u.id, "username", u.name, "rolename", role(u.credit, false), "sex", u.sex,
				"useravatar", u.avatar, "isfollow", follows.has(viewer.id, u.id) ? 1 : 0, "nickname", u.login,
				"description", u.description);
	}

	JSONObject userF(User u, User viewer) {
		JSONObject o = obj("id", u.id, "name", u.name, "nickname", u.login, "profile_image_url", u.avatar,
				"email", u.login, "followers_count", follows.of(u.id).size(), "fans_count", follows.to(u.id).size(),
				"followtagnum", tagFollows.of(u.id).size(), "groupnum", favGroups.of(u.id).size(),
				"reservenum", reserves.of(u.id).size(),
				"checkinnum", checkins.stream().filter(c -> c.user == u.id).count(),
				"noticenum", count(n -> n.user == u.id),
				"votenum", votes.keySet().stream().filter(v -> voters(v).contains(u.id)).count(),
				"guessnum", answers.keySet().stream().filter(k -> k.get(0) == u.id).count(),
				"location", u.location, "description", u.description, "sex", u.sex, "operators", u.operators,
				"mobile", u.mobile, "credit", u.credit, "rolename", role(u.credit, false),
				"next_rolename", role(u.credit, true));
		return u.id == viewer.id ? o : put(o, "isfollow", follows.has(viewer.id, u.id) ? 1 : 0);
	}

	static JSONObject put(JSONObject o, String k, Object v) {
		try {
			return o.put(k, v);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	JSONObject topic(JSONObject t, User viewer) {
		int id = t.optInt("id"), g = t.optInt("group");
		return obj("tagid", id, "tagname", t.optString("name"), "title", t.optString("title"), "groupid", g,
				"groupname", groups.get(g).optString("name"), "startdate", fmt(start(t)),
				"fousnum", tagFollows.to(id).size(), "replynum", count(n -> n.tag == id),
				"picture", IMG + "topic/" + id + ".png", "poster", IMG + "topic/" + id + "/poster.png",
				"mid", t.optInt("mid"), "isfavorite", tagFollows.has(viewer.id, id) ? 1 : 0);
	}

	JSONObject notice(Notice n, User viewer) {
		JSONObject o = obj("noticeid", n.id, "actiontype", n.action, "digest", n.digest,
				"user", userS(users.get(n.user), viewer), "comments", n.comments, "create", fmt(n.created),
				"replynum", count(x -> x.replyTo == n.id), "forwardnum", count(x -> x.repeatTo == n.id), "likenum", 0,
				"reply_to", n.replyTo != 0 ? n.replyTo : n.repeatTo, "source", n.source, "source_url", n.sourceUrl,
				"group_id", n.group, "p_partid", n.airing, "ismy", n.user == viewer.id ? 1 : 0);
		if (n.group != 0) put(o, "groupname", groups.get(n.group).optString("name"));
		if (n.airing != 0) put(o, "p_name", airing(n.airing).tpl.optString("name"));
		Notice origin = notice(n.replyTo != 0 ? n.replyTo : n.repeatTo);
		if (origin != null) put(o, "originactivity", origin(origin, viewer));
		if (n.tag != 0) put(put(o, "tagid", n.tag), "taginfo", topic(topics.get(n.tag), viewer));
		if (n.vote != 0) put(put(o, "voteid", n.vote), "votetitle", votes.get(n.vote).optString("title"));
		if (n.guess != 0) put(put(o, "guessid", n.guess), "guesstitle", guesses.get(n.guess).optString("title"));
		if (!n.picture.isEmpty()) put(put(o, "picture", n.picture), "picture_thumbnail", n.picture);
		return o;
	}

	JSONObject origin(Notice n, User viewer) {
		User u = users.get(n.user);
		JSONObject o = obj("noticeid", n.id, "actiontype", n.action, "digest", n.digest,
				"user", obj("userid", u.id, "username", u.name, "useravatar", u.avatar, "rolename", role(u.credit, false), "sex", u.sex),
				"comments", n.comments, "create", fmt(n.created), "likenum", 0, "reply_to", n.replyTo, "source", n.source,
				"ismy", n.user == viewer.id ? 1 : 0, "replynum", count(x -> x.replyTo == n.id),
				"forwardnum", count(x -> x.repeatTo == n.id), "group_id", n.group);
		if (n.group != 0) put(o, "groupname", groups.get(n.group).optString("name"));
		if (n.tag != 0) put(put(o, "tagid", n.tag), "taginfo", topic(topics.get(n.tag), viewer));
		if (!n.picture.isEmpty()) put(put(o, "picture", n.picture), "picture_thumbnail", n.picture);
		return o;
	}

	JSONObject channelInfo(JSONObject ch) {
		int id = ch.optInt("id");
		return obj("chanelid", id, "channelname", ch.optString("name"), "channellogo", IMG + "channel/" + id + ".png",
				"biglogo", IMG + "channel/" + id + "/big.png", "screenshot", ch.optBoolean("screenshot"));
	}

	JSONObject channel(JSONObject ch) {
		int id = ch.optInt("id");
		return obj("channelid", id, "channelname", ch.optString("name"), "channellogo", IMG + "channel/" + id + ".png",
				"biglogo", IMG + "channel/" + id + "/big.png");
	}

	JSONObject program(Airing a) {
		int g = a.group();
		List<Integer> w = watchers(0, a.id);
		return obj("programid", a.id, "programname", a.tpl.optString("name"),
				"grouptitle", g != 0 ? groups.get(g).optString("name") : "", "groupid", g,
				"starttime", fmt(a.start), "endtime", fmt(a.end),
				"description", a.tpl.optString("description", a.tpl.optString("name") + " - " + a.channel.optString("name")),
				"checkinnum", String.valueOf(checkins.stream().filter(c -> c.airing == a.id).count()),
				"poster", IMG + "program/" + a.tpl.optString("name").hashCode() + ".png", "watchers", w.size(),
				"activitynum", g == 0 ? 0 : activities(g).size(), "channel_info", channelInfo(a.channel),
				"category", a.tpl.optInt("category"));
	}

	JSONObject group(JSONObject g, User viewer, int forecasts) {
		int id = g.optInt("id");
		JSONArray fc = new JSONArray(), posters = new JSONArray();
		for (Airing a : forecast(id).stream().limit(forecasts).collect(Collectors.toList())) {
			JSONObject ch = channelInfo(a.channel);
			ch.remove("biglogo");
			fc.put(obj("channel", ch, "programe", obj("programid", a.id, "programname", a.tpl.optString("name")),
					"stime", fmt(a.start), "etime", fmt(a.end)));
		}
		for (int i = 1; i <= 3; i++) posters.put(IMG + "group/" + id + "/poster" + i + ".png");
		return obj("groupid", id, "groupname", g.optString("name"), "description", g.optString("description"),
				"checkinnums", checkins.stream().filter(c -> c.group == id).count(),
				"favorite_nums", favGroups.to(id).size(), "isfavorite", favGroups.has(viewer.id, id) ? 1 : 0,
				"rating", g.optInt("rating"), "watchers", watchers(id, 0).size(), "noticenum", count(n -> n.group == id),
				"tagnums", topics.values().stream().filter(t -> t.optInt("group") == id).count(),
				"votenum", votes.values().stream().filter(t -> t.optInt("group") == id).count(),
				"guessnum", guesses.values().stream().filter(t -> t.optInt("group") == id).count(),
				"poster", IMG + "group/" + id + ".png", "fakelive", g.optString("fakelive", "0"),
				"videoNum", videos.values().stream().filter(v -> v.optInt("group") == id).count(),
				"isreserve", reserves.has(viewer.id, id), "forecast", fc, "posters", posters);
	}

	JSONArray options(JSONObject v) {
		JSONArray out = new JSONArray();
		for (JSONObject o : list(v, "options"))
			out.put(obj("optionid", o.optInt("id"), "voteid", v.optInt("id"), "optiontitle", o.optString("title"),
					"votenum", ballots.to(o.optInt("id")).size()));
		return out;
	}

	JSONArray myChoices(JSONObject v, User viewer) {
		JSONArray out = new JSONArray();
		for (int opt : ballots.of(viewer.id)) if (optionVote.get(opt) == v.optInt("id")) out.put(opt);
		return out;
	}

	JSONObject vote(JSONObject v, User viewer) {
		int id = v.optInt("id"), g = v.optInt("group");
		JSONArray mine = myChoices(v, viewer);
		return obj("voteid", id, "title", v.optString("title"), "shorttitle", v.optString("shorttitle"),
				"type", v.optInt("type"), "maxnum", v.optInt("maxnum"), "leasenum", v.optInt("leasenum", 1),
				"picture", IMG + "vote/" + id + ".png", "poster", IMG + "vote/" + id + "/poster.png", "groupid", g,
				"groupname", groups.get(g).optString("name"), "participants", voters(id).size(),
				"notice_nums", count(n -> n.vote == id), "startdate", fmt(start(v)), "enddate", fmt(end(v)),
				"addtime", fmt(start(v)), "options", options(v), "isvote", mine.length() > 0 ? 1 : 0, "myresult", mine);
	}

	JSONObject guess(JSONObject q, User viewer) {
		int id = q.optInt("id"), g = q.optInt("group");
		String mine = answers.get(List.of(viewer.id, id));
		return obj("guessid", id, "guesstitle", q.optString("title"), "shorttitle", q.optString("shorttitle"),
				"guesspicture", IMG + "guess/" + id + ".png", "guessposter", IMG + "guess/" + id + "/poster.png",
				"addtime", fmt(start(q)), "startdate", fmt(start(q)), "enddate", fmt(end(q)),
				"isguess", mine != null ? 1 : 0, "myresult", mine != null ? mine : "",
				"participants", guessers(id).size(), "groupid", g, "groupname", groups.get(g).optString("name"));
	}

	/** A tribe's topics, votes, guesses and cards in group/activitys.json's shape, newest first. */
	List<JSONObject> activities(int group) {
		User nobody = new User();
		return activities(group, nobody);
	}

	List<JSONObject> activities(int group, User viewer) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject t : topics.values()) {
			if (t.optInt("group") != group) continue;
			int id = t.optInt("id");
			out.add(common("tag", t, id, "topic", count(n -> n.tag == id),
					(int) notices.stream().filter(n -> n.tag == id).map(n -> n.user).distinct().count(),
					"isfavorite", tagFollows.has(viewer.id, id) ? 1 : 0, "notice_num", count(n -> n.tag == id),
					"favorite_num", tagFollows.to(id).size(), "mid", t.optInt("mid")));
		}
		for (JSONObject v : votes.values()) {
			if (v.optInt("group") != group) continue;
			int id = v.optInt("id");
			JSONArray mine = myChoices(v, viewer);
			out.add(common("vote", v, id, "vote", count(n -> n.vote == id), voters(id).size(),
					"votetype", v.optInt("type"), "maxnum", v.optInt("maxnum"), "leastnum", v.optInt("leasenum", 1),
					"isvote", mine.length() > 0 ? 1 : 0, "myresult", mine, "options", options(v)));
		}
		for (JSONObject q : guesses.values()) {
			if (q.optInt("group") != group) continue;
			String mine = answers.get(List.of(viewer.id, q.optInt("id")));
			out.add(common("guess", q, q.optInt("id"), "guess", 0, guessers(q.optInt("id")).size(),
					"isguess", mine != null ? 1 : 0, "myresult", mine != null ? mine : ""));
		}
		for (JSONObject c : cards.values()) {
			if (c.optInt("group") != group) continue;
			int id = c.optInt("id");
			out.add(common("card", c, id, "card", c.optInt("playnum"),
					(int) notices.stream().filter(n -> n.card == id).map(n -> n.user).distinct().count(),
					"isfavorite", 0, "notice_num", count(n -> n.card == id), "favorite_num", 0));
		}
		out.sort((a, b) -> b.optString("addtime").compareTo(a.optString("addtime")));
		return out;
	}

	private JSONObject common(String type, JSONObject o, int id, String img, long playnum, int participants, Object... more) {
		JSONObject a = obj("type", type, "id", id, "groupid", o.optInt("group"), "groupname",
				groups.get(o.optInt("group")).optString("name"),
				"title", o.optString("title", o.optString("name")), "shorttitle", o.optString("shorttitle", o.optString("title")),
				"startdate", fmt(start(o)), "enddate", fmt(end(o)), "addtime", fmt(start(o)),
				"playnum", playnum, "picture", IMG + img + "/" + id + ".png", "poster", IMG + img + "/" + id + "/poster.png",
				"participants", participants);
		for (int i = 0; i < more.length; i += 2) put(a, (String) more[i], more[i + 1]);
		return a;
	}

	JSONObject checkin(Checkin c) {
		User u = users.get(c.user);
		JSONObject o = obj("noticeid", c.notice, "userinfo", obj("userid", u.id, "username", u.name, "useravatar", u.avatar),
				"groupid", c.group, "addtime", fmt(c.time), "noticeinfo", obj("comments", c.comments));
		if (c.group != 0) put(o, "groupinfo", obj("groupid", c.group, "groupname", groups.get(c.group).optString("name"),
				"poster", IMG + "group/" + c.group + ".png"));
		Airing a = airing(c.airing);
		if (a != null) {
			put(o, "programeid", a.id);
			put(o, "programename", a.tpl.optString("name"));
			put(o, "programelogo", IMG + "program/" + a.tpl.optString("name").hashCode() + ".png");
			put(o, "p_part_info", obj("id", a.id, "pname", a.tpl.optString("name")));
		}
		return o;
	}

	JSONObject message(Message m, User viewer) {
		return obj("id", m.id, "isread", m.read ? 1 : 0, "ismy", m.from == viewer.id ? 1 : 0, "created", fmt(m.created),
				"text", m.text, "sender", userS(users.get(m.from), viewer), "recipient", userS(users.get(m.to), viewer));
	}
}
