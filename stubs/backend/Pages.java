// Stands in for the app's backend server: the small HTML pages its WebViews load (articles, system posts, tests, teeth, shares).
package backend;

import static backend.Store.*;

import backend.BackendServer.Req;

final class Pages {

	private static final String[][] WAYS = { { "注册", "20" }, { "每日签到", "5~11" }, { "上传头像", "5" }, { "设置昵称、性别、学校、学段", "各5" },
			{ "加入一个汇", "2" }, { "发帖", "5" }, { "点赞", "1" }, { "回复", "1" }, { "回复带图片", "2" }, { "回答被采纳", "悬赏数" } };

	private Pages() {
	}

	static String page(Store s, String path, Req r) {
		int id = r.i("id", r.i("categoryId", 0));
		Exam e = null;
		for (Exam x : s.examines) {
			e = x.id == id ? x : e;
		}
		switch (path) {
		case "mobile/article.jhtml": {
			Item a = s.find("article", id);
			Node c = a == null ? null : node(s.articleCategories, ((Article) a).categoryId);
			return a == null ? null : html(((Article) a).title, "<p class=n>" + esc(c.name) + " · 阅读 " + a.hits + "</p><p>"
					+ esc(a.content != null ? a.content : "本文属于“" + c.name + "”：" + node(s.articleCategories, c.parentId).description) + "</p>");
		}
		case "mobile/post.jhtml": {
			Item p = s.find("post", id);
			StringBuilder b = new StringBuilder("<p>" + esc(dec(p == null ? "" : p.content)) + "</p>");
			for (String u : p == null ? new java.util.ArrayList<String>() : ((Post) p).images) {
				b.append("<img src=\"").append(abs(u)).append("\" style=\"max-width:100%\">");
			}
			return p == null ? null : html(dec(((Post) p).title), b.toString());
		}
		case "mobile/tooth.jhtml": {
			StringBuilder b = new StringBuilder("<p>智齿宝宝可以用来悬赏提问。这样获取：</p><ul>");
			for (String[] w : WAYS) {
				b.append("<li>").append(w[0]).append(" +").append(w[1]).append("</li>");
			}
			return html("如何获取智齿宝宝", b + "</ul>");
		}
		case "mobile/share.jhtml": {
			String type = String.valueOf(r.s("sharetype"));
			Item o = s.find(type, r.i("objectid", 0));
			String title = o instanceof Post ? dec(((Post) o).title) : o instanceof Article ? ((Article) o).title
					: o instanceof Media ? ((Media) o).name : o == null ? "" : dec(o.content);
			return o == null ? null : html(title, "<p>" + esc(o instanceof Media ? ((Media) o).introduce : dec(o.content)) + "</p><p class=n>来自家长的分享</p>");
		}
		case "mobile/examine/guide.jhtml":
			return e == null ? null : html(e.title, "<p>" + esc(e.intro) + "</p><p class=n>已有 " + e.hits + " 人测试</p>");
		case "mobile/examine/test.jhtml": {
			if (e == null) {
				return null;
			}
			StringBuilder b = new StringBuilder("<form action=\"result.jhtml\"><input type=hidden name=categoryId value=" + e.id + ">");
			for (int i = 0; i < e.questions.size(); i++) {
				Question q = e.questions.get(i);
				b.append("<p>").append(i + 1).append(". ").append(esc(q.q)).append("</p>");
				for (int j = 0; j < q.options.size(); j++) {
					b.append("<label><input type=radio name=q").append(i).append(" value=").append(j).append(j == 0 ? " checked" : "")
							.append("> ").append(esc(q.options.get(j))).append("</label><br>");
				}
			}
			return html(e.title, b + "<p><button type=submit>查看结果</button></p></form>");
		}
		case "mobile/examine/result.jhtml": {
			if (e == null) {
				return null;
			}
			int score = 0, max = 0;
			for (int i = 0; i < e.questions.size(); i++) {
				score += Math.max(0, Math.min(r.i("q" + i, 0), e.questions.get(i).options.size() - 1));
				max += e.questions.get(i).options.size() - 1;
			}
			e.hits++;
			String result = e.results.get(score * e.results.size() / (max + 1));
			return html(e.title + " · 结果", "<p>得分 " + score + " / " + max + "</p><h3>" + esc(result) + "</h3><p><a href=\"test.jhtml?categoryId="
					+ e.id + "\">再测一次</a></p>");
		}
		}
		return null;
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
				+ "</title><style>body{font-family:sans-serif;padding:12px;color:#333}.n{color:#888;font-size:13px}</style></head><body><h2>"
				+ esc(title) + "</h2>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
