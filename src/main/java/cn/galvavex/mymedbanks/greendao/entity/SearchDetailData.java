package cn.galvavex.mymedbanks.greendao.entity;

/**
 * One contact: a company or project member from the server, or a phone book entry kept locally.
 */
public class SearchDetailData {

    private String realname;
    private String phone;
    private String headimg;
    /**
     * "#RRGGBB" from the server; for phone book entries a colour resource id as text.
     */
    private String bgColor;
    private String uuid;
    /**
     * 1 when the person is already in the project.
     */
    private int choice;
    private String dept_name;
    private String work_area;
    private String post_name;
    private String unit;
    private int type;
    private String project_id;
    /**
     * "1" company, "3" project, anything else the phone book.
     */
    private String isFrom;

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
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

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getUuid() {
        return uuid;
    }

    public int getChoice() {
        return choice;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    public String getDept_name() {
        return dept_name;
    }

    public String getWork_area() {
        return work_area;
    }

    public String getPost_name() {
        return post_name;
    }

    public String getUnit() {
        return unit;
    }

    public int getType() {
        return type;
    }

    public String getProject_id() {
        return project_id;
    }

    public String getIsFrom() {
        return isFrom;
    }
}
