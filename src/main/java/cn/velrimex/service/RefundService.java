/*
 * Drives a two-step ticket refund against the railway web site. getRefundInfo loads the refund
 * page for a ticket key and copies its hidden form inputs and the displayed price into the shared
 * refundFields map. confirmRefund then posts a subset of those values back to confirm the refund.
 * The map lives on a single instance, so getRefundInfo must run before confirmRefund, and a second
 * getRefundInfo replaces the data from the first. Each step decides its outcome only by searching
 * the returned page for fixed Chinese text.
 */
package cn.velrimex.service;

import android.content.Context;

import cn.velrimex.model.MessageBean;
import cn.velrimex.util.AppLog;
import cn.velrimex.util.StringUtils;
import cn.velrimex.util.WebRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 
 * 退票服务类
 * 
 */
public class RefundService {

	private static RefundService instance;
	private Context context;

	/**
	 * 存储退票时的各类参数
	 */
	public Map refundFields = new LinkedHashMap();

	private RefundService(Context context) {
		this.context = context;
	}

	/**
	 * The context given on the first call is kept; the context passed on later calls is ignored.
	 */
	public static RefundService getInstance(Context context) {
		if (instance == null) {
			instance = new RefundService(context);
		}
		return instance;
	}

	public MessageBean getRefundInfo(String key) {
		// A fresh map per call keeps values from a previously loaded ticket out of the next
		// confirmation.
		refundFields = new LinkedHashMap();
		String refundInitUrl = "https://dynamic.12306.cn/otsweb/order/ticketAction.do?method=initRefundTicket&ticket_key="
				+ key;
		String responsePage = WebRequest.post(refundInitUrl, null,
				context);
		// Only the busy marker is checked; any other page, including an error page, is treated as
		// the refund form.
		if (! responsePage.contains("系统忙")) {
			List requestParams = new ArrayList();
			requestParams.add("org.apache.struts.taglib.html.TOKEN");
			requestParams.add("ticket.sequence_no");
			requestParams.add("ticket.passenger.passenger_name");
			requestParams.add("ticket.passenger.passenger_id_type_name");
			requestParams.add("ticket.passenger.passenger_id_type_code");
			requestParams.add("ticket.passenger.passenger_id_no");
			requestParams.add("ticket.train_date");
			requestParams.add("ticket.stationTrain.station_train_code");
			requestParams.add("ticket.stationTrain.from_station_name");
			requestParams.add("ticket.stationTrain.from_station_telecode");
			requestParams.add("ticket.stationTrain.to_station_name");
			requestParams.add("ticket.stationTrain.to_station_telecode");
			requestParams.add("ticket.seat_type_name");
			requestParams.add("ticket.ticket_price");
			requestParams.add("ticket.refund_info");
			requestParams.add("ticket.stationTrain.start_time");
			requestParams.add("ticket.stationTrain.arrive_time");
			requestParams.add("ticket.batch_no");
			requestParams.add("ticket.coach_no");
			requestParams.add("ticket.coach_name");
			requestParams.add("ticket.seat_no");
			requestParams.add("ticket.seat_name");
			requestParams.add("ticket.seat_flag");
			requestParams.add("ticket.seat_type_code");
			requestParams.add("ticket.ticket_type_code");
			requestParams.add("ticket.ticket_status_code");
			requestParams.add("ticket.return_cost");
			requestParams.add("ticket.return_price");
			Iterator iter = requestParams.iterator();
			while (iter.hasNext()) {
				String field = (String) iter.next();
				// findInputValue returns an empty string for a missing input, so every listed name
				// ends up as a key in refundFields.
				String value = findInputValue(field, responsePage);
				AppLog.logDebug("RefundService", field + ":" + value);
				refundFields.put(field, value);
			}

			// The price is read by position: the second nested table, its fifth row, second cell.
			// It is stored under ticket_price, a separate key from the ticket.ticket_price that
			// confirmRefund sends.
			Document html = Jsoup.parse(responsePage);
			try {
				Elements itemList = html
						.select("table[class=table_list] tr td table");
				Elements trainData = itemList.get(1).select("tr");
				Elements ticketPrice = trainData.get(4).select("td");
				String ticketPriceStr = ticketPrice.get(1).text(); // 票价
				refundFields.put("ticket_price", ticketPriceStr);
			} catch (Exception e) {
				AppLog.logErrorWithThrowable("RefundService", e.getMessage(), e);
			}
			
			// Reached whenever the busy marker is absent, whether or not the price was found.
			return new MessageBean();
		} else {
			return new MessageBean(false, "系统忙！");
		}
	}

