// Stand-in for the app's backend (the real one can't be had here): news and social feeds,
// search, post likes, and comments with replies, reactions and reports.
package standin;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import standin.Model.Ad;
import standin.Model.Comment;
import standin.Model.News;
import standin.Model.Post;
import standin.Model.Reason;
import standin.Model.User;
import standin.Request.ApiException;

final class FeedApi extends Endpoints {
    private static final int MAX_COMMENT_LENGTH = 280;

    FeedApi(Store store) {
        super(store);
    }

    @Override
    void register(Map<String, Handler> routes) {
        routes.put("GET /user/getNewsFeed", this::newsFeed);
        routes.put("GET /user/getSocialFeed", this::socialFeed);
        routes.put("GET /user/searchNewsAndSocial", this::search);
        routes.put("POST /user/likePost", this::likePost);
        routes.put("GET /user/getSocialFeedById", this::postWithComments);
        routes.put("GET /user/replyList", this::replies);
        routes.put("GET /user/reasons", this::reasons);
        routes.put("POST /user/comment", this::comment);
        routes.put("POST /user/replyToComment", this::reply);
        routes.put("POST /user/editComment", this::editComment);
        routes.put("POST /user/deleteComment", this::deleteComment);
        routes.put("POST /user/likeComment", this::likeComment);
        routes.put("POST /user/reportComment", this::reportComment);
    }

    private List<News> newestNews() {
        List<News> news = new ArrayList<>(store.seed.news);
        news.sort(Comparator.comparingInt(n -> n.minutesAgo));
        return news;
    }

    private List<Post> newestPosts() {
        List<Post> posts = new ArrayList<>(store.posts.values());
        posts.sort(Comparator.comparingInt(p -> p.minutesAgo));
        return posts;
    }

    private JsonObject newsFeed(Request request) {
        Views views = views(request);
        List<News> news = newestNews();
        List<JsonObject> feed = new ArrayList<>();
        page(news, request).forEach(n -> feed.add(views.news(n)));
        return ok("News feed", Json.obj("feed", feed, "count", news.size()));
    }

    /** Social posts, newest first; the first page also carries the pinned news and the active ads. */
    private JsonObject socialFeed(Request request) {
        Views views = views(request);
        List<Post> posts = newestPosts();
        List<JsonObject> feed = new ArrayList<>();
        page(posts, request).forEach(p -> feed.add(views.post(p)));
        List<JsonObject> pinned = new ArrayList<>();
        if (request.intParam("skip", 0) == 0) {
            newestNews().stream().filter(n -> n.pinned).forEach(n -> pinned.add(views.pinnedNews(n)));
        }
        List<JsonObject> ads = new ArrayList<>();
        for (Ad ad : store.seed.ads) {
            if (ad.active) {
                ads.add(views.ad(ad));
            }
        }
        return ok("Social feed", Json.obj("count", posts.size(), "socialFeed", feed, "newsFeed", pinned, "Advt", ads));
    }

    /**
     * types NEWS searches the titles of the news, SOCIAL those of the social posts; like the feeds,
     * one page (skip, limit: 20 when not given), so an empty title gives the feed's first page.
     */
    private JsonObject search(Request request) {
        String types = request.required("types").toUpperCase();
        String title = request.field("title") == null ? "" : request.field("title").trim();
        Views views = views(request);
        List<JsonObject> found = new ArrayList<>();
        if (types.equals("NEWS")) {
            newestNews().stream().filter(n -> contains(n.title, title)).forEach(n -> found.add(views.news(n)));
        } else if (types.equals("SOCIAL")) {
            newestPosts().stream().filter(p -> contains(p.title, title)).forEach(p -> found.add(views.post(p)));
        } else {
            throw new ApiException(400, "types must be NEWS or SOCIAL");
        }
        return ok(found.size() + " results", page(found, request));
    }

    /** Likes a post, or takes the like back. */
    private JsonObject likePost(Request request) {
        User user = member(request, "Please sign in to like posts");
        Post post = post(request.required("postId"));
        boolean liked = Store.toggle(post.likedBy, user.id);
        JsonObject view = views(request).post(post);
        return ok(liked ? "Post liked" : "Like removed", Json.obj("feedSocial", view,
                "isAlreadyLiked", liked, "count", view.get("likesCount")));
    }

    /**
     * A post with one page of its comments, sorted by filter (TOP_COMMENTS, RECENT_COMMENTS);
     * with a commentId, only that comment (or the comment a reply belongs to).
     */
    private JsonObject postWithComments(Request request) {
        Post post = post(request.required("postId"));
        String filter = request.field("filter");
        if (filter == null || filter.isBlank()) {
            filter = "TOP_COMMENTS";
        }
        if (!filter.equals("TOP_COMMENTS") && !filter.equals("RECENT_COMMENTS")) {
            throw new ApiException(400, "filter must be TOP_COMMENTS or RECENT_COMMENTS");
        }
        Views views = views(request);
        List<Comment> top = store.commentsOf(post.id, null);
        List<Comment> shown;
        String commentId = request.field("commentId");
        if (commentId != null && !commentId.isBlank()) {
            Comment comment = comment(commentId);
            if (!comment.post.equals(post.id)) {
                throw new ApiException(404, "This comment is not on this post");
            }
            if (comment.replyTo != null) {
                comment = comment(comment.replyTo);
            }
            shown = page(List.of(comment), request);
        } else {
            top.sort(Views.commentOrder(filter));
            shown = page(top, request);
        }
        List<JsonObject> comments = new ArrayList<>();
        shown.forEach(c -> comments.add(views.comment(c)));
        return ok("Post", Json.obj("feedSocial", views.post(post), "comments", comments, "count", top.size()));
    }

