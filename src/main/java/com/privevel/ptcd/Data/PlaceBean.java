/*
 * Holder for a delivery address: name, phone, address and checked flag. All four are strings
 * stored as given, so any value, including null, passes through unchanged.
 */
package com.privevel.ptcd.Data;

/**
 * 收件地址信息，checked为"Y"(选中)或"N"
 */
public class PlaceBean extends BaseBean {
	private String name;
	private String phone;
	private String address;
	private String checked;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getChecked() {
		return checked;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}
}
