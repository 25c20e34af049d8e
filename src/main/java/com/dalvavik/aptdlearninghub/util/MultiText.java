package com.dalvavik.aptdlearninghub.util;

import android.content.Context;

/** Text helpers: a user's group label and string resources looked up by name. */
public class MultiText {

    public static String getStatus(int group) {
        switch (group) {
            case 1:
                return "Administrator";
            case 2:
                return "Trainer";
            case 3:
                return "Member";
            default:
                return "";
        }
    }

    public static String getString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
