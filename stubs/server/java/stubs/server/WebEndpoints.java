// Stands in for the game's servers: the endpoints of the SDK's web pages. Live chat polling
// (smartchat.../wss/cache: covnid, num) answers the messages waiting for a conversation; the pages
// the SDK opens (user center, reset password, task list, bind help, live chat, gift cards) answer a
// small HTML page built from what the request carries.
package stubs.server;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public final class WebEndpoints {

    /** Conversation id -> messages the support side has sent and the SDK has not pulled yet. */
    private static final Map<String, Queue<String>> waiting = new ConcurrentHashMap<String, Queue<String>>();

    private WebEndpoints() {
    }

    /** A message from support to the conversation covnid, pulled by the SDK's next poll. */
    public static void postMessage(String covnid, String content) {
        waiting.computeIfAbsent(covnid, k -> new ConcurrentLinkedQueue<String>()).add(content);
    }

    static void install() {
        StubServer.onReset(new Runnable() {
            @Override
            public void run() {
                waiting.clear();
            }
        });
        // covnid, num: status 200 with the oldest waiting message, 204 when none waits
        StubServer.route("smartchat.acmehost.example/wss/cache", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                String covnid = request.param("covnid");
                if (covnid == null || covnid.length() == 0) {
                    return Response.json(new JSONObject().put("status", 400).put("content", "no covnid").toString());
                }
                Queue<String> queue = waiting.get(covnid);
                String message = queue == null ? null : queue.poll();
                return Response.json(new JSONObject().put("status", message == null ? 204 : 200)
                        .put("content", message == null ? "" : message).toString());
            }
        });
        Handler page = new Handler() {
            @Override
            public Response handle(Request request) {
                StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                        .append(escape(request.path)).append("</title></head><body><h1>")
                        .append(escape(request.host + request.path)).append("</h1><ul>");
                for (Map.Entry<String, String> e : request.params.entrySet()) {
                    sb.append("<li>").append(escape(e.getKey())).append(" = ").append(escape(e.getValue())).append("</li>");
                }
                sb.append("</ul></body></html>");
                return new Response(200, sb.toString(), "text/html; charset=utf-8");
            }
        };
        StubServer.route("/usercenter/v2/mainpage", page);
        StubServer.route("/web/resetPassword", page);
        StubServer.route("/usercenter/tasklist", page);
        StubServer.route("/web/bindHelp", page);
        StubServer.route("smartchat.acmehost.example/question", page);
        StubServer.route("giftcenter.acmehost.example/", page);
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
