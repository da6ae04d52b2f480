/*
 * Maps Serializable values to byte type ids and creates instances from those ids.
 */
package data;

public interface SerializableFactory {
	byte getTypeIdForType(Serializable v); 
	Serializable createByTypeId(byte classId);
}
