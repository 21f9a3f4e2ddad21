package dw.fcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Started by StartActivity on each create: hands the current Firebase token to DeviceId, which
 * stores it and sends it to the backend. Until Firebase has a token there is nothing to hand over.
 */
public class TokenRefresh extends IntentService {

    public TokenRefresh() {
        super("TokenRefresh");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String deviceId = FirebaseInstanceId.getInstance().getToken();
        if (deviceId != null) {
            Intent deviceIdIntent = new Intent(this, DeviceId.class);
            deviceIdIntent.putExtra("deviceid", deviceId);
            startService(deviceIdIntent);
        }
    }
}
