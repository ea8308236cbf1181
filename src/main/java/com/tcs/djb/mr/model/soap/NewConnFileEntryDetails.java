/*
 * Holds one new-connection file entry as thirty string fields and carries it over SOAP through the
 * ksoap2 KvmSerializable contract. In that contract getPropertyCount, getPropertyInfo, getProperty
 * and setProperty reach each field by a fixed index from 0 to 29. Plain getters and setters reach
 * the same fields by name. trim strips question marks and outer whitespace from every non-null
 * field. validate runs FieldValidator checks over most fields, joins all failure messages into one
 * newline-separated text and throws InvalidInputException when that text is not empty. The fields
 * are the only state these paths share, so validate sees whatever setProperty, the setters or trim
 * stored last.
 */
package com.tcs.djb.mr.model.soap;

import com.tcs.djb.mr.exception.InvalidInputException;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;
import com.tcs.djb.mr.validator.FieldValidator;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Every field starts as null and stays null until a setter, setProperty or ksoap2 deserialization
 * fills it. Both trim and validate must cope with nulls: trim skips them, and validate passes them
 * straight to FieldValidator.
 */
public class NewConnFileEntryDetails implements KvmSerializable {

    /**
     * The bank fields form one group (account number at index 0, branch at 1, name at 2, IFSC at
     * 12). validate checks account number and IFSC with dedicated FieldValidator methods, and
     * branch and name with checkAllowedSpecialChar up to 100 characters.
     */
    private String bankAcctNo;

    private String bankBranch;


    private String bankName;


    /**
     * validate checks this value with FieldValidator.checkMobileNo under the label "Mobile No",
     * not with the general character check.
     */
    private String contactNo;


    private String emailId;


    private String fatherOrHusName;


    /**
     * validate checks this value with FieldValidator.checkNumeric under the label "File No.", so
     * it is kept as a String even though only numeric content is accepted.
     */
    private String fileNumber;


    private String firstName;


    /**
     * Serialized at index 8 and cleaned by trim, but validate has no check for this field.
     */
    private String genSrc;


    private String houseNo;


    /**
     * Each proof comes as a pair: the ...Doc field goes through FieldValidator.checkDocuments, and
     * the matching ...Val field (the document number) goes through checkAllowedSpecialChar with a
     * 100-character limit.
     */
    private String identityProofDoc;


    private String identityProofVal;


    private String ifscCode;


    /**
     * Serialized at index 13 and cleaned by trim; validate does not examine it.
     */
    private String jjrColony;


    private String lastName;


    private String locality;


    private String middleName;


    private String pinCode;


    private String propOwnershipDoc;


    private String propOwnershipDocVal;


    /**
     * Unlike the identity and ownership pairs, both residence proof fields are validated with the
     * flag set to TRUE.
     */
    private String residenceProofDoc;


    private String residenceProofVal;


    private String roadNo;


    private String subColony;


    private String subLocality;


    private String subLocality1;


    private String subLocality2;


    private String typeOfApplication;


    private String village;


    /**
     * Last field in the index table (index 29), so its case number must stay one less than the
     * value returned by getPropertyCount.
     */
    private String zroLocation;


    /**
     * The accessors below read or write the fields directly. They do no cleanup or validation, so
     * a value set here keeps any "?" or whitespace until trim runs.
     */
    public String getBankAcctNo() {
        return bankAcctNo;
    }


    public String getBankBranch() {
        return bankBranch;
    }


    public String getBankName() {
        return bankName;
    }


    public String getContactNo() {
        return contactNo;
    }


    public String getEmailId() {
        return emailId;
    }


    public String getFatherOrHusName() {
        return fatherOrHusName;
    }


    public String getFileNumber() {
        return fileNumber;
    }


    public String getFirstName() {
        return firstName;
    }


    public String getGenSrc() {
        return genSrc;
    }


    public String getHouseNo() {
        return houseNo;
    }


    public String getIdentityProofDoc() {
        return identityProofDoc;
    }


    public String getIdentityProofVal() {
        return identityProofVal;
    }


    public String getIfscCode() {
        return ifscCode;
    }


    public String getJjrColony() {
        return jjrColony;
    }


