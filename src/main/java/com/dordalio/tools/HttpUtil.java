/*
 * Holds request parameter keys, signing values and endpoint URLs for the courier API in one table.
 * Each endpoint is BASE_HTTP plus a path. Because both parts are constants, the final ones are
 * compile-time constants that Java copies into calling classes, so a change to BASE_HTTP needs
 * those callers recompiled. The non-final statics are instead read at run time, and any code can
 * reassign them.
 */
package com.dordalio.tools;

/**
 * 
 * 功能：存储网络访问的URL
 * 
 */
public class HttpUtil {

	/**
	 * These are parameter keys. ChangPasswordActivity puts the seconds timestamp under TIME, its
	 * MD5 signature under TOKEN and the stored session id under SESSIONID.
	 */
	public static String TIME = "time";
	public static String TOKEN = "token";
	public static String SESSIONID = "sessionid";
	/**
	 * The trailing slash separates host from path, so each concatenated path needs no leading
	 * slash of its own.
	 */
	public final static String BASE_HTTP = "https://api.courier.example/";
	/**
	 * The token sent with requests is MD5 of the time string followed by this value, so changing
	 * it changes every signature.
	 */
	public static String KEY = "YOUR_API_KEY";
	/**
	 * This is the key of the response field that callers compare with "1" to detect success.
	 */
	public static String STATUS = "status";
	public static String PAGE = "page";

	/********* ---------------取件员登陆部分-------- *********/
	// 取件员登录地址
	public final static String LOGIN = BASE_HTTP + "ApiCourier/Login";
	// 取件员注册地址
	public final static String REGISTER_A = BASE_HTTP + "ApiCourier/Register";
	// 取件员注册资料提交地址
	public final static String REGISTER_B = BASE_HTTP + "ApiCourier/RegisterInfo";
	// 取件员注册地址
	public final static String REGISTER_C = BASE_HTTP + "ApiCourier/Register";
	// 获取验证码
	public final static String SENDSMS = BASE_HTTP + "ApiCourier/SendSms";
	// 找回密码
	public final static String ForgetPassword = BASE_HTTP + "ApiCourier/ForgetPassword";
	// 退出登录
	public final static String Logout = BASE_HTTP + "ApiCourier/Logout";
	// 获取快递公司列表
	public final static String GetCompanyList = BASE_HTTP + "ApiCourier/GetCompanyList";
	// 修改所属公司信息接口
	public final static String UpdateUserCompanyIdInfo = BASE_HTTP + "ApiCourier/UpdateUserCompanyIdInfo";
	// 修改用户名称信息接口
	public final static String UpdateUserNameInfo = BASE_HTTP + "ApiCourier/UpdateUserNameInfo";
	// 修改手机号码信息接口
	public final static String UpdateUserNumberInfo = BASE_HTTP + "ApiCourier/UpdateUserNumberInfo";
	// 修改头像信息接口
	public final static String UpdateUserAvatarInfo = BASE_HTTP + "ApiCourier/UpdateUserAvatarInfo";

	/********* ---------------营收记录部分-------- *********/
	// 资金变动记录接口
	public final static String FundLog = BASE_HTTP + "ApiCourier/FundLog";
	// 提现接口
	public final static String Withdrawal = BASE_HTTP + "ApiCourier/Withdrawal";

	/********* --------------- 订单部分-------- *********/
	// 获取所有订单信息
	public final static String OrderList = BASE_HTTP + "ApiCourier/OrderList";
	// 获取订单详情
	public final static String OrderInfo = BASE_HTTP + "ApiCourier/OrderInfo";
	// 取件员抢单
	public final static String GrabOrder = BASE_HTTP + "ApiCourier/GrabOrder";
	// 删除订单
	public final static String DelOrder = BASE_HTTP + "ApiCourier/DelOrder";
	// 获取简要信息
	public final static String GetSimpleInfo = BASE_HTTP + "ApiCourier/GetSimpleInfo";

	/********* --------------- 系统消息部分-------- *********/
	// 消息列表
	public final static String Messages = BASE_HTTP + "ApiCourier/Messages";
	// 删除消息
	public final static String DelMessage = BASE_HTTP + "ApiCourier/DelMessage";

	/********* ---------------个人中心页面-------- *********/
	// 取件员在线时间接口
	public final static String UpdateOnlineTime = BASE_HTTP + "ApiCourier/UpdateOnlineTime";
	// 抢单设置修改接口
	public final static String UpdateGrapSettings = BASE_HTTP + "ApiCourier/UpdateGrapSettings";
	// 修改抢单状态
	public final static String UpdateGrapState = BASE_HTTP + "ApiCourier/UpdateGrapState";
	// 当前位置更新接口
	public final static String UpdateLocation = BASE_HTTP + "ApiCourier/UpdateLocation";

	// 检查验证码
	public final static String validateCode = BASE_HTTP + "ApiCourier/validateCode";

	/********* ---------------快递助手页面-------- *********/
	// 订单简要信息
	public final static String orderSimpleInfo = BASE_HTTP + "ApiCourier/orderSimpleInfo";
	// 抢单成功
	public final static String getGrapSuccess = BASE_HTTP + "ApiCourier/getGrapSuccess";
	// 提供用户建议
	public static String giveQdisuggestion = BASE_HTTP + "apiCourier/giveQdisuggestion";
	// 检测版本接口 公用
	public static String changeVersion = BASE_HTTP + "apiUser/changeVersion";

}
