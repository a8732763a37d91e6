package matrix.util;

import java.util.ArrayList;

/** Stand-in for the platform's list of strings. */
public class StringList extends ArrayList<String> {
}
