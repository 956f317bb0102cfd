// Stands in for the app's backend server: its data, filled from stubs/backend/data.json and changed by the calls.
package backend;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

class Store {
	static final String BASE = "http://203.0.113.10:8080/CyteRen/";
	static final List<String> COLLECTS = Arrays.asList("post", "article", "media", "consultation");

	static class Dated {
		long createDate, modifyDate;
		Integer ago;
	}

	static class Member extends Dated {
		int id, money, grade, signDays, signAdd;
		String username, password, phone, name, gender = "", type = "NORMAL", image = "files/avatar.png", rank = "新手家长", safeKey, signDay;
		Integer areaId, areaSchoolId, schoolGradeId;
	}

	/** Post and article categories, areas (schools have their area as parent), school grades. */
	static class Node {
		int id, moduleId;
		Integer parentId;
		String name, description, image;
	}

	/** What members write, praise and collect; hits is a media's play count. */
	static class Item extends Dated {
		int id, memberId, praise, collects, reviewQuantity, hits;
		String content;
	}

	static class Post extends Item {
		int categoryId;
		String title;
		boolean isTop, isEssence, isSystem;
		List<String> images = new ArrayList<>();
	}

	static class Review extends Item {
		int objectId, tier;
		String type;
		Integer replyId;
		List<String> images = new ArrayList<>();
	}

	static class Article extends Item {
		int categoryId;
		String title;
	}

	static class Media extends Item {
		String type, name, introduce, image, file;
	}

	static class Ask extends Item {
		int reward;
		boolean resolved;
	}

	static class Answer extends Item {
		int consultationId;
		boolean adopt;
	}

	static class Ad {
		int id, objectId, praises;
		String position, type, route, path, url, title;
	}

	static class Exam {
		int id, hits;
		String name, title, image, intro;
		List<Question> questions;
		List<String> results;
	}

	static class Question {
		String q;
		List<String> options;
	}

	static class Trade extends Dated {
		int id, memberId, money, balanceMoney;
		String inputType = "undefined", outputType = "undefined", remark;
	}

	/** A member's relation to an object: follow, category (subscription), a collect type, praise:type, inform:type, feedback. */
	static class Link extends Dated {
		int memberId, objectId;
		String type, text;
	}

	List<Member> members;
	List<Node> postCategories, articleCategories, areas, schools, grades;
	List<Post> posts;
	List<Review> reviews;
	List<Article> articles;
	List<Media> medias;
	List<Ask> consultations;
	List<Answer> answers;
	List<Ad> ads;
	List<Exam> examines;
	List<Trade> trades;
	List<Link> links;
	Map<String, List<String>> hotWords;
	transient File dir;
	transient int next = 1000;
	transient Map<String, String> sms = new HashMap<>();
	transient Map<String, byte[]> uploads = new HashMap<>();
	transient Map<String, int[]> dims = new HashMap<>();

