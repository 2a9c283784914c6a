/*
 * Carries the money, interfaceName and jsonData strings. The constructor sets all three together,
 * each setter can replace one of them, and none is parsed or checked.
 */
package com.fentalix.shtp.vo.req;

public class PayOrderInfo {

        /**
         * Money is kept as text, so no numeric format is enforced here.
         */
        private String money;
        private String interfaceName;
        private String jsonData;

        public PayOrderInfo(String money,String interfaceName,String jsonData){
            this.money = money;
            this.interfaceName = interfaceName;
            this.jsonData = jsonData;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getInterfaceName() {
            return interfaceName;
        }

        public void setInterfaceName(String interfaceName) {
            this.interfaceName = interfaceName;
        }

        public String getJsonData() {
            return jsonData;
        }

        public void setJsonData(String jsonData) {
            this.jsonData = jsonData;
        }
}
