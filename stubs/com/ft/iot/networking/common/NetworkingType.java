// Replacement for the speaker maker's provisioning SDK, which no registry serves.
package com.ft.iot.networking.common;

public enum NetworkingType {
    AIRKISS, AP
}
