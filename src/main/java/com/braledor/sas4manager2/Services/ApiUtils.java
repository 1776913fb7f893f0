package com.braledor.sas4manager2.Services;

import android.content.Context;

import com.braledor.sas4manager2.Models.LicenceModel.CodeDataModel;
import com.braledor.sas4manager2.Models.LicenceModel.LicenceDataModel;
import com.braledor.sas4manager2.Models.LoginModels.AuthModel;

import java.util.HashMap;
import java.util.Map;

/** The app's shared state: the licence's server addresses, the token and the payload keys. */
public class ApiUtils {

    /** The vendor server (licence, invoices, inbox, ...): the vendor stand-in on this machine. */
    public static String HOST_URL = "http://127.0.0.1:8090/";

    /** The subscriber server's inner (LAN) and outer addresses, from the licence's code data. */
    public static String BASE_URL_IN;
    public static String BASE_URL_OUT;

    /** The subscriber server's token ("Bearer " + KEY). */
    public static String KEY;

    /** Passphrases of CryptoJV: SECRET for the subscriber server, DEC_2 for the vendor server. */
    public static String SECRET = "sas4manager2-subscriber-payload";
    public static String DEC_2 = "sas4manager2-vendor-payload";

    /** The licence the vendor server keeps this manager's invoices and messages under. */
    public static String RECIVER_PACKAGE;

    /** The currency shown after amounts. */
    public static String BASE_BOUND = "";

    public static CodeDataModel CODE_MODEL;
    public static AuthModel AUTH_MODEL;

    /** Keys of the next encrypted request; screens clear it before use. */
    public static Map<String, Object> PAYLOAD_MAP = new HashMap<>();

    /** The address chosen by the connection check: inner when it answered, else outer. */
    public static String GET_BASE_URL(Context context) {
        boolean inner = context.getSharedPreferences("connection", Context.MODE_PRIVATE).getBoolean("inner", false);
        return inner ? BASE_URL_IN : BASE_URL_OUT;
    }

    /** The licence's own data (id, most users), set when the vendor server grants it; null until then. */
    public static LicenceDataModel LICENCE_MODEL;

    /** The vendor's licence payment pages (a browser address; + "forgot-license"). */
    public static String PAY_URL = "http://127.0.0.1:8090/pay/";

    /** The licence server (automatic licence, logo): the vendor stand-in on this machine. */
    public static String BASE_LICENCE_URL = "http://127.0.0.1:8090/";

    /** The vendor's page where a manager gets a licence code (a browser address). */
    public static String REGISTER_CODE_URL = "http://127.0.0.1:8090/register/";
}
