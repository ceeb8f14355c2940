/*
 * Holds one goods detail record as String fields plus a list of Reco_Item entries, filled either
 * one field at a time or all at once through the full constructor. The public fields and the
 * getter/setter pairs are two ways to reach the same values, so a write through either is seen by
 * both. toString prints every field, and the list shows up through its own toString.
 */
package gardalor.com.pojo;

import java.util.List;

/**
 * One goods detail record, every value a String as the server sends it.
 */
public class Detaile {
	/**
	 * Spelled good_id and good_name, not goods_ like most fields; the getter and setter keep this
	 * spelling.
	 */
	public String good_id;
	public String good_name;
	public String goods_jingle;
	/**
	 * Prices stay as text, so a caller must parse them before any arithmetic and must expect null
	 * when a value was never set.
	 */
	public String goods_price;
	public String goods_marketprice;
	public String is_own_shop;
	public String goods_promotion_price;
	public String goods_click;
	public String spec_image;
	public String evaluation_good_star;
	public String goods_collect;
	/**
	 * Stays null after the empty constructor until it is set through the field, the setter or the
	 * full constructor.
	 */
	public List<Reco_Item> data;
	public String goods_salenum;
	public String goods_storage;
	/**
	 * Leaves every field null, for code that fills the record field by field.
	 */
	public Detaile() {
	}
	/**
	 * Takes all fourteen values in the same order the fields are declared, and stores the list
	 * reference as given.
	 */
	public Detaile(String good_id, String good_name, String goods_jingle,
			String goods_price, String goods_marketprice, String is_own_shop,
			String goods_promotion_price, String goods_click,
			String spec_image, String evaluation_good_star,
			String goods_collect, List<Reco_Item> data, String goods_salenum,
			String goods_storage) {
		super();
		this.good_id = good_id;
		this.good_name = good_name;
		this.goods_jingle = goods_jingle;
		this.goods_price = goods_price;
		this.goods_marketprice = goods_marketprice;
		this.is_own_shop = is_own_shop;
		this.goods_promotion_price = goods_promotion_price;
		this.goods_click = goods_click;
		this.spec_image = spec_image;
		this.evaluation_good_star = evaluation_good_star;
		this.goods_collect = goods_collect;
		this.data = data;
		this.goods_salenum = goods_salenum;
		this.goods_storage = goods_storage;
	}
	@Override
	public String toString() {
		// Fields print in declaration order; a null field prints as the word null, and a set list
		// prints each Reco_Item through its own toString.
		return "Detaile [good_id=" + good_id + ", good_name=" + good_name
				+ ", goods_jingle=" + goods_jingle + ", goods_price="
				+ goods_price + ", goods_marketprice=" + goods_marketprice
				+ ", is_own_shop=" + is_own_shop + ", goods_promotion_price="
				+ goods_promotion_price + ", goods_click=" + goods_click
				+ ", spec_image=" + spec_image + ", evaluation_good_star="
				+ evaluation_good_star + ", goods_collect=" + goods_collect
				+ ", data=" + data + ", goods_salenum=" + goods_salenum
				+ ", goods_storage=" + goods_storage + "]";
	}
	public String getGoods_storage() {
		return goods_storage;
	}
	public void SetGoods_storage(String goods_storage) {
		this.goods_storage = goods_storage;
	}
	public String getGoods_salenum() {
		return goods_salenum;
	}
	public void setGoods_salenum(String goods_salenum) {
		this.goods_salenum = goods_salenum;
	}
	public String getGood_id() {
		return good_id;
	}
	public void setGood_id(String good_id) {
		this.good_id = good_id;
	}
	public String getGood_name() {
		return good_name;
	}
	public void setGood_name(String good_name) {
		this.good_name = good_name;
	}
	public String getGoods_jingle() {
		return goods_jingle;
	}
	public void setGoods_jingle(String goods_jingle) {
		this.goods_jingle = goods_jingle;
	}
	public String getGoods_price() {
		return goods_price;
	}
	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}
	public String getGoods_marketprice() {
		return goods_marketprice;
	}
	public void setGoods_marketprice(String goods_marketprice) {
		this.goods_marketprice = goods_marketprice;
	}
	public String getIs_own_shop() {
		return is_own_shop;
	}
	public void setIs_own_shop(String is_own_shop) {
		this.is_own_shop = is_own_shop;
	}
	public String getGoods_promotion_price() {
		return goods_promotion_price;
	}
	public void setGoods_promotion_price(String goods_promotion_price) {
		this.goods_promotion_price = goods_promotion_price;
	}
	public String getGoods_click() {
		return goods_click;
	}
	public void setGoods_click(String goods_click) {
		this.goods_click = goods_click;
	}
	public String getSpec_image() {
		return spec_image;
	}
	public void setSpec_image(String spec_image) {
		this.spec_image = spec_image;
	}
	public String getEvaluation_good_star() {
		return evaluation_good_star;
	}
	public void setEvaluation_good_star(String evaluation_good_star) {
		this.evaluation_good_star = evaluation_good_star;
	}
	public String getGoods_collect() {
		return goods_collect;
	}
	public void setGoods_collect(String goods_collect) {
		this.goods_collect = goods_collect;
	}
	/**
	 * Returns the stored list itself, so adding or removing entries through it changes this
	 * record.
	 */
	public List<Reco_Item> getData() {
		return data;
	}
	public void setData(List<Reco_Item> data) {
		this.data = data;
	}
	
}