	static Store load(File file) {
		try (Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), "UTF-8")) {
			Store s = new Gson().fromJson(in, Store.class);
			s.dir = file.getParentFile();
			long now = System.currentTimeMillis();
			for (List<? extends Dated> l : Arrays.asList(s.members, s.posts, s.reviews, s.articles, s.consultations, s.answers, s.trades, s.links)) {
				for (Dated d : l) {
					d.createDate = d.modifyDate = now - (d.ago == null ? 0 : d.ago) * 60000L;
				}
			}
			for (Review r : s.reviews) {
				Item o = s.find(r.type, r.objectId);
				o.reviewQuantity++;
				o.modifyDate = Math.max(o.modifyDate, r.createDate);
			}
			for (Link l : s.links) {
				Item o = s.find(l.type, l.objectId);
				if (o != null) {
					o.collects++;
				}
			}
			return s;
		} catch (Exception e) {
			throw new IllegalStateException("cannot load " + file, e);
		}
	}

	// ---- envelope, maps, paging

	static Map<String, Object> res(int code, String message, Object data) {
		return m("success", code, "message", message, "data", data);
	}

	static Map<String, Object> ok(String message, Object data) {
		return res(1, message, data);
	}

	static Map<String, Object> fail(String message) {
		return res(0, message, null);
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static <T> List<Object> page(List<T> all, BackendServer.Req r, int size, Function<T, Object> f) {
		size = Math.max(1, r.i("pageSize", size));
		int from = (Math.max(1, r.i("pageNumber", 1)) - 1) * size;
		return all.stream().skip(from).limit(size).map(f).collect(Collectors.toList());
	}

	static <T> List<Object> all(List<T> l, Function<T, Object> f) {
		return l.stream().map(f).collect(Collectors.toList());
	}

	/** {total, num, content} of one page. */
	static <T> Map<String, Object> paged(List<T> all, BackendServer.Req r, int size, Function<T, Object> f) {
		List<Object> content = page(all, r, size, f);
		return m("total", all.size(), "num", content.size(), "content", content);
	}

	static <T> List<T> where(List<T> l, Predicate<T> p) {
		return l.stream().filter(p).collect(Collectors.toList());
	}

	static String abs(String u) {
		return u == null || u.startsWith("http") ? u : BASE + u;
	}

	static String dec(String s) {
		try {
			return s == null ? "" : URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	static String today() {
		return LocalDate.now().toString();
	}

	static String newKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	// ---- look-ups

	Member member(int id) {
		for (Member x : members) {
			if (x.id == id) {
				return x;
			}
		}
		return null;
	}

	Member byLogin(String s) {
		for (Member x : members) {
			if (s != null && (s.equals(x.phone) || s.equals(x.username))) {
				return x;
			}
		}
		return null;
	}

	Member auth(String id, String key) {
		Member x = id == null || key == null || !id.matches("\\d{1,9}") ? null : member(Integer.parseInt(id));
		return x != null && key.equals(x.safeKey) ? x : null;
	}

	static Node node(List<Node> l, Integer id) {
		for (Node n : l) {
			if (id != null && n.id == id) {
				return n;
			}
		}
		return null;
	}

	List<? extends Item> items(String type) {
		switch (type == null ? "" : type) {
		case "post":
		case "posts":
			return posts;
		case "article":
			return articles;
		case "media":
		case "video":
			return medias;
		case "consultation":
		case "question":
			return consultations;
		case "review":
			return reviews;
		}
		return Collections.emptyList();
	}

	Item find(String type, int id) {
		for (Item o : items(type)) {
			if (o.id == id) {
				return o;
			}
		}
		return null;
	}

	Link link(int memberId, String type, int objectId) {
		for (Link l : links) {
			if (l.memberId == memberId && l.objectId == objectId && l.type.equals(type)) {
				return l;
			}
		}
		return null;
	}

	Link addLink(int memberId, String type, int objectId, String text) {
		Link l = new Link();
		l.memberId = memberId;
		l.type = type;
		l.objectId = objectId;
		l.text = text;
		l.createDate = l.modifyDate = System.currentTimeMillis();
		links.add(l);
		return l;
	}

	long count(Predicate<Link> p) {
		return links.stream().filter(p).count();
	}

	/** Adds money with a trade row; a non-null key pays only once per member, type and key. */
	void award(Member x, String type, int money, String key) {
		for (Trade t : trades) {
			if (key != null && t.memberId == x.id && t.inputType.equals(type) && key.equals(t.remark)) {
				return;
			}
		}
		x.money += money;
		Trade t = new Trade();
		t.id = next++;
		t.memberId = x.id;
		t.money = money;
		t.balanceMoney = x.money;
		t.remark = key;
		t.createDate = t.modifyDate = System.currentTimeMillis();
		if (money < 0) {
			t.outputType = type;
		} else {
			t.inputType = type;
		}
		trades.add(t);
	}

	String save(String prefix, byte[] bytes) {
		String name = prefix + "_" + next++ + ".jpg";
		uploads.put(name, bytes);
		return "upload/" + name;
	}

	List<String> saveAll(String prefix, BackendServer.Req r) {
		List<String> l = new ArrayList<>();
		for (byte[] b : r.files.values()) {
			l.add(save(prefix, b));
		}
		return l;
	}

	// ---- praise, collect, inform: one record per member and object

	Object praise(Member me, String type, int id) {
		Item o = find(type, id);
		if (o == null) {
			return fail("内容不存在或已删除");
		}
		if (link(me.id, "praise:" + type, id) != null) {
			return fail("您已经赞过了");
		}
		addLink(me.id, "praise:" + type, id, null);
		o.praise++;
		award(me, "clickPraise", 1, null);
		return ok("点赞成功", null);
	}

	Object collect(Member me, String type, int id) {
		Item o = find(type, id);
		if (o == null) {
			return fail("内容不存在或已删除");
		}
		if (link(me.id, type, id) != null) {
			return fail("您已经收藏过了");
		}
		addLink(me.id, type, id, null);
		o.collects++;
		return ok("收藏成功", null);
	}

	Object inform(Member me, String type, int id) {
		if (find(type, id) == null) {
			return fail("内容不存在或已删除");
		}
		if (link(me.id, "inform:" + type, id) != null) {
			return fail("您已经举报过了");
		}
		addLink(me.id, "inform:" + type, id, null);
		return ok("举报成功，我们会尽快处理", null);
	}

	/** Drops an item with its reviews or answers and every record on it. */
	void remove(String type, Item o) {
		items(type).remove(o);
		reviews.removeIf(v -> v.objectId == o.id && items(v.type) == items(type));
		answers.removeIf(a -> "consultation".equals(type) && a.consultationId == o.id);
		links.removeIf(l -> l.objectId == o.id && l.type.replaceAll("^\\w+:", "").equals(type));
	}

	// ---- the shapes the app's beans read

	Map<String, Object> brief(Member x) {
		Node g = node(grades, x.schoolGradeId);
		return m("id", x.id, "username", x.username, "name", x.name, "type", x.type, "gender", x.gender, "image", abs(x.image),
				"phone", x.phone, "money", x.money, "grade", x.grade, "rank", x.rank, "schoolGrade", g == null ? "" : g.name);
	}

	/** A member with counts; textGender answers the profile screen, which shows and sends 男/女. */
	Map<String, Object> full(Member x, Member viewer, boolean textGender) {
		Map<String, Object> o = brief(x);
		o.put("concernedQuantity", count(l -> l.memberId == x.id && l.type.equals("follow")));
		o.put("beConcernedQuantity", count(l -> l.objectId == x.id && l.type.equals("follow")));
		o.put("postQuantity", posts.stream().filter(p -> p.memberId == x.id).count());
		o.put("consultationQuantity", consultations.stream().filter(a -> a.memberId == x.id).count());
		o.put("collectQuantity", count(l -> l.memberId == x.id && COLLECTS.contains(l.type)));
		o.put("isFriend", viewer != null && link(viewer.id, "follow", x.id) != null);
		if (viewer == x) {
			o.put("safeKey", x.safeKey);
			o.put("isSignIn", today().equals(x.signDay));
		}
		if (textGender) {
			o.put("gender", "1".equals(x.gender) ? "男" : "0".equals(x.gender) ? "女" : null);
		}
		StringBuilder area = new StringBuilder();
		for (Node a = node(areas, x.areaId); a != null; a = node(areas, a.parentId)) {
			area.insert(0, a.name);
		}
		Node school = node(schools, x.areaSchoolId);
		o.put("area", x.areaId == null ? null : area.toString());
		o.put("areaId", x.areaId);
		o.put("areaSchool", school == null ? null : school.name);
		return o;
	}

	List<Object> imgs(List<String> l) {
		List<Object> out = new ArrayList<>();
		for (String u : l) {
			int[] d = dims.computeIfAbsent(u, k -> {
				try {
					byte[] b = k.startsWith("upload/") ? uploads.get(k.substring(7)) : Files.readAllBytes(new File(dir, k).toPath());
					BufferedImage i = ImageIO.read(new ByteArrayInputStream(b));
					return new int[] { i.getWidth(), i.getHeight() };
				} catch (Exception e) {
					return new int[2];
				}
			});
			out.add(m("url", abs(u), "width", d[0], "height", d[1]));
		}
		return out;
	}

	Map<String, Object> category(Node c) {
		return m("id", c.id, "name", c.name, "description", c.description, "image", abs(c.image),
				"postQuantity", posts.stream().filter(p -> p.categoryId == c.id).count());
	}

	Map<String, Object> post(Post p, Member viewer) {
		Node c = node(postCategories, p.categoryId);
		return m("id", p.id, "title", p.title, "content", p.content, "url", BASE + "mobile/post.jhtml?id=" + p.id,
				"images", imgs(p.images), "member", brief(member(p.memberId)), "reviewQuantity", p.reviewQuantity,
				"praise", p.praise, "collects", p.collects, "isSystem", p.isSystem, "isEssence", p.isEssence, "isTop", p.isTop,
				"createDate", p.createDate, "modifyDate", p.modifyDate, "postCategory", c == null ? null : category(c),
				"isPraise", viewer != null && link(viewer.id, "praise:post", p.id) != null ? 1 : 0);
	}

	Map<String, Object> review(Review v, int depth) {
		Item to = v.replyId == null || depth > 2 ? null : find("review", v.replyId);
		return m("id", v.id, "tier", v.tier, "content", v.content, "praise", v.praise, "member", brief(member(v.memberId)),
				"images", imgs(v.images), "reply", to == null ? null : review((Review) to, depth + 1), "createDate", v.createDate);
	}

	Map<String, Object> article(Article a) {
		return m("id", a.id, "title", a.title, "collects", a.collects, "praises", a.praise, "hits", a.hits,
				"reviewQuantity", a.reviewQuantity, "url", BASE + "mobile/article.jhtml?id=" + a.id);
	}

	Map<String, Object> media(Media x, Member viewer) {
		return m("id", x.id, "url", BASE + "video/" + x.id + ".mp4", "image", abs(x.image), "name", x.name, "introduce", x.introduce,
				"viewQuantity", x.hits, "praises", x.praise, "collects", x.collects,
				"isCollect", viewer != null && link(viewer.id, "media", x.id) != null,
				"isPraise", viewer != null && link(viewer.id, "praise:media", x.id) != null);
	}

	Map<String, Object> answer(Answer a) {
		return m("id", a.id, "content", a.content, "member", brief(member(a.memberId)), "createDate", a.createDate, "adopt", a.adopt);
	}

	Map<String, Object> ask(Ask a) {
		Answer adopted = null;
		int replies = 0;
		for (Answer x : answers) {
			if (x.consultationId == a.id) {
				replies++;
				adopted = x.adopt ? x : adopted;
			}
		}
		return m("id", a.id, "content", a.content, "member", brief(member(a.memberId)), "replies", replies, "resolved", a.resolved,
				"createDate", a.createDate, "adoptReply", adopted == null ? m() : answer(adopted), "reward", a.reward);
	}
}
