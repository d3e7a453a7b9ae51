/*
 * Collects query parameters as two parallel lists in insertion order, so index i of names pairs
 * with index i of values, and duplicate names are kept.
 */
package tv.fun.flashcards.api.request;

import java.util.ArrayList;
import java.util.List;

import tv.fun.flashcards.util.AppUtils;

public class ParamsBuilder {
  private final List<String> names = new ArrayList<>();
  private final List<String> values = new ArrayList<>();

  public ParamsBuilder add(String name, String value) {
    // Both nulls are rejected before either list changes, which keeps the two lists the same
    // length.
    if (name == null) {
      throw new NullPointerException("name == null");
    }
    if (value == null) {
      throw new NullPointerException("value == null");
    }

    // Stored already converted by AppUtils.urlEncode, so getName and getValue return that form,
    // not the raw input.
    names.add(AppUtils.urlEncode(name));
    values.add(AppUtils.urlEncode(value));

    return this;
  }

  public ParamsBuilder addInt(String name, int value) {
    return add(name, String.valueOf(value));
  }

  public ParamsBuilder addFloat(String name, float value) {
    return add(name, String.valueOf(value));
  }

  public int size() {
    return names.size();
  }

  public String getName(int index) {
    return names.get(index);
  }

  public String getValue(int index) {
    return values.get(index);
  }
}
