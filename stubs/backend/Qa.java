// Stands in for the app's backend server: questions and answers (consultations), with rewards paid on adoption.
package backend;

import static backend.Store.*;

import java.util.Comparator;
import java.util.List;

import backend.BackendServer.Req;

final class Qa {

	private Qa() {
	}

	static Object call(Store s, String path, Req r) {
		Member me = r.me;
		int id = r.i("id", 0);
		Ask a = (Ask) s.find("consultation", path.contains("Reply/") ? r.i("consultationId", 0) : id);
		switch (path) {
		case "consultation/list":
		case "member/consultation/my": {
			String type = String.valueOf(r.s("type"));
			List<Ask> l = where(s.consultations, q -> path.startsWith("member/") ? q.memberId == me.id : !type.equals("unsolved") || !q.resolved);
			Comparator<Ask> newest = Comparator.comparingLong((Ask q) -> q.createDate).reversed();
			l.sort(type.equals("highest") ? Comparator.comparingInt((Ask q) -> -q.reward).thenComparing(newest) : newest);
			return ok("", paged(l, r, 20, s::ask));
		}
		case "consultation/detail":
			return a == null ? fail("问题不存在或已删除") : ok("", s.ask(a));
		case "consultationReply/list": {
			List<Answer> l = where(s.answers, x -> a != null && x.consultationId == a.id);
			l.sort(Comparator.comparing((Answer x) -> !x.adopt).thenComparingLong(x -> x.createDate));
			return ok("", paged(l, r, 20, s::answer));
		}
		case "member/consultationReply/save": {
			if (a == null || r.s("content") == null) {
				return fail(a == null ? "问题不存在或已删除" : "请输入回答内容");
			}
			Answer x = new Answer();
			x.id = s.next++;
			x.consultationId = a.id;
			x.memberId = me.id;
			x.content = r.s("content");
			x.createDate = x.modifyDate = System.currentTimeMillis();
			s.answers.add(x);
			return ok("回答成功", null);
		}
		case "member/consultation/save": {
			int reward = r.i("reward", 0);
			if (r.s("content") == null || reward < 0) {
				return fail(reward < 0 ? "悬赏不正确" : "请输入问题内容");
			}
			if (reward > me.money) {
				return fail("您的智慧豆不足，请重新选择悬赏");
			}
			Ask q = new Ask();
			q.id = s.next++;
			q.memberId = me.id;
			q.content = r.s("content");
			q.reward = reward;
			q.createDate = q.modifyDate = System.currentTimeMillis();
			s.consultations.add(q);
			if (reward > 0) {
				s.award(me, "consultation", -reward, "ask" + q.id);
			}
			return ok("提交成功", null);
		}
		case "member/consultation/adopt": {
			Answer x = null;
			for (Answer y : s.answers) {
				x = y.id == r.i("replyId", 0) ? y : x;
			}
			if (a == null || a.memberId != me.id) {
				return fail(a == null ? "问题不存在或已删除" : "只有提问者才能采纳回答");
			}
			if (a.resolved) {
				return fail("该问题已经采纳过回答了");
			}
			if (x == null || x.consultationId != a.id || x.memberId == me.id) {
				return fail(x == null || x.consultationId != a.id ? "回答不存在" : "不能采纳自己的回答");
			}
			x.adopt = a.resolved = true;
			if (a.reward > 0) {
				s.award(s.member(x.memberId), "reply", a.reward, "adopt" + a.id);
			}
			return ok("采纳成功", null);
		}
		case "member/consultation/collect":
			return s.collect(me, "consultation", id);
		case "member/consultation/remove":
			if (a == null || a.memberId != me.id) {
				return fail(a == null ? "问题不存在或已删除" : "只能删除自己的提问");
			}
			s.remove("consultation", a);
			return ok("删除成功", null);
		}
		return null;
	}
}
