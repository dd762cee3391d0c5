/*
 * Runs a ticket change in two steps over a single shared instance. loadResignInfo opens the change
 * page for a ticket key and reads the old ticket's details, hints and payment type into a
 * TicketInfo. It also stores four hidden form values in instance fields. confirmResignN or
 * confirmResignT then sends those stored values to the interface for that type and maps its
 * success flag to a message. The confirm methods therefore depend on loadResignInfo having run
 * first, and they always use the ticket loaded last.
 */
package cn.velrimex.service;

import android.content.Context;

import cn.velrimex.model.MessageBean;
import cn.velrimex.model.TicketInfo;
import cn.velrimex.model.InterfaceType;
import cn.velrimex.util.AppLog;
import cn.velrimex.util.HtmlStripper;
import cn.velrimex.util.StringUtils;
import cn.velrimex.util.WebRequest;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 
 * 改签服务
 * 
 */
public class ResignService {
	private static ResignService instance;
	private Context context;
	private ConfigManager urlProvider;
	private InterfaceService requestSender;
	// 以下字段用于记录对应name的值，通过调用findInputValue()方法获得
	private String token;
	private String batchNo;
	private String sequenceNo;
	private String sendMsgFlag;

	private ResignService(Context context) {
		this.context = context;
		this.urlProvider = ConfigManager.getInstance(context);
		this.requestSender = InterfaceService.getInstance(context);
	}

	public static ResignService getInstance(Context context) {

		if (instance == null) {
			instance = new ResignService(context);
		}
		return instance;
	}

	/**
	 * 
	 * 确认改签（N类型）
	 * 
	 * @return
	 */
	public MessageBean confirmResignN() {
		MessageBean result;

		Map requestFields = new HashMap();
		requestFields.put("token", token);
		requestFields.put("batch_no", batchNo);
		requestFields.put("sequence_no", sequenceNo);
		requestFields.put("isSendMsg", sendMsgFlag);

		// The success entry of the response map must equal the string true; anything else gives
		// the retry message.
		Map resultMap = requestSender.requestFields(
				urlProvider.getInterface(InterfaceType.PAY_CONFIRM_ONLINE_RESIGN_N),
				requestFields);
		String resultStr = (String) resultMap.get("success");

		if (StringUtils.isEqual(resultStr, "true")) {
			result = new MessageBean(true, "改签成功！");
		} else {
			result = new MessageBean(false, "如果改签不成功，请稍候重试！");
		}

		return result;
	}

