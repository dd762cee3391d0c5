package cn.velrimex.model;

/**
 * Mutable triple describing one parse rule: a name, a ParserType and a value string. The fields
 * are independent and unchecked, so type stays null until setType is called.
 */
public class ParserBean {
    private String name;
    private ParserType type;
    private String value;

    public String getName() {
        return name;
    }

    public void setType(ParserType type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ParserType getType() {
        return type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "ParserBean [name=" + name + ", type=" + type
                + ", value=" + value + "]";
    }

}
