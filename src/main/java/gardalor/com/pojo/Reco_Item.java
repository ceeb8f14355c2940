package gardalor.com.pojo;

/**
 * One recommended goods of the details page grid.
 */
public class Reco_Item {
	public String goods_id;
	public String goods_name;
	public String goods_price;
	public String goods_image_url;

	public Reco_Item(String goods_id, String goods_name, String goods_price,
			String goods_image_url) {
		super();
		this.goods_id = goods_id;
		this.goods_name = goods_name;
		this.goods_price = goods_price;
		this.goods_image_url = goods_image_url;
	}
	public String getGoods_id() {
		return goods_id;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public String getGoods_price() {
		return goods_price;
	}
	public String getGoods_image_url() {
		return goods_image_url;
	}
}
