package io.rong.imkit.conversation.extension.component.plugin;

/**
 * Stand-in for RongCloud IMKit's IPluginModule: a plugin of the conversation screen's input area,
 * shown there by its title.
 */
public interface IPluginModule {

    String getTitle();
}
