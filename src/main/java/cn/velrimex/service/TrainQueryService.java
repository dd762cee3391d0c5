/*
 * Queries train lists and per-train timetables over the network and turns the replies into model
 * objects. queryLeftTickets picks a query interface by login state, sends the search through the
 * shared InterfaceService and hands the raw response to parseTrainList. parseTrainList splits the
 * reply into rows, strips tags and reads fixed comma positions into TrainInfo and SeatAvailability
 * objects. query(trainNo) reads a stop list from a JSON API into TrainStop objects. The deprecated
 * five-argument query builds its own URL but reuses the same parser.
 */
package cn.velrimex.service;

import android.content.Context;

import cn.velrimex.model.SeatAvailability;
import cn.velrimex.model.SeatType;
import cn.velrimex.model.InterfaceType;
import cn.velrimex.model.TrainInfo;
import cn.velrimex.model.TrainStop;
import cn.velrimex.session.SessionUtil;
import cn.velrimex.util.AppLog;
import cn.velrimex.util.HtmlStripper;
import cn.velrimex.util.StringUtils;
import cn.velrimex.util.WebRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 查询服务
 * 
 */
public class TrainQueryService {

	private static TrainQueryService instance;
	private Context context;
	private ConfigManager urlProvider;
	private InterfaceService requestSender;

	/**
	 * Used only by the deprecated query; the first URL serves logged-in users and the second
	 * serves everyone else.
	 */
	private String leftTicketUrl = "https://dynamic.12306.cn/otsweb/order/querySingleAction.do?method=queryLeftTicket";
	private String remainTicketUrl = "http://dynamic.12306.cn/otsquery/query/queryRemanentTicketAction.do?method=queryLeftTicket";

	private TrainQueryService(Context context) {
		this.context = context;
		this.urlProvider = ConfigManager.getInstance(context);
		this.requestSender = InterfaceService.getInstance(context);
	}

	public static TrainQueryService getInstance(Context context) {

		// The first caller's context is kept; the context passed on later calls is ignored.
		if (instance == null) {
			instance = new TrainQueryService(context);
		}
		return instance;
	}

	/**
	 * 
	 * 联网查询车次列表
	 * 
	 * @param fromStationTelecode
	 * @param toStationTelecode
	 * @param trainDate
	 * @param trainClass
	 * @param startTime
	 *            始发时间段
	 * @return
	 * @throws InterruptedException
	 */
	public List queryLeftTickets(String fromStationTelecode,
			String toStationTelecode, String trainDate, String trainClass,
			String startTime) throws InterruptedException {

		AppLog.logDebug("QueryService", "from" + fromStationTelecode + ",to"
				+ toStationTelecode + ",date" + trainDate + ",trainClass"
				+ trainClass);

		// LinkedHashMap keeps the form fields in the order they are put.
		Map requestFields = new LinkedHashMap();
		requestFields.put("train_date", trainDate);
		requestFields.put("from_station_telecode", fromStationTelecode);
		requestFields.put("to_station_telecode", toStationTelecode);
		requestFields.put("train_no", "");
		requestFields.put("trainClass", trainClass);
		// An empty start time becomes the full-day range 00:00--24:00.
		requestFields
				.put("start_time_str", StringUtils.isEmpty(startTime) ? "00:00--24:00"
						: startTime);

		// Blocks the calling thread for one second before every search; an interrupt propagates as
		// InterruptedException.
		Thread.sleep(1000);

		Map resultMap = new HashMap();

		if (SessionUtil.isLoggedIn(context)) {
			resultMap = requestSender.requestFields(
					urlProvider.getInterface(InterfaceType.QUERY),
					requestFields);//登录后用此接口

		} else {
			resultMap = requestSender.requestFields(
					urlProvider.getInterface(InterfaceType.QUERY_REMAIN),
					requestFields);	//没登录的话，不能用登录后的查询剩余票数接口，用此接口
		}
		// If the map has no response entry, parseTrainList receives null and throws
		// NullPointerException on its first replace.
		String response = (String) resultMap.get("response");

		return parseTrainList(response);
	}

