package cn.velrimex.model;

import java.util.List;

/**
 * Mutable description of one HTTP interface: its InterfaceType, URL prefix and URL, method,
 * referer, extra info, and raw lists of parameters and parsers. Each field is set and read on its
 * own through plain accessors. Nothing checks that the pieces agree with one another or that the
 * prefix and URL fit together.
 */
public class InterfaceBean {
    private InterfaceType interfaceType;
    private String urlPrefix;
    private String url;
    private String method;
    private String referer;
    private String extraInfo;
    /**
     * Raw List with no declared element type, so callers decide what it holds. It stays null until
     * setParamsList is called.
     */
    private List paramsList;
    /**
     * Also a raw List, and null until setParsersList is called.
     */
    private List parsersList;

    public InterfaceType getInterfaceType() {
        return interfaceType;
    }

    public void setInterfaceType(InterfaceType interfaceType) {
        this.interfaceType = interfaceType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setParamsList(List paramsList) {
        this.paramsList = paramsList;
    }

    public String getUrl() {
        return url;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setParsersList(List parsersList) {
        this.parsersList = parsersList;
    }

    public String getMethod() {
        return method;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getReferer() {
        return this.referer;
    }

    public void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    public List getParamsList() {
        return paramsList;
    }

    public List getParsersList() {
        return parsersList;
    }

    public String getUrlPrefix() {
        return this.urlPrefix;
    }

    @Override
    public String toString() {
        // Prints every field except extraInfo, and shows interfaceType under the label iType.
        return "InterfaceBean [iType=" + interfaceType + ", urlPrefix="
                + urlPrefix + ", url=" + url + ", method=" + method + ", referer=" + referer + ", paramsList=" + paramsList
                + ", parsersList=" + parsersList + "]";
    }

}
