/*
 * Accepts a class only when it is an interface, so ordinary classes, arrays and primitives are
 * rejected.
 */
package unnamed;

import com.google.common.base.Predicate;

public final class TypeCollector$TypeFilter$InterfaceOnly implements Predicate<Class<?>> {
    public TypeCollector$TypeFilter$InterfaceOnly() {
    }

    @Override
    public boolean apply(Class<?> cls) {
        return cls.isInterface();
    }
}
