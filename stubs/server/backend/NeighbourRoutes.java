/*
 * Part of the backend stand-in (see Backend): the neighbours' circle. Boards, posts (table "posts",
 * also read by the Home tab's preview), comments, likes, favourites (tables "space*"), community news
 * and the messages that comments and likes make for a post's owner or the replied-to user (the read
 * flag kept on the comment or like).
 */
package backend;

import static backend.Backend.error;
import static backend.Backend.find;
import static backend.Backend.map;
import static backend.Backend.now;
import static backend.Backend.table;
import static backend.Backend.where;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class NeighbourRoutes {
    static final int PAGE = 5;

    /** A route of a signed-in member (m, found by the request's custId or session). */
    interface MemberRoute {
        Object answer(Req q, Map<String, Object> m, String custId) throws Exception;
    }

    private NeighbourRoutes() {
    }

    public static void register() {
        on("/space/mainPage.jhtml", (q, m, me) -> {
            Map<String, Object> u = user(me);
            List<Map<String, Object>> boards = new ArrayList<>();
            boards.add(tab("全部", "0", "true", "false", "false"));
            boards.add(tab("最热", "0", "false", "false", "true"));
            boards.add(tab("资讯", "0", "false", "true", "false"));
            for (Map<String, Object> b : where("spaceBoards", "communityId", community(q, m))) {
                boards.add(tab(b.get("boardName"), b.get("boardId"), "false", "false", "false"));
            }
            return ok("user", map("userId", u.get("userId"), "userName", u.get("userName"),
                    "userNickname", u.get("userNickName"), "houseId", m.get("houseId"), "userPhoto", u.get("userPhoto")),
                    "disabledSpace", String.valueOf(boards.size() > 3), "boards", boards,
                    "news", tab("资讯", "0", "false", "true", "false"));
        });
        on("/space/slideList.jhtml", (q, m, me) -> {
            Object comm = community(q, m);
            if ("true".equals(q.p("ifNew"))) {
                List<Map<String, Object>> news = where("spaceNews", "communityId", comm);
                int page = q.p("pageNum").matches("[1-9]\\d*") ? Integer.parseInt(q.p("pageNum")) : 1;
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> n : news.subList(Math.min((page - 1) * PAGE, news.size()),
                        Math.min(page * PAGE, news.size()))) {
                    out.add(map("title", n.get("title"), "source", n.get("source"), "class", n.get("class"),
                            "href", n.get("href"), "newsIsCollect", collect(me, "href", n.get("href")) != null));
                }
                return ok("newCount", unread(me), "pages", (news.size() + PAGE - 1) / PAGE, "newsList", out,
                        "postsList", new ArrayList<>());
            }
            List<Map<String, Object>> posts = newest(where("posts", "communityId", comm), "postsCreateDate");
            if ("true".equals(q.p("ifHot"))) {
                posts.sort(Comparator.comparingLong(p -> -num(p.get("postsViews")) - 10 * num(p.get("postsSupportCount"))));
            } else if (!"true".equals(q.p("ifAll"))) {
                posts.removeIf(p -> !String.valueOf(p.get("boardId")).equals(q.p("boardId")));
            }
            return ok("newCount", unread(me), "pages", 1, "newsList", new ArrayList<>(),
                    "postsList", postsJson(after(posts, "postsId", q.p("lastId"), PAGE), me));
        });
        on("/space/getBroads.jhtml", (q, m, me) -> {
            List<Map<String, Object>> boards = new ArrayList<>();
            for (Map<String, Object> b : where("spaceBoards", "communityId", community(q, m))) {
                boards.add(map("boardName", b.get("boardName"), "boardId", b.get("boardId")));
            }
            return ok("boards", boards);
        });
        on("/space/savePosts.jhtml", (q, m, me) -> {
            String content = q.p("content").trim();
            if (content.isEmpty() && q.p("uri").isEmpty()) {
                return error("帖子内容不能为空");
            }
            Object comm = community(q, m);
            List<Map<String, Object>> boards = where("spaceBoards", "communityId", comm);
            Map<String, Object> board = find("spaceBoards", "boardId", q.p("boardId"));
            board = boards.contains(board) ? board : boards.get(0);
            List<Map<String, Object>> acc = new ArrayList<>();
            for (String uri : q.p("uri").split(",")) {
                if (!uri.trim().isEmpty()) {
                    acc.add(map("accessoryId", "A" + Backend.newId(), "accessoryUri", uri.trim()));
                }
            }
            Map<String, Object> p = map("postsId", "N" + Backend.newId(), "boardId", board.get("boardId"),
                    "boardName", board.get("boardName"), "postsTitle", content.substring(0, Math.min(20, content.length())),
                    "postsContent", content, "postsCreateDate", now(), "postsTop", "", "postsViews", 0L,
                    "postsSupportCount", 0L, "postsCommentCount", 0L, "accessorys", acc,
                    "houseId", q.p("houseId").isEmpty() ? m.get("houseId") : q.p("houseId"), "communityId", comm);
            p.putAll(user(me));
            table("posts").add(p);
            return ok("content", "发帖成功");
        });
        on("/space/postsDetails.jhtml", (q, m, me) -> {
            Map<String, Object> p = find("posts", "postsId", q.p("postsId"));
            if (p == null) {
                return error("该帖子已被删除");
            }
            if ("0".equals(q.p("lastId"))) {
                p.put("postsViews", num(p.get("postsViews")) + 1);
            }
            List<Map<String, Object>> comments = new ArrayList<>();
            List<Map<String, Object>> all = newest(where("spaceComments", "postsId", p.get("postsId")), "commentDate");
            for (Map<String, Object> c : after(all, "Id", q.p("lastId"), 10)) {
                Map<String, Object> to = user(c.get("toCustId"));
                Map<String, Object> j = map("Id", c.get("Id"), "content", c.get("content"), "type", c.get("type"),
                        "commentDate", c.get("commentDate"), "toUsercustId", c.get("toCustId"), "toUserId", to.get("userId"),
                        "toUserNickName", to.get("userNickName"), "toUserName", to.get("userName"),
                        "toUserPhoto", to.get("userPhoto"));
                j.putAll(user(c.get("custId")));
                comments.add(j);
            }
            Map<String, Object> out = postsJson(Collections.singletonList(p), me).get(0);
            out.putAll(likers(p));
            out.putAll(ok("postsComments", comments));
            return out;
        });
        on("/space/support.jhtml", (q, m, me) -> like(q.p("postsId"), me));
        on("/space/supportPage.jhtml", (q, m, me) -> {
            Map<String, Object> out = like(q.p("postsId"), me);
            Map<String, Object> p = find("posts", "postsId", q.p("postsId"));
            if (p != null) {
                out.putAll(likers(p));
                out.put("postsIsSupports", liked(p, me));
            }
            return out;
        });
        on("/space/collect.jhtml", (q, m, me) -> "true".equals(q.p("ifNews"))
                ? keep(me, "href", q.p("href"), q.p("title")) : keep(me, "postsId", q.p("postsId"), ""));
        on("/space/collectPage.jhtml", (q, m, me) -> {
            Map<String, Object> out = keep(me, "postsId", q.p("postsId"), "");
            out.put("postsIsCollect", collect(me, "postsId", q.p("postsId")) != null);
            return out;
        });
        on("/space/CommentPage.jhtml", (q, m, me) -> {
            Map<String, Object> p = find("posts", "postsId", q.p("postsId"));
            boolean reply = "toComment".equals(q.p("type"));
            Map<String, Object> to = reply ? find("spaceComments", "Id", q.p("commentId")) : null;
            if (p == null || reply && to == null) {
                return error(p == null ? "该帖子已被删除" : "该评论已被删除");
            }
            if (q.p("content").trim().isEmpty()) {
                return error("评论内容不能为空");
            }
            table("spaceComments").add(map("Id", "NC" + Backend.newId(), "postsId", p.get("postsId"), "custId", me,
                    "toCustId", reply ? to.get("custId") : p.get("usercustId"), "type", reply ? "toComment" : "toTopic",
                    "content", q.p("content").trim(), "commentDate", now(), "read", false));
            counts(p);
            return ok("content", "评论成功");
        });
        on("/space/deleteComment.jhtml", (q, m, me) -> {
            Map<String, Object> c = find("spaceComments", "Id", q.p("commentId"));
            if (c == null || !me.equals(c.get("custId"))) {
                return error(c == null ? "该评论已被删除" : "只能删除自己的评论");
            }
            table("spaceComments").remove(c);
            counts(find("posts", "postsId", c.get("postsId")));
            return ok("content", "删除成功");
        });
        on("/space/deletePost.jhtml", (q, m, me) -> {
            Map<String, Object> p = find("posts", "postsId", q.p("postsId"));
            if (p == null || !me.equals(p.get("usercustId"))) {
                return error(p == null ? "该帖子已被删除" : "只能删除自己的帖子");
            }
            for (String t : new String[] {"posts", "spaceComments", "spaceSupports", "spaceCollects"}) {
                table(t).removeIf(r -> p.get("postsId").equals(r.get("postsId")));
            }
            return ok("content", "删除成功");
        });
        on("/space/personList.jhtml", (q, m, me) -> {
            Map<String, Object> u = user(q.p("toUserCudtId"));
            if (u.get("userId") == null) {
                return error("该用户不存在");
            }
            List<Map<String, Object>> posts = newest(where("posts", "usercustId", q.p("toUserCudtId")), "postsCreateDate");
            long views = 0;
            for (Map<String, Object> p : posts) {
                views += num(p.get("postsViews"));
            }
            return ok("viewUser", map("userNickName", u.get("userNickName"), "userPhoto", u.get("userPhoto")),
                    "allPostsNum", posts.size(), "allViewsNum", views,
                    "postsList", postsJson(after(posts, "postsId", q.p("lastId"), PAGE), me));
        });
        on("/space/news.jhtml", (q, m, me) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : messages(me)) {
                if (!Boolean.TRUE.equals(r.put("read", true))) {
                    out.add(message(r));
                }
            }
            return ok("pages", 1, "comments", out);
        });
        on("/space/myAllMeg.jhtml", (q, m, me) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : after(messages(me), "Id", q.p("lastId"), 10)) {
                out.add(message(r));
            }
            return ok("comments", out);
        });
        on("/userCollected/list.jhtml", (q, m, me) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            List<Map<String, Object>> all = newest(where("spaceCollects", "custId", me), "createDate");
            for (Map<String, Object> c : after(all, "id", q.p("lastId"), 10)) {
                Map<String, Object> p = find("posts", "postsId", c.get("postsId"));
                if ("news".equals(c.get("type"))) {
                    out.add(map("id", c.get("id"), "type", "news", "title", c.get("title"), "href", c.get("href"),
                            "createDate", c.get("createDate"), "postsId", "", "postContent", "", "ifImg", "false",
                            "postsImg", "", "userId", "", "userNickName", "", "usercustId", ""));
                } else if (p != null) {
                    out.add(map("id", c.get("id"), "type", "posts", "title", p.get("postsTitle"), "href", "",
                            "createDate", c.get("createDate"), "postsId", p.get("postsId"), "postContent", p.get("postsContent"),
                            "ifImg", String.valueOf(!image(p).isEmpty()), "postsImg", image(p), "userId", p.get("userId"),
                            "userNickName", p.get("userNickName"), "usercustId", p.get("usercustId")));
                }
            }
            return ok("list", out);
        });
    }

    /** Registers a member's route; it runs under the state's lock, as the areas' writes share tables. */
    private static void on(String path, MemberRoute route) {
        Backend.on(path, q -> {
            synchronized (Backend.class) {
                Map<String, Object> m = Backend.member(q);
                return m == null ? error("请重新登录") : route.answer(q, m, String.valueOf(m.get("synCustid")));
            }
        });
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> out = map("type", "success", "content", "");
        out.putAll(map(kv));
        return out;
    }

    private static Map<String, Object> tab(Object name, Object id, String all, String isNew, String hot) {
        return map("boardName", name, "boardId", id, "ifAll", all, "ifNew", isNew, "ifHot", hot);
    }

    /** The community of the request's house, or of the member's own house. */
    private static Object community(Req q, Map<String, Object> m) {
        Map<String, Object> h = find("houses", "id", q.p("houseId").isEmpty() ? m.get("houseId") : q.p("houseId"));
        return h == null ? null : h.get("communityId");
    }

    /** A user of the circle by custId: a member, or a neighbour of the seed ("spaceUsers"); userId null if none. */
    static Map<String, Object> user(Object custId) {
        Map<String, Object> m = find("members", "synCustid", custId);
        Map<String, Object> s = m != null ? null : find("spaceUsers", "usercustId", custId);
        if (s != null || m == null) {
            return map("userId", s == null ? null : s.get("userId"), "userName", s == null ? "" : s.get("userName"),
                    "userNickName", s == null ? "" : s.get("userNickName"), "userPhoto", s == null ? "" : s.get("userPhoto"),
                    "usercustId", custId);
        }
        String nick = String.valueOf(m.getOrDefault("nickName", ""));
        return map("userId", m.get("id"), "userName", m.get("name"), "userNickName", nick.isEmpty() ? m.get("name") : nick,
                "userPhoto", m.getOrDefault("photoPath", ""), "usercustId", custId);
    }

    /** Posts as the lists read them, with whether this user liked and kept each. */
    private static List<Map<String, Object>> postsJson(List<Map<String, Object>> posts, String me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : posts) {
            Map<String, Object> j = map("postsIsCollect", collect(me, "postsId", p.get("postsId")) != null,
                    "postsIsSupports", liked(p, me));
            j.putAll(p);
            out.add(j);
        }
        return out;
    }

    /** The like count and the likers' names, oldest first. */
    private static Map<String, Object> likers(Map<String, Object> p) {
        List<Map<String, Object>> likes = newest(where("spaceSupports", "postsId", p.get("postsId")), "commentDate");
        Collections.reverse(likes);
        List<Map<String, Object>> names = new ArrayList<>();
        for (Map<String, Object> s : likes) {
            names.add(map("userNickName", user(s.get("custId")).get("userNickName")));
        }
        return map("postsSupportCount", num(p.get("postsSupportCount")), "postsSupports", names);
    }

    private static boolean liked(Map<String, Object> p, String me) {
        for (Map<String, Object> s : where("spaceSupports", "postsId", p.get("postsId"))) {
            if (me.equals(s.get("custId"))) {
                return true;
            }
        }
        return false;
    }

    /** Likes a post, or takes the like back. */
    private static Map<String, Object> like(String postsId, String me) {
        Map<String, Object> p = find("posts", "postsId", postsId);
        if (p == null) {
            return error("该帖子已被删除");
        }
        boolean had = liked(p, me);
        if (had) {
            table("spaceSupports").removeIf(s -> postsId.equals(s.get("postsId")) && me.equals(s.get("custId")));
        } else {
            table("spaceSupports").add(map("Id", "NS" + Backend.newId(), "postsId", postsId, "custId", me,
                    "commentDate", now(), "read", false));
        }
        counts(p);
        return ok("content", had ? "已取消点赞" : "点赞成功");
    }

    private static Map<String, Object> collect(String me, String field, Object value) {
        for (Map<String, Object> c : where("spaceCollects", "custId", me)) {
            if (String.valueOf(value).equals(String.valueOf(c.get(field)))) {
                return c;
            }
        }
        return null;
    }

    /** Adds a post (field postsId) or a news item (field href) to the favourites, or takes it out. */
    private static Map<String, Object> keep(String me, String field, String value, String title) {
        if ("href".equals(field) ? value.isEmpty() : find("posts", "postsId", value) == null) {
            return error("href".equals(field) ? "资讯不存在" : "该帖子已被删除");
        }
        Map<String, Object> c = collect(me, field, value);
        if (c != null) {
            table("spaceCollects").remove(c);
            return ok("content", "已取消收藏");
        }
        table("spaceCollects").add(map("id", "NF" + Backend.newId(), "custId", me,
                "type", "href".equals(field) ? "news" : "posts", field, value, "title", title, "createDate", now()));
        return ok("content", "收藏成功");
    }

    private static void counts(Map<String, Object> p) {
        if (p != null) {
            p.put("postsCommentCount", (long) where("spaceComments", "postsId", p.get("postsId")).size());
            p.put("postsSupportCount", (long) where("spaceSupports", "postsId", p.get("postsId")).size());
        }
    }

    /** The comments and likes made for a user (on their posts, or replies to them), newest first. */
    private static List<Map<String, Object>> messages(String me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : table("spaceComments")) {
            if (me.equals(c.get("toCustId")) && !me.equals(c.get("custId"))) {
                out.add(c);
            }
        }
        for (Map<String, Object> s : table("spaceSupports")) {
            Map<String, Object> p = find("posts", "postsId", s.get("postsId"));
            if (p != null && me.equals(p.get("usercustId")) && !me.equals(s.get("custId"))) {
                out.add(s);
            }
        }
        return newest(out, "commentDate");
    }

    private static int unread(String me) {
        int n = 0;
        for (Map<String, Object> r : messages(me)) {
            n += Boolean.TRUE.equals(r.get("read")) ? 0 : 1;
        }
        return n;
    }

    /** A comment or like as the message lists read it: who, to whom, and the post it is on. */
    private static Map<String, Object> message(Map<String, Object> r) {
        Map<String, Object> p = find("posts", "postsId", r.get("postsId"));
        boolean comment = r.containsKey("toCustId");
        Map<String, Object> to = user(comment ? r.get("toCustId") : p.get("usercustId"));
        Map<String, Object> out = map("Id", r.get("Id"), "newsType", comment ? "comments" : "supports",
                "content", r.getOrDefault("content", ""), "commentDate", r.get("commentDate"),
                "toUsercustId", to.get("usercustId"), "toUserId", to.get("userId"), "toUserNickName", to.get("userNickName"),
                "toUserName", to.get("userName"), "toUserPhoto", to.get("userPhoto"), "ifImg", !image(p).isEmpty(),
                "postsContent", p.get("postsContent"), "postsImg", image(p), "postsId", p.get("postsId"));
        out.putAll(user(r.get("custId")));
        return out;
    }

    /** A post's first image, or "". */
    private static String image(Map<String, Object> p) {
        List<?> acc = (List<?>) p.get("accessorys");
        return acc.isEmpty() ? "" : String.valueOf(((Map<?, ?>) acc.get(0)).get("accessoryUri"));
    }

    /** The records newest first by a date field; the later-added first among equal dates. */
    private static List<Map<String, Object>> newest(List<Map<String, Object>> rows, String dateField) {
        List<Map<String, Object>> out = new ArrayList<>(rows);
        Collections.reverse(out);
        out.sort((a, b) -> String.valueOf(b.get(dateField)).compareTo(String.valueOf(a.get(dateField))));
        return out;
    }

    /** One page of rows: those after the row whose key is lastId (from the start when none is). */
    private static List<Map<String, Object>> after(List<Map<String, Object>> rows, String key, String lastId, int size) {
        int from = 0;
        for (int i = 0; i < rows.size(); i++) {
            from = String.valueOf(rows.get(i).get(key)).equals(lastId) ? i + 1 : from;
        }
        return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
    }

    private static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : Long.parseLong("0" + String.valueOf(o).replaceAll("\\D", ""));
    }
}
