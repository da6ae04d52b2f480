/*
 * Reads values from a stream in DataInputStream's big-endian binary format. Strings, arrays and
 * objects start with a flag byte: 0 means null and any other value means a value follows. Arrays
 * then give an int count and that many elements. Objects are built either by reflection through a
 * public no-argument constructor or by a factory from a type-id byte. Each object then reads its
 * own fields from this same reader, so values must be read in exactly the order they were written.
 */
package data;

import com.beldetro.android.caa.utils.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import misc.Utils;

public class Deserializer {

    /**
     * Public, so a deserialize implementation can read from the stream directly. Such reads share
     * the same position as this class's readers.
     */
    public DataInputStream input;

    public Deserializer(InputStream inputStream) {
        input = new DataInputStream(inputStream);
    }

    public String readString() throws IOException {
        // After a non-zero flag, readUTF reads a two-byte length and then modified UTF-8. For
        // example, 01 00 02 'h' 'i' gives "hi".
        if (input.readByte() == 0) {
            return null;
        } else {
            return input.readUTF();
        }
    }

    public byte readByte() throws IOException {
        return input.readByte();
    }

    public short readShort() throws IOException {
        return input.readShort();
    }

    public int readInt() throws IOException {
        return input.readInt();
    }

    public long readLong() throws IOException {
        return input.readLong();
    }

    public boolean readBoolean() throws IOException {
        return input.readBoolean();
    }

    public float readFloat() throws IOException {
        return input.readFloat();
    }

    public byte[] readByteArray() throws IOException {
        byte[] value;
        byte nullFlag = input.readByte();
        if (nullFlag == 0) {
            value = null;
        } else {
            int length = input.readInt();
            value = new byte[length];
            // readFully throws EOFException if the stream ends before length bytes arrive.
            input.readFully(value);
        }
        return value;
    }

    public List<Integer> readIntArray() throws IOException {
        List<Integer> listOfInts;
        byte nullFlag = input.readByte();
        if (nullFlag == 0) {
            listOfInts = null;
        } else {
            int size = input.readInt();
            // The count is also used as the starting capacity, so a negative count makes ArrayList
            // throw IllegalArgumentException.
            listOfInts = new ArrayList<Integer>(size);
            for (int i = 0; i < size; i++) {
                listOfInts.add(input.readInt());
            }
        }
        return listOfInts;
    }

    public List<String> readStringArray() throws IOException {
        List<String> listOfStrings;
        byte nullFlag = input.readByte();
        if (nullFlag == 0) {
            listOfStrings = null;
        } else {
            int size = input.readInt();
            listOfStrings = new ArrayList<String>(size);
            for (int i=0; i< size; i++) {
                // Each element has its own flag byte, so the list can hold nulls.
                listOfStrings.add(readString());
            }
        }
        return listOfStrings;
    }

    public List<Long> readLongArray() throws IOException {
        List<Long> listOfLongs;
        byte nullFlag = input.readByte();
        if (nullFlag == 0) {
            listOfLongs = null;
        } else {
            int size = input.readInt();
            listOfLongs = new ArrayList<Long>(size);
            for (int i=0; i< size; i++) {
                listOfLongs.add(input.readLong());
            }
        }
        return listOfLongs;
    }

    public <T extends Serializable> List<T> readSerializableArray(SerializableFactory factory, Class<T> base) throws IOException {
        List<T> listOfSerializable;
        byte nullFlag = input.readByte();
        if (nullFlag == 0) {
            listOfSerializable = null;
        } else {
            int size = input.readInt();
            listOfSerializable = new ArrayList<T>(size);
            for (int i=0; i< size; i++) {
                // The concrete type of each element comes from its own type id, so one list can
                // mix subclasses. The cast to T is not checked here.
                T s = (T) readSerializable(factory);
                listOfSerializable.add(s);
            }
        }
        return listOfSerializable;
    }

    public <T extends Serializable> List<T> readSerializableArray(Class<T> clazz) throws IOException {
        List<T> listOfSerializable;
        byte nullFlag = input.readByte();
        if (nullFlag == 0) {
            listOfSerializable = null;
        } else {
            int size = input.readInt();
            listOfSerializable = new ArrayList<T>(size);
            for (int i=0; i< size; i++) {
                T s = readSerializable(clazz);
                listOfSerializable.add(s);
            }
        }
        return listOfSerializable;
    }

    public <T extends Serializable> T readSerializable(Class<T> baseClass) throws IOException {
        T baseObj;
        byte nullFlag = input.readByte();
        if (nullFlag == 0) {
            baseObj = null;
        } else {
            try {
                // Needs a public no-argument constructor. Any failure, including an exception
                // thrown inside deserialize, is logged and rethrown wrapped in a new IOException.
                Constructor<T> constructor = baseClass.getConstructor();
                baseObj = constructor.newInstance();
                baseObj.deserialize(this);
            } catch (Exception e) {
                Logger.e("zepg","Failed to dynamically construct deserializable object " + e);
                throw new IOException(e);
            }
        }
        return baseObj;
    }

    public Serializable readSerializable(SerializableFactory factory) throws IOException {
        Serializable s;
        byte nullFlag = input.readByte();

        if (nullFlag == 0) {
            s = null;
        } else {
            // The type-id byte comes after the flag. For example, 01 07 asks the factory for type
            // 7, which then reads its own fields.
            byte typeId = input.readByte();
            s = factory.createByTypeId(typeId);
            s.deserialize(this);
        }
        return s;
    }

    public void close() {
        // Closing the DataInputStream also closes the stream it wraps.
        Utils.safeCloseInputStream(input);
    }
}
