// Stands in for the app's backend server: the parents' forum (sections, posts, reviews), sharing, reports and collections.
package backend;

import static backend.Store.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Req;

final class Forum {

	private Forum() {
	}

	static Object call(Store s, String path, Req r) {
		Member me = r.me;
		int id = r.i("id", 0);
		switch (path) {
		case "post_category/roots":
			return ok("", all(where(s.postCategories, c -> c.parentId == null), c -> m("id", c.id, "name", c.name)));
		case "post_category/list":
			return ok("", all(where(s.postCategories, c -> c.parentId != null && c.parentId == id), c -> section(s, c, me)));
		case "member/post_category/list": {
			List<Node> l = new ArrayList<>();
			for (Link k : where(s.links, k -> k.memberId == me.id && k.type.equals("category"))) {
				l.add(node(s.postCategories, k.objectId));
			}
			return ok("", all(l, c -> section(s, c, me)));
		}
		case "member/post_category/add":
		case "member/post_category/delete": {
			int c = r.i("categoryId", 0);
			Node n = node(s.postCategories, c);
			Link l = s.link(me.id, "category", c);
			if (n == null || n.parentId == null) {
				return fail("该汇不存在");
			}
			if (path.endsWith("delete")) {
				s.links.remove(l);
				return ok("已退出该汇", null);
			}
			if (l != null) {
				return fail("您已经加入该汇了");
			}
			s.addLink(me.id, "category", c, null);
			s.award(me, "addPostCategory", 2, String.valueOf(c));
			return ok("加入成功", null);
		}
		case "post/list": {
			String type = String.valueOf(r.s("type"));
			List<Post> l = where(s.posts, p -> p.categoryId == id && (r.b("isTop") ? p.isTop : type.equals("essence") ? p.isEssence
					: !type.equals("common") || !p.isTop));
			l.sort(Comparator.comparingLong((Post p) -> r.b("modifyDate") ? p.modifyDate : p.createDate).reversed());
			return ok("", paged(l, r, 20, p -> s.post(p, me)));
		}
		case "post/hots": {
			List<Post> l = new ArrayList<>(s.posts);
			l.sort(Comparator.comparingInt((Post p) -> p.reviewQuantity * 2 + p.praise).thenComparingLong(p -> p.createDate).reversed());
			return ok("", m("pageNumber", r.i("pageNumber", 1), "code", "hots", "posts", page(l, r, 20, p -> s.post(p, me))));
		}
		case "post/detail": {
			Item p = s.find("post", id);
			return p == null ? fail("帖子不存在或已删除") : ok("", s.post((Post) p, me));
		}
		case "member/post/save": {
			Node c = node(s.postCategories, r.i("categoryId", 0));
			if (c == null || c.parentId == null) {
				return fail("该汇不存在");
			}
			if (r.s("title") == null || r.s("content") == null) {
				return fail(r.s("title") == null ? "请输入标题" : "请输入内容");
			}
			Post p = new Post();
			p.id = s.next++;
			p.categoryId = c.id;
			p.memberId = me.id;
			p.title = r.s("title");
			p.content = r.s("content");
			p.images = s.saveAll("post", r);
			p.createDate = p.modifyDate = System.currentTimeMillis();
			s.posts.add(p);
			s.award(me, "postSave", 5, null);
			return ok("发帖成功", null);
		}
		case "member/post/my": {
			List<Post> l = where(s.posts, p -> p.memberId == me.id);
			l.sort(Comparator.comparingLong((Post p) -> p.createDate).reversed());
			return ok("", paged(l, r, 20, p -> s.post(p, me)));
		}
		case "member/post/remove": {
			Item p = s.find("post", id);
			if (p == null || p.memberId != me.id) {
				return fail(p == null ? "帖子不存在或已删除" : "只能删除自己的帖子");
			}
			s.remove("post", p);
			return ok("删除成功", null);
		}
		case "member/post/praise":
			return s.praise(me, "post", id);
		case "member/post/collect":
			return s.collect(me, "post", id);
		case "review/list": {
			Integer author = r.s("memberId") == null ? null : r.i("memberId", 0);
			List<Review> l = where(s.reviews, v -> s.items(v.type) == s.items(r.s("type")) && v.objectId == r.i("objectId", 0)
					&& (author == null || v.memberId == author));
			l.sort(r.b("desc") ? Comparator.comparingLong((Review v) -> v.createDate).thenComparingInt(v -> v.id).reversed()
					: Comparator.comparingInt((Review v) -> v.tier));
			return ok("", paged(l, r, 20, v -> s.review(v, 0)));
		}
		case "member/review/save":
			return review(s, me, r);
		case "member/review/praise":
			return s.praise(me, "review", id);
		case "member/inform":
			return s.inform(me, r.s("type"), id);
		case "share":
			return share(s, String.valueOf(r.s("sharetype")), r.i("objectid", 0));
		case "member/myCollect": {
			String type = String.valueOf(r.s("type"));
			List<Item> l = new ArrayList<>();
			for (int i = s.links.size() - 1; i >= 0; i--) {
				Link k = s.links.get(i);
				Item o = k.memberId == me.id && k.type.equals(type) ? s.find(type, k.objectId) : null;
				if (o != null) {
					l.add(o);
				}
			}
			Map<String, Object> data = paged(l, r, 20, o -> o instanceof Post ? s.post((Post) o, me) : o instanceof Article
					? s.article((Article) o) : o instanceof Media ? s.media((Media) o, me) : s.ask((Ask) o));
			return COLLECTS.contains(type) ? ok("", data) : res(0, "收藏类型不正确", data);
		}
		case "member/removeCollect": {
			Link l = s.link(me.id, String.valueOf(r.s("type")), id);
			if (l == null || !COLLECTS.contains(l.type)) {
				return fail("您没有收藏该内容");
			}
			s.links.remove(l);
			Item o = s.find(l.type, id);
			if (o != null) {
				o.collects = Math.max(0, o.collects - 1);
			}
			return ok("已取消收藏", null);
		}
		case "search/list":
			return search(s, r);
		}
		return null;
	}

