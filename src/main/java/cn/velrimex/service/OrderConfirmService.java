/*
 * Drives the ticket order flow against a remote booking site. submitOrderRequest or
 * initConfirmPassenger first posts the chosen train and loads a confirmation page, whose HTML is
 * kept in a field. submitOrder then pulls hidden form values from that page, adds the passengers
 * and runs four requests in a fixed order. Endpoints come from ConfigManager as InterfaceBean
 * entries, and the host prefix is looked up in PreferenceStore under the bean's prefix key. The
 * orderParams map built in submitOrder feeds the check, queue count and queue confirm steps, so
 * those steps depend on submitOrder having filled it.
 */
package cn.velrimex.service;

import android.content.Context;
import android.os.SystemClock;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import cn.velrimex.model.InterfaceBean;
import cn.velrimex.model.InterfaceType;
import cn.velrimex.model.MessageBean;
import cn.velrimex.util.AppLog;
import cn.velrimex.util.StringUtils;
import cn.velrimex.util.WebRequest;

public class OrderConfirmService
{
  /**
   * Form fields for the current order. It is recreated on each submitOrder call and then read, and
   * partly rewritten, by checkOrderInfo, queryQueueCount and confirmQueueOrder.
   */
  private Map orderParams;
  private Context context;
  private ConfigManager configManager;
  private InterfaceService interfaceService;
  private PreferenceStore preferenceStore;
  /**
   * HTML of the last confirmation page loaded. submitOrder reads all its hidden input values from
   * here, so one of the two init methods must run before it.
   */
  private String confirmPageHtml;
  public String seatInfo;
  public String trainInfo;
  /**
   * Seats left and standing tickets left, as set by parseSeatCounts. Neither is reset between
   * orders.
   */
  private int seatCount;
  private int noSeatCount;
  private static OrderConfirmService instance;

  private OrderConfirmService(Context ctx)
  {
    this.context = ctx;
    this.configManager = ConfigManager.getInstance(ctx);
    this.interfaceService = InterfaceService.getInstance(ctx);
    this.preferenceStore = PreferenceStore.getInstance(ctx);
  }

  /**
   * Created on the first call and reused afterwards. The context passed on later calls is ignored.
   */
  public static OrderConfirmService getInstance(Context ctx)
  {
    if (instance == null) {
      instance = new OrderConfirmService(ctx);
    }
    return instance;
  }

  /**
   * Requires orderParams to be filled by submitOrder. The user's randCode is appended straight to
   * the end of the configured URL and also sent among the form fields.
   */
  public MessageBean checkOrderInfo()
    throws JSONException
  {
    MessageBean messageBean = new MessageBean();
    boolean success = false;
    String message = "";
    String randCode = (String)this.orderParams.get("randCode");
    InterfaceBean interfaceBean = this.configManager.getInterface(InterfaceType.CHECK_ORDER_INFO);
    String url = this.preferenceStore.getStringValue(interfaceBean.getUrlPrefix()) + interfaceBean.getUrl() + randCode;
    boolean isPost = StringUtils.isEqual(interfaceBean.getMethod(), "POST");
    String response = WebRequest.readText(url, this.orderParams, this.context, isPost, null, interfaceBean.getReferer(), null);
    if (!StringUtils.isEmpty(response))
    {
      JSONObject json = new JSONObject(response);
      String checkHuimd=null;
      // getString throws JSONException when errMsg is absent. The three optional keys below
      // instead fall back to "" when missing.
      String errMsg = json.getString("errMsg");
      if (!json.isNull("checkHuimd"))
      {
        checkHuimd = json.getString("checkHuimd");
      }
      else
      {
    	  checkHuimd="";
      }
      String check608=null;
      if (!json.isNull("check608"))
      {
        check608 = json.getString("check608");
      }
      else
      {
    	  check608="";
      }
      String msg=null;
      if (!json.isNull("msg"))
      {
        msg = json.getString("msg");
      }else
      {
    	  msg="";
      }
      // Only errMsg "Y" with an empty msg passes. Otherwise the first matching cause wins: too
      // many cancellations today when checkHuimd is "N", then the one-ticket-per-ID-per-train rule
      // when check608 is "N", then the raw errMsg. An empty response gives failure with an empty
      // message.
      if (("Y".equals(errMsg)) && (StringUtils.isEmpty(msg)))
      {
        success = true;
      }
      else if ("N".equals(checkHuimd))
      {
        message = "对不起，由于您取消次数过多，今日将不能继续受理您的订票请求！";
      }
      else if ("N".equals(check608))
      {
        message = "本车为实名制列车，实行一日一车一证制！";
      }
      else
      {
        message = errMsg;
      }
    }
    messageBean.setSuccess(success);
    messageBean.setMessage(message);
    return messageBean;
  }

