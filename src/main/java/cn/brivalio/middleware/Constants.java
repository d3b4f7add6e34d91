/*
 * Holds constants shared by the middleware: the file names of the downloaded packages, the action
 * strings that pick which view the loaded platform opens, and fixed game identifiers. It also
 * holds two mutable globals that reset() puts back to their starting values.
 */
package cn.brivalio.middleware;

/**
 * 常量定义
 */
public class Constants {
	//版本号
	public static final String SDK_VERSION="1.0.6";
	//渠道包名字
	public static final String BRIVALIO_LIBRARYNAME="brivalio_channel.apk";
	//sdk需要加载的资源包
	public static final String BRIVALIO_RESOURCE="yyyres.zip";
	//sdk的包名
	public static final String BRIVALIO_SDKNAME="brivalio_sdk.apk";
	
	/**********************************************配置init UC sdk 所需要的参数******************************************************/
	//初始化UC sdk中的api所有使用的常量字段
	public static final String ACTION_INIT_SDK = "action_init_sdk";
	
	//进入登陆界面所使用的常量字段
    public static final String ACTION_LOGIN_VIEW = "action_login_view";
    
    //进入支付界面所使用的常量字段
    public static final String ACTION_PAY_VIEW = "action_pay_view";

    //进入个人中心界面所使用的常量字段
    public static final String ACTION_USER_CENTER_VIEW = "action_user_center_view";
    
    //退出游戏界面所使用的常量字段
    public static final String ACTION_LOGOUT_VIEW = "action_logout_view";
    
    //UC提供分配给CP 的游戏ID 
    public static final Long CP_ID_VALUE = 200L;
    
    //UC提供用来区分不同游戏的一组游戏数字编号
   public static final Integer GAME_SEQNUM = 1;
    
    //UC提供的密钥经过Base64编码后的值
    public static final String SECRETKEY = "YOUR_SECRET_KEY";
    
    /**
     * Mutable global that any caller can change; reset() sets it back to true.
     */
    public static boolean isDebug=true;
    
    /**
     * Starts at -1, and -1 is also the value reset() restores.
     */
    public static int sScreenOrient=-1;
    
    /**
     * Only the two non-final fields are touched; every constant above keeps its value.
     */
    public static void reset(){
    	Constants.isDebug=true;
    	Constants.sScreenOrient=-1;
    }
}
