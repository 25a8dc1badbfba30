/*
 * Collects raw classes from a reflected type into the builder given at construction. Classes and
 * parameterized types add their raw class directly. Type variables and wildcards hand their upper
 * bounds to visit, and generic arrays add the array class built from the component's raw type.
 */
package unnamed;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

public final class TypeCollector$RawTypesVisitor extends TypeVisitor {
    public final com.google.common.collect.q.Alpha builder;

    public TypeCollector$RawTypesVisitor(com.google.common.collect.q.Alpha builder) {
        super();
        this.builder = builder;
    }

    @Override
    public final void visitTypeVariable(TypeVariable<?> typeVariable) {
        visit(typeVariable.getBounds());
    }

    @Override
    public final void visitWildcardType(WildcardType wildcardType) {
        // Only upper bounds are passed on, so lower bounds such as X in "? super X" contribute
        // nothing.
        visit(wildcardType.getUpperBounds());
    }

    @Override
    public final void visitParameterizedType(ParameterizedType parameterizedType) {
        // Type arguments are not visited, so List<String> adds just List.
        this.builder.add((Class) parameterizedType.getRawType());
    }

    @Override
    public final void visitClass(Class<?> cls) {
        this.builder.add(cls);
    }

    /**
     * Builds a zero-length array only to obtain its class. If the component's raw type is String,
     * String[].class is added.
     */
    @Override
    public final void visitGenericArray(GenericArrayType genericArrayType) {
        Class rawType = TypeCollector.of(genericArrayType.getGenericComponentType()).getRawType();
        TypeUtil$Variant variant = TypeUtil.variant;
        // the raw type of a generic array is the array class of its component's raw type
        Class arrayClass = Array.newInstance(rawType, 0).getClass();
        this.builder.add(arrayClass);
    }
}
