/*
 * Lists and cancels orders by posting to fixed order pages and scraping the returned HTML with
 * jsoup. getNotCompleteOrders fills the shared fields token and sequenceNo from the pending-order
 * page. cancelOrder and cancelResign post those fields back, so the listing must run before either
 * cancel call. getMyOrders reads the order history for the last 50 days using its own local
 * sequence numbers. Both listings return OrderBean lists.
 */
package cn.velrimex.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import cn.velrimex.model.MessageBean;
import cn.velrimex.model.OrderBean;
import cn.velrimex.util.AppLog;
import cn.velrimex.util.DateUtils;
import cn.velrimex.util.HtmlStripper;
import cn.velrimex.util.StringUtils;
import cn.velrimex.util.WebRequest;

public class OrderService {

	private static OrderService instance;

	private Context context;

	public static String queryMyOrderUrl = "https://dynamic.12306.cn/otsweb/order/myOrderAction.do?method=queryMyOrder",
			queryNotCompleteUrl = "https://dynamic.12306.cn/otsweb/order/myOrderAction.do?method=queryMyOrderNotComplete&leftmenu=Y",
			cancelNotCompleteUrl = "https://dynamic.12306.cn/otsweb/order/orderAction.do?method=cancelMyOrderNotComplete",
			cancelResignUrl = "https://dynamic.12306.cn/otsweb/order/orderAction.do?method=cancelMyOrderNotCompleteResign";

	/**
	 * Shared singleton state. token holds the form token from the pending page, and sequenceNo
	 * holds the sequence number of the last pending row parsed.
	 */
	public String token, sequenceNo;

	private OrderService(Context context) {
		this.context = context;
	}

	public static OrderService getInstance(Context context) {
		if (instance == null) {
			instance = new OrderService(context);
		}
		return instance;
	}

	/**
	 * Succeeds only when the response contains the cancel-success text. A blank sequenceNo or any
	 * other response gives the fixed failure bean.
	 */
	public MessageBean cancelOrder() {
		if (StringUtils.hasText(sequenceNo)) {
			// Keeps the first 10 characters and stores the trimmed value back into the field. For
			// example, "E123456789012" becomes "E123456789".
			if (sequenceNo.length() > 10) {
				sequenceNo = sequenceNo.substring(0, 10);
			}
			Map params = new LinkedHashMap();
			params.put("sequence_no", sequenceNo);
			// The token goes under the Struts form-token field name; it is null if no listing has
			// found one.
			params.put("org.apache.struts.taglib.html.TOKEN", token);
			String responseText = WebRequest.post(cancelNotCompleteUrl, params,
					context);
			if (responseText.contains("取消订单成功！")) {
				return new MessageBean(true, "取消订单成功！");
			}
		}

		return new MessageBean(false, "取消订单失败，请稍候重试！");
	}

	/**
	 * Same flow as cancelOrder, against the resign-cancel endpoint and its own success text.
	 */
	public MessageBean cancelResign() {
		if (StringUtils.hasText(sequenceNo)) {
			if (sequenceNo.length() > 10) {
				sequenceNo = sequenceNo.substring(0, 10);
			}
			Map params = new LinkedHashMap();
			params.put("sequence_no", sequenceNo);
			params.put("org.apache.struts.taglib.html.TOKEN", token);

			String responseText = WebRequest.post(cancelResignUrl, params,
					context);
			if (responseText.contains("取消改签成功！")) {
				return new MessageBean(true, "取消改签成功！");
			}
		}

		return new MessageBean(false, "取消改签失败，请稍候重试！");
	}

	/**
	 * 查询未完成的订单
	 */
	public List getNotCompleteOrders() {
		// Returns null, not an empty list, when the page shows the busy message; a page without
		// order rows gives an empty list.
		List orderBeans = null;
		final String responseText = WebRequest.post(queryNotCompleteUrl,
				null, context);
		Document doc = Jsoup.parse(responseText);
		if (responseText.contains("系统忙，请稍候重试！")) {
			return orderBeans;
		} else {
			// Token
			for (Element elementInput : doc
					.select("input[name=org.apache.struts.taglib.html.TOKEN]")) {
				token = elementInput.val();
				if (StringUtils.isNotEmpty(token)) {
					break;
				}
			}

			orderBeans = new ArrayList();

			String orderDate = "", orderNum = "";
			int index = 0;
			String tempValue = null;
			// The first header item gives the date and the second gives the order number, each
			// taken as the part after the full-width colon. For example, "X：123" gives "123".
			// html() keeps any inner markup.
			for (Element elementDate : doc.body().select(
					"div[class=jdan_tfont] ul li")) {
				tempValue = elementDate.html();
				if (index == 0) {
					orderDate = tempValue.split("：")[1];
				}
				if (index == 1) {
					orderNum = tempValue.split("：")[1];
				}
				index = index + 1;
			}

			// Every row carries the one date and number read from the page header; rows of class
			// table_plgq are skipped.
			for (Element element : doc.body().select("table[class=table_clist] tr")) {
				final OrderBean order = new OrderBean();

				order.setOrderDate(orderDate);
				order.setOrderNum(orderNum);

				if (element.hasClass("table_plgq")) {
					continue;
				}
				Elements cells = element.select("td");
				index = 0;
				for (Element cell : cells) {
					tempValue = cell.text().replace("<br />", "");
					if (index == 0) {
						// The first cell's input holds the sequence number. The shared field is
						// overwritten on each row, so it ends as the last row's value.
						sequenceNo = cell.select("input").val();
						order.setSequenceNo(sequenceNo);
						order.setTrainInfo(new HtmlStripper().stripTags(tempValue));
					}
					if (index == 1) {
						// Lazy capture between "票," and "元"; for example, "硬座票,123.5元" gives price
						// "123.5".
						Matcher matcher = Pattern.compile("票,(.+?)元").matcher(
								tempValue);
						if (matcher.find()) {
							String price = matcher.group(1);
							order.setPrice(price);
						}
						order.setSeatInfo(tempValue);
					}
					if (index == 2) {
						order.setPassengerInfo(tempValue);
					}
					if (index == 3) {
						order.setTicketInfo(tempValue);
					}
					index = index + 1;
				}
				// Rows with no td cells, such as a header made of th cells, never get train info
				// and are dropped.
				if (StringUtils.isNotEmpty(order.getTrainInfo())) {
					AppLog.logDebug("OrderService", order.toString());
					orderBeans.add(order);
				}
			}
		}

		return orderBeans;
	}

