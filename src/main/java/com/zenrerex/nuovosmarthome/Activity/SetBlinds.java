/*
 * Only the device type changes; code entry, storage and navigation come from ScanDeviceActivity.
 */
package com.zenrerex.nuovosmarthome.Activity;

/**
 * Adds a blinds device the way ScanDeviceActivity adds a device, so AddRoomActivity posts it to
 * set_blinds and returns to BlindsActivity.
 */
public class SetBlinds extends ScanDeviceActivity {

    @Override
    protected String getDeviceType() {
        return "blind";
    }
}
