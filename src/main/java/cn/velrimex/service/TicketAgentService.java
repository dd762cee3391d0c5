/*
 * Fetches ticket agents near a location from a JSON web API and turns each entry into a
 * TicketAgent carrying its distance from the caller's coordinates. The agents are returned sorted
 * nearest first through DistanceComparator. distanceKm is a standalone great-circle calculation
 * used for that distance.
 */
package cn.velrimex.service;

import android.content.Context;

import cn.velrimex.model.TicketAgent;
import cn.velrimex.util.AppLog;
import cn.velrimex.util.WebRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketAgentService {

	private static TicketAgentService instance;
	private Context context;

	private TicketAgentService(Context context) {
		this.context = context;
	}

	public static TicketAgentService getInstance(Context context) {

		if (instance == null) {
			instance = new TicketAgentService(context);
		}
		return instance;
	}

	/**
	 * 
	 * 查询代售点
	 * 
	 * @param provinceId
	 * @param cityId
	 * @param areaId
	 * @param longitude
	 * @param latitude
	 * @return
	 */
	public List queryAgents(String provinceId, String cityId, String areaId,
			String longitude, String latitude) {
		Map requestFields = new HashMap();
		requestFields.put("province_id", provinceId);
		requestFields.put("cityId", cityId);
		requestFields.put("areaId", areaId);
		requestFields.put("lng", longitude);
		requestFields.put("lat", latitude);

		String agentUrl = "http://trainapi.example/api/agent_ticket.php";
		String jsonResult = WebRequest.readText(agentUrl, requestFields,
				context, true, "trainapi.example", null, null);

		List agents = new ArrayList();
		JSONObject jsonObject;
		try {
			// On a JSONException the agents parsed so far are kept and the rest are dropped; the
			// list is still sorted and returned.
			jsonObject = new JSONObject(jsonResult);
			JSONArray agentList = jsonObject.getJSONArray("data");
			// Each entry must carry all seven keys read below; a missing key throws JSONException
			// and ends the loop.
			for (int i = 0; i < agentList.length(); i++) {
				JSONObject merchant = (JSONObject) agentList.get(i);

				Integer id = merchant.getInt("id");
				String name = merchant.getString("name");
				String address = merchant.getString("address");
				String time = merchant.getString("time");
				String windowNumber = merchant.getString("window_number");
				Double lat = merchant.getDouble("latitude");
				Double lng = merchant.getDouble("lontitude");

				TicketAgent agent = new TicketAgent();
				agent.setId(id);
				agent.setName(name);
				agent.setAddress(address);
				agent.setTime(time);
				agent.setWindowNumber(windowNumber);
				agent.setLatitude(lat);
				agent.setLongitude(lng);
				// The caller's coordinates are parsed from strings here; a null or non-numeric
				// longitude or latitude throws an exception that the JSONException handler does
				// not catch.
				agent.setDistance(distanceKm(Double.valueOf(longitude),
						Double.valueOf(latitude), lng, lat));

				agents.add(agent);

				AppLog.logDebug("TicketAgentService", agent.toString());
			}
		} catch (JSONException e) {
			AppLog.logErrorWithThrowable("TicketAgentService", "", e);
		}

		Collections.sort(agents, new DistanceComparator(this));
		return agents;
	}

	/**
	 * Haversine formula with radius 6378137, which is in metres, so the result is in metres. Two
	 * points one degree of latitude apart on one meridian give about 111319.4908.
	 */
	public static double distanceKm(double lon1, double lat1, double lon2,
			double lat2) {
		double x1 = lat1 * Math.PI / 180;
		double x2 = lat2 * Math.PI / 180;
		double x3 = x1 - x2;
		double lt1 = lon1 * Math.PI / 180;
		double lt2 = lon2 * Math.PI / 180;
		double lt3 = lt1 - lt2;
		double st = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(x3 / 2), 2)
				+ Math.cos(x1) * Math.cos(x2) * Math.pow(Math.sin(lt3 / 2), 2)));
		double d = st * 6378137;

		// Rounds to four decimal places, for example 111319.49079 becomes 111319.4908.
		return Math.round(d * 10000) / 10000.0;
	}
}