	/**
	 * 
	 * 加载改签信息
	 * 
	 * @param key
	 * @param token
	 * @return
	 */
	public TicketInfo loadResignInfo(String key, String token) {
		// A LinkedHashMap keeps the posted form fields in insertion order.
		Map requestFields = new LinkedHashMap();
		requestFields.put("org.apache.struts.taglib.html.TOKEN", token);
		requestFields.put("queryOrderDTO.from_order_date", "");
		requestFields.put("queryOrderDTO.to_order_date", "");
		requestFields.put("ticket_key", key);

		// The first ten characters of the key are taken as the order sequence number, so a key
		// shorter than ten characters throws StringIndexOutOfBoundsException.
		String gotoResignPageUrl = "https://dynamic.12306.cn/otsweb/order/myOrderAction.do?method=laterEpay&orderSequence_no="
				+ key.substring(0, 10) + "&con_pay_type=resign";
		String responsePage = WebRequest.post(gotoResignPageUrl,
				requestFields, context);
		Document html = Jsoup.parse(responsePage);

		TicketInfo info = new TicketInfo();

		// 判断改签类型：N、T或P
		String resignType = "P";
		// The checks run N, then T, then P, and a later match overrides an earlier one: a page
		// with both payButton_N and payButton ends as P, and a page with none of them stays P.
		Elements payButtons = html.select("button[id=payButton_N]");
		if ((payButtons != null) & (payButtons.size() > 0)) {
			resignType = "N";
		}
		payButtons = html.select("button[id=payButton_T]");
		if ((payButtons != null) & (payButtons.size() > 0)) {
			resignType = "T";
		}
		payButtons = html.select("button[id=payButton]");
		if ((payButtons != null) & (payButtons.size() > 0)) {
			resignType = "P";
		}
		info.setResignType(resignType);
		AppLog.logDebug("ResignService", "resignType:" + resignType);

		// 获取改签前的车票信息
		String railwayInfo = "";
		// Details come from the third row of table_list; a page with fewer rows throws here.
		Element trainSchedule = html.select("table[class=table_list] tr").get(2);
		HtmlStripper hs = new HtmlStripper();
		int index = 0;
		// Cells are mapped by position, and cells past 11 are ignored. Cells 9 and 10 are appended
		// to the seat type, so a seat name S with cells 05 and 012 becomes S,车厢05,席位号012.
		for (Element railway : trainSchedule.select("td")) {
			railwayInfo = hs.stripTags(railway.html());
			switch (index) {
			case 0:
				info.setPassengerName(railwayInfo);// 乘客姓名
				break;
			case 1:
				info.setPassengerIdTypeName(railwayInfo);// 证件类型
				break;
			case 2:
				info.setPassengerIdNo(railwayInfo);// 证件号
				break;
			case 3:
				info.setTrainDate(railwayInfo);// 乘车日期
				break;
			case 4:
				info.setFromStationName(railwayInfo);// 始发站
				break;
			case 5:
				info.setToStationName(railwayInfo);// 终点站
				break;
			case 6:
				info.setTicketTypeCode(railwayInfo);// 车票种类
				break;
			case 7:
				info.setStationTrainCode(railwayInfo);// 车次
				break;
			case 8:
				info.setSeatTypeName(railwayInfo);// 席别
				break;
			case 9:
				info.setSeatTypeName(info.getSeatTypeName() + ",车厢"
						+ railwayInfo);// 车厢
				break;
			case 10:
				info.setSeatTypeName(info.getSeatTypeName() + ",席位号"
						+ railwayInfo);// 位置号
				break;
			case 11:
				info.setTicketPrice(railwayInfo);// 票价
				break;
			}
			index++;
		}

		// 获取改签提示信息
		String resignMsg = "";
		// Only the first list in the table_zpj row is read, and its items are joined with no
		// separator.
		Element hintList = html.select("tr[class=table_zpj] td div ul").get(0);
		Elements hints = hintList.select("li");
		for (Element hint : hints) {
			resignMsg += hs.stripTags(hint.text());
		}
		info.setResignMsg(resignMsg);

		// 以下内容为网页提交表单项，记录其值，以便改签时重新提交
		this.token = findInputValue("org.apache.struts.taglib.html.TOKEN",
				responsePage);
		// These values overwrite the instance fields that both confirm methods send.
		this.sequenceNo = findInputValue("sequence_no", responsePage);
		this.batchNo = findInputValue("batch_no", responsePage);
		this.sendMsgFlag = findInputValue("isSendMsg", responsePage);

		return info;
	}

	/**
	 * 
	 * 确认改签（T类型）
	 * 
	 * @return
	 */
	public MessageBean confirmResignT() {
		MessageBean result;

		Map requestFields = new HashMap();
		requestFields.put("token", token);
		requestFields.put("batch_no", batchNo);
		requestFields.put("sequence_no", sequenceNo);
		requestFields.put("isSendMsg", sendMsgFlag);

		// Same request as confirmResignN, sent to the T-type interface instead.
		Map resultMap = requestSender.requestFields(
				urlProvider.getInterface(InterfaceType.PAY_CONFIRM_ONLINE_RESIGN_T),
				requestFields);
		String resultStr = (String) resultMap.get("success");

		if (StringUtils.isEqual(resultStr, "true")) {
			result = new MessageBean(true, "改签成功！");
		} else {
			result = new MessageBean(false, "如果改签不成功，请稍候重试！");
		}

		return result;
	}

	/**
	 * 通过name获取隐藏域的value
	 * 
	 * @param name
	 * @param html
	 * @return
	 */
	public String findInputValue(String name, String html) {
		Document doc = Jsoup.parse(html);

		String value = "";
		// Unlike the refund helper, the last matching input wins even if its value is empty; with
		// no match the result is an empty string.
		Elements items = doc.select("input[name=" + name + "]");
		for (Element item : items) {
			value = item.val();
		}
		AppLog.logDebug("ResignService", "GetInputValueByName:" + name + ":"
				+ value);
		return value;
	}

}
