package gardalor.com.pojo;

import java.io.Serializable;

/**
 * The delivery address of an order being confirmed. All fields stay null when the user has none.
 */
public class Adress implements Serializable {
	public String address_id;
	public String member_id;
	public String true_name;
	public String area_id;
	public String city_id;
	public String area_info;
	public String address;
	public String tel_phone;
	public String mob_phone;

	public Adress() {
	}
	public Adress(String address_id, String member_id, String true_name,
			String area_id, String city_id, String area_info, String address,
			String tel_phone, String mob_phone) {
		super();
		this.address_id = address_id;
		this.member_id = member_id;
		this.true_name = true_name;
		this.area_id = area_id;
		this.city_id = city_id;
		this.area_info = area_info;
		this.address = address;
		this.tel_phone = tel_phone;
		this.mob_phone = mob_phone;
	}
	public String getAddress_id() {
		return address_id;
	}
	public String getTrue_name() {
		return true_name;
	}
	public String getArea_id() {
		return area_id;
	}
	public String getCity_id() {
		return city_id;
	}
	public String getArea_info() {
		return area_info;
	}
	public String getAddress() {
		return address;
	}
	public String getMob_phone() {
		return mob_phone;
	}
}
