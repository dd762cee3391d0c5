/*
 * Value object for one row of a timetable. All ten fields are strings, set once in the constructor
 * and read through getters, with no parsing or checks. Because it is Serializable, it can be
 * passed as an Intent extra. trainNumber and consumptionTime have no getters and appear only in
 * toString.
 */
package cn.velrimex.model;

import java.io.Serializable;

/**
 * One stop of a train's timetable.
 */
public class TrainStop implements Serializable {

    private String trainNumber;
    private String trainType;
    private String sequence;
    private String stationName;
    private String dayNumber; // 1 = the day the train leaves its first station
    private String arrivalTime;
    private String leaveTime;
    private String distance; // km from the first station
    private String stayTime;
    private String consumptionTime;

    /**
     * The arguments are positional and all String, so swapped values are not caught; callers must
     * follow the parameter order exactly.
     */
    public TrainStop(String trainNumber, String trainType, String sequence, String stationName,
                     String dayNumber, String arrivalTime, String leaveTime, String distance,
                     String stayTime, String consumptionTime) {
        this.trainNumber = trainNumber;
        this.trainType = trainType;
        this.sequence = sequence;
        this.stationName = stationName;
        this.dayNumber = dayNumber;
        this.arrivalTime = arrivalTime;
        this.leaveTime = leaveTime;
        this.distance = distance;
        this.stayTime = stayTime;
        this.consumptionTime = consumptionTime;
    }

    public String getTrainType() {
        return trainType;
    }

    public String getSequence() {
        return sequence;
    }

    public String getStationName() {
        return stationName;
    }

    public String getDayNumber() {
        return dayNumber;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public String getLeaveTime() {
        return leaveTime;
    }

    public String getDistance() {
        return distance;
    }

    public String getStayTime() {
        return stayTime;
    }

    @Override
    public String toString() {
        // trainType, dayNumber, distance and stayTime are left out of this text.
        return "TrainStop [trainNumber=" + trainNumber + ", sequence=" + sequence
                + ", stationName=" + stationName + ", arrivalTime=" + arrivalTime
                + ", leaveTime=" + leaveTime + ", consumptionTime=" + consumptionTime + "]";
    }
}
