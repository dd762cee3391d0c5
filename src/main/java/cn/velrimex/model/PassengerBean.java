package cn.velrimex.model;

/**
 * Mutable record of one passenger contact. It holds identity, document, contact, passenger-type,
 * sex and student fields, all as strings. Most fields have a setter and no getter. Only birth
 * date, the self flag, mobile number, ID number, ID type code, name, passenger type and sex code
 * can be read back directly, and toString prints every field. Nothing is validated on the way in,
 * so formats are whatever the caller supplied.
 */
public class PassengerBean {
    private String address;
    private String bornDate;
    /**
     * Written by setCode only. It has no getter, so it is visible only through toString.
     */
    private String code;
    private String countryCode;
    private String email;
    /**
     * Stored as given. Nothing here derives it from passengerName or keeps the two in step.
     */
    private String firstLetter;
    /**
     * The only field with a default value: it starts as an empty string rather than null, so
     * getIsUserSelf returns a non-null value even before setIsUserSelf is called.
     */
    private String isUserSelf = "";
    private String mobileNo;
    /**
     * The old-value fields are set independently of their current counterparts. Nothing here
     * copies current values into them or compares the two.
     */
    private String oldPassengerIdNo;
    private String oldPassengerIdTypeCode;
    private String oldPassengerName;
    private String passengerFlag;
    /**
     * QueryOrderTask uses this value to choose contacts: a passenger is shown when its ID number
     * appears as a substring of the order's train text.
     */
    private String passengerIdNo;
    private String passengerIdTypeCode;
    /**
     * The ID type code and its display name are stored separately, and only the code has a getter.
     * Nothing here derives one from the other, so they can disagree.
     */
    private String passengerIdTypeName;
    private String passengerName;
    private String passengerType;
    /**
     * Same split as the ID type: passengerType has a getter, but this display name has only a
     * setter.
     */
    private String passengerTypeName;
    private String phoneNo;
    private String postalcode;
    private String sexCode;
    /**
     * sexCode is readable through getSexCode, while this display name is write-only. Nothing keeps
     * the two consistent.
     */
    private String sexName;
    /**
     * A single string, stored as given. Any structure inside it is left to callers.
     */
    private String studentInfo;

    public String getBornDate() {
        return bornDate;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIsUserSelf() {
        return isUserSelf;
    }

    public void setBornDate(String bornDate) {
        this.bornDate = bornDate;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPassengerIdNo() {
        return passengerIdNo;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPassengerIdTypeCode() {
        return passengerIdTypeCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }
    public String getPassengerType() {
        return passengerType;
    }

    public void setIsUserSelf(String isUserSelf) {
        this.isUserSelf = isUserSelf;
    }

    public String getSexCode() {
        return sexCode;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setOldPassengerIdNo(String oldPassengerIdNo) {
        this.oldPassengerIdNo = oldPassengerIdNo;
    }

    public void setOldPassengerName(String oldPassengerName) {
        this.oldPassengerName = oldPassengerName;
    }

    public void setPassengerFlag(String passengerFlag) {
        this.passengerFlag = passengerFlag;
    }

    public void setPassengerIdNo(String passengerIdNo) {
        this.passengerIdNo = passengerIdNo;
    }

    public void setPassengerIdTypeCode(String passengerIdTypeCode) {
        this.passengerIdTypeCode = passengerIdTypeCode;
    }

    public void setPassengerIdTypeName(String passengerIdTypeName) {
        this.passengerIdTypeName = passengerIdTypeName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public void setPassengerType(String passengerType) {
        this.passengerType = passengerType;
    }

    public void setPassengerTypeName(String passengerTypeName) {
        this.passengerTypeName = passengerTypeName;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setPostalcode(String postalcode) {
        this.postalcode = postalcode;
    }

    public void setSexCode(String sexCode) {
        this.sexCode = sexCode;
    }

    public void setSexName(String sexName) {
        this.sexName = sexName;
    }

    public void setStudentInfo(String studentInfo) {
        this.studentInfo = studentInfo;
    }

    @Override
    public String toString() {
        // Prints all 23 fields in declaration order. Unset fields print as null, while isUserSelf
        // prints empty until it is set.
        return "PassengerBean [address=" + address + ", bornDate=" + bornDate + ", code=" + code + ", countryCode=" + countryCode + ", email=" + email + ", firstLetter=" + firstLetter + ", isUserSelf=" + isUserSelf +
                ", mobileNo=" + mobileNo + ", oldPassengerIdNo=" + oldPassengerIdNo + ", oldPassengerIdTypeCode=" + oldPassengerIdTypeCode + ", oldPassengerName=" + oldPassengerName + ", passengerFlag=" + passengerFlag +
                ", passengerIdNo=" + passengerIdNo + ", passengerIdTypeCode=" + passengerIdTypeCode + ", passengerIdTypeName=" + passengerIdTypeName + ", passengerName=" + passengerName + ", passengerType=" + passengerType +
                ", passengerTypeName=" + passengerTypeName + ", phoneNo=" + phoneNo + ", postalcode=" + postalcode + ", sexCode=" + sexCode + ", sexName=" + sexName + ", studentInfo=" + studentInfo + "]";
    }


}
