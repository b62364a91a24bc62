/*
 * Multimap on OpenHashMap whose values are CopyOnWriteSet instances, with compute returning a
 * fresh empty set for any key. deepClone clones the map, then swaps each non-null value for a new
 * set built from the old one.
 */
package org.greenrobot.apache.felix.resolver.util;

import org.apache.felix.resolver.util.CopyOnWriteSet;
import org.apache.felix.resolver.util.OpenHashMap;

public class OpenHashMapSet<K, V> extends OpenHashMap<K, CopyOnWriteSet<V>>
{
    public OpenHashMapSet()
    {
        super();
    }

    public OpenHashMapSet(int capacity)
    {
        super(capacity);
    }

    @SuppressWarnings("unchecked")
    public OpenHashMapSet<K, V> deepClone()
    {
        OpenHashMapSet<K, V> copy = (OpenHashMapSet<K, V>) super.clone();

        Object[] vals = copy.value;
        // Walks the value slots from last to first; empty slots hold null and are skipped.
        for (int i = vals.length; i-- > 0;)
        {
            if (vals[i] != null)
            {
                // Because a new set is placed here, the copy never holds the original's set
                // objects.
                vals[i] = new CopyOnWriteSet<V>((CopyOnWriteSet<V>) vals[i]);
            }
        }

        return copy;
    }

    @Override
    protected CopyOnWriteSet<V> compute(K k)
    {
        return new CopyOnWriteSet<V>();
    }
}
