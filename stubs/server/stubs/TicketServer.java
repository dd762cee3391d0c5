// Stand-in for the ticket server: sessions and their captcha codes, accounts and their
// passengers, the train search, booking, unpaid and completed orders, refunds and changes of
// ticket. It keeps its state in memory and answers in the formats the app's parsers read.
package stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stubs.Railway.Stop;
import stubs.Railway.Train;
import stubs.StubServer.Request;
import stubs.StubServer.Response;

/**
 * A single synchronized handle method serves every request: it first cancels unpaid orders past
 * their deadline, then finds the session by its JSESSIONID cookie. Fetching a captcha creates that
 * session, and train searches need no session, while every other path needs one and most also need
 * a logged-in user. Booking state lives on the Session and must come in order: the submit request
 * stores train, stops and date, the confirm page issues a token, and placing the order consumes
 * that token and the order captcha. Changes and refunds reuse the session's resignTicket,
 * refundTicket, listToken and payToken, while the public methods let tests read captchas and alter
 * orders and seats directly.
 */
public class TicketServer {

    static final long PAY_MINUTES = 45;
    static final String[] ID_TYPES = {"1", "二代身份证", "2", "一代身份证", "C", "港澳通行证", "G", "台湾通行证", "B", "护照"};
    static final String[] TICKET_TYPES = {"1", "成人票", "2", "儿童票", "C", "学生票", "G", "残军票"};

    final Railway railway;
    private final Random random = new Random();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private int orderCount;
    /** The reply to the order wait-time request, instead of the order's number, when a test sets it. */
    public String waitTimeReply;

    TicketServer(Railway railway) {
        this.railway = railway;
    }

    static class Session {
        final String id;
        User user;
        final Map<String, String> codes = new LinkedHashMap<>();
        int captchas;
        Train train;
        String date;
        int from;
        int to;
        Ticket resignTicket;
        String confirmToken;
        String listToken;
        String payToken;
        Ticket refundTicket;
        Order lastOrder;

        Session(String id) {
            this.id = id;
        }
    }

    static class User {
        String login;
        String password;
        String email;
        String realName;
        final List<Passenger> passengers = new ArrayList<>();
    }

    static class Passenger {
        String name;
        String idType;
        String idNo;
        String mobile;
        String type;
        String sex;
        boolean self;
    }

    static class Order {
        String no;
        User user;
        String created;
        long deadline;
        String status = "unpaid";
        final List<Ticket> tickets = new ArrayList<>();
    }

    static class Ticket {
        String key;
        Order order;
        String name;
        String idType;
        String idNo;
        String ticketType;
        Train train;
        String date;
        int from;
        int to;
        String seat;
        String coach;
        String seatNo;
        double price;
        String status = "unpaid";
        Ticket replaces;
    }

