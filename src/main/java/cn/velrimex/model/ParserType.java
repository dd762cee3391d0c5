/*
 * Enum of the ways a response can be parsed (JSON, content, regex pattern, element attribute),
 * each tagged with a lowercase string. fromValue compares that string across all constants through
 * StringUtils.isEqual and returns the first match.
 */
package cn.velrimex.model;

import cn.velrimex.util.StringUtils;

public enum ParserType {
    /**
     * json解析类型
     */
    JSON("json"),
    /**
     * 内容解析类型
     */
    CONTENT("content"),
    /**
     * 正则表达式解析类型
     */
    PATTERN("pattern"),
    /**
     * 元素属性解析类型
     */
    ELEMENT("element");
    /**
     * 解析类型标识
     */
    private String value;

    private ParserType(String value) {
        this.value = value;
    }

    /**
     * 根據value字符串查找ParserType枚舉值，找不到時返回null
     *
     * @param pType 解析类型标识
     */
    public static ParserType fromValue(String pType) {
        for (ParserType parserType : ParserType.values()) {
            if (StringUtils.isEqual(parserType.getValue(), pType)) {
                return parserType;
            }
        }
        return null;
    }

    /**
     * 获取解析类型标识
     */
    public String getValue() {
        return value;
    }
}
