/*
 * Checks that Util.imei returns the device id that the shadow TelephonyManager reports.
 */
package in.co.lanbefen.mobiledata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UtilTest extends BackendTest {

    @Test
    public void imeiIsTheDeviceIdOfTheTelephonyManager() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before the read, since reading the device id requires
        // READ_PHONE_STATE.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");

        assertEquals("356938035643809", new Util(app).imei());
    }
}
