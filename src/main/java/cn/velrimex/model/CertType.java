/*
 * Enum of passenger certificate types, each pairing a short code with a Chinese display name.
 * Lookups run from the display name back to the constant.
 */
package cn.velrimex.model;

import java.util.ArrayList;
import java.util.List;

/**乘客证件类型
 *
 */
public enum CertType {
    ERDAI("1", "二代身份证"),
    YIDAI("2","一代身份证"),
    GAOAO("C","港澳通行证"),
    TAIWAN("G","台湾通行证"),
    HUZHAO("B","护照");

    CertType(String code, String name) {
        this.code = code;
        this.name = name;
    }

    private String code;
    private String name;

    public String getCode() {
        return this.code;
    }

    /**
     * Exact, case-sensitive match on the display name. Unknown or null input returns null.
     */
    public static CertType fromName(String argName) {
        for (CertType certType : CertType.values()) {
            if (certType.name.equals(argName)) {
                return certType;
            }
        }
        return null;
    }

    /**
     * Builds a new raw list of display names in declaration order, whose entries can be passed
     * back into fromName.
     */
    public static List getNames() {
        List nameList = new ArrayList();
        for (CertType certType : CertType.values()) {
            nameList.add(certType.name);
        }
        return nameList;
    }
}
