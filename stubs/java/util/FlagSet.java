package util;

// Stand-in for the media library's set of event flags.
public class FlagSet {
}
