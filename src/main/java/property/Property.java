package property;

/**
 * A property has a name and an accessor to read and, where supported, write
 * its value on an object.
 * <p/>
 * Properties should extend this class, override {@link #get} and {@link #set}
 * where applicable.
 *
 * @param <T> The class on which the Property is declared.
 * @param <V> The type of the property.
 */
public abstract class Property<T, V> {
  /**
   * Read by the default set() for its exception message, and final, so a property's name never
   * changes after construction.
   */
  public final String name;

  /**
   * A constructor that takes a name parameter. You must
   * override {@link #get} and, if the property is mutable, {@link #set}.
   *
   * @param name A name for the property, used in error messages.
   */
  public Property(String name) {
    this.name = name;
  }

  /**
   * Returns the value of the property on the given object.
   *
   * @param object The object to read the value from.
   */
  public abstract V get(T object);

  /**
   * Set the value on the object.
   *
   * @param object The object to set value on.
   * @param value  The value to set on the object.
   */
  public void set(T object, V value) {
    // Default for read-only properties. Mutable subclasses override set() without calling super.
    throw new UnsupportedOperationException("Property " + name + " is read-only");
  }
}
