package fighting.wonderful.golderrand.entity;

import java.io.File;
import java.io.Serializable;

public class User implements Serializable {
	private int id;
	private String telphone;
	private String password;
	private int regdate;
	private int status;
	private File headerFile;
	private double money;
	private String avatar;
	private String nickname;
	private int gender;
	private String birthdate;

	public User() {
	}

	public User(int id, String telphone, String password, int regdate, int status, File headerFile,
				double money, String avatar, String nickname, int gender, String birthdate) {
		this.id = id;
		this.telphone = telphone;
		this.password = password;
		this.regdate = regdate;
		this.status = status;
		this.headerFile = headerFile;
		this.money = money;
		this.avatar = avatar;
		this.nickname = nickname;
		this.gender = gender;
		this.birthdate = birthdate;
	}

	public int getId() {
		return id;
	}

	public String getTelphone() {
		return telphone;
	}

	public double getMoney() {
		return money;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public int getGender() {
		return gender;
	}

	public String getBirthdate() {
		return birthdate;
	}

	@Override
	public String toString() {
		return "User{id=" + id + ", telphone=" + telphone + ", regdate=" + regdate + ", status=" + status
				+ ", money=" + money + ", avatar=" + avatar + ", nickname=" + nickname
				+ ", gender=" + gender + ", birthdate=" + birthdate + "}";
	}
}
