// Stand-in for the library's statistics store.
package store;

public interface StatsStore {

    Object loadStats();
}
