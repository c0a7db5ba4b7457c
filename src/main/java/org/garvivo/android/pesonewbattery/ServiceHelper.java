package org.garvivo.android.pesonewbattery;

import android.app.Service;
import android.content.Context;

/**
 * Takes the battery notification away when the service ends.
 */
public class ServiceHelper {
    public static void release(Context context, Service service) {
        // Passing true also removes the foreground notification.
        service.stopForeground(true);
    }
}
