/*
 * Contract for writing typed values and keyed fields, for creating a writer context over a target,
 * and for flushing.
 */
package unnamed;

public interface ValueWriter {

  WriterContext createWriter(WriterTarget writer);

  void flush();

  void writeField(FieldKey field, Object value);

  void writeDouble(double value);

  void writeBoolean(boolean value);

  void writeInt(int value);

  void writeLong(long value);

  void writeString(String value);
}
