package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils;

import android.content.Context;
import android.database.Cursor;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.StateCodeDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.ContactEntry;

public class PhoneNumberResolver {

	public static ContactEntry resolve(String phone, Context context){

        ContactEntry contact = new ContactEntry();
        try {

            String addrss = "India";
            String CountryNumIndic = "+91";

            StateCodeDatabase dbHelper = new StateCodeDatabase(context);

            if (!dbHelper.isOpened()) {
                dbHelper.getWritableDb();
            }

            if (phone != null) {
                if (phone.startsWith(CountryNumIndic)) {
                    phone = phone.substring(3);
                    addrss = "India";
                } else if (phone.startsWith("+") || phone.startsWith("00")) {
                    phone = phone.trim().replaceFirst("^00", "+");
                    addrss = "other";
                } else {
                    addrss = "India";
                    phone = phone.trim().replaceFirst("^0+(?!$)", "");
                }
            }

            if (phone != null && addrss.equals("India") && phone.length() > 4) {

                String DigitsTo4 = phone.substring(0, 4).trim().replaceFirst("^0+(?!$)", "");

                if (phone.startsWith("140")) {

                    if (phone.length() > 5) {
                        String DigitsTo5 = phone.substring(0, 6);

                        String dSql = "series = ? ";
                        Cursor query = dbHelper.queryWithArg("msccodes", dSql, DigitsTo5);

                        if (query != null && query.moveToFirst()) {
                            String telecomcircle = query.getString(query.getColumnIndexOrThrow("telecomcircle"));
                            query.getString(query.getColumnIndexOrThrow("operators"));
                            query.getString(query.getColumnIndexOrThrow("gsmcdma"));

                            contact.setNumber("TeleMark");
                            contact.setName(telecomcircle);
                            query.close();
                        }
                    } else {

                        contact.setNumber("Unknown");
                        contact.setName("Unknown");

                    }

                    return contact;

                }

                String dSql = "series = ? ";
                Cursor query = dbHelper.queryWithArg("msccodes", dSql, DigitsTo4);

                String stdSql = "code = ? ";
                Cursor stdQuery2 = dbHelper.queryWithArg("stdcode", stdSql, DigitsTo4.substring(0, 2));
                String stdSql2 = "code = ? ";
                Cursor stdQuery2a = dbHelper.queryWithArg("stdcode", stdSql2, DigitsTo4.substring(0, 3));
                String stdSql2a = "code = ? ";
                Cursor stdQuery2b = dbHelper.queryWithArg("stdcode", stdSql2a, DigitsTo4);

                char v = '0';

                if (query != null && query.moveToFirst()) {
                    String telecomcircle = query.getString(query.getColumnIndexOrThrow("telecomcircle"));
                    String operators = query.getString(query.getColumnIndexOrThrow("operators"));
                    query.getString(query.getColumnIndexOrThrow("gsmcdma"));

                    // several series rows match the first four digits, narrow down with five
                    if (query.getCount() > 1 && phone != null && phone.length() > 4) {

                        dSql = "series = ? ";
                        query = dbHelper.queryWithArg("msccodes", dSql, phone.substring(0, 5));

                        if (query != null && query.moveToFirst()) {
                            telecomcircle = query.getString(query.getColumnIndexOrThrow("telecomcircle"));
                            operators = query.getString(query.getColumnIndexOrThrow("operators"));
                            query.getString(query.getColumnIndexOrThrow("gsmcdma"));
                        }
                    }

                    contact.setNumber(operators);
                    contact.setName(telecomcircle);

                } else {
                    String strMobileCallerCity = null;
                    String strMobileCallerState = null;

                    if (stdQuery2 != null && stdQuery2.moveToFirst()) {

                        String city = stdQuery2.getString(stdQuery2.getColumnIndexOrThrow("city"));

                        v = phone.charAt(2);

                        stdQuery2.getString(stdQuery2.getColumnIndexOrThrow("district"));
                        strMobileCallerState = stdQuery2.getString(stdQuery2.getColumnIndexOrThrow("state"));

                        strMobileCallerCity = city;

                    }

                    if (stdQuery2a != null && stdQuery2a.moveToFirst()) {

                        String city = stdQuery2a.getString(stdQuery2a.getColumnIndexOrThrow("city"));

                        v = phone.charAt(3);

                        stdQuery2a.getString(stdQuery2a.getColumnIndexOrThrow("district"));
                        strMobileCallerState = stdQuery2a.getString(stdQuery2a.getColumnIndexOrThrow("state"));

                        strMobileCallerCity = city;

                    }

                    if (stdQuery2b != null && stdQuery2b.moveToFirst()) {

                        String city = stdQuery2b.getString(stdQuery2b.getColumnIndexOrThrow("city"));

                        v = phone.charAt(4);

                        stdQuery2b.getString(stdQuery2b.getColumnIndexOrThrow("district"));
                        strMobileCallerState = stdQuery2b.getString(stdQuery2b.getColumnIndexOrThrow("state"));

                        strMobileCallerCity = city;
                    }

                    if(strMobileCallerCity != null) {

                        contact.setNumber(getCarrierName(v));
                        contact.setName(strMobileCallerCity + ", " + strMobileCallerState);

                    }else{

                        contact.setNumber("Unknown");
                        contact.setName("Unknown");

                    }
                }

                if(query != null)
                query.close();

                if(stdQuery2 != null)
                stdQuery2.close();

                if(stdQuery2a != null)
                stdQuery2a.close();

                if(stdQuery2b != null)
                stdQuery2b.close();

                return contact;

            }else if(phone != null && phone.length() > 5){// if we have to search for international numbers

                if(addrss.endsWith("other")){

                    String DigitsTo4 = phone.substring(1, 5);

                    if(DigitsTo4.startsWith("1")) {
                        DigitsTo4 = phone.substring(2, 5);

                        String dSql = "series = ? ";
                        Cursor query = dbHelper.queryWithArg("msccodes", dSql, DigitsTo4);

                        if (query != null && query.moveToFirst()) {
                            String telecomcircle = query.getString(query.getColumnIndexOrThrow("telecomcircle"));
                            query.getString(query.getColumnIndexOrThrow("operators"));

                            contact.setNumber("World");
                            contact.setName(telecomcircle + ", USA");
                        }

                        if(query != null)
                            query.close();

                        return contact;

                    }else{
                        String strMobileCallerCity = null;
                        String strMobileCallerState = null;

                        String isdSql = "isdcode = ? ";
                        Cursor isdQuery1 = dbHelper.queryWithArg("isdcode", isdSql, DigitsTo4.substring(0,2));
                        String isdSql2 = "isdcode = ? ";
                        Cursor isdQuery2a = dbHelper.queryWithArg("isdcode", isdSql2, DigitsTo4.substring(0,3));
                        String isdSql2a = "isdcode = ? ";
                        Cursor isdQuery2b = dbHelper.queryWithArg("isdcode", isdSql2a, DigitsTo4);

                        if(isdQuery1 != null && isdQuery1.moveToFirst()){
                            String country = isdQuery1.getString(isdQuery1.getColumnIndexOrThrow("country"));
                            String capital = isdQuery1.getString(isdQuery1.getColumnIndexOrThrow("capital"));

                            strMobileCallerState = country;
                            strMobileCallerCity = capital;
                        }

                        if(isdQuery2a != null && isdQuery2a.moveToFirst()){
                            String country = isdQuery2a.getString(isdQuery2a.getColumnIndexOrThrow("country"));
                            String capital = isdQuery2a.getString(isdQuery2a.getColumnIndexOrThrow("capital"));

                            strMobileCallerState = country;
                            strMobileCallerCity = capital;
                        }

                        if(isdQuery2b != null && isdQuery2b.moveToFirst()){
                            String country = isdQuery2b.getString(isdQuery2b.getColumnIndexOrThrow("country"));
                            String capital = isdQuery2b.getString(isdQuery2b.getColumnIndexOrThrow("capital"));

                            strMobileCallerState = country;
                            strMobileCallerCity = capital;
                        }

                        if(strMobileCallerState != null) {

                            contact.setNumber("World");
                            contact.setName(strMobileCallerCity + ", " + strMobileCallerState);

                        }else{

                            contact.setNumber("Unknown");
                            contact.setName("Unknown");

                        }

                        if(isdQuery1 != null)
                        isdQuery1.close();

                        if(isdQuery2a != null)
                        isdQuery2a.close();

                        if(isdQuery2b != null)
                        isdQuery2b.close();

                        return contact;
                    }
                }

            }else{

                contact.setNumber("Unknown");
                contact.setName("Unknown");

                return contact;

            }

        }catch(Exception e){

            if(AppUtils.debugEnabled)
            e.printStackTrace();

            contact.setNumber("Unknown");
            contact.setName("Unknown");

        }

        return contact;
	}

    private static String getCarrierName( char c){
        switch(c){
            case '1' :
                return "Bharti Airtel";

            case '2' :
                return "BSNL or MTNL";

            case '3' :
                return "Reliance Communications";

            case '4' :
                return "Bharti Airtel";

            case '6' :
                return "Tata Indicom";

        }
        return "Unknown";
    }
}
