package gardalor.com.pojo;

import java.io.Serializable;

/**
 * One goods line of an order being confirmed.
 */
public class OrderGoods implements Serializable {
	public String goods_num;
	public String goods_id;
	public String goods_commonid;
	public String gc_id;
	public String store_id;
	public String goods_name;
	public String goods_price;
	public String store_name;
	public String goods_total;
	public String goods_image_url;
	public String goods_freight;

	public OrderGoods(String goods_num, String goods_id, String goods_commonid,
			String gc_id, String store_id, String goods_name,
			String goods_price, String store_name, String goods_total,
			String goods_image_url, String goods_freight) {
		super();
		this.goods_num = goods_num;
		this.goods_id = goods_id;
		this.goods_commonid = goods_commonid;
		this.gc_id = gc_id;
		this.store_id = store_id;
		this.goods_name = goods_name;
		this.goods_price = goods_price;
		this.store_name = store_name;
		this.goods_total = goods_total;
		this.goods_image_url = goods_image_url;
		this.goods_freight = goods_freight;
	}
	public String getGoods_num() {
		return goods_num;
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
	public String getGoods_freight() {
		return goods_freight;
	}
}
