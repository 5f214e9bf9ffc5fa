/*
 * On boot completion, starts RadarService in the foreground only when the stored config JSON has
 * monitoring set to true.
 */
package com.zalberen.jack_radar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONObject;

/** 开机自启 - 配置里 monitoring 开着才拉起前台服务。 */
public final class BootReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Ignores any other broadcast delivered to this receiver.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) return;

        SharedPreferences sp = context.getSharedPreferences("jackradar", Context.MODE_PRIVATE);
        String raw = sp.getString("config", "");
        if (raw == null) raw = "";
        boolean monitoring;
        try {
            // A missing or malformed config counts as monitoring off.
            monitoring = new JSONObject(raw).optBoolean("monitoring", false);
        } catch (Exception e) {
            monitoring = false;
        }
        if (monitoring) {
            context.startForegroundService(new Intent(context, RadarService.class));
        }
    }
}
