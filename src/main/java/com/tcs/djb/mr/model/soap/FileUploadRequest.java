/*
 * Bundles a FileDetails object with the caller's WebServiceUserDetails into a kSOAP2 request body
 * of two object properties. The index mapping, with file details at 0 and user details at 1, is
 * repeated in getProperty, getPropertyInfo and setProperty. getPropertyCount returns 2 to match,
 * so the serializer emits the file details element first.
 */
package com.tcs.djb.mr.model.soap;

import com.tcs.djb.mr.model.FileDetails;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class FileUploadRequest implements KvmSerializable {
	
	private FileDetails fileDetails;
	private WebServiceUserDetails webServiceUserDetails;
	
	/**
	 * Leaves both parts null, so getProperty returns null for each until a setter or setProperty
	 * assigns it.
	 */
	public FileUploadRequest(){
		
	}
	
	public FileUploadRequest(final FileDetails fileDetails, final WebServiceUserDetails webServiceUserDetails){
		this.fileDetails = fileDetails;
		this.webServiceUserDetails = webServiceUserDetails;		
	}

  public FileDetails getFileDetails() {
    return fileDetails;
  }

  @Override
  public Object getProperty(final int index) {
    switch (index) {
      case 0:
        return fileDetails;
      case 1:
        return webServiceUserDetails;
      default:
        break;
    }
    // An index other than 0 or 1 returns null.
    return null;
  }

  @Override
	public void getPropertyInfo(final int index,
      @SuppressWarnings("rawtypes") final Hashtable hashtable, final PropertyInfo propertyInfo) {
		switch (index) {
		case 0:
			propertyInfo.type = PropertyInfo.OBJECT_CLASS;
			propertyInfo.name = "fileDetails";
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

  public void setFileDetails(final FileDetails fileDetails) {
    this.fileDetails = fileDetails;
  }

  @Override
  public void setProperty(final int index, final Object object) {
    switch (index) {
      case 0:
        // A value of the wrong type for its index throws ClassCastException at the cast; null
        // clears the field.
        fileDetails = (FileDetails) object;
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
    return "FileUploadRequest [fileDetails=" + fileDetails + ", webServiceUserDetails="
        + webServiceUserDetails + "]";
  }

  @Override
  public int getPropertyCount() {
    return 2;
  }
	
}
