// Stand-in of Minecraft's client Main: --username NAME --gameDir DIR; loads the mods, then runs the client.
// A crash report ends the start as the game ends it: printed, saved under <gameDir>/crash-reports, exit code -1.
package net.minecraft.client.main;

import java.io.File;
import net.minecraft.CrashReport;
import net.minecraft.ReportedException;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.neoforged.fml.loading.FMLLoader;

public class Main {
    public static void main(String[] args) throws Exception {
        String username = "Player";
        File gameDir = new File(".");
        // Read strictly in pairs: a valueless flag misaligns the rest, which Minecraft's parser
        // tolerates.
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--username")) username = args[i + 1];
            if (args[i].equals("--gameDir")) gameDir = new File(args[i + 1]);
        }
        try {
            start(username, gameDir).run();
        } catch (ReportedException e) {
            crash(gameDir, e.getReport());
        }
        System.exit(0);
    }

    /** Loads the mods and opens the client. */
    public static Minecraft start(String username, File gameDir) throws Exception {
        FMLLoader.loadMods(gameDir.toPath());
        return new Minecraft(new User(username), gameDir);
    }

    private static void crash(File gameDir, CrashReport report) {
        System.out.println(report.getFriendlyReport());
        try {
            System.out.println("#@!@# Game crashed! Crash report saved to: #@!@# " + report.saveToFile(gameDir).getAbsolutePath());
        } catch (Exception e) {
            System.out.println("#@?@# Game crashed! Crash report could not be saved. #@?@#");
        }
        System.exit(-1);
    }
}
