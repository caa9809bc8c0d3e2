package property;

/**
 * An implementation of {@link Property} to be used specifically with fields of type
 * <code>float</code>.
 *
 * @param <T> The class on which the Property is declared.
 */
public abstract class FloatProperty<T> extends Property<T, Float> {
  public FloatProperty(String name) {
    super(name);
  }

  @Override
  public final void set(T object, Float value) {
    // Auto-unboxing turns a null Float into a NullPointerException here, before setFloat runs.
    setFloat(object, value);
  }

  /**
   * A type-specific variant of {@link #set(Object, Float)} for fields of type
   * <code>float</code>.
   */
  public abstract void setFloat(T object, float value);
}
