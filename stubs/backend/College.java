// Stands in for the app's backend server: home ads, the parents' college (articles, videos) and the tests (测一测).
package backend;

import static backend.Store.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import backend.BackendServer.Req;

final class College {

	private College() {
	}

	static Object call(Store s, String path, Req r) {
		Member me = r.me;
		int id = r.i("id", 0);
		switch (path) {
		case "ad/list": {
			String position = r.s("position") == null ? "homePageTop" : r.s("position");
			return ok("", all(where(s.ads, a -> a.position.equals(position)), College::ad));
		}
		case "ad/recommend":
			return ok("", m("code", "recommend", "adList", page(where(s.ads, a -> a.position.equals("recommend")), r, 20, College::ad)));
		case "article_category/list":
			return ok("", all(where(s.articleCategories, c -> c.parentId == null && c.moduleId == r.i("moduleId", 1)),
					c -> m("id", c.id, "name", c.name, "description", c.description, "children", all(where(s.articleCategories,
							k -> k.parentId != null && k.parentId == c.id), k -> m("id", k.id, "name", k.name)))));
		case "article_category/detail": {
			List<Article> l = where(s.articles, a -> a.categoryId == id);
			l.sort(Comparator.comparingLong((Article a) -> a.createDate).reversed());
			return ok("", paged(l, r, 20, s::article));
		}
		case "article/detail": {
			Item a = s.find("article", id);
			if (a == null) {
				return res(0, "文章不存在或已删除", m("id", id, "title", "", "url", BASE + "mobile/article.jhtml?id=" + id));
			}
			a.hits++;
			return ok("", s.article((Article) a));
		}
		case "member/article/praise":
			return s.praise(me, "article", id);
		case "member/article/collect":
			return s.collect(me, "article", id);
		case "media/list":
			return ok("", paged(where(s.medias, x -> x.type.equals(r.s("type"))), r, 20, x -> s.media(x, me)));
		case "media/hots": {
			List<Media> l = new ArrayList<>(s.medias);
			l.sort(Comparator.comparingInt((Media x) -> x.hits).reversed());
			return ok("", m("pageNumber", r.i("pageNumber", 1), "code", "hots", "medias", page(l, r, 20, x -> s.media(x, me))));
		}
		case "media/detail": {
			Item x = s.find("media", id);
			if (r.s("memberId") != null && me == null) {
				return res(100, "登录超时，请重新登录", null);
			}
			if (x == null) {
				return fail("视频不存在或已删除");
			}
			x.hits++;
			return ok("", s.media((Media) x, me));
		}
		case "member/media/praise":
			return s.praise(me, "media", id);
		case "member/media/collect":
			return s.collect(me, "media", id);
		case "examine/category":
			return ok("", m("quantity", s.examines.size(), "examineCategorys", all(s.examines,
					e -> m("id", e.id, "name", e.name, "image", abs(e.image)))));
		case "examine/index":
			for (Exam e : s.examines) {
				if (e.id == r.i("categoryId", 0)) {
					return ok("", m("id", String.valueOf(e.id), "title", e.title, "examineQuantity", e.hits,
							"url", BASE + "mobile/examine/guide.jhtml?categoryId=" + e.id));
				}
			}
			return fail("该测试不存在");
		}
		return null;
	}

	private static Object ad(Ad a) {
		return m("id", a.id, "objectId", a.objectId, "type", a.type, "route", a.route, "path", abs(a.path), "url", abs(a.url),
				"title", a.title, "praises", a.praises);
	}
}
