/*
 * Defines the integer result codes and the callback interfaces shared by the request classes of
 * this package. The list classes hand a finished request's code to
 * IMUpdateDataListener.OnUpdateDataFinish, and CMTrainList and CMTrainSignInList skip that call
 * for TResult.ESuccessCache.
 */
package com.soldenor.mlplayer.business;

public class IMCommon {

    /**
     * Codes are grouped by the headers below and all are distinct, so any set of them can serve as
     * switch case labels; EUnknownFormat is 6 even though it sits apart from the fatal codes 4, 5,
     * 7 and 8.
     */
    public class TResult{
        // Success Result
        public static final int ESuccess = 0;// 成功
        /**
         * The list handlers compare against this value to hold back the finish callback.
         */
        public static final int ESuccessCache = 100;// 本地缓存, 此时界面不需要去掉等待框
    
        // Warnning Result
        public static final int ENetDisconnect = 1;// 网络未连接, 获取数据失败
        public static final int ENetTimeout = 2;//请求超时
        public static final int EPartialContent = 3;//部分成功, 可能字段列表不一致
    
        // Fatal Error
        public static final int ENothing = 4;// 无数据可更新
        public static final int ENotSupportFormat = 5;// 不支持的格式
        public static final int EProtocolFormatError = 7;//数据包格式错误或不支持
        public static final int ENotSupportOffline = 8;//数据无法离线, 请联网获取
        
        //UnknownError
        public static final int EUnknownError = -1;//未知的错误
        public static final int EUnknownFormat = 6;//未知的格式
    
        //Login error
        public static final int EVersionError = -3;//版本错误
        public static final int EKicked = -4;//被踢
        public static final int ESmscode = -5;//手机验证码过期
        public static final int ECer = -6;//登录证书错误
        
        public static final int EUserOrPassError = -10;//用户名或密码错误
        public static final int EUserusing = -12;//监测到人证已在线，请重新登录。
        public static final int EUserdisabled = -13;//帐户被冻结。
        public static final int EDuplicaterating = -14;
        
        public static final int ESMSPHONENULL = -17;
        
        public static final int EOnlineSignUp = -19;//本培训可线上报名和提交回访
        
        //JoinGroup Error
        public static final int EJoinGroupError = -20;
        public static final int ECreateGroupError = -21;
        public static final int EGetGroupListError = -22;
        public static final int EGetGroupInfoError = -23;
        public static final int EApplyGroupError = -24;
        public static final int EGroupInexistence = -26;
        
        public static final int ENoBingdingPhone = -28;
        
        public static final int ETimeNotStart = -30;
        public static final int ETimeEnd = -31;
        public static final int EBeCancel = -32;
        public static final int ENotBelong = -33;
        public static final int EOutNum = -34;
        public static final int ENumberOfPersonsFill = -43;
    };
    
    
    
    /**
     * The list and group classes call OnUpdateDataProgress for what 1 and OnUpdateDataFinish for
     * what 2, both on the main thread.
     */
    public interface IMUpdateDataListener {
        void OnUpdateDataProgress(int nProgress);
        void OnUpdateDataFinish(int nResult);
    }
    
    /**
     * For requests that report only a result code.
     */
    public interface IMSimpleResultListener {
        void OnRequestFinish(int nResult);
    }
    
    public interface IMLoginListener{
        void OnSMSCode(int nResult);
        void OnLogin(int nResult, int nLanguage);
    }
    
    /**
     * TCoursewareItem.SetListener takes one of these next to an update listener.
     */
    public interface IMRatingListener{
        void OnRating(int nResult, int nScore);
    }
    
    public interface IMGetImageListener {
        void OnFinish(int nResult, int imageId);
    }
}
