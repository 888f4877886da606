// Stands in for the game's servers: the pay server (mpay.../payapi/...). It
// creates orders for the products a test put in its catalog and checks purchases against the
// orders it issued: an unknown order or a mismatching product or amount is refused.
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PayEndpoints {

    /** One order as the server keeps it. */
    public static final class Order {
        public final String cporderid;
        /** The server's own order id, sent to the client as "itemid". */
        public final String itemId;
        public final String uid;
        public final String productId;
        public final int price;
        public final String ext;
        /** Issued for the store and wallet channels (getSdkPaymentParams); null until then. */
        public volatile String paymentId;
        /** "created", "paid" (the user paid on a web page or wallet), "delivered". */
        public volatile String state = "created";
        /** The store's order id of the purchase that was delivered. */
        public volatile String storeOrderId;

        Order(String cporderid, String itemId, String uid, String productId, int price, String ext) {
            this.cporderid = cporderid;
            this.itemId = itemId;
            this.uid = uid;
            this.productId = productId;
            this.price = price;
            this.ext = ext;
        }
    }

    private static final Map<String, Integer> products = new LinkedHashMap<String, Integer>();
    private static final List<JSONObject> channels = new ArrayList<JSONObject>();
    private static final List<Order> orders = new ArrayList<Order>();
    private static volatile int defaultPayType = -1;

    private PayEndpoints() {
    }

    /** A product of the catalog; create_gwallet finds it by id (skuid) or else by price. */
    public static synchronized void addProduct(String productId, int price) {
        products.put(productId, price);
    }

    /** A pay channel the wallet list offers, e.g. ("Google Play", "google", 1). */
    public static synchronized void offerChannel(String title, String payUrl, int payType, int openType) {
        try {
            channels.add(new JSONObject().put("title", title).put("payurl", payUrl).put("paytype", payType)
                    .put("opentype", openType));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The paytype the client picks without showing the list; -1 (the default) shows the list. */
    public static void setDefaultPayType(int payType) {
        defaultPayType = payType;
    }

    /** The user pays for the order on the web pay page or in the wallet app. */
    public static synchronized boolean payOnWeb(String cporderid) {
        Order order = byCpOrderId(cporderid);
        if (order == null || !"created".equals(order.state)) {
            return false;
        }
        order.state = "paid";
        return true;
    }

    public static synchronized Order order(String cporderid) {
        return byCpOrderId(cporderid);
    }

    private static Order byCpOrderId(String cporderid) {
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).cporderid.equals(cporderid)) {
                return orders.get(i);
            }
        }
        return null;
    }

    private static Order byItemId(String itemId) {
        for (Order order : orders) {
            if (order.itemId.equals(itemId)) {
                return order;
            }
        }
        return null;
    }

    private static Order byPaymentId(String paymentId) {
        for (Order order : orders) {
            if (paymentId != null && paymentId.equals(order.paymentId)) {
                return order;
            }
        }
        return null;
    }

    static Response answer(int code, String msg, JSONObject data) throws Exception {
        JSONObject answer = new JSONObject().put("state", new JSONObject().put("code", code).put("msg", msg));
        if (data != null) {
            answer.put("data", data);
        }
        return Response.json(answer.toString());
    }

    /** Marks the order delivered and answers code 0 with the order's values. */
    private static Response deliver(Order order, String storeOrderId) throws Exception {
        if ("delivered".equals(order.state)) {
            return answer(1006, "already delivered", null);
        }
        order.state = "delivered";
        order.storeOrderId = storeOrderId;
        return answer(0, "ok", new JSONObject().put("cporderid", order.cporderid).put("price", order.price)
                .put("ext", order.ext == null ? "" : order.ext));
    }

    static void install() {
        StubServer.onReset(new Runnable() {
            @Override
            public void run() {
                synchronized (PayEndpoints.class) {
                    products.clear();
                    channels.clear();
                    orders.clear();
                    defaultPayType = -1;
                }
            }
        });
        // Wallet list: creates (or reuses, for the same cporderid) the order and lists the channels.
        StubServer.route("/payapi/create_gwallet", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                synchronized (PayEndpoints.class) {
                    String cporderid = request.param("cporderid");
                    String uid = request.param("uid");
                    if (cporderid == null || uid == null || request.param("token") == null) {
                        return answer(1001, "missing order fields", null);
                    }
                    String skuid = request.param("skuid");
                    String productId = null;
                    if (skuid != null) {
                        productId = products.containsKey(skuid) ? skuid : null;
                    } else {
                        int price = SdkUpdateStub.parseInt(request.param("price"));
                        for (Map.Entry<String, Integer> p : products.entrySet()) {
                            if (p.getValue() == price) {
                                productId = p.getKey();
                                break;
                            }
                        }
                    }
                    if (productId == null) {
                        return answer(1002, "no such product", null);
                    }
                    Order order = byCpOrderId(cporderid);
                    if (order == null || "delivered".equals(order.state) || !order.productId.equals(productId)) {
                        order = new Order(cporderid, "GW" + (orders.size() + 1), uid, productId, products.get(productId),
                                request.param("ext"));
                        orders.add(order);
                    }
                    JSONArray paylist = new JSONArray();
                    for (int i = 0; i < channels.size(); i++) {
                        JSONObject channel = new JSONObject(channels.get(i).toString());
                        channel.put("index", i).put("itemid", order.itemId).put("sku", productId).put("extraparams", order.itemId);
                        paylist.put(channel);
                    }
                    JSONObject data = new JSONObject().put("currency", "USD").put("price", order.price)
                            .put("productName", request.param("productName")).put("productId", productId)
                            .put("defaultpaytype", defaultPayType).put("paylist", paylist);
                    return answer(20, "ok", data);
                }
            }
        });
        // Google order registration before the store purchase.
        StubServer.route("/payapi/gwallet", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                synchronized (PayEndpoints.class) {
                    Order order = byItemId(String.valueOf(request.param("itemid")));
                    if (order == null || !order.cporderid.equals(request.param("cporderid"))) {
                        return answer(1007, "order not found", null);
                    }
                    if (order.price != SdkUpdateStub.parseInt(request.param("price")) || !"created".equals(order.state)) {
                        return answer(1000, "order does not match", null);
                    }
                    return answer(0, "ok", null);
                }
            }
        });
        // Google purchase check: the purchase must be of the order's product.
        StubServer.route("/payapi/corp/check_goolgepay_result.do", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                synchronized (PayEndpoints.class) {
                    Order order = byCpOrderId(String.valueOf(request.param("cporderid")));
                    if (order == null || !order.uid.equals(request.param("uid"))) {
                        return answer(1007, "order not found", null);
                    }
                    String storeOrderId = request.param("gw_order_id");
                    if (storeOrderId == null || !order.productId.equals(request.param("gw_product_id"))) {
                        return answer(1000, "purchase does not match the order", null);
                    }
                    return deliver(order, storeOrderId);
                }
            }
        });
        // Web pay check (CheckPayResultService): delivered once the user paid the order's amount.
        StubServer.route("/payapi/corp/check_pay_result.do", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                synchronized (PayEndpoints.class) {
                    Order order = byCpOrderId(String.valueOf(request.param("cporderid")));
                    if (order == null) {
                        return answer(1007, "order not found", null);
                    }
                    if (order.price != SdkUpdateStub.parseInt(request.param("price"))) {
                        return answer(1000, "amount does not match", null);
                    }
                    if ("created".equals(order.state)) {
                        return answer(1000, "not paid", null);
                    }
                    return deliver(order, request.param("gw_order_id"));
                }
            }
        });
        // Store and wallet channels: a payment id for the order, the product and the wallet's pay page.
        StubServer.route("/payapi/getSdkPaymentParams", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                synchronized (PayEndpoints.class) {
                    Order order = byCpOrderId(String.valueOf(request.param("cp_order_id")));
                    if (order == null || !"created".equals(order.state) || !order.itemId.equals(request.param("extra_params"))) {
                        return answer(1007, "order not found", null);
                    }
                    if (order.paymentId == null) {
                        order.paymentId = "P" + order.itemId;
                    }
                    JSONObject params = new JSONObject().put("itemId", order.productId)
                            .put("passThroughParam", order.paymentId)
                            .put("url", "https://mpay.acmehost.example/payapi/wallet/pay?payment_id=" + order.paymentId);
                    return answer(0, "ok", new JSONObject().put("payment_id", order.paymentId).put("params", params));
                }
            }
        });
        // Huawei purchase check: the purchase carries the payment id as its developer payload.
        StubServer.route("/payapi/corp/checkHuaweiPayResult", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                synchronized (PayEndpoints.class) {
                    JSONObject purchase = new JSONObject(String.valueOf(request.param("inAppPurchaseData")));
                    Order order = byPaymentId(purchase.optString("developerPayload", null));
                    if (order == null) {
                        return answer(1007, "order not found", null);
                    }
                    if (!order.productId.equals(purchase.optString("productId")) || purchase.optInt("purchaseState", -1) != 0) {
                        return answer(1000, "purchase does not match the order", null);
                    }
                    return deliver(order, purchase.optString("orderId"));
                }
            }
        });
        // Catappult check: delivered once the user paid in the wallet.
        StubServer.route("/payapi/corp/checkCatappultPayResult", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                synchronized (PayEndpoints.class) {
                    Order order = byPaymentId(request.param("payment_id"));
                    if (order == null) {
                        return answer(1007, "order not found", null);
                    }
                    if ("created".equals(order.state)) {
                        return answer(1000, "not paid", null);
                    }
                    return deliver(order, order.paymentId);
                }
            }
        });
        // Galaxy Store check: the purchase carries the payment id as its pass-through parameter.
        StubServer.route("/payapi/corp/checkGalaxyStorePayResult", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                synchronized (PayEndpoints.class) {
                    Order order = byPaymentId(request.param("pass_through_param"));
                    if (order == null) {
                        return answer(1007, "order not found", null);
                    }
                    if (!order.productId.equals(request.param("item_id"))) {
                        return answer(1000, "purchase does not match the order", null);
                    }
                    return deliver(order, request.param("purchase_id"));
                }
            }
        });
    }
}
