// Framework stand-in (see README).
package org.braledex.services.context;

public class Context {
    private final Context parent;

    protected Context(Context parent) {
        this.parent = parent;
    }

    public <T extends Context> T asContext(Class<T> type) {
        for (Context context = this; context != null; context = context.parent) {
            if (type.isInstance(context)) {
                return type.cast(context);
            }
        }
        throw new IllegalArgumentException("No context of type " + type.getName());
    }
}
