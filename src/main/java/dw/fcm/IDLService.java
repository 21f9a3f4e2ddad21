/*
 * Runs when Firebase issues a new instance token and hands that token to DeviceId in the deviceid
 * extra for storage and registration.
 */
package dw.fcm;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class IDLService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String deviceId = FirebaseInstanceId.getInstance().getToken();
        Intent intent = new Intent( this, DeviceId.class );
        intent.putExtra( "deviceid", deviceId );
        this.startService( intent);
    }
}
