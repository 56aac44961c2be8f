// Stand-in for React Native's WritableMap: a plain map.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * In React Native an interface; here a HashMap.
 */
public class WritableMap extends HashMap<String, Object> implements ReadableMap {
  @Override public boolean hasKey(String name) { return containsKey(name); }
  @Override public String getString(String name) { return (String) get(name); }
  public void putString(String key, String value) { put(key, value); }
  public void putInt(String key, int value) { put(key, value); }
}
