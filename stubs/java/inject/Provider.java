// Stand-in for the dependency-injection provider interface that the library's factories implement.
package inject;

public interface Provider<T> {

    T get();
}
