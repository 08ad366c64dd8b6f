/*
 * Holds one dialog choice, a numeric id and display text, which fastjson builds from the items
 * JSON in BKLNativeHelper.openDialog and writes back as the promise result.
 */
package cn.valnevel.saas.util;

import java.io.Serializable;

public class OptionItem implements Serializable {
    private long id;
    private String value;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
