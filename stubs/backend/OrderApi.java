// Part of the backend replacement (see Backend): the orders of doctors' consultations and their WeChat payment.
// An order starts unpaid; only WeChat's notice to the server (paid(), never a request of the app's) makes it paid.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class OrderApi {

    /** Order states as the app names them (OrderState). */
    static final int PAY_FAIL = -1;
    static final int ASK_REFUND = -2;
    static final int DELETED = 0;
    static final int UNPAID = 1;
    static final int PAID = 2;
    static final int DOCTOR_CLOSE = 3;
    static final int USER_CLOSE = 4;

    /** The orders by number, as the app reads them (OrderinfoModel), with the buyer's uuid in "userId". */
    private static final Map<String, JsonObject> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicInteger NUMBER = new AtomicInteger();

    private OrderApi() {
    }

    /** The order with that number, as JSON text, or null. */
    public static String order(String code) {
        JsonObject order = ORDERS.get(code);
        return order == null ? null : order.toString();
    }

    /** WeChat's notice to the server that the order was paid. */
    public static void paid(String code) {
        ORDERS.get(code).addProperty("status", PAID);
    }

    /** The order with that number, or null. */
    static JsonObject find(String code) {
        return ORDERS.get(code);
    }

    /** The user's order with that number; refused when there is none. */
    static JsonObject ownOrder(Users.User user, String code) throws Refusal {
        JsonObject order = ORDERS.get(code);
        if (order == null || !order.get("userId").getAsString().equals(user.uuid)) {
            throw new Refusal("E0014", "没有该订单");
        }
        return order;
    }

    private static void needState(JsonObject order, int... states) throws Refusal {
        int status = order.get("status").getAsInt();
        for (int s : states) {
            if (s == status) {
                return;
            }
        }
        throw new Refusal("E0013", "订单当前状态不能这样操作");
    }

    private static String newPrepayId() {
        return "wx" + UUID.randomUUID().toString().replace("-", "");
    }

    static void register() {
        Backend.onReset(ORDERS::clear);
        Backend.route("/iface/token/patient/queryMoney", call -> {
            call.user();
            JsonObject cost = new JsonObject();
            cost.addProperty("type", "online");
            cost.addProperty("money", DoctorApi.doctor(call.need("doctorId")).price);
            JsonArray costs = new JsonArray();
            costs.add(cost);
            return costs;
        });
        // The order for a picture consultation with a doctor, made when the user first goes to pay it.
        Backend.route("/iface/token/weixin/pay", call -> {
            Users.User user = call.user();
            DoctorApi.Doctor doctor = DoctorApi.doctor(call.need("doctorId"));
            if (call.param("type", 1) != 1) {
                throw new Refusal("E0001", "只能为医生咨询下单");
            }
            Date now = new Date();
            String code = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", NUMBER.incrementAndGet() % 10000);
            JsonObject order = new JsonObject();
            order.addProperty("out_trade_no", code);
            order.addProperty("prepay_id", newPrepayId());
            order.addProperty("type", 1);
            order.addProperty("status", UNPAID);
            order.addProperty("cash_fee", doctor.price);
            order.addProperty("doctorId", doctor.uid());
            order.addProperty("doctorName", doctor.profile.get("nickName").getAsString());
            order.addProperty("jobTitle", doctor.profile.get("jobTitle").getAsString());
            order.addProperty("patientName", user.profile.get("nickName").getAsString());
            order.addProperty("creatTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
            order.addProperty("userId", user.uuid);
            ORDERS.put(code, order);
            return order;
        });
        // Paying an unpaid order again: a new WeChat payment id, which the app reads beside the code.
        Backend.route("/iface/token/weixin/pay/again", call -> {
            JsonObject order = ownOrder(call.user(), call.need("orderCode"));
            needState(order, UNPAID, PAY_FAIL);
            order.addProperty("prepay_id", newPrepayId());
            JsonObject answer = new JsonObject();
            answer.addProperty("code", "SUCCESS");
            answer.add("content", order);
            answer.add("prepay_id", order.get("prepay_id"));
            return new Backend.Raw("application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        });
        Backend.route("/iface/token/patient/paystatus", call -> {
            Users.User user = call.user();
            String prepayId = call.need("code");
            for (JsonObject order : ORDERS.values()) {
                if (order.get("prepay_id").getAsString().equals(prepayId) && order.get("userId").getAsString().equals(user.uuid)) {
                    if (order.get("status").getAsInt() != PAID) {
                        throw new Refusal("E0018", "订单未支付");
                    }
                    return "支付成功";
                }
            }
            throw new Refusal("E0014", "没有该订单");
        });
        Backend.route("/iface/token/patient/orderquery", call -> {
            Users.User user = call.user();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject order : ORDERS.values()) {
                if (order.get("userId").getAsString().equals(user.uuid) && order.get("status").getAsInt() != DELETED) {
                    found.add(order);
                }
            }
            found.sort((a, b) -> b.get("out_trade_no").getAsString().compareTo(a.get("out_trade_no").getAsString()));
            return Pages.page(found, call);
        });
        // Deleting an order that was never paid.
        Backend.route("/iface/token/patient/orderupdate", call -> {
            JsonObject order = ownOrder(call.user(), call.need("code"));
            needState(order, UNPAID, PAY_FAIL);
            order.addProperty("status", DELETED);
            return "删除成功";
        });
        // Asking for the refund of a paid order, with the reason.
        Backend.route("/iface/token/pay/weixin/deleteOrder", call -> {
            JsonObject order = ownOrder(call.user(), call.need("code"));
            needState(order, PAID, DOCTOR_CLOSE);
            order.addProperty("status", ASK_REFUND);
            order.addProperty("refundReason", call.need("des"));
            return "申请成功";
        });
    }
}
