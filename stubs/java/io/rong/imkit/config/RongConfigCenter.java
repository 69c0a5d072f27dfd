package io.rong.imkit.config;

/**
 * Stand-in for RongCloud IMKit's RongConfigCenter: holds the conversation screen's settings.
 */
public class RongConfigCenter {

    private static final ConversationConfig conversationConfig = new ConversationConfig();

    public static ConversationConfig conversationConfig() {
        return conversationConfig;
    }
}
