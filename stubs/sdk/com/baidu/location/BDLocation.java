/*
 * Stand-in for the Baidu location SDK (com.baidu.location): a located place. Without a fix,
 * latitude and longitude are Double.MIN_VALUE (as the SDK reports them) and the address parts
 * are null. A test makes a fix with the public constructor and hands it to
 * LocationClient.setLocation.
 */
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String country;
    private final String province;
    private final String city;
    private final String district;
    private final String street;

    /** A fix at this place; the address string is the parts run together. */
    public BDLocation(double latitude, double longitude, String country, String province,
                      String city, String district, String street) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.country = country;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
    }

    /** No fix. */
    BDLocation() {
        this(Double.MIN_VALUE, Double.MIN_VALUE, null, null, null, null, null);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        if (city == null) {
            return null;
        }
        StringBuilder address = new StringBuilder();
        for (String part : new String[]{country, province, city, district, street}) {
            if (part != null) {
                address.append(part);
            }
        }
        return address.toString();
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
