/*
 * Central table of protocol codes, message ids, preference keys and result values shared across
 * the client. The string codes are compared against message fields, and the int codes serve as
 * Handler what values, dialog ids and broadcast tags. Several values repeat across groups, so a
 * code only has meaning together with the field it is read from.
 */
package org.valleLor.client.main.utils;

public class Constants {

	public static final String URL_HOST="http://www.mapservice.example/test/sw999/index.php?m=Map&a=check";//穿调时使用的地址
	public static final int apk_update =48;
	public static final int CUSTOM_DIALOG_ID = 777;							//定义弹出框的ID
	// 服务器返回消息
	public static final String FAIL = "2";										// 失败
	public static final String SUCCESS = "1";									// 成功
	/**
	 * The rating codes reuse the strings of SUCCESS and FAIL, so compare them only against rating
	 * fields.
	 */
	public static final String pleased = "1";									// 好评
	public static final String general = "2";									// 中评
	public static final String bad = "3";										// 差评

	// 接收到消息的id
	public static final int PUSH_MSG_ID = 1;									// 下发消息给用户
	public static final int DRIVER_PUSH_MSG_ID = 2;								// 下发消息给司机
	/**
	 * DialogUtils.handler tests the literal 110 rather than this constant, so the two must change
	 * together; LogoutRunnable sends this value to close the app.
	 */
	public static final int EXIT_APPLICATION = 110;								// 退出系统

	// 组件指令码说明
	public static final String REQUEST_CANCEL = "14";							// 订车取消
	public static final String DRIVER_GEOPOINT_MODIFY = "12";					// 当前位置修改
	public static final int childHandlerTag = 3;								// 怎样登录
	public static final String driver_submit_order = "21";						// 乘客点击订车按钮后，组件向司机发送的消息
	public static final String driver_send_order_yes = "22";					// 司机点击接单按钮后， 组件向司机发送的消息
	public static final String driver_send_order_no = "23";						// 乘客点击订车按钮后，组件向司机发送的消息
	public static final String driver_order_info = "27"; 						// 司机向客户下发订单信息
	public static final int customer_query_company = 111;						// 客户查询公司列表		
	public static final int query_urladdr = 113;								// 香港查询地址用的

	// 登录使用的变量
	public static final String userId = "1";									// id
	/**
	 * userId and userName are keys into UserControl's map, not user values; LogoutRunnable reads
	 * the stored id with Constants.userId.
	 */
	public static final String userName = "2";									// 用户名
	public static final String loginOutTag = "20";								// 退出系统
	public static final String userType1 = "1";									// 用户
	public static final String userType2 = "2";									// 司机

	// 预约功能使用的变量
	public static final String bespeak_list = "31";								// 预约列表查看
	public static final String bespeak_add = "30";
	public static final String bespeak_delete = "32";
	public static final int off_linmes_mes = 39;
	public static final String check_off_linmes = "38";
	public static final String add_off_line_mes = "36";
	
	/**
	 * Same code as bespeak_delete_info in int form; keep the two equal.
	 */
	public static final int bespeak_delete_info_int = 45;						// 主动查询预约取消原因
	public static final String bespeak_delete_info = "45";							
	public static final String query_integal_query = "44";						// 查询积分
	public static final String customer_bespeak_delete= "41";					// 客户取消预约
	public static final String driver_bespeak_delete = "40";					// 司机取消预约
	public static final String driver_bespeak_again = "43";						// 重新预约
	public static final String driver_accept_bespeak = "35";					// 司机接受预约下单
	
	// 打表使用的变量
	public static final String cust_hangUpRequest = "24";						// 下发推送要求挂断客户订单
	public static final String cust_sendOrder = "25";							// 下发推送二次添加订单
	public static final String cust_update_coor ="26";							// 业务点向客户端推送更新的坐标
	public static final String cust_send_order_yes = "28";						// 客户端回复添加订单信息
	public static final String order_finish = "29";								// 下单正常关闭
	public static final int GET_XITONG_FAIL = 2;								// 系统级故障
	
