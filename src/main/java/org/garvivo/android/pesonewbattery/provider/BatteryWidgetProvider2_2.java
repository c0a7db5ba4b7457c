package org.garvivo.android.pesonewbattery.provider;

/**
 * The small battery widget: behaves as the big one; BatteryNotifier tells them apart by class.
 */
public class BatteryWidgetProvider2_2 extends BatteryWidgetProvider1_1 {
}
