package com.sun.jini.collection;

import java.util.WeakHashMap;

/**
 * A table whose keys are held weakly: an entry goes away once nothing
 * else refers to its key. A worker hands one to every task it executes,
 * so tasks can keep what they compute for later tasks in the same JVM.
 */
public class WeakTable extends WeakHashMap {
}
