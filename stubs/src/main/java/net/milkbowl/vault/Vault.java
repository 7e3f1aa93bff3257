// Stand-in for Vault (not the real Vault): registers an Economy service with in-memory balances per player UUID,
// and the console verb "money NAME [N]".
package net.milkbowl.vault;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import standin.server.Host;

public class Vault extends JavaPlugin {

    @Override
    public void onEnable() {
        // Vault itself keeps no money and bridges to an economy plug-in; this stub registers its
        // own in-memory economy, where a player without a balance has 0 and all balances are lost
        // when the server stops.
        MemoryEconomy economy = new MemoryEconomy();
        getServer().getServicesManager().register(Economy.class, economy, this, ServicePriority.Normal);
        Host.addConsoleCommand("money", args -> {
            if (args.length == 0) {
                Host.out("usage: money NAME [N]");
                return;
            }
            OfflinePlayer player = Bukkit.getOfflinePlayer(args[0]);
            if (args.length > 1)
                economy.setBalance(player, Double.parseDouble(args[1]));
            Host.out("money " + args[0] + " = " + economy.getBalance(player));
        });
    }

    private static final class MemoryEconomy implements Economy {

        private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

        @Override
        public boolean has(OfflinePlayer player, double amount) {
            return getBalance(player) >= amount;
        }

        @Override
        public double getBalance(OfflinePlayer player) {
            return balances.getOrDefault(player.getUniqueId(), 0.0);
        }

        synchronized void setBalance(OfflinePlayer player, double amount) {
            balances.put(player.getUniqueId(), amount);
        }

        @Override
        public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            double balance = getBalance(player);
            if (amount < 0)
                return new EconomyResponse(0, balance, ResponseType.FAILURE, "Cannot withdraw negative funds");
            if (balance < amount)
                return new EconomyResponse(0, balance, ResponseType.FAILURE, "Insufficient funds");
            setBalance(player, balance - amount);
            return new EconomyResponse(amount, balance - amount, ResponseType.SUCCESS, null);
        }

        @Override
        public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            double balance = getBalance(player);
            if (amount < 0)
                return new EconomyResponse(0, balance, ResponseType.FAILURE, "Cannot deposit negative funds");
            setBalance(player, balance + amount);
            return new EconomyResponse(amount, balance + amount, ResponseType.SUCCESS, null);
        }
    }
}
