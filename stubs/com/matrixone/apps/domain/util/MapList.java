package com.matrixone.apps.domain.util;

import java.util.ArrayList;
import java.util.Map;

/** Stand-in for the platform's list of select-to-value maps. */
public class MapList extends ArrayList<Map<String, String>> {
}
