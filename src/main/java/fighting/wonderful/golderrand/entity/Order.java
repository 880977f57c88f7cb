/*
 * Carries one errand order as a flat set of string properties, covering ids, phone numbers,
 * prices, distances, coordinates, addresses, timing and rating. Each property has a getter and
 * setter pair with no validation or conversion between them. There is no explicit constructor, so
 * the default one leaves every field null until a setter fills it, and any reader must be ready
 * for null. Implementing Serializable lets a whole Order be written through Java serialization,
 * which works here because every field is a String.
 */
package fighting.wonderful.golderrand.entity;

import java.io.Serializable;

/**   
 * @Description: 这是自己订单所实现的实体类
 */ 
public class Order implements Serializable {
	
	/**
	 * Record identifier, separate from order_number; nothing in this class ties the two together
	 * or keeps them consistent.
	 */
	private String id;
	private String order_number;//订单号
	private String customer_id;//顾客id
	private String cus_tel;//顾客电话
	private String attendant_id;//服务员id
	private String att_tel;//服务员电话
	private String addtime;//下单时间
	/**
	 * Type, category and category_type are three independent text fields; this class neither
	 * relates nor constrains them.
	 */
	private String type;//订单类型
	private String category;
	private String status;//订单状态
	private String pay_status;//支付状态
	private String content;//留言
	/**
	 * Both prices are text, so a discount such as original 20 and actual 15 must be parsed by the
	 * caller before subtracting; this class never checks that the actual price is lower.
	 */
	private String original_price;//原订单价格
	private String actual_price;//实际价格
	/**
	 * The coupon is linked by id value only; an Order holds no Coupan object, so looking up its
	 * money or condition is up to the caller.
	 */
	private String coupons_id;//优惠卷id
	private String origin_at_will;//起点随笔
	/**
	 * Distances are stored as text with no unit recorded here, so whoever computes a fare must
	 * parse them and know the unit used when they were written.
	 */
	private String first_distance;//始发地距离
	private String last_distance;//目的地距离
	/**
	 * A coordinate is one string rather than separate numbers, so its format is whatever the
	 * writer used and readers must split it the same way.
	 */
	private String origin_coordinate;//起点坐标
	private String origin_address;//起点地址
	private String origin_address_detail;//起点地址详细
	private String endpoint_coordinate;//终点坐标
	private String endpoint_address;//终点地址
	private String endpoint_address_detail;//终点地址详细
	private String endpoint_telphone;//终点人电话
	private String contact_number;//取货号码
	/**
	 * Like the other amounts, the goods price stays text and is not added into either order price
	 * by this class.
	 */
	private String commodities_price;//代购商品价格
	private String purchasing_date;//代购日期
	/**
	 * No range is enforced, so any string, not only a number within a star scale, can be stored
	 * and read back.
	 */
	private String star_level;//星级
	private String appraise;//评价
	private String category_type;
	private String receiving_time;//要接收时间
	private String shoujian_time;//收件时间

	/**
	 * These three accessor pairs come before the rest but behave exactly like the others; the
	 * order of methods has no effect.
	 */
	public String getShoujian_time() {
		return shoujian_time;
	}

	public void setShoujian_time(String shoujian_time) {
		this.shoujian_time = shoujian_time;
	}

	public String getCategory_type() {
		return category_type;
	}

	public void setCategory_type(String category_type) {
		this.category_type = category_type;
	}

	public String getReceiving_time() {
		return receiving_time;
	}

	public void setReceiving_time(String receiving_time) {
		this.receiving_time = receiving_time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrder_number() {
		return order_number;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}

	public String getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}

	public String getCus_tel() {
		return cus_tel;
	}

	public void setCus_tel(String cus_tel) {
		this.cus_tel = cus_tel;
	}

	public String getAttendant_id() {
		return attendant_id;
	}

	public void setAttendant_id(String attendant_id) {
		this.attendant_id = attendant_id;
	}

	public String getAtt_tel() {
		return att_tel;
	}

	public void setAtt_tel(String att_tel) {
		this.att_tel = att_tel;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPay_status() {
		return pay_status;
	}

	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOriginal_price() {
		return original_price;
	}

	public void setOriginal_price(String original_price) {
		this.original_price = original_price;
	}

	public String getActual_price() {
		return actual_price;
	}

	public void setActual_price(String actual_price) {
		this.actual_price = actual_price;
	}

	public String getCoupons_id() {
		return coupons_id;
	}

	public void setCoupons_id(String coupons_id) {
		this.coupons_id = coupons_id;
	}

	public String getOrigin_at_will() {
		return origin_at_will;
	}

	public void setOrigin_at_will(String origin_at_will) {
		this.origin_at_will = origin_at_will;
	}

	public String getFirst_distance() {
		return first_distance;
	}

	public void setFirst_distance(String first_distance) {
		this.first_distance = first_distance;
	}

	public String getLast_distance() {
		return last_distance;
	}

	public void setLast_distance(String last_distance) {
		this.last_distance = last_distance;
	}

	public String getOrigin_coordinate() {
		return origin_coordinate;
	}

	public void setOrigin_coordinate(String origin_coordinate) {
		this.origin_coordinate = origin_coordinate;
	}

	public String getOrigin_address() {
		return origin_address;
	}

	public void setOrigin_address(String origin_address) {
		this.origin_address = origin_address;
	}

	public String getOrigin_address_detail() {
		return origin_address_detail;
	}

	public void setOrigin_address_detail(String origin_address_detail) {
		this.origin_address_detail = origin_address_detail;
	}

	public String getEndpoint_coordinate() {
		return endpoint_coordinate;
	}

	public void setEndpoint_coordinate(String endpoint_coordinate) {
		this.endpoint_coordinate = endpoint_coordinate;
	}

	public String getEndpoint_address() {
		return endpoint_address;
	}

	public void setEndpoint_address(String endpoint_address) {
		this.endpoint_address = endpoint_address;
	}

	public String getEndpoint_address_detail() {
		return endpoint_address_detail;
	}

	public void setEndpoint_address_detail(String endpoint_address_detail) {
		this.endpoint_address_detail = endpoint_address_detail;
	}

	public String getEndpoint_telphone() {
		return endpoint_telphone;
	}

	public void setEndpoint_telphone(String endpoint_telphone) {
		this.endpoint_telphone = endpoint_telphone;
	}

	public String getContact_number() {
		return contact_number;
	}

	public void setContact_number(String contact_number) {
		this.contact_number = contact_number;
	}

	public String getCommodities_price() {
		return commodities_price;
	}

	public void setCommodities_price(String commodities_price) {
		this.commodities_price = commodities_price;
	}

	public String getPurchasing_date() {
		return purchasing_date;
	}

	public void setPurchasing_date(String purchasing_date) {
		this.purchasing_date = purchasing_date;
	}

	public String getStar_level() {
		return star_level;
	}

	public void setStar_level(String star_level) {
		this.star_level = star_level;
	}

	public String getAppraise() {
		return appraise;
	}

	public void setAppraise(String appraise) {
		this.appraise = appraise;
	}
}
