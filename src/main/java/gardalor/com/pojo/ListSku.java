package gardalor.com.pojo;

/**
 * One goods row of a list (home feed, guess you like, promotion and carousel lists).
 */
public class ListSku {
	public String id;
	public String name;
	public String photoUrl;
	public String buyNum;
	public String price;

	public ListSku(String id, String name, String photoUrl, String buyNum,
			String price) {
		super();
		this.id = id;
		this.name = name;
		this.photoUrl = photoUrl;
		this.buyNum = buyNum;
		this.price = price;
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public String getBuyNum() {
		return buyNum;
	}
	public String getPrice() {
		return price;
	}
}
