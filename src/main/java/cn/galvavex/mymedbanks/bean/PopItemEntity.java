/*
 * Holds one drop-down choice as a key and value string pair plus a checked flag. All three have
 * setters, so a list of these can be built and toggled in place.
 */
package cn.galvavex.mymedbanks.bean;

/**
 * @desc One choice of a drop-down list
 */

public class PopItemEntity {

    private String key;
    private String value;
    private boolean checked;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
