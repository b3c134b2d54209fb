package nd.huayu.leaf.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import nd.huayu.leaf.LeafException;

/**
 * Java serialization of cached objects.
 */
public class SerialUtil {

	/**
	 * @param o Serializable object.
	 * @return Its bytes.
	 */
	public static byte[] encode(Object o) {
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		try (ObjectOutputStream os = new ObjectOutputStream(bs)) {
			os.writeObject(o);
		} catch (IOException e) {
			throw new LeafException("Fail to serialize " + o.getClass().getName() + ".", e);
		}
		return bs.toByteArray();
	}

	/**
	 * @param bytes Bytes, or {@code null}.
	 * @return The object, or {@code null} for {@code null} bytes.
	 */
	public static Object decode(byte[] bytes) {
		if(bytes == null) return null;
		try (ObjectInputStream is = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return is.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new LeafException("Fail to deserialize.", e);
		}
	}

}
