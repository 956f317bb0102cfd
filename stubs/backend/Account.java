// Stands in for the app's backend server: accounts, sign-in, profile, money, follows and places.
package backend;

import static backend.Store.*;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Req;

final class Account {

	private static final SecureRandom RANDOM = new SecureRandom();

	private Account() {
	}

	static Object call(Store s, String path, Req r) {
		Member me = r.me;
		String phone = r.s("phone");
		switch (path) {
		case "sms/authCodeSms":
			if (phone == null || !phone.matches("1\\d{10}")) {
				return fail("请输入正确的手机号码");
			}
			if ("findPwd".equals(r.s("type")) != (s.byLogin(phone) != null)) {
				return fail("findPwd".equals(r.s("type")) ? "该号码尚未注册" : "此号已经注册，换个号码试试");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			s.sms.put(phone, code);
			return ok("验证码已发送", m("phone", phone, "code", code));
		case "register/check_phone":
			return String.valueOf(s.byLogin(r.query) != null);
		case "register/submit":
			return submit(s, r);
		case "register/login": {
			Member x = s.byLogin(r.s("username") != null ? r.s("username") : phone);
			if (x == null) {
				return fail("用户不存在");
			}
			if (!x.password.equalsIgnoreCase(String.valueOf(r.s("password")))) {
				return fail("密码错误");
			}
			x.safeKey = newKey();
			return ok("登录成功", s.full(x, x, false));
		}
		case "register/find_password": {
			Member x = s.byLogin(phone);
			if (x == null || !x.phone.equals(phone)) {
				return fail("该号码尚未注册");
			}
			if (r.s("password") == null || !r.s("password").matches("[0-9a-fA-F]{32}")) {
				return fail("密码格式不正确");
			}
			x.password = r.s("password").toLowerCase();
			return ok("密码已重置，请重新登录", null);
		}
		case "register/signIn_status": {
			String day = r.s("day") != null && r.s("day").matches("\\d{4}-\\d{2}-\\d{2}") ? r.s("day") : today();
			return ok("", m("flag", day.equals(me.signDay) ? "1" : "0"));
		}
		case "register/sign_in":
			if (today().equals(me.signDay)) {
				return res(2, "今天已经签到过了", signed(me));
			}
			me.signDays = LocalDate.now().minusDays(1).toString().equals(me.signDay) ? me.signDays + 1 : 1;
			me.signDay = today();
			me.signAdd = Math.min(me.signDays, 7) + 4;
			s.award(me, "signIn", me.signAdd, me.signDay);
			return ok("签到成功", signed(me));
		case "member/index":
			return ok("", s.full(me, me, false));
		case "member/info":
			return ok("", s.full(me, me, true));
		case "member/updateInfo":
			return update(s, me, r);
		case "member/upload_image":
			if (r.files.isEmpty()) {
				return fail("请选择要上传的图片");
			}
			me.image = s.save("avatar", r.files.values().iterator().next());
			s.award(me, "uploadImage", 5, "avatar");
			return ok("上传成功", m("image", abs(me.image), "money", me.money));
		case "member/myMoney":
			return ok("", m("money", me.money, "image", abs(me.image)));
		case "member/tradeHistory":
			List<Trade> trades = where(s.trades, t -> t.memberId == me.id);
			trades.sort(Comparator.comparingLong((Trade t) -> t.createDate).thenComparingInt(t -> t.id).reversed());
			return ok("", page(trades, r, 20, t -> m("id", t.id, "memberId", t.memberId,
					"inputType", t.inputType, "outputType", t.outputType, "money", t.money, "point", 0, "balanceMoney", t.balanceMoney,
					"balancePoint", 0, "remark", t.remark, "createDate", t.createDate, "modifyDate", t.modifyDate)));
		case "member/feedback":
			if (r.s("content") == null) {
				return fail("请输入反馈内容");
			}
			s.addLink(me.id, "feedback", 0, r.s("content"));
			Map<String, Object> who = s.brief(me);
			who.put("safeKey", me.safeKey);
			return ok("提交成功，感谢您的反馈", who);
		case "member/concerned":
			return ok("", page(follows(s, me.id, true), r, 20, x -> s.full(x, me, false)));
		case "member/beConcerned":
			return ok("", page(follows(s, me.id, false), r, 20, s::brief));
		case "member/add":
		case "member/remove": {
			Member x = s.member(r.i("id", 0));
			if (x == null || x == me) {
				return fail(x == null ? "用户不存在" : "不能关注自己");
			}
			Link l = s.link(me.id, "follow", x.id);
			if (path.endsWith("remove")) {
				s.links.remove(l);
				return ok("已取消关注", null);
			}
			if (l != null) {
				return fail("您已经关注过TA了");
			}
			s.addLink(me.id, "follow", x.id, null);
			return ok("关注成功", null);
		}
		case "member/memberHome": {
			Member x = s.member(r.i("id", 0));
			if (x == null) {
				return fail("用户不存在");
			}
			List<Post> posts = where(s.posts, p -> p.memberId == x.id);
			posts.sort(Comparator.comparingLong((Post p) -> p.createDate).reversed());
			return ok("", m("favorited", s.link(me.id, "follow", x.id) != null, "member", s.full(x, me, false),
					"posts", page(posts, r, 20, p -> s.post(p, me))));
		}
		case "member/search": {
			String k = r.s("keyword");
			if (k == null) {
				return res(0, "请输入要搜索的用户", m("total", 0, "num", 0, "content", new ArrayList<>()));
			}
			return ok("", paged(where(s.members, x -> x != me && (x.name.contains(k) || x.username.contains(k) || x.phone.contains(k))),
					r, 20, s::brief));
		}
		case "member/recommend": {
			boolean experts = "1".equals(r.s("type"));
			return ok("", page(where(s.members, x -> x != me && experts == "specialist".equals(x.type)), r, 20, x -> s.full(x, me, false)));
		}
		case "area/list": {
			Integer parent = r.s("id") == null ? null : r.i("id", 0);
			return ok("", all(where(s.areas, a -> parent == null ? a.parentId == null : parent.equals(a.parentId)),
					a -> m("id", a.id, "name", a.name, "isBase", s.areas.stream().noneMatch(c -> Integer.valueOf(a.id).equals(c.parentId)))));
		}
		case "system/areaSchool/list": {
			List<Node> l = where(s.schools, c -> c.parentId == r.i("id", -1));
			return l.isEmpty() ? res(0, "该地区学校不存在", l) : ok("", all(l, c -> m("id", c.id, "name", c.name)));
		}
		case "system/schoolGrade/list":
			return ok("", all(s.grades, g -> m("id", g.id, "name", g.name)));
		}
		return null;
	}

	private static Object submit(Store s, Req r) {
		String name = r.s("username"), phone = r.s("phone"), password = r.s("password");
		if (name == null || name.length() > 16) {
			return fail("请输入16个字以内的用户名");
		}
		if (phone == null || !phone.matches("1\\d{10}")) {
			return fail("请输入正确的手机号码");
		}
		if (password == null || !password.matches("[0-9a-fA-F]{32}")) {
			return fail("密码格式不正确");
		}
		if (s.byLogin(phone) != null || s.byLogin(name) != null) {
			return fail(s.byLogin(phone) != null ? "此号已经注册，换个号码试试" : "用户名已存在");
		}
		Member x = new Member();
		x.id = s.next++;
		x.username = x.name = name;
		x.phone = phone;
		x.password = password.toLowerCase();
		x.grade = 1;
		x.createDate = x.modifyDate = System.currentTimeMillis();
		x.safeKey = newKey();
		s.members.add(x);
		s.award(x, "register", 20, "register");
		return ok("注册成功", s.full(x, x, false));
	}

	private static Object update(Store s, Member me, Req r) {
		String nick = r.s("nickname"), gender = r.s("gender");
		Node area = node(s.areas, r.s("areaId") == null ? me.areaId : Integer.valueOf(r.i("areaId", -1)));
		Node school = node(s.schools, r.s("areaSchoolId") == null ? null : r.i("areaSchoolId", -1));
		Node grade = node(s.grades, r.s("schoolGradeId") == null ? me.schoolGradeId : Integer.valueOf(r.i("schoolGradeId", -1)));
		if (nick == null || nick.length() > 12) {
			return fail("请输入12个字以内的昵称");
		}
		if (r.s("areaId") != null && (area == null || s.areas.stream().anyMatch(c -> Integer.valueOf(area.id).equals(c.parentId)))) {
			return fail("请选择到区县一级的地区");
		}
		if (r.s("areaSchoolId") != null && (school == null || area == null || school.parentId != area.id)) {
			return fail("所选学校不在该地区");
		}
		if (r.s("schoolGradeId") != null && grade == null) {
			return fail("学段不存在");
		}
		if (!nick.equals(me.name)) {
			me.name = nick;
			s.award(me, "inputNickName", 5, "nickname");
		}
		String g = "男".equals(gender) || "1".equals(gender) ? "1" : "女".equals(gender) || "0".equals(gender) ? "0" : "";
		if (gender != null && !g.equals(me.gender)) {
			me.gender = g;
			if (!g.isEmpty()) {
				s.award(me, "inputSex", 5, "gender");
			}
		}
		if (area != null && !Integer.valueOf(area.id).equals(me.areaId)) {
			me.areaId = area.id;
			me.areaSchoolId = null;
		}
		if (school != null) {
			me.areaSchoolId = school.id;
			s.award(me, "inputSchool", 5, "school");
		}
		if (grade != null) {
			me.schoolGradeId = grade.id;
			s.award(me, "inputSchoolGrade", 5, "grade");
		}
		return ok("保存成功", null);
	}

	private static Map<String, Object> signed(Member me) {
		return m("totalMoney", String.valueOf(me.money), "addMoney", String.valueOf(me.signAdd), "continuationDays", String.valueOf(me.signDays));
	}

	/** The members x follows (or, with following false, those who follow x), newest first. */
	private static List<Member> follows(Store s, int x, boolean following) {
		List<Member> l = new ArrayList<>();
		for (int i = s.links.size() - 1; i >= 0; i--) {
			Link k = s.links.get(i);
			if (k.type.equals("follow") && (following ? k.memberId : k.objectId) == x) {
				l.add(s.member(following ? k.objectId : k.memberId));
			}
		}
		return l;
	}
}
