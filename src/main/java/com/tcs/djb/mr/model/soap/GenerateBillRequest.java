/*
 * Carries a BillGenerationDetails record and the caller's WebServiceUserDetails as a two-property
 * kSOAP2 request. Throughout the index methods, index 0 is the bill details and index 1 the user
 * details. getPropertyCount returns 2, so the serializer visits both. The nested
 * BillGenerationDetails itself implements KvmSerializable, with its own eighteen properties.
 */
package com.tcs.djb.mr.model.soap;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class GenerateBillRequest implements KvmSerializable {

  /**
   * These fields are package-private, so other classes in this package can read and replace both
   * parts without going through the setters.
   */
  BillGenerationDetails billGenerationDetails;
  WebServiceUserDetails webServiceUserDetails;

  public GenerateBillRequest() {
  }

  public GenerateBillRequest(final BillGenerationDetails billGenerationDetails,
      final WebServiceUserDetails webServiceUserDetails) {
    super();
    this.billGenerationDetails = billGenerationDetails;
    this.webServiceUserDetails = webServiceUserDetails;
  }

  public BillGenerationDetails getBillGenerationDetails() {
    return billGenerationDetails;
  }

  public void setBillGenerationDetails(final BillGenerationDetails billGenerationDetails) {
    this.billGenerationDetails = billGenerationDetails;
  }

  public WebServiceUserDetails getWebServiceUserDetails() {
    return webServiceUserDetails;
  }

  public void setWebServiceUserDetails(final WebServiceUserDetails webServiceUserDetails) {
    this.webServiceUserDetails = webServiceUserDetails;
  }

  @Override
  public Object getProperty(final int index) {
    switch (index) {
      case 0:
        return billGenerationDetails;
      case 1:
        return webServiceUserDetails;
      default:
        break;
    }
    // Any index besides 0 and 1 yields null.
    return null;
  }

  @Override
  public void getPropertyInfo(final int index,
      @SuppressWarnings("rawtypes") final Hashtable hashtable, final PropertyInfo propertyInfo) {
    switch (index) {
      case 0:
        propertyInfo.type = PropertyInfo.OBJECT_CLASS;
        propertyInfo.name = "billGenerationDetails";
        break;
      case 1:
        propertyInfo.type = PropertyInfo.OBJECT_CLASS;
        propertyInfo.name = "webServiceUserDetails";
        break;
      default:
        break;
    }
  }

  @Override
  public void setProperty(final int index, final Object object) {
    switch (index) {
      case 0:
        // The casts throw ClassCastException if a value of another type arrives for the index;
        // null clears the field.
        billGenerationDetails = (BillGenerationDetails) object;
        break;
      case 1:
        webServiceUserDetails = (WebServiceUserDetails) object;
        break;
      default:
        break;
    }

  }

  @Override
  public String toString() {
    // Embeds the nested BillGenerationDetails through its own toString, so the output lists all
    // eighteen of its fields.
    final StringBuffer stringBuffer = new StringBuffer("GenerateBillRequest{");
    stringBuffer.append("billGenerationDetails=").append(billGenerationDetails);
    stringBuffer.append(", webServiceUserDetails=").append(webServiceUserDetails);
    stringBuffer.append('}');
    return stringBuffer.toString();
  }

  @Override
  public int getPropertyCount() {
    return 2;
  }

}
