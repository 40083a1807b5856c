/*
 * Stand-in for the rental back end the app talks to (it can't be had here): a small HTTP server
 * with the service paths of Constants, answering {"code", "msg", "data"} as NetworkUtils reads
 * them. Staff users, vehicles and orders come from stubs/server/seed.json; what changes (SMS codes,
 * tokens, uploads, cancelled and ended orders) lives in memory. The SMS gateway is this server's
 * console: each code sent is printed there.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.RentalServer -Dexec.arguments=PORT[,SEED]
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class RentalServer extends NanoHTTPD {
    private static final long CODE_LIFETIME = 5 * 60 * 1000;
    private static final long TOKEN_LIFETIME = 60 * 60 * 1000;

    private final JSONArray users;
    private final JSONArray vehicles;
    private final JSONArray orders;
    private final Map<String, Object[]> codes = new HashMap<>();      // mobile -> {code, sent at}
    private final Map<String, Long> tokens = new HashMap<>();         // token -> issued at
    private final Map<String, byte[]> documents = new HashMap<>();    // document id -> bytes
    private final Random random = new Random();

    public RentalServer(int port, File seed) throws IOException {
        super("127.0.0.1", port);
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        users = data.getJSONArray("users");
        vehicles = data.getJSONArray("vehicles");
        orders = data.getJSONArray("orders");
        long now = System.currentTimeMillis();
        for (int i = 0; i < orders.size(); i++) {
            JSONObject order = orders.getJSONObject(i);
            order.put("createdAt", now - order.getLongValue("minutesAgo") * 60000);
            for (Object log : order.getJSONArray("logs")) {
                ((JSONObject) log).put("at", now - ((JSONObject) log).getLongValue("minutesAgo") * 60000);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        RentalServer server = new RentalServer(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/server/seed.json"));
        server.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("rental server stand-in on http://127.0.0.1:" + server.getListeningPort());
    }

    /**
     * The last SMS code sent to this number, as the console shows it; null when none was sent.
     */
    public synchronized String sentCode(String mobile) {
        Object[] sent = codes.get(mobile);
        return sent == null ? null : (String) sent[0];
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        try {
            String path = session.getUri();
            if (path.startsWith("/documents/")) {
                byte[] bytes = documents.get(path.substring("/documents/".length()));
                return bytes == null ? newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "")
                        : newFixedLengthResponse(Response.Status.OK, "image/jpeg", new ByteArrayInputStream(bytes), bytes.length);
            }
            JSONObject body = new JSONObject();
            byte[] upload = null;
            String contentType = session.getHeaders().get("content-type");
            if (contentType != null && contentType.startsWith("multipart/")) {
                upload = filePart(readBody(session), contentType.substring(contentType.indexOf("boundary=") + 9));
            } else if (session.getMethod() == Method.POST) {
                body = JSON.parseObject(new String(readBody(session), StandardCharsets.UTF_8));
            }
            if (path.endsWith("/captcha/send")) {
                return captchaSend(body.getString("mobile"));
            }
            if (path.endsWith("/captcha/check")) {
                return captchaCheck(body.getString("mobile"), body.getString("captcha"));
            }
            Long issued = tokens.get(session.getHeaders().get("x-jwt"));
            if (issued == null || System.currentTimeMillis() - issued >= TOKEN_LIFETIME) {
                return reply(401, "登录已失效,请重新登录", null);
            }
            if (path.endsWith("/scenicapp/queryAllVehicles")) {
                return reply(200, "success", allVehicles());
            }
            if (path.endsWith("/scenicapp/queryOrderListPage")) {
                return reply(200, "success", orderListPage(body.getIntValue("pageSize"), body.getIntValue("pageNum"), body.getString("showNo")));
            }
            if (path.endsWith("/file/uploadSingleFile")) {
                String id = "doc" + (documents.size() + 1);
                documents.put(id, upload);
                return reply(200, "success", new JSONObject().fluentPut("id", id));
            }
            if (path.endsWith("/file/getHttpUrlByDocumentId")) {
                String id = session.getParms().get("id");
                return documents.containsKey(id) ? reply(200, "success", "http://" + session.getHeaders().get("host") + "/documents/" + id)
                        : reply(400, "文件不存在", null);
            }
            JSONObject order = order(body.getString("miniSerialNo"));
            if (order == null) {
                return reply(400, "订单不存在", null);
            }
            if (path.endsWith("/scenicapp/queryOrderDetail")) {
                return reply(200, "success", orderDetail(order));
            }
            if (path.endsWith("/scenicapp/queryUserMoney")) {
                double deposit = order.getDoubleValue("deposit");
                double reserveFund = order.getDoubleValue("rentMoney");
                return reply(200, "success", new JSONObject().fluentPut("returnMoney", round(deposit + reserveFund))
                        .fluentPut("deposit", deposit).fluentPut("reserveFund", reserveFund));
            }
            if (path.endsWith("/scenicapp/queryUserReturnMoney")) {
                double cost = cost(order, returnTime(body.getString("returnTime")));
                double deposit = order.getDoubleValue("deposit");
                double reserveFund = round(order.getDoubleValue("rentMoney") - cost);
                return reply(200, "success", new JSONObject().fluentPut("costMoney", cost).fluentPut("returnMoney", round(deposit + reserveFund))
                        .fluentPut("deposit", deposit).fluentPut("reserveFund", reserveFund));
            }
            if (path.endsWith("/scenicapp/adminCancelOrder")) {
                if (!isRunning(order)) {
                    return reply(200, "success", false);
                }
                order.put("orderStatus", 11);
                log(order, System.currentTimeMillis(), "管理员取消订单：" + body.getString("cancelReasonStr") + " " + body.getString("desc")
                        + " 凭证" + body.getJSONArray("pics").size() + "张");
                return reply(200, "success", true);
            }
            if (path.endsWith("/scenicapp/adminEndOrder")) {
                if (!isRunning(order)) {
                    return reply(200, "success", false);
                }
                long end = returnTime(body.getString("returnTime"));
                order.put("orderStatus", 8);
                order.put("costMoney", cost(order, end));
                log(order, end, "管理员强制还车：租金" + order.getDoubleValue("costMoney") + "元 " + body.getString("desc")
                        + " 凭证" + body.getJSONArray("pics").size() + "张");
                return reply(200, "success", true);
            }
            return reply(404, "not_found", null);
        } catch (Exception e) {
            return reply(500, "server_error", null);
        }
    }

    /**
     * The bytes of the one file part of a multipart body (the app names no content type for it).
     */
    private static byte[] filePart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf("--" + boundary)) + 4;
        return Arrays.copyOfRange(body, start, text.indexOf("\r\n--" + boundary, start));
    }

    private static byte[] readBody(IHTTPSession session) throws IOException {
        int length = Integer.parseInt(session.getHeaders().getOrDefault("content-length", "0"));
        byte[] bytes = new byte[length];
        InputStream in = session.getInputStream();
        for (int read = 0; read < length; ) {
            int n = in.read(bytes, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        return bytes;
    }

    private Response reply(int code, String msg, Object data) {
        JSONObject json = new JSONObject(true).fluentPut("code", code).fluentPut("msg", msg).fluentPut("data", data);
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8",
                JSON.toJSONString(json, SerializerFeature.WriteMapNullValue));
    }

    private Response captchaSend(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return reply(400, "手机号码格式错误", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, new Object[]{code, System.currentTimeMillis()});
        System.out.println("[SMS] " + mobile + " 验证码 " + code);
        return reply(200, "success", null);
    }

    private Response captchaCheck(String mobile, String captcha) {
        Object[] sent = codes.get(mobile);
        if (sent == null) {
            return reply(400, "校验失败,请重新发送短信验证码", null);
        }
        if (System.currentTimeMillis() - (Long) sent[1] >= CODE_LIFETIME) {
            return reply(400, "校验失败,验证码已失效", null);
        }
        if (!sent[0].equals(captcha)) {
            return reply(400, "校验失败,验证码错误", null);
        }
        codes.remove(mobile);
        for (int i = 0; i < users.size(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("mobile").equals(mobile)) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, System.currentTimeMillis());
                Response response = reply(200, "success", new JSONObject(true).fluentPut("id", user.get("id"))
                        .fluentPut("username", user.get("username")).fluentPut("realName", user.get("realName")));
                response.addHeader("X-JWT", token);
                return response;
            }
        }
        return reply(200, "success", null);
    }

    private JSONArray allVehicles() {
        JSONArray result = new JSONArray();
        for (int i = 0; i < vehicles.size(); i++) {
            JSONObject vehicle = new JSONObject(true);
            vehicle.putAll(vehicles.getJSONObject(i));
            for (int j = 0; j < orders.size(); j++) {
                JSONObject order = orders.getJSONObject(j);
                if (isRunning(order) && order.getString("vehiidno").equals(vehicle.getString("vehiidno"))) {
                    long seconds = (System.currentTimeMillis() - order.getLongValue("createdAt")) / 1000;
                    vehicle.put("miniSerialNo", order.getString("miniSerialNo"));
                    vehicle.put("orderStatus", order.getIntValue("orderStatus"));
                    vehicle.put("showNo", order.getString("showNo"));
                    vehicle.put("runningTime", String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
                    vehicle.put("surplusMoney", round(order.getDoubleValue("rentMoney") - cost(order, System.currentTimeMillis())));
                    vehicle.put("createTime", time(order.getLongValue("createdAt")));
                    vehicle.put("telephone", order.getString("telephone"));
                }
            }
            result.add(vehicle);
        }
        return result;
    }

    private JSONObject orderListPage(int pageSize, int pageNum, String showNo) {
        List<JSONObject> running = new ArrayList<>();
        for (int i = 0; i < orders.size(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (isRunning(order) && (showNo == null || order.getString("showNo").contains(showNo))) {
                running.add(order);
            }
        }
        running.sort((a, b) -> Long.compare(b.getLongValue("createdAt"), a.getLongValue("createdAt")));
        JSONArray records = new JSONArray();
        for (int i = (pageNum - 1) * pageSize; i >= 0 && i < running.size() && i < pageNum * pageSize; i++) {
            JSONObject order = running.get(i);
            records.add(new JSONObject(true).fluentPut("miniSerialNo", order.getString("miniSerialNo"))
                    .fluentPut("showNo", order.getString("showNo")).fluentPut("createTime", time(order.getLongValue("createdAt")))
                    .fluentPut("telephone", order.getString("telephone")).fluentPut("orderStatus", order.getIntValue("orderStatus")));
        }
        return new JSONObject(true).fluentPut("records", records).fluentPut("total", running.size());
    }

    private JSONObject orderDetail(JSONObject order) {
        JSONArray orderLogs = order.getJSONArray("logs");
        long end = isRunning(order) ? System.currentTimeMillis() : orderLogs.getJSONObject(orderLogs.size() - 1).getLongValue("at");
        double used = cost(order, end);
        JSONObject scenicOrder = new JSONObject(true).fluentPut("deposit", order.getDoubleValue("deposit"))
                .fluentPut("rentMoney", order.getDoubleValue("rentMoney")).fluentPut("useRentMoney", used)
                .fluentPut("surplusRentMoney", round(order.getDoubleValue("rentMoney") - used))
                .fluentPut("useTime", Math.max(0, (end - order.getLongValue("createdAt")) / 60000));
        JSONArray logs = new JSONArray();
        for (Object log : orderLogs) {
            logs.add(new JSONObject(true).fluentPut("createTime", time(((JSONObject) log).getLongValue("at")))
                    .fluentPut("note", ((JSONObject) log).getString("note")));
        }
        return new JSONObject(true).fluentPut("scenicOrder", scenicOrder).fluentPut("scenicOrderLogs", logs);
    }

    private JSONObject order(String miniSerialNo) {
        for (int i = 0; i < orders.size(); i++) {
            if (orders.getJSONObject(i).getString("miniSerialNo").equals(miniSerialNo)) {
                return orders.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean isRunning(JSONObject order) {
        int status = order.getIntValue("orderStatus");
        return status == 2 || status == 3;
    }

    /**
     * The rent from the order's start to the given time at its hourly rate, at most the prepaid rent.
     */
    private static double cost(JSONObject order, long end) {
        long minutes = Math.max(0, (end - order.getLongValue("createdAt")) / 60000);
        return round(Math.min(order.getDoubleValue("rentMoney"), minutes * order.getDoubleValue("hourlyRate") / 60));
    }

    /**
     * "HH:mm" as that time today.
     */
    private static long returnTime(String hhmm) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm.substring(0, 2)));
        calendar.set(Calendar.MINUTE, Integer.parseInt(hhmm.substring(3, 5)));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static void log(JSONObject order, long at, String note) {
        order.getJSONArray("logs").add(new JSONObject().fluentPut("at", at).fluentPut("note", note));
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
