// Stand-in for the Paper server API (org.bukkit.util.io): reads what BukkitObjectOutputStream wrote. Classes are
// looked up through the thread's context class loader, then the loader of this API.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class BukkitObjectInputStream extends ObjectInputStream {

    public BukkitObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        if (context != null) {
            try {
                return Class.forName(desc.getName(), false, context);
            } catch (ClassNotFoundException ignored) {
                // try the API's own loader
            }
        }
        try {
            return Class.forName(desc.getName(), false, BukkitObjectInputStream.class.getClassLoader());
        } catch (ClassNotFoundException ignored) {
            return super.resolveClass(desc);
        }
    }
}
