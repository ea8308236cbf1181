/*
 * Wraps a DeviceDetails object and the WebServiceUserDetails for the calling user as a
 * two-property kSOAP2 request body. Index 0 carries the device details and index 1 the user
 * details. getPropertyCount, getPropertyInfo, getProperty and setProperty all follow that mapping,
 * and the serializer walks the indexes in that order. Both parts are declared as nested object
 * elements rather than strings.
 */
package com.tcs.djb.mr.model.soap;

import com.tcs.djb.mr.model.DeviceDetails;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class DeviceRegistrationRequest implements KvmSerializable {
	
	private DeviceDetails deviceDetails;
	private WebServiceUserDetails webServiceUserDetails;
	
	public DeviceRegistrationRequest(final DeviceDetails deviceDetails, final WebServiceUserDetails webServiceUserDetails){
		this.deviceDetails = deviceDetails;
		this.webServiceUserDetails = webServiceUserDetails;		
	}

	/**
	 * Leaves both parts null until they are set through the setters or setProperty.
	 */
	public DeviceRegistrationRequest(){
		
	}

  public DeviceDetails getDeviceDetails() {
    return deviceDetails;
  }

  @Override
  public Object getProperty(final int index) {
    switch (index) {
      case 0:
        return deviceDetails;
      case 1:
        return webServiceUserDetails;
      default:
        break;
    }
    // Any index other than 0 or 1 yields null.
    return null;
  }

  @Override
	public void getPropertyInfo(final int index,
      @SuppressWarnings("rawtypes") final Hashtable hashtable, final PropertyInfo propertyInfo) {
		switch (index) {
		case 0:
		  propertyInfo.type = PropertyInfo.OBJECT_CLASS;
			propertyInfo.name = "deviceDetails";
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

  public void setDeviceDetails(final DeviceDetails deviceDetails) {
    this.deviceDetails = deviceDetails;
  }

  @Override
  public void setProperty(final int index, final Object object) {
    switch (index) {
      case 0:
        // The casts throw ClassCastException if the object passed for an index is not of that
        // slot's type; a null object is stored as null.
        deviceDetails = (DeviceDetails) object;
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
    return "DeviceRegistrationRequest [deviceDetails=" + deviceDetails
        + ", webServiceUserDetails=" + webServiceUserDetails + "]";
  }

  @Override
  public int getPropertyCount() {
    return 2;
  }
	
}
