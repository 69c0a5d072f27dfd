/*
 * Beyond IMKit's routing, routeToConversationActivity also moves each target id to the front of a
 * static list that the list screen reads. That list lasts only as long as the process.
 */
package io.rong.imkit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.rong.imkit.conversation.RongConversationActivity;
import io.rong.imkit.conversationlist.RongConversationListActivity;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for RongCloud IMKit's RouteUtils: opens the conversation screens, which an app may
 * replace with its own subclasses. Conversations opened are remembered for the list screen.
 */
public class RouteUtils {

    public static final String TARGET_ID = "targetId";
    public static final String CONVERSATION_TYPE = "ConversationType";
    public static final String TITLE = "title";

    public enum RongActivityType {
        ConversationActivity,
        ConversationListActivity
    }

    private static final Map<RongActivityType, Class<? extends Activity>> activities = new HashMap<>();
    private static final List<String> targetIds = new ArrayList<>();

    public static void registerActivity(RongActivityType type, Class<? extends Activity> activity) {
        activities.put(type, activity);
    }

    public static void routeToConversationActivity(Context context, Conversation.ConversationType type, String targetId, boolean disableSystemEmoji) {
        Class<? extends Activity> activity = activities.get(RongActivityType.ConversationActivity);
        Intent intent = new Intent(context, activity != null ? activity : RongConversationActivity.class);
        intent.putExtra(CONVERSATION_TYPE, type.name());
        intent.putExtra(TARGET_ID, targetId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        targetIds.remove(targetId);
        targetIds.add(0, targetId);
        context.startActivity(intent);
    }

    public static void routeToConversationListActivity(Context context, String title) {
        Class<? extends Activity> activity = activities.get(RongActivityType.ConversationListActivity);
        Intent intent = new Intent(context, activity != null ? activity : RongConversationListActivity.class);
        intent.putExtra(TITLE, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开过的会话，最近的在前
     */
    public static List<String> getTargetIds() {
        return targetIds;
    }
}
