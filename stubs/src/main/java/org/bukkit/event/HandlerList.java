// Stand-in for the Paper API's HandlerList: unregisterAll removes a listener from every live handler list.
package org.bukkit.event;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class HandlerList {
    private static final Set<HandlerList> LISTS = Collections.newSetFromMap(new WeakHashMap<>());

    protected HandlerList() {
        synchronized (LISTS) {
            LISTS.add(this);
        }
    }

    protected abstract void unregister(Listener listener);

    public static void unregisterAll(Listener listener) {
        List<HandlerList> lists;
        synchronized (LISTS) {
            lists = List.copyOf(LISTS);
        }
        lists.forEach(list -> list.unregister(listener));
    }
}
