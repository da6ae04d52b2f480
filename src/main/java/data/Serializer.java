package data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Represents a helper class for writing objects to a stream in a
 * consistent fashion
 */
public class Serializer {
    /**
     * The stream to write to. This is the unbuffered stream...the
     * caller is responsible for closing it
     */
    public DataOutputStream output;

    /**
     * Only a DataOutputStream wrapper is added and nothing is buffered here, so each write reaches
     * the given stream immediately.
     */
    public Serializer(OutputStream output) {
        this.output = new DataOutputStream(output);
    }

    /**
     * Every nullable value starts with a flag byte: 0 for null with nothing after it, 1 followed
     * by the value. A reader must check the flag before reading anything else.
     */
    public void writeString(String str) throws IOException {
        if (str == null) {
            output.writeByte(0); // false, represents nullness
        } else {
            output.writeByte(1); // true, represents non-nullness
            // writeUTF writes a two-byte length and then modified UTF-8, so a string whose
            // encoding exceeds 65535 bytes throws UTFDataFormatException.
            output.writeUTF(str);
        }
    }

    public void writeByte(byte b) throws IOException {
        output.writeByte(b);
    }

    public void writeByteArray(byte[] b) throws IOException {
        if (b == null) {
            output.writeByte(0); // false, represents nullness
        } else {
            output.writeByte(1); // true, represents non-nullness
            // Layout is flag, four-byte length, then raw bytes: {7, 8} becomes 01 00 00 00 02 07
            // 08, seven bytes in all.
            output.writeInt(b.length);
            output.write(b);
        }
    }

    /**
     * All primitives are written big-endian with fixed widths, with no flag byte.
     */
    public void writeShort(short i) throws IOException {
        output.writeShort(i);
    }

    public void writeInt(int i) throws IOException {
        output.writeInt(i);
    }

    public void writeLong(long i) throws IOException {
        output.writeLong(i);
    }

    public void writeBoolean(boolean b) throws IOException {
        output.writeBoolean(b);
    }

    public void writeFloat(float i) throws IOException {
        output.writeFloat(i);
    }

    public void writeIntArray(List<Integer> array) throws IOException {
        if (array == null) {
            output.writeByte(0);
        } else {
            output.writeByte(1);
            output.writeInt(array.size());

            for (int i = 0; i < array.size(); i++) {
                // Elements are unboxed, so a null element throws NullPointerException partway
                // through the output.
                output.writeInt(array.get(i));
            }
        }
    }

    public void writeStringArray(List<String> array) throws IOException {
        if (array == null) {
            output.writeByte(0);
        } else {
            output.writeByte(1);
            output.writeInt(array.size());

            for (int i = 0; i < array.size(); i++) {
                // Each element carries its own null flag, so null strings inside the list are
                // allowed.
                writeString(array.get(i));
            }
        }
    }

    public void writeLongArray(List<Long> array) throws IOException {
        if (array == null) {
            output.writeByte(0);
        } else {
            output.writeByte(1);
            output.writeInt(array.size());

            for (int i = 0; i < array.size(); i++) {
                output.writeLong(array.get(i));
            }
        }
    }

    /**
     * helper for serializing an array of serializable objects
     * assumes all types are same class
     */
    public <T extends Serializable> void writeSerializableArray(List<T> array) throws IOException {
        if (array == null) {
            output.writeByte(0); // false, represents nullness
        } else {
            output.writeByte(1); // true, represents non-nullness
            output.writeInt(array.size());

            for (int i = 0; i < array.size(); i++) {
                // No type id is written, so the reader must already know the one concrete class to
                // build for every element.
                writeSerializable(array.get(i));
            }
        }
    }

    /**
     * helper for serializing an object, assumes same class
     */
    public <T extends Serializable> void writeSerializable(T t) throws IOException {
        if (t == null) {
            output.writeByte(0); // false, represents nullness
        } else {
            output.writeByte(1); // true, represents non-nullness
            t.serialize(this);
        }
    }

    /**
     * helper for serializing an object preceded by its type id
     * from the given factory
     */
    public void writeSerializable(Serializable obj, SerializableFactory factory) throws IOException {
        if (obj == null) {
            output.writeByte(0); // false, represents nullness
        } else {
            output.writeByte(1); // true, represents non-nullness
            // The type id goes between the flag and the body so a reader can pick the class before
            // reading the body. writeByte keeps only the low eight bits of the id.
            output.writeByte(factory.getTypeIdForType(obj));
            obj.serialize(this);
        }
    }

    /**
     * helper for serializing an array of serializable objects,
     * to tolerate extracting mixed types using the
     * writeSerializable(obj , factory) type method
     */
    public <T extends Serializable> void writeSerializableArray(List<T> array, SerializableFactory factory) throws IOException {
        if (array == null) {
            output.writeByte(0); // false, represents nullness
        } else {
            output.writeByte(1); // true, represents non-nullness
            output.writeInt(array.size());

            for (int i = 0; i < array.size(); i++) {
                writeSerializable(array.get(i), factory);
            }
        }
    }
}
