package gardalor.com.pojo;

/**
 * One cart row. goods_num and isCheck change while the user edits the cart.
 */
public class Order {
	public String cart_id;
	public String buyer_id;
	public String store_id;
	public String store_name;
	public String goods_id;
	public String goods_name;
	public String goods_price;
	public String goods_num;
	public String goods_image_url;
	public String goods_sum;
	public boolean isCheck;

	public Order(String cart_id, String buyer_id, String store_id,
			String store_name, String goods_id, String goods_name,
			String goods_price, String goods_num, String goods_image_url,
			String goods_sum, boolean isCheck) {
		super();
		this.cart_id = cart_id;
		this.buyer_id = buyer_id;
		this.store_id = store_id;
		this.store_name = store_name;
		this.goods_id = goods_id;
		this.goods_name = goods_name;
		this.goods_price = goods_price;
		this.goods_num = goods_num;
		this.goods_image_url = goods_image_url;
		this.goods_sum = goods_sum;
		this.isCheck = isCheck;
	}
	public String getCart_id() {
		return cart_id;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public String getGoods_price() {
		return goods_price;
	}
	public String getGoods_num() {
		return goods_num;
	}
	public String getGoods_image_url() {
		return goods_image_url;
	}
	public String getGoods_sum() {
		return goods_sum;
	}
	public boolean getIsCheck() {
		return isCheck;
	}
}
