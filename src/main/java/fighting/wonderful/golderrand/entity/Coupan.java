/*
 * Holds one coupon record as nine plain strings. They are set together through the constructor and
 * changed one at a time through setters, and toString prints every field in declaration order
 * inside single quotes. No value is parsed or checked, so amounts, dates and flags stay text and
 * callers convert them.
 */
package fighting.wonderful.golderrand.entity;

public class Coupan {
	private String id;
	private String been_use;
	private String time;
	private String type;
	private String customer_id;
	private String money;
	private String condition;
	private String status;
	private String exceed_date;
	
	/**
	 * There is no no-argument constructor, so every instance must be built with all nine values in
	 * exactly this order; any argument passed as null is stored as null.
	 */
	public Coupan(String id, String been_use, String time, String type,
				  String customer_id, String money, String condition,
				  String status,String exceed_date) {
		this.id = id;
		this.been_use = been_use;
		this.time = time;
		this.type = type;
		this.customer_id = customer_id;
		this.money = money;
		this.condition = condition;
		this.status = status;
		this.exceed_date=exceed_date;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBeen_use() {
		return been_use;
	}

	public void setBeen_use(String been_use) {
		this.been_use = been_use;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getExceed_date() {
		return exceed_date;
	}

	public void setExceed_date(String exceed_date) {
		this.exceed_date = exceed_date;
	}

	@Override
	public String toString() {
		// Fields are joined with string concatenation, so a null field shows as the text null (for
		// example id='null') rather than throwing.
		return "Coupan{" +
				"id='" + id + '\'' +
				", been_use='" + been_use + '\'' +
				", time='" + time + '\'' +
				", type='" + type + '\'' +
				", customer_id='" + customer_id + '\'' +
				", money='" + money + '\'' +
				", condition='" + condition + '\'' +
				", status='" + status + '\'' +
				", exceed_date='" + exceed_date + '\'' +
				'}';
	}
}
