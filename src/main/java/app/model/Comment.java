/*
 * Holds one comment as public fields that the constructor fills once, and stores position as
 * given.
 */
package app.model;

public class Comment {

    public String commentId, authorId, text, userTitle, authorName, username, avatar, commentTime, replyToId, replyToTitle, replyToText;
    public int position;

    public Comment(String commentId, String authorId, String text, String userTitle, String username, String avatar, String commentTime,
                   String replyToId, String replyToTitle, String replyToText, int position) {
        this.commentId = commentId;
        this.authorId = authorId;
        this.text = text;
        this.userTitle = userTitle;
        // authorName gets the userTitle argument, because the constructor has no separate name
        // parameter, so the two fields start equal.
        this.authorName = userTitle;
        this.username = username;
        this.avatar = avatar;
        this.commentTime = commentTime;
        this.replyToId = replyToId;
        this.replyToTitle = replyToTitle;
        this.replyToText = replyToText;
        this.position = position;
    }
}
