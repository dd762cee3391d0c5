/*
 * Ticket kinds, each with a short code and a display label. fromCode and fromLabel scan the values
 * in declaration order and return null when nothing matches, so callers must check the result. The
 * list methods build a new list on each call in that same order; one of them leaves STUDENT out.
 */
package cn.velrimex.model;

import java.util.ArrayList;
import java.util.List;

public enum TicketType {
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

    TicketType(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public static TicketType fromCode(String code) {
        for (TicketType type : TicketType.values()) {
            // type.code is never null, so a null argument simply finds no match and returns null.
            if (type.code.equals(code)) {
                return type;
            }
        }
        // For example, fromCode("C") gives STUDENT and fromCode("3") gives null.
        return null;
    }

    public static TicketType fromLabel(String label) {
        for (TicketType type : TicketType.values()) {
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
        // Raw List of String labels: four entries, with the student label third.
        List labels = new ArrayList();
        for (TicketType type : TicketType.values()) {
            labels.add(type.label);
        }
        return labels;
    }

    /**
     * 获取所有的非学生票的车票名字，成人票，儿童票，残军票
     */
    public static List listNonStudentLabels() {
        List labels = new ArrayList();
        for (TicketType type : values()) {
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
