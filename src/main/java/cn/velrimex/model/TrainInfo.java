/*
 * Serializable holder for one train in a query result: departure and arrival times, train code,
 * station names and numbers, travel duration, a purchase parameter string and a list of seat
 * entries. Accessors are plain getters and setters. fromStationNo and toStationNo have none and
 * are only printed by toString.
 */
package cn.velrimex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TrainInfo implements Serializable {

    private String startTime;
    private String endTime;
    private String stationTrainCode;// 车次号
    private String fromStationNo; // 出发地序号
    private String toStationNo; // 目的地序号
    private String fromStationName;// 出发地站名
    private String toStationName;// 目的地站名
    private String duration;// 历时
    /**
     * Kept as one opaque string. Nothing here splits or checks it.
     */
    private String buyParams; // 购票参数字符串
    /**
     * Raw List that starts empty and never null. getSeats returns this same instance, so callers
     * can add to it directly. setSeats replaces it outright, and that may include replacing it
     * with null.
     */
    private List seats = new ArrayList();

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setSeats(List seats) {
        this.seats = seats;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStationTrainCode() {
        return stationTrainCode;
    }

    public void setStationTrainCode(String stationTrainCode) {
        this.stationTrainCode = stationTrainCode;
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

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getBuyParams() {
        return buyParams;
    }

    public void setBuyParams(String buyParams) {
        this.buyParams = buyParams;
    }

    public List getSeats() {
        return seats;
    }

    @Override
    public String toString() {
        // The output begins with TrainTicketBean and labels duration as lishi and the seat list as
        // list. The seat list prints through each element's own toString.
        return "TrainTicketBean [startTime=" + startTime + ", endTime="
                + endTime + ", stationTrainCode=" + stationTrainCode
                + ", fromStationNo=" + fromStationNo + ", toStationNo="
                + toStationNo + ", fromStationName=" + fromStationName
                + ", toStationName=" + toStationName + ", lishi=" + duration
                + ", buyParams=" + buyParams + ", list=" + seats + "]";
    }
}
