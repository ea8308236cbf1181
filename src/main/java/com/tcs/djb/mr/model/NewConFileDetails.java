/*
 * Holds a max and min long with a zroCd and exposes them to ksoap2 through KvmSerializable, so
 * SOAP serialization reads and writes the three values by index. Index 0 is max, 1 is min and 2 is
 * zroCd in getProperty, getPropertyInfo and setProperty alike, and getPropertyCount returns 3, so
 * adding a property means changing all four methods together.
 */
package com.tcs.djb.mr.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class NewConFileDetails implements KvmSerializable {

    private long max;
    private long min;
    private String zroCd;

    public NewConFileDetails() {
    }

    public NewConFileDetails(long max, long min, String zroCd) {
        this.max = max;
        this.min = min;
        this.zroCd = zroCd;
    }

    public long getMax() {
        return max;
    }

    public long getMin() {
        return min;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return max;
            case 1:
                return min;
            case 2:
                return zroCd;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 3;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = PropertyInfo.LONG_CLASS;
                info.name = "max";
                break;
            case 1:
                info.type = PropertyInfo.LONG_CLASS;
                info.name = "min";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "zroCd";
                break;
        }
    }

    public String getZroCd() {
        return zroCd;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public void setMin(long min) {
        this.min = min;
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                max = (Long) value;
                break;
            case 1:
                min = (Long) value;
                break;
            case 2:
                zroCd = value.toString();
                break;
        }
    }

    public void setZroCd(String zroCd) {
        this.zroCd = zroCd;
    }

    @Override

    public String toString() {
        final StringBuffer sb = new StringBuffer("NewConFileDetails{");
        sb.append("max=").append(max);
        sb.append(", min=").append(min);
        sb.append(", zroCd='").append(zroCd).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
