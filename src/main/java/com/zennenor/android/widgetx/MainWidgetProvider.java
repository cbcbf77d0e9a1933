package com.zennenor.android.widgetx;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The home-screen widget provider. The app sends it events (such as a change of orientation) as
 * broadcasts; each event has the provider update its widgets.
 */
public class MainWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "MainWidgetProvider";

    public static final String ACTION_WIDGET_EVENT = "com.zennenor.android.widgetx.WIDGET_EVENT";
    private static final String EXTRA_TYPE = "WIDGET_EVENT_TYPE";
    private static final String EXTRA_VALUE = "WIDGET_EVENT_VALUE";

    /** Something the app tells the widget, with a value that depends on the type. */
    public static class WidgetEvent {
        public enum Type {
            ChangeOrientation
        }

        public final Type type;
        public final int value;

        public WidgetEvent(Type type, int value) {
            this.type = type;
            this.value = value;
        }
    }

    public static void sendEvent(WidgetEvent event, Context context) {
        Intent intent = new Intent(context, MainWidgetProvider.class);
        intent.setAction(ACTION_WIDGET_EVENT);
        intent.putExtra(EXTRA_TYPE, event.type.name());
        intent.putExtra(EXTRA_VALUE, event.value);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_WIDGET_EVENT.equals(intent.getAction())) {
            WidgetEvent.Type type = WidgetEvent.Type.valueOf(intent.getStringExtra(EXTRA_TYPE));
            if (type == WidgetEvent.Type.ChangeOrientation) {
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                int[] ids = manager.getAppWidgetIds(new ComponentName(context, MainWidgetProvider.class));
                onUpdate(context, manager, ids);
            }
            return;
        }
        super.onReceive(context, intent);
    }
}
