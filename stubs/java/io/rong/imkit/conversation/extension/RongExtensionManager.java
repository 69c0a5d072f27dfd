package io.rong.imkit.conversation.extension;

/**
 * Stand-in for RongCloud IMKit's RongExtensionManager: keeps the extension config the
 * conversation screen asks for its plugins (the default config until one is set).
 */
public class RongExtensionManager {

    private static final RongExtensionManager instance = new RongExtensionManager();

    private DefaultExtensionConfig extensionConfig = new DefaultExtensionConfig();

    public static RongExtensionManager getInstance() {
        return instance;
    }

    public void setExtensionConfig(DefaultExtensionConfig config) {
        extensionConfig = config;
    }

    public DefaultExtensionConfig getExtensionConfig() {
        return extensionConfig;
    }
}
