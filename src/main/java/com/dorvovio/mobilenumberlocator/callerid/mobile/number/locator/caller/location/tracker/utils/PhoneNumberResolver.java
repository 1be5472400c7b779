/*
 * Turns a phone number into a ContactEntry whose number field carries a carrier or label string
 * and whose name field carries a place, using the msccodes, stdcode and isdcode tables of
 * StateCodeDatabase. resolve first normalizes the number and decides whether it is Indian or
 * international. It then tries mobile series and then STD area codes for Indian numbers, or US
 * series and ISD country codes for international ones. Where several prefix lengths match, the
 * longest one wins because it is read last. A null or too-short number, and any exception, end
 * with Unknown in both fields.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils;

import android.content.Context;
import android.database.Cursor;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.StateCodeDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.ContactEntry;

public class PhoneNumberResolver {

	public static ContactEntry resolve(String phone, Context context){

        ContactEntry contact = new ContactEntry();
        try {

            String callRegion = "India";
            String indiaPrefix = "+91";

            StateCodeDatabase dbHelper = new StateCodeDatabase(context);

            // Opens the database for writing if the helper has not already done so; every query
            // below uses it.
            if (!dbHelper.isOpened()) {
                dbHelper.getWritableDb();
            }

            if (phone != null) {
                // Removes a +91 prefix so the rest starts at the series; for example,
                // +919812345678 becomes 9812345678 and stays Indian.
                if (phone.startsWith(indiaPrefix)) {
                    phone = phone.substring(3);
                    callRegion = "India";
                } else if (phone.startsWith("+") || phone.startsWith("00")) {
                    phone = phone.trim().replaceFirst("^00", "+");
                    callRegion = "other";
                } else {
                    callRegion = "India";
                    // Local numbers lose their leading zeros, while the lookahead keeps a lone 0.
                    // So 09812345678 becomes 9812345678, and 0 stays 0.
                    phone = phone.trim().replaceFirst("^0+(?!$)", "");
                }
            }

            // Indian numbers need more than four digits because the series is their first four.
            // Shorter ones fall through to the final Unknown branch.
            if (phone != null && callRegion.equals("India") && phone.length() > 4) {

                // Stripping zeros here can leave a series shorter than three characters. In that
                // case substring(0, 3) below throws, and the catch turns the result into Unknown.
                String series = phone.substring(0, 4).trim().replaceFirst("^0+(?!$)", "");

                // Numbers starting with 140 are matched on their first six digits in msccodes and
                // labelled TeleMark with the row's circle. A number of exactly five digits becomes
                // Unknown. A number of six or more digits with no matching row is returned with
                // neither field set.
                if (phone.startsWith("140")) {

                    if (phone.length() > 5) {
                        String telemarketerSeries = phone.substring(0, 6);

                        Cursor seriesCursor = dbHelper.queryWithArg("msccodes", "series = ? ", telemarketerSeries);

                        if (seriesCursor != null && seriesCursor.moveToFirst()) {
                            String telecomcircle = seriesCursor.getString(seriesCursor.getColumnIndexOrThrow("telecomcircle"));
                            seriesCursor.getString(seriesCursor.getColumnIndexOrThrow("operators"));
                            seriesCursor.getString(seriesCursor.getColumnIndexOrThrow("gsmcdma"));

                            contact.setNumber("TeleMark");
                            contact.setName(telecomcircle);
                            seriesCursor.close();
                        }
                    } else {

                        contact.setNumber("Unknown");
                        contact.setName("Unknown");

                    }

                    return contact;

                }

                Cursor seriesCursor = dbHelper.queryWithArg("msccodes", "series = ? ", series);

                // All three area-code cursors are opened before knowing whether the mobile series
                // matched, and all of them are closed near the end.
                Cursor twoDigitStdCursor = dbHelper.queryWithArg("stdcode", "code = ? ", series.substring(0, 2));
                Cursor threeDigitStdCursor = dbHelper.queryWithArg("stdcode", "code = ? ", series.substring(0, 3));
                Cursor fourDigitStdCursor = dbHelper.queryWithArg("stdcode", "code = ? ", series);

                char operatorDigit = '0';

                if (seriesCursor != null && seriesCursor.moveToFirst()) {
                    String telecomcircle = seriesCursor.getString(seriesCursor.getColumnIndexOrThrow("telecomcircle"));
                    String operators = seriesCursor.getString(seriesCursor.getColumnIndexOrThrow("operators"));
                    seriesCursor.getString(seriesCursor.getColumnIndexOrThrow("gsmcdma"));

                    // several series rows match the first four digits, narrow down with five
                    if (seriesCursor.getCount() > 1 && phone != null && phone.length() > 4) {

                        // The re-query replaces seriesCursor. If the five-digit series has no row,
                        // the circle and operator from the four-digit row are kept.
                        seriesCursor = dbHelper.queryWithArg("msccodes", "series = ? ", phone.substring(0, 5));

                        if (seriesCursor != null && seriesCursor.moveToFirst()) {
                            telecomcircle = seriesCursor.getString(seriesCursor.getColumnIndexOrThrow("telecomcircle"));
                            operators = seriesCursor.getString(seriesCursor.getColumnIndexOrThrow("operators"));
                            seriesCursor.getString(seriesCursor.getColumnIndexOrThrow("gsmcdma"));
                        }
                    }

                    contact.setNumber(operators);
                    contact.setName(telecomcircle);

                } else {
                    String strMobileCallerCity = null;
                    String strMobileCallerState = null;

                    // The 2-, 3- and 4-digit area-code checks run in that order, and each one
                    // overwrites city, state and operatorDigit, so the longest matching code wins.
                    // operatorDigit is the digit just after the matched code. For 2212345678 with
                    // only 22 in stdcode, charAt(2) is 1 and the carrier is Bharti Airtel; if 221
                    // also matched, charAt(3) is 2 and the carrier becomes BSNL or MTNL.
                    if (twoDigitStdCursor != null && twoDigitStdCursor.moveToFirst()) {

                        String city = twoDigitStdCursor.getString(twoDigitStdCursor.getColumnIndexOrThrow("city"));

                        operatorDigit = phone.charAt(2);

                        twoDigitStdCursor.getString(twoDigitStdCursor.getColumnIndexOrThrow("district"));
                        strMobileCallerState = twoDigitStdCursor.getString(twoDigitStdCursor.getColumnIndexOrThrow("state"));

                        strMobileCallerCity = city;

                    }

                    if (threeDigitStdCursor != null && threeDigitStdCursor.moveToFirst()) {

                        String city = threeDigitStdCursor.getString(threeDigitStdCursor.getColumnIndexOrThrow("city"));

                        operatorDigit = phone.charAt(3);

                        threeDigitStdCursor.getString(threeDigitStdCursor.getColumnIndexOrThrow("district"));
                        strMobileCallerState = threeDigitStdCursor.getString(threeDigitStdCursor.getColumnIndexOrThrow("state"));

                        strMobileCallerCity = city;

                    }

                    if (fourDigitStdCursor != null && fourDigitStdCursor.moveToFirst()) {

                        String city = fourDigitStdCursor.getString(fourDigitStdCursor.getColumnIndexOrThrow("city"));

                        operatorDigit = phone.charAt(4);

                        fourDigitStdCursor.getString(fourDigitStdCursor.getColumnIndexOrThrow("district"));
                        strMobileCallerState = fourDigitStdCursor.getString(fourDigitStdCursor.getColumnIndexOrThrow("state"));

                        strMobileCallerCity = city;
                    }

                    // A non-null city means some area code matched, so operatorDigit was read from
                    // the number rather than left at its 0 default.
                    if(strMobileCallerCity != null) {

                        contact.setNumber(getCarrierName(operatorDigit));
                        contact.setName(strMobileCallerCity + ", " + strMobileCallerState);

                    }else{

                        contact.setNumber("Unknown");
                        contact.setName("Unknown");

                    }
                }

                if(seriesCursor != null)
                seriesCursor.close();

                if(twoDigitStdCursor != null)
                twoDigitStdCursor.close();

                if(threeDigitStdCursor != null)
                threeDigitStdCursor.close();

                if(fourDigitStdCursor != null)
                fourDigitStdCursor.close();

                return contact;

            }else if(phone != null && phone.length() > 5){// if we have to search for international numbers

                // Only international numbers longer than five characters get here, because Indian
                // numbers of that length have already returned above.
                if(callRegion.endsWith("other")){

                    // Skips the leading + and takes the next four digits; for example, +4420712345
                    // gives 4420.
                    String first4Digits = phone.substring(1, 5);

                    // A leading 1 is treated as a US number. The three digits after +1 are looked
                    // up as a series in msccodes and shown as the row's circle followed by USA;
                    // for example, +12125551234 queries 212. With no matching row, the entry is
                    // returned with neither field set.
                    if(first4Digits.startsWith("1")) {
                        first4Digits = phone.substring(2, 5);

                        Cursor seriesCursor = dbHelper.queryWithArg("msccodes", "series = ? ", first4Digits);

                        if (seriesCursor != null && seriesCursor.moveToFirst()) {
                            String telecomcircle = seriesCursor.getString(seriesCursor.getColumnIndexOrThrow("telecomcircle"));
                            seriesCursor.getString(seriesCursor.getColumnIndexOrThrow("operators"));

                            contact.setNumber("World");
                            contact.setName(telecomcircle + ", USA");
                        }

                        if(seriesCursor != null)
                            seriesCursor.close();

                        return contact;

                    }else{
                        String strMobileCallerCity = null;
                        String strMobileCallerState = null;

                        // Country codes are tried at lengths 2, 3 and 4 in that order, each match
                        // overwriting the previous one, so the longest matching code decides the
                        // capital and country. For 4420 the lookups are 44, then 442, then 4420.
                        Cursor twoDigitIsdCursor = dbHelper.queryWithArg("isdcode", "isdcode = ? ", first4Digits.substring(0,2));
                        Cursor threeDigitIsdCursor = dbHelper.queryWithArg("isdcode", "isdcode = ? ", first4Digits.substring(0,3));
                        Cursor fourDigitIsdCursor = dbHelper.queryWithArg("isdcode", "isdcode = ? ", first4Digits);

                        if(twoDigitIsdCursor != null && twoDigitIsdCursor.moveToFirst()){
                            String country = twoDigitIsdCursor.getString(twoDigitIsdCursor.getColumnIndexOrThrow("country"));
                            String capital = twoDigitIsdCursor.getString(twoDigitIsdCursor.getColumnIndexOrThrow("capital"));

                            strMobileCallerState = country;
                            strMobileCallerCity = capital;
                        }

                        if(threeDigitIsdCursor != null && threeDigitIsdCursor.moveToFirst()){
                            String country = threeDigitIsdCursor.getString(threeDigitIsdCursor.getColumnIndexOrThrow("country"));
                            String capital = threeDigitIsdCursor.getString(threeDigitIsdCursor.getColumnIndexOrThrow("capital"));

                            strMobileCallerState = country;
                            strMobileCallerCity = capital;
                        }

                        if(fourDigitIsdCursor != null && fourDigitIsdCursor.moveToFirst()){
                            String country = fourDigitIsdCursor.getString(fourDigitIsdCursor.getColumnIndexOrThrow("country"));
                            String capital = fourDigitIsdCursor.getString(fourDigitIsdCursor.getColumnIndexOrThrow("capital"));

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

                        if(twoDigitIsdCursor != null)
                        twoDigitIsdCursor.close();

                        if(threeDigitIsdCursor != null)
                        threeDigitIsdCursor.close();

                        if(fourDigitIsdCursor != null)
                        fourDigitIsdCursor.close();

                        return contact;
                    }
                }

            }else{

                // Null numbers end here, along with Indian numbers of four or fewer digits and
                // international numbers of five or fewer characters.
                contact.setNumber("Unknown");
                contact.setName("Unknown");

                return contact;

            }

        }catch(Exception e){

            // Any failure, such as a too-short series or a missing column from
            // getColumnIndexOrThrow, resets both fields to Unknown instead of propagating.
            if(AppUtils.debugEnabled)
            e.printStackTrace();

            contact.setNumber("Unknown");
            contact.setName("Unknown");

        }

        return contact;
	}

    /**
     * Maps the digit that follows an area code to a carrier name. Both 1 and 4 give Bharti Airtel,
     * and any digit without a case, including 0, 5, 7, 8 and 9, gives Unknown.
     */
    private static String getCarrierName( char digit){
        switch(digit){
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
