package cn.velrimex.model;

/**
 * Holder for one payment request: six identifying strings fixed at construction, plus timing
 * values set afterwards. The six constructor fields have getters and no setters, so they cannot be
 * replaced after the object is built. residueTime, beginTime and loseTime start at zero and are
 * filled in later through setters.
 */
public class PayBean {

    /**
     * Stores the arguments in order with no null or empty check, so any of them may be null.
     */
    public PayBean(String interfaceName, String interfaceVersion, String tranData, String merSignMsg, String appId, String transType) {
        this.interfaceName = interfaceName;
        this.interfaceVersion = interfaceVersion;
        this.tranData = tranData;
        this.merSignMsg = merSignMsg;
        this.appId = appId;
        this.transType = transType;
    }

    private String interfaceName;
    private String interfaceVersion;
    private String tranData;
    private String merSignMsg;
    private String appId;
    private String transType;
    /**
     * Int field that reads 0 until setResidueTime is called.
     */
    private int residueTime;
    /**
     * Kept as a double rather than a long. Both this and loseTime read 0.0 until set.
     */
    private double beginTime;
    private double loseTime;

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setBeginTime(double beginTime) {
        this.beginTime = beginTime;
    }

    public void setResidueTime(int residueTime) {
        this.residueTime = residueTime;
    }

    public String getInterfaceVersion() {
        return interfaceVersion;
    }

    public void setLoseTime(double loseTime) {
        this.loseTime = loseTime;
    }

    public String getTranData() {
        return tranData;
    }

    public String getMerSignMsg() {
        return merSignMsg;
    }

    public String getAppId() {
        return appId;
    }

    public String getTransType() {
        return transType;
    }

    public int getResidueTime() {
        return residueTime;
    }

    public double getBeginTime() {
        return beginTime;
    }

    public double getLoseTime() {
        return loseTime;
    }

    @Override
    public String toString() {
        // Prints every field, including the full tranData and merSignMsg strings.
        return "PayBean [interfaceName=" + interfaceName + ", interfaceVersion=" + interfaceVersion + ", tranData=" + tranData + ", merSignMsg=" + merSignMsg + ", appId=" + appId + ", transType=" + transType +
                ", residueTime=" + residueTime + ", beginTime=" + beginTime + ", loseTime=" + loseTime + "]";
    }
}
