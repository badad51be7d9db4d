/*
 * Maps integer order status codes to enum constants, each paired with a display message; getEnum
 * scans every constant for a matching code and falls back to GET_FAIL when none matches.
 */
package com.sellavo.library.constants;

public enum OrderState {
    GET_FAIL(-100, "获取失败"),
    MANAGER_REFUND_DIS(-6, "管理员驳回退款申请"),
    DOCTOR_REFUND_DIS(-5, "医生不同意退款"),
    MANAGER_REFUND(-4, "管理员退款"),
    DOCTOR_REFUND(-3, "医生退款"),
    ASK_REFUND(-2, "申请退款"),
    PAY_FAIL(-1, "支付失败"),
    DELETE_ORDER(0, "删除订单"),
    NEVER_PAY(1, "未支付"),
    PAY_SUCCESS(2, "支付成功"),
    DOCTOR_CLOSE(3, "医生关闭"),
    USER_CLOSE(4, "用户关闭"),
    SETTLT_ORDER(5, "结算");

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    private int code;



    private String msg;

    OrderState(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }


    /**
     * Linear search over the thirteen constants; for example getEnum(7) finds no match and returns
     * GET_FAIL, whose own code is -100.
     */
    public static OrderState getEnum(int code) {

        for (OrderState type : OrderState.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return GET_FAIL;
    }


}
