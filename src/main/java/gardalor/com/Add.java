package gardalor.com;

import gardalor.com.pojo.Adress;

/**
 * One address of the user's address list; Address passes it to Add_address as the extra "add".
 * It is an order's Adress with the list's two further fields.
 */
public class Add extends Adress {
	public String is_default;
	public String dlyp_id;

	public Add(String address_id, String member_id, String true_name,
			String area_id, String city_id, String area_info, String address,
			String tel_phone, String mob_phone, String is_default,
			String dlyp_id) {
		super(address_id, member_id, true_name, area_id, city_id, area_info,
				address, tel_phone, mob_phone);
		this.is_default = is_default;
		this.dlyp_id = dlyp_id;
	}
	public String getMember_id() {
		return member_id;
	}
}
