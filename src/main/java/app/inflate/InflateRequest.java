/*
 * Holds the five inputs of one view inflation as an immutable value: a tag name, a Context,
 * optional attributes and parent view, and a FallbackViewCreator. The main constructor rejects
 * null for the three required inputs, and the mask constructor fills in defaults before delegating
 * to it. equals, hashCode and toString each cover every field, so two requests with equal fields
 * are interchangeable as map keys.
 */
package app.inflate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import io.github.inflationx.viewpump.FallbackViewCreator;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class InflateRequest {
  private final String name;
  private final Context context;
  private final AttributeSet attrs;
  private final View parent;
  private final FallbackViewCreator fallbackViewCreator;

  public AttributeSet getAttrs() {
    return this.attrs;
  }

  public Context getContext() {
    return this.context;
  }

  public FallbackViewCreator getFallbackViewCreator() {
    return this.fallbackViewCreator;
  }

  public String getName() {
    return this.name;
  }

  public View getParent() {
    return this.parent;
  }

  /**
   * Name, context and fallbackViewCreator fail fast on null through the Kotlin intrinsic checks;
   * attrs and parent are stored as given and may be null.
   */
  public InflateRequest(String name, Context context, AttributeSet attrs, View parent, FallbackViewCreator fallbackViewCreator) {
    Intrinsics.checkParameterIsNotNull(name, "name");
    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(fallbackViewCreator, "fallbackViewCreator");
    this.name = name;
    this.context = context;
    this.attrs = attrs;
    this.parent = parent;
    this.fallbackViewCreator = fallbackViewCreator;
  }

  // Default-argument constructor: bits 4 and 8 of the mask leave attrs and parent null
  public InflateRequest(String name, Context context, AttributeSet attrs, View parent, FallbackViewCreator fallbackViewCreator, int mask, DefaultConstructorMarker marker) {
    // For example, mask 12 sets both bits and passes null for attrs and parent, while mask 4 nulls
    // only attrs; other bits and the marker are ignored.
    this(name, context, (mask & 4) != 0 ? null : attrs, (mask & 8) != 0 ? null : parent, fallbackViewCreator);
  }

  @Override
  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof InflateRequest) {
        InflateRequest request = (InflateRequest)other;
        // Intrinsics.areEqual is null-safe, so two requests whose attrs or parent are both null
        // still match.
        if (Intrinsics.areEqual(this.name, request.name) && Intrinsics.areEqual(this.context, request.context) && Intrinsics.areEqual(this.attrs, request.attrs) && Intrinsics.areEqual(this.parent, request.parent) && Intrinsics.areEqual(this.fallbackViewCreator, request.fallbackViewCreator)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  @Override
  public int hashCode() {
    String nameValue = this.name;
    int creatorHash = 0;
    int fieldHash;
    if (nameValue != null) {
      fieldHash = nameValue.hashCode();
    } else {
      fieldHash = 0;
    }

    // Builds the usual 31-multiplier chain ((((name*31+context)*31+attrs)*31+parent)*31+creator),
    // with a null field counting as 0; e.g. if only the creator hashes nonzero, to 5, the result
    // is 5.
    int result = fieldHash * 31;
    Context contextValue = this.context;
    if (contextValue != null) {
      fieldHash = contextValue.hashCode();
    } else {
      fieldHash = 0;
    }

    result = (result + fieldHash) * 31;
    AttributeSet attrsValue = this.attrs;
    if (attrsValue != null) {
      fieldHash = attrsValue.hashCode();
    } else {
      fieldHash = 0;
    }

    result = (result + fieldHash) * 31;
    View parentValue = this.parent;
    if (parentValue != null) {
      fieldHash = parentValue.hashCode();
    } else {
      fieldHash = 0;
    }

    FallbackViewCreator creatorValue = this.fallbackViewCreator;
    if (creatorValue != null) {
      creatorHash = creatorValue.hashCode();
    }

    return (result + fieldHash) * 31 + creatorHash;
  }

  @Override
  public String toString() {
    return "InflateRequest(name=" + this.name + ", context=" + this.context + ", attrs=" + this.attrs + ", parent=" + this.parent + ", fallbackViewCreator=" + this.fallbackViewCreator + ")";
  }
}
