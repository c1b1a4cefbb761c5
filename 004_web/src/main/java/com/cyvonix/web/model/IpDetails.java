/*
 * Holds the location details returned for one IP address as plain strings: country, region, city,
 * district and carrier, each as a name and an ID. IpDetailsUtils fills it from the lookup reply
 * and hands it back to callers.
 */
package com.cyvonix.web.model;

/**
 * ip详细信息
 *
 */
public class IpDetails {
    /**
     * 请求的IP
     */
    private String ip;
    /**
     * 国家ID
     */
    private String country_id;
    /**
     * 国家
     */
    private String country;
    /**
     * 地区ID
     */
    private String region_id;
    /**
     * 地区
     */
    private String region;
    /**
     * 城市ID
     */
    private String city_id;
    /**
     * 城市
     */
    private String city;
    /**
     * 区县ID
     */
    private String area_id;
    /**
     * 区县
     */
    private String area;
    /**
     * 运营商ID
     */
    private String isp_id;
    /**
     * 运营商
     */
    private String isp;

    /**
     * Every getter returns null until its setter or the response mapping has set the field.
     */
    public String getIp() {
        return ip;
    }

    /**
     * The accessor names keep the field's underscore, so bean-style tools see the property as
     * country_id rather than countryId; the same holds for the other ID fields.
     */
    public String getCountry_id() {
        return country_id;
    }

    public String getCountry() {
        return country;
    }

    public String getRegion_id() {
        return region_id;
    }

    public String getRegion() {
        return region;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getCity() {
        return city;
    }

    public String getArea_id() {
        return area_id;
    }

    public String getArea() {
        return area;
    }

    public String getIsp_id() {
        return isp_id;
    }

    public String getIsp() {
        return isp;
    }

    /**
     * Setters store the value as given without checks; IDs stay strings, so any format the lookup
     * returns is kept.
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setIsp_id(String isp_id) {
        this.isp_id = isp_id;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }
}
