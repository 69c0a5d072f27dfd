package io.rong.imkit.feature.destruct;

import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;

/**
 * Stand-in for RongCloud IMKit's DestructPlugin: the burn-after-reading plugin, not a default one.
 */
public class DestructPlugin implements IPluginModule {

    @Override
    public String getTitle() {
        return "阅后即焚";
    }
}
