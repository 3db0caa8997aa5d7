// Replacement back-end used by the tests and the start command: the api.service.example endpoints.
// Each answer is computed from the Store and the request; Basic auth identifies the user.
package backend;

import backend.Backend.Req;
import backend.Store.Airing;
import backend.Store.Checkin;
import backend.Store.Message;
import backend.Store.Notice;
import backend.Store.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static backend.Store.obj;
import static backend.Store.fmt;

class Api {
	/** Called before any credentials exist, so never challenged. */
	private static final Set<String> OPEN = Set.of("timeservice.json", "version.json", "getcityslist.json",
			"locatetocode.json", "user/register.json", "user/exchange.json");

	interface Handler {
		Object run(Req r, User me) throws Exception;
	}

	/** An error answered as {"rescode":code,"message":...} with HTTP 200. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final Store s;
	private final Map<String, Handler> routes = new HashMap<>();

	Api(Store store) {
		s = store;
		accounts();
		people();
		notices();
		tribes();
		activities();
		messages();
		epg();
	}

	void handle(Req r) throws IOException {
		if (r.path.startsWith("static/")) {
			byte[] b;
			synchronized (s) {
				b = s.uploads.get(r.path.substring(7));
			}
			Backend.send(r.ex, b == null ? 404 : 200, r.path.endsWith(".png") ? "image/png" : "image/jpeg", b == null ? new byte[0] : b);
			return;
		}
		Handler h = routes.get(r.path);
		if (h == null) {
			Backend.send(r.ex, 404, "text/plain", ("no such API: " + r.path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Object out;
		synchronized (s) {
			User me = null;
			if (!OPEN.contains(r.path)) {
				me = r.login == null ? null : s.byLogin(r.login);
				boolean valid = me != null && me.password.equals(r.password);
				// login.json reports a wrong account as 1003/1004 itself; elsewhere it is another challenge.
				if (r.login == null || (!valid && !"login.json".equals(r.path))) {
					r.ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"bulo\"");
					Backend.send(r.ex, 401, "text/plain", "authorization required".getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
			try {
				out = h.run(r, me);
			} catch (Fail f) {
				out = obj("rescode", f.code, "message", f.getMessage());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		Backend.send(r.ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void on(String path, Handler h) {
		routes.put(path, h);
	}

	static JSONObject ok() {
		return obj("rescode", 0);
	}

	static Fail fail(int code, String message) {
		return new Fail(code, message);
	}

	/** The page (from 1) of count items (15 when absent) that the request asks for. */
	static <T> JSONArray page(Req r, List<T> items, Function<T, Object> shape) {
		int page = Math.max(1, r.num("page", 1)), count = r.num("count", 15);
		if (count <= 0) count = 15;
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * count; i >= 0 && i < items.size() && i < page * count; i++) out.put(shape.apply(items.get(i)));
		return out;
	}

	private User user(Req r, User me) {
		int id = r.num("userid", 0);
		User u = id == 0 ? me : s.users.get(id);
		if (u == null) throw fail(1003, "user does not exist");
		return u;
	}

	private JSONObject need(Map<Integer, JSONObject> map, int id, String what) {
		JSONObject o = map.get(id);
		if (o == null) throw fail(1000, "no such " + what);
		return o;
	}

	// ---- accounts ----

	private void accounts() {
		on("timeservice.json", (r, me) -> obj("datetime", fmt(LocalDateTime.now())));
		on("version.json", (r, me) -> {
			JSONObject v = s.data.getJSONObject("version");
			return Double.parseDouble(v.getString("version")) > r.num("myversion", 0) ? v
					: obj("version", "0", "path", "", "description", "", "forceupgrade", "");
		});
		on("getcityslist.json", (r, me) -> s.data.getJSONArray("cities"));
		on("locatetocode.json", (r, me) -> {
			String place = r.str("locate");
			JSONObject best = null;
			double bestDist = Double.MAX_VALUE;
			for (JSONObject p : Store.list(s.data, "cities"))
				for (JSONObject c : Store.list(p, "citys")) {
					String name = c.getString("city");
					double d = Math.hypot(c.optDouble("lat") - r.dbl("lat"), c.optDouble("lon") - r.dbl("lon"));
					if (place != null && (place.contains(name) || name.contains(place))) d = -1;
					else if (r.str("lat") == null || d > 2) continue;
					if (d < bestDist) {
						best = c;
						bestDist = d;
					}
				}
			return best == null ? new JSONObject() : obj("code", best.getInt("region"), "city", best.getString("city"));
		});
		on("user/register.json", (r, me) -> {
			// RegisterActivity sends the display name as "fullname" and the e-mail (the login) as "nickname".
			String name = r.str("fullname"), login = r.str("nickname"), pass = r.str("passwd");
			if (name == null || login == null || pass == null) throw fail(1005, "missing field");
			if (s.byLogin(login) != null) throw fail(1002, "e-mail taken");
			if (s.byName(name) != null) throw fail(1010, "nickname taken");
			User u = s.newUser(login, pass, name);
			if (r.str("mobile") != null) u.mobile = r.str("mobile");
			return ok();
		});
		on("user/exchange.json", (r, me) -> {
			String token = r.str("oauth_token");
			if (!"qqwb".equals(r.str("type")) || token == null) throw fail(1005, "missing token");
			return linked(token + "_qq@app.example", r.str("oauth_token_secret"), true);
		});
		on("login.json", (r, me) -> {
			String type = r.str("login_type");
			if (type != null) // a typed logon: the credentials are the other site's; answer with our account for them
				return linked(r.login + ("1".equals(type) ? "_sina" : "2".equals(type) ? "_qq" : "_" + type) + "@app.example",
						r.password, false);
			if (me == null) throw fail(1003, "user does not exist");
			if (!me.password.equals(r.password)) throw fail(1004, "wrong password");
			return ok();
		});
		on("users/show.json", (r, me) -> s.userF(user(r, me), me));
		on("user/edit.json", (r, me) -> {
			String name = r.str("nickname");
			if (name != null) {
				User other = s.byName(name);
				if (other != null && other != me) throw fail(1010, "nickname taken");
				me.name = name;
			}
			if (r.str("sex") != null) me.sex = r.str("sex");
			if (r.str("location") != null) me.location = r.str("location");
			if (r.str("operators") != null) me.operators = r.str("operators");
			if (r.params.containsKey("bio")) me.description = r.str("bio") == null ? "" : r.str("bio");
			if (r.params.containsKey("mobile")) me.mobile = r.str("mobile") == null ? "" : r.str("mobile");
			return ok();
		});
		on("user/editavatar.json", (r, me) -> {
			if (r.upload == null) throw fail(1005, "no picture");
			String key = "avatar/" + me.id + "-" + (++s.nextId) + ".png";
			s.uploads.put(key, r.upload);
			me.avatar = Store.UPLOADS + key;
			return ok();
		});
		on("user/updateloc.json", (r, me) -> {
			me.lat = r.dbl("lat");
			me.lon = r.dbl("lon");
			me.code = r.num("code", me.code);
			return ok();
		});
		on("user/getremind.json", (r, me) -> {
			JSONArray out = new JSONArray();
			for (int t = 1; t <= 6; t++)
				out.put(obj("ntype", t, "totalnum", t == 4 ? s.unseen(me, false) : t == 5 ? s.unseen(me, true) : me.events[t]));
			return out;
		});
	}

	/** The account linked to a third-party sign-in, made on first use. */
	private JSONObject linked(String login, String password, boolean renew) {
		if (password == null) throw fail(1005, "missing password");
		User u = s.byLogin(login);
		if (u == null) {
			u = s.newUser(login, password, "");
			u.name = "用户" + u.id;
		}
		else if (renew) u.password = password;
		else if (!u.password.equals(password)) throw fail(1004, "wrong password");
		return obj("username", u.login, "password", u.password);
	}

	// ---- people and follows ----

	private void follow(User me, User u) {
		if (u == null) throw fail(1003, "user does not exist");
		if (u.id == me.id) throw fail(1000, "cannot follow yourself");
		if (s.follows.add(me.id, u.id)) u.events[2]++;
	}

	private List<User> users(List<Integer> ids) {
		return ids.stream().map(s.users::get).collect(Collectors.toList());
	}

	private Comparator<User> byFans() {
		return Comparator.comparingInt((User u) -> -s.follows.to(u.id).size()).thenComparingInt(u -> u.id);
	}

	private void people() {
		on("user/followuser.json", (r, me) -> {
			follow(me, r.num("isweibo", 0) == 1 ? s.users.get(s.data.getInt("official")) : s.users.get(r.num("userid", 0)));
			return ok();
		});
		on("user/unfollowuser.json", (r, me) -> {
			s.follows.remove(me.id, r.num("userid", 0));
			return ok();
		});
		on("user/followusers.json", (r, me) -> {
			String list = r.str("users");
			for (String id : list == null ? new String[0] : list.split(","))
				if (!id.trim().isEmpty()) follow(me, s.users.get(Integer.parseInt(id.trim())));
			return ok();
		});
		on("user/getfollowers.json", (r, me) -> page(r, users(s.follows.of(user(r, me).id)), u -> s.userS(u, me)));
		on("user/getfans.json", (r, me) -> {
			User u = user(r, me);
			if (u == me) me.events[2] = 0;
			return page(r, users(s.follows.to(u.id)), f -> s.userS(f, me));
		});
		on("user/getrecommend.json", (r, me) -> page(r, s.users.values().stream()
				.filter(u -> u != me && !s.follows.has(me.id, u.id)).sorted(byFans()).collect(Collectors.toList()),
				u -> s.userS(u, me)));
		on("searchuser.json", (r, me) -> {
			String k = r.str("keyword") == null ? "" : r.str("keyword").toLowerCase();
			return page(r, s.users.values().stream().filter(u -> u.name.toLowerCase().contains(k) || u.login.toLowerCase().contains(k))
					.collect(Collectors.toList()), u -> s.userS(u, me));
		});
		on("hotdata.json", (r, me) -> {
			String type = String.valueOf(r.str("type"));
			switch (type) {
			case "user":
				return page(r, s.users.values().stream().sorted(byFans()).collect(Collectors.toList()), u -> s.userS(u, me));
			case "notice":
				return page(r, s.notices.stream().sorted(Comparator.comparingLong((Notice n) ->
						-s.count(x -> x.replyTo == n.id || x.repeatTo == n.id)).thenComparing(newest()))
						.collect(Collectors.toList()), n -> s.notice(n, me));
			case "tag":
				return page(r, s.topics.values().stream().sorted(Comparator.comparingLong((JSONObject t) ->
						-s.tagFollows.to(t.optInt("id")).size() - s.count(n -> n.tag == t.optInt("id"))))
						.collect(Collectors.toList()), t -> s.topic(t, me));
			case "vote":
				s.votes.values().forEach(v -> me.seenVotes.add(v.optInt("id")));
				return page(r, s.votes.values().stream().sorted(Comparator.comparingInt((JSONObject v) ->
						-s.voters(v.optInt("id")).size())).collect(Collectors.toList()), v -> s.vote(v, me));
			case "guess":
				s.guesses.values().forEach(v -> me.seenGuesses.add(v.optInt("id")));
				return page(r, s.guesses.values().stream().sorted(Comparator.comparingInt((JSONObject g) ->
						-s.guessers(g.optInt("id")).size())).collect(Collectors.toList()), g -> s.guess(g, me));
			default:
				throw fail(1000, "unknown type " + type);
			}
		});
	}

	// ---- notices ----

	private static Comparator<Notice> newest() {
		return Comparator.comparing((Notice n) -> n.created).thenComparingInt(n -> n.id).reversed();
	}

	/** Notices matching p, newest first; with "noticeid" only those newer than it (a pull for new ones). */
	private JSONArray notices(Req r, User me, Predicate<Notice> p, int newerThan) {
		return page(r, s.notices.stream().filter(p).filter(n -> n.id > newerThan).sorted(newest())
				.collect(Collectors.toList()), n -> s.notice(n, me));
	}

	private String picture(Req r) {
		if (r.upload != null) {
			String key = "upload/" + (++s.nextId) + ".jpg";
			s.uploads.put(key, r.upload);
			return Store.UPLOADS + key;
		}
		if (r.str("imageurl") != null) return r.str("imageurl");
		if (r.str("sign") != null) return Store.IMG + "shot/" + r.str("sign").replaceAll("[^A-Za-z0-9_-]", "") + ".png";
		return "";
	}

	private void notices() {
		on("notice/newnotice.json", (r, me) -> {
			Notice n = s.newNotice(me.id);
			n.group = r.num("groupid", 0);
			n.tag = r.num("tagid", 0);
			n.vote = r.num("voteid", 0);
			n.guess = r.num("guessid", 0);
			n.card = r.num("cardid", 0);
			n.replyTo = r.num("reply_to", 0);
			n.repeatTo = r.num("repeat_to", 0);
			if (n.tag != 0) need(s.topics, n.tag, "topic");
			if (n.vote != 0) need(s.votes, n.vote, "vote");
			if (n.guess != 0) need(s.guesses, n.guess, "guess");
			if (n.card != 0) need(s.cards, n.card, "card");
			if ((n.replyTo != 0 && s.notice(n.replyTo) == null) || (n.repeatTo != 0 && s.notice(n.repeatTo) == null))
				throw fail(1000, "the notice is gone");
			n.source = source(r);
			n.picture = picture(r);
			if (r.str("comments") == null && n.picture.isEmpty()) throw fail(1005, "empty notice");
			s.finishNotice(n, r.str("comments"));
			return ok();
		});
		on("notice/newnoticetomicroblog.json", (r, me) -> {
			Notice n = s.newNotice(me.id);
			n.source = source(r);
			n.picture = picture(r);
			if (r.str("comments") == null && n.picture.isEmpty()) throw fail(1005, "empty notice");
			s.finishNotice(n, r.str("comments"));
			return ok();
		});
		on("notice/delete.json", (r, me) -> {
			Notice n = s.notice(r.num("noticeid", 0));
			if (n == null || n.user != me.id) throw fail(1000, "not your notice");
			s.notices.remove(n);
			return ok();
		});
		on("public.json", (r, me) -> notices(r, me, n -> true, r.num("noticeid", 0)));
		on("group/getnoticesbygroupid.json", (r, me) -> notices(r, me, n -> n.group == r.num("groupid", 0), r.num("noticeid", 0)));
		on("group/getnoticesbytagid.json", (r, me) -> notices(r, me, n -> n.tag == r.num("tagid", 0), 0));
		on("vote/getnoticesbyvoteid.json", (r, me) -> notices(r, me, n -> n.vote == r.num("voteid", 0), r.num("noticeid", 0)));
		on("user/getnoticesbyuid.json", (r, me) -> {
			User u = user(r, me);
			List<Integer> who = new ArrayList<>(List.of(u.id));
			if (r.num("ismyself", 1) == 0) who.addAll(s.follows.of(u.id));
			return notices(r, me, n -> who.contains(n.user), 0);
		});
		on("notice/replies.json", (r, me) -> page(r, s.notices.stream().filter(n -> n.replyTo == r.num("noticeid", 0))
				.sorted(newest()).collect(Collectors.toList()), n -> s.origin(n, me)));
		on("user/replies.json", (r, me) -> {
			User u = user(r, me);
			if (u == me) me.events[1] = 0;
			return notices(r, me, n -> n.user != u.id && s.notice(n.replyTo) != null && s.notice(n.replyTo).user == u.id, 0);
		});
		on("user/atme.json", (r, me) -> {
			me.events[3] = 0;
			return notices(r, me, n -> n.mentions.contains(me.id), 0);
		});
		on("searchnotice.json", (r, me) -> {
			String k = r.str("keyword") == null ? "" : r.str("keyword");
			return notices(r, me, n -> n.comments.contains(k), 0);
		});
		on("star.json", (r, me) -> {
			JSONObject stars = s.data.getJSONObject("stars");
			JSONArray out = new JSONArray();
			for (String g : keys(stars)) {
				if (r.num("groupid", 0) != 0 && !g.equals(String.valueOf(r.num("groupid", 0)))) continue;
				JSONArray names = stars.getJSONArray(g);
				for (int i = 0; i < names.length(); i++) out.put(names.getString(i));
			}
			return out;
		});
	}

	private static List<String> keys(JSONObject o) {
		List<String> out = new ArrayList<>();
		o.keys().forEachRemaining(k -> out.add((String) k));
		return out;
	}

	private static String source(Req r) {
		int mid = r.num("mid", 0);
		return mid == 1 || mid == 2 ? String.valueOf(mid) : "0";
	}

	// ---- tribes, check-ins, topics ----

	private void tribes() {
		on("group/groupinfo.json", (r, me) -> s.group(need(s.groups, r.num("groupid", 0), "tribe"), me, r.num("count", 10)));
		on("group/activitys.json", (r, me) -> page(r, s.activities(r.num("groupid", 0), me), a -> a));
		on("group/videos.json", (r, me) -> page(r, s.videos.values().stream().filter(v -> v.optInt("group") == r.num("groupid", 0))
				.collect(Collectors.toList()), v -> obj("id", v.optInt("id"), "title", v.optString("title"),
						"url", v.optString("url"), "protocol", v.optString("protocol"))));
		on("group/watchers.json", (r, me) -> page(r, users(s.watchers(r.num("groupid", 0), 0)), u -> s.userS(u, me)));
		on("group/favorite.json", (r, me) -> {
			s.favGroups.add(me.id, need(s.groups, r.num("groupid", 0), "tribe").getInt("id"));
			return ok();
		});
		on("group/cancelfavorite.json", (r, me) -> {
			s.favGroups.remove(me.id, r.num("groupid", 0));
			return ok();
		});
		on("group/reserve.json", (r, me) -> {
			s.reserves.add(me.id, need(s.groups, r.num("groupid", 0), "tribe").getInt("id"));
			return ok();
		});
		on("group/unreserve.json", (r, me) -> {
			s.reserves.remove(me.id, r.num("groupid", 0));
			return ok();
		});
		on("user/getgroups.json", (r, me) -> page(r, s.favGroups.of(user(r, me).id), g -> s.group(s.groups.get(g), me, 3)));
		on("user/getreserves.json", (r, me) -> page(r, s.reserves.of(user(r, me).id), g -> s.group(s.groups.get(g), me, 3)));
		on("checkin.json", (r, me) -> {
			Checkin c = new Checkin();
			c.user = me.id;
			Airing a = s.airing(r.num("p_partid", 0));
			if (a != null) {
				c.airing = a.id;
				c.group = a.group();
			} else {
				c.group = need(s.groups, r.num("groupid", 0), "tribe or programme").getInt("id");
				// Opening a tribe checks in; that counts once a day.
				LocalDate today = LocalDate.now();
				if (s.checkins.stream().anyMatch(x -> x.user == me.id && x.group == c.group && x.airing == 0
						&& x.time.toLocalDate().equals(today))) return ok();
			}
			c.comments = r.str("comments") == null ? "" : r.str("comments");
			Notice n = s.newNotice(me.id);
			n.action = Store.ACTION_CHECKIN;
			n.group = c.group;
			n.airing = c.airing;
			n.source = source(r);
			n.picture = picture(r);
			s.finishNotice(n, c.comments);
			c.notice = n.id;
			s.checkins.add(c);
			return ok();
		});
		on("user/checkinlist.json", (r, me) -> {
			User u = user(r, me);
			List<Checkin> list = s.checkins.stream().filter(c -> c.user == u.id).collect(Collectors.toList());
			java.util.Collections.reverse(list);
			return page(r, list, s::checkin);
		});
		on("grouptag/gettagsbyid.json", (r, me) -> s.topic(need(s.topics, r.num("id", 0), "topic"), me));
		on("group/tagfavorite.json", (r, me) -> {
			s.tagFollows.add(me.id, need(s.topics, r.num("tagid", 0), "topic").getInt("id"));
			return ok();
		});
		on("group/tagcancelfavorite.json", (r, me) -> {
			s.tagFollows.remove(me.id, r.num("tagid", 0));
			return ok();
		});
		on("user/gettags.json", (r, me) -> page(r, s.tagFollows.of(user(r, me).id), t -> s.topic(s.topics.get(t), me)));
	}

	// ---- votes and guesses ----

	private void activities() {
		on("vote/voteresult.json", (r, me) -> {
			JSONObject v = need(s.votes, r.num("voteid", 0), "vote");
			me.seenVotes.add(v.getInt("id"));
			return s.vote(v, me);
		});
		on("vote/submitvote.json", (r, me) -> {
			List<Integer> picked = new ArrayList<>();
			for (Map.Entry<String, List<String>> e : r.params.entrySet())
				if (e.getKey().startsWith("optionids")) for (String v : e.getValue()) picked.add(Integer.parseInt(v.trim()));
			if (picked.isEmpty() || !s.optionVote.containsKey(picked.get(0))) throw fail(1000, "no option chosen");
			int id = s.optionVote.get(picked.get(0));
			JSONObject v = s.votes.get(id);
			if (picked.stream().anyMatch(o -> !Integer.valueOf(id).equals(s.optionVote.get(o)))) throw fail(1000, "options of several votes");
			if (!s.open(v)) throw fail(1000, "the vote is closed");
			if (s.voters(id).contains(me.id)) throw fail(1000, "already voted");
			if (picked.size() < v.optInt("leasenum", 1) || (v.optInt("maxnum") > 0 && picked.size() > v.optInt("maxnum"))
					|| (v.optInt("type") == 1 && picked.size() > 1))
				throw fail(1000, "wrong number of choices");
			picked.forEach(o -> s.ballots.add(me.id, o));
			me.credit++;
			return ok();
		});
		on("vote/getvotes.json", (r, me) -> {
			int id = r.num("id", 0);
			User u = id == 0 ? me : s.users.get(id);
			if (u == null) throw fail(1003, "user does not exist");
			if (u == me) s.votes.values().stream().filter(s::open).forEach(v -> me.seenVotes.add(v.optInt("id")));
			return page(r, s.votes.values().stream().filter(v -> s.voters(v.optInt("id")).contains(u.id))
					.collect(Collectors.toList()), v -> s.vote(v, me));
		});
		on("vote/participateusers.json", (r, me) -> page(r, users(s.voters(need(s.votes, r.num("voteid", 0), "vote").getInt("id"))),
				u -> obj("userid", u.id, "username", u.name, "nickname", u.login, "useravatar", u.avatar)));
		on("guess/guessresult.json", (r, me) -> {
			JSONObject g = need(s.guesses, r.num("guessid", 0), "guess");
			me.seenGuesses.add(g.getInt("id"));
			return s.guess(g, me);
		});
		on("guess/submitguess.json", (r, me) -> {
			JSONObject g = need(s.guesses, r.num("guessid", 0), "guess");
			String result = r.str("result");
			if (result == null) throw fail(1005, "empty answer");
			if (!s.open(g)) throw fail(1000, "the guess is not open");
			if (s.answers.putIfAbsent(List.of(me.id, g.getInt("id")), result) != null) throw fail(1000, "already answered");
			me.credit++;
			return ok();
		});
		on("guess/getguesses.json", (r, me) -> {
			int id = r.num("id", 0);
			User u = id == 0 ? me : s.users.get(id);
			if (u == null) throw fail(1003, "user does not exist");
			if (u == me) s.guesses.values().stream().filter(s::open).forEach(g -> me.seenGuesses.add(g.optInt("id")));
			return page(r, s.guesses.values().stream().filter(g -> s.answers.containsKey(List.of(u.id, g.optInt("id"))))
					.collect(Collectors.toList()), g -> s.guess(g, me));
		});
	}

	// ---- private messages ----

	private boolean between(Message m, int a, int b) {
		return (m.from == a && m.to == b) || (m.from == b && m.to == a);
	}

	private void messages() {
		on("messages/new.json", (r, me) -> {
			User to = s.users.get(r.num("to_user_id", 0));
			String text = r.str("message");
			if (to == null) throw fail(1029, "no such recipient");
			if (to == me) throw fail(1030, "message to yourself");
			if (text == null || text.length() > 140) throw fail(1028, "empty or too long");
			Message m = new Message();
			m.id = ++s.nextId;
			m.from = me.id;
			m.to = to.id;
			m.text = text;
			s.messages.add(m);
			to.events[6]++;
			return ok();
		});
		on("messages/list.json", (r, me) -> {
			me.events[6] = 0;
			Map<Integer, Message> latest = new LinkedHashMap<>();
			for (Message m : s.messages)
				if ((m.from == me.id || m.to == me.id) && !m.hiddenFor.contains(me.id)) latest.put(m.from == me.id ? m.to : m.from, m);
			List<Message> list = new ArrayList<>(latest.values());
			list.sort(Comparator.comparingInt((Message m) -> m.id).reversed());
			return page(r, list, m -> s.message(m, me));
		});
		on("messages/view.json", (r, me) -> {
			int other = r.num("to_user_id", 0);
			List<Message> list = s.messages.stream().filter(m -> between(m, me.id, other) && !m.hiddenFor.contains(me.id))
					.collect(Collectors.toList());
			JSONArray out = page(r, list, m -> s.message(m, me));
			list.stream().filter(m -> m.to == me.id).forEach(m -> m.read = true);
			return out;
		});
		on("messages/delete.json", (r, me) -> {
			int id = r.num("message_id", 0), other = r.num("user_id", 0);
			List<Message> hit = s.messages.stream().filter(m -> (m.from == me.id || m.to == me.id)
					&& (id != 0 ? m.id == id : between(m, me.id, other))).collect(Collectors.toList());
			if (hit.isEmpty()) throw fail(1000, "no such message");
			hit.forEach(m -> m.hiddenFor.add(me.id));
			return ok();
		});
	}

	// ---- programme guide and home ----

	private static LocalDateTime day(String text, String pattern) {
		try {
			return LocalDate.parse(text, DateTimeFormatter.ofPattern(pattern)).atStartOfDay();
		} catch (RuntimeException e) {
			throw fail(1000, "bad date " + text);
		}
	}

	private JSONArray programs(Req r, Predicate<Airing> p, Comparator<Airing> order) {
		return page(r, s.airings.stream().filter(p).sorted(order).collect(Collectors.toList()), s::program);
	}

	private void epg() {
		Comparator<Airing> byStart = Comparator.comparing((Airing a) -> a.start).thenComparingInt(a -> a.id);
		Comparator<Airing> byChannel = Comparator.comparingInt(a -> a.id);
		on("category.json", (r, me) -> s.data.getJSONArray("categories"));
		on("epg/channels.json", (r, me) -> page(r, new ArrayList<>(s.channels.values()), s::channel));
		on("epg/channellist.json", (r, me) -> page(r, s.channels.values().stream()
				.filter(c -> c.optString("type").equals(r.str("type") == null ? "ys" : r.str("type")))
				.filter(c -> r.str("code") == null || !c.has("code") || c.optInt("code") == r.num("code", 0))
				.collect(Collectors.toList()), s::channel));
		on("epg/programes.json", (r, me) -> {
			LocalDateTime from = day(String.valueOf(r.str("date")), "yyyy-MM-dd");
			r.params.put("count", List.of("1000"));
			return programs(r, a -> a.channel.optInt("id") == r.num("channelid", 0) && !a.start.isBefore(from)
					&& a.start.isBefore(from.plusDays(1)), byStart);
		});
		on("epg/programesbytime.json", (r, me) -> {
			LocalDateTime from = day(String.valueOf(r.str("start")), "yyyyMMdd");
			LocalDateTime to = r.str("end") == null ? from.plusDays(1) : day(r.str("end"), "yyyyMMdd");
			List<Airing> list = s.airings.stream().filter(a -> a.channel.optInt("id") == r.num("channelid", 0)
					&& !a.start.isBefore(from) && a.start.isBefore(to)).sorted(byStart).collect(Collectors.toList());
			int offset = Math.max(0, r.num("offset", 0)), count = r.num("count", 0);
			return new JSONArray(list.stream().skip(offset).limit(count > 0 ? count : list.size()).map(s::program)
					.collect(Collectors.toList()));
		});
		on("epg/getprogramepartbyid.json", (r, me) -> {
			Airing a = s.airing(r.num("programeid", 0));
			if (a == null) throw fail(1000, "no such programme");
			return s.program(a);
		});
		on("v2/epg/nowprogrames.json", (r, me) -> {
			int hour = r.num("hour", 0), category = r.num("category", 0);
			LocalDateTime at = hour > 0 ? LocalDate.now().atTime(hour, 0) : LocalDateTime.now();
			Set<Airing> now = Set.copyOf(s.onAir(at));
			return programs(r, a -> now.contains(a) && (category <= 0 || a.tpl.optInt("category") == category), byChannel);
		});
		on("epg/listbyhour.json", (r, me) -> {
			LocalDateTime from = LocalDate.now().atTime(Math.max(0, Math.min(23, r.num("hour", 0))), 0), to = from.plusHours(1);
			return programs(r, a -> a.start.isBefore(to) && a.end.isAfter(from), byStart);
		});
		on("epg/hotprogrames.json", (r, me) -> {
			Set<Airing> now = Set.copyOf(s.onAir(LocalDateTime.now()));
			return programs(r, now::contains, Comparator.comparingInt((Airing a) -> -s.watchers(0, a.id).size()).thenComparingInt(a -> a.id));
		});
		on("searchprograme.json", (r, me) -> {
			String k = r.str("keyword") == null ? "" : r.str("keyword").toLowerCase();
			LocalDateTime now = LocalDateTime.now();
			Map<String, Airing> next = new LinkedHashMap<>();
			s.airings.stream().filter(a -> a.end.isAfter(now) && a.tpl.optString("name").toLowerCase().contains(k)).sorted(byStart)
					.forEach(a -> next.putIfAbsent(a.tpl.optString("name"), a));
			return page(r, new ArrayList<>(next.values()), s::program);
		});
		on("homepage/pictures.json", (r, me) -> page(r, Store.list(s.data, "homepagePictures"), p -> obj("groupid", p.optInt("group"),
				"picture", Store.IMG + "homepage/" + p.optInt("group") + ".png", "title", p.optString("title"))));
		on("bulletin.json", (r, me) -> page(r, Store.list(s.data, "bulletins"), b -> obj("id", b.optInt("id"),
				"picture", Store.IMG + "bulletin/" + b.optInt("id") + ".png", "btype", b.optInt("btype"), "bid", b.optInt("bid"),
				"url", b.optString("url"), "duration", b.optLong("duration"),
				"startdate", fmt(s.today.minusDays(1).atStartOfDay()), "enddate", fmt(s.today.plusDays(30).atStartOfDay()))));
	}
}
