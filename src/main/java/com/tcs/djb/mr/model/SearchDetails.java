/*
 * Carries the criteria for a search, such as kno, name, mrKey and address, along with row limits,
 * a retry count, an ordering and status values. validate checks the user-entered fields and
 * returns the first error message that applies, or null when the input passes, so callers treat
 * null as success. All fields are Strings or ints, and Serializable lets an instance go through
 * Java object serialization.
 */
package com.tcs.djb.mr.model;

import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;

import java.io.Serializable;

public class SearchDetails implements Serializable {

    private String address;

    private String billRnd;

    private String kno;

    /**
     * Both limits default to 0, and nothing in this class checks them against each other.
     */
    private int maxLimitForRows;

    private int minLimitForRows;

    private String mode;

    private String mrKey;

    private String mtrNum;

    private String name;

    private String orderBy;

    private String recStatus;

    /**
     * Defaults to 0 and is only stored and read back here; no method in this class changes it.
     */
    private int retryCount;

    private String slNo;

    private String status;

    public String getBillRnd() {
        return billRnd;
    }

    public String getKno() {
        return kno;
    }

    public int getMaxLimitForRows() {
        return maxLimitForRows;
    }

    public int getMinLimitForRows() {
        return minLimitForRows;
    }

    public String getMode() {
        return mode;
    }

    public String getMrKey() {
        return mrKey;
    }

    public String getName() {
        return name;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public String getRecStatus() {
        return recStatus;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getSlNo() {
        return slNo;
    }

    public String getStatus() {
        return status;
    }

    public void setBillRnd(String billRnd) {
        this.billRnd = billRnd;
    }

    public void setKno(String kno) {
        this.kno = kno;
    }

    public void setMaxLimitForRows(int maxLimitForRows) {
        this.maxLimitForRows = maxLimitForRows;
    }

    public void setMinLimitForRows(int minLimitForRows) {
        this.minLimitForRows = minLimitForRows;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setMrKey(String mrKey) {
        this.mrKey = mrKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void setRecStatus(String recStatus) {
        this.recStatus = recStatus;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setSlNo(String slNo) {
        this.slNo = slNo;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMtrNum() {
        return mtrNum;
    }

    public void setMtrNum(String mtrNum) {
        this.mtrNum = mtrNum;
    }

    @Override
    public String toString() {
        return "SearchDetails{" + "billRnd='" + billRnd + '\'' + ", kno='" + kno + '\'' + ", address='" + address
                + '\'' + ", mtrNum='" + mtrNum + '\'' + ", maxLimitForRows=" + maxLimitForRows + ", minLimitForRows="
                + minLimitForRows + ", mode='" + mode + '\'' + ", mrKey='" + mrKey + '\'' + ", name='" + name + '\''
                + ", orderBy='" + orderBy + '\'' + ", recStatus='" + recStatus + '\'' + ", retryCount=" + retryCount
                + ", slNo='" + slNo + '\'' + ", status='" + status + '\'' + '}';
    }

    /**
     * Checks run in a fixed order and stop at the first failure: first all of kno, name, mrKey and
     * address empty, then kno shorter than 4, then name shorter than 4, then kno not numeric.
     * billRnd, mtrNum and the other fields are not checked.
     */
    public String validate() {
        Logger.debug("inside validate------------");
        // mtrNum does not count as a search parameter here, so a search with only mtrNum set is
        // rejected with this message.
        if (UtilityForAll.isEmptyString(kno) && UtilityForAll.isEmptyString(name)
                && UtilityForAll.isEmptyString(mrKey) && UtilityForAll.isEmptyString(address)) {
            return "Please select/enter at least one search parameter";
        }
        // Length counts the untrimmed text, while the numeric check below trims first; for example
        // a kno of 123 fails here with the length message before it reaches the numeric check.
        if (!UtilityForAll.isEmptyString(kno) && kno.length() < 4) {
            return "Please enter at least 4 character to continue";
        }
        if (!UtilityForAll.isEmptyString(name) && name.length() < 4) {
            return "Please enter at least 4 character to continue";
        }

        // Double.parseDouble serves only as a test and its result is dropped; it also accepts
        // forms such as 1234.5 or Infinity, so those values pass validation.
        if (!UtilityForAll.isEmptyString(kno)) {
            try {
                Double.parseDouble(kno.trim());
            } catch (NumberFormatException nfe) {
                return "Please enter only Numeric Value";
            }
        }
        return null;
    }
}
