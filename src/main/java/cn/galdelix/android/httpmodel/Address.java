/*
 * Holds one address record as eight String fields, each read and written through a plain getter
 * and setter pair with no checks or conversion, so every field stays null until its setter runs.
 * Accessor names keep the underscored field names, such as getAddress_1 and getMobile_num. Values
 * such as address_id, mobile_num and room_number are kept as text, so callers that need numbers
 * must parse them themselves.
 */
package cn.galdelix.android.httpmodel;

public class Address {

	private String xiaoqu;
	private String address_1;
	private String danyuan;
	private String firstname;
	private String louhao;
	private String address_id;
	private String mobile_num;
	private String room_number;

	public String getAddress_1() {
		return address_1;
	}

	public void setAddress_1(String address_1) {
		this.address_1 = address_1;
	}

	public String getAddress_id() {
		return address_id;
	}

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}

	public String getDanyuan() {
		return danyuan;
	}

	public void setDanyuan(String danyuan) {
		this.danyuan = danyuan;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLouhao() {
		return louhao;
	}

	public void setLouhao(String louhao) {
		this.louhao = louhao;
	}

	public String getMobile_num() {
		return mobile_num;
	}

	public void setMobile_num(String mobile_num) {
		this.mobile_num = mobile_num;
	}

	public String getRoom_number() {
		return room_number;
	}

	public void setRoom_number(String room_number) {
		this.room_number = room_number;
	}

	public String getXiaoqu() {
		return xiaoqu;
	}

	public void setXiaoqu(String xiaoqu) {
		this.xiaoqu = xiaoqu;
	}

}
