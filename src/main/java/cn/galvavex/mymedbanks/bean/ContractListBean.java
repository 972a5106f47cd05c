/*
 * Holds one reply's list of contracts, each with ids, a number, a hospital name and a price and
 * paid amount as text.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc One page of a project's contracts
 */

public class ContractListBean implements Response {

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

    public static class DataBean {

        /**
         * The contract's id as an int, while core_id below arrives as a string.
         */
        private int id;
        private String core_id;
        private String contract_number;
        private String hospital_name;
        /**
         * Price and paid amount are both strings; comparing or subtracting them needs parsing
         * first.
         */
        private String contract_price;
        private String payed_money;

        public int getId() {
            return id;
        }

        public String getCore_id() {
            return core_id;
        }

        public String getContract_number() {
            return contract_number;
        }

        public String getHospital_name() {
            return hospital_name;
        }

        public String getContract_price() {
            return contract_price;
        }

        public String getPayed_money() {
            return payed_money;
        }
    }
}
