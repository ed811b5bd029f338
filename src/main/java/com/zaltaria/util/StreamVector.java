package com.zaltaria.util;

import java.util.Vector;

/** An ordered list of StreamTable values: strings, tables and other vectors. */
public class StreamVector extends Vector<Object> {
}
