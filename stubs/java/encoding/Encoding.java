// Stand-in for the library's payload encoding: the name stored in the events table's payload_encoding column.
package encoding;

public final class Encoding {

    public final String name;

    public Encoding(String name) {
        this.name = name;
    }
}
