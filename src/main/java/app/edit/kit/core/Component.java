/*
 * One abstract hook, refresh, for slow item work that EditView gathers after each draw and runs
 * with the application context.
 */
package app.edit.kit.core;

import android.content.Context;

/**
 * Work that an item hands to the view through getChildren(); the view runs refresh off the main
 * thread and then redraws.
 */
public abstract class Component {
    public abstract void refresh(Context context);
}
