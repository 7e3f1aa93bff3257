/*
 * Turns ItemStacks into Base64 text and back. The encoder writes an int count and then each item
 * through Bukkit's object stream. The decoder reads that same layout but returns only the first
 * item.
 */
package me.arial.clans.misc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;
import org.yaml.snakeyaml.external.biz.base64Coder.Base64Coder;

public class SerializeInventory {
    public static String itemStackToBase64(ItemStack... itemStack) {
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
             BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(outputStream)) {
            dataOutput.writeInt(itemStack.length);
            for (ItemStack item : itemStack)
                dataOutput.writeObject(item);
            return Base64Coder.encodeLines(outputStream.toByteArray());
        } catch (Exception ignored) {
            // Any I/O or serialization failure gives an empty string instead of an exception.
            return "";
        }
    }

    public static ItemStack itemStackFromBase64(String itemStack) {
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64Coder.decodeLines(itemStack));
             BukkitObjectInputStream dataInput = new BukkitObjectInputStream(inputStream)) {
            ItemStack[] items = new ItemStack[dataInput.readInt()];
            for (int i = 0; i < items.length; i++)
                items[i] = (ItemStack) dataInput.readObject();
            // A stored count of zero, such as from encoding no items, decodes to null, and so does
            // any failure below.
            return (items.length > 0) ? items[0] : null;
        } catch (Exception ignored) {
            return null;
        }
    }
}
