/*
 * Builds a two-property kSOAP2 request made of a string mrKey and the caller's
 * WebServiceUserDetails. Unlike the other request wrappers, index 0 is the plain string mrKey,
 * typed as STRING_CLASS, and index 1 is the user details object. getProperty, getPropertyInfo,
 * setProperty and getPropertyCount all share that order.
 */
package com.tcs.djb.mr.model.soap;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class MeterReadByMRDRequest implements KvmSerializable {
  
  /**
   * These fields are package-private, so other classes in the same package can set them directly.
   */
  WebServiceUserDetails webServiceUserDetails;
  String mrKey;
  
  public MeterReadByMRDRequest() {
  }
  
  
  /**
   * Leaves mrKey null, so getProperty(0) returns null unless setMrKey or setProperty supplies it.
   */
  public MeterReadByMRDRequest(final WebServiceUserDetails webServiceUserDetails) {
    super();
    this.webServiceUserDetails = webServiceUserDetails;
  }
  
  
  public MeterReadByMRDRequest(final WebServiceUserDetails webServiceUserDetails, final String mrKey) {
    this.mrKey = mrKey;
    this.webServiceUserDetails = webServiceUserDetails;
  }


  public String getMrKey() {
    return mrKey;
  }


  @Override
  public Object getProperty(final int index) {
    switch (index) {
      case 0:
        // mrKey comes first here, so it is the first child element the serializer writes.
        return mrKey;
      case 1:
        return webServiceUserDetails;
      default:
        break;
    }
    return null;
  }

  @Override
  public void getPropertyInfo(final int index, @SuppressWarnings("rawtypes") final Hashtable hashtable, final PropertyInfo propertyInfo) {
    switch (index) {
      case 0:
        propertyInfo.type = PropertyInfo.STRING_CLASS;
        propertyInfo.name = "mrKey";
        break;
      case 1:
        propertyInfo.type = PropertyInfo.OBJECT_CLASS;
        propertyInfo.name = "webServiceUserDetails";
        break;
      default:
        break;
    }
  }

  public WebServiceUserDetails getWebServiceUserDetails() {
    return webServiceUserDetails;
  }

 
  public void setMrKey(final String mrKey) {
    this.mrKey = mrKey;
  }


  @Override
  public void setProperty(final int index, final Object object) {
    switch (index) {
      case 0:
        // Unlike BillGenerationDetails, this casts rather than calling toString, so a non-String
        // value for index 0 throws ClassCastException, while null is stored as null.
        mrKey = (String) object;
        break;
      case 1:
        webServiceUserDetails = (WebServiceUserDetails) object;
        break;
      default:
        break;
    }

  }


  public void setWebServiceUserDetails(final WebServiceUserDetails webServiceUserDetails) {
    this.webServiceUserDetails = webServiceUserDetails;
  }


  @Override
  public String toString() {
    final StringBuffer stringBuffer = new StringBuffer("MeterReadByMRDRequest{");
    stringBuffer.append("mrKey='").append(mrKey).append('\'');
    stringBuffer.append(", webServiceUserDetails=").append(webServiceUserDetails);
    stringBuffer.append('}');
    return stringBuffer.toString();
  }


  @Override
  public int getPropertyCount() {
    return 2;
  }

}
