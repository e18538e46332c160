/*
 * Mutable holder for a data center's id, location and ZooKeeper URL, each starting as an empty
 * string rather than null.
 */
package com.renbelio.adminconsole;

public class DataCenterInfo {
    /**
     * The fields are package-private, so code in this package can read them without the getters.
     */
    String vcc_dc_id = "";
    String location = "";
    String zookeeperUrl = "";

    public String getVcc_dc_id() {
        return vcc_dc_id;
    }

    public void setVcc_dc_id(String vcc_dc_id) {
        this.vcc_dc_id = vcc_dc_id;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getZookeeperUrl() {
        return zookeeperUrl;
    }

    public void setZookeeperUrl(String zookeeperUrl) {
        this.zookeeperUrl = zookeeperUrl;
    }
}
