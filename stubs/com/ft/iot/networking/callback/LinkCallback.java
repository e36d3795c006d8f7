// Replacement for the speaker maker's provisioning SDK, which no registry serves.
package com.ft.iot.networking.callback;

public interface LinkCallback {
    void onLinkResult(int code);
}
