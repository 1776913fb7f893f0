package com.braledor.sas4manager2.ExtraServices;

/** The number in a text such as "1,500.50 EGP": its digits, sign and decimal point. */
public class GetOnlyNumbers {

    public static String GET(String text) {
        if (text == null) return "0";
        String number = text.replaceAll("[^0-9.\\-]", "");
        return number.isEmpty() ? "0" : number;
    }
}
