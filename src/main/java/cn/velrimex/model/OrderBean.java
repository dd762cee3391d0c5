package cn.velrimex.model;

/**
 * Mutable holder for one order's display data, all kept as strings: sequence number, train, seat,
 * passenger and ticket text, order date, order number and price. Fields are set and read on their
 * own, and nothing is parsed or checked. A date or amount therefore stays in whatever text form
 * the caller supplied.
 */
public class OrderBean {
    // 編號
    private String sequenceNo;
    // 車票信息
    private String trainInfo;
    //座位信息
    private String seatInfo;
    // 乘客信息
    private String passengerInfo;
    // 票價信息
    private String ticketInfo;
    // 訂單時間
    private String orderDate;
    // 訂單號碼
    private String orderNum;
    /**
     * Price has a setter but no getter, so outside code sees it only through toString.
     */
    private String price;

    public String getSequenceNo() {
        return sequenceNo;
    }

    public void setSequenceNo(String sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public String getTrainInfo() {
        return trainInfo;
    }

    public void setTrainInfo(String trainInfo) {
        this.trainInfo = trainInfo;
    }

    public String getSeatInfo() {
        return seatInfo;
    }

    public void setSeatInfo(String seatInfo) {
        this.seatInfo = seatInfo;
    }

    public String getPassengerInfo() {
        return passengerInfo;
    }

    public void setPassengerInfo(String passengerInfo) {
        this.passengerInfo = passengerInfo;
    }

    public String getTicketInfo() {
        return ticketInfo;
    }

    public void setTicketInfo(String ticketInfo) {
        this.ticketInfo = ticketInfo;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public String toString() {
        // Includes every field in declaration order, with price last. Fields that were never set
        // print as null.
        return "OrderBean [sequenceNo=" + sequenceNo + ", trainInfo="
                + trainInfo + ", seatInfo="
                + seatInfo + ", passengerInfo="
                + passengerInfo + ", ticketInfo=" + ticketInfo
                + ", orderDate=" + orderDate + ", orderNum=" + orderNum
                + ", price=" + price + "]";
    }

}
