/*
 * Shows a player a chat summary of their coin income, revealing one more row on each tick of a
 * timed task. The constructors build all eight rows from the player's balance and then start the
 * task. Each tick copies the rows revealed so far and resends the whole framed block, with a blank
 * line for every row not yet revealed or left empty.
 */
package net.lorrovan.coins.display;

import java.util.List;

import net.lorrovan.player.CoinTransaction;
import net.lorrovan.player.CorePlayer;
import net.lorrovan.player.PlayerBalance;
import net.lorrovan.task.TimedTask;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class CoinBreakdownDisplay extends TimedTask {

    private CorePlayer session;

    /**
     * Eight rows: 0 to 4 hold up to five reason rows, 5 the modifier, 6 a spacer and 7 the total.
     */
    private String[] lines;

    /**
     * Defaults used by the first constructor; the second constructor replaces all four.
     */
    private ChatColor
            borderColor = ChatColor.BLUE,
            titleColor = ChatColor.YELLOW,
            coinColor = ChatColor.YELLOW,
            rewardColor = ChatColor.BLUE;

    public CoinBreakdownDisplay(Plugin plugin, CorePlayer session) {
        super(plugin, 0D, 1D, 8D);
        this.session = session;
        this.lines = new String[8];
        // Rows are built before start() so they already exist when any tick reads them.
        buildBreakdownLines();
        start();
    }

    public CoinBreakdownDisplay(Plugin plugin, CorePlayer session, ChatColor border, ChatColor title,
                                ChatColor coin, ChatColor reward) {
        super(plugin, 0D, 1D, 8D);
        this.session = session;
        this.lines = new String[8];
        this.borderColor = border;
        this.titleColor = title;
        this.coinColor = coin;
        this.rewardColor = reward;
        buildBreakdownLines();
        start();
    }

    @Override
    protected void onTick(double timeLeft) {
        double length = getDuration();
        // Elapsed time picks the last revealed row: with a duration of 8 and 6.4 left, index is 1,
        // so rows 0 and 1 are copied and the rest stay null.
        int index = (int) (length - timeLeft);
        String[] temp = new String[8];
        for(int i = 0; i < (index + 1); i++) {
            temp[i] = lines[i];
        }
        sendBreakdown(temp);
    }

    private void sendBreakdown(String[] temp) {
        // The player is looked up by username on each send, so if they are offline nothing is sent
        // and the tick passes silently.
        Player player = Bukkit.getPlayer(session.getUsername());
        if(player != null) {
            player.sendMessage(borderColor + "-=-*-=- " + titleColor + ChatColor.BOLD + "Coin Breakdown"
                    + ChatColor.RESET + borderColor + " -=-*-=-");
            // All eight slots are sent every time, so the block keeps a fixed height as rows
            // appear; null slots become a single space.
            for(int i = 0; i < temp.length; i++) {
                String message = " ";
                if(temp[i] != null) {
                    message = temp[i];
                }
                player.sendMessage(message);
            }
            player.playSound(player.getLocation(), Sound.ORB_PICKUP, 50F, 0F);
            player.sendMessage(borderColor + "-=-*-=- -=-*-=- -=-*-=- -=-*-=-");
        }
    }

    private void buildBreakdownLines() {
        PlayerBalance balance = session.getBalance();
        int total = 0;
        int index = 0;
        for(String reason : balance.getTransactions().keySet()) {
            List<CoinTransaction> transactions = balance.getTransactions().get(reason);
            // count covers every transaction under the reason but sum adds only income: three
            // entries, two of them income of 5, give "x3" and 10 coins.
            int count = transactions.size();
            int sum = 0;
            for(CoinTransaction transaction : transactions) {
                if(transaction.isIncome()) {
                    sum += transaction.getAmount();
                }
            }
            // Reasons whose income sums to zero get no row and do not use one of the five slots.
            if(sum != 0) {
                String mod = "";
                if(count != 1) {
                    mod = " x" + count;
                }
                String rea = rewardColor + reason;
                String coins = coinColor + "" + sum + " coins";
                // "%-20s" pads the label to 20 characters. Each ChatColor adds two characters to
                // the string, so the colour codes eat into that width. Reasons past the fifth get
                // no row but still count toward the total.
                if(index < 5) {
                    lines[index] = String.format("%-20s %s", rea + mod + ChatColor.WHITE + "-»", coins);
                }
                index++;
                total += sum;
            }
        }
        // The modifier applies only to the total, not to each reason's sum, and the compound
        // assignment stores the product back into an int.
        total *= session.getBalance().getTotalModifier();
        lines[5] = String.format("%-20s %s", rewardColor + "Coin Modifier" + ChatColor.WHITE + "-»",
                coinColor + "x" + balance.getTotalModifier());
        lines[6] = " ";
        lines[7] = String.format("%-20s %s", coinColor + "" + ChatColor.BOLD + "Total"
                + ChatColor.WHITE + "-»", ChatColor.BOLD + "" + coinColor + total + " coins");
    }
}