    public String getLastName() {
        return lastName;
    }


    public String getLocality() {
        return locality;
    }


    public String getMiddleName() {
        return middleName;
    }


    public String getPinCode() {
        return pinCode;
    }


    public String getPropOwnershipDoc() {
        return propOwnershipDoc;
    }


    public String getPropOwnershipDocVal() {
        return propOwnershipDocVal;
    }


    /**
     * Serves ksoap2 during serialization. The index table is the field names in alphabetical
     * order, and it must match getPropertyInfo and setProperty case by case. For example, index 17
     * returns pinCode here, is named "pinCode" there and is written to pinCode by setProperty. Any
     * index outside 0 to 29 falls to the default branch and yields null.
     */
    public Object getProperty(int i) {
        switch (i) {
        case 0:
            return bankAcctNo;
        case 1:
            return bankBranch;
        case 2:
            return bankName;
        case 3:
            return contactNo;
        case 4:
            return emailId;
        case 5:
            return fatherOrHusName;
        case 6:
            return fileNumber;
        case 7:
            return firstName;
        case 8:
            return genSrc;
        case 9:
            return houseNo;
        case 10:
            return identityProofDoc;
        case 11:
            return identityProofVal;
        case 12:
            return ifscCode;
        case 13:
            return jjrColony;
        case 14:
            return lastName;
        case 15:
            return locality;
        case 16:
            return middleName;
        case 17:
            return pinCode;
        case 18:
            return propOwnershipDoc;
        case 19:
            return propOwnershipDocVal;
        case 20:
            return residenceProofDoc;
        case 21:
            return residenceProofVal;
        case 22:
            return roadNo;
        case 23:
            return subColony;
        case 24:
            return subLocality;
        case 25:
            return subLocality1;
        case 26:
            return subLocality2;
        case 27:
            return typeOfApplication;
        case 28:
            return village;
        case 29:
            return zroLocation;
        default:
            return null;
        }
    }


    /**
     * Must equal the number of cases handled in getProperty, getPropertyInfo and setProperty.
     * ksoap2 walks indices 0 to count minus 1, so adding a field means raising this value and
     * adding a case in all three switches at the same index.
     */
    public int getPropertyCount() {
        return 30;
    }


    /**
     * Fills in the wire name and type ksoap2 uses for the element at index i. Every property is
     * declared as STRING_CLASS, which matches every field being a String. The hashtable argument
     * is not read. An index outside 0 to 29 leaves propertyInfo untouched.
     */
    public void getPropertyInfo(int i, Hashtable hashtable,
            PropertyInfo propertyInfo) {
        switch (i) {
        case 0:
            // The name strings here are the element names on the wire, so renaming a Java field
            // does not change the SOAP payload unless this literal changes too.
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "bankAcctNo";
            break;
        case 1:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "bankBranch";
            break;
        case 2:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "bankName";
            break;
        case 3:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "contactNo";
            break;
        case 4:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "emailId";
            break;
        case 5:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "fatherOrHusName";
            break;
        case 6:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "fileNumber";
            break;
        case 7:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "firstName";
            break;
        case 8:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "genSrc";
            break;
        case 9:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "houseNo";
            break;
        case 10:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "identityProofDoc";
            break;
        case 11:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "identityProofVal";
            break;
        case 12:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "ifscCode";
            break;
        case 13:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "jjrColony";
            break;
        case 14:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "lastName";
            break;
        case 15:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "locality";
            break;
        case 16:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "middleName";
            break;
        case 17:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "pinCode";
            break;
        case 18:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "propOwnershipDoc";
            break;
        case 19:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "propOwnershipDocVal";
            break;
        case 20:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "residenceProofDoc";
            break;
        case 21:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "residenceProofVal";
            break;
        case 22:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "roadNo";
            break;
        case 23:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "subColony";
            break;
        case 24:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "subLocality";
            break;
        case 25:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "subLocality1";
            break;
        case 26:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "subLocality2";
            break;
        case 27:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "typeOfApplication";
            break;
        case 28:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "village";
            break;
        case 29:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "zroLocation";
            break;
        }
    }