    /** Replies to a comment, oldest first. */
    private JsonObject replies(Request request) {
        Comment parent = comment(request.required("commentId"));
        List<Comment> replies = store.commentsOf(parent.post, parent.id);
        replies.sort(Comparator.comparingLong(c -> c.createdMillis));
        Views views = views(request);
        List<JsonObject> list = new ArrayList<>();
        page(replies, request).forEach(c -> list.add(views.comment(c)));
        return ok("Replies", Json.obj("replies", list, "count", replies.size(), "commentId", parent.id));
    }

    private JsonObject reasons(Request request) {
        Views views = views(request);
        String language = request.field("languageCode");
        List<JsonObject> reasons = new ArrayList<>();
        for (Reason reason : store.seed.reportReasons) {
            reasons.add(Json.obj("_id", reason.id, "reason", Json.obj("_id", reason.id,
                    "reasonName", views.text(reason.names), "languageCode", language)));
        }
        return ok("Report reasons", Json.obj("reasons", reasons));
    }

    private JsonObject comment(Request request) {
        User user = member(request, "Please sign in to comment");
        JsonObject body = request.body();
        Post post = post(Json.string(body, "postId"));
        Comment comment = newComment(user, post, null, Json.string(body, "comment"));
        return ok("Comment posted", Json.obj("addComment", views(request).comment(comment)));
    }

    /** A reply always hangs under a comment on the post; a reply to a reply goes under its comment. */
    private JsonObject reply(Request request) {
        User user = member(request, "Please sign in to reply");
        JsonObject body = request.body();
        Comment parent = comment(Json.string(body, "commentId"));
        if (parent.replyTo != null) {
            parent = comment(parent.replyTo);
        }
        Comment reply = newComment(user, post(parent.post), parent.id, Json.string(body, "comment"));
        return ok("Reply posted", Json.obj("reply", views(request).comment(reply)));
    }

    private JsonObject editComment(Request request) {
        User user = member(request, "Please sign in to edit comments");
        JsonObject body = request.body();
        Comment comment = ownComment(user, Json.string(body, "commentId"), "edit");
        comment.text = checkedText(Json.string(body, "comment"));
        comment.updatedMillis = store.now();
        return ok("Comment updated", Json.obj("update", views(request).comment(comment)));
    }

    /** Deletes a comment with its replies. */
    private JsonObject deleteComment(Request request) {
        User user = member(request, "Please sign in to delete comments");
        Comment comment = ownComment(user, Json.string(request.body(), "commentId"), "delete");
        JsonObject view = views(request).comment(comment);
        store.comments.values().removeIf(c -> c == comment || comment.id.equals(c.replyTo));
        return ok("Comment deleted", Json.obj("deleteComments", view));
    }

    /** LIKE or DISLIKE; the two exclude each other, and repeating one takes it back. */
    private JsonObject likeComment(Request request) {
        User user = member(request, "Please sign in to react to comments");
        Comment comment = comment(request.required("commentId"));
        String type = request.required("type").toUpperCase();
        if (type.equals("LIKE")) {
            comment.dislikes.remove(user.id);
            Store.toggle(comment.likes, user.id);
        } else if (type.equals("DISLIKE")) {
            comment.likes.remove(user.id);
            Store.toggle(comment.dislikes, user.id);
        } else {
            throw new ApiException(400, "type must be LIKE or DISLIKE");
        }
        return ok("Reaction saved", Json.obj("update", views(request).comment(comment)));
    }

    private JsonObject reportComment(Request request) {
        User user = member(request, "Please sign in to report comments");
        Comment comment = comment(request.required("commentId"));
        String reasonId = request.required("reportReason");
        if (store.seed.reportReasons.stream().noneMatch(r -> r.id.equals(reasonId))) {
            throw new ApiException(400, "Unknown report reason " + reasonId);
        }
        if (comment.user.equals(user.id)) {
            throw new ApiException(400, "You can't report your own comment");
        }
        if (comment.reports.containsKey(user.id)) {
            throw new ApiException(400, "You have already reported this comment");
        }
        comment.reports.put(user.id, reasonId);
        return ok("Thanks, the comment has been reported", Json.obj("commentId", comment.id));
    }

    // ---- helpers

    private Post post(String id) {
        if (id == null || id.isBlank()) {
            throw new ApiException(400, "postId is required");
        }
        Post post = store.posts.get(id);
        if (post == null) {
            throw new ApiException(404, "Post not found");
        }
        return post;
    }

    private Comment comment(String id) {
        if (id == null || id.isBlank()) {
            throw new ApiException(400, "commentId is required");
        }
        Comment comment = store.comments.get(id);
        if (comment == null) {
            throw new ApiException(404, "Comment not found");
        }
        return comment;
    }

    private Comment ownComment(User user, String id, String action) {
        Comment comment = comment(id);
        if (!comment.user.equals(user.id)) {
            throw new ApiException(400, "You can only " + action + " your own comments");
        }
        return comment;
    }

    private Comment newComment(User user, Post post, String replyTo, String text) {
        if (!post.canComment) {
            throw new ApiException(400, "Comments are turned off for this post");
        }
        Comment comment = new Comment();
        comment.text = checkedText(text);
        comment.id = store.newId("comment");
        comment.post = post.id;
        comment.user = user.id;
        comment.replyTo = replyTo;
        comment.createdMillis = store.now();
        comment.updatedMillis = comment.createdMillis;
        store.comments.put(comment.id, comment);
        return comment;
    }

    private static String checkedText(String text) {
        if (text == null || text.isBlank()) {
            throw new ApiException(400, "comment is required");
        }
        if (text.trim().length() > MAX_COMMENT_LENGTH) {
            throw new ApiException(400, "A comment can have at most " + MAX_COMMENT_LENGTH + " characters");
        }
        return text.trim();
    }
}
