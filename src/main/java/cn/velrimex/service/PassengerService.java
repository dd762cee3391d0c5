/*
 * Keeps the logged-in user's frequent-passenger list in step between the remote ticketing site and
 * a local SQLite table named passenger. Remote add and delete requests go through
 * InterfaceService, with endpoints looked up from ConfigManager. The local row is inserted or
 * removed only when the response's success field equals "true". syncPassengers pages through the
 * full remote list, upserts each entry locally, then sends remote deletes for local rows the
 * server no longer returned; fetchPassengers upserts from a single JSON list. Every local query
 * and write is scoped by the username string read from PreferenceStore at call time, so rows of
 * different accounts share one table.
 */
package cn.velrimex.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.velrimex.model.InterfaceType;
import cn.velrimex.model.MessageBean;
import cn.velrimex.model.PassengerBean;
import cn.velrimex.util.AppLog;
import cn.velrimex.util.StringUtils;

//乘客服务
public class PassengerService {
	//单例模式
	private static PassengerService instance;
	/**
	 * These collaborators are obtained once in the constructor from the first Context passed in
	 * and kept for the life of the singleton.
	 */
	private Context context;
	private PreferenceStore prefs;
	private ConfigManager configManager;
	private InterfaceService interfaceService;
	private DatabaseHelper dbHelper;
	private PassengerService(Context c) {
		context = c;
		prefs = PreferenceStore.getInstance(context);
		configManager = ConfigManager.getInstance(context);
		interfaceService = InterfaceService.getInstance(context);
		dbHelper = new DatabaseHelper(context);
	}
	/**
	 * Lazily creates the one shared instance; once it exists, later calls ignore their Context
	 * argument.
	 */
	public static PassengerService getInstance(Context c) {
		if (instance == null)
			instance = new PassengerService(c);
		return instance;
	}	
	public static String passengerJsonUrl = "https://dynamic.12306.cn/otsweb/order/confirmPassengerAction.do?method=getpassengerJson";
	public static String passengerAllUrl = "https://dynamic.12306.cn/otsweb/passengerAction.do?method=getPagePassengerAll";
	public static String initUsualPassengerUrl = "https://dynamic.12306.cn/otsweb/passengerAction.do?method=initUsualPassenger12306"; 
	public static String savePassengerUrl = "https://dynamic.12306.cn/otsweb/passengerAction.do?method=savePassenger"; 
	public static String deletePassengerUrl = "https://dynamic.12306.cn/otsweb/passengerAction.do?method=deletePassenger";
	public static String initAddPassengerUrl = "https://dynamic.12306.cn/otsweb/passengerAction.do?method=initAddPassenger";
	/**
	 * Posts the seven passenger fields to the save endpoint in insertion order, which
	 * LinkedHashMap preserves. A local row is inserted only after the server reports success
	 * "true"; any other reported value yields a failure MessageBean and leaves the table
	 * untouched.
	 */
	public MessageBean addPassenger(PassengerBean passenger) { 
		Map <String,String> fields = new LinkedHashMap<String,String>();
		fields.put("born_date", passenger.getBornDate());
		fields.put("card_no", passenger.getPassengerIdNo());
		fields.put("card_type", passenger.getPassengerIdTypeCode());
		fields.put("mobile_no", passenger.getMobileNo());
		fields.put("name", passenger.getPassengerName());
		fields.put("passenger_type", passenger.getPassengerType());
		fields.put("sex_code", passenger.getSexCode());
		Map<String, String> responseMap = interfaceService.requestFields(configManager.getInterface(InterfaceType.PASSENGER_SAVE), fields);
		String success = responseMap.get("success");		
		MessageBean bean;
		if (StringUtils.isEqual(success,"true")) {
			insertPassenger(passenger);
			AppLog.logDebug("PassengerService","添加常用联系人成功");		
			bean = new MessageBean(true,"添加常用联系人成功");
		}
		else {
			bean = new MessageBean(false,"添加常用联系人失败");
		}		
		return bean;		
	}	
    /**
     * Sends the delete request with a trailing '#' appended to card_no, name and passenger_type
     * but not to card_type. On success "true" the matching local row for the current username is
     * removed through deleteLocalPassenger; otherwise nothing local changes. syncPassengers also
     * calls this for stale local rows, so each such row costs one remote request.
     */
    public MessageBean deletePassenger(PassengerBean passenger) {
    	Map <String,String> fields = new LinkedHashMap<String,String>();
		fields.put("card_no", passenger.getPassengerIdNo()+"#");		
		fields.put("card_type", passenger.getPassengerIdTypeCode());
		fields.put("name", passenger.getPassengerName()+"#");
		fields.put("passenger_type", passenger.getPassengerType()+"#");
    	Map <String,String> responseMap = interfaceService.requestFields(configManager.getInterface(InterfaceType.PASSENGER_DELETE), fields);
    	String success = responseMap.get("success");
    	MessageBean bean;
    	if (StringUtils.isEqual(success,"true")) {
    		deleteLocalPassenger(passenger);
    		AppLog.logDebug("PassengerService","删除常用联系人成功");
    		bean = new MessageBean(true,"删除常用联系人成功");
    	}
    	else {
    		bean = new MessageBean(false,"删除常用联系人失败");
    	}	
    	return bean;
    }
    /**
     * Page 0 is fetched first to read recordCount, then the later pages with the same page size of
     * 7; each later page request also sends an empty passenger_name. A missing rows or recordCount
     * key throws JSONException before any local write happens.
     */
    public List syncPassengers() throws JSONException {
    	Map <String,String> fields = new HashMap<String,String>();
    	fields.put("pageIndex", "0");
    	fields.put("pageSize", "7");
    	Map<String, String> responseMap = interfaceService.requestFields(configManager.getInterface(InterfaceType.PASSENGER_ALL), fields);
    	List<PassengerBean> passengers = new ArrayList<PassengerBean>();		
    	String responseString = responseMap.get("response");
    	JSONObject responseJSON = new JSONObject(responseString);
    	Integer totalCount = responseJSON.getInt("recordCount");
    	JSONArray rows = responseJSON.getJSONArray("rows");
    	passengers = parsePassengers(rows);
		// Pages 1 through recordCount / 7 follow page 0; for recordCount 15 that is 15 / 7 = 2, so
		// pages 0, 1 and 2 are requested, giving 21 slots for 15 entries.
		int pageCount = totalCount / 7;	
		for (int i = 1; i <= pageCount; i++) {
			fields = new HashMap<String, String>();
			fields.put("pageIndex", i + "");
			fields.put("pageSize", "7");
			fields.put("passenger_name", "");
			responseMap = interfaceService.requestFields(configManager.getInterface(InterfaceType.PASSENGER_ALL), fields);
			String response = responseMap.get("response");
			responseJSON = new JSONObject(response);
			List newPassengers = parsePassengers(responseJSON
					.getJSONArray("rows"));
			passengers.addAll(newPassengers);
		}
		// localMap starts as every local row keyed by ID number, and each server entry removes its
		// key, so what remains are rows absent from the server. Duplicate local ID numbers
		// collapse into one key.
		List<PassengerBean> locals = loadLocalPassengers();		
		Map<String, PassengerBean> localMap = new HashMap<String,PassengerBean>();
		for (PassengerBean passenger : locals) {
			localMap.put(passenger.getPassengerIdNo(), passenger);
		}
		// Each server entry is looked up again in the database to choose update or insert; the map
		// above only tracks removals.
		for (PassengerBean passenger : passengers) {		
			localMap.remove(passenger.getPassengerIdNo());
			PassengerBean localPassenger = findPassengerByIdNo(passenger.getPassengerIdNo());
			if (localPassenger != null) {
			   updateLocalPassenger(passenger);				
			}
			else {
			   insertPassenger(passenger);
			}
		}	
		// 服务器上已不存在的本地联系人
		Set keys = localMap.keySet();
		// Removal goes through the remote delete, not deleteLocalPassenger, so a local row is
		// dropped only if the server answers "true" to that request.
		for (Iterator it = keys.iterator(); it.hasNext();){
			String key = (String)it.next();
			PassengerBean passenger = localMap.get(key);
			deletePassenger(passenger);
		}
    	// Returns the parsed server list, not the refreshed local rows.
    	return passengers;
    }
    /**
     * Requests the confirm-passenger JSON with no form fields and reads its passengerJson array.
     * Unlike parsePassengers it copies only the twelve core keys, and getString throws
     * JSONException if any of them is absent from an entry. Each entry is written to the local
     * table as it is parsed, so an exception partway through leaves the earlier entries already
     * stored.
     */
    public List fetchPassengers() throws JSONException {		
		Map<String, String> responseMap = interfaceService.requestFields(configManager.getInterface(InterfaceType.CONFIRM_PASSENGER_GETPASSENGERJSON), null);	
		List passengers = new ArrayList<PassengerBean>();	
		String passengerJsonString = responseMap.get("response");	
		JSONObject json = new JSONObject(passengerJsonString);
		JSONArray array = json.getJSONArray("passengerJson");
		for (int i = 0; i < array.length(); i++) {
			PassengerBean passenger = new PassengerBean();
			JSONObject passengerJson = array.getJSONObject(i);
			String first_letter = passengerJson.getString("first_letter");
			String isUserSelf = passengerJson.getString("isUserSelf");
			String mobile_no = passengerJson.getString("mobile_no");
			String old_passenger_id_no = passengerJson.getString("old_passenger_id_no");
			String old_passenger_name = passengerJson.getString("old_passenger_name");
			String passenger_flag = passengerJson.getString("passenger_flag");
			String passenger_id_no = passengerJson.getString("passenger_id_no");
			String passenger_id_type_code = passengerJson.getString("passenger_id_type_code");
			String passenger_id_type_name = passengerJson.getString("passenger_id_type_name");
			String passenger_name = passengerJson.getString("passenger_name");
			String passenger_type = passengerJson.getString("passenger_type");
			String passenger_type_name = passengerJson.getString("passenger_type_name");
			// Empty values are skipped, so the setter is not called and the bean keeps its default
			// for that field.
			if (StringUtils.isNotEmpty(first_letter)) {
				passenger.setFirstLetter(first_letter);
			}
			if (StringUtils.isNotEmpty(isUserSelf)) {
				passenger.setIsUserSelf(isUserSelf);
			}
			if (StringUtils.isNotEmpty(mobile_no)) {
				passenger.setMobileNo(mobile_no);
			}
			if (StringUtils.isNotEmpty(old_passenger_id_no)) {
				passenger.setOldPassengerIdNo(old_passenger_id_no);
			}
			if (StringUtils.isNotEmpty(old_passenger_name)) {
				passenger.setOldPassengerName(old_passenger_name);
			}
			if (StringUtils.isNotEmpty(passenger_flag)) {
				passenger.setPassengerFlag(passenger_flag);
			}
			if (StringUtils.isNotEmpty(passenger_id_no)) {
				passenger.setPassengerIdNo(passenger_id_no);
			}
			if (StringUtils.isNotEmpty(passenger_id_type_code)) {
				passenger.setPassengerIdTypeCode(passenger_id_type_code);
			}
			if (StringUtils.isNotEmpty(passenger_id_type_name)) {
				passenger.setPassengerIdTypeName(passenger_id_type_name);
			}
			if (StringUtils.isNotEmpty(passenger_name)) {
				passenger.setPassengerName(passenger_name);
			}
			if (StringUtils.isNotEmpty(passenger_type)) {
				passenger.setPassengerType(passenger_type);
			}
			if (StringUtils.isNotEmpty(passenger_type_name)) {
				passenger.setPassengerTypeName(passenger_type_name);
			}	
			// Upsert by ID number for the current username: an existing row is overwritten with
			// the server's name, type, ID type and mobile number, otherwise a new row is inserted.
			PassengerBean localPassenger = findPassengerByIdNo(passenger.getPassengerIdNo());
			if (localPassenger != null) {
			   updateLocalPassenger(passenger);				
			}
			else {
			   insertPassenger(passenger);
			}
			passengers.add(passenger);
		} 	
    	return passengers;
	}
    /**
     * Returns the first matching row for the current username, or null when there is none. Only
     * five fields are filled, and the ID number comes from the argument, not the row. The mobile
     * number is read from column moblie_no, the same column that insert and update write.
     */
    public PassengerBean findPassengerByIdNo(String idNo) {
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from passenger where username=? and passenger_id_no=?", new String[] {
				prefs.getStringValue("username"), idNo });
		PassengerBean passenger = null;		
		if (cursor.moveToFirst()) {
			String passenger_name = cursor.getString(cursor.getColumnIndex("passenger_name"));
			String passenger_type = cursor.getString(cursor.getColumnIndex("passenger_type"));
			String passenger_id_type_code = cursor.getString(cursor.getColumnIndex("passenger_id_type_code"));
			String mobile_no = cursor.getString(cursor.getColumnIndex("moblie_no"));
						
			passenger = new PassengerBean();
			passenger.setPassengerName(passenger_name);
			passenger.setPassengerType(passenger_type);
			passenger.setPassengerIdNo(idNo);
			passenger.setPassengerIdTypeCode(passenger_id_type_code);
			passenger.setMobileNo(mobile_no);
		}		
		cursor.close();
		return passenger;
	}
    /**
     * Inserts unconditionally under the current username without checking for an existing row;
     * syncPassengers and fetchPassengers call findPassengerByIdNo first to choose between this and
     * updateLocalPassenger.
     */
    public void insertPassenger(PassengerBean passenger) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("insert into passenger(username,passenger_name, " +
				"passenger_type,passenger_id_no,passenger_id_type_code,moblie_no) " +
				"values(?,?,?,?,?,?)",
				new Object[] { 
				prefs.getStringValue("username"),
				passenger.getPassengerName(),
				passenger.getPassengerType(),
				passenger.getPassengerIdNo(),
				passenger.getPassengerIdTypeCode(),
				passenger.getMobileNo()
				});	
	}
	/**
	 * Reads every row for the current username, in cursor order, into beans carrying the same five
	 * fields as findPassengerByIdNo. An empty table gives an empty list, never null.
	 */
	public List<PassengerBean> loadLocalPassengers() {
		List<PassengerBean> passengers = new ArrayList<PassengerBean>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from passenger where username=?", new String[] {
				prefs.getStringValue("username") });
		PassengerBean passenger = null;
		while (cursor.moveToNext()) {
			String passenger_name = cursor.getString(cursor.getColumnIndex("passenger_name"));
			String passenger_type = cursor.getString(cursor.getColumnIndex("passenger_type"));
			String passenger_id_no = cursor.getString(cursor.getColumnIndex("passenger_id_no"));
			String passenger_id_type_code = cursor.getString(cursor.getColumnIndex("passenger_id_type_code"));
			String mobile_no = cursor.getString(cursor.getColumnIndex("moblie_no"));
			passenger = new PassengerBean();
			passenger.setPassengerName(passenger_name);
			passenger.setPassengerType(passenger_type);
			passenger.setPassengerIdNo(passenger_id_no);
			passenger.setPassengerIdTypeCode(passenger_id_type_code);
			passenger.setMobileNo(mobile_no);
			passengers.add(passenger);
		}		
		cursor.close();
		return passengers;
	}
    /**
     * Deletes by ID number and current username, so rows of other accounts with the same ID number
     * survive; a missing row is a no-op.
     */
    public void deleteLocalPassenger(PassengerBean passenger) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from passenger where passenger_id_no=? and username=?", 
				new Object[] {
				passenger.getPassengerIdNo(),
				prefs.getStringValue("username")
				});		
	}
	/**
	 * Matches on the bean's own ID number and writes that same value back, so this never changes a
	 * row's ID; moving a row to a different ID number needs a delete and an insert. Every other
	 * column is overwritten, with null when the bean's getter returns null.
	 */
	public void updateLocalPassenger(PassengerBean passenger) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(
				"update passenger set passenger_name=?," +
				"passenger_type=?, passenger_id_no=?, " +
				"passenger_id_type_code=?, moblie_no=? " +
				"where passenger_id_no=? and username=?",
				new Object[] { 
				passenger.getPassengerName(),
				passenger.getPassengerType(),
				passenger.getPassengerIdNo(),
				passenger.getPassengerIdTypeCode(),				
				passenger.getMobileNo(),
				passenger.getPassengerIdNo(),
				prefs.getStringValue("username")						
				});	
	}
	/**
	 * Maps each row of a passenger-all page to a bean. It copies the same twelve core keys as
	 * fetchPassengers plus address, code, country_code, email, phone_no, postalcode, sex_code,
	 * sex_name and studentInfo. Each row must contain all of these keys, since getString throws
	 * JSONException otherwise; empty values are left unset. Nothing is written to the database
	 * here.
	 */
	private List parsePassengers(JSONArray array)
			throws JSONException {
		List passengers = new ArrayList<PassengerBean>();
		for (int i = 0; i < array.length(); i++) {			
			PassengerBean passenger = new PassengerBean();
			JSONObject passengerJson = array.getJSONObject(i);
			String address = passengerJson.getString("address");
			if (StringUtils.isNotEmpty(address)) {
				passenger.setAddress(address);
			}
			String code = passengerJson.getString("code");
			if (StringUtils.isNotEmpty(code)) {
				passenger.setCode(code);
			}
			String country_code = passengerJson.getString("country_code");
			if (StringUtils.isNotEmpty(country_code)) {
				passenger.setCountryCode(country_code);
			}
			String email = passengerJson.getString("email");
			if (StringUtils.isNotEmpty(email)) {
				passenger.setEmail(email);
			}
			String first_letter = passengerJson.getString("first_letter");
			String isUserSelf = passengerJson.getString("isUserSelf");
			String mobile_no = passengerJson.getString("mobile_no");
			String old_passenger_id_no = passengerJson.getString("old_passenger_id_no");
			String old_passenger_name = passengerJson.getString("old_passenger_name");
			String passenger_flag = passengerJson.getString("passenger_flag");
			String passenger_id_no = passengerJson.getString("passenger_id_no");
			String passenger_id_type_code = passengerJson.getString("passenger_id_type_code");
			String passenger_id_type_name = passengerJson.getString("passenger_id_type_name");
			String passenger_name = passengerJson.getString("passenger_name");
			String passenger_type = passengerJson.getString("passenger_type");
			String passenger_type_name = passengerJson.getString("passenger_type_name");
			String phone_no = passengerJson.getString("phone_no");
			if (StringUtils.isNotEmpty(phone_no)) {
				passenger.setPhoneNo(phone_no);
			}
			String postalcode = passengerJson.getString("postalcode");
			if (StringUtils.isNotEmpty(postalcode)) {
				passenger.setPostalcode(postalcode);
			}
			String sex_code = passengerJson.getString("sex_code");
			if (StringUtils.isNotEmpty(sex_code)) {
				passenger.setSexCode(sex_code);
			}
			String sex_name = passengerJson.getString("sex_name");
			if (StringUtils.isNotEmpty(sex_name)) {
				passenger.setSexName(sex_name);
			}
			String studentInfo = passengerJson.getString("studentInfo");
			if (StringUtils.isNotEmpty(studentInfo)) {
				passenger.setStudentInfo(studentInfo);
			}
			if (StringUtils.isNotEmpty(first_letter)) {
				passenger.setFirstLetter(first_letter);
			}
			if (StringUtils.isNotEmpty(isUserSelf)) {
				passenger.setIsUserSelf(isUserSelf);
			}
			if (StringUtils.isNotEmpty(mobile_no)) {
				passenger.setMobileNo(mobile_no);
			}
			if (StringUtils.isNotEmpty(old_passenger_id_no)) {
				passenger.setOldPassengerIdNo(old_passenger_id_no);
			}
			if (StringUtils.isNotEmpty(old_passenger_name)) {
				passenger.setOldPassengerName(old_passenger_name);
			}
			if (StringUtils.isNotEmpty(passenger_flag)) {
				passenger.setPassengerFlag(passenger_flag);
			}
			if (StringUtils.isNotEmpty(passenger_id_no)) {
				passenger.setPassengerIdNo(passenger_id_no);
			}
			if (StringUtils.isNotEmpty(passenger_id_type_code)) {
				passenger.setPassengerIdTypeCode(passenger_id_type_code);
			}
			if (StringUtils.isNotEmpty(passenger_id_type_name)) {
				passenger.setPassengerIdTypeName(passenger_id_type_name);
			}
			if (StringUtils.isNotEmpty(passenger_name)) {
				passenger.setPassengerName(passenger_name);
			}
			if (StringUtils.isNotEmpty(passenger_type)) {
				passenger.setPassengerType(passenger_type);
			}
			if (StringUtils.isNotEmpty(passenger_type_name)) {
				passenger.setPassengerTypeName(passenger_type_name);
			}
			passengers.add(passenger);
		}
		return passengers;
	}
}
