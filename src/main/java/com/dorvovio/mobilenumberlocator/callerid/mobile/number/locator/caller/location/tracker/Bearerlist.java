/*
 * Plain holder pairing a bearer string with a status string, filled either through the
 * two-argument constructor or through the setters.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker;

public class Bearerlist {

    private String bearer;
    private String status;

    /**
     * Takes the status first and the bearer second, the reverse of the field order.
     */
    public Bearerlist(String status, String bearer){
        this.bearer = bearer;
        this.status = status;
    }

    public Bearerlist(){

    }

    public String getBearer(){
        return bearer;
    }

    public void setBearer(String bearer){
        this.bearer = bearer;
    }

    public String getStatus(){
        return status;
    }

    public void setStatus(String status){
        this.status = status;
    }

}
