/*
 * Makes a deep copy by writing the object through Java serialization into an in-memory byte array
 * and reading a new object graph back from it. Every object reachable from it must be
 * Serializable; any failure is printed and the method returns null.
 */
package cn.valririo.www.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializeUtils {

    /**
     * 序列化方式深度复制
     */
    public static <T extends Serializable> T deepCopy(T object) {
        T clone = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(object);

            objectOutputStream.close();

            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);

            // The cast is unchecked, but readObject rebuilds the same class that was written.
            clone = (T) objectInputStream.readObject();

            objectInputStream.close();

        }catch (Exception e){
            e.printStackTrace();
        }
        return clone;
    }
}
