// Stand-in Paper server (not the real server): the console as a command sender; what it is told prints as
// "[console] text".
package standin.server;

import org.bukkit.command.ConsoleCommandSender;

final class ConsoleSender implements ConsoleCommandSender {

    @Override
    public void sendMessage(String message) {
        Text.message("console", message);
    }

    @Override
    public void sendMessage(String... messages) {
        for (String message : messages)
            sendMessage(message);
    }

    @Override
    public String getName() { return "CONSOLE"; }

    @Override
    public boolean hasPermission(String name) { return true; }

    @Override
    public boolean isOp() { return true; }
}
