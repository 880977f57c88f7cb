package fighting.wonderful.golderrand.entity;

public class PersonLocation {
	private String code;
	private String id;
	private String latitude;
	private String longitude;

	public PersonLocation(String code, String id, String latitude, String longitude) {
		this.code = code;
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getCode() {
		return code;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
