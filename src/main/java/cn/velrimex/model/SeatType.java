package cn.velrimex.model;

/**
 * Enum of seat classes, each with a numeric id, a one-character seat code and a Chinese display
 * name. Lookups run from an id or a name to the constant.
 */
public enum SeatType {
    SHANGWU(1, "9", "商务座"),
    TEDENG(2, "P", "特等座"),
    YIDENG(3, "M", "一等座"),
    ERDENG(4, "O", "二等座"),
    GAOJI(5, "6", "高级软卧"),
    RUANWO(6, "4", "软卧(上/下)"),
    YINGWO(7, "3", "硬卧(上/中/下)"),
    RUANZUO(8, "2", "软座"),
    YINGZUO(9, "1", "硬座"),
    /**
     * WUZUO and QITA have the same seat code, so the seat code alone cannot tell them apart.
     */
    WUZUO(10, "", "无座"),
    QITA(11, "","其他");

    SeatType(Integer id, String seatCode, String name) {
        this.id = id;
        this.seatCode = seatCode;
        this.name = name;
    }

    private Integer id;
    private String seatCode;
    private String name;

    public String getName() {
        return this.name;
    }

    public String getSeatCode() {
        return seatCode;
    }

    public static SeatType fromId(Integer id) {
        for (SeatType seatType : SeatType.values()) {
            if (seatType.id == id) {
                return seatType;
            }
        }
        return null;
    }
    /**
     * Exact match on the display name: for example, "硬座" returns YINGZUO. Unknown names and null
     * both return null.
     */
    public static SeatType fromName(String name) {
        for (SeatType seatType : SeatType.values()) {
            if (seatType.name.equals(name)) {
                return seatType;
            }
        }
        return null;
    }
}
