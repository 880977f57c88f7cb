package fighting.wonderful.golderrand.factory;

/**
 * All methods are static and build a new string on each call; nothing is cached.
 */
public class UrlFactory {

	/**
	 * Every URL below is this base plus a relative path, so the base must end with a slash and the
	 * paths must not start with one.
	 */
	private static String spark=System.getProperty("golderrand.server", "https://www.errand-service.example/");
	
	
	/**
	 * Exposes the bare base so callers can build other paths. They must append a relative path.
	 */
	public static String getSpark() { 
		return spark;
	}

	//登录url
	public static String getLoginUrl(){ 
		String url=spark+"index.php/index/customer/login";
		return url;
	}
	//注册url
	public static String getRegistUrl(){ 
		String url=spark+"index.php/index/customer/add";
		return url;
	}
	//下单url
	public static String getAddOrderUrl(){ 
		String url=spark+"index.php/index/orders/add";
		return url;
	}
	//退出登录
	public static String getExitUrl(){ 
		String url=spark+"index.php/index/customer/logout";
		return url;
	}
	//保存修改的用户信息
	public static String getSaveMyInfoUrl(){ 
		String url=spark+"index.php/index/customer/edit";
		return url;
	}
	//系统计算价格
	public static String getCalculateCosts(){
		String url=spark+"index.php/index/orders/count_costs";
		return url;
	}
	//订单当前信息获取
	public static String getCurrentOrderMessage(){
		String url=spark+"index.php/index/orders/ordersmsg";
		return url;
	}
	//获取服务员信息
	public static String getOtherInfo(){
		String url=spark+"index.php/index/attendant/attmsg";
		return url;
	}
	//修改支付状态
	public static String getChangePayStatusUrl(){
		String url =spark+"index.php/index/orders/setpaystatus";
		return url;
	}
	//确认完成
	public static String getConfirmComplete(){
		// Returns the same endpoint as getOrderFinish; changing one path does not change the
		// other.
		String url=spark+"index.php/index/orders/finish";
		return url;
	}
	//获取所有订单
	public static String getAllOrdersUrl(){
		String url=spark+"index.php/index/orders/orders_cus";
		return url;
	}
	//获取消息
	public static String getMessages(){
		String url=spark+"index.php/index/customer/messages";
		return url;
	}
	//获取种类
	public static String getCategory(){
		String url=spark+"index.php/index/orders/getcategory";
		return url;
	}
	//订单评论
	public static String getCommentUrl(){
		String url=spark+"index.php/index/orders/appraise";
		return url;
	}
	//发送手机验证码
	public static String getCodeUrl(){
		String url=spark+"index.php/index/code/sendmsg";
		return url;
	}
	//检查验证码
	public static String checkeCode(){
		// Returns only the URL; no code is checked here.
		String url=spark+"index.php/index/code/getcode";
		return url;
	}
	//修改密码
	public static String getChangePassword(){
		String url=spark+"index.php/index/customer/editpwd";
		return url;
	}
	//忘记密码
	public static String getForgetPassword(){
		String url=spark+"index.php/index/customer/forgetpwd";
		return url;
	}
	//获取最低价格
	public static String getMinimumCost(){
		String url=spark+"index.php/index/orders/findconfig";
		return url;
	}
	//获取美食
	public static String getDeliciousFoods(){
		String url=spark+"index.php/index/customer/getfoodlist";
		return url;
	}
	//获取服务员位置
	public static String getOtherLocation(){
		String url=spark+"index.php/index/customer/getattcoordinatelist";
		return url;
	}
	//完成订单
	public static String getOrderFinish(){
		// Same endpoint as getConfirmComplete.
		String url=spark+"index.php/index/orders/finish";
		return url;
	}
	//取消订单
	public static String getOrderCancle(){
		String url=spark+"index.php/index/orders/orderoff";
		return url;
	}
	//获取个人信息
	public static String getMyInfoUrl(){
		String url=spark+"index.php/index/customer/getmymsg";
		return url;
	}
	//充值
	public static String getSupplyUrl(){
		String url=spark+"index.php/index/customer/top_up";
		return url;
	}
	//扣款
	public static String getCutAccountUrl(){
		String url=spark+"index.php/index/customer/cut_payment";
		return url;
	}
	//检查版本
	public static String getCheckeUpdate(){
		String url=spark+"index.php/index/code/checkversions";
		return url;
	}
	//优惠卷
	public static String getMyCoupanurl(){
		String url=spark+"index.php/index/customer/getmycoupons";
		return url;
	}
	//微信支付
	public static String getWeiXinPayUrl(){
		// The payment, top-up, deduction and refund getters only build addresses; this class sends
		// no request.
		String url=spark+"index.php/index/payment/weixin";
		return url;
	}
	//支付宝支付
	public static String getZhiFuBaoPayUrl(){
		String url=spark+"index.php/index/payment/alipay";
		return url;
	}
	//获取超时时间
	public static String getOverTime(){
		String url=spark+"index.php/index/orders/getovertime";
		return url;
	}
	//超时退款
	public static String getSupplyReturnMoneyUrl(){
		String url=spark+"index.php/index/orders/timeoutrefund";
		return url;
	}
	//分享
	public static String getShareUrl(){
		String url=spark+"index.php/index/code/fenxiang";
		return url;
	}
}
