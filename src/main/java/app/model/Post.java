package app.model;

public class Post {

    public String imageHash,postDate,postTitle,authorName,content,authorId,authorAvatar,text = "" ,postId;
    public boolean pinned;

    public Post(String authorName, String postTitle, String imgHash, String postDate, String content, Boolean pinned,String authorId,String authorAvatar,String text,String postId) {


        this.imageHash = imgHash;
        this.postDate = postDate;
        this.pinned = pinned;
        this.postTitle = postTitle;
        this.authorName = authorName;
        this.content = content;
        this.authorId = authorId;
        this.authorAvatar = authorAvatar;
        this.text = text;
        this.postId = postId;
    }

}
