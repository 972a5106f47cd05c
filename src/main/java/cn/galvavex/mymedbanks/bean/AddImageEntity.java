/*
 * Holds one person's name, phone, avatar address and colour as settable strings; because it is
 * Serializable, it can be put into an Intent or Bundle extra.
 */
package cn.galvavex.mymedbanks.bean;

import java.io.Serializable;

/**
 * @desc A person shown as an avatar in a grid: name, phone, avatar url and colour
 */

public class AddImageEntity implements Serializable {

    private String name;
    private String phone;
    private String headimg;
    private String color;

    /**
     * Leaves all four fields null until the setters fill them.
     */
    public AddImageEntity() {
    }

    /**
     * Arguments go in the order name, phone, headimg, color, all four as strings.
     */
    public AddImageEntity(String name, String phone, String headimg, String color) {
        this.name = name;
        this.phone = phone;
        this.headimg = headimg;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
