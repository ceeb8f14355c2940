package gardalor.com;

import java.io.Serializable;

/**
 * One address of the user's address list; Address passes it to Add_address as the extra "add".
 */
public class Add implements Serializable {
	public String address_id;
	public String member_id;
	public String true_name;
	public String area_id;
	public String city_id;
	public String area_info;
	public String address;
	public String tel_phone;
	public String mob_phone;
	public String is_default;
	public String dlyp_id;

	public Add(String address_id, String member_id, String true_name,
			String area_id, String city_id, String area_info, String address,
			String tel_phone, String mob_phone, String is_default,
			String dlyp_id) {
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
		this.is_default = is_default;
		this.dlyp_id = dlyp_id;
	}
	public String getAddress_id() {
		return address_id;
	}
	public String getMember_id() {
		return member_id;
	}
	public String getTrue_name() {
		return true_name;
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