  /**
   * buyParams is a '#'-separated list that needs at least 14 fields, indices 0 to 13; fewer fields
   * throw ArrayIndexOutOfBoundsException. Fields 7 and 8 fill both the station name and the
   * telecode name keys, and trainDate fills both date keys.
   */
  public MessageBean submitOrderRequest(String buyParams, String trainDate)
  {
    AppLog.logDebug("ConfirmService", "BuyParams:" + buyParams);
    LinkedHashMap params = new LinkedHashMap();
    if (StringUtils.isNotEmpty(buyParams))
    {
      String[] fields = buyParams.split("#");
      params.put("station_train_code", fields[0]);
      params.put("lishi", fields[1]);
      params.put("train_start_time", fields[2]);
      params.put("trainno4", fields[3]);
      params.put("from_station_telecode", fields[4]);
      params.put("to_station_telecode", fields[5]);
      params.put("arrive_time", fields[6]);
      params.put("from_station_name", fields[7]);
      params.put("to_station_name", fields[8]);
      params.put("from_station_no", fields[9]);
      params.put("to_station_no", fields[10]);
      params.put("ypInfoDetail", fields[11]);
      params.put("mmStr", fields[12]);
      params.put("locationCode", fields[13]);
      params.put("train_date", trainDate);
      params.put("from_station_telecode_name", fields[7]);
      params.put("to_station_telecode_name", fields[8]);
      params.put("round_train_date", trainDate);

      InterfaceBean interfaceBean = this.configManager.getInterface(InterfaceType.SUBMUT_ORDER_REQUEST);
      Map result = this.interfaceService.requestFields(interfaceBean, params);
      String response = (String)result.get("response");
      // A failure is reported only when the reply is non-empty and carries a message. An empty
      // reply still goes on to load the confirmation page.
      if (StringUtils.isNotEmpty(response))
      {
        String message = (String)result.get("message");
        if (StringUtils.isNotEmpty(message))
        {
          return new MessageBean(false, message);
        }
      }
      // Cleared first so values from an earlier order cannot remain if the new page lacks the
      // expected tables.
      this.confirmPageHtml = "";
      this.seatInfo = "";
      this.trainInfo = "";
      InterfaceBean initInterface = this.configManager.getInterface(InterfaceType.RESIGN_CONFIRM_INIT);
      result = this.interfaceService.requestFields(initInterface, null);
      this.confirmPageHtml = ((String)result.get("response"));
      Document document = Jsoup.parse(this.confirmPageHtml);

      // Only the second row of each table is read
      int rowIndex = 0;
      Iterator seatRows = document.select("table[class=qr_box] tr").iterator();
      while (seatRows.hasNext())
      {
        Element seatRow = (Element)seatRows.next();
        // seatInfo is kept only when that row's text contains "座" (seat); otherwise it stays "".
        if (rowIndex == 1)
        {
          String rowText = seatRow.text();
          if (rowText.contains("座"))
          {
            this.seatInfo = rowText;
            AppLog.logDebug("ConfirmService", this.seatInfo);
          }
          break;
        }
        rowIndex++;
      }
      rowIndex = 0;
      Iterator trainRows = document.select("table[class=table_list] tr").iterator();
      while (trainRows.hasNext())
      {
        Element trainRow = (Element)trainRows.next();
        if (rowIndex == 1)
        {
          this.trainInfo = trainRow.text();
          AppLog.logDebug("ConfirmService", this.trainInfo);
          break;
        }
        rowIndex++;
      }
      return new MessageBean(true);
    }
    // Reached only for an empty or null buyParams; the message asks the user to try again later
    // because the data is abnormal.
    return new MessageBean(false, "数据异常，请稍后再试");
  }

