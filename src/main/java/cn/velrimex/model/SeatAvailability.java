/*
 * Pairs a seat type with a seat count and turns the count into the short text shown to the user.
 */
package cn.velrimex.model;

import java.io.Serializable;

public class SeatAvailability implements Serializable {

    /**
     * 座位种类
     */
    private SeatType seatType;
    /**
     * 座位数
     */
    private Integer seatNo;

    public SeatAvailability(SeatType seatType, Integer seatNo) {
        this.seatType = seatType;
        this.seatNo = seatNo;
    }

    public SeatType getSeatType() {
        return seatType;
    }

    public String describeSeatNo() {
        // The count 10000 reads as 有 and 0 reads as 无; any other count gets 张 appended, so 25
        // becomes "25张".
        return seatNo == 10000 ? "有" : seatNo == 0 ? "无" : seatNo + "张";
    }

    @Override
    public String toString() {
        return "TrainTicketSeatBean [seatType=" + seatType + ", seatNo="
                + seatNo + "]";
    }
}
