/*
 * Serializable holder for one ticket agent: its name, address, opening time, window number, region
 * ids, coordinates and a distance. Some fields have only setters or no accessors at all, and
 * toString is the only code here that reads every field.
 */
package cn.velrimex.model;

import java.io.Serializable;

public class TicketAgent implements Serializable {

    /**
     * Has a setter but no getter, so outside this class only toString reveals it.
     */
    private Integer id;
    private String name;
    private String address;
    private String time;
    private String windowNumber;
    /**
     * provinceId, cityId and areaId have no accessors; nothing in this class assigns them, so they
     * stay null unless set through serialization.
     */
    private Integer provinceId;
    private Integer cityId;
    private Integer areaId;
    private Double latitude;
    private Double longitude;
    /**
     * Nothing in this class computes distance. Whoever builds the object sets it with setDistance,
     * using whatever unit that caller chose.
     */
    private Double distance;

    public String getName() {
        return name;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTime() {
        return time;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setWindowNumber(String windowNumber) {
        this.windowNumber = windowNumber;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getDistance() {
        return distance;
    }

    @Override
    public String toString() {
        // The output begins with TicketAgentBean rather than the class name, and the longitude
        // label is spelled longtitude, so log searches must use those exact strings.
        return "TicketAgentBean [id=" + id + ", name=" + name + ", address="
                + address + ", time=" + time + ", windowNumber=" + windowNumber
                + ", provinceId=" + provinceId + ", cityId=" + cityId
                + ", areaId=" + areaId + ", latitude=" + latitude
                + ", longtitude=" + longitude + ", distance=" + distance + "]";
    }

}
