// Stand-in for Flutter's io.flutter.plugin.common.PluginRegistry (v1 embedding): what a Registrar hands a plugin.
package io.flutter.plugin.common;

import android.content.Context;

public interface PluginRegistry {

    interface Registrar {
        BinaryMessenger messenger();

        Context context();
    }
}