	private static Map<String, Object> section(Store s, Node c, Member me) {
		Post last = null;
		for (Post p : s.posts) {
			last = p.categoryId == c.id && (last == null || p.createDate > last.createDate) ? p : last;
		}
		Map<String, Object> o = s.category(c);
		o.put("attention", s.count(l -> l.objectId == c.id && l.type.equals("category")));
		o.put("isExist", me != null && s.link(me.id, "category", c.id) != null);
		o.put("post", last == null ? m("id", 0, "title", "", "url", "", "praises", 0, "collects", 0)
				: m("id", last.id, "title", last.title, "url", BASE + "mobile/post.jhtml?id=" + last.id, "praises", last.praise, "collects", last.collects));
		return o;
	}

	private static Object review(Store s, Member me, Req r) {
		String type = String.valueOf(r.s("type"));
		int oid = r.i("objectId", 0);
		Item o = type.matches("post|article|video") ? s.find(type, oid) : null;
		if (o == null) {
			return fail("评论的内容不存在或已删除");
		}
		if (r.s("content") == null && r.files.isEmpty()) {
			return fail("请输入评论内容");
		}
		Item to = s.find("review", r.i("replyId", 0));
		Review v = new Review();
		v.id = s.next++;
		v.type = type;
		v.objectId = oid;
		v.memberId = me.id;
		v.content = r.s("content") == null ? "" : r.s("content");
		v.replyId = to != null && ((Review) to).objectId == oid && s.items(((Review) to).type) == s.items(type) ? to.id : null;
		v.images = s.saveAll("review", r);
		v.createDate = v.modifyDate = o.modifyDate = System.currentTimeMillis();
		v.tier = 1 + s.reviews.stream().filter(x -> x.objectId == oid && s.items(x.type) == s.items(type)).mapToInt(x -> x.tier).max().orElse(0);
		s.reviews.add(v);
		o.reviewQuantity++;
		s.award(me, v.images.isEmpty() ? "reply" : "replyWithPicture", v.images.isEmpty() ? 1 : 2, null);
		return ok(v.replyId == null ? "评论成功" : "回复成功", null);
	}

	private static Object share(Store s, String type, int id) {
		Item o = s.find(type, id);
		String title = "", text = "", image = "files/article.png";
		if (o instanceof Post) {
			title = dec(((Post) o).title);
			text = dec(o.content);
			image = ((Post) o).images.isEmpty() ? image : ((Post) o).images.get(0);
		} else if (o instanceof Article) {
			title = ((Article) o).title;
			text = "育儿知识，和家长一起成长";
		} else if (o instanceof Media) {
			title = ((Media) o).name;
			text = ((Media) o).introduce;
			image = ((Media) o).image;
		} else if (o instanceof Ask) {
			title = dec(o.content);
			text = "这个问题你能回答吗？";
		}
		return res(o == null ? 0 : 1, o == null ? "分享的内容不存在" : "", m("objectid", id, "title", title,
				"keyword", text.length() > 40 ? text.substring(0, 40) : text, "sharetype", type, "image", abs(image),
				"url", BASE + "mobile/share.jhtml?sharetype=" + type + "&objectid=" + id));
	}

	private static Object search(Store s, Req r) {
		String type = r.s("type") == null ? "post" : r.s("type"), k = r.s("keyword");
		if (!r.method.equals("POST") && !r.p.containsKey("keyword")) {
			return ok("", s.hotWords.getOrDefault(type, new ArrayList<>()));
		}
		List<Object> found = new ArrayList<>();
		for (Item o : k == null ? new ArrayList<Item>() : s.items(type)) {
			Member x = s.member(o.memberId);
			if (o instanceof Post && (dec(((Post) o).title) + dec(o.content)).contains(k)) {
				found.add(m("id", o.id, "title", dec(((Post) o).title), "content", dec(o.content), "createDate", o.createDate,
						"member", s.brief(x), "praise", o.praise, "collects", o.collects, "replies", o.reviewQuantity));
			} else if (o instanceof Article && ((Article) o).title.contains(k)) {
				found.add(m("id", o.id, "title", ((Article) o).title, "hits", o.hits, "praise", o.praise, "collects", o.collects,
						"url", BASE + "mobile/article.jhtml?id=" + o.id));
			} else if (o instanceof Ask && dec(o.content).contains(k)) {
				Map<String, Object> a = s.ask((Ask) o);
				a.put("content", dec(o.content));
				found.add(a);
			} else if (o instanceof Media && (((Media) o).name + ((Media) o).introduce).contains(k)) {
				found.add(s.media((Media) o, null));
			}
		}
		return res(k == null ? 0 : 1, k == null ? "请输入搜索内容" : "", paged(found, r, 20, f -> f));
	}
}