	/**
	 * 
	 * 解析联网查询结果
	 * 
	 * @param response
	 * @return
	 */
	private List parseTrainList(String response) {
		List trainList = new ArrayList();

		response = response.replace("&nbsp;", "").replace("<hr/>", "");
		// The pattern matches the two characters backslash and n in the text, not a newline
		// character, so each escaped line becomes one row.
		String[] trainListRawData = response.split("\\\\n");

		for (String trainRawData : trainListRawData) {
			String getSelectedParam = "";

			// Lazily captures the quoted argument of javascript:getSelected(...); a row without it
			// keeps an empty buy parameter.
			Pattern p = Pattern
					.compile("javascript:getSelected\\(\\'(.+?)\\'\\)",
							Pattern.DOTALL);
			Matcher m = p.matcher(trainRawData);
			if (m.find()) {
				getSelectedParam = m.group(1);
				AppLog.logDebug("QueryService", getSelectedParam);
			}

			/*
			 * stripTags会返回逗号分割的车票信息，index含义如下：
			 * 1车次 2起点站[起点时间] 3终点站[终点时间] 4历时 5~15各席别余票
			 */
			String stripedTrainData = new HtmlStripper()
					.stripTags(trainRawData);
			AppLog.logDebug("QueryService", stripedTrainData);
			String[] trainData = stripedTrainData.split(",");

			TrainInfo train = new TrainInfo();
			// The buy parameter is set before the length check, but a skipped row is never added
			// to the list.
			train.setBuyParams(getSelectedParam);
			// A row with fewer than the 16 fields read below is skipped.
			if (trainData.length < 16) {
				continue;
			}
			train.setStationTrainCode(trainData[1]);
			// The last five characters of fields 2 and 3 are the times and the rest are the
			// station names. For example, a field ending in 08:00 splits into that time and the
			// preceding name; a field shorter than five characters throws.
			train.setStartTime(trainData[2].substring(trainData[2].length() - 5));
			train.setEndTime(trainData[3].substring(trainData[3].length() - 5));
			train.setFromStationName(trainData[2].substring(0,
					trainData[2].length() - 5));
			train.setToStationName(trainData[3].substring(0,
					trainData[3].length() - 5));
			train.setDuration(trainData[4]);
			List seats = new ArrayList();

			// Fields 5 to 15 map to SeatType ids 1 to 11. A field of -- means the class is absent
			// and is skipped, 有 becomes 10000, 无 becomes 0, and any other text must parse as an
			// integer or NumberFormatException escapes. For example, trainData[5] of 有 adds seat
			// type 1 with count 10000.
			for (int i = 1; i <= 11; i++) {
				if (!"--".equals(trainData[4 + i])) {
					Integer count = 0;
					if ("有".equals(trainData[4 + i])) {
						count = 10000;
					} else if ("无".equals(trainData[4 + i])) {
						count = 0;
					} else {
						count = Integer.valueOf(trainData[4 + i]);
					}
					SeatAvailability seat = new SeatAvailability(
							SeatType.fromId(i), count);
					seats.add(seat);
				}
			}
			train.setSeats(seats);
			trainList.add(train);
		}

		return trainList;
	}

