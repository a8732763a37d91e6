package matrix.db;

import java.util.ArrayList;

/** Stand-in for the platform's list of objects with their select results. */
public class BusinessObjectWithSelectList extends ArrayList<BusinessObjectWithSelect> {
}
