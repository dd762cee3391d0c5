/*
 * Serializable set of configuration values: refresh settings, a message with a URL, an update
 * flag, a reload flag with a version number and config URL, and a jump URL. Values go in through
 * setters and come out through getters. refresh, refreshS and refreshC have setters only, so
 * outside code sees them only through toString.
 */
package cn.velrimex.model;

import java.io.Serializable;

public class ConfigBean implements Serializable {
    private boolean refresh;
    /**
     * Primitive int written by setRefreshS. It has no getter and reads as 0 until set.
     */
    private int refreshS;
    /**
     * Primitive int written by setRefreshC. Like refreshS, it has no getter and starts at 0.
     */
    private int refreshC;
    private String msg;
    private String url;
    private boolean update;
    private boolean reloadConfig;
    /**
     * Primitive int, so a version that was never set reads as 0 through getReloadVersion.
     */
    private int reloadVersion;
    private String configUrl;
    private String jumpUrl;

    public String getMsg() {
        return msg;
    }

    public void setRefreshS(int refreshS) {
        this.refreshS = refreshS;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public String getUrl() {
        return url;
    }

    public void setRefreshC(int refreshC) {
        this.refreshC = refreshC;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public void setReloadVersion(int reloadVersion) {
        this.reloadVersion = reloadVersion;
    }

    public void setConfigUrl(String configUrl) {
        this.configUrl = configUrl;
    }

    public void setReloadConfig(boolean reloadConfig) {
        this.reloadConfig = reloadConfig;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public boolean isReloadConfig() {
        return reloadConfig;
    }

    public int getReloadVersion() {
        return reloadVersion;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    @Override
    public String toString() {
        // Prints refresh under the label isRefresh and update under isUpdate, so the printed
        // labels differ from the field names.
        return "ConfigBean [isRefresh=" + refresh + ", refreshS="
                + refreshS + ", refreshC=" + refreshC + ", msg=" + msg
                + ", url=" + url + ", isUpdate=" + update
                + ", reloadConfig=" + reloadConfig + ", reloadVersion="
                + reloadVersion + ", configUrl=" + configUrl + ", jumpUrl="
                + jumpUrl + "]";
    }

}
