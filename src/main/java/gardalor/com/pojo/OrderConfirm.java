/*
 * Groups an address, the goods lines and a total in one Serializable object. Writing it out also
 * writes the Adress and every OrderGoods it holds, so those classes must be serializable too, or
 * Java throws NotSerializableException.
 */
package gardalor.com.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * An order being confirmed, as buy_step1 answers it: the delivery address, the goods lines and the
 * store's goods total.
 */
public class OrderConfirm implements Serializable{
	public Adress adress;
	public List<OrderGoods> data;
	/**
	 * Kept as text as received; nothing here recomputes it from the goods lines in data.
	 */
	public String store_goods_total;

	public Adress getAdress() {
		return adress;
	}
	public void setAdress(Adress adress) {
		this.adress = adress;
	}
	public List<OrderGoods> getData() {
		return data;
	}
	public void setData(List<OrderGoods> data) {
		this.data = data;
	}
	public String getStore_goods_total() {
		return store_goods_total;
	}
	public void setStore_goods_total(String store_goods_total) {
		this.store_goods_total = store_goods_total;
	}
	/**
	 * Stores the three references as given, without copying the list.
	 */
	public OrderConfirm(Adress adress, List<OrderGoods> data,
			String store_goods_total) {
		super();
		this.adress = adress;
		this.data = data;
		this.store_goods_total = store_goods_total;
	}
	@Override
	public String toString() {
		return "OrderConfirm [adress=" + adress + ", data=" + data
				+ ", store_goods_total=" + store_goods_total + "]";
	}
	
}
