/*
 * Holds one saved place as an address string plus latitude and longitude, with value equality, so
 * two records match only when all three fields match.
 */
package com.app.loadingTempo.Model;

import java.io.Serializable;

/**
 * A saved place: its address text and coordinates. Stored with Gson by FavoriteSharePref and passed
 * to SavedFavouriteActivity as the "favourite" extra.
 */
public class FavouriteHelper implements Serializable {
    /**
     * A fixed serialization version means a serialized instance is not rejected for a version
     * mismatch when this class is recompiled with compatible changes.
     */
    private static final long serialVersionUID = 1L;
    private String address;
    private double lat;
    private double lon;

    public FavouriteHelper() {
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FavouriteHelper)) {
            return false;
        }
        FavouriteHelper other = (FavouriteHelper) o;
        // Double.compare, rather than ==, treats NaN as equal to NaN and tells 0.0 from -0.0. This
        // matches the doubleToLongBits values hashCode uses, so equal objects hash alike. Two null
        // addresses count as equal.
        return Double.compare(lat, other.lat) == 0 && Double.compare(lon, other.lon) == 0
                && (address == null ? other.address == null : address.equals(other.address));
    }

    @Override
    public int hashCode() {
        int result = address == null ? 0 : address.hashCode();
        // Each double is folded to an int by XORing the high half of its 64-bit pattern into the
        // low half. For example, 1.0 has bits 0x3FF0000000000000, which gives 0x3FF00000.
        long bits = Double.doubleToLongBits(lat);
        result = 31 * result + (int) (bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(lon);
        result = 31 * result + (int) (bits ^ (bits >>> 32));
        return result;
    }
}
