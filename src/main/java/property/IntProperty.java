package property;

/**
 * An implementation of {@link Property} to be used specifically with fields of type
 * <code>int</code>.
 *
 * @param <T> The class on which the Property is declared.
 */
public abstract class IntProperty<T> extends Property<T, Integer> {

  public IntProperty(String name) {
    super(name);
  }

  @Override
  public final void set(T object, Integer value) {
    // intValue() throws NullPointerException on a null value, so setInt is never reached with
    // null.
    setInt(object, value.intValue());
  }

  /**
   * A type-specific variant of {@link #set(Object, Integer)} for fields of type
   * <code>int</code>.
   */
  public abstract void setInt(T object, int value);

  /**
   * Does the same unboxing as set(), but subclasses cannot override it.
   */
  public final void setBoxed(T object, Integer value) {
    setInt(object, value.intValue());
  }
}
