/*
 * Multimap on OpenHashMap whose values are CopyOnWriteList instances, with compute returning a
 * fresh empty list for any key. deepClone clones the map, then swaps each non-null value for a new
 * list built from the old one.
 */
package org.greenrobot.apache.felix.resolver.util;

import org.apache.felix.resolver.util.CopyOnWriteList;
import org.apache.felix.resolver.util.OpenHashMap;

public class OpenHashMapList<K, V> extends OpenHashMap<K, CopyOnWriteList<V>>
{
    public OpenHashMapList()
    {
        super();
    }

    public OpenHashMapList(int capacity)
    {
        super(capacity);
    }

    @SuppressWarnings("unchecked")
    public OpenHashMapList<K, V> deepClone()
    {
        OpenHashMapList<K, V> copy = (OpenHashMapList<K, V>) super.clone();

        Object[] vals = copy.value;
        // Walks the value slots from last to first; empty slots hold null and are skipped.
        for (int i = vals.length; i-- > 0;)
        {
            if (vals[i] != null)
            {
                // Because a new list is placed here, the copy never holds the original's list
                // objects.
                vals[i] = new CopyOnWriteList<V>((CopyOnWriteList<V>) vals[i]);
            }
        }

        return copy;
    }

    @Override
    protected CopyOnWriteList<V> compute(K k)
    {
        return new CopyOnWriteList<V>();
    }
}