	/**
	 * 查询我的订单
	 */
	public List getMyOrders() {
		// Requests the first page of up to 16 orders, dated from 50 days before today through
		// today.
		Map params = new HashMap();
		params.put("pageIndex", "0");
		params.put("pageSize", "16");
		params.put("queryDataFlag", "1");
		params.put("leftmenu", "Y");
		params.put("queryOrderDTO.location_code", "_1");
		params.put("queryOrderDTO.from_order_date",
				DateUtils.subtractDays(DateUtils.today(), 50));
		params.put("queryOrderDTO.to_order_date", DateUtils.today());
		Document doc = Jsoup.parse(WebRequest.post(queryMyOrderUrl, params,
				context));

		List orderBeans = new ArrayList();
		int index = 0;
		String tempValue = "";
		// Each tab_conw block is one order. Its header items are read in order as sequence number,
		// date and order number.
		for (Element elementJdan : doc.select("div[class=tab_conw]")) {
			String sequenceNo = "", orderDate = "", orderNum = "";
			index = 0;
			for (Element elementDate : elementJdan.select("div[class=jdan_title] div[class=jdan_tfont] ul li")) {
				if (index == 0) {
					sequenceNo = elementDate.text();
				} else if (index == 1) {
					orderDate = elementDate.text();
				} else if (index == 2) {
					orderNum = elementDate.text();
				}
				index++;
			}

			// Rows inherit their block's date and number. A sequence number found on one row
			// carries over to later rows of the same block.
			for (Element row : elementJdan.select("table[class=table_clist] tr")) {
				OrderBean order = new OrderBean();
				order.setOrderDate(orderDate);
				order.setOrderNum(orderNum);

				if (row.hasClass("table_plgq")) {
					continue;
				}
				index = 0;
				for (Element orderElement : row.select("td")) {
					tempValue = orderElement.text().replace("<br />", "");
					// Cells here sit one position later than on the pending page; the first cell
					// is not read.
					if (index == 1) {
						// Takes the value of the first input in the row, which may be empty and
						// then triggers the button fallback in the sixth cell.
						sequenceNo = row.select("input").val();
						order.setSequenceNo(sequenceNo);
						order.setTrainInfo(tempValue);
					} else if (index == 2) {
						order.setSeatInfo(tempValue);
						Matcher matcher = Pattern.compile("票,(.+?)元").matcher(
								tempValue);
						if (matcher.find()) {
							String price = matcher.group(1);
							order.setPrice(price);
						}
					} else if (index == 3) {
						order.setPassengerInfo(tempValue);
					} else if (index == 4) {
						order.setTicketInfo(tempValue);
					} else if (index == 5) {
						// Takes the text between the first pair of single quotes in the first
						// button's onClick. For example, "cancel('E1','x')" gives "E1".
						if (StringUtils.isEmpty(sequenceNo)) {
							// sequence number taken from the first button's onClick argument
							Elements buttons = elementJdan
									.select("button");
							if (buttons != null
									&& buttons.size() > 0) {
								tempValue = elementJdan.select("button")
										.get(0).attr("onClick");
								Matcher matcher = Pattern
										.compile("(.*?)'(.*?)'(.*?)")
										.matcher(tempValue);
								if (matcher.find()) {
									sequenceNo = matcher.group(2);
									order.setSequenceNo(sequenceNo);
								}
							}
						}
					}
					index++;
				}
				// As with pending orders, rows without train info are left out.
				if (StringUtils.isNotEmpty(order.getTrainInfo())) {
					orderBeans.add(order);
					AppLog.logDebug("OrderService", order.toString());
				}
			}
		}

		return orderBeans;
	}

}
