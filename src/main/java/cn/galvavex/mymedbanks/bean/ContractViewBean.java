/*
 * Response model for one contract's detail: project, center and hospital ids, hospital name,
 * contract number and mode fields, price and money fields, add and update time and phone, status,
 * and a list of ContractBean nodes. Each node has its own id, title, money and time fields and a
 * remark. Everything is plain string storage with getters and setters and no parsing or checks, so
 * callers convert amounts and times themselves.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc 合同详情
 */

public class ContractViewBean implements Response {

    /**
     * Getters only for code and message, as in ContractCoreBean; unset values stay 0 and null.
     */
    private int code;
    private String message;
    private DataBean data;

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * DataBean and ContractBean are inner, not static, classes, so each instance holds a reference
     * to an enclosing ContractViewBean and cannot be created without one. The name DataBean also
     * exists in ContractCoreBean, so code using both must qualify it.
     */
    public class DataBean {

        private String id;
        private String project_id;
        private String core_id;
        private String new_hospital_id;
        private String hospital_name;
        private String contract_number;
        private String contract_mode;
        private String pay_mode;
        /**
         * The price and money fields are strings; a null or non-numeric value must be handled
         * before arithmetic, since Double.parseDouble throws on both.
         */
        private String unit_price;
        private String contract_price;
        private String payed_money;
        /**
         * Times are stored as given; no format is assumed or checked.
         */
        private String add_time;
        private String add_phone;
        private String update_time;
        private String update_phone;
        /**
         * status is free text; no set of allowed values is enforced here.
         */
        private String status;
        private String current_money;
        /**
         * Stored as a string, not a boolean, so any flag test compares text.
         */
        private String show_update_title;
        /**
         * Stays null when not set, so check for null as well as emptiness before iterating.
         */
        private List<ContractBean> contract_node;

        public String getShow_update_title() {
            return show_update_title;
        }

        public void setShow_update_title(String show_update_title) {
            this.show_update_title = show_update_title;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getProject_id() {
            return project_id;
        }

        public void setProject_id(String project_id) {
            this.project_id = project_id;
        }

        public String getCore_id() {
            return core_id;
        }

        public void setCore_id(String core_id) {
            this.core_id = core_id;
        }

        public String getNew_hospital_id() {
            return new_hospital_id;
        }

        public void setNew_hospital_id(String new_hospital_id) {
            this.new_hospital_id = new_hospital_id;
        }

        public String getHospital_name() {
            return hospital_name;
        }

        public void setHospital_name(String hospital_name) {
            this.hospital_name = hospital_name;
        }

        public String getContract_number() {
            return contract_number;
        }

        public void setContract_number(String contract_number) {
            this.contract_number = contract_number;
        }

        public String getContract_mode() {
            return contract_mode;
        }

        public void setContract_mode(String contract_mode) {
            this.contract_mode = contract_mode;
        }

        public String getPay_mode() {
            return pay_mode;
        }

        public void setPay_mode(String pay_mode) {
            this.pay_mode = pay_mode;
        }

        public String getUnit_price() {
            return unit_price;
        }

        public void setUnit_price(String unit_price) {
            this.unit_price = unit_price;
        }

        public String getContract_price() {
            return contract_price;
        }

        public void setContract_price(String contract_price) {
            this.contract_price = contract_price;
        }

        public String getPayed_money() {
            return payed_money;
        }

        public void setPayed_money(String payed_money) {
            this.payed_money = payed_money;
        }

        public String getAdd_time() {
            return add_time;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }

        public String getAdd_phone() {
            return add_phone;
        }

        public void setAdd_phone(String add_phone) {
            this.add_phone = add_phone;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public String getUpdate_phone() {
            return update_phone;
        }

        public void setUpdate_phone(String update_phone) {
            this.update_phone = update_phone;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getCurrent_money() {
            return current_money;
        }

        public void setCurrent_money(String current_money) {
            this.current_money = current_money;
        }

        public List<ContractBean> getContract_node() {
            return contract_node;
        }

        public void setContract_node(List<ContractBean> contract_node) {
            this.contract_node = contract_node;
        }

    }

    /**
     * Entries of DataBean's contract_node list; every field is a nullable string, including
     * hope_money and fact_money, so parse both before comparing them.
     */
    public class ContractBean {

        private String id;
        private String title;
        private String hope_money;
        private String plan_time;
        /**
         * fact_time and fact_money stay null until set, so a null cannot be told apart from a
         * missing value.
         */
        private String fact_time;
        private String fact_money;
        private String get_money_time;
        private String remark;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getHope_money() {
            return hope_money;
        }

        public void setHope_money(String hope_money) {
            this.hope_money = hope_money;
        }

        public String getPlan_time() {
            return plan_time;
        }

        public void setPlan_time(String plan_time) {
            this.plan_time = plan_time;
        }

        public String getFact_time() {
            return fact_time;
        }

        public void setFact_time(String fact_time) {
            this.fact_time = fact_time;
        }

        public String getFact_money() {
            return fact_money;
        }

        public void setFact_money(String fact_money) {
            this.fact_money = fact_money;
        }

        public String getGet_money_time() {
            return get_money_time;
        }

        public void setGet_money_time(String get_money_time) {
            this.get_money_time = get_money_time;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }
}
