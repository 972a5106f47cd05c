/*
 * Response model for a list of contract entries, each tying a contract number to bid and center
 * ids and a hospital id and name; it meets the Response interface through getCode and getMessage.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc 合同所属中心及医院
 */

public class ContractCoreBean implements Response {

    /**
     * code and message have getters only; they are filled by whatever builds this object from the
     * response and stay 0 and null otherwise.
     */
    private int code;
    private String message;
    private List<DataBean> data;

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static nested class, so entries exist without an outer ContractCoreBean; every id is kept as
     * a string.
     */
    public static class DataBean {

        private String bid_id;
        private String core_id;
        private String new_hospital_id;
        private String hospital_name;
        private String contract_number;

        public String getBid_id() {
            return bid_id;
        }

        public void setBid_id(String bid_id) {
            this.bid_id = bid_id;
        }

        public String getCore_id() {
            return core_id;
        }

        public String getContract_number() {
            return contract_number;
        }

        public void setContract_number(String contract_number) {
            this.contract_number = contract_number;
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
    }
}
