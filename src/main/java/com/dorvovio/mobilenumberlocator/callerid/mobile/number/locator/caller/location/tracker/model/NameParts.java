/*
 * Holds the separate parts of a person's name (prefix, given, middle and surname, suffix and
 * nickname) together with an organization. Each part is an independent nullable string, and
 * nothing here joins them into one display name or checks them.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model;

public class NameParts {
    private String prefix;
    private String suffix;
    private String givenName;
    private String organization;
    /**
     * No order between the parts is enforced, so code that builds a full name chooses the order
     * and must skip the null parts.
     */
    private String middleName;
    private String nickname;
    private String surname;

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }
}