  /**
   * Same train submission as submitOrderRequest, but it loads the CONFIRM_PASSENGER_INIT page. It
   * neither clears nor parses trainInfo, so that field keeps whatever an earlier call left in it.
   */
  public MessageBean initConfirmPassenger(String buyParams, String trainDate)
  {
    AppLog.logDebug("ConfirmService", "BuyParams:" + buyParams);
    LinkedHashMap params = new LinkedHashMap();
    if (StringUtils.isNotEmpty(buyParams))
    {
      String[] fields = buyParams.split("#");
      params.put("station_train_code", fields[0]);
      params.put("lishi", fields[1]);
      params.put("train_start_time", fields[2]);
      params.put("trainno4", fields[3]);
      params.put("from_station_telecode", fields[4]);
      params.put("to_station_telecode", fields[5]);
      params.put("arrive_time", fields[6]);
      params.put("from_station_name", fields[7]);
      params.put("to_station_name", fields[8]);
      params.put("from_station_no", fields[9]);
      params.put("to_station_no", fields[10]);
      params.put("ypInfoDetail", fields[11]);
      params.put("mmStr", fields[12]);
      params.put("locationCode", fields[13]);
      params.put("train_date", trainDate);
      params.put("from_station_telecode_name", fields[7]);
      params.put("to_station_telecode_name", fields[8]);
      params.put("round_train_date", trainDate);

      InterfaceBean interfaceBean = this.configManager.getInterface(InterfaceType.SUBMUT_ORDER_REQUEST);
      Map result = this.interfaceService.requestFields(interfaceBean, params);
      String str = (String)result.get("response");
      if (StringUtils.isNotEmpty(str))
      {
        str = (String)result.get("message");
        if (StringUtils.isNotEmpty(str))
        {
          return new MessageBean(false, str);
        }
      }
      this.confirmPageHtml = "";
      this.seatInfo = "";
      InterfaceBean initInterface = this.configManager.getInterface(InterfaceType.CONFIRM_PASSENGER_INIT);

      result = this.interfaceService.requestFields(initInterface, null);
      this.confirmPageHtml = ((String)result.get("response"));
      Document document = Jsoup.parse(this.confirmPageHtml);
      // Only the second row of the table is read
      int rowIndex=0;
      Iterator seatRows = document.select("table[class=qr_box] tr").iterator();
      while (seatRows.hasNext())
      {
        Element seatRow = (Element)seatRows.next();
        if (rowIndex == 1)
        {
          String rowText = seatRow.text();
          if (rowText.contains("座"))
          {
            this.seatInfo = rowText;
            AppLog.logDebug("ConfirmService", this.seatInfo);
          }
          break;
        }
        rowIndex++;
      }
      return new MessageBean(true);
    }
    return new MessageBean(false, "数据异常，请稍后再试");
  }

  /**
   * Returns the value of the first input with this name whose value is non-empty. It returns ""
   * when no input matches or every match is empty. The name is pasted into the selector unquoted.
   */
  public String findInputValue(String name, String html)
  {
    Document document = Jsoup.parse(html);

    String value = "";
    String selector = "input[name=" + name + "]";
    Iterator inputs = document.select(selector).iterator();
    while (inputs.hasNext())
    {
      Element input = (Element)inputs.next();
      value = input.val();
      if (StringUtils.isNotEmpty(value))
        break;
    }
    return value;
  }

