/*
 * Holds one device contact in twelve private fields, and every getter is named differently from
 * the field it reads; for example getStreet returns contactName and getCity returns contactEmail.
 * Several fields have two setters that write the same field, so either name fills it.
 * contactGroup, contactFav and contactArchived have getters only and no method here sets them, so
 * getZipCode returns null and isVerified and isEnabled return false.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model;

/**
 * One device contact row of contactTable. ContactLookupTask fills it with one set of setter
 * names and CallerDatabase.insertContacts reads it with another; each pair shares a field, named
 * after the column it ends up in.
 */
public class UserProfile {
    private String contactName;
    private String contactNumber;
    private String contactEmail;
    private String contactAddress;
    private String contactAssociation;
    private String contactPhoto;
    private String contactLoc;
    private String contactOperator;
    private String contactType;
    private String contactGroup;
    private boolean contactFav;
    private boolean contactArchived;

    /**
     * Returns the contact name, as written by setName or setStreet.
     */
    public String getStreet() {
        return contactName;
    }

    public void setName(String contactName) {
        this.contactName = contactName;
    }

    public void setStreet(String contactName) {
        this.contactName = contactName;
    }

    public String getMobile() {
        return contactNumber;
    }

    public void setPhone(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setMobile(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getCity() {
        return contactEmail;
    }

    /**
     * Writes contactEmail, not a type; setType and setCity can be used interchangeably.
     */
    public void setType(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public void setCity(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getEmail() {
        return contactAddress;
    }

    public void setEmail(String contactAddress) {
        this.contactAddress = contactAddress;
    }

    public String getNickname() {
        return contactAssociation;
    }

    public void setLabel(String contactAssociation) {
        this.contactAssociation = contactAssociation;
    }

    public void setNickname(String contactAssociation) {
        this.contactAssociation = contactAssociation;
    }

    /**
     * Returns the photo value written by setPhotoUri.
     */
    public String getWebsite() {
        return contactPhoto;
    }

    public void setPhotoUri(String contactPhoto) {
        this.contactPhoto = contactPhoto;
    }

    public String getCountry() {
        return contactLoc;
    }

    /**
     * setState and setCountry both write contactLoc, which getCountry reads back.
     */
    public void setState(String contactLoc) {
        this.contactLoc = contactLoc;
    }

    public void setCountry(String contactLoc) {
        this.contactLoc = contactLoc;
    }

    public String getFax() {
        return contactOperator;
    }

    /**
     * setNetwork and setFax both fill contactOperator, which getFax reads back.
     */
    public void setNetwork(String contactOperator) {
        this.contactOperator = contactOperator;
    }

    public void setFax(String contactOperator) {
        this.contactOperator = contactOperator;
    }

    public String getNotes() {
        return contactType;
    }

    public void setNotes(String contactType) {
        this.contactType = contactType;
    }

    /**
     * No setter writes contactGroup, so this returns null.
     */
    public String getZipCode() {
        return contactGroup;
    }

    public boolean isVerified() {
        return contactFav;
    }

    public boolean isEnabled() {
        return contactArchived;
    }
}
