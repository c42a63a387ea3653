package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * Stand-in of the host platform's entry collection: the rows of one entry.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