  // The ticket string holds 10-character entries: seat type at position 0, count from position 6.
  // Counts of 3000 and above are tickets without a seat.
  public void parseSeatCounts(String tickets, String seatType)
  {
    Integer seats = Integer.valueOf(-1);
    Integer noSeats = Integer.valueOf(-1);
    // Requires tickets.length() to be a multiple of 10; a shorter tail makes substring throw
    // StringIndexOutOfBoundsException.
    for (int j = 0; j < tickets.length(); j += 10)
    {
      String entry = tickets.substring(j, j + 10);
      String entryType = entry.substring(0, 1);
      if (entryType.equals(seatType))
      {
        String countText = entry.substring(6, entry.length());
        // Strips leading zeros but keeps at least one digit, so "0000" becomes "0". For example,
        // "0025" gives 25 seats, while "3010" is 3000 or more and gives 10 standing tickets.
        while ((countText.length() > 1) && (countText.substring(0, 1).equals("0")))
          countText = countText.substring(1, countText.length());
        Integer count = Integer.valueOf(countText);
        if (count.intValue() < 3000)
          seats = Integer.valueOf(countText);
        else
          noSeats = Integer.valueOf(count.intValue() - 3000);
      }
    }
    // -1 means no entry of that seat type matched, and in that case the field keeps its previous
    // value. If several entries match, the last one wins.
    if (seats.intValue() > -1)
      this.seatCount = seats.intValue();
    if (noSeats.intValue() > -1)
      this.noSeatCount = noSeats.intValue();
  }

  /**
   * Asks how many tickets remain and how long the queue is for the seat type of passenger 1. The
   * result counts as a success whenever the reply is non-empty, because the text only informs the
   * user and never blocks the order.
   */
  public MessageBean queryQueueCount()
    throws JSONException
  {
    MessageBean messageBean = new MessageBean();
    boolean success = true;
    String message = "";
    InterfaceBean interfaceBean = this.configManager.getInterface(InterfaceType.QUEUE_COUNT);
    String url = this.preferenceStore.getStringValue(interfaceBean.getUrlPrefix()) + interfaceBean.getUrl();
    boolean isPost = StringUtils.isEqual(interfaceBean.getMethod(), "POST");
    Map params = new LinkedHashMap();
    params.put("train_no", this.orderParams.get("orderRequest.train_no"));
    params.put("train_date", this.orderParams.get("orderRequest.train_date"));
    params.put("station", this.orderParams.get("orderRequest.station_train_code"));
    params.put("from", this.orderParams.get("orderRequest.from_station_telecode"));
    params.put("to", this.orderParams.get("orderRequest.to_station_telecode"));
    params.put("ticket", this.orderParams.get("leftTicketStr"));
    params.put("seat", this.orderParams.get("passenger_1_seat"));
    String response = WebRequest.request(url, params, this.context, isPost);
    if (!StringUtils.isEmpty(response))
    {
      JSONObject json = new JSONObject(response);
      if (!json.isNull("ticket"))
      {
        String tickets = json.getString("ticket");
        parseSeatCounts(tickets,(String) this.orderParams.get("passenger_1_seat"));
        message = "尊敬的旅客，本次列车您选择的席别尚有余票" + this.seatCount;
      }
      // Uses the field even when this reply had no ticket key, so a count from an earlier query
      // can still be shown.
      if (this.noSeatCount > 0)
        message = message + ",无座" + this.noSeatCount;
      // When op_2 is true, the queue already exceeds the tickets left and the user is told to pick
      // another class or train. Only when it is false is the countT queue length added, and then
      // only if it is above 0.
      if (!json.isNull("op_2"))
        if (json.getBoolean("op_2"))
        {
          message = message + " 目前排队人数已经超过余票张数，请您选择其他席别或车次，特此提醒";
        }else{ 
        if (!json.isNull("countT"))
        {
          int queueCount = json.getInt("countT");
          if (queueCount > 0)
            message = message + " 。目前排队人数" + queueCount + "人，特此提醒。";
        }}
    }
    else
    {
      success = false;
    }
    messageBean.setSuccess(success);
    messageBean.setMessage(message);
    return messageBean;
  }

