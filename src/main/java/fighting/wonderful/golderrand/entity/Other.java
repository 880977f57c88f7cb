package fighting.wonderful.golderrand.entity;

public class Other {
	private String id;
	private String telphone;
	private String cardnum;
	private String idnum;
	private String regdate;
	private String status;
	private String checkres;
	private String current_coordinate;
	private String works;
	private String money;
	private String avatar;
	private String nickname;
	private String gender;
	private String token;
	private String birthdate;
	private String star_level;
	private String orders_count;

	public Other(String id, String telphone, String cardnum, String idnum, String regdate, String status,
				 String checkres, String current_coordinate, String works, String money, String avatar,
				 String nickname, String gender, String token, String birthdate, String star_level,
				 String orders_count) {
		this.id = id;
		this.telphone = telphone;
		this.cardnum = cardnum;
		this.idnum = idnum;
		this.regdate = regdate;
		this.status = status;
		this.checkres = checkres;
		this.current_coordinate = current_coordinate;
		this.works = works;
		this.money = money;
		this.avatar = avatar;
		this.nickname = nickname;
		this.gender = gender;
		this.token = token;
		this.birthdate = birthdate;
		this.star_level = star_level;
		this.orders_count = orders_count;
	}

	public String getTelphone() {
		return telphone;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public String getStar_level() {
		return star_level;
	}

	public String getOrders_count() {
		return orders_count;
	}
}
