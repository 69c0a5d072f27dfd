package io.rong.imkit.conversation.extension.component.plugin;

/**
 * Stand-in for RongCloud IMKit's ImagePlugin: the picture plugin, one of the default plugins.
 */
public class ImagePlugin implements IPluginModule {

    @Override
    public String getTitle() {
        return "图片";
    }
}
