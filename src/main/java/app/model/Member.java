/*
 * Plain record for one user. The two constructors fill different fields: the first sets isFollowed
 * and leaves username null, and the second sets username and leaves isFollowed null.
 */
package app.model;

public class Member {

    public int userId;
    public String name,imageId,username;
    public Boolean isFollowed;

    public Member(int userId,String name, Boolean isFollowed,String imageId) {
        this.userId = userId;
        this.name = name;
        this.isFollowed = isFollowed;
        this.imageId = imageId;
    }

    public Member(int userId,String name, String imageId, String username) {
        this.userId = userId;
        this.name = name;
        this.imageId = imageId;
        this.username = username;
    }

}
