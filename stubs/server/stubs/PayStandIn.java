// Stand-in for the billing services, the ticket server's pay gateway and the bank: they echo the
// fields the app reads next and always answer unpaid. Only a test's call
// (TicketServer.markPaid) marks an order paid.
package stubs;

import stubs.StubServer.Request;
import stubs.StubServer.Response;

public class PayStandIn {

    private int clients;

    synchronized Response handle(Request r) {
        if (r.path.equals("/pay/payGateway")) {
            String tranData = r.param("tranData");
            return Response.text("<html><body><p>订单" + tranData.split(":")[0] + "未支付，请选择银行。</p><form>"
                    + input("tranData", tranData) + input("transType", r.param("transType")) + input("channelId", "1")
                    + input("appId", r.param("appId")) + input("merSignMsg", r.param("merSignMsg"))
                    + input("merCustomIp", "127.0.0.1") + input("orderTimeoutDate", "") + "</form></body></html>");
        }
        if (r.path.equals("/pay/webBusiness")) {
            String[] order = r.param("tranData").split(":");
            return Response.text("<html><body><form>" + input("Amount", order.length > 1 ? order[1] : "0")
                    + input("MerchantCode", "0001") + input("BillNo", order[0]) + input("Date", "")
                    + input("MerchantUrl", "https://epay.12306.cn/pay/result") + input("CoNo", "000001")
                    + input("BranchID", "0010") + input("MerchantPara", r.param("bankId")) + "</form></body></html>");
        }
        String step = r.tokens.isEmpty() ? "" : r.tokens.get(0);
        switch (step) {
            case "PrePayC2":
                clients++;
                return Response.text("<script>var clientNo = \"C" + clients + "\";var serialNo = \"" + r.param("BillNo")
                        + "\";</script>未支付");
            case "PC_Pay_Mobile":
                return Response.text("<html><body>unpaid</body></html>");
            case "GetExtraCode":
                // The code is random and not kept, so nothing here can check an answer against it,
                // as a real bank's captcha check would.
                return Response.bytes("image/png", Png.digits(String.format("%04d", new java.util.Random().nextInt(10000))));
            case "MobilePayProc":
                return Response.text("<html><body><div id=\"divErrMain\">unpaid</div></body></html>");
        }
        return null;
    }

    private static String input(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + value + "\">";
    }
}
