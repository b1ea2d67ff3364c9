package app.model;

public class Member {

    public int userId;
    public String name,imageUrl,role;
    public Boolean isAdmin;

    public Member(int userId,String name, Boolean isAdmin,String imageUrl) {
        this.userId = userId;
        this.name = name;
        this.isAdmin = isAdmin;
        this.imageUrl = imageUrl;
    }

    public Member(int userId,String name, String imageUrl, String role) {
        this.userId = userId;
        this.name = name;
        this.imageUrl = imageUrl;
        this.role = role;
    }

}
