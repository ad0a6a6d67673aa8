// Stand-in for the library's upload policy type, which the uploader is built with.
package policy;

public interface Policy {
}
