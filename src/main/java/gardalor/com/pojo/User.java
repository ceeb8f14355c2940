package gardalor.com.pojo;

/**
 * The user who logged in, as the login answer gives it.
 */
public class User {
	public String member_id;
	public String member_name;
	public String member_passwd;
	public String member_email;
	public String avator;

	public User(String member_id, String member_name, String member_passwd,
			String member_email, String avator) {
		super();
		this.member_id = member_id;
		this.member_name = member_name;
		this.member_passwd = member_passwd;
		this.member_email = member_email;
		this.avator = avator;
	}
}
