/*
 * Sorted-set wrapper in which subclasses supply the backing set through getSortedSetDelegate.
 * Every method calls that getter afresh instead of caching it, so changing what it returns
 * redirects all later calls. The inherited generic delegate, collection and set views all hand
 * back that same sorted set.
 */
package unnamed;

import java.util.Collection;
import java.util.Comparator;
import java.util.Set;
import java.util.SortedSet;

// Forwards every SortedSet call to the sorted set delegate.
public abstract class DelegatingSortedSet<E> extends DelegatingSet<E> implements SortedSet<E> {
    /**
     * Called on every forwarded operation, so a null result makes each method throw
     * NullPointerException.
     */
    public abstract SortedSet<E> getSortedSetDelegate();

    @Override
    public Collection asCollection() {
        return getSortedSetDelegate();
    }

    @Override
    public Comparator<? super E> comparator() {
        return getSortedSetDelegate().comparator();
    }

    @Override
    public Object delegate() {
        return getSortedSetDelegate();
    }

    @Override
    public E first() {
        return getSortedSetDelegate().first();
    }

    @Override
    public SortedSet<E> headSet(E toElement) {
        // Views from headSet, subSet and tailSet come straight from the delegate without wrapping,
        // so writes through them reach the backing set.
        return getSortedSetDelegate().headSet(toElement);
    }

    @Override
    public E last() {
        return getSortedSetDelegate().last();
    }

    @Override
    public SortedSet<E> subSet(E fromElement, E toElement) {
        return getSortedSetDelegate().subSet(fromElement, toElement);
    }

    @Override
    public SortedSet<E> tailSet(E fromElement) {
        return getSortedSetDelegate().tailSet(fromElement);
    }

    @Override
    public Set asSet() {
        return getSortedSetDelegate();
    }
}
