/*
 * Holds a contact's fields in a string-keyed map and offers chained setters that return the same
 * object. The plain setters always overwrite. The IfEmpty variants ignore null or empty input and
 * only fill a key that is missing or mapped to null. Getters cast the stored value to String, so a
 * non-String placed under name, city, email or phone through the map constructor or getValues
 * throws ClassCastException when read.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model;

import java.util.HashMap;
import java.util.Map;

public class ContactProfile {
    private HashMap<String, Object> values = new HashMap<>();

    public ContactProfile() {
    }

    /**
     * Copies the given entries into this profile's own map, so later changes to the argument map
     * do not affect it; a null map leaves the profile empty.
     */
    public ContactProfile(Map<String, Object> values) {
        this();
        if (values != null) {
            this.values.putAll(values);
        }
    }

    /**
     * Returns the backing map itself, so changes made through it alter this profile directly.
     */
    public Map<String, Object> getValues() {
        return values;
    }

    public String getName() {
        return (String) values.get("name");
    }

    public String getCity() {
        return (String) values.get("city");
    }

    public String getEmail() {
        return (String) values.get("email");
    }

    public String getPhone() {
        return (String) values.get("phone");
    }

    public ContactProfile setName(String name) {
        values.put("name", name);
        return this;
    }

    /**
     * Example: with {"name": null}, setNameIfEmpty("abc") stores "abc" because the existing value
     * is null. With {"name": "x"} the profile is returned unchanged, and an argument of "" never
     * writes.
     */
    public ContactProfile setNameIfEmpty(String name) {
        if (name == null || name.isEmpty()) {
            return this;
        } else {
            if (values.containsKey("name") && values.get("name") != null) {
                return this;
            } else {
                return setName(name);
            }
        }
    }

    public ContactProfile setEmail(String email) {
        values.put("email", email);
        return this;
    }

    public ContactProfile setEmailIfEmpty(String email) {
        if (email == null || email.isEmpty()) {
            return this;
        } else {
            if (values.containsKey("email") && values.get("email") != null) {
                return this;
            } else {
                return setEmail(email);
            }
        }
    }

    /**
     * Stored as a boxed Long, which no getter here reads back.
     */
    public ContactProfile setJoinDate(long joinDate) {
        values.put("joinDate", joinDate);
        return this;
    }

    public ContactProfile setCity(String city) {
        values.put("city", city);
        return this;
    }

    public ContactProfile setPhone(String phone) {
        values.put("phone", phone);
        return this;
    }

    public ContactProfile setPhoneIfEmpty(String phone) {
        if (phone == null || phone.isEmpty()) {
            return this;
        } else {
            if (values.containsKey("phone") && values.get("phone") != null) {
                return this;
            } else {
                return setPhone(phone);
            }
        }
    }

    /**
     * Checks keys only, so a name or phone mapped to null still counts as present.
     */
    public boolean hasNameAndPhone() {
        return values.containsKey("name") && values.containsKey("phone");
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }
}
