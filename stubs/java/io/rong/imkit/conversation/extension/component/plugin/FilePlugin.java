package io.rong.imkit.conversation.extension.component.plugin;

/**
 * Stand-in for RongCloud IMKit's FilePlugin: the file plugin, one of the default plugins.
 */
public class FilePlugin implements IPluginModule {

    @Override
    public String getTitle() {
        return "文件";
    }
}