	/**
	 * 通过name获取隐藏域的value
	 * 
	 * @param name
	 * @return
	 */
	public String findInputValue(String name, String page) {
		// The page is reparsed on every call, so getRefundInfo parses the same page 29 times: once
		// for each of the 28 names, plus once for the price.
		Document html = Jsoup.parse(page);
		String value = "";

		Elements items = html.select("input[name=" + name + "]");
		// The first non-empty value wins; if every match is empty or none exists, the result is an
		// empty string.
		for (Element item : items) {
			value = item.val();
			if (StringUtils.isNotEmpty(value))
				break;
		}
		return value;
	}

	/**
	 * Reads only refundFields, so it sends whatever getRefundInfo last stored; a key that was
	 * never loaded maps to null in the request.
	 */
	public MessageBean confirmRefund(String key) {
		MessageBean result;
		Map requestFields = new HashMap();
		requestFields.put("org.apache.struts.taglib.html.TOKEN",
				refundFields.get("org.apache.struts.taglib.html.TOKEN"));
		requestFields.put("ticket.sequence_no",
				refundFields.get("ticket.sequence_no"));
		requestFields.put("ticket.stationTrain.station_train_code",
				refundFields.get("ticket.stationTrain.station_train_code"));
		requestFields.put("ticket.train_date",
				refundFields.get("ticket.train_date"));
		requestFields.put("ticket.stationTrain.from_station_telecode",
				refundFields.get("ticket.stationTrain.from_station_telecode"));
		requestFields.put("ticket.stationTrain.from_station_name",
				refundFields.get("ticket.stationTrain.from_station_name"));
		requestFields.put("ticket.stationTrain.to_station_telecode",
				refundFields.get("ticket.stationTrain.to_station_telecode"));
		requestFields.put("ticket.stationTrain.to_station_name",
				refundFields.get("ticket.stationTrain.to_station_name"));
		requestFields.put("ticket.stationTrain.start_time",
				refundFields.get("ticket.stationTrain.start_time"));
		requestFields.put("ticket.stationTrain.arrive_time",
				refundFields.get("ticket.stationTrain.arrive_time"));
		requestFields.put("ticket.batch_no",
				refundFields.get("ticket.batch_no"));
		requestFields
				.put("ticket.coach_no", refundFields.get("ticket.coach_no"));
		requestFields.put("ticket.coach_name",
				refundFields.get("ticket.coach_name"));
		requestFields
				.put("ticket.seat_no", refundFields.get("ticket.seat_no"));
		requestFields.put("ticket.seat_name",
				refundFields.get("ticket.seat_name"));
		requestFields.put("ticket.seat_flag",
				refundFields.get("ticket.seat_flag"));
		requestFields.put("ticket.seat_type_code", refundFields
				.get("ticket.seat_type_code"));
		requestFields.put("ticket.seat_type_name", refundFields
				.get("ticket.seat_type_name"));
		requestFields.put("ticket.ticket_type_code", refundFields
				.get("ticket.ticket_type_code"));
		requestFields.put("ticket.ticket_price",
				refundFields.get("ticket.ticket_price"));
		requestFields.put("ticket.passenger.passenger_name", refundFields
				.get("ticket.passenger.passenger_name"));
		requestFields.put("ticket.passenger.passenger_id_type_code",
				refundFields.get("ticket.passenger.passenger_id_type_code"));
		requestFields.put("ticket.passenger.passenger_id_no",
				refundFields.get("ticket.passenger.passenger_id_no"));
		requestFields.put("ticket.ticket_status_code",
				refundFields.get("ticket.ticket_status_code"));
		requestFields.put("ticket.return_cost",
				refundFields.get("ticket.return_cost"));
		requestFields.put("ticket.return_price",
				refundFields.get("ticket.return_price"));
		// These five fields are always sent as empty strings rather than taken from the loaded
		// page.
		requestFields.put("ticket.order_location_code", "");
		requestFields.put("from_order_date", "");
		requestFields.put("to_order_date", "");
		requestFields.put("query_class", "");
		requestFields.put("come_from_flag", "");

		String refundConfirmUrl = "https://dynamic.12306.cn/otsweb/order/ticketAction.do?method=confirmRefundTicket";

		String response = WebRequest.post(refundConfirmUrl, requestFields,
				context);
		// Success is judged only by the refund-success text in the page; any other reply,
		// including an error page, yields the retry message.
		if (response.contains("退票成功")) {
			result = new MessageBean(true, "退票成功");
		} else {
			result = new MessageBean(false, "如果退票不成功，请稍候重试！");
		}

		return result;
	}
}
