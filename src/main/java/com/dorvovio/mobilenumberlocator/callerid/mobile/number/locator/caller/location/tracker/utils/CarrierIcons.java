/*
 * Maps carrier and label strings to drawable resource ids. getInstance lazily builds the single
 * instance, and its constructor fills the shared static IconMap. The static getIconResource reads
 * that map, so it finds icons only after getInstance has run at least once. Lookups are exact,
 * case-sensitive matches on the trimmed name, and every miss or failure gives -1.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;

import java.util.HashMap;
import java.util.Map;

public class CarrierIcons {

    private static CarrierIcons instance;
    private static IconMap iconMap;

    /**
     * Creating the instance also rebuilds the static iconMap, so the first call fills the map as a
     * side effect.
     */
    public static CarrierIcons getInstance(){

        if(instance == null){
            instance = new CarrierIcons();
        }
        return instance;
    }

    private CarrierIcons(){

        iconMap = new IconMap();
        registerOperators();
    }

    /**
     * Several names share one drawable, such as Airtel and Bharti Airtel, or Idea and Spice. Both
     * Unknown and unknown are registered because lookups are case-sensitive.
     */
    private void registerOperators(){

        iconMap.put("Airtel", R.drawable.airtel);
        iconMap.put("Bharti Airtel", R.drawable.airtel);
        iconMap.put("Aircel", R.drawable.aircel);
        iconMap.put("BSNL", R.drawable.bsnl);
        iconMap.put("Etisalat", R.drawable.estisat);
        iconMap.put("Idea", R.drawable.idea);
        iconMap.put("Spice", R.drawable.idea);
        iconMap.put("Loop Mobile", R.drawable.loopmobile);
        iconMap.put("Reliance", R.drawable.reliancecommunications);
        iconMap.put("STel", R.drawable.stel);
        iconMap.put("Uninor", R.drawable.uninor);
        iconMap.put("Telenor", R.drawable.telenor);
        iconMap.put("Videocon Telecom", R.drawable.videoconlogo);
        iconMap.put("Tata Docomo", R.drawable.tatadocomo);
        iconMap.put("Virgin Mobile", R.drawable.virginmobile);
        iconMap.put("Vodafone", R.drawable.vodafone);
        iconMap.put("Tata Indicom", R.drawable.tataindicom);
        iconMap.put("Ping Mobile", R.drawable.pingmobile);
        iconMap.put("T24 Mobile", R.drawable.tmobile);
        iconMap.put("MTS", R.drawable.mtsindia);
        iconMap.put("MTNL", R.drawable.mtnl);
        iconMap.put("Unknown", R.drawable.unknown);
        iconMap.put("unknown", R.drawable.unknown);
        iconMap.put("World", R.drawable.worldglobe);
        iconMap.put("Landline", R.drawable.phone_icon_land);
        iconMap.put("TeleMark", R.drawable.telecaller);
        iconMap.put("Jio", R.drawable.reliance_jio);
    }

    /**
     * The name is trimmed before lookup, so "  Jio " finds R.drawable.reliance_jio, while "jio"
     * returns -1. A null operator, or a map not yet built by getInstance, throws inside the try
     * and also returns -1.
     */
    public static int getIconResource(String operator){
        try {
            return iconMap.getResId(operator.trim());
        }catch(Exception e){
            return -1;
        }
    }

    public class IconMap {

        private final Map<String, Object> icons = new HashMap<>();

        public IconMap() {
        }

        /**
         * Returns the stored id only when the value is an Integer, which put always stores through
         * autoboxing; an absent key gives null and so -1.
         */
        public int getResId(String key) {

            Object obj = icons.get(key);
            if (obj instanceof Integer) {

                return (Integer)obj;
            }

            return -1;
        }

        public void put(String key, int resId) {
            this.icons.put(key, resId);
        }
    }
}
