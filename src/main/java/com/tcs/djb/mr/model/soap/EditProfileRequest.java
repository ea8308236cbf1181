/*
 * Pairs the profile changes in an EditProfileDetails with the caller's WebServiceUserDetails, so
 * kSOAP2 can send them as one request of two object properties. Every index-based method puts the
 * profile details at index 0 and the user details at index 1. getPropertyCount reports 2, so the
 * serializer visits exactly those two. The no-argument constructor leaves both null until setters
 * or setProperty fill them.
 */
package com.tcs.djb.mr.model.soap;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class EditProfileRequest implements KvmSerializable {

  private EditProfileDetails editProfileDetails;
  private WebServiceUserDetails webServiceUserDetails;

  public EditProfileRequest(final EditProfileDetails editProfileDetails,
      final WebServiceUserDetails webServiceUserDetails) {
    this.editProfileDetails = editProfileDetails;
    this.webServiceUserDetails = webServiceUserDetails;
  }

  public EditProfileRequest() {

  }

  public EditProfileDetails getEditProfileDetails() {
    return editProfileDetails;
  }

  public void setEditProfileDetails(final EditProfileDetails editProfileDetails) {
    this.editProfileDetails = editProfileDetails;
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
        return editProfileDetails;
      case 1:
        return webServiceUserDetails;
      default:
        break;
    }
    // Indexes outside 0 and 1 return null instead of throwing.
    return null;
  }

  @Override
  public void setProperty(final int index, final Object object) {
    switch (index) {
      case 0:
        // Because of the casts, an object of the wrong type for its index throws
        // ClassCastException; null is accepted and clears the field.
        editProfileDetails = (EditProfileDetails) object;
        break;
      case 1:
        webServiceUserDetails = (WebServiceUserDetails) object;
        break;
      default:
        break;
    }
  }

  @Override
  public void getPropertyInfo(final int index,
      @SuppressWarnings("rawtypes") final Hashtable hashtable, final PropertyInfo propertyInfo) {
    switch (index) {
      case 0:
        propertyInfo.type = PropertyInfo.OBJECT_CLASS;
        propertyInfo.name = "editProfileDetails";
        break;
      case 1:
        propertyInfo.type = PropertyInfo.OBJECT_CLASS;
        propertyInfo.name = "webServiceUserDetails";
        break;
      // An unknown index leaves propertyInfo untouched.
      default:
        break;
    }

  }

  @Override
  public String toString() {
    // Nested parts print through their own toString, and a missing part prints as null.
    final StringBuffer stringBuffer = new StringBuffer("EditProfileRequest{");
    stringBuffer.append("editProfileDetails=").append(editProfileDetails);
    stringBuffer.append(", webServiceUserDetails=").append(webServiceUserDetails);
    stringBuffer.append('}');
    return stringBuffer.toString();
  }

  @Override
  public int getPropertyCount() {
    return 2;
  }

}
