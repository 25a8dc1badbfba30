/*
 * Compares two iterables element by element using a wrapped element equivalence, and hashes them
 * consistently with that comparison. doEquivalent walks both iterators in lockstep and requires
 * equal length. doHash folds each element's hash in iteration order, so equivalent sequences hash
 * alike.
 */
package unnamed;

import com.google.common.base.Equivalence;
import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Iterator;

public final class PairwiseEquivalence<E, T extends E> extends Equivalence implements Serializable {
    private static final long serialVersionUID = 1;
    public final Equivalence<E> equivalence;

    public PairwiseEquivalence(Equivalence<E> elementEquivalence) {
        this.equivalence = Preconditions.checkNotNull(elementEquivalence);
    }

    @Override
    public final boolean doEquivalent(Object iterable, Object iterable2) {
        Iterator<T> it = ((Iterable<T>) iterable).iterator();
        Iterator<T> it2 = ((Iterable<T>) iterable2).iterator();
        while (it.hasNext() && it2.hasNext()) {
            if (!this.equivalence.equivalent(it.next(), it2.next())) {
                return false;
            }
        }
        // Both iterators must be exhausted. For example, [a, b] against [a, b, c] survives the
        // loop but fails here, while two empty iterables are equivalent.
        return !it.hasNext() && !it2.hasNext();
    }

    @Override
    public final int doHash(Object iterable) {
        // Starts at 78721 and multiplies by 24943 before adding each element hash, letting int
        // overflow wrap. An empty iterable hashes to 78721, and order matters because earlier
        // hashes are scaled again for each later element.
        int i = 78721;
        for (T t : (Iterable<T>) iterable) {
            i = (i * 24943) + this.equivalence.hash(t);
        }
        return i;
    }

    /**
     * Two instances are equal when their wrapped equivalences are equal.
     */
    public boolean equals(Object obj) {
        if (obj instanceof PairwiseEquivalence) {
            return this.equivalence.equals(((PairwiseEquivalence) obj).equivalence);
        }
        return false;
    }

    public int hashCode() {
        return this.equivalence.hashCode() ^ 1185147655;
    }

    public String toString() {
        String valueOf = String.valueOf(this.equivalence);
        StringBuilder sb = new StringBuilder(valueOf.length() + 11);
        sb.append(valueOf);
        sb.append(".pairwise()");
        return sb.toString();
    }
}
