/*
 * Handles the plugin's command by handing the whole body to main.exse as a task; onCommand returns
 * true at once, so Bukkit never prints its own usage text. The task dispatches on args[0] in a
 * fixed order: no argument shows the sender's balance, then top, help, check and pay are tried,
 * and anything else reaches give, take and set, which only the console and aconomy.admin holders
 * or ops can run. Every reply is a config string under Messages with & turned into § colour codes
 * and %...% placeholders filled in. Balances are read and changed through main.economy, and the
 * ranking is read from main.topPlayers.
 */
package ua.alravo.aconomy.commands;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ua.alravo.aconomy.Main;
import ua.alravo.aconomy.utils.FormatHelper;

/**
 * @see - Commands that player can use
 */
public class Commands implements CommandExecutor {

    private Main main;
    public Commands(Main main) {
        this.main = main;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLable, String[] args) {
        // Because the work is deferred, args is read and even rewritten after onCommand has
        // returned, and nothing that happens inside can change the returned value.
        main.exse.execute(() -> {
            //In case someone uses coma at purpose
            if(args.length == 3 && args[2].contains(",")) {
                // replace swaps every comma, so "12,5" becomes "12.5" before isDouble sees it.
                // Only the third argument is touched, and only when exactly three arguments were
                // given.
                args[2] = args[2].replace(",","."); //Replacing coma with dot
            }

            //=== ACONOMY ===

            if(args.length == 0) {
                // The console has no balance of its own, so it gets OnlyForPlayers. The same
                // permission-or-op test used below gates each player action.
                if(!(sender instanceof Player)) sender.sendMessage(main.getConfig().getString("Messages.OnlyForPlayers").replace("&","§"));
                else {
                    Player p = (Player) sender;
                    if(p.hasPermission("aconomy.balance") || p.isOp()) {
                        p.sendMessage(main.getConfig().getString("Messages.YourBalance").replace("&","§").replace("%balance%", FormatHelper.getStringInFormat(main.economy.getBalance(p.getName()))));
                    }else p.sendMessage(main.getConfig().getString("Messages.NoPermissions").replace("&","§"));
                }
                // Returning here matters: every later section reads args[0], which does not exist
                // when no arguments were given.
                return;
            }

            //=== ACONOMY TOP ===

            if(args[0].equalsIgnoreCase("top")) {
                if(!(sender instanceof Player)) {
                    // An empty ranking sends a single TopNull line instead of an empty list.
                    if(main.topPlayers.size() == 0 || main.topPlayers == null) {
                        sender.sendMessage(main.getConfig().getString("Messages.TopNull").replace("&","§"));
                    }else {
                        // The number of lines is the TopSize config value, or fewer when there are
                        // fewer accounts. Each entry is a "name;balance" string, so s[0] is the name
                        // and s[1] is the balance. Places are one-based: index 0 is place 1.
                        for(int i = 0; i < main.getConfig().getInt("TopSize") && i < main.topPlayers.size(); i++) {
                            String[] s = main.topPlayers.get(i).split(";");
                            // The expression i + 1 + "" evaluates left to right, so the int sum
                            // comes first: with TopSize 10 and three entries, %place% is filled
                            // with "1", "2" and "3". The balance is passed to getStringInFormat as
                            // the raw text from the entry.
                            sender.sendMessage(main.getConfig().getString("Messages.TopStructure").replace("&","§").replace("%place%", i + 1 + "").replace("%player%", s[0]).replace("%balance%",FormatHelper.getStringInFormat(s[1])));
                        }
                    }
                }else {
                    Player p = (Player) sender;
                    // The player branch repeats the console listing but is gated by aconomy.top.
                    if(p.hasPermission("aconomy.top") || p.isOp()) {
                        if(main.topPlayers.size() == 0 || main.topPlayers == null) {
                            p.sendMessage(main.getConfig().getString("Messages.TopNull").replace("&","§"));
                        }else {
                            for(int i = 0; i < main.getConfig().getInt("TopSize") && i < main.topPlayers.size(); i++) {
                                String[] s = main.topPlayers.get(i).split(";");
                                p.sendMessage(main.getConfig().getString("Messages.TopStructure").replace("&","§").replace("%place%", i + 1 + "").replace("%player%", s[0]).replace("%balance%",FormatHelper.getStringInFormat(s[1])));
                            }
                        }
                    }else p.sendMessage(main.getConfig().getString("Messages.NoPermissions").replace("&","§"));
                }
                return;
            }

            //===HELP===

            if(args.length == 1 && args[0].equalsIgnoreCase("help")) {
                if(!(sender instanceof Player)) {
                    // The console always gets the admin help.
                    for(String message : main.getConfig().getStringList("Messages.HelpAdmin")) {
                        sender.sendMessage(message.replace("&","§"));
                    }
                }else {
                    Player p = (Player) sender;
                    // Admin help takes priority, so a player holding both aconomy.admin and
                    // aconomy.help sees only HelpAdmin.
                    if(p.hasPermission("aconomy.admin") || p.isOp()) {
                        for(String message : main.getConfig().getStringList("Messages.HelpAdmin")) {
                            p.sendMessage(message.replace("&","§"));
                        }
                    }else if(p.hasPermission("aconomy.help") || p.isOp()) {
                        for(String message : main.getConfig().getStringList("Messages.HelpPlayer")) {
                            p.sendMessage(message.replace("&","§"));
                        }
                    }else p.sendMessage(main.getConfig().getString("Messages.NoPermissions").replace("&","§"));
                }
                return;
            }

            //=== ACONOMY CHECK ===
            
            if(args[0].equalsIgnoreCase("check")) {
                if(!(sender instanceof Player)) {
                    // check needs exactly two arguments, the command word and a name. Anything
                    // else gets CheckUsage.
                    if(args.length == 2) {
                        // The account is confirmed before getBalance is called, and an unknown
                        // name gets NoAccount with %player% filled in.
                        if(main.economy.hasAccount(args[1])) {
                            sender.sendMessage(main.getConfig().getString("Messages.OtherBalance").replace("&","§").replace("%other%",args[1]).replace("%balance%", FormatHelper.getStringInFormat(main.economy.getBalance(args[1]))));
                        }else {
                            sender.sendMessage(main.getConfig().getString("Messages.NoAccount").replace("&","§").replace("%player%", args[1]));
                        }
                    }else sender.sendMessage(main.getConfig().getString("Messages.CheckUsage").replace("&","§"));
                }else {
                    Player p = (Player) sender;
                    // Looking up anyone's balance, your own included, needs aconomy.balance.other
                    // here. The bare command uses aconomy.balance.
                    if(p.hasPermission("aconomy.balance.other") || p.isOp()) {
                        if(args.length == 2) {
                            if(main.economy.hasAccount(args[1])) {
                                // When a player checks their own name, compared ignoring case, the
                                // YourBalance wording is used instead of OtherBalance.
                                if(args[1].equalsIgnoreCase(p.getName())) {
                                    p.sendMessage(main.getConfig().getString("Messages.YourBalance").replace("&","§").replace("%balance%",FormatHelper.getStringInFormat(main.economy.getBalance(args[1]))));
                                }else {
                                    p.sendMessage(main.getConfig().getString("Messages.OtherBalance").replace("&","§").replace("%other%",args[1]).replace("%balance%",FormatHelper.getStringInFormat(main.economy.getBalance(args[1]))));
                                }
                            }else {
                                p.sendMessage(main.getConfig().getString("Messages.NoAccount").replace("&","§").replace("%player%", args[1]));
                            }
                        }else p.sendMessage(main.getConfig().getString("Messages.CheckUsage").replace("&","§"));
                    }else p.sendMessage(main.getConfig().getString("Messages.NoPermissions").replace("&","§"));
                }
                return;
            }

            //=== ACONOMY PAY ===

            if(args[0].equalsIgnoreCase("pay")) {
                // The money comes from the sender's own balance, so the console cannot pay.
                if(!(sender instanceof Player)) {
                    sender.sendMessage(main.getConfig().getString("Messages.OnlyForPlayers").replace("&","§"));
                }else {
                    Player p = (Player) sender;
                    if(p.hasPermission("aconomy.pay") || p.isOp()) {
                        if(args.length == 3) {
                            // Any "-" rejects the amount, so a negative value cannot turn a
                            // payment into a pull from the receiver. The text must also pass
                            // FormatHelper.isDouble.
                            if(!args[2].contains("-") && FormatHelper.isDouble(args[2])) {
                                // The receiver must already have an account. Self-payment is
                                // refused next, with the name compared ignoring case.
                                if(main.economy.hasAccount(args[1])) {
                                    if(args[1].equalsIgnoreCase(p.getName())) {
                                        p.sendMessage(main.getConfig().getString("Messages.PayToMyself").replace("&", "§"));
                                    }else {
                                        boolean paid;
                                        // Holding main.economy's monitor makes the check, the
                                        // withdrawal and the deposit one step for any code that
                                        // synchronizes on the same object. Two pay tasks from the
                                        // same sender therefore cannot both pass the check against
                                        // the same balance.
                                        synchronized(main.economy) {
                                            // With a balance of 100, the amount "100" passes
                                            // because 100 >= 100, and "100.01" fails. The amount
                                            // is converted again for each use.
                                            paid = main.economy.getBalance(p.getName()) >= FormatHelper.getDoubleInFormat(args[2]);
                                            if(paid) {
                                                main.economy.withdrawPlayer(p.getName(), FormatHelper.getDoubleInFormat(args[2]));
                                                main.economy.depositPlayer(args[1], FormatHelper.getDoubleInFormat(args[2]));
                                            }
                                        }
                                        // The outcome is kept in paid so the messages can be sent
                                        // after the lock is released.
                                        if(paid) {

                                            p.sendMessage(main.getConfig().getString("Messages.PaySend").replace("&", "§").replace("%summ%", FormatHelper.getStringInFormat(args[2]) + "").replace("%receiving%", args[1]));
                                            // Bukkit.getPlayer only finds online players, so an
                                            // offline receiver still gets the money but no
                                            // message.
                                            if(Bukkit.getPlayer(args[1]) != null) {
                                                Bukkit.getPlayer(args[1]).sendMessage(main.getConfig().getString("Messages.PayReceive").replace("&","§").replace("%summ%", FormatHelper.getStringInFormat(args[2]) + "").replace("%sender%", p.getName()));
                                            }
                                        }else {
                                            p.sendMessage(main.getConfig().getString("Messages.NotEnoughMoney").replace("&","§"));
                                        }
                                    }
                                }else p.sendMessage(main.getConfig().getString("Messages.NoAccount").replace("&","§").replace("%player%",args[1]));

                            }else p.sendMessage(main.getConfig().getString("Messages.WrongMoneyFormat").replace("&","§"));

                        }else p.sendMessage(main.getConfig().getString("Messages.PayUsage").replace("&","§"));


                    }else p.sendMessage(main.getConfig().getString("Messages.NoPermissions").replace("&","§"));
                }
                return;
            }

            //=== ACONOMY GIVE/TAKE/SET ===

            if(!(sender instanceof Player)) {
                if(args[0].equalsIgnoreCase("give")) {
                    if(args.length == 3) {
                        // The amount checks are the same as for pay, but an invalid amount returns
                        // early. The admin-player branch below uses if/else for this instead.
                        if(args[2].contains("-") || !FormatHelper.isDouble(args[2])) {
                            sender.sendMessage(main.getConfig().getString("Messages.WrongMoneyFormat").replace("&", "§"));
                            return;
                        }
                        if(main.economy.hasAccount(args[1])) {
                            // give deposits without any upper bound and needs only an existing
                            // account.
                            main.economy.depositPlayer(args[1],FormatHelper.getDoubleInFormat(args[2]));

                            sender.sendMessage(main.getConfig().getString("Messages.GiveSuccessfully").replace("&","§"));
                            if(Bukkit.getPlayer(args[1]) != null) Bukkit.getPlayer(args[1]).sendMessage(main.getConfig().getString("Messages.GivePlayer").replace("&","§").replace("%summ%", FormatHelper.getStringInFormat(args[2]) + "").replace("%admin%",sender.getName()));
                        }else sender.sendMessage(main.getConfig().getString("Messages.NoAccount").replace("&","§").replace("%player%", args[1]));
                    }else sender.sendMessage(main.getConfig().getString("Messages.GiveUsage").replace("&", "§"));
                    return;
                }
                if(args[0].equalsIgnoreCase("take")) {
                    if(args.length == 3) {
                        if(args[2].contains("-") || !FormatHelper.isDouble(args[2])) {
                            sender.sendMessage(main.getConfig().getString("Messages.WrongMoneyFormat").replace("&", "§"));
                            return;
                        }
                        if(main.economy.hasAccount(args[1])) {
                            // has must confirm the target holds at least the amount. Otherwise
                            // TakeNotEnoughMoney is sent and nothing is withdrawn.
                            if(!main.economy.has(args[1], FormatHelper.getDoubleInFormat(args[2]))) {
                                sender.sendMessage(main.getConfig().getString("Messages.TakeNotEnoughMoney").replace("&", "§"));
                            }else {
                                main.economy.withdrawPlayer(args[1], FormatHelper.getDoubleInFormat(args[2]));

                                sender.sendMessage(main.getConfig().getString("Messages.TakeSuccessfully").replace("&","§"));
                                // The target is told the amount taken and, in %admin%, the console
                                // sender's name.
                                if(Bukkit.getPlayer(args[1]) != null) Bukkit.getPlayer(args[1]).sendMessage(main.getConfig().getString("Messages.TakePlayer").replace("&","§").replace("%summ%", FormatHelper.getStringInFormat(args[2]) + "").replace("%admin%",sender.getName()));
                            }
                        }else sender.sendMessage(main.getConfig().getString("Messages.NoAccount").replace("&","§").replace("%player%",args[1]));
                    }else sender.sendMessage(main.getConfig().getString("Messages.TakeUsage").replace("&","§"));
                    return;
                }
                if(args[0].equalsIgnoreCase("set")) {
                    if(args.length == 3) {
                        if(args[2].contains("-") || !FormatHelper.isDouble(args[2])) {
                            sender.sendMessage(main.getConfig().getString("Messages.WrongMoneyFormat").replace("&", "§"));
                            return;
                        }
                        if(main.economy.hasAccount(args[1])) {
                            // set works by emptying the account and then depositing the new
                            // amount. For example, a balance of 40 set to 25 withdraws 40 down to
                            // 0 and then deposits 25.
                            main.economy.withdrawPlayer(args[1], main.economy.getBalance(args[1]));
                            main.economy.depositPlayer(args[1], FormatHelper.getDoubleInFormat(args[2]));

                            sender.sendMessage(main.getConfig().getString("Messages.SetSuccessfully").replace("&","§"));
                            // %balance% is filled from the typed argument, not from a fresh read
                            // of the account.
                            if(Bukkit.getPlayer(args[1]) != null) Bukkit.getPlayer(args[1]).sendMessage(main.getConfig().getString("Messages.SetPlayer").replace("&","§").replace("%balance%", FormatHelper.getStringInFormat(args[2]) + "").replace("%admin%", sender.getName()));
                        }else sender.sendMessage(main.getConfig().getString("Messages.NoAccount").replace("&","§").replace("%player%",args[1]));
                    }else sender.sendMessage(main.getConfig().getString("Messages.SetUsage").replace("&","§"));
                    return;
                }
                // Reached when args[0] matches none of give, take or set.
                for(String message : main.getConfig().getStringList("Messages.HelpAdmin")) sender.sendMessage(message.replace("&","§"));
            }else {
                Player p = (Player) sender;
                // Admin players get the same give, take and set logic as the console, with their
                // own name in %admin%.
                if(p.hasPermission("aconomy.admin") || p.isOp()) {

                    //=== ACONOMY GIVE/TAKE/SET FOR ADMIN PLAYERS ===

                    if(args[0].equalsIgnoreCase("give")) {
                        if(args.length == 3) {
                            if(args[2].contains("-") || !FormatHelper.isDouble(args[2])) {
                                p.sendMessage(main.getConfig().getString("Messages.WrongMoneyFormat").replace("&", "§"));
                            }
                            else {
                                if(main.economy.hasAccount(args[1])) {
                                    // The amount is deposited to the named account as typed, with
                                    // no balance check on either side.
                                    main.economy.depositPlayer(args[1], FormatHelper.getDoubleInFormat(args[2]));

                                    p.sendMessage(main.getConfig().getString("Messages.GiveSuccessfully").replace("&", "§"));
                                    if (Bukkit.getPlayer(args[1]) != null)
                                        Bukkit.getPlayer(args[1]).sendMessage(main.getConfig().getString("Messages.GivePlayer").replace("&", "§").replace("%summ%", FormatHelper.getStringInFormat(args[2]) + "").replace("%admin%", p.getName()));
                                } else p.sendMessage(main.getConfig().getString("Messages.NoAccount").replace("&", "§").replace("%player%", args[1]));
                            }
                        }else p.sendMessage(main.getConfig().getString("Messages.GiveUsage").replace("&", "§"));
                        return;
                    }
                    if(args[0].equalsIgnoreCase("take")) {
                        if(args.length == 3) {
                            if(args[2].contains("-") || !FormatHelper.isDouble(args[2])) {
                                p.sendMessage(main.getConfig().getString("Messages.WrongMoneyFormat").replace("&", "§"));
                            }
                            else {
                                if(main.economy.hasAccount(args[1])) {
                                    // As with the console take, an amount larger than the target's
                                    // balance is refused whole rather than partly withdrawn.
                                    if(!main.economy.has(args[1], FormatHelper.getDoubleInFormat(args[2]))) {
                                        p.sendMessage(main.getConfig().getString("Messages.TakeNotEnoughMoney").replace("&", "§"));
                                    }else {
                                        main.economy.withdrawPlayer(args[1], FormatHelper.getDoubleInFormat(args[2]));

                                        p.sendMessage(main.getConfig().getString("Messages.TakeSuccessfully").replace("&","§"));
                                        if(Bukkit.getPlayer(args[1]) != null) Bukkit.getPlayer(args[1]).sendMessage(main.getConfig().getString("Messages.TakePlayer").replace("&","§").replace("%summ%",FormatHelper.getStringInFormat(args[2]) + "").replace("%admin%", p.getName()));
                                    }
                                }else p.sendMessage(main.getConfig().getString("Messages.NoAccount").replace("&","§").replace("%player%",args[1]));
                            }
                        }else p.sendMessage(main.getConfig().getString("Messages.TakeUsage").replace("&","§"));
                        return;
                    }
                    if(args[0].equalsIgnoreCase("set")) {
                        if(args.length == 3) {
                            if(args[2].contains("-") || !FormatHelper.isDouble(args[2])) {
                                p.sendMessage(main.getConfig().getString("Messages.WrongMoneyFormat").replace("&", "§"));
                            }
                            else {
                                if(main.economy.hasAccount(args[1])) {
                                    // The same two-step replacement as the console set. Any value
                                    // from 0 upward, without a "-", is accepted.
                                    main.economy.withdrawPlayer(args[1], main.economy.getBalance(args[1]));
                                    main.economy.depositPlayer(args[1], FormatHelper.getDoubleInFormat(args[2]));

                                    p.sendMessage(main.getConfig().getString("Messages.SetSuccessfully").replace("&","§"));
                                    if(Bukkit.getPlayer(args[1]) != null) Bukkit.getPlayer(args[1]).sendMessage(main.getConfig().getString("Messages.SetPlayer").replace("&","§").replace("%balance%",FormatHelper.getStringInFormat(args[2]) + "").replace("%admin%", p.getName()));
                                }else p.sendMessage(main.getConfig().getString("Messages.NoAccount").replace("&","§").replace("%player%",args[1]));
                            }
                        }else p.sendMessage(main.getConfig().getString("Messages.SetUsage").replace("&","§"));
                        return;
                    }

                    // An admin whose subcommand matched nothing gets the admin help.
                    for(String message : main.getConfig().getStringList("Messages.HelpAdmin")) p.sendMessage(message.replace("&","§"));

                }else if(p.hasPermission("aconomy.help") || p.isOp()) {
                    for(String message : main.getConfig().getStringList("Messages.HelpPlayer")) p.sendMessage(message.replace("&","§"));
                }else p.sendMessage(main.getConfig().getString("Messages.NoPermissions").replace("&","§"));

            }


        });

        // Returned before the task has run, so every failure is reported through messages and
        // never through this value.
        return true;
    }
}