	//租赁功能使用的变量 
	public static final String client_publish_lease = "50";     				// 发布租赁 
	public static final String client_query_lease_list = "51";					// 租赁列表查看
	public static final String client_lease_delete = "52";						// 租赁的删除 
	/**
	 * Unlike most codes here, this one and the lease and order codes below are not final and can
	 * be reassigned at runtime.
	 */
	public static String driver_lease_confirmation="59";          
	public static final String driver_accept_lease = "60";						// 司机接受租赁
	
	public static String order_infow_query = "46";								// 预约的主动查询
	public static String order_infow_delete = "47";								// 预约成功后司机取消订单
	public static String client_cancel_lease ="54";								// 租赁中发布人的订单删除
	/**
	 * Its value is its own name rather than a numeric string like the other codes.
	 */
	public static String driver_lease_cancel = "driver_lease_cancel"; 			// 租赁中司机的订单删除
	public static String driver_busy = "61";									//租赁中是否在忙
	// 消息标志
	//系统消息
	public static final int system_message=64;
	public static final String system_message_push = "62";							//系统消息推送
	public static final String system_message_query  = "63";						//系统消息查询
	// 起点和终点的位置
	public static final String MAP_JINWEIDU = "map_settings";
	public static final String MAP_JINDU = "jindu";
	public static final String MAP_WEIDU = "weidu";
	/**
	 * Shares "14" with REQUEST_CANCEL, but this one is a storage key, not a protocol code.
	 */
	public static final String DISTANCE = "14";									// 保存司机和乘客距离的key

	// 登录和订单的的数据
	public static final String ACCOUNT_DRIVER = "11";									// 业务点提交定单的时候
	public static final String CLIENT_MSG_ID = "13";									// 乘客更新自己位置的时候

	public static final String GET_ONLINE_FRIENDS = "4";						// 获取在线司机
	public static final String RET_ONLINE_FRIENDS = "5";						// 更新在线司机

	// 注册和登录
	public static final String COM_MES = "3";
	public static final String ADD_BUDDY = "8";							// 添加司机
	public static final String DEL_BUDDY = "9";							// 删除司机
	public static final String EXIST = "6";								// 已经是司机
	public static final String LOGIN = "7";								// 登录
	public static final String DRIVER_LOGIN = "16";
	public static final String GROUP_MES = "10";

	
	
	// 进入网站参数
	public final static int SC_OK = 200;

	// 存放在preferences里面的变量
	public final static String PREFS_ATTR_ACCOUNT = "account";
	public final static String PREFS_ATTR_PWD = "password";
	public final static String PREFS_ATTR_SAVEPWD = "savepwd";
	public final static String PREFS_ATTR_ISLOGIN = "islogin";
	public final static String PREFS_ATTR_AUTOCON = "autocon";

	// NotifyManager
	public final static int NOTCE_MSG_BROADCAST = 111111;
	public final static int NO_PROMPT_MSG_BROADCAST = 222222;

	public final static int RETURN_MAIN_BROADCAST = 22;
	
	/**
	 *用户交互的返回常量
	 */
	public final static int GET_FAIL = 0;		//获取数据错误或者失败
	/**
	 * GET_FAIL, GET_SUSS and ERROR_NET are int result codes, kept apart from the string FAIL and
	 * SUCCESS above.
	 */
	public final static int GET_SUSS = 1;		//  获取数据成功
	public final static int ERROR_NET = 4444;	// 网络错误
	
	/*
	 * 周期性设置
	 */
	public final static String PREFS_USER_SETTINGS="user_settings";
	
	/**
	 * Holds the same string as MAP_JINWEIDU, so both resolve to the same name wherever they are
	 * used.
	 */
	public final static String SETTING_TIME="map_settings";
	public final static String SETTING_START_TIME="start_time";
	public final static String SETTING_STOP_TIME="stop_time";
	public final static String SETTING_SET_TIME = "setting_time";
}
