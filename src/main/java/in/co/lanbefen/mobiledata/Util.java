/*
 * Reads the device ID from the telephony service through a held Context. getmainimei stores the ID
 * in imei_main, while imei returns it without storing it.
 */
package in.co.lanbefen.mobiledata;

import android.content.Context;
import android.telephony.TelephonyManager;

public class Util {


    Context context;
    String serialnum=null, device_imei,imei, imei_main;

    public Util(Context ctx) {
        context = ctx;
    }

    public void getmainimei()
    {
        // getDeviceId requires the READ_PHONE_STATE permission.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        imei_main = telephonyManager.getDeviceId();
    }
    public String imei() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }


}
