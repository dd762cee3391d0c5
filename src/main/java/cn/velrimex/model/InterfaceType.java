/*
 * Enum of the interface steps the client can call, each with a lowercase code and a Chinese
 * description. The constants are grouped by area: login, query, simulated ordering, passengers,
 * registration and resigning. fromCode maps a code string back to its constant through
 * StringUtils.isEqual. The description is stored but has no getter here, so only the code is
 * readable from outside.
 */
package cn.velrimex.model;

import cn.velrimex.util.StringUtils;

public enum InterfaceType {
    LOGIN_RAND_CODE("login_rand_code", "登录验证码"),
    LOGIN_AYSN_AUGGEST("login_aysn_auggest", "同步码"),
    LOIGN("login", "登录"),
    QUERY("query", "查询"),
    QUERY_REMAIN("query_remain", "查询余票"),

    //模拟购票
    SUBMUT_ORDER_REQUEST("submut_order_request", "模拟预订按钮"),
    CONFIRM_PASSENGER_INIT("confirm_passenger_init", "预览预订页"),
    CONFIRM_PASSENGER_GETPASSENGERJSON("confirm_passenger_getpassengerJson", "预订页联系人"),

    CHECK_ORDER_INFO("check_order_info", "验证验证码"),
    QUEUE_COUNT("queue_count", "余票信息"),
    CONFIRM_SINGLE_FOR_QUEUE("confirm_single_for_queue", "提交订单数据"),
    ORDER_WAIT_TIME("order_wait_time", "获取订单号"),

    //联系人相关
    PASSENGER_ALL("passenger_all", "联系人"),
    PASSENGER_INIT("passenger_init", "联系人初始化页"),
    PASSENGER_SAVE("passenger_save", "添加联系人"),
    PASSENGER_DELETE("passenger_delete", "删除联系人"),

    PRE_RAND_CODE("pre_rand_code", "预定验证码"),
    REGISTER_INIT("register_init", "注册初始页"),
    /**
     * Has the same description as REGISTER_INIT, so the descriptions cannot tell these two apart.
     * Only the codes are unique across the enum.
     */
    REGISTER_RAND_CODE("register_rand_code", "注册初始页"),
    REGISTER_CHECK_USERNAME("register_check_username", "校验用户名"),
    REGISTER_CHECK_EMAIL("register_check_email", "校验邮箱"),
    REGISTER("register", "注册"),

    //改签相关
    RESIGN_CHECK_APPLY("resign_check_apply", "校验改签"),
    RESIGN_ORDER_UI("resign_order_ui", "改签界面"),
    RESIGN_CONFIRM_INIT("resign_confirm_init", "改签订票页"),
    RESIGN_QUEUE("resign_queue", "改签提交"),
    PAY_CONFIRM_ONLINE_RESIGN_N("pay_confirm_online_resign_n", "改签平款"),
    PAY_CONFIRM_ONLINE_RESIGN_T("pay_confirm_online_resign_t", "改签退款");

    private String code;
    private String description;

    private InterfaceType(String code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Scans all constants in declaration order and returns the first whose code matches under
     * StringUtils.isEqual. It returns null when none matches.
     */
    public static InterfaceType fromCode(String argCode) {
        for (InterfaceType interfaceType : InterfaceType.values()) {
            if (StringUtils.isEqual(interfaceType.getCode(), argCode)) {
                return interfaceType;
            }
        }
        return null;
    }

    public String getCode() {
        return this.code;
    }
}
