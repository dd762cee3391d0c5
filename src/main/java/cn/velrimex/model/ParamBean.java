package cn.velrimex.model;

/**
 * Mutable description of one request parameter: an alias, a name, a value, and an optional
 * reference made of a name plus an InterfaceType. Each field is set and read on its own. Nothing
 * here resolves the reference or checks that refName and refI are set together.
 */
public class ParamBean {
    private String alias;
    private String name;
    private String value;
    private String refName;
    /**
     * Null until setRefI is called. It pairs with refName but is stored separately.
     */
    private InterfaceType refI;

    public String getAlias() {
        return alias;
    }

    public void setRefI(InterfaceType refI) {
        this.refI = refI;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRefName() {
        return refName;
    }

    public void setRefName(String refName) {
        this.refName = refName;
    }

    public InterfaceType getRefI() {
        return refI;
    }

    @Override
    public String toString() {
        return "ParamBean [alias=" + alias + ", name=" + name
                + ", value=" + value + ", refName=" + refName + ", refI="
                + refI + "]";
    }

}
