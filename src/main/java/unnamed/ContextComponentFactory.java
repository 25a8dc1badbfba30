/*
 * Builds a ContextComponent from a context and two dependencies, pulling each one from its own
 * provider on every get call rather than once at construction; create and newInstance are static
 * entry points that build the factory and the component without a factory instance.
 */
package unnamed;

import android.content.Context;

public final class ContextComponentFactory implements Factory<ContextComponent> {

    public final Provider<Context> context;
    public final Provider<Dependency> firstDependency;
    public final Provider<Dependency> secondDependency;

    public ContextComponentFactory(
        Provider<Context> context,
        Provider<Dependency> firstDependency,
        Provider<Dependency> secondDependency) {
        this.context = context;
        this.firstDependency = firstDependency;
        this.secondDependency = secondDependency;
    }

    @Override
    public ContextComponent get() {
        // Arguments are fetched in constructor order, and swapping the two Dependency providers
        // would still compile but would wire them in reverse.
        return newInstance(
            context.get(),
            firstDependency.get(),
            secondDependency.get());
    }

    public static ContextComponentFactory create(
        Provider<Context> context,
        Provider<Dependency> firstDependency,
        Provider<Dependency> secondDependency) {
        return new ContextComponentFactory(context, firstDependency, secondDependency);
    }

    public static ContextComponent newInstance(Context context,
        Dependency firstDependency, Dependency secondDependency) {
        return new ContextComponent(context, firstDependency, secondDependency);
    }
}