  /**
   * resign selects the RESIGN_QUEUE endpoint in place of the normal queue confirm. Before posting,
   * it overwrites reserve_flag in the shared orderParams with "A", replacing the value submitOrder
   * read from the page.
   */
  private MessageBean confirmQueueOrder(boolean resign)
    throws JSONException
  {
    MessageBean messageBean = new MessageBean();
    boolean success = false;
    String message = "";
    InterfaceBean interfaceBean = this.configManager.getInterface(InterfaceType.CONFIRM_SINGLE_FOR_QUEUE);
    if (resign)
      interfaceBean = this.configManager.getInterface(InterfaceType.RESIGN_QUEUE);

    String url = this.preferenceStore.getStringValue(interfaceBean.getUrlPrefix()) + interfaceBean.getUrl();
    boolean isPost = StringUtils.isEqual(interfaceBean.getMethod(), "POST");
    this.orderParams.put("orderRequest.reserve_flag", "A");
    String response = WebRequest.request(url, this.orderParams, this.context, isPost);
    if (!StringUtils.isEmpty(response))
    {
      JSONObject json = new JSONObject(response);
      if (!json.isNull("errMsg"))
      {
        String errMsg = json.getString("errMsg");
        // The site's illegal-request reply is shown as "system busy, submission failed". Any other
        // errMsg is passed through, and a reply without errMsg fails with an empty message.
        if (StringUtils.isEqual(errMsg, "Y"))
          success = true;
        else if (StringUtils.isEqual(errMsg, "非法的订票请求！"))
          message = "12306系统繁忙，提交失败";
        else
          message = errMsg;
      }
    }
    messageBean.setSuccess(success);
    messageBean.setMessage(message);
    return messageBean;
  }

