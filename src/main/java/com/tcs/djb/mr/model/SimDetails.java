/*
 * Holds a snapshot of phone and SIM data for up to two slots, with each per-slot value kept as a
 * pair of fields ending in 1 and 2, plus phoneType, simCount and a multi-SIM flag. It does no
 * reading or checking itself: values go in through the setters and come back out through the
 * getters. toString lists all twenty-one fields as text.
 */
package com.tcs.djb.mr.model;

public class SimDetails {

  /**
   * Int fields default to 0 until set, so reading one back cannot tell an unset value from a
   * stored 0.
   */
  private int dataNetworkType1;
  private int dataNetworkType2;
  private int dataState1;
  private int dataState2;
  /**
   * String fields default to null, and toString prints an unset one as 'null' in quotes.
   */
  private String imei1;
  private String imei2;
  /**
   * Under JavaBeans naming the getter isMultiSimEnabled names a property multiSimEnabled while
   * setIsMultiSimEnabled names isMultiSimEnabled, so tools that pair accessors by that convention
   * see them as two separate properties.
   */
  private boolean isMultiSimEnabled;
  private String line1Number;
  private String line2Number;
  private String networkOperatorName1;
  private String networkOperatorName2;
  private String networkOperatorNameDefault1;
  private String networkOperatorNameDefault2;
  private String networkTypeName1;
  private String networkTypeName2;
  private int phoneType;
  /**
   * simCount is stored on its own and nothing here ties it to the slot 2 fields, so when only slot
   * 1 is filled the slot 2 values stay at 0 or null whatever simCount says.
   */
  private int simCount;
  private String simSerialNumber1;
  private String simSerialNumber2;
  private int simState1;
  private int simState2;

  public int getDataNetworkType1() {
    return dataNetworkType1;
  }

  public int getDataNetworkType2() {
    return dataNetworkType2;
  }

  public int getDataState1() {
    return dataState1;
  }

  public int getDataState2() {
    return dataState2;
  }

  public String getImei1() {
    return imei1;
  }

  public String getImei2() {
    return imei2;
  }

  public String getLine1Number() {
    return line1Number;
  }

  public String getLine2Number() {
    return line2Number;
  }

  public String getNetworkOperatorName1() {
    return networkOperatorName1;
  }

  public String getNetworkOperatorName2() {
    return networkOperatorName2;
  }

  public String getNetworkOperatorNameDefault1() {
    return networkOperatorNameDefault1;
  }

  public String getNetworkOperatorNameDefault2() {
    return networkOperatorNameDefault2;
  }

  public String getNetworkTypeName1() {
    return networkTypeName1;
  }

  public String getNetworkTypeName2() {
    return networkTypeName2;
  }

  public int getPhoneType() {
    return phoneType;
  }

  public int getSimCount() {
    return simCount;
  }

  public String getSimSerialNumber1() {
    return simSerialNumber1;
  }

  public String getSimSerialNumber2() {
    return simSerialNumber2;
  }

  public int getSimState1() {
    return simState1;
  }

  public int getSimState2() {
    return simState2;
  }

  public boolean isMultiSimEnabled() {
    return isMultiSimEnabled;
  }

  public void setDataNetworkType1(int dataNetworkType1) {
    this.dataNetworkType1 = dataNetworkType1;
  }

  public void setDataNetworkType2(int dataNetworkType2) {
    this.dataNetworkType2 = dataNetworkType2;
  }

  public void setDataState1(int dataState1) {
    this.dataState1 = dataState1;
  }

  public void setDataState2(int dataState2) {
    this.dataState2 = dataState2;
  }

  public void setImei1(String imei1) {
    this.imei1 = imei1;
  }

  public void setImei2(String imei2) {
    this.imei2 = imei2;
  }

  /**
   * The parameter multiSimEnabled is written to the field isMultiSimEnabled, the same field that
   * isMultiSimEnabled returns.
   */
  public void setIsMultiSimEnabled(boolean multiSimEnabled) {
    this.isMultiSimEnabled = multiSimEnabled;
  }

  public void setLine1Number(String line1Number) {
    this.line1Number = line1Number;
  }

  public void setLine2Number(String line2Number) {
    this.line2Number = line2Number;
  }

  public void setNetworkOperatorName1(String networkOperatorName1) {
    this.networkOperatorName1 = networkOperatorName1;
  }

  public void setNetworkOperatorName2(String networkOperatorName2) {
    this.networkOperatorName2 = networkOperatorName2;
  }

  public void setNetworkOperatorNameDefault1(String networkOperatorNameDefault1) {
    this.networkOperatorNameDefault1 = networkOperatorNameDefault1;
  }

  public void setNetworkOperatorNameDefault2(String networkOperatorNameDefault2) {
    this.networkOperatorNameDefault2 = networkOperatorNameDefault2;
  }

  public void setNetworkTypeName1(String networkTypeName1) {
    this.networkTypeName1 = networkTypeName1;
  }

  public void setNetworkTypeName2(String networkTypeName2) {
    this.networkTypeName2 = networkTypeName2;
  }

  public void setPhoneType(int phoneType) {
    this.phoneType = phoneType;
  }

  public void setSimCount(int simCount) {
    this.simCount = simCount;
  }

  public void setSimSerialNumber1(String simSerialNumber1) {
    this.simSerialNumber1 = simSerialNumber1;
  }

  public void setSimSerialNumber2(String simSerialNumber2) {
    this.simSerialNumber2 = simSerialNumber2;
  }

  public void setSimState1(int simState1) {
    this.simState1 = simState1;
  }

  public void setSimState2(int simState2) {
    this.simState2 = simState2;
  }

  @Override

  public String toString() {
    // Fields are appended in declaration order; ints and the boolean are written bare while
    // Strings are wrapped in single quotes, for example simCount=2, imei1='null' when imei1 was
    // never set.
    final StringBuffer sb = new StringBuffer("SimDetails{");
    sb.append("dataNetworkType1=").append(dataNetworkType1);
    sb.append(", dataNetworkType2=").append(dataNetworkType2);
    sb.append(", dataState1=").append(dataState1);
    sb.append(", dataState2=").append(dataState2);
    sb.append(", imei1='").append(imei1).append('\'');
    sb.append(", imei2='").append(imei2).append('\'');
    sb.append(", isMultiSimEnabled=").append(isMultiSimEnabled);
    sb.append(", line1Number='").append(line1Number).append('\'');
    sb.append(", line2Number='").append(line2Number).append('\'');
    sb.append(", networkOperatorName1='").append(networkOperatorName1).append('\'');
    sb.append(", networkOperatorName2='").append(networkOperatorName2).append('\'');
    sb.append(", networkOperatorNameDefault1='").append(networkOperatorNameDefault1).append('\'');
    sb.append(", networkOperatorNameDefault2='").append(networkOperatorNameDefault2).append('\'');
    sb.append(", networkTypeName1='").append(networkTypeName1).append('\'');
    sb.append(", networkTypeName2='").append(networkTypeName2).append('\'');
    sb.append(", phoneType=").append(phoneType);
    sb.append(", simCount=").append(simCount);
    sb.append(", simSerialNumber1='").append(simSerialNumber1).append('\'');
    sb.append(", simSerialNumber2='").append(simSerialNumber2).append('\'');
    sb.append(", simState1=").append(simState1);
    sb.append(", simState2=").append(simState2);
    sb.append('}');
    return sb.toString();
  }
}
