/*
 * Record for one feed post, with ids, counts and time all kept as strings. Only userImageId has an
 * empty-string default, and the constructor overwrites it; liked is unboxed, so it must not be
 * null.
 */
package app.model;

public class Post {

    public String postText,userTitle,userId,id,likeCount,postTime,commentCount,userImageId = "" ,username;
    public boolean liked;

    public Post(String id, String userId, String postText, String userTitle, String likeCount, Boolean liked,String postTime,String commentCount,String userImageId,String username) {


        this.postText = postText;
        this.userTitle = userTitle;
        this.liked = liked;
        this.userId = userId;
        this.id = id;
        this.likeCount = likeCount;
        this.postTime = postTime;
        this.commentCount = commentCount;
        this.userImageId = userImageId;
        this.username = username;
    }

}
