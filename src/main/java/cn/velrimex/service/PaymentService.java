/*
 * Drives a mobile card payment for a ticket order through a chain of form posts, each built from
 * values scraped out of the previous response page. fetchPayOrder must run first: it loads the
 * order's payment page and stores a PayBean in payOrder, which startPayment and buildQueryString
 * read. startPayment then walks the gateway and bank pages and stores clientNo and serialNo, which
 * verifyDynamicCode later sends with the card details and the dynamic code. This state lives on
 * the singleton, so a second flow started before the first finishes overwrites it.
 */
package cn.velrimex.service;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import cn.velrimex.model.MessageBean;
import cn.velrimex.model.PayBean;
import cn.velrimex.util.AppLog;
import cn.velrimex.util.StringUtils;
import cn.velrimex.util.WebRequest;

public class PaymentService {
	/**
	 * Bank endpoint that receives the card and dynamic-code form in verifyDynamicCode.
	 */
	private String cmbPayUrl = "https://netpay.cmbchina.com/netpayment/BaseHttp.dll?MobilePayProc";
	/**
	 * Filled by fetchPayOrder and null until then, so startPayment and buildQueryString must not
	 * be called before it.
	 */
	public PayBean payOrder;
	private Context context;
	// singleton pattern
	private static PaymentService instance;
	private PaymentService(Context c) {
		this.context = c;
	}
	public static PaymentService getInstance(Context c) {
		if (instance == null) {
			instance = new PaymentService(c);
		}
		return instance;
	}
	/**
	 * Makes four requests in sequence: the gateway post of payOrder's six fields, the business
	 * post that adds bankId, the bank prepay post, and the mobile-pay page post. A hidden input
	 * missing from a page becomes an empty string in the next form rather than an error. The last
	 * response is not inspected, and the returned MessageBean is built with no arguments whatever
	 * the outcome.
	 */
	public MessageBean startPayment() {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("interfaceName", payOrder.getInterfaceName());
		fields.put("interfaceVersion", payOrder.getInterfaceVersion());
		fields.put("tranData", payOrder.getTranData());
		fields.put("merSignMsg", payOrder.getMerSignMsg());
		fields.put("appId", payOrder.getAppId());
		fields.put("transType", payOrder.getTransType());
		String baseXML = WebRequest.readText("https://epay.12306.cn/pay/payGateway", fields, context, true, "epay.12306.cn", null, null);

		String tranData = getInputValue("tranData", baseXML);
		String transType = getInputValue("transType", baseXML);
		String channelId = getInputValue("channelId", baseXML);
		String appId = getInputValue("appId", baseXML);
		String merSignMsg = getInputValue("merSignMsg", baseXML);
		String merCustomIp = getInputValue("merCustomIp", baseXML);
		String orderTimeoutDate = getInputValue("orderTimeoutDate", baseXML);
		Map<String, String> businessFields = new LinkedHashMap<String, String>();
		businessFields.put("tranData", tranData);
		businessFields.put("transType", transType);
		businessFields.put("channelId", channelId);
		businessFields.put("appId", appId);
		businessFields.put("merSignMsg", merSignMsg);
		businessFields.put("merCustomIp", merCustomIp);
		businessFields.put("orderTimeoutDate", orderTimeoutDate);
		businessFields.put("bankId", "03080000");
		String prePayXML = WebRequest.readText("https://epay.12306.cn/pay/webBusiness", businessFields, context, true, "epay.12306.cn", null, null);

		String amount = getInputValue("Amount", prePayXML);
		String merchantCode = getInputValue("MerchantCode", prePayXML);
		String billNo = getInputValue("BillNo", prePayXML);
		String date = getInputValue("Date", prePayXML);
		String merchantUrl = getInputValue("MerchantUrl", prePayXML);
		String coNo = getInputValue("CoNo", prePayXML);
		String branchId = getInputValue("BranchID", prePayXML);
		String merchantPara = getInputValue("MerchantPara", prePayXML);
		Map<String, String> prePayFields = new LinkedHashMap<String, String>();
		prePayFields.put("Amount", amount);
		prePayFields.put("MerchantCode", merchantCode);
		prePayFields.put("BillNo", billNo);
		prePayFields.put("Date", date);
		prePayFields.put("MerchantUrl", merchantUrl);
		prePayFields.put("CoNo", coNo);
		prePayFields.put("BranchID", branchId);
		prePayFields.put("MerchantPara", merchantPara);
		String cmbXML = WebRequest.readText("https://netpay.cmbchina.com/netpayment/BaseHttp.dll?PrePayC2", prePayFields, context, true,
				"netpay.cmbchina.com", "https://epay.12306.cn/pay/webBusiness", null);

		// These come from script variables, not inputs, and are kept on the instance for
		// verifyDynamicCode; empty strings are stored if the page lacks them.
		String clientNo = getVarValue("clientNo", cmbXML);
		String serialNo = getVarValue("serialNo", cmbXML);
		this.clientNo = clientNo;
		this.serialNo = serialNo;
		
		Map<String, String> payMobileFields = new LinkedHashMap<String, String>();
		payMobileFields.put("ClientNo", clientNo);
		payMobileFields.put("SerialNo", serialNo);
		WebRequest.readText("https://netpay.cmbchina.com/netpayment/BaseHttp.dll?PC_Pay_Mobile",
				payMobileFields, context, true, "netpay.cmbchina.com", "https://netpay.cmbchina.com/netpayment/BaseHttp.dll?PrePayC2", null);
		
		return new MessageBean();
	}
	public String clientNo, serialNo;
	/**
	 * Needs startPayment to have run first, since clientNo and serialNo are null before that. The
	 * outcome is decided only by the returned page: any non-blank divErrMain text means failure,
	 * and otherwise success is reported, including when the page has neither element.
	 */
	public MessageBean verifyDynamicCode(String cardType, String cardNo, String mobile, String dymPwd) {
		String msg = "";
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("AcctType", cardType);
		fields.put("CardNo", cardNo);
		fields.put("MobileNo", mobile);
		fields.put("ClientNo", clientNo);
		fields.put("SerialNo", serialNo);
		fields.put("DynaCode", dymPwd);	
		fields.put("objinfo", "");	
		fields.put("Info", "");	
		fields.put("ExInfo", "");
		msg = WebRequest.readText(cmbPayUrl, fields, context, true, "netpay.cmbchina.com", 
				"https://netpay.cmbchina.com/netpayment/BaseHttp.dll?PC_Pay_Mobile", null);
		MessageBean bean;
		try {
			// Takes the text's ISO-8859-1 bytes and reads them as UTF-8, which restores UTF-8
			// content that was first read byte-for-byte as ISO-8859-1; if the charset were
			// unsupported, msg stays as received.
			msg = new String(msg.getBytes("ISO8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		Document document = Jsoup.parse(msg);
		String error = "";
		Elements es = document.select("div[id=divErrMain]");
		// The first element with non-empty text wins; if none has text, error keeps the last
		// element's text or stays empty.
		for(Element e: es){
			error = e.text();
			if(StringUtils.isNotEmpty(error)){
				break;
			}
		}
		es =  document.select("div[id=divMsg]");
		String success = "";
		for(Element e: es){
			success = e.text();
			if(StringUtils.isNotEmpty(success)){
				break;
			}
		}
		if (StringUtils.isNotBlank(error)) {
			bean = new MessageBean(false, "支付数据错误.匹配手机号,信用卡卡号失败  或者 附加码错误！");
		}
		else {
			bean = new MessageBean(true, "进一步操作步骤已经通过短信发送到您的手机。请在收到来自95555的短信后，按照短信提示完成支付！");
		}	
		return bean;
	}
	
	/**
	 * Encodes payOrder's six fields as form data in a fixed order and skips null values. Each kept
	 * pair is followed by '&', and the last one is trimmed. For example, interfaceName "a b" and
	 * appId "x" with the other four null give interfaceName=a+b&appId=x.
	 */
	public String buildQueryString() {
		Map<String,String> fields = new LinkedHashMap<String,String>();
		fields.put("interfaceName", payOrder.getInterfaceName());
		fields.put("interfaceVersion", payOrder.getInterfaceVersion());
		fields.put("tranData", payOrder.getTranData());
		fields.put("merSignMsg", payOrder.getMerSignMsg());
		fields.put("appId", payOrder.getAppId());
		fields.put("transType", payOrder.getTransType());		
		StringBuilder builder = new StringBuilder("");
		if (fields == null || fields.isEmpty())
			return builder.toString();
		for (Map.Entry<String, String> entry : fields.entrySet()) {
			if (entry.getValue() != null) {
				builder.append(entry.getKey()).append('=');
				try {
					builder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				builder.append('&');
			}
		}
		builder.deleteCharAt(builder.length() - 1);
		return builder.toString();
	}
	/**
	 * orderId must be at least ten characters long: its first ten form orderSequence_no in the
	 * URL, while the whole id is sent as ticket_key. continuePayNoCompleteOrder switches
	 * con_pay_type from epay to resign. Only the page's hidden inputs and three script variables
	 * are kept, and the returned MessageBean carries no result.
	 */
	public MessageBean fetchPayOrder(String orderId, String tokensubmit, boolean continuePayNoCompleteOrder) {
		double endTime = 0;
		double beginTime = 0;
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("org.apache.struts.taglib.html.TOKEN", tokensubmit);
		fields.put("queryOrderDTO.from_order_date", "");
		fields.put("queryOrderDTO.to_order_date", "");
		fields.put("ticket_key", orderId);
		String payUrl = "https://dynamic.12306.cn/otsweb/order/myOrderAction.do?method=laterEpay&orderSequence_no="	+ orderId.substring(0, 10)	+ "&con_pay_type=epay";
		String epayXML = WebRequest.post(continuePayNoCompleteOrder ? "https://dynamic.12306.cn/otsweb/order/myOrderAction.do?method=laterEpay&orderSequence_no="
					+ orderId.substring(0, 10)
					+ "&con_pay_type=resign"
				: payUrl, fields, context);
		int residueTime = 0;
		// All three parses share one try block, so a non-numeric residueTime skips beginTime and
		// loseTime as well, leaving both at 0. A variable that is missing from the page just keeps
		// its 0 default.
		try {
			String regex = "var residueTime = \"(.+?)\";";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(epayXML);		
			if (matcher.find()) {
				String residueTimeStr = matcher.group(1);
				if (StringUtils.isNotEmpty(residueTimeStr)) {
					residueTime = Integer.parseInt(residueTimeStr);
				}
			}

			regex = "var beginTime = \"(.+?)\";";
			pattern = Pattern.compile(regex);
			matcher = pattern.matcher(epayXML);
			if(matcher.find()){
				String beginTimeStr = matcher.group(1);
				if(StringUtils.isNotEmpty(beginTimeStr)){
					beginTime = Double.parseDouble(beginTimeStr);
				}
			}
			
			regex = "var loseTime = \"(.+?)\";";
			pattern = Pattern.compile(regex);
			matcher = pattern.matcher(epayXML);
			if(matcher.find()){
				String loseTimeStr = matcher.group(1);
				if(StringUtils.isNotEmpty(loseTimeStr)){
					endTime = Double.parseDouble(loseTimeStr);
				}
			}
			
		} catch (NumberFormatException e) {
			AppLog.logDebugWithThrowable("OrderService", e.getMessage(), e);
		}

		String interfaceName = getInputValue("interfaceName", epayXML);
		String interfaceVersion = getInputValue("interfaceVersion", epayXML);
		String tranData = getInputValue("tranData", epayXML);
		String merSignMsg = getInputValue("merSignMsg", epayXML);
		String appId = getInputValue("appId", epayXML);
		String transType = getInputValue("transType", epayXML);
		payOrder = new PayBean(interfaceName, interfaceVersion, tranData, merSignMsg, appId, transType);
		payOrder.setResidueTime(residueTime);
		payOrder.setLoseTime(endTime);
		payOrder.setBeginTime(beginTime);
		AppLog.logDebug("OrderService", payOrder.toString());
		return new MessageBean();
	}
	/**
	 * Returns the first quoted value written exactly as var key = "..."; with this spacing. The
	 * lazy group stops at the first quote followed by a semicolon, so var serialNo = "12"; gives
	 * 12. With no match it returns an empty string.
	 */
	public String getVarValue(String key, String html) {
		String varValue = "";
		String regex = "var " + key + " = \"(.+?)\";";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(html);
		if (matcher.find()) {
			varValue = matcher.group(1);
		}
		AppLog.logDebug("OrderService", "getValueByName:" + key + ":"+ varValue);
		return varValue;
	}
	/**
	 * Parses the whole page again on every call and returns the value of the last input with that
	 * name, or an empty string when there is none.
	 */
	public String getInputValue(String name, String html) {
		String value = "";
		Document document = Jsoup.parse(html);
		Elements es = document.select("input[name=" + name + "]");
		for (Element e : es) {
			value = e.val();
		}
		AppLog.logDebug("OrderService", "GetInputValueByName:" + name + ":"+ value);
		return value;
	}
}
