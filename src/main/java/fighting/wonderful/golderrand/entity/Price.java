/*
 * Holds one pricing rule as strings: a starting fare that covers a starting distance, a price, and
 * an exceed value. It can be built fully through the five-argument constructor, or empty through
 * the no-argument one and then filled by setters.
 */
package fighting.wonderful.golderrand.entity;

/**   
 * @Description: 设置计费细则实体
 */ 
public class Price {

	private String id;
	private String exceed;
	private String starting_fare;
	private String starting_fare_kilometres;
	private String price;
	
	
	/**
	 * Arguments are stored in the order given, so swapping starting_fare and price at a call site
	 * compiles but silently mixes up the rule.
	 */
	public Price(String id,String exceed, String starting_fare,
			String starting_fare_kilometres, String price) {
		this.id =id;
		this.exceed = exceed;
		this.starting_fare = starting_fare;
		this.starting_fare_kilometres = starting_fare_kilometres;
		this.price = price;
	}
	
	/**
	 * Leaves every field null, so code that fills it setter by setter must set all of them before
	 * any fare is computed from it.
	 */
	public Price(){}

	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	public String getExceed() {
		return exceed;
	}

	public void setExceed(String exceed) {
		this.exceed = exceed;
	}

	public String getStarting_fare() {
		return starting_fare;
	}

	public void setStarting_fare(String starting_fare) {
		this.starting_fare = starting_fare;
	}

	public String getStarting_fare_kilometres() {
		return starting_fare_kilometres;
	}

	public void setStarting_fare_kilometres(String starting_fare_kilometres) {
		this.starting_fare_kilometres = starting_fare_kilometres;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
