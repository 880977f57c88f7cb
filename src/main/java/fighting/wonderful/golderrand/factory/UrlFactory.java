/*
 * Builds the full address of each server endpoint the app calls by appending a fixed path to one
 * shared base address. The base is read once, when the class loads, from the system property
 * golderrand.server, with a built-in default as fallback. Every getter concatenates onto that same
 * value, so the property must be set before the class is first used to take effect.
 */
package fighting.wonderful.golderrand.factory;

public class UrlFactory {

	/**
	 * Paths are appended with no separator, so the base must end with a slash: a base ending in
	 * /api plus index.php/index/customer/login would give /apiindex.php/index/customer/login. The
	 * field is private and never reassigned in this class.
	 */
	private static String spark=System.getProperty("golderrand.server", "https://www.errand-service.example/");
	
	
	/**
	 * Returns the base alone, for callers that add their own path instead of using one of the
	 * getters below.
	 */
	public static String getSpark() { 
		return spark;
	}

	//登录url
	public static String getLoginUrl(){ 
		return spark+"index.php/index/customer/login";
	}
	//注册url
	public static String getRegistUrl(){ 
		return spark+"index.php/index/customer/add";
	}
	//下单url
	public static String getAddOrderUrl(){ 
		return spark+"index.php/index/orders/add";
	}
	//退出登录
	public static String getExitUrl(){ 
		return spark+"index.php/index/customer/logout";
	}
	//保存修改的用户信息
	public static String getSaveMyInfoUrl(){ 
		return spark+"index.php/index/customer/edit";
	}
	//系统计算价格
	public static String getCalculateCosts(){
		return spark+"index.php/index/orders/count_costs";
	}
	//订单当前信息获取
	public static String getCurrentOrderMessage(){
		return spark+"index.php/index/orders/ordersmsg";
	}
	//获取服务员信息
	public static String getOtherInfo(){
		return spark+"index.php/index/attendant/attmsg";
	}
	//修改支付状态
	public static String getChangePayStatusUrl(){
		return spark+"index.php/index/orders/setpaystatus";
	}
	//确认完成
	public static String getConfirmComplete(){
		return spark+"index.php/index/orders/finish";
	}
	//获取所有订单
	public static String getAllOrdersUrl(){
		return spark+"index.php/index/orders/orders_cus";
	}
	//获取消息
	public static String getMessages(){
		return spark+"index.php/index/customer/messages";
	}
	//获取种类
	public static String getCategory(){
		return spark+"index.php/index/orders/getcategory";
	}
	//订单评论
	public static String getCommentUrl(){
		return spark+"index.php/index/orders/appraise";
	}
	//发送手机验证码
	public static String getCodeUrl(){
		return spark+"index.php/index/code/sendmsg";
	}
	//检查验证码
	public static String checkeCode(){
		return spark+"index.php/index/code/getcode";
	}
	//修改密码
	public static String getChangePassword(){
		return spark+"index.php/index/customer/editpwd";
	}
	//忘记密码
	public static String getForgetPassword(){
		return spark+"index.php/index/customer/forgetpwd";
	}
	//获取最低价格
	public static String getMinimumCost(){
		return spark+"index.php/index/orders/findconfig";
	}
	//获取美食
	public static String getDeliciousFoods(){
		return spark+"index.php/index/customer/getfoodlist";
	}
	//获取服务员位置
	public static String getOtherLocation(){
		return spark+"index.php/index/customer/getattcoordinatelist";
	}
	//完成订单
	public static String getOrderFinish(){
		return spark+"index.php/index/orders/finish";
	}
	//取消订单
	public static String getOrderCancle(){
		return spark+"index.php/index/orders/orderoff";
	}
	//获取个人信息
	public static String getMyInfoUrl(){
		return spark+"index.php/index/customer/getmymsg";
	}
	//充值
	public static String getSupplyUrl(){
		return spark+"index.php/index/customer/top_up";
	}
	//扣款
	public static String getCutAccountUrl(){
		return spark+"index.php/index/customer/cut_payment";
	}
	//检查版本
	public static String getCheckeUpdate(){
		return spark+"index.php/index/code/checkversions";
	}
	//优惠卷
	public static String getMyCoupanurl(){
		return spark+"index.php/index/customer/getmycoupons";
	}
	//微信支付
	public static String getWeiXinPayUrl(){
		return spark+"index.php/index/payment/weixin";
	}
	//支付宝支付
	public static String getZhiFuBaoPayUrl(){
		return spark+"index.php/index/payment/alipay";
	}
	//获取超时时间
	public static String getOverTime(){
		return spark+"index.php/index/orders/getovertime";
	}
	//超时退款
	public static String getSupplyReturnMoneyUrl(){
		return spark+"index.php/index/orders/timeoutrefund";
	}
	//分享
	public static String getShareUrl(){
		return spark+"index.php/index/code/fenxiang";
	}
}
