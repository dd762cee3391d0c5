package cn.velrimex.model;

import java.util.ArrayList;
import java.util.List;

public enum  SeatType2 {
    CHENGNIAN("1","成人票"), ERTONG("2","儿童票"), STUDENT("C","学生票"),
    CHANJI("G","残军票");

    /**
     * 车票对应的序号
     */
    private String code;

    /**
     * 车票种类的名字
     */
    private String label;

    SeatType2(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public static SeatType2 fromCode(String code) {
        for (SeatType2 type : SeatType2.values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }

    public static SeatType2 fromLabel(String label) {
        for (SeatType2 type : SeatType2.values()) {
            if (type.label.equals(label)) {
                return type;
            }
        }
        return null;
    }

    /**
     * 获取所有的车票名字，成人票，儿童票，学生票，残军票
     */
    public static List listAllLabels() {
        List labels = new ArrayList();
        SeatType2[] types;
        int j = (types = SeatType2.values()).length;
        for (int i = 0; i < j; i++) {
            SeatType2 type = types[i];
            labels.add(type.label);
        }
        return labels;
    }

    /**
     * 获取所有的非学生票的车票名字，成人票，儿童票，残军票
     */
    public static List listNonStudentLabels() {
        List labels = new ArrayList();
        SeatType2[] types;
        int j = (types = values()).length;
        for (int i = 0; i < j; i++) {
            SeatType2 type = types[i];
            if (type != STUDENT) {
                labels.add(type.label);
            }
        }
        return labels;
    }

    public String getLabel() {
        return label;
    }

    public String getCode() {
        return code;
    }

}
