package cn.galvavex.mymedbanks.bean;

/**
 * @desc One option of the card picker: an id and the text shown
 */

public class CardBean {

    private int id;
    private String name;

    public CardBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getPickerViewText() {
        return name;
    }

    /**
     * The options picker shows each item's toString().
     */
    @Override
    public String toString() {
        return name;
    }
}