  private MessageBean getOrderResult()
  {
    InterfaceBean orderWaitTime = this.configManager.getInterface(InterfaceType.ORDER_WAIT_TIME);
   
    // Sends no parameters. The waiting state is tracked on the server side of the session set up
    // by the earlier steps.
    String response = (String)this.interfaceService.requestFields(orderWaitTime, null).get("response");
    MessageBean bean = new MessageBean();
    // Only a JSON reply with an order id or a wait time counts as success. The raw body is
    // returned as content.
    boolean created = false;
    if (!StringUtils.isEmpty(response))
    {
      try
      {
        JSONObject json = new JSONObject(response);
        created = !json.isNull("orderId") || !json.isNull("waitTime");
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    if (created)
    {
      bean.setSuccess(true);
      bean.setContent(response);
    }
    else
    {
      bean.setSuccess(false);
      bean.setMessage("订单生成失败！");
    }
    return bean;
  }

  /**
   * Requires confirmPageHtml from submitOrderRequest or initConfirmPassenger. map holds
   * passenger_N_* keys for N from 1 to 5, plus passengerTickets_N, oldPassengers_N and randCode.
   */
  public MessageBean submitOrder(Map map, boolean resign)
    throws UnsupportedEncodingException, JSONException
  {
	this.orderParams = new LinkedHashMap();
	MessageBean messageBean = null;
    if (resign)
    {
      this.orderParams.put("come_from_flag", "my_resign");
    }
    this.orderParams.put("org.apache.struts.taglib.html.TOKEN", findInputValue("org.apache.struts.taglib.html.TOKEN", this.confirmPageHtml));
    this.orderParams.put("leftTicketStr", findInputValue("leftTicketStr", this.confirmPageHtml));
    this.orderParams.put("textfield", findInputValue("textfield", this.confirmPageHtml));
    this.orderParams.put("checkbox0", "0");
    this.orderParams.put("orderRequest.train_date", findInputValue("orderRequest.train_date", this.confirmPageHtml));
    this.orderParams.put("orderRequest.train_no", findInputValue("orderRequest.train_no", this.confirmPageHtml));
    this.orderParams.put("orderRequest.station_train_code", findInputValue("orderRequest.station_train_code", this.confirmPageHtml));
    this.orderParams.put("orderRequest.from_station_telecode", findInputValue("orderRequest.from_station_telecode", this.confirmPageHtml));
    this.orderParams.put("orderRequest.to_station_telecode", findInputValue("orderRequest.to_station_telecode", this.confirmPageHtml));
    this.orderParams.put("orderRequest.seat_type_code", findInputValue("orderRequest.seat_type_code", this.confirmPageHtml));
    this.orderParams.put("orderRequest.ticket_type_order_num", findInputValue("orderRequest.ticket_type_order_num", this.confirmPageHtml));
    this.orderParams.put("orderRequest.bed_level_order_num", findInputValue("orderRequest.bed_level_order_num", this.confirmPageHtml));
    this.orderParams.put("orderRequest.start_time", findInputValue("orderRequest.start_time", this.confirmPageHtml));
    this.orderParams.put("orderRequest.end_time", findInputValue("orderRequest.end_time", this.confirmPageHtml));
    this.orderParams.put("orderRequest.from_station_name", findInputValue("orderRequest.from_station_name", this.confirmPageHtml));
    this.orderParams.put("orderRequest.to_station_name", findInputValue("orderRequest.to_station_name", this.confirmPageHtml));
    this.orderParams.put("orderRequest.cancel_flag", findInputValue("orderRequest.cancel_flag", this.confirmPageHtml));
    this.orderParams.put("orderRequest.id_mode", findInputValue("orderRequest.id_mode", this.confirmPageHtml));

    StringBuilder ticketsBuilder = new StringBuilder();
    StringBuilder oldPassengersBuilder = new StringBuilder();
    // Slots 1 to 5 are scanned independently, so gaps are allowed. A slot adds ticket strings only
    // when its passenger_N_name key is present.
    for (int i = 1; i <= 5; i++)
    {
      if (map.containsKey("passenger_" + i + "_name"))
      {
        // Each value is URL-encoded, so it cannot contain a raw '&', and is followed by a
        // separator. With two passengers the builder holds
        // "A&passengerTickets=B&passengerTickets=".
        ticketsBuilder.append(URLEncoder.encode((String)map.get("passengerTickets_" + i), "UTF-8")).append("&passengerTickets=");
        oldPassengersBuilder.append(URLEncoder.encode((String)map.get("oldPassengers_" + i), "UTF-8")).append("&oldPassengers=");
      }

      if (map.containsKey("passenger_" + i + "_isSave"))
        this.orderParams.put("passenger_" + i + "_isSave", map.get("passenger_" + i + "_isSave"));
      if (map.containsKey("passenger_" + i + "_seat"))
        this.orderParams.put("passenger_" + i + "_seat", map.get("passenger_" + i + "_seat"));
      if (map.containsKey("passenger_" + i + "_ticket"))
        this.orderParams.put("passenger_" + i + "_ticket", map.get("passenger_" + i + "_ticket"));
      if (map.containsKey("passenger_" + i + "_name"))
        this.orderParams.put("passenger_" + i + "_name", map.get("passenger_" + i + "_name"));
      if (map.containsKey("passenger_" + i + "_cardtype"))
        this.orderParams.put("passenger_" + i + "_cardtype", map.get("passenger_" + i + "_cardtype"));
      if (map.containsKey("passenger_" + i + "_cardno"))
        this.orderParams.put("passenger_" + i + "_cardno", map.get("passenger_" + i + "_cardno"));
      if (map.containsKey("passenger_" + i + "_mobileno"))
        this.orderParams.put("passenger_" + i + "_mobileno", map.get("passenger_" + i + "_mobileno"));
    }
    // Cutting at the last '&' drops the trailing separator, for example giving
    // "A&passengerTickets=B". With no passenger at all, lastIndexOf returns -1 and substring
    // throws StringIndexOutOfBoundsException.
    this.orderParams.put("passengerTickets", ticketsBuilder.substring(0, ticketsBuilder.lastIndexOf("&")));
    this.orderParams.put("oldPassengers", oldPassengersBuilder.substring(0, oldPassengersBuilder.lastIndexOf("&")));
    this.orderParams.put("randCode", map.get("randCode"));

    this.orderParams.put("orderRequest.reserve_flag", findInputValue("orderRequest.reserve_flag", this.confirmPageHtml));
    this.orderParams.put("tFlag", "dc");
    // The steps run in order (order check, queue count, queue confirm, order result), and each
    // runs only if the previous one succeeded. The first failing bean is returned.
    messageBean = checkOrderInfo();
    if (messageBean.isSuccess())
      messageBean = queryQueueCount();
    // The two-second pause happens on every path, even after a failure, and blocks the calling
    // thread.
    SystemClock.sleep(2000L);
    if (messageBean.isSuccess())
    {
      messageBean = confirmQueueOrder(resign);
    }
    if (messageBean.isSuccess())
    {
      messageBean = getOrderResult();
    }
    return messageBean;
  }
}
