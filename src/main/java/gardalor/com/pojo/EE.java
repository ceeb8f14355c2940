package gardalor.com.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * For serialization to succeed, Adress, FF and the runtime List class must also be serializable.
 */
public class EE implements Serializable{
	public Adress adress;
	public List<FF> data;
	public String store_goods_total;

	public Adress getAdress() {
		return adress;
	}
	public void setAdress(Adress adress) {
		this.adress = adress;
	}
	public List<FF> getData() {
		return data;
	}
	public void setData(List<FF> data) {
		this.data = data;
	}
	public String getStore_goods_total() {
		return store_goods_total;
	}
	public void setStore_goods_total(String store_goods_total) {
		this.store_goods_total = store_goods_total;
	}
	/**
	 * This is the only constructor, so no no-arg constructor exists.
	 */
	public EE(Adress adress, List<FF> data,
			String store_goods_total) {
		super();
		this.adress = adress;
		this.data = data;
		this.store_goods_total = store_goods_total;
	}
	@Override
	public String toString() {
		return "EE [adress=" + adress + ", data=" + data
				+ ", store_goods_total=" + store_goods_total + "]";
	}
	
}
