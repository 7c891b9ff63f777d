package jp.gartenia.android.rotationcontrol;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import jp.gartenia.android.rotationcontrolpro.WidgetService;

/**
 * The home-screen widget. Each update hands the drawing to WidgetService, which shows the on/off
 * image and wires the tap back to itself.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent intent = new Intent(context, WidgetService.class);
        // WidgetService posts its foreground notice on API 26+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