    synchronized Response handle(Request r) {
        expireOrders();
        Session s = session(r);
        String path = r.path;
        if (path.equals("/otsweb/passCodeNewAction.do")) {
            if (s == null) {
                s = new Session(Long.toHexString(random.nextLong() & Long.MAX_VALUE).toUpperCase());
                sessions.put(s.id, s);
                Response image = captcha(s, r.param("module"));
                image.setCookies.add("JSESSIONID=" + s.id + "; Path=/otsweb");
                return image;
            }
            return captcha(s, r.param("module"));
        }
        if (path.endsWith("/query_remain.do")) {
            return Response.text(railway.searchRows(r.param("train_date"), r.param("from_station_telecode"),
                    r.param("to_station_telecode"), r.param("trainClass"), r.param("start_time_str")));
        }
        if (s == null) {
            return Response.text("-10");
        }
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "pre_rand_code.do":
                return captcha(s, "order");
            case "login.do":
                return login(s, r);
            case "register_check_username.do":
                return Response.json("{\"success\":" + !users.containsKey(r.param("loginUserName")) + "}");
            case "register_check_email.do":
                return Response.json("{\"success\":" + (findByEmail(r.param("userEmail")) == null) + "}");
            case "register.do":
                return register(s, r);
        }
        if (s.user == null) {
            return Response.text("-10");
        }
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "query.do":
                return Response.text(railway.searchRows(r.param("train_date"), r.param("from_station_telecode"),
                        r.param("to_station_telecode"), r.param("trainClass"), r.param("start_time_str")));
            case "submut_order_request.do":
                return submitOrderRequest(s, r);
            case "confirm_passenger_init.do":
                return confirmPage(s, false);
            case "resign_confirm_init.do":
                return confirmPage(s, true);
            case "confirm_passenger_getpassengerJson.do":
                return Response.json("{\"passengerJson\":" + passengerRows(s.user.passengers, false) + "}");
            case "check_order_info.do":
                return Response.json(checkOrder(s, r));
            case "queue_count.do":
                return queueCount(s, r);
            case "confirm_single_for_queue.do":
            case "resign_queue.do":
                return Response.json(placeOrder(s, r));
            case "order_wait_time.do":
                return Response.json(waitTimeReply != null ? waitTimeReply
                        : s.lastOrder == null ? "{\"waitTime\":\"0\"}" : "{\"orderId\":\"" + s.lastOrder.no + "\"}");
            case "passenger_all.do":
                return passengerPage(s, r);
            case "passenger_save.do":
                return savePassenger(s, r);
            case "passenger_delete.do":
                return deletePassenger(s, r);
            case "resign_check_apply.do":
                return resignCheck(s, r);
            case "resign_order_ui.do":
                return resignOrderUi(s);
            case "pay_confirm_online_resign_n.do":
                return settleChange(s, r, "N");
            case "pay_confirm_online_resign_t.do":
                return settleChange(s, r, "T");
            case "myOrderAction.do":
                switch (r.param("method")) {
                    case "queryMyOrderNotComplete":
                        return unpaidOrdersPage(s);
                    case "queryMyOrder":
                        return completedOrdersPage(s, r);
                    case "laterEpay":
                        return laterEpayPage(s, r);
                }
                break;
            case "orderAction.do":
                return cancelOrder(s, r);
            case "ticketAction.do":
                return r.param("method").equals("initRefundTicket") ? refundPage(s, r) : confirmRefund(s, r);
        }
        return null;
    }

    private Session session(Request r) {
        String id = r.cookies.get("JSESSIONID");
        return id == null ? null : sessions.get(id);
    }

    // ---- calls of the tests, as a person reads the captcha or a bank reports a payment ----

    /** The code that the session's last captcha image of the purpose (login, register, order) shows. */
    public synchronized String code(String sessionId, String purpose) {
        Session s = sessions.get(sessionId);
        return s == null ? null : s.codes.get(purpose);
    }

    /** How many captcha images the session has fetched. */
    public synchronized int captchas(String sessionId) {
        return sessions.get(sessionId).captchas;
    }

    /** The session's login lapses on the server, as after a long pause. */
    public synchronized void timeOut(String sessionId) {
        sessions.get(sessionId).user = null;
    }

    /** Marks an unpaid order paid, as the bank's confirmation would. */
    public synchronized void markPaid(String orderNo) {
        Order order = orders.get(orderNo);
        order.status = "paid";
        for (Ticket t : order.tickets) {
            t.status = "paid";
        }
    }

    /** Moves an order's payment deadline into the past. */
    public synchronized void passDeadline(String orderNo) {
        orders.get(orderNo).deadline = System.currentTimeMillis() - 1000;
    }

    /** Another passenger's order takes seats (a negative count: it was cancelled, they come back). */
    public synchronized boolean otherPassengers(String trainCode, String date, String seat, int count) {
        return railway.take(railway.trains.get(trainCode), date, seat, count);
    }

    /** The numbers of an account's orders, oldest first. */
    public synchronized List<String> orders(String login) {
        List<String> numbers = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.user.login.equals(login)) {
                numbers.add(o.no);
            }
        }
        return numbers;
    }

    public synchronized int seatsLeft(String trainCode, String date, String seat) {
        return railway.left(railway.trains.get(trainCode), date, seat);
    }

    // ---- sessions, captcha and accounts ----

    private Response captcha(Session s, String purpose) {
        String code = String.format("%04d", random.nextInt(10000));
        s.codes.put(purpose, code);
        s.captchas++;
        return Response.bytes("image/png", Png.digits(code));
    }

    private Response login(Session s, Request r) {
        String code = s.codes.remove("login");
        if (code == null || !code.equals(r.param("randCode"))) {
            return Response.json("{\"success\":false,\"randErr\":\"Y\"}");
        }
        User user = users.get(r.param("username"));
        if (user == null) {
            return Response.json("{\"success\":false,\"message\":\"登录名不存在！\"}");
        }
        if (!user.password.equals(r.param("password"))) {
            return Response.json("{\"success\":false,\"message\":\"密码输入错误！\"}");
        }
        s.user = user;
        return Response.json("{\"success\":true,\"username\":\"" + user.realName + "\"}");
    }

    private Response register(Session s, Request r) {
        String code = s.codes.remove("register");
        if (code == null || !code.equals(r.param("randCode"))) {
            return Response.json("{\"success\":false,\"message\":\"验证码输入错误！\"}");
        }
        if (users.containsKey(r.param("loginUserName")) || findByEmail(r.param("userEmail")) != null) {
            return Response.json("{\"success\":false,\"message\":\"该用户已经注册！\"}");
        }
        if (!r.param("userPassword").equals(r.param("confirmPassWord"))) {
            return Response.json("{\"success\":false,\"message\":\"两次输入的密码不一致！\"}");
        }
        createUser(r.param("loginUserName"), r.param("userPassword"), r.param("userEmail"), r.param("username"),
                r.param("loginUserIdTypeCode"), r.param("loginUserIdNo"), r.param("userMobileNo"), r.param("passengerType"),
                r.param("userSexCode"));
        return Response.json("{\"success\":true}");
    }

    /** An account as registration makes it: its holder is its first passenger. */
    public synchronized void createUser(String login, String password, String email, String realName, String idType,
                                        String idNo, String mobile, String passengerType, String sex) {
        User user = new User();
        user.login = login;
        user.password = password;
        user.email = email;
        user.realName = realName;
        Passenger self = new Passenger();
        self.name = realName;
        self.idType = idType;
        self.idNo = idNo;
        self.mobile = mobile;
        self.type = passengerType;
        self.sex = sex;
        self.self = true;
        user.passengers.add(self);
        users.put(login, user);
    }

    private User findByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equals(email)) {
                return u;
            }
        }
        return null;
    }

    // ---- passengers ----

    private static String name(String[] pairs, String code) {
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i].equals(code)) {
                return pairs[i + 1];
            }
        }
        return "";
    }

    private static String passengerRows(List<Passenger> passengers, boolean full) {
        StringBuilder rows = new StringBuilder("[");
        for (Passenger p : passengers) {
            rows.append(rows.length() > 1 ? "," : "").append("{");
            if (full) {
                rows.append("\"address\":\"\",\"code\":\"\",\"country_code\":\"CN\",\"email\":\"\",\"phone_no\":\"\",")
                        .append("\"postalcode\":\"\",\"sex_code\":\"").append(p.sex).append("\",\"sex_name\":\"")
                        .append("M".equals(p.sex) ? "男" : "女").append("\",\"studentInfo\":\"\",");
            }
            rows.append("\"first_letter\":\"\",\"isUserSelf\":\"").append(p.self ? "Y" : "")
                    .append("\",\"mobile_no\":\"").append(p.mobile)
                    .append("\",\"old_passenger_id_no\":\"").append(p.idNo)
                    .append("\",\"old_passenger_name\":\"").append(p.name)
                    .append("\",\"passenger_flag\":\"0\",\"passenger_id_no\":\"").append(p.idNo)
                    .append("\",\"passenger_id_type_code\":\"").append(p.idType)
                    .append("\",\"passenger_id_type_name\":\"").append(name(ID_TYPES, p.idType))
                    .append("\",\"passenger_name\":\"").append(p.name)
                    .append("\",\"passenger_type\":\"").append(p.type)
                    .append("\",\"passenger_type_name\":\"").append(name(TICKET_TYPES, p.type))
                    .append("\"}");
        }
        return rows.append("]").toString();
    }

    private Response passengerPage(Session s, Request r) {
        List<Passenger> all = s.user.passengers;
        int size = Integer.parseInt(r.param("pageSize"));
        int start = Math.min(all.size(), Integer.parseInt(r.param("pageIndex")) * size);
        List<Passenger> page = all.subList(start, Math.min(all.size(), start + size));
        return Response.json("{\"recordCount\":" + all.size() + ",\"rows\":" + passengerRows(page, true) + "}");
    }

    private Response savePassenger(Session s, Request r) {
        for (Passenger p : s.user.passengers) {
            if (p.idNo.equals(r.param("card_no"))) {
                return Response.json("{\"success\":false}");
            }
        }
        Passenger p = new Passenger();
        p.name = r.param("name");
        p.idType = r.param("card_type");
        p.idNo = r.param("card_no");
        p.mobile = r.param("mobile_no");
        p.type = r.param("passenger_type");
        p.sex = r.param("sex_code");
        s.user.passengers.add(p);
        return Response.json("{\"success\":true}");
    }

    /** Takes '#'-terminated lists of id numbers; the account holder cannot be removed. */
    private Response deletePassenger(Session s, Request r) {
        boolean removed = false;
        for (String idNo : r.param("card_no").split("#")) {
            removed |= s.user.passengers.removeIf(p -> !p.self && p.idNo.equals(idNo));
        }
        return Response.json("{\"success\":" + removed + "}");
    }

    // ---- booking ----

    private Order unpaidOrder(User user) {
        for (Order o : orders.values()) {
            if (o.user == user && o.status.equals("unpaid")) {
                return o;
            }
        }
        return null;
    }

    private Response submitOrderRequest(Session s, Request r) {
        if (unpaidOrder(s.user) != null) {
            return Response.json("{\"message\":\"您还有未处理的订单，请您到[未完成订单]进行处理！\"}");
        }
        Train train = railway.trains.get(r.param("station_train_code"));
        int from = train == null ? -1 : train.stopIndex(r.param("from_station_telecode"));
        int to = train == null ? -1 : train.stopIndex(r.param("to_station_telecode"));
        if (from < 0 || to <= from || !r.param("trainno4").equals(train.number)) {
            return Response.json("{\"message\":\"非法的订票请求！\"}");
        }
        s.train = train;
        s.from = from;
        s.to = to;
        s.date = r.param("train_date");
        return Response.json("{}");
    }

    private Response confirmPage(Session s, boolean resign) {
        if (s.train == null || (resign && s.resignTicket == null)) {
            return Response.text("");
        }
        s.confirmToken = token();
        Train t = s.train;
        Stop a = t.stops.get(s.from);
        Stop b = t.stops.get(s.to);
        StringBuilder left = new StringBuilder();
        StringBuilder tip = new StringBuilder();
        for (String seat : t.capacity.keySet()) {
            int n = railway.left(t, s.date, seat);
            left.append(seat).append("*****").append(String.format("%04d", n));
            tip.append(Railway.SEAT_NAMES.get(seat)).append('(').append(t.price(seat, s.from, s.to)).append("元)")
                    .append(n == 0 ? "无票 " : n + "张 ");
        }
        String[][] inputs = {{"org.apache.struts.taglib.html.TOKEN", s.confirmToken}, {"leftTicketStr", left.toString()},
                {"textfield", "中文或拼音首字母"}, {"orderRequest.train_date", s.date}, {"orderRequest.train_no", t.number},
                {"orderRequest.station_train_code", t.code}, {"orderRequest.from_station_telecode", a.code},
                {"orderRequest.to_station_telecode", b.code}, {"orderRequest.seat_type_code", ""},
                {"orderRequest.ticket_type_order_num", ""}, {"orderRequest.bed_level_order_num", "000000000000000000000000000000"},
                {"orderRequest.start_time", a.leave()}, {"orderRequest.end_time", b.arrive()},
                {"orderRequest.from_station_name", a.name}, {"orderRequest.to_station_name", b.name},
                {"orderRequest.cancel_flag", "1"}, {"orderRequest.id_mode", "Y"}, {"orderRequest.reserve_flag", "A"}};
        StringBuilder page = new StringBuilder("<html><body><form>");
        for (String[] input : inputs) {
            page.append(hidden(input[0], input[1]));
        }
        page.append("</form><table class=\"qr_box\"><tr><td>").append(s.date).append(' ').append(t.code).append(' ')
                .append(a.name).append(a.leave()).append("开-").append(b.name).append(b.arrive()).append("到</td></tr><tr><td>")
                .append(tip.toString().trim()).append("</td></tr></table>");
        if (resign) {
            Ticket old = s.resignTicket;
            page.append("<table class=\"table_list\"><tr><td>原车票</td></tr><tr><td>").append(old.name).append(' ')
                    .append(old.idNo).append(' ').append(old.train.code).append(' ').append(old.date).append(' ')
                    .append(old.train.stops.get(old.from).name).append('-').append(old.train.stops.get(old.to).name)
                    .append(' ').append(Railway.SEAT_NAMES.get(old.seat)).append(' ').append(old.price).append("元</td></tr></table>");
        }
        return Response.text(page.append("</body></html>").toString());
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + value + "\">";
    }

    private String token() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    /** The passengers of the posted form: seat,0,ticket type,name,id type,id number,mobile,save. */
    private static List<String[]> postedPassengers(Request r) {
        List<String[]> passengers = new ArrayList<>();
        for (String value : r.all("passengerTickets")) {
            String[] f = (value + ",end").split(",");
            if (f.length >= 7 && !f[3].isEmpty()) {
                passengers.add(f);
            }
        }
        return passengers;
    }

    private String checkOrder(Session s, Request r) {
        String code = s.codes.get("order");
        String rand = r.param("rand").isEmpty() ? r.param("randCode") : r.param("rand");
        if (code == null || !code.equals(rand)) {
            return "{\"errMsg\":\"验证码输入错误！\"}";
        }
        if (s.train == null || !r.param("org.apache.struts.taglib.html.TOKEN").equals(s.confirmToken)) {
            return "{\"errMsg\":\"非法的订票请求！\"}";
        }
        List<String[]> passengers = postedPassengers(r);
        if (passengers.isEmpty()) {
            return "{\"errMsg\":\"请选择乘客！\"}";
        }
        Map<String, Integer> wanted = new LinkedHashMap<>();
        for (String[] p : passengers) {
            if (!s.train.capacity.containsKey(p[0])) {
                return "{\"errMsg\":\"该车次没有" + p[0] + "席别！\"}";
            }
            wanted.merge(p[0], 1, Integer::sum);
            for (Order o : orders.values()) {
                for (Ticket t : o.tickets) {
                    boolean holding = t.status.equals("unpaid") || t.status.equals("paid");
                    if (holding && t != s.resignTicket && t.idNo.equals(p[5]) && t.train == s.train && t.date.equals(s.date)) {
                        return "{\"errMsg\":\"N\",\"check608\":\"N\"}";
                    }
                }
            }
        }
        for (Map.Entry<String, Integer> e : wanted.entrySet()) {
            if (railway.left(s.train, s.date, e.getKey()) < e.getValue()) {
                return "{\"errMsg\":\"余票不足！\"}";
            }
        }
        return "{\"errMsg\":\"Y\"}";
    }

    private Response queueCount(Session s, Request r) {
        String seat = r.param("seat");
        Train train = s.train;
        int left = train == null ? 0 : railway.left(train, s.date, seat);
        return Response.json("{\"ticket\":\"" + seat + "*****" + String.format("%04d", left) + "\",\"op_2\":false,\"countT\":0}");
    }

    private String placeOrder(Session s, Request r) {
        String check = checkOrder(s, r);
        if (!check.contains("\"Y\"")) {
            return check;
        }
        boolean resign = r.path.endsWith("resign_queue.do");
        List<String[]> passengers = postedPassengers(r);
        s.codes.remove("order");
        s.confirmToken = null;
        Order order = new Order();
        order.no = String.format("E%09d", 100000000 + ++orderCount);
        order.user = s.user;
        order.created = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        order.deadline = System.currentTimeMillis() + PAY_MINUTES * 60 * 1000;
        int coach = 1 + random.nextInt(8);
        for (String[] p : passengers) {
            Ticket t = new Ticket();
            t.order = order;
            t.key = order.no + String.format("%03d", order.tickets.size() + 1);
            t.ticketType = p[2];
            t.name = p[3];
            t.idType = p[4];
            t.idNo = p[5];
            t.train = s.train;
            t.date = s.date;
            t.from = s.from;
            t.to = s.to;
            t.seat = p[0];
            t.coach = String.format("%02d", coach);
            railway.take(s.train, s.date, p[0], 1);
            t.seatNo = String.format("%03d", s.train.capacity.get(p[0]) - railway.left(s.train, s.date, p[0]));
            t.price = s.train.price(p[0], s.from, s.to);
            if (resign) {
                t.replaces = s.resignTicket;
            }
            order.tickets.add(t);
        }
        if (resign) {
            s.resignTicket = null;
        }
        orders.put(order.no, order);
        s.lastOrder = order;
        return "{\"errMsg\":\"Y\"}";
    }

    // ---- orders ----

    /** Unpaid orders past their deadline are cancelled and their seats come back. */
    private void expireOrders() {
        for (Order o : orders.values()) {
            if (o.status.equals("unpaid") && o.deadline < System.currentTimeMillis()) {
                cancel(o);
            }
        }
    }

    private void cancel(Order o) {
        o.status = "cancelled";
        for (Ticket t : o.tickets) {
            t.status = "cancelled";
            railway.take(t.train, t.date, t.seat, -1);
        }
    }

    private static String trainText(Ticket t) {
        return t.train.code + " " + t.train.stops.get(t.from).name + "-" + t.train.stops.get(t.to).name + " " + t.date + " "
                + t.train.stops.get(t.from).leave() + "开";
    }

    private static String seatText(Ticket t) {
        return Railway.SEAT_NAMES.get(t.seat) + " " + t.coach + "车" + t.seatNo + "号 " + name(TICKET_TYPES, t.ticketType)
                + "," + t.price + "元";
    }

    private Response unpaidOrdersPage(Session s) {
        s.listToken = token();
        StringBuilder page = new StringBuilder("<html><body>").append(hidden("org.apache.struts.taglib.html.TOKEN", s.listToken));
        Order o = unpaidOrder(s.user);
        if (o != null) {
            page.append("<div class=\"jdan_tfont\"><ul><li>订票日期：").append(o.created).append("</li><li>订单号码：")
                    .append(o.no).append("</li></ul></div><table class=\"table_clist\"><tr><th>车次</th><th>席位</th><th>旅客</th><th>状态</th></tr>");
            for (Ticket t : o.tickets) {
                page.append("<tr><td><input type=\"hidden\" value=\"").append(t.key).append("\">").append(trainText(t))
                        .append("</td><td>").append(seatText(t)).append("</td><td>").append(t.name).append(' ').append(t.idNo)
                        .append("</td><td>").append(t.replaces == null ? "待支付" : "改签待确认").append("</td></tr>");
            }
            page.append("</table>");
        }
        return Response.text(page.append("</body></html>").toString());
    }

    private Response cancelOrder(Session s, Request r) {
        Order o = orders.get(r.param("sequence_no"));
        if (o == null || o.user != s.user || !o.status.equals("unpaid")
                || !r.param("org.apache.struts.taglib.html.TOKEN").equals(s.listToken)) {
            return Response.text("<html><body>取消失败</body></html>");
        }
        cancel(o);
        return Response.text("<html><body>" + (r.param("method").endsWith("Resign") ? "取消改签成功！" : "取消订单成功！") + "</body></html>");
    }

    private static String statusText(Ticket t) {
        switch (t.status) {
            case "paid":
                return "已支付";
            case "refunded":
                return "已退票";
            case "changed":
                return "已改签";
            default:
                return "";
        }
    }

    private Response completedOrdersPage(Session s, Request r) {
        String from = r.param("queryOrderDTO.from_order_date");
        String to = r.param("queryOrderDTO.to_order_date");
        StringBuilder page = new StringBuilder("<html><body>");
        for (Order o : orders.values()) {
            String day = o.created.substring(0, 10);
            if (o.user != s.user || day.compareTo(from) < 0 || day.compareTo(to) > 0) {
                continue;
            }
            StringBuilder rows = new StringBuilder();
            for (Ticket t : o.tickets) {
                if (statusText(t).isEmpty()) {
                    continue;
                }
                rows.append("<tr><td>").append(rows.length() == 0 ? 1 : 2).append("</td><td>")
                        .append(t.status.equals("paid") ? "<input type=\"hidden\" value=\"" + t.key + "\">" : "")
                        .append(trainText(t)).append("</td><td>").append(seatText(t)).append("</td><td>").append(t.name)
                        .append(' ').append(t.idNo).append("</td><td>").append(statusText(t)).append("</td><td></td></tr>");
            }
            if (rows.length() > 0) {
                page.append("<div class=\"tab_conw\"><div class=\"jdan_title\"><div class=\"jdan_tfont\"><ul><li>").append(o.no)
                        .append("</li><li>").append(o.created).append("</li><li>").append(o.no)
                        .append("</li></ul></div></div><table class=\"table_clist\"><tr><th>序号</th><th>车次</th><th>席位</th><th>旅客</th><th>状态</th><th></th></tr>")
                        .append(rows).append("</table></div>");
            }
        }
        return Response.text(page.append("</body></html>").toString());
    }

    /** N: the change costs the same; T: it costs less; P: it costs more, or the order is a plain purchase. */
    static String changeType(Order o) {
        double difference = 0;
        for (Ticket t : o.tickets) {
            if (t.replaces == null) {
                return "P";
            }
            difference += t.price - t.replaces.price;
        }
        return difference == 0 ? "N" : difference < 0 ? "T" : "P";
    }

    private Response laterEpayPage(Session s, Request r) {
        Order o = orders.get(r.param("orderSequence_no"));
        if (o == null || o.user != s.user || !r.param("org.apache.struts.taglib.html.TOKEN").equals(s.listToken)) {
            return Response.text("<html><body>系统忙，请稍候重试！</body></html>");
        }
        s.payToken = token();
        String type = changeType(o);
        long now = System.currentTimeMillis();
        long minutesLeft = type.equals("P") ? 0 : Math.max(0, (o.deadline - now) / 60000);
        double amount = 0;
        for (Ticket t : o.tickets) {
            amount += t.price;
        }
        StringBuilder page = new StringBuilder("<html><body><script>var residueTime = \"").append(minutesLeft)
                .append("\";var beginTime = \"").append(now).append("\";var loseTime = \"").append(o.deadline).append("\";</script>")
                .append(hidden("org.apache.struts.taglib.html.TOKEN", s.payToken)).append(hidden("sequence_no", o.no))
                .append(hidden("batch_no", "1")).append(hidden("isSendMsg", "N"))
                .append(hidden("interfaceName", "PAY_SERVLET")).append(hidden("interfaceVersion", "1.0"))
                .append(hidden("tranData", o.no + ":" + amount)).append(hidden("merSignMsg", Integer.toHexString((o.no + amount).hashCode())))
                .append(hidden("appId", "0001")).append(hidden("transType", "01"))
                .append("<table class=\"table_list\"><tr><td>车票信息</td></tr><tr><td>姓名</td><td>证件类型</td><td>证件号码</td><td>乘车日期</td>")
                .append("<td>出发站</td><td>到达站</td><td>票种</td><td>车次</td><td>席别</td><td>车厢</td><td>席位号</td><td>票价</td></tr>");
        for (Ticket t : o.tickets) {
            page.append("<tr><td>").append(t.name).append("</td><td>").append(name(ID_TYPES, t.idType)).append("</td><td>")
                    .append(t.idNo).append("</td><td>").append(t.date).append("</td><td>").append(t.train.stops.get(t.from).name)
                    .append("</td><td>").append(t.train.stops.get(t.to).name).append("</td><td>").append(name(TICKET_TYPES, t.ticketType))
                    .append("</td><td>").append(t.train.code).append("</td><td>").append(Railway.SEAT_NAMES.get(t.seat))
                    .append("</td><td>").append(t.coach).append("</td><td>").append(t.seatNo).append("</td><td>").append(t.price)
                    .append("</td></tr>");
        }
        page.append("</table><table><tr class=\"table_zpj\"><td><div><ul><li>")
                .append(type.equals("P") ? "请在" + PAY_MINUTES + "分钟内完成支付，逾期订单将被取消。" : "请确认改签，新票票价与原票票价之差将按规定处理。")
                .append("</li></ul></div></td></tr></table><button id=\"").append(type.equals("P") ? "payButton" : "payButton_" + type)
                .append("\">").append(type.equals("P") ? "网上支付" : "确认").append("</button></body></html>");
        return Response.text(page.toString());
    }

    /** Settles a change that costs the same (N) or less (T): the old ticket is changed, the new one paid. */
    private Response settleChange(Session s, Request r, String type) {
        Order o = orders.get(r.param("sequence_no"));
        if (o == null || o.user != s.user || !o.status.equals("unpaid") || !r.param("token").equals(s.payToken)
                || !changeType(o).equals(type)) {
            return Response.json("{\"success\":false}");
        }
        for (Ticket t : o.tickets) {
            t.replaces.status = "changed";
            railway.take(t.replaces.train, t.replaces.date, t.replaces.seat, -1);
            t.status = "paid";
        }
        o.status = "paid";
        return Response.json("{\"success\":true}");
    }

    // ---- refunds and changes of paid tickets ----

    private Ticket paidTicket(Session s, String key) {
        Order o = key.length() < 10 ? null : orders.get(key.substring(0, 10));
        if (o == null || o.user != s.user) {
            return null;
        }
        for (Ticket t : o.tickets) {
            if (t.key.equals(key) && t.status.equals("paid") && !departed(t) && !changePending(t)) {
                return t;
            }
        }
        return null;
    }

    private static boolean departed(Ticket t) {
        try {
            Date leaves = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(t.date + " " + t.train.stops.get(t.from).leave());
            return leaves.getTime() < System.currentTimeMillis();
        } catch (Exception e) {
            return true;
        }
    }

    private boolean changePending(Ticket old) {
        for (Order o : orders.values()) {
            for (Ticket t : o.tickets) {
                if (t.replaces == old && t.status.equals("unpaid")) {
                    return true;
                }
            }
        }
        return false;
    }

    private Response refundPage(Session s, Request r) {
        Ticket t = paidTicket(s, r.param("ticket_key"));
        s.refundTicket = t;
        if (t == null) {
            return Response.text("<html><body>该车票不能办理退票。</body></html>");
        }
        s.listToken = token();
        Stop a = t.train.stops.get(t.from);
        Stop b = t.train.stops.get(t.to);
        double fee = Math.round(t.price * 5) / 100.0;
        String[][] inputs = {{"org.apache.struts.taglib.html.TOKEN", s.listToken}, {"ticket.sequence_no", t.order.no},
                {"ticket.passenger.passenger_name", t.name}, {"ticket.passenger.passenger_id_type_name", name(ID_TYPES, t.idType)},
                {"ticket.passenger.passenger_id_type_code", t.idType}, {"ticket.passenger.passenger_id_no", t.idNo},
                {"ticket.train_date", t.date}, {"ticket.stationTrain.station_train_code", t.train.code},
                {"ticket.stationTrain.from_station_name", a.name}, {"ticket.stationTrain.from_station_telecode", a.code},
                {"ticket.stationTrain.to_station_name", b.name}, {"ticket.stationTrain.to_station_telecode", b.code},
                {"ticket.seat_type_name", Railway.SEAT_NAMES.get(t.seat)}, {"ticket.ticket_price", String.valueOf(t.price)},
                {"ticket.refund_info", "退票费" + fee + "元"}, {"ticket.stationTrain.start_time", a.leave()},
                {"ticket.stationTrain.arrive_time", b.arrive()}, {"ticket.batch_no", t.key.substring(10)},
                {"ticket.coach_no", t.coach}, {"ticket.coach_name", t.coach}, {"ticket.seat_no", t.seatNo},
                {"ticket.seat_name", t.seatNo + "号"}, {"ticket.seat_flag", "0"}, {"ticket.seat_type_code", t.seat},
                {"ticket.ticket_type_code", t.ticketType}, {"ticket.ticket_status_code", "a"},
                {"ticket.return_cost", String.valueOf(fee)}, {"ticket.return_price", String.valueOf(t.price - fee)}};
        StringBuilder page = new StringBuilder("<html><body><form>");
        for (String[] input : inputs) {
            page.append(hidden(input[0], input[1]));
        }
        page.append("</form><table class=\"table_list\"><tr><td><table><tr><td>退票</td></tr></table></td></tr><tr><td><table>")
                .append("<tr><td>车次</td><td>").append(t.train.code).append("</td></tr><tr><td>日期</td><td>").append(t.date)
                .append("</td></tr><tr><td>席别</td><td>").append(Railway.SEAT_NAMES.get(t.seat)).append("</td></tr><tr><td>乘客</td><td>")
                .append(t.name).append("</td></tr><tr><td>票价</td><td>").append(t.price).append("</td></tr><tr><td>退票费</td><td>")
                .append(fee).append("</td></tr></table></td></tr></table></body></html>");
        return Response.text(page.toString());
    }

    private Response confirmRefund(Session s, Request r) {
        Ticket t = s.refundTicket;
        if (t == null || paidTicket(s, t.key) == null || !r.param("org.apache.struts.taglib.html.TOKEN").equals(s.listToken)
                || !r.param("ticket.passenger.passenger_id_no").equals(t.idNo)) {
            return Response.text("<html><body>退票失败，请稍候重试。</body></html>");
        }
        t.status = "refunded";
        railway.take(t.train, t.date, t.seat, -1);
        s.refundTicket = null;
        return Response.text("<html><body>退票成功！应退票款" + (t.price - Math.round(t.price * 5) / 100.0) + "元。</body></html>");
    }

    private Response resignCheck(Session s, Request r) {
        s.resignTicket = paidTicket(s, r.param("ticket_key"));
        return Response.json("{\"success\":" + (s.resignTicket != null && s.resignTicket.replaces == null) + "}");
    }

    private Response resignOrderUi(Session s) {
        Ticket t = s.resignTicket;
        if (t == null) {
            return Response.text("");
        }
        return Response.json("{\"from_station_name\":\"" + t.train.stops.get(t.from).name + "\",\"to_station_name\":\""
                + t.train.stops.get(t.to).name + "\",\"train_date\":\"" + t.date + "\"}");
    }
}
