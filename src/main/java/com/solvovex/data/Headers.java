/*
 * A String-to-String map that iterates entries in insertion order.
 */
package com.solvovex.data;

import androidx.annotation.Keep;

import java.util.LinkedHashMap;

@Keep
public class Headers extends LinkedHashMap<String, String> {

}