    /**
     * Getters and setters for the residence, road, sub-locality, application type, village and ZRO
     * location fields continue here. They follow the same direct read/write pattern as the ones
     * above.
     */
    public String getResidenceProofDoc() {
        return residenceProofDoc;
    }

    public String getResidenceProofVal() {
        return residenceProofVal;
    }

    public String getRoadNo() {
        return roadNo;
    }


    public String getSubColony() {
        return subColony;
    }


    public String getSubLocality() {
        return subLocality;
    }


    public String getSubLocality1() {
        return subLocality1;
    }


    public String getSubLocality2() {
        return subLocality2;
    }


    public String getTypeOfApplication() {
        return typeOfApplication;
    }


    public String getVillage() {
        return village;
    }


    public String getZroLocation() {
        return zroLocation;
    }


    public void setBankAcctNo(String bankAcctNo) {
        this.bankAcctNo = bankAcctNo;
    }


    public void setBankBranch(String bankBranch) {
        this.bankBranch = bankBranch;
    }


    public void setBankName(String bankName) {
        this.bankName = bankName;
    }


    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }


    public void setFatherOrHusName(String fatherOrHusName) {
        this.fatherOrHusName = fatherOrHusName;
    }


    public void setFileNumber(String fileNumber) {
        this.fileNumber = fileNumber;
    }


    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }


    public void setGenSrc(String genSrc) {
        this.genSrc = genSrc;
    }


    public void setHouseNo(String houseNo) {
        this.houseNo = houseNo;
    }


    public void setIdentityProofDoc(String identityProofDoc) {
        this.identityProofDoc = identityProofDoc;
    }


    public void setIdentityProofVal(String identityProofVal) {
        this.identityProofVal = identityProofVal;
    }


    public void setIfscCode(String ifscCode) {
        this.ifscCode = ifscCode;
    }


    public void setJjrColony(String jjrColony) {
        this.jjrColony = jjrColony;
    }


    public void setLastName(String lastName) {
        this.lastName = lastName;
    }


    public void setLocality(String locality) {
        this.locality = locality;
    }


    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }


    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }


    public void setPropOwnershipDoc(String propOwnershipDoc) {
        this.propOwnershipDoc = propOwnershipDoc;
    }


    public void setPropOwnershipDocVal(String propOwnershipDocVal) {
        this.propOwnershipDocVal = propOwnershipDocVal;
    }


    /**
     * Called by ksoap2 during deserialization with the index of each incoming element. Each value
     * is stored through obj.toString(), so a non-String value such as a SoapPrimitive is kept as
     * its text form. A null obj throws NullPointerException. An index outside 0 to 29 is ignored
     * and no field changes.
     */
    public void setProperty(int i, Object obj) {

        switch (i) {
        case 0:
            // The case numbers must stay aligned with getProperty and getPropertyInfo; a shifted
            // case would silently store incoming data in the wrong field.
            bankAcctNo = obj.toString();
            break;
        case 1:
            bankBranch = obj.toString();
            break;
        case 2:
            bankName = obj.toString();
            break;
        case 3:
            contactNo = obj.toString();
            break;
        case 4:
            emailId = obj.toString();
            break;
        case 5:
            fatherOrHusName = obj.toString();
            break;
        case 6:
            fileNumber = obj.toString();
            break;
        case 7:
            firstName = obj.toString();
            break;
        case 8:
            genSrc = obj.toString();
            break;
        case 9:
            houseNo = obj.toString();
            break;
        case 10:
            identityProofDoc = obj.toString();
            break;
        case 11:
            identityProofVal = obj.toString();
            break;
        case 12:
            ifscCode = obj.toString();
            break;
        case 13:
            jjrColony = obj.toString();
            break;
        case 14:
            lastName = obj.toString();
            break;
        case 15:
            locality = obj.toString();
            break;
        case 16:
            middleName = obj.toString();
            break;
        case 17:
            pinCode = obj.toString();
            break;
        case 18:
            propOwnershipDoc = obj.toString();
            break;
        case 19:
            propOwnershipDocVal = obj.toString();
            break;
        case 20:
            residenceProofDoc = obj.toString();
            break;
        case 21:
            residenceProofVal = obj.toString();
            break;
        case 22:
            roadNo = obj.toString();
            break;
        case 23:
            subColony = obj.toString();
            break;
        case 24:
            subLocality = obj.toString();
            break;
        case 25:
            subLocality1 = obj.toString();
            break;
        case 26:
            subLocality2 = obj.toString();
            break;
        case 27:
            typeOfApplication = obj.toString();
            break;
        case 28:
            village = obj.toString();
            break;
        case 29:
            zroLocation = obj.toString();
            break;

        }
    }


    public void setResidenceProofDoc(String residenceProofDoc) {
        this.residenceProofDoc = residenceProofDoc;
    }


    public void setResidenceProofVal(String residenceProofVal) {
        this.residenceProofVal = residenceProofVal;
    }


    public void setRoadNo(String roadNo) {
        this.roadNo = roadNo;
    }


    public void setSubColony(String subColony) {
        this.subColony = subColony;
    }


    public void setSubLocality(String subLocality) {
        this.subLocality = subLocality;
    }


    public void setSubLocality1(String subLocality1) {
        this.subLocality1 = subLocality1;
    }


    public void setSubLocality2(String subLocality2) {
        this.subLocality2 = subLocality2;
    }


    public void setTypeOfApplication(String typeOfApplication) {
        this.typeOfApplication = typeOfApplication;
    }


    public void setVillage(String village) {
        this.village = village;
    }


    public void setZroLocation(String zroLocation) {
        this.zroLocation = zroLocation;
    }


    /**
     * Lists all thirty fields in index order, each wrapped in single quotes. StringBuffer.append
     * of a null String writes the text null, so an unset field shows as bankAcctNo='null'.
     * validate does not use this output.
     */
    public String toString() {
        final StringBuffer sb = new StringBuffer(
                "NewConnFileEntryDetails{");
        sb.append("bankAcctNo='").append(bankAcctNo).append('\'');
        sb.append(", bankBranch='").append(bankBranch).append('\'');
        sb.append(", bankName='").append(bankName).append('\'');
        sb.append(", contactNo='").append(contactNo).append('\'');
        sb.append(", emailId='").append(emailId).append('\'');
        sb.append(", fatherOrHusName='").append(fatherOrHusName).append('\'');
        sb.append(", fileNumber='").append(fileNumber).append('\'');
        sb.append(", firstName='").append(firstName).append('\'');
        sb.append(", genSrc='").append(genSrc).append('\'');
        sb.append(", houseNo='").append(houseNo).append('\'');
        sb.append(", identityProofDoc='").append(identityProofDoc).append(
                '\'');
        sb.append(", identityProofVal='").append(identityProofVal).append('\'');
        sb.append(", ifscCode='").append(ifscCode).append('\'');
        sb.append(", jjrColony='").append(jjrColony).append('\'');
        sb.append(", lastName='").append(lastName).append('\'');
        sb.append(", locality='").append(locality).append('\'');
        sb.append(", middleName='").append(middleName).append('\'');
        sb.append(", pinCode='").append(pinCode).append('\'');
        sb.append(", propOwnershipDoc='").append(propOwnershipDoc).append('\'');
        sb.append(", propOwnershipDocVal='").append(propOwnershipDocVal).append(
                '\'');
        sb.append(", residenceProofDoc='").append(residenceProofDoc).append(
                '\'');
        sb.append(", residenceProofVal='").append(residenceProofVal).append(
                '\'');
        sb.append(", roadNo='").append(roadNo).append('\'');
        sb.append(", subColony='").append(subColony).append('\'');
        sb.append(", subLocality='").append(subLocality).append('\'');
        sb.append(", subLocality1='").append(subLocality1).append('\'');
        sb.append(", subLocality2='").append(subLocality2).append('\'');
        sb.append(", typeOfApplication='").append(typeOfApplication).append(
                '\'');
        sb.append(", village='").append(village).append('\'');
        sb.append(", zroLocation='").append(zroLocation).append('\'');
        // The closing brace pairs with the opening "NewConnFileEntryDetails{" passed to the
        // StringBuffer constructor.
        sb.append('}');
        return sb.toString();
    }


    /**
     * Cleans every non-null field in place. replace("?", "") removes every question mark anywhere
     * in the value, not only at the ends, and trim then drops leading and trailing whitespace. For
     * example, " 12?3 " becomes "123", and "??" becomes the empty string. Null fields stay null.
     * validate reads the fields as they stand, so this cleanup affects validation only if it runs
     * before validate.
     */
    public void trim() {
        if (bankAcctNo != null) {
            // The question marks are removed before trimming so that a value such as "? ABC" loses
            // its space too; trimming first would leave " ABC".
            bankAcctNo = bankAcctNo.replace("?", "").trim();
        }
        if (bankBranch != null) {
            bankBranch = bankBranch.replace("?", "").trim();
        }
        if (bankName != null) {
            bankName = bankName.replace("?", "").trim();
        }
        if (contactNo != null) {
            contactNo = contactNo.replace("?", "").trim();
        }
        if (emailId != null) {
            emailId = emailId.replace("?", "").trim();
        }
        if (fatherOrHusName != null) {
            fatherOrHusName = fatherOrHusName.replace("?", "").trim();
        }
        if (fileNumber != null) {
            fileNumber = fileNumber.replace("?", "").trim();
        }
        if (genSrc != null) {
            genSrc = genSrc.replace("?", "").trim();
        }
        if (firstName != null) {
            firstName = firstName.replace("?", "").trim();
        }
        if (houseNo != null) {
            houseNo = houseNo.replace("?", "").trim();
        }
        if (identityProofDoc != null) {
            identityProofDoc = identityProofDoc.replace("?", "").trim();
        }
        if (identityProofVal != null) {
            identityProofVal = identityProofVal.replace("?", "").trim();
        }
        if (ifscCode != null) {
            ifscCode = ifscCode.replace("?", "").trim();
        }
        if (jjrColony != null) {
            jjrColony = jjrColony.replace("?", "").trim();
        }
        if (lastName != null) {
            lastName = lastName.replace("?", "").trim();
        }
        if (locality != null) {
            locality = locality.replace("?", "").trim();
        }
        if (middleName != null) {
            middleName = middleName.replace("?", "").trim();
        }
        if (pinCode != null) {
            pinCode = pinCode.replace("?", "").trim();
        }
        if (propOwnershipDoc != null) {
            propOwnershipDoc = propOwnershipDoc.replace("?", "").trim();
        }
        if (propOwnershipDocVal != null) {
            propOwnershipDocVal = propOwnershipDocVal.replace("?", "").trim();
        }
        if (residenceProofDoc != null) {
            residenceProofDoc = residenceProofDoc.replace("?", "").trim();
        }
        if (residenceProofVal != null) {
            residenceProofVal = residenceProofVal.replace("?", "").trim();
        }

        if (roadNo != null) {
            roadNo = roadNo.replace("?", "").trim();
        }

        if (subColony != null) {
            subColony = subColony.replace("?", "").trim();
        }
        if (subLocality != null) {
            subLocality = subLocality.replace("?", "").trim();
        }
        if (subLocality1 != null) {
            subLocality1 = subLocality1.replace("?", "").trim();
        }
        if (subLocality2 != null) {
            subLocality2 = subLocality2.replace("?", "").trim();
        }

        if (typeOfApplication != null) {
            typeOfApplication = typeOfApplication.replace("?", "").trim();
        }
        if (village != null) {
            village = village.replace("?", "").trim();
        }

        if (zroLocation != null) {
            zroLocation = zroLocation.replace("?", "").trim();
        }
    }

    /**
     * Runs every check even after a failure. Each failure adds its message plus "\n" to errMsg, so
     * two failing fields with messages A and B give "A\nB\n". Exceptions from any check are caught
     * per field, which keeps one bad field from hiding the others. validate has no throws clause,
     * so InvalidInputException must be an unchecked exception.
     */
    public void validate() {
        String errMsg = "";
        // Logger.begin is paired with the Logger.debug call near the end, which logs the combined
        // message before any throw.
        Logger.begin();
        // Type of Application
        try {
            // checkDocuments returns nothing that is used here, so its failures count only when it
            // throws; the caught exception's message is added to errMsg.
            FieldValidator.checkDocuments("Type Of Application",
                    typeOfApplication, Boolean.FALSE);
        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }
        // fname
        try {
            // checkAllowedSpecialChar can report a problem in two ways: it can return a non-null
            // message, or it can throw. Both paths add to errMsg, so a new check of this kind
            // needs both the null test and the catch.
            String tmpErr = FieldValidator.checkAllowedSpecialChar("First Name",
                    firstName, 100, Boolean.FALSE);
            if (tmpErr != null) {
                errMsg = errMsg + tmpErr + "\n";
            }
        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }
        // middleName
        try {
            // Passed Boolean.TRUE, unlike first and last name, which pass Boolean.FALSE. The flag
            // value per field is the only difference in how the name fields are checked.
            String tmpErr = FieldValidator.checkAllowedSpecialChar("Middle Name",
                    middleName, 100, Boolean.TRUE);
            if (tmpErr != null) {
                errMsg = errMsg + tmpErr + "\n";
            }
        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }
        // lastName
        try {
            String tmpErr = FieldValidator.checkAllowedSpecialChar("Last Name",
                    lastName, 100, Boolean.FALSE);
            if (tmpErr != null) {
                errMsg = errMsg + tmpErr + "\n";
            }
        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }
        // Name of Husband/Father
        try {
            String tmpErr = FieldValidator.checkAllowedSpecialChar("Name of Father/Husband",
                    fatherOrHusName, 100, Boolean.FALSE);
            if (tmpErr != null) {
                errMsg = errMsg + tmpErr + "\n";
            }
        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }
        // Mobile No
        try {
            // checkMobileNo, like checkDocuments, is used only through the exception it may throw.
            FieldValidator.checkMobileNo("Mobile No", contactNo, Boolean.FALSE);
        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }
        // EmailId
        try {
            // checkEmail follows the return-or-throw pattern with a 100-character limit and the
            // flag set to TRUE.
            String tmpErr = FieldValidator.checkEmail("Email Id", emailId, 100,
                    Boolean.TRUE);
            if (tmpErr != null) {
                errMsg = errMsg + tmpErr + "\n";
            }
        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }
        // Pin
        try {
            // The PIN is checked only through a thrown exception; any return value of checkPinCode
            // is ignored.
            FieldValidator.checkPinCode("PIN", pinCode, Boolean.FALSE);
        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }
        // Locality
        try {
            String tmpErr = FieldValidator.checkAllowedSpecialChar("Locality",
                    locality, 100, Boolean.FALSE);
            if (tmpErr != null) {
                errMsg = errMsg + tmpErr + "\n";
            }
        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }
        // Sub Locality
        try {
            String tmpErr = FieldValidator.checkAllowedSpecialChar("Sub Locality",
                    subLocality, 100, Boolean.FALSE);
            if (tmpErr != null) {
                errMsg = errMsg + tmpErr + "\n";
            }
        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }
        // House No
        try {
            // This check and several after it pass the primitive literals true or false instead of
            // Boolean.TRUE or Boolean.FALSE.
            String tmpErr = FieldValidator.checkAllowedSpecialChar("House No",
                    houseNo, 100, false);
            if (tmpErr != null) {
                errMsg = errMsg + tmpErr + "\n";
            }
        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }

        // Road No
        try {
            // Road number, the two numbered sub-localities, sub-colony and village all pass true,
            // while locality, sub-locality and house number pass false.
            String tmpErr = FieldValidator.checkAllowedSpecialChar("Road No",
                    roadNo, 100, true);
            if (tmpErr != null) {
                errMsg = errMsg + tmpErr + "\n";
            }
        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }

        // Sub Locality1
        try {
            String tmpErr = FieldValidator.checkAllowedSpecialChar("Sub Locality1",
                    subLocality1, 100, true);
            if (tmpErr != null) {
                errMsg = errMsg + tmpErr + "\n";
            }
        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }
        // Sub Locality2
        try {
            String tmpErr = FieldValidator.checkAllowedSpecialChar("Sub Locality2",
                    subLocality2, 100, true);
            if (tmpErr != null) {
                errMsg = errMsg + tmpErr + "\n";
            }

        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }

        // Sub Colony
        try {
            String tmpErr = FieldValidator.checkAllowedSpecialChar("Sub Colony",
                    subColony, 100, true);
            if (tmpErr != null) {
                errMsg = errMsg + tmpErr + "\n";
            }

        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }

        // Village
        try {
            String tmpErr = FieldValidator.checkAllowedSpecialChar("Village",
                    village, 100, true);
            if (tmpErr != null) {
                errMsg = errMsg + tmpErr + "\n";
            }
        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }
        // Bank Name
        try {
            String tmpErr = FieldValidator.checkAllowedSpecialChar("Bank Name",
                    bankName, 100, false);
            if (tmpErr != null) {
                errMsg = errMsg + tmpErr + "\n";
            }
        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }
        // Bank Branch
        try {
            String tmpErr = FieldValidator.checkAllowedSpecialChar("Bank Branch",
                    bankBranch, 100, false);
            if (tmpErr != null) {
                errMsg = errMsg + tmpErr + "\n";
            }
        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }

        // IFSC Code
        try {
            // IFSC and bank account number are checked only through exceptions, and both pass
            // Boolean.FALSE.
            FieldValidator.checkIfsc("IFSC", ifscCode, Boolean.FALSE);
        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }
        // Bank A/C No
        try {
            FieldValidator.checkBankAccount("Bank Account No", bankAcctNo,
                    Boolean.FALSE);
        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }

        // File No.
        try {
            // checkNumeric is the only numeric check in this method. It follows the
            // return-or-throw pattern with a limit of 100.
            String tmpErr = FieldValidator.checkNumeric("File No.", fileNumber,
                    100, false);
            if (tmpErr != null) {
                errMsg = errMsg + tmpErr + "\n";
            }
        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }
        // Document Proof of Identity
        try {
            FieldValidator.checkDocuments(" Proof of Identity",
                    identityProofDoc, Boolean.FALSE);
        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }
        // Proof of Identity Document No
        try {
            String tmpErr = FieldValidator.checkAllowedSpecialChar("Proof of Identity Document No",
                    identityProofVal, 100, Boolean.FALSE);
            if (tmpErr != null) {
                errMsg = errMsg + tmpErr + "\n";
            }
        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }

        // Document proof of Ownership
        try {
            FieldValidator.checkDocuments("Property Ownership Document",
                    propOwnershipDoc, Boolean.FALSE);
        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }

        // Document proof of Ownership Val

        try {
            String tmpErr = FieldValidator.checkAllowedSpecialChar("Property Ownership Document No",
                    propOwnershipDocVal, 100, Boolean.FALSE);
            if (tmpErr != null) {
                errMsg = errMsg + tmpErr + "\n";
            }
        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }
        // Document Proof Residence
        try {
            // The residence document uses Boolean.TRUE, while the identity and ownership documents
            // above use Boolean.FALSE.
            FieldValidator.checkDocuments("Proof of Residence",
                    residenceProofDoc, Boolean.TRUE);
        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }

        // Proof Residence Document No
        try {
            String tmpErr = FieldValidator.checkAllowedSpecialChar(" Proof Residence Document No.",
                    residenceProofVal, 100, true);
            if (tmpErr != null) {
                errMsg = errMsg + tmpErr + "\n";
            }
        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }

        // ZRO Location
        try {
            // Last check before the decision to throw; its label is "Zro Location".
            String tmpErr = FieldValidator.checkAllowedSpecialChar("Zro Location",
                    zroLocation, 100, false);
            if (tmpErr != null) {
                errMsg = errMsg + tmpErr + "\n";
            }
        } catch (Exception e) {
            errMsg = errMsg + e.getMessage() + "\n";
        }
        Logger.debug("errMsg>>" + errMsg);
        // A single InvalidInputException carries every collected message. When all checks pass,
        // errMsg stays at its initial value, this test fails and the method returns normally.
        if (!UtilityForAll.isEmptyString(errMsg)) {
            throw new InvalidInputException(errMsg);
        }
    }
}
