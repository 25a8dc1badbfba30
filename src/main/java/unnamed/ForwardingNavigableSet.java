/*
 * Base for NavigableSet wrappers. Subclasses supply delegateNavigableSet(), and each navigation
 * method and each delegate accessor here forwards to or returns that set. Lookups, polls and views
 * therefore all act on the one backing set. The delegate is fetched again on every call, so a
 * subclass that returns a different set over time changes what later calls see.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.Set;
import java.util.SortedSet;

public abstract class ForwardingNavigableSet<E> extends ForwardingSet<E> implements NavigableSet<E> {
    /**
     * Every method here dereferences the result directly, so a null delegate makes each call throw
     * NullPointerException.
     */
    public abstract NavigableSet<E> delegateNavigableSet();

    @Override
    public E ceiling(E object) {
        return delegateNavigableSet().ceiling(object);
    }

    @Override
    public Iterator<E> descendingIterator() {
        return delegateNavigableSet().descendingIterator();
    }

    @Override
    public NavigableSet<E> descendingSet() {
        // Returns the delegate's own view rather than a copy, so changes made through the view
        // reach the backing set.
        return delegateNavigableSet().descendingSet();
    }

    @Override
    public E floor(E object) {
        return delegateNavigableSet().floor(object);
    }

    @Override
    public NavigableSet<E> headSet(E to, boolean inclusive) {
        return delegateNavigableSet().headSet(to, inclusive);
    }

    @Override
    public E higher(E object) {
        return delegateNavigableSet().higher(object);
    }

    @Override
    public E lower(E object) {
        return delegateNavigableSet().lower(object);
    }

    @Override
    public E pollFirst() {
        // Removes the element from the backing set itself. It returns null when that set is empty.
        return delegateNavigableSet().pollFirst();
    }

    @Override
    public E pollLast() {
        return delegateNavigableSet().pollLast();
    }

    @Override
    public NavigableSet<E> subSet(E from, boolean fromInclusive, E to, boolean toInclusive) {
        return delegateNavigableSet().subSet(from, fromInclusive, to, toInclusive);
    }

    @Override
    public NavigableSet<E> tailSet(E from, boolean inclusive) {
        return delegateNavigableSet().tailSet(from, inclusive);
    }

    /**
     * This accessor and the three below all return the same navigable delegate, so inherited code
     * sees one object whether it asks for a sorted set, set, collection or plain delegate.
     */
    @Override
    public SortedSet getSortedSetDelegate() {
        return delegateNavigableSet();
    }

    @Override
    public Set asSet() {
        return delegateNavigableSet();
    }

    @Override
    public Object delegate() {
        return delegateNavigableSet();
    }

    @Override
    public Collection asCollection() {
        return delegateNavigableSet();
    }
}
