// Stand-in for the library's clock interface (wall-clock time in milliseconds).
package timing;

public interface Clock {

    long getTime();
}
