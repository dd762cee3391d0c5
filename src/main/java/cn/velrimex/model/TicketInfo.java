/*
 * Serializable holder for one booked ticket: passenger identity, train date, stations, train code,
 * seat type, price and ticket type code, plus a resign type and message. Every field is a String
 * with a plain getter and setter. Nothing is parsed or validated, so dates and prices stay exactly
 * as they were set.
 */
package cn.velrimex.model;

import java.io.Serializable;

public class TicketInfo implements Serializable {
    /**
     * resignType and resignMsg are stored as given. This class never checks them against each
     * other or against the other fields.
     */
    private String resignType;
    private String resignMsg;
    private String passengerName;
    private String passengerIdTypeName;
    /**
     * Holds the passenger's identity document number. toString includes it verbatim.
     */
    private String passengerIdNo;
    /**
     * Kept as text. DateUtils works on the yyyy-MM-dd form, so values meant for its methods need
     * that shape.
     */
    private String trainDate;
    private String fromStationName;
    private String toStationName;
    private String stationTrainCode;
    private String seatTypeName;
    /**
     * A String, not a number, so callers must parse it before doing arithmetic. A value that is
     * not numeric only shows up at that point.
     */
    private String ticketPrice;
    private String ticketTypeCode;

    public String getResignMsg() {
        return resignMsg;
    }

    public void setResignMsg(String resignMsg) {
        this.resignMsg = resignMsg;
    }

    public String getResignType() {
        return resignType;
    }

    public void setResignType(String resignType) {
        this.resignType = resignType;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public String getPassengerIdTypeName() {
        return passengerIdTypeName;
    }

    public void setPassengerIdTypeName(String passengerIdTypeName) {
        this.passengerIdTypeName = passengerIdTypeName;
    }

    public String getPassengerIdNo() {
        return passengerIdNo;
    }

    public void setPassengerIdNo(String passengerIdNo) {
        this.passengerIdNo = passengerIdNo;
    }

    public String getTrainDate() {
        return trainDate;
    }

    public void setTrainDate(String trainDate) {
        this.trainDate = trainDate;
    }

    public String getFromStationName() {
        return fromStationName;
    }

    public void setFromStationName(String fromStationName) {
        this.fromStationName = fromStationName;
    }

    public String getToStationName() {
        return toStationName;
    }

    public void setToStationName(String toStationName) {
        this.toStationName = toStationName;
    }

    public String getStationTrainCode() {
        return stationTrainCode;
    }

    public void setStationTrainCode(String stationTrainCode) {
        this.stationTrainCode = stationTrainCode;
    }

    public String getSeatTypeName() {
        return seatTypeName;
    }

    public void setSeatTypeName(String seatTypeName) {
        this.seatTypeName = seatTypeName;
    }

    public String getTicketPrice() {
        return ticketPrice;
    }

    public void setTicketPrice(String ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    public String getTicketTypeCode() {
        return ticketTypeCode;
    }

    public void setTicketTypeCode(String ticketTypeCode) {
        this.ticketTypeCode = ticketTypeCode;
    }

    @Override
    public String toString() {
        // The output begins with TicketBean and prints every field, including the passenger's name
        // and ID number. Any code that logs this object therefore writes those personal values to
        // the log as well.
        return "TicketBean [resignType=" + resignType + ", resignMsg="
                + resignMsg + ", passengerName=" + passengerName
                + ", passengerIdTypeName=" + passengerIdTypeName
                + ", passengerIdNo=" + passengerIdNo + ", trainDate="
                + trainDate + ", fromStationName=" + fromStationName
                + ", toStationName=" + toStationName + ", stationTrainCode="
                + stationTrainCode + ", seatTypeName=" + seatTypeName
                + ", ticketPrice=" + ticketPrice + ", ticketTypeCode="
                + ticketTypeCode + "]";
    }
}