	/**
	 * 
	 * 根据车次号查询
	 * 
	 * @param trainNo
	 * @return
	 */
	public List query(String trainNo) {
		List trainSchedule = new ArrayList();

		// An empty train number skips the request and returns an empty list.
		if (StringUtils.isNotEmpty(trainNo)) {
			String baseUrl = "http://trainapi.example/api/train.php?train_no="
					+ trainNo;
			String jsonResult = WebRequest.readText(baseUrl, null, context,
					false, "trainapi.example", null, null);
			JSONObject jsonObject;
			try {
				// On a JSONException the stops read so far are kept and returned; each stop needs
				// all ten keys.
				jsonObject = new JSONObject(jsonResult);
				JSONArray stopList = jsonObject.getJSONArray("data");
				for (int i = 0; i < stopList.length(); i++) {
					JSONObject stopJson = (JSONObject) stopList.get(i);

					String trainNumber = stopJson.getString("train_number");
					String trainType = stopJson.getString("train_type");
					String trainSequence = stopJson.getString("train_sequence");
					String trainStation = stopJson.getString("train_station");
					String runningDay = stopJson.getString("running_day");
					String arrivalTime = stopJson.getString("arrival_time");
					String leaveTime = stopJson.getString("leave_time");
					String km = stopJson.getString("km");
					String stayTime = stopJson.getString("stay_time");
					String consumptionTime = stopJson
							.getString("consumption_time");

					TrainStop stop = new TrainStop(trainNumber, trainType,
							trainSequence, trainStation, runningDay,
							arrivalTime, leaveTime, km, stayTime,
							consumptionTime);
					AppLog.logDebug("QueryService", stop.toString());

					trainSchedule.add(stop);
				}
			} catch (JSONException e) {
				AppLog.logErrorWithThrowable("QueryService", "", e);
			}
		}

		return trainSchedule;
	}

	/**
	 * 联网查询车次列表
	 * 
	 * @param fromStationTelecode
	 * @param toStationTelecode
	 * @param trainDate
	 * @param trainClass
	 * @param startTime
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws InterruptedException
	 */
	@Deprecated
	public List query(String fromStationTelecode,
			String toStationTelecode, String trainDate, String trainClass,
			String startTime) throws UnsupportedEncodingException,
			InterruptedException {

		AppLog.logDebug("QueryService", "from" + fromStationTelecode + ",to"
				+ toStationTelecode + ",date" + trainDate + ",trainClass"
				+ trainClass);

		Map requestFields = new LinkedHashMap();
		requestFields.put("orderRequest.train_date", trainDate);
		requestFields.put("orderRequest.from_station_telecode",
				fromStationTelecode);
		requestFields.put("orderRequest.to_station_telecode",
				toStationTelecode);
		requestFields.put("orderRequest.train_no", "");
		requestFields.put("trainPassType", "QB");
		requestFields.put("trainClass", trainClass);
		requestFields.put("includeStudent", "00");
		requestFields.put("seatTypeAndNum", "");
		requestFields
				.put("orderRequest.start_time_str", StringUtils.isEmpty(startTime) ? "00:00--24:00"
						: startTime);

		// Builds key=value pairs joined by &, URL-encoding only the values in UTF-8; for example,
		// the default start time becomes 00%3A00--24%3A00. A null value makes URLEncoder throw.
		StringBuilder params = new StringBuilder("");
		if (requestFields != null && !requestFields.isEmpty()) {
			Iterator iter = requestFields.entrySet().iterator();
			while (iter.hasNext()) {
				Entry entry = (Entry) iter.next();
				params.append((String) entry.getKey()).append('=');
				params.append(URLEncoder.encode((String) entry.getValue(),
						"UTF-8"));
				params.append('&');
			}
			// Drops the trailing & left by the loop.
			params.deleteCharAt(params.length() - 1);
		}
		String targetUrl = this.leftTicketUrl + "&" + params.toString();
		if (!SessionUtil.isLoggedIn(context)) {// 没登录的话，不能用登录后的查询剩余票数接口
			targetUrl = this.remainTicketUrl + "&" + params.toString();
		}

		Thread.sleep(1000);

		// The reply goes straight to parseTrainList, so this path and queryLeftTickets follow the
		// same row-format rules.
		String result = WebRequest.requestWithCookie(targetUrl, null, context,
				false, null);

		return parseTrainList(result);
	}

}
