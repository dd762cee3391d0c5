package cn.velrimex.model;

import java.io.Serializable;

/**
 * Serializable name and value pair with public fields, of which only name has a getter.
 */
public class NameValueBean implements Serializable {
    public String name;
    public String value;

    public String getName() {
        return this.name;
    }
}
