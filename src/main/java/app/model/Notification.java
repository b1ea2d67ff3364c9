/*
 * Public-field record for one notification, built by one of three constructors that each fill a
 * different subset of fields. Fields a constructor skips keep Java defaults: 0 for ints and null
 * for strings. isNew is taken as a Boolean and unboxed into a primitive boolean, so callers must
 * pass a non-null value.
 */
package app.model;

public class Notification {


    public int notifType,userId,postId,commentId;
    public String userTitle,imgHash,userName,date;
    public boolean isNew;

    public Notification(int notifType, int userId, String userTitle, int postId, int commentId, String imgHash, String userName,String date,Boolean isNew) {
        this.notifType = notifType;
        this.userId = userId;
        this.userTitle = userTitle;
        this.postId = postId;
        this.commentId = commentId;
        this.imgHash = imgHash;
        this.userName = userName;
        this.date = date;
        this.isNew = isNew;
    }


    public Notification( int notifType,int postId,String date, Boolean isNew) {
        this.notifType = notifType;
        this.postId = postId;
        this.date = date;
        this.isNew = isNew;
    }

    public Notification(int notifType,int userId,String userTitle,String imgHash,String date, Boolean isNew) {
        this.notifType = notifType;
        this.userId = userId;
        this.userTitle = userTitle;
        this.imgHash = imgHash;
        this.date = date;
        this.isNew = isNew;

    }

}
