// Stand-in for the Nokia UI API's DeviceControl, which no registry serves: vibration is handed on
// to the host device's vibrate, the one that MIDP's Display.vibrate calls.
package com.nokia.mid.ui;

import org.microemu.device.DeviceFactory;

public class DeviceControl{
	
	public static void startVibra(int freq, long duration){
		DeviceFactory.getDevice().vibrate((int)duration);
	}
	
	public static void stopVibra(){
		DeviceFactory.getDevice().vibrate(0);
	}
}
